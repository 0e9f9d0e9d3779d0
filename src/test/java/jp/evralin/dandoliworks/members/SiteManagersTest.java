/*
 * Drives the site manager edit screen for site 1 under Robolectric and checks both the rendered
 * lists and the server's site_managers rows. setUp signs in user 1, walks to the site's details
 * and taps the manager edit button, so every test starts on a SiteManagerFragment that has a view.
 * The add cards start a RadioListActivity for a result. That result is handed back to MainActivity
 * by hand through returnResult, and the follow-up dialogs are stepped through one by one. tearDown
 * stops the server that setUp started.
 */
package jp.evralin.dandoliworks.members;

import static jp.evralin.dandoliworks.members.SiteScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.sites.info.RadioListActivity;
import jp.evralin.dandoliworks.view.sites.info.SiteManagerFragment;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A site's main manager and sub-managers, removed and added from the manager screen. */
@RunWith(RobolectricTestRunner.class)
public class SiteManagersTest {
    /**
     * Created fresh in setUp for each test and read directly to check what the screen saved.
     */
    private ApiServer server;
    private MainActivity main;
    private SiteManagerFragment screen;

    @Before
    public void setUp() {
        // Tokens must be stored before main() runs, because main() waits for the signed-in user's
        // key and profile.
        server = startSignedIn(1);
        main = main();
        openSite(main, 1, "佐藤様邸 新築工事");
        // shown() then waits until the manager fragment is the top fragment and has a view.
        main.findViewById(R.id.manager_edit_button).performClick();
        screen = shown(main, SiteManagerFragment.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecyclerView list(int id) {
        return screen.requireView().findViewById(id);
    }

    /**
     * Crew ids of site 1's manager rows of one manager_type_id, in store order; the assertions use
     * "1" for the main manager and "2" for sub-managers, both compared as strings.
     */
    private List<String> managers(String type) {
        List<String> out = new ArrayList<>();
        for (JsonObject m : server.store().where("site_managers", "site_id", "1"))
            if (type.equals(m.get("manager_type_id").getAsString())) out.add(m.get("crew_id").getAsString());
        return out;
    }

    /** Picks the row named {@code name} in the picker the add card opened and returns its result. */
    private void pick(int addContainer, String name) {
        // started() takes the pending request for the picker and keeps it in a one-slot array so
        // that returnResult can answer it later.
        screen.requireView().findViewById(addContainer).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        RadioListActivity picker = started(main, RadioListActivity.class, request);
        RecyclerView rows = picker.findViewById(R.id.radio_list_recycler);
        // Rows come from the picker's own load, so without this wait the loop below would see an
        // empty adapter.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // Every row whose text equals name is clicked. If no row matches, submitting ends with
        // RESULT_CANCELED and the check below fails.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++)
            if (((TextView) rowView(rows, i).findViewById(R.id.item_text)).getText().toString().equals(name)) clickRow(rows, i);
        picker.findViewById(R.id.radio_list_submit).performClick();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(picker).getResultCode());
        // Delivers the picker's code and intent to MainActivity, which started it, then idles so
        // the save can go out.
        returnResult(main, request[0], picker);
    }

    @Test
    public void removesTheMainManagerThenAddsANewOneAndASubManager() {
        RecyclerView mains = list(R.id.manager_edit_recycler);
        waitFor(() -> mains.getAdapter().getItemCount() == 1);
        assertEquals("山田 太郎", ((TextView) rowView(mains, 0).findViewById(R.id.manager_name)).getText().toString());
        // The seed has one main manager and two sub-managers.
        assertEquals(2, list(R.id.sub_manager_edit_recycler).getAdapter().getItemCount());

        // Remove the main manager: confirm, read the server's message, and the list reloads empty.
        rowView(mains, 0).findViewById(R.id.manager_delete_button).performClick();
        // null accepts any showing dialog; each later call passes the previous dialog so it waits
        // for a new one.
        AlertDialog confirm = nextDialog(null);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog done = nextDialog(confirm);
        dismiss(done);
        // The add card becoming visible again marks the reload that left the main list empty.
        waitFor(() -> screen.requireView().findViewById(R.id.manager_add_card).getVisibility() == View.VISIBLE);
        assertEquals(0, list(R.id.manager_edit_recycler).getAdapter().getItemCount());
        assertEquals(List.of(), managers("1"));

        // The picker offers the place's own staff who manage nothing here; 高橋 四郎 becomes the main
        // manager, then 山田 太郎 (no longer a manager) a third sub-manager.
        pick(R.id.manager_add_container, "高橋 四郎");
        AlertDialog saved = nextDialog(done);
        assertEquals("保存しました", ((TextView) saved.findViewById(android.R.id.message)).getText().toString());
        dismiss(saved);
        waitFor(() -> list(R.id.manager_edit_recycler).getAdapter().getItemCount() == 1);
        // 113 is the picked person's crew id.
        assertEquals(List.of("113"), managers("1"));

        pick(R.id.sub_manager_add_container, "山田 太郎");
        AlertDialog savedSub = nextDialog(saved);
        dismiss(savedSub);
        waitFor(() -> list(R.id.sub_manager_edit_recycler).getAdapter().getItemCount() == 3);
        // The new sub-manager comes after the existing crews 111 and 112 and is the third row.
        assertEquals(List.of("111", "112", "101"), managers("2"));
        assertTrue(((TextView) rowView(list(R.id.sub_manager_edit_recycler), 2).findViewById(R.id.manager_name))
                .getText().toString().equals("山田 太郎"));
    }

    @Test
    public void aManagerWithNoPhoneShowsThePhoneIconOff() {
        // Back on the site's details: the main manager 山田 太郎 has no phone, the sub-manager has one.
        main.onBackPressed();
        // The details list exists again only once the back navigation has settled, hence both null
        // checks.
        waitFor(() -> main.findViewById(R.id.manager_recycler) != null
                && ((RecyclerView) main.findViewById(R.id.manager_recycler)).getAdapter() != null);
        RecyclerView managers = main.findViewById(R.id.manager_recycler);
        // Row 0 is the main manager, who has no phone, and row 1 is a sub-manager, who has one;
        // the drawables are compared by the resource id they were created from.
        assertEquals(R.drawable.ic_tel_off, shadowOf(((ImageView) rowView(managers, 0).findViewById(R.id.phone)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_tel_on, shadowOf(((ImageView) rowView(managers, 1).findViewById(R.id.phone)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void choosingNobodyInThePickerChangesNothing() {
        // Submitting with no row clicked sets RESULT_CANCELED. The result is still returned, so
        // the test can show that a cancel changes neither the store nor the list.
        screen.requireView().findViewById(R.id.sub_manager_add_container).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        RadioListActivity picker = started(main, RadioListActivity.class, request);
        RecyclerView rows = picker.findViewById(R.id.radio_list_recycler);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        picker.findViewById(R.id.radio_list_submit).performClick();
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(picker).getResultCode());
        returnResult(main, request[0], picker);
        // Flushes any work the cancelled result queued before the store is read.
        idle();
        assertEquals(List.of("111", "112"), managers("2"));
        assertEquals(2, list(R.id.sub_manager_edit_recycler).getAdapter().getItemCount());
    }
}
