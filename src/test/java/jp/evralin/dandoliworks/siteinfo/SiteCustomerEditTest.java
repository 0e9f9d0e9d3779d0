/*
 * Tests the customer edit form of site 4 and checks what the save writes to that site's owner
 * object in the server store. editor() opens the details screen from the hub, taps the customer
 * edit button and returns the SiteCustomerEditFragment view. owner() reads the store on each call,
 * so assertions made after a save see the new values. The prefecture is chosen in
 * RadioListActivity, and the test hands that activity's result back itself.
 */
package jp.evralin.dandoliworks.siteinfo;

import static jp.evralin.dandoliworks.siteinfo.SiteScreens.click;
import static jp.evralin.dandoliworks.siteinfo.SiteScreens.text;
import static jp.evralin.dandoliworks.siteinfo.SiteScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.sites.info.RadioListActivity;
import jp.evralin.dandoliworks.view.sites.info.SiteCustomerEditFragment;
import stubs.server.ApiServer;
import stubs.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Edit the customer (owner) of a site, prefecture included. */
@RunWith(RobolectricTestRunner.class)
public class SiteCustomerEditTest {
    private ApiServer server;
    /**
     * Set by editor(), which both tests call before clicking the toolbar button.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        server = SiteScreens.startSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View editor() {
        activity = SiteScreens.main();
        String name = Store.str(server.store().get("sites", 4), "name");
        View details = SiteScreens.details(activity, SiteScreens.hub(activity, 4, name)).requireView();
        click(details.findViewById(R.id.customer_edit_button));
        return SiteScreens.shown(activity, SiteCustomerEditFragment.class).requireView();
    }

    private JsonObject owner() {
        // Read from the store on every call rather than cached, so it reflects the latest save.
        return server.store().get("sites", 4).getAsJsonObject("owner");
    }

    @Test
    public void customerNameCityAndPrefectureAreSaved() {
        View editor = editor();
        assertEquals("中村 様", ((EditText) editor.findViewById(R.id.customer_edit_name)).getText().toString());
        ((EditText) editor.findViewById(R.id.customer_edit_name)).setText("中村 次郎 様");
        ((EditText) editor.findViewById(R.id.customer_edit_city)).setText("大阪市北区");

        // The picker opens as a separate activity for a result; the test builds that activity from
        // the captured intent, picks row 1, submits, and passes its result code and intent back
        // with receiveResult.
        click(editor.findViewById(R.id.customer_edit_pref_container));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        RadioListActivity radio = Robolectric.buildActivity(RadioListActivity.class, picker).setup().get();
        click(SiteScreens.row(radio.findViewById(R.id.radio_list_recycler), 1));
        click(radio.findViewById(R.id.radio_list_submit));
        shadowOf(activity).receiveResult(picker, shadowOf(radio).getResultCode(), shadowOf(radio).getResultIntent());
        // The chosen prefecture appears in the form before saving; waiting for it shows the result
        // was applied.
        waitFor(() -> "大阪府".equals(text(editor, R.id.customer_edit_pref_value)));

        // Saving happens through the toolbar button, and the success dialog's message marks when
        // the store holds the new values.
        click(activity.findViewById(R.id.toolbar_edit_btn));
        waitFor(() -> "保存しました".equals(SiteScreens.dialogMessage()));
        assertEquals("中村 次郎 様", Store.str(owner(), "name"));
        assertEquals("大阪市北区", Store.str(owner(), "city"));
        // Picking row 1 stores zone_id "27" on the owner and also sets the site's pref_name.
        assertEquals("27", Store.str(owner(), "zone_id"));
        assertEquals("大阪府", Store.str(server.store().get("sites", 4), "pref_name"));
    }

    @Test
    public void anEmptyCustomerNameComesBackAsTheNameError() {
        View editor = editor();
        ((EditText) editor.findViewById(R.id.customer_edit_name)).setText("");

        click(activity.findViewById(R.id.toolbar_edit_btn));
        // The empty name is refused: its error view becomes visible with the message, and the
        // stored owner name keeps its old value.
        waitFor(() -> editor.findViewById(R.id.customer_edit_name_error).getVisibility() == View.VISIBLE);
        assertEquals("お客様名を入力してください。", text(editor, R.id.customer_edit_name_error));
        assertEquals("中村 様", Store.str(owner(), "name"));
    }
}
