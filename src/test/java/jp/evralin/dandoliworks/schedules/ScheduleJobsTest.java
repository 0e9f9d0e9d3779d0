/*
 * Robolectric tests that drive the schedule screens end to end against an in-process ApiServer,
 * checking both what the screens show and what the server's store holds. setUp signs in, clicks
 * the hub's schedule cell in MainActivity, captures the intent that click starts and builds
 * ScheduleActivity from it. Each test then moves between fragments with the shared helpers:
 * waitUntil pumps the main looper until a condition holds, current finds the top resumed fragment,
 * and row forces a RecyclerView layout so rows exist. The fields server, controller and activity
 * are rebuilt for every test and released in tearDown, and chartRow must see the chart loaded
 * before openDetail can tap a row.
 */
package jp.evralin.dandoliworks.schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.android.plugins.RxAndroidPlugins;
import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.ScheduleData;
import jp.evralin.dandoliworks.siteinfo.SiteScreens;
import jp.evralin.dandoliworks.support.Session;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.ScheduleActivity;
import jp.evralin.dandoliworks.view.schedules.CrewRadioListFragment;
import jp.evralin.dandoliworks.view.schedules.ScheduleChartFragment;
import jp.evralin.dandoliworks.view.schedules.ScheduleDetailFragment;
import jp.evralin.dandoliworks.view.schedules.ScheduleRadioListFragment2;
import jp.evralin.dandoliworks.view.schedules.SiteScheduleFragment;
import jp.evralin.dandoliworks.view.schedules.SiteScheduleFragment2;
import jp.evralin.dandoliworks.view.schedules.helpers.ScheduleStyles;
import jp.evralin.dandoliworks.viewmodel.ScheduleViewModel;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 49-52: a site's process chart, opened from the launcher, the home list and the hub's schedule cell. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
    /**
     * Started fresh for each test; tests read its store() directly to check what the screens sent.
     */
    private ApiServer server;
    /**
     * Kept so tearDown can walk the activity through pause, stop and destroy.
     */
    private ActivityController<ScheduleActivity> controller;
    private ScheduleActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The server is started before signing in because Session.signIn takes it as an argument.
        server = StandIn.start(app);
        Session.signIn(server, app);
        // From the launcher: the home list's row of site 1, the hub's schedule cell.
        MainActivity main = SiteScreens.main();
        // Under Robolectric the click only records the activity it starts, so the intent is
        // fetched from the shadow next rather than being launched.
        SiteScreens.click(SiteScreens.hub(main, 1, "佐藤様邸 新築工事").requireView().findViewById(R.id.cell_container));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails early if the hub cell opened any screen other than the schedule activity.
        assertEquals(ScheduleActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and visible, so its first
        // fragment is attached before the tests look for it.
        controller = Robolectric.buildActivity(ScheduleActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The null check covers a setUp that threw before the controller was built.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
        // Clears any scheduler handlers set on RxAndroidPlugins during the test, so the next test
        // starts from the defaults.
        RxAndroidPlugins.reset();
    }

    /**
     * Polls a condition. Each round first drains the main looper so posted results are delivered,
     * then checks, then sleeps 20 ms so background threads can progress. It fails with an
     * AssertionError once 10000 ms have passed.
     */
    private void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting on the screen");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt while sleeping is turned into a test failure rather than being
                // swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Scans from the most recently added fragment backwards and returns the first that is resumed
     * and has a view. It returns null when none qualifies, which waitFor treats as "not yet".
     */
    private Fragment current() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--)
            if (fragments.get(i).isResumed() && fragments.get(i).getView() != null) return fragments.get(i);
        return null;
    }

    /**
     * Nothing runs the looper between the check and the cast, so the second call to current()
     * returns the same fragment the condition saw.
     */
    private <T extends Fragment> T waitFor(Class<T> type) {
        waitUntil(() -> type.isInstance(current()));
        return type.cast(current());
    }

    /**
     * A RecyclerView only creates holders for positions it has laid out. Measuring and laying it
     * out at exactly 1080 by 20000 pixels gives enough height for rows far down the list to get
     * holders. A position outside that height or outside the adapter throws "no row".
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position);
        return holder.itemView;
    }

    /**
     * The view with this id must be a TextView; any other type fails with a ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private ScheduleViewModel vm() {
        // Scoped to the activity, so this returns the same ScheduleViewModel instance that the
        // fragments obtain from it.
        return ViewModelProviders.of(activity).get(ScheduleViewModel.class);
    }

    /** The chart, loaded; returns the position of the schedule with the given name. */
    private int chartRow(String name) {
        waitFor(ScheduleChartFragment.class);
        // Waits for the cells, not just the fragment, because getScheduleData is read on the next
        // line and must already be filled.
        waitUntil(() -> vm().getCells().getValue() != null);
        List<ScheduleData> rows = vm().getScheduleData().getValue().getSchedules();
        // Returns the first schedule with this name; its index is later used as the chart row's
        // adapter position.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).getName().equals(name)) return i;
        throw new AssertionError("no schedule " + name);
    }

    /** Taps a schedule's name on the chart and waits for its detail. */
    private ScheduleDetailFragment openDetail(String name) {
        int position = chartRow(name);
        // The body list of schedule rows is taken as the second child (index 1) of the chart
        // panel.
        RecyclerView body = (RecyclerView) ((ViewGroup) current().getView().findViewById(R.id.schedule_chart_panel)).getChildAt(1);
        View line = row(body, position);
        // Guards that the view model's index and the chart's row order agree before the tap.
        assertEquals(name, text(line, R.id.schedule_name));
        line.findViewById(R.id.schedule_container).performClick();
        return waitFor(ScheduleDetailFragment.class);
    }

    /**
     * Depth-first search in child order for the first EditText, returning null if there is none.
     * It is used to reach a dialog's input without knowing its id.
     */
    private static EditText firstEditText(View root) {
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** The crew picker, switched to all crews of the site's place and of its partner (31), not only those on this site's schedules. */
    private CrewRadioListFragment allCrews() {
        CrewRadioListFragment pick = waitFor(CrewRadioListFragment.class);
        RecyclerView people = pick.getView().findViewById(R.id.radio_list_recycler);
        // Waits for the first load, then records how many crews were listed for this site.
        waitUntil(() -> people.getAdapter().getItemCount() > 0);
        int onThisSite = people.getAdapter().getItemCount();
        pick.getView().findViewById(R.id.select_item_right).performClick();
        // Passes only when the full list is strictly longer than the site-only one; otherwise
        // waitUntil times out.
        waitUntil(() -> people.getAdapter().getItemCount() > onThisSite);
        return pick;
    }

    private JsonObject schedule(int id) {
        // Returns the stored row as JSON, or null once it is gone, as the document deletion test
        // relies on.
        return server.store().get("site_schedules", id);
    }

    @Test
    public void theChartShowsTheSiteSchedulesWithTheirColouredBars() {
        int position = chartRow("地盤調査");
        assertEquals("佐藤様邸 新築工事", text(current().getView(), R.id.schedule_chart_site_name));
        // The chart must list exactly as many schedules as the store holds for site 1.
        assertEquals(server.store().where("site_schedules", "site_id", 1).size(), vm().getScheduleData().getValue().getSchedules().size());

        // 地盤調査 (colour 10) runs 04-01..04-03: its first day is the bar's tip in that colour's drawable.
        ScheduleData ground = vm().getScheduleData().getValue().getSchedules().get(position);
        ScheduleViewModel.CellItem tip = null;
        for (ScheduleViewModel.CellItem c : vm().getCells().getValue().get(position)) if (c.getDate().equals("2024-04-01")) tip = c;
        assertEquals("tip", tip.getStyleName());
        // Drawables are compared by getConstantState because two drawables built from the same
        // resource are distinct objects that share their constant state.
        assertEquals(ScheduleStyles.instance.getTipDrawable(ground.getColor(), activity, ScheduleStyles.TipEnd.TIP).getConstantState(),
                tip.getDrawable().getConstantState());
        // Checks that the blue colour maps to its outline colour resource.
        assertEquals(R.color.scheduleBlueOutLine, ScheduleStyles.instance.getOutlineColor(ScheduleStyles.ScheduleColor.BLUE.getValue()));
    }

    @Test
    public void theStatusIsSetAndCrewsAreAssignedWithBookedCrewsMarked() {
        ScheduleDetailFragment detail = openDetail("基礎工事");
        View v = detail.getView();
        assertEquals("作業中", text(v, R.id.schedule_detail_status));
        RecyclerView crews = v.findViewById(R.id.schedule_detail_crews);
        // The schedule starts with 2 assigned crews; the crew test below expects 3 after one is
        // added.
        assertEquals(2, crews.getAdapter().getItemCount());
        RecyclerView family = v.findViewById(R.id.schedule_detail_family);
        waitUntil(() -> family.getAdapter().getItemCount() == 3);
        RecyclerView after = v.findViewById(R.id.schedule_detail_after);
        waitUntil(() -> after.getAdapter().getItemCount() == 1);
        assertEquals("建方・上棟", text(row(after, 0), R.id.after_text));

        // Status: 作業完了 (4).
        v.findViewById(R.id.schedule_detail_status).performClick();
        ScheduleRadioListFragment2 status = waitFor(ScheduleRadioListFragment2.class);
        RecyclerView choices = status.getView().findViewById(R.id.radio_list_recycler);
        // Row 3 is the fourth choice, which the test expects to be stored as status 4.
        row(choices, 3).performClick();
        status.getView().findViewById(R.id.radio_list_submit_button).performClick();
        // Waits on the store first; the dialog is only checked once the write has landed.
        waitUntil(() -> schedule(2).get("status").getAsInt() == 4);
        // The server's message is shown once its answer arrives; closing it goes back to the item.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Looked up again so that detail refers to the fragment on screen after the dialog is
        // closed.
        detail = waitFor(ScheduleDetailFragment.class);

        // Crews: the list marks who is already booked in these terms; one more is chosen.
        detail.getView().findViewById(R.id.schedule_detail_crew_edit).performClick();
        CrewRadioListFragment pick = allCrews();
        RecyclerView people = pick.getView().findViewById(R.id.radio_list_recycler);
        int booked = -1, free = -1;
        for (int i = 0; i < people.getAdapter().getItemCount(); i++) {
            // booked ends as the last row marked scheduled and free as the first row marked not
            // scheduled. If no free row exists, row(people, -1) throws.
            String plan = text(row(people, i), R.id.plan_text);
            if (plan.equals(activity.getString(R.string.common_scheduled))) booked = i;
            if (plan.equals(activity.getString(R.string.common_not_scheduled)) && free == -1) free = i;
        }
        assertTrue("a booked crew is shown as such", booked >= 0);
        View freeRow = row(people, free);
        String chosen = text(freeRow, R.id.item_text);
        freeRow.performClick();
        pick.getView().findViewById(R.id.radio_list_submit_button).performClick();
        // The 2 crews already assigned plus the one chosen gives 3.
        waitUntil(() -> schedule(2).getAsJsonArray("crew_ids").size() == 3);
        // The chosen name must belong to a stored user.
        assertTrue(server.store().list("users").stream().anyMatch(u -> u.get("name").getAsString().equals(chosen)));
    }

    @Test
    public void aPartnerCrewWithNoSignInIsListedAndShownByItsName() {
        openDetail("基礎工事").getView().findViewById(R.id.schedule_detail_crew_edit).performClick();
        CrewRadioListFragment pick = allCrews();
        RecyclerView people = pick.getView().findViewById(R.id.radio_list_recycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < people.getAdapter().getItemCount(); i++) names.add(text(row(people, i), R.id.item_text));
        // The list of names is the failure message, so a miss shows what was listed.
        assertTrue(names.toString(), names.contains("協力 作業員01"));
        // Chosen, it is shown by its name on the item too.
        row(people, names.indexOf("協力 作業員01")).performClick();
        pick.getView().findViewById(R.id.radio_list_submit_button).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScheduleDetailFragment detail = waitFor(ScheduleDetailFragment.class);
        RecyclerView crews = detail.getView().findViewById(R.id.schedule_detail_crews);
        waitUntil(() -> crews.getAdapter().getItemCount() == 3);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) shown.add(text(row(crews, i), R.id.charge_text));
        // Only the prefix up to " (" is asserted; the text inside the brackets can vary.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("協力 作業員01 (")));
    }

    @Test
    public void aLinkedInspectionOpensInTheMainScreen() {
        ScheduleDetailFragment detail = openDetail("配筋検査");
        RecyclerView sheets = detail.getView().findViewById(R.id.schedule_detail_inspections);
        waitUntil(() -> sheets.getAdapter().getItemCount() == 1);
        View sheet = row(sheets, 0);
        assertEquals("配筋検査", text(sheet, R.id.sheet_name));
        sheet.performClick();
        // The inspection is started for a result, so it is read with
        // getNextStartedActivityForResult.
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The chosen inspection and its site are passed as int extras; -1 marks a missing extra.
        assertEquals(901, opened.getIntExtra("siteInspectionId", -1));
        assertEquals(1, opened.getIntExtra("siteId", -1));
    }

    @Test
    public void theSeenMarkIsSetUndoneAndItsListShown() {
        // The whole chart first.
        chartRow("地盤調査");
        View chart = current().getView();
        chart.findViewById(R.id.chart_mitayo).performClick();
        // Marking the whole chart should leave 2 chart-level marks in the store.
        waitUntil(() -> server.store().where("seen_marks", "target", "site_process").size() == 2);
        // The count label is the common_mitayo format string filled with the number of marks.
        waitUntil(() -> text(chart, R.id.chart_mitayo_count).equals(String.format(activity.getString(R.string.common_mitayo), 2)));

        ScheduleDetailFragment detail = openDetail("基礎工事");
        View v = detail.getView();
        // The item opens with one mark already stored.
        assertEquals(String.format(activity.getString(R.string.common_mitayo), 1), text(v, R.id.mitayo_count));
        v.findViewById(R.id.mitayo).performClick();
        // A first tap stores a mark by user 1 on schedule 2.
        waitUntil(() -> server.store().where("seen_marks", "target_id", 2).stream().anyMatch(m -> m.get("user_id").getAsInt() == 1));
        waitUntil(() -> text(v, R.id.mitayo_count).equals(String.format(activity.getString(R.string.common_mitayo), 2)));
        v.findViewById(R.id.mitayo).performClick();
        // A second tap on the same mark removes it again.
        waitUntil(() -> server.store().where("seen_marks", "target_id", 2).stream().noneMatch(m -> m.get("user_id").getAsInt() == 1));

        // Tapping an item's count opens the list of who marked it.
        v.findViewById(R.id.mitayo_count).performClick();
        SiteScheduleFragment2 seen = waitFor(SiteScheduleFragment2.class);
        RecyclerView people = seen.getView().findViewById(R.id.mitayo_recycler);
        // The adapter can still be null before the list arrives, so it is checked first.
        waitUntil(() -> people.getAdapter() != null && people.getAdapter().getItemCount() == 1);
        assertEquals("佐藤 健一", text(row(people, 0), R.id.mitayo_user_name));
    }

    @Test
    public void aSeenMarkLeftAndComeBackToIsShownAsStoredAndUndone() {
        // Built once and compared against both the chart and the item counts.
        String two = String.format(activity.getString(R.string.common_mitayo), 2);
        chartRow("地盤調査");
        View chart = current().getView();
        chart.findViewById(R.id.chart_mitayo).performClick();
        waitUntil(() -> text(chart, R.id.chart_mitayo_count).equals(two));
        chart.findViewById(R.id.chart_mitayo_count).performClick();
        // The chart's count opens SiteScheduleFragment, unlike the item's count, which opens
        // SiteScheduleFragment2.
        waitFor(SiteScheduleFragment.class);
        activity.onBackPressed();
        View back = waitFor(ScheduleChartFragment.class).getView();
        assertEquals(two, text(back, R.id.chart_mitayo_count));
        // After coming back, the chart count must match what is stored, and the mark icon must
        // have no colour filter applied.
        assertNull(((ImageView) back.findViewById(R.id.chart_mitayo)).getColorFilter());
        back.findViewById(R.id.chart_mitayo).performClick();
        // Tapping again removes this user's chart mark, leaving one.
        waitUntil(() -> server.store().where("seen_marks", "target", "site_process").size() == 1);

        // An item marked, left for the chart and opened again.
        View v = openDetail("基礎工事").getView();
        v.findViewById(R.id.mitayo).performClick();
        waitUntil(() -> text(v, R.id.mitayo_count).equals(two));
        // Back to the chart, then the same item is opened afresh to see whether its count reflects
        // what is stored.
        activity.onBackPressed();
        View again = openDetail("基礎工事").getView();
        assertEquals(two, text(again, R.id.mitayo_count));
        again.findViewById(R.id.mitayo).performClick();
        waitUntil(() -> server.store().where("seen_marks", "target_id", 2).stream().noneMatch(m -> m.get("user_id").getAsInt() == 1));
    }

    @Test
    public void designDocumentsAreListedReCommentedDeletedAndAdded() throws Exception {
        ScheduleDetailFragment detail = openDetail("基礎工事");
        RecyclerView docs = detail.getView().findViewById(R.id.doc_recycler);
        assertEquals(2, docs.getAdapter().getItemCount());
        assertEquals("基礎伏図（最新版）", text(row(docs, 0), R.id.doc_desc));

        row(docs, 0).performClick();
        // Tapping a document opens a menu dialog; item 0 of the menu opens a dialog with an input
        // for the comment.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = firstEditText(edit.getWindow().getDecorView());
        input.setText("基礎伏図（第2版）");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new comment must reach stored document 1.
        waitUntil(() -> "基礎伏図（第2版）".equals(server.store().get("schedule_documents", 1).get("comment").getAsString()));
        // The row is laid out again on each poll, so the list's later rebinding is seen.
        waitUntil(() -> "基礎伏図（第2版）".equals(text(row(docs, 0), R.id.doc_desc)));

        row(docs, 1).performClick();
        // Menu item 1 asks to delete, and the positive button of the following dialog confirms.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.store().get("schedule_documents", 2) == null);
        waitUntil(() -> docs.getAdapter().getItemCount() == 1);

        // A file chosen in the picker is uploaded and added.
        detail.getView().findViewById(R.id.doc_upload_button).performClick();
        // The upload button launches an ACTION_GET_CONTENT picker; reading it here also removes it
        // from the list of started activities.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        File pdf = new File(activity.getCacheDir(), "配筋図.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4 stand-in".getBytes("UTF-8"));
        }
        // The picker's answer is delivered by calling onActivityResult directly with request code
        // 1 and the file's URI.
        detail.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // The schedule should now hold the remaining document 1 plus the uploaded one.
        waitUntil(() -> server.store().where("schedule_documents", "site_schedule_id", 2).size() == 2);
        waitUntil(() -> docs.getAdapter().getItemCount() == 2);
        JsonObject added = null;
        // The new document is the one whose id is not 1.
        for (JsonObject d : server.store().where("schedule_documents", "site_schedule_id", 2)) if (d.get("id").getAsInt() != 1) added = d;
        assertTrue(added.getAsJsonObject("media").get("orig_src").getAsString().endsWith(".pdf"));
        // The deleted document 2 stays absent, so the upload got a different id.
        assertNull(server.store().get("schedule_documents", 2));
    }
}
