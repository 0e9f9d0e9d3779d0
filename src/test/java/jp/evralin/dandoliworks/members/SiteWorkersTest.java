/*
 * Drives site 1's worker list screen under Robolectric: the rendered list, the keyword box, the
 * search screen's filters, adding through one select screen and removing through another.
 * openWorkers signs in a chosen user, so a test can act as user 1 or as the partner user 5. Every
 * test must call it first, because tearDown stops the server it starts. Each child screen's result
 * is handed back to the activity that started it, and checks read both the row names on screen and
 * the site_workers rows in the server store.
 */
package jp.evralin.dandoliworks.members;

import static jp.evralin.dandoliworks.members.SiteScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.sites.info.RadioListActivity;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoAddWorkerSelectActivity;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoDeleteWorkerSelectActivity;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoWorkerSearchActivity;
import jp.evralin.dandoliworks.view.sites.info.SiteWorkerListFragment;
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment2;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A site's workers listed, searched, added and removed; removing yourself goes back to the site list. */
@RunWith(RobolectricTestRunner.class)
public class SiteWorkersTest {
    /**
     * Null until openWorkers runs.
     */
    private ApiServer server;
    private MainActivity main;
    private SiteWorkerListFragment screen;

    /**
     * Signs in userId, opens site 1's details and taps the worker edit button; shown() waits until
     * the worker list fragment is on top with a view.
     */
    private void openWorkers(int userId) {
        server = startSignedIn(userId);
        main = main();
        openSite(main, 1, "佐藤様邸 新築工事");
        main.findViewById(R.id.worker_edit_button).performClick();
        screen = shown(main, SiteWorkerListFragment.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecyclerView rows() {
        // Looked up from the screen's view on every call rather than kept.
        return screen.requireView().findViewById(R.id.worker_all_recycler);
    }

    /** The names on the rows now, top to bottom (read again by waitFor while a reload runs). */
    private List<String> shownNames() {
        // Laid out at 480 by 4000 so the rows of a short list have child views. Only attached
        // children are read, so rows beyond that height would be missing from the result.
        RecyclerView list = rows();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.worker_user_name)).getText().toString());
        return out;
    }

    /**
     * Crew ids of site 1's worker rows in the store, in store order.
     */
    private List<String> siteWorkers() {
        List<String> out = new ArrayList<>();
        for (JsonObject w : server.store().where("site_workers", "site_id", "1")) out.add(w.get("crew_id").getAsString());
        return out;
    }

    /**
     * Waits for the rows, clicks only the first row whose item_text equals text and returns; a
     * name that is not offered fails with its own message.
     */
    private static void pickRow(RecyclerView list, String text) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (((TextView) rowView(list, i).findViewById(R.id.item_text)).getText().toString().equals(text)) {
                clickRow(list, i);
                return;
            }
        throw new AssertionError(text + " is not offered");
    }

    /** A choice in the office or tag picker that the search screen opened. */
    private static void choose(SiteInfoWorkerSearchActivity search, int row, String text) {
        // The picker is started by the search activity, so its result is returned there and not to
        // MainActivity.
        search.findViewById(row).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        RadioListActivity picker = started(search, RadioListActivity.class, request);
        pickRow(picker.findViewById(R.id.radio_list_recycler), text);
        picker.findViewById(R.id.radio_list_submit).performClick();
        returnResult(search, request[0], picker);
    }

    /** Opens the search screen from the list, fills one kind of filter and searches. */
    private void search(String company, String office, String tag, String name, String code) {
        // Each call starts a new search activity and taps its clear button first, so the only
        // filters sent are those this call sets.
        screen.requireView().findViewById(R.id.worker_search_button).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        SiteInfoWorkerSearchActivity search = started(main, SiteInfoWorkerSearchActivity.class, request);
        search.findViewById(R.id.un_worker_search_clear_btn).performClick();
        ((EditText) search.findViewById(R.id.un_worker_search_company_name_value)).setText(company);
        ((EditText) search.findViewById(R.id.un_worker_search_name_value)).setText(name);
        ((EditText) search.findViewById(R.id.un_worker_search_code_value)).setText(code);
        // Office and tag are chosen through pickers, so null skips them. The text fields are
        // always set, and the tests pass "" where no filter is wanted.
        if (office != null) choose(search, R.id.un_worker_search_office, office);
        if (tag != null) choose(search, R.id.un_worker_search_tags, tag);
        search.findViewById(R.id.un_worker_search_submit_btn).performClick();
        // The search's result goes to MainActivity, and the list then shows the filtered rows.
        returnResult(main, request[0], search);
    }

    private void expectShown(String... names) {
        // Retried until the rendered names equal the given ones in order, because each search
        // answers asynchronously.
        waitFor(() -> shownNames().equals(List.of(names)));
    }

    @Test
    public void listsAddsAndRemovesWorkers() {
        openWorkers(1);
        // The seed has eight workers on site 1, with the first row being the one checked below.
        waitFor(() -> rows().getAdapter().getItemCount() == 8);
        assertEquals("山田 太郎", shownNames().get(0));

        // Add 佐藤 次郎, who is not on the site yet.
        screen.requireView().findViewById(R.id.worker_add_button).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        SiteInfoAddWorkerSelectActivity add = started(main, SiteInfoAddWorkerSelectActivity.class, request);
        pickRow(add.findViewById(R.id.un_worker_recycler), "佐藤 次郎");
        // Submitting shows a dialog, which is dismissed before the RESULT_OK check and before the
        // result is handed back.
        add.findViewById(R.id.un_worker_select_submit_btn).performClick();
        dismiss(nextDialog(null));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        returnResult(main, request[0], add);
        waitFor(() -> shownNames().contains("佐藤 次郎"));
        // 111 is the added person's crew id.
        assertTrue(siteWorkers().contains("111"));

        // Remove 伊藤 六郎 after the confirmation.
        screen.requireView().findViewById(R.id.worker_delete_button).performClick();
        // The same one-slot array is reused; started() overwrites it with the delete screen's
        // request.
        SiteInfoDeleteWorkerSelectActivity remove = started(main, SiteInfoDeleteWorkerSelectActivity.class, request);
        pickRow(remove.findViewById(R.id.un_worker_recycler), "伊藤 六郎");
        remove.findViewById(R.id.un_worker_select_submit_btn).performClick();
        // A confirmation comes first, and pressing its positive button leads to the server's
        // message.
        AlertDialog confirm = nextDialog(null);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog removed = nextDialog(confirm);
        assertEquals("作業員を解除しました。", ((TextView) removed.findViewById(android.R.id.message)).getText().toString());
        dismiss(removed);
        returnResult(main, request[0], remove);
        // Eight again, one added and one removed; the name check alone could pass before the
        // reload has finished.
        waitFor(() -> !shownNames().contains("伊藤 六郎") && shownNames().size() == 8);
        // 115 is the removed person's crew id.
        assertFalse(siteWorkers().contains("115"));
    }

    @Test
    public void eachSearchFilterReachesTheServer() {
        openWorkers(1);
        waitFor(() -> rows().getAdapter().getItemCount() == 8);
        // The keyword box searches by name.
        SearchView keyword = screen.requireView().findViewById(R.id.site_worker_keyword_search);
        // Passing true submits the query at once, so the list is searched by name without a
        // separate button.
        keyword.setQuery("小林", true);
        expectShown("小林 八郎");

        // One filter per search, each expected to leave a different set of seeded rows.
        search("", "大阪営業所", null, "", "");
        expectShown("山田 太郎", "伊藤 六郎", "小林 八郎");
        search("", null, "内装", "", "");
        expectShown("高橋 四郎", "中村 十");
        search("佐藤", null, null, "", "");
        expectShown("伊藤 六郎");
        search("", null, null, "渡辺", "");
        expectShown("渡辺 七子");
        search("", null, null, "", "G005");
        expectShown("中村 十");
    }

    @Test
    public void choosingNobodyToAddChangesNothing() {
        openWorkers(1);
        screen.requireView().findViewById(R.id.worker_add_button).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        SiteInfoAddWorkerSelectActivity add = started(main, SiteInfoAddWorkerSelectActivity.class, request);
        RecyclerView offered = add.findViewById(R.id.un_worker_recycler);
        // The select screen's own rows must load before submit, so the test exercises an empty
        // choice rather than an empty list.
        waitFor(() -> offered.getAdapter().getItemCount() > 0);
        add.findViewById(R.id.un_worker_select_submit_btn).performClick();
        assertTrue(add.isFinishing());
        // Nothing picked finishes the screen with RESULT_CANCELED. The result is never returned,
        // and the store keeps its eight rows.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        assertEquals(8, siteWorkers().size());
    }

    @Test
    public void aPartnerRemovingThemselvesGoesBackToTheSiteList() {
        // 田中 五郎 (crew 114) works on site 1 for 山田工務店, a partner: only the company's own workers are offered.
        openWorkers(5);
        screen.requireView().findViewById(R.id.worker_delete_button).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        SiteInfoDeleteWorkerSelectActivity remove = started(main, SiteInfoDeleteWorkerSelectActivity.class, request);
        RecyclerView offered = remove.findViewById(R.id.un_worker_recycler);
        // Waiting for exactly two rows makes sure the partner's filtered offer has loaded before
        // picking.
        waitFor(() -> offered.getAdapter().getItemCount() == 2);
        pickRow(offered, "田中 五郎");
        remove.findViewById(R.id.un_worker_select_submit_btn).performClick();
        AlertDialog confirm = nextDialog(null);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dismiss(nextDialog(confirm));
        // The result intent carries byMyself set to true when the signed-in user removed their own
        // crew.
        assertTrue(shadowOf(remove).getResultIntent().getBooleanExtra("byMyself", false));
        returnResult(main, request[0], remove);
        // After that result, the site list fragment is shown instead of the worker list.
        shown(main, SiteListFragment2.class);
        // 114 is the partner user's crew id.
        assertFalse(siteWorkers().contains("114"));
    }
}
