/*
 * Opens a site's basic-information editor the way a user reaches it, through the home list, the
 * hub, the details tab and the common data button. It then saves through the toolbar and checks
 * what the ApiServer store holds. setUp starts a signed-in server for every test and tearDown
 * stops it, so each test begins with a fresh store. editor() must run before pick() and the
 * toolbar clicks, because it sets the activity field they read.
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

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.sites.info.RadioListActivity;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoEditFragment;
import stubs.server.ApiServer;
import stubs.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Edit a site's basic information. */
@RunWith(RobolectricTestRunner.class)
public class SiteInfoEditTest {
    /**
     * Created anew for every test; its store() holds both the data the app loads and what the
     * app's saves write.
     */
    private ApiServer server;
    /**
     * Set only by editor(), so it is null until that method has run.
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

    /**
     * Waits at each step: for the home row whose name matches site 4's, then for the hub and
     * details tab, then for SiteInfoEditFragment to be the resumed top fragment; it returns that
     * fragment's root view.
     */
    private View editor() {
        activity = SiteScreens.main();
        // The name is read from the store rather than written out, so the row lookup follows
        // whatever the seed holds for site 4.
        String name = Store.str(server.store().get("sites", 4), "name");
        View details = SiteScreens.details(activity, SiteScreens.hub(activity, 4, name)).requireView();
        click(details.findViewById(R.id.common_data_button));
        return SiteScreens.shown(activity, SiteInfoEditFragment.class).requireView();
    }

    /** Opens the picker of a row, chooses the item at a position and hands the choice back. */
    private void pick(View row, int position) {
        click(row);
        // The row starts RadioListActivity for a result, but Robolectric only records the intent,
        // so the picker is built by hand from it.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        RadioListActivity radio = Robolectric.buildActivity(RadioListActivity.class, picker).setup().get();
        click(SiteScreens.row(radio.findViewById(R.id.radio_list_recycler), position));
        click(radio.findViewById(R.id.radio_list_submit));
        // Robolectric does not deliver results by itself, so the picker's result code and intent
        // are handed back to MainActivity explicitly.
        shadowOf(activity).receiveResult(picker, shadowOf(radio).getResultCode(), shadowOf(radio).getResultIntent());
        // An always-true condition idles the main looper once, so the result's handling runs
        // before the caller asserts.
        waitFor(() -> true);
    }

    @Test
    public void nameAndStatusAreSaved() {
        View editor = editor();
        ((EditText) editor.findViewById(R.id.site_info_edit_site_name_value)).setText("中村様邸 増築工事");
        // Position 3 is the fourth row; the assertions below show it maps to 完工 and to status_id 4
        // in the store.
        pick(editor.findViewById(R.id.site_info_edit_status), 3);
        assertEquals("完工", text(editor, R.id.site_info_edit_status_value));

        click(activity.findViewById(R.id.toolbar_edit_btn));
        // The latest dialog saying 保存しました marks the server's answer, so the store is only read
        // after it.
        waitFor(() -> "保存しました".equals(SiteScreens.dialogMessage()));
        JsonObject site = server.store().get("sites", 4);
        assertEquals("中村様邸 増築工事", Store.str(site, "name"));
        assertEquals("4", Store.str(site, "status_id"));
        assertEquals("完工", Store.str(site, "status_name"));
    }

    @Test
    public void anEmptyNameComesBackAsTheNameError() {
        // Captured before editing, so the last assertion can show the failed save left the stored
        // name as it was.
        String before = Store.str(server.store().get("sites", 4), "name");
        View editor = editor();
        ((EditText) editor.findViewById(R.id.site_info_edit_site_name_value)).setText("");

        click(activity.findViewById(R.id.toolbar_edit_btn));
        // The wait lasts until the name's error row turns visible, after which its text and the
        // unchanged store are checked.
        waitFor(() -> editor.findViewById(R.id.site_info_edit_site_name_error).getVisibility() == View.VISIBLE);
        assertEquals("現場名を入力してください。", text(editor, R.id.site_info_edit_site_name_error));
        assertEquals(before, Store.str(server.store().get("sites", 4), "name"));
    }
}
