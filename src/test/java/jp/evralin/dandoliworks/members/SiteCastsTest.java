/*
 * Checks site role assignments end to end: the main activity opens site 1, the casts edit screen
 * lists its roles, a radio-list picker adds a person, and a confirmed removal takes one away.
 * Every change is checked both on screen and in the server's site_casts records through siteCast.
 * The screen helpers come from SiteScreens; setUp starts a signed-in server before each test and
 * tearDown stops it afterwards.
 */
package jp.evralin.dandoliworks.members;

import static jp.evralin.dandoliworks.members.SiteScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.sites.info.RadioListActivity;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment2;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** People assigned to and removed from a site's roles (営業担当, 設計担当, ...). */
@RunWith(RobolectricTestRunner.class)
public class SiteCastsTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = startSignedIn(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Scans site 1's site_casts and compares crew_id and cast_id as strings; null means no such
     * assignment, which the removal check relies on.
     */
    private JsonObject siteCast(String crew, String cast) {
        for (JsonObject sc : server.store().where("site_casts", "site_id", "1"))
            if (crew.equals(sc.get("crew_id").getAsString()) && cast.equals(sc.get("cast_id").getAsString())) return sc;
        return null;
    }

    /** The people assigned to the role in row {@code row}, as the screen shows them now. */
    private static RecyclerView assigned(SiteInfoFragment2 screen, int row) {
        // Each role row holds its own nested list of assigned people; row follows the order the
        // screen shows the roles in, so 3 is the fourth role.
        return rowView(screen.requireView().<RecyclerView>findViewById(R.id.cast_recycler), row).findViewById(R.id.site_cast_recycler);
    }

    @Test
    public void assignsSomeoneToARoleAndRemovesAnAssignment() {
        MainActivity main = main();
        openSite(main, 1, "佐藤様邸 新築工事");
        main.findViewById(R.id.casts_edit_button).performClick();
        SiteInfoFragment2 screen = shown(main, SiteInfoFragment2.class);
        RecyclerView roles = screen.requireView().findViewById(R.id.cast_recycler);
        // The roles are ready once the adapter exists and has five rows.
        waitFor(() -> roles.getAdapter() != null && roles.getAdapter().getItemCount() == 5);
        assertEquals("インテリア担当", ((TextView) rowView(roles, 3).findViewById(R.id.cast_cast_name)).getText().toString());

        // インテリア担当 has nobody: choose 鈴木 三郎 for it.
        rowView(roles, 3).findViewById(R.id.linear).performClick();
        // A one-element array lets started record the request it found, which returnResult needs
        // to deliver the picker's answer.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        RadioListActivity picker = started(main, RadioListActivity.class, request);
        RecyclerView people = picker.findViewById(R.id.radio_list_recycler);
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getItemCount() > 0);
        // Every row whose text starts with the name is clicked, since the row text can carry more
        // after the name.
        for (int i = 0; i < people.getAdapter().getItemCount(); i++)
            if (((TextView) rowView(people, i).findViewById(R.id.item_text)).getText().toString().startsWith("鈴木 三郎")) clickRow(people, i);
        picker.findViewById(R.id.radio_list_submit).performClick();
        returnResult(main, request[0], picker);
        // Dismissing this dialog lets the assignment be saved and the role's list be refreshed.
        AlertDialog added = nextDialog(null);
        dismiss(added);
        // The new assignment is stored for crew 112 in cast 54.
        waitFor(() -> siteCast("112", "54") != null);
        waitFor(() -> assigned(screen, 3).getAdapter() != null && assigned(screen, 3).getAdapter().getItemCount() == 1);
        assertEquals("鈴木 三郎", ((TextView) rowView(assigned(screen, 3), 0).findViewById(R.id.site_cast_name)).getText().toString());

        // 営業担当's 佐藤 次郎 is removed after the confirmation.
        rowView(assigned(screen, 0), 0).findViewById(R.id.site_cast_linear).performClick();
        AlertDialog confirm = nextDialog(added);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog removed = nextDialog(confirm);
        assertEquals("担当者を解除しました。", ((TextView) removed.findViewById(android.R.id.message)).getText().toString());
        dismiss(removed);
        // The record for crew 111 in cast 51 is gone once the removal dialog has shown.
        assertNull(siteCast("111", "51"));
    }
}
