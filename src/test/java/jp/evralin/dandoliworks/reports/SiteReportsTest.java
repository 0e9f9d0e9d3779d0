/*
 * Robolectric tests for a site's construction reports, run through MainActivity against the
 * ApiServer from StandIn.start and checked against its store. Tests reach the report list, one
 * report's lines or a single line's screen through helpers that wait for their lists to load.
 * Picker screens the report starts for a result are captured from the shadow activity, built with
 * runForResult, used, and their answers relayed with answer, so the start, interact, finish and
 * relay order is kept throughout. Line order is checked through ordinalsOfReport1, which rebuilds
 * the stored ordinal order of report 1.
 */
package jp.evralin.dandoliworks.reports;

import static jp.evralin.dandoliworks.photos.MainScreen.row;
import static jp.evralin.dandoliworks.photos.MainScreen.top;
import static jp.evralin.dandoliworks.photos.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.plugins.RxAndroidPlugins;
import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.binding.ReportItemBinding;
import jp.evralin.dandoliworks.domain.data.prefs.SitePhotoPreferences;
import jp.evralin.dandoliworks.photos.MainScreen;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.common.media.MediaGalleryPickerActivity;
import jp.evralin.dandoliworks.view.sites.report.ReportMediaImagePickerActivity;
import jp.evralin.dandoliworks.view.sites.report.ReportTemplateListActivity;
import jp.evralin.dandoliworks.view.sites.report.SitePhotoCategoryListActivity;
import jp.evralin.dandoliworks.view.sites.report.SitePhotoCategorySelectActivity;
import jp.evralin.dandoliworks.view.sites.report.SitePhotoPickerActivity;
import jp.evralin.dandoliworks.view.sites.report.SiteReportCreateFragment;
import jp.evralin.dandoliworks.view.sites.report.SiteReportPhotoViewActivity;
import jp.evralin.dandoliworks.view.sites.report.detail.SiteReportDetailFragment;
import jp.evralin.dandoliworks.view.sites.report.editor.SiteReportFragment;
import jp.evralin.dandoliworks.view.sites.report.editor.SiteReportSummaryFragment;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;

/** Jobs 38-42: a site's construction reports, from the list the site hub opens (site 1). */
@RunWith(RobolectricTestRunner.class)
public class SiteReportsTest {
    /**
     * Shared by the server, the file helper, the preferences and the activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = StandIn.start(app);
        activity = MainScreen.start(server);
        // Storage and camera permissions are granted so the photo pickers can open without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
        // Only the RxAndroid hooks are reset here; none of these tests installs an RxJava error
        // handler.
        RxAndroidPlugins.reset();
    }

    /**
     * Throws if the id is missing or not a TextView, which fails the test instead of comparing
     * wrong text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The hub's reports entry for site 1. */
    private SiteReportSummaryFragment openReports() {
        SiteReportSummaryFragment fragment = MainScreen.fromHub(activity, R.id.report_container, SiteReportSummaryFragment.class);
        RecyclerView list = fragment.getView().findViewById(R.id.site_report_summary_list);
        // Site 1's two reports must be loaded before callers read rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return fragment;
    }

    /** Report 1 (4月 工事報告書) tapped: its four lines and the add row. */
    private RecyclerView openReport() {
        RecyclerView reports = openReports().getView().findViewById(R.id.site_report_summary_list);
        row(reports, 0).performClick();
        waitFor(() -> top(activity) instanceof SiteReportFragment && top(activity).getView() != null);
        RecyclerView lines = top(activity).getView().findViewById(R.id.site_report_detail_list);
        // Five items: report 1's four lines plus the add row at the end.
        waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 5);
        return lines;
    }

    /**
     * Places each line name at index ordinal - 1 of a six-slot list, then trims it to the number
     * of stored lines. For example, after a fifth line is added, indexes 0 to 4 are filled and
     * subList(0, 5) returns them in ordinal order. An ordinal above 6 would throw
     * IndexOutOfBoundsException.
     */
    private List<String> ordinalsOfReport1() {
        List<String> names = new ArrayList<>(List.of("", "", "", "", "", ""));
        for (JsonObject d : server.store().where("construction_report_details", "site_construction_report_id", 1))
            names.set(d.get("ordinal").getAsInt() - 1, d.get("construction_name").getAsString());
        return names.subList(0, server.store().where("construction_report_details", "site_construction_report_id", 1).size());
    }

    /** Runs a picker screen the report started and hands its answer back to the report. */
    private <A extends Activity> A runForResult(Class<A> type, ShadowActivity.IntentForResult sent) {
        // Checks the intent really targets the expected screen, then builds it from that same
        // intent and takes it through create, start and resume so its views exist.
        assertEquals(type.getName(), sent.intent.getComponent().getClassName());
        ActivityController<A> controller = Robolectric.buildActivity(type, sent.intent).setup();
        return controller.get();
    }

    private void answer(ShadowActivity.IntentForResult sent, Activity picker) {
        // Waits for the picker to finish before reading its result, so it must be called after the
        // action that finishes the picker.
        waitFor(picker::isFinishing);
        shadowOf(activity).receiveResult(sent.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aSitesReportsAreListedNewestFirst() {
        View view = openReports().getView();
        RecyclerView list = view.findViewById(R.id.site_report_summary_list);
        assertEquals("佐藤様邸 新築工事", text(view, R.id.site_report_name_view));
        assertEquals("4月 工事報告書", text(row(list, 0), R.id.site_report_name));
        assertEquals("基礎工事 記録", text(row(list, 1), R.id.site_report_name));
    }

    private SiteReportCreateFragment openCreate() {
        View view = openReports().getView();
        // The fab menu has to be opened before its create entry can be clicked.
        view.findViewById(R.id.report_fab_menu).performClick();
        view.findViewById(R.id.fab_create_report).performClick();
        waitFor(() -> top(activity) instanceof SiteReportCreateFragment && top(activity).getView() != null);
        return (SiteReportCreateFragment) top(activity);
    }

    // A named report from the template chosen on the template screen
    @Test
    public void aReportIsCreatedFromATemplate() {
        View view = openCreate().getView();
        ((EditText) view.findViewById(R.id.site_report_create_name)).setText("5月 工事報告書");
        view.findViewById(R.id.site_report_create_template_view).performClick();

        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        ReportTemplateListActivity templates = runForResult(ReportTemplateListActivity.class, sent);
        RecyclerView list = templates.findViewById(R.id.site_report_template_list);
        // Two templates are listed; row 1 is the template with id 2, checked in the created report
        // below.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        row(list, 1).performClick();
        templates.findViewById(R.id.select_report_template_button).performClick();
        answer(sent, templates);
        assertEquals("リフォーム 標準", text(view, R.id.site_report_create_selected_template));

        view.findViewById(R.id.create_report_button).performClick();
        waitFor(() -> top(activity) instanceof SiteReportFragment && top(activity).getView() != null);
        // The seed holds three reports, so the new one gets id 4.
        JsonObject created = server.store().get("construction_reports", 4);
        assertEquals("5月 工事報告書", created.get("name").getAsString());
        assertEquals(2, created.get("site_construction_report_template_id").getAsInt());
        RecyclerView lines = top(activity).getView().findViewById(R.id.site_report_detail_list);
        waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 4);
        // The new report's first line comes from the chosen template.
        assertEquals("施工前", text(row(lines, 0), R.id.site_report_construction_name));
    }

    // The name is checked; no template chosen gives a report with one empty line
    @Test
    public void aNameIsRequiredButATemplateIsNot() {
        View view = openCreate().getView();
        view.findViewById(R.id.create_report_button).performClick();
        // Creating with an empty name shows this alert and posts nothing, so the store still holds
        // three reports.
        AlertDialog check = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("報告書名を入力してください", ((TextView) check.findViewById(android.R.id.message)).getText().toString());
        assertEquals(3, server.store().list("construction_reports").size());

        check.dismiss();
        ((EditText) view.findViewById(R.id.site_report_create_name)).setText("臨時報告");
        view.findViewById(R.id.create_report_button).performClick();
        waitFor(() -> server.store().list("construction_reports").size() == 4);
        // With no template, template_id is stored as JSON null and the report still gets one line.
        assertTrue(server.store().get("construction_reports", 4).get("site_construction_report_template_id").isJsonNull());
        assertEquals(1, server.store().where("construction_report_details", "site_construction_report_id", 4).size());
    }

    // A line is added, and a drag's new order reaches the server as sort_idx[]
    @Test
    public void linesAreAddedAndReorderedByDrag() throws Exception {
        RecyclerView lines = openReport();
        assertEquals("着工前", text(row(lines, 0), R.id.site_report_construction_name));
        // Row 4 is the add row, after the four lines.
        assertEquals(View.VISIBLE, row(lines, 4).findViewById(R.id.site_report_detail_add_btn).getVisibility());
        row(lines, 4).findViewById(R.id.site_report_detail_add_btn).performClick();
        waitFor(() -> lines.getAdapter().getItemCount() == 6);
        // The added line is stored as report 1's fifth line before the drag starts.
        assertEquals(5, server.store().where("construction_report_details", "site_construction_report_id", 1).size());

        // drag line 1 (着工前) below line 2 (基礎工事) and let go
        ItemTouchHelper helper = (ItemTouchHelper) lines.getItemDecorationAt(0);
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) f.get(helper);
        RecyclerView.ViewHolder first = lines.findViewHolderForAdapterPosition(0);
        // onMove swaps adapter positions 0 and 1 and must return true; clearView then ends the
        // drag, which is when the new order is sent.
        assertTrue(callback.onMove(lines, first, lines.findViewHolderForAdapterPosition(1)));
        callback.clearView(lines, first);
        waitFor(() -> ordinalsOfReport1().get(0).equals("基礎工事"));
        // After the swap the names in ordinal order are 基礎工事, 着工前, 上棟, 完成, and the added fifth
        // line, also named 完成.
        assertEquals(List.of("基礎工事", "着工前", "上棟", "完成", "完成"), ordinalsOfReport1());
    }

    private File png(String name) throws Exception {
        // A 30x30 solid green PNG gives the upload a real, decodable file.
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Opens the report's photo dialog and taps one option, R.id.gallery for a device photo or
     * R.id.photo for an existing site photo; the dialog is added asynchronously, hence the wait.
     */
    private void choose(int option) {
        top(activity).getView().findViewById(R.id.upload_report_photo_btn).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PhotoMultiSelectDialogFragment") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PhotoMultiSelectDialogFragment"))
                .getDialog().findViewById(option).performClick();
    }

    // A device photo is uploaded into the chosen category (kept as the recent choice) and put on line 3
    @Test
    public void aDevicePhotoIsUploadedIntoACategoryAndAttachedToALine() throws Exception {
        openReport();
        choose(R.id.gallery);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(MediaGalleryPickerActivity.class.getName(), gallery.intent.getComponent().getClassName());
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("name", "Camera").putExtra("path", "Camera"));

        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(ReportMediaImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(List.of(1, 2), picker.intent.getIntegerArrayListExtra("selectedNoList"));
        ArrayList<Map<Integer, String>> images = new ArrayList<>();
        Map<Integer, String> image = new HashMap<>();
        image.put(3, png("line3.png").getAbsolutePath());
        images.add(image);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("images", (Serializable) images));

        ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
        SitePhotoCategorySelectActivity categories = runForResult(SitePhotoCategorySelectActivity.class, sent);
        RecyclerView list = categories.findViewById(R.id.site_photo_category_list);
        // The category select screen offers three categories; the comment records that 410 is left
        // out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3); // 410 is never offered
        row(list, 2).performClick(); // 上棟 (403)
        categories.findViewById(R.id.select_photo_category_button).performClick();
        answer(sent, categories);
        // The choice is stored as the recent selection for site 1.
        assertEquals(List.of(403), SitePhotoPreferences.Companion.getRecentSelection(app).get(1));

        // 403 held one photo, so 2 means the device photo was uploaded into it.
        waitFor(() -> server.store().where("site_photos", "status_id", 403).size() == 2);
        waitFor(() -> server.store().get("construction_report_details", 3).get("media").isJsonObject());
        assertEquals("line3.png", server.store().get("construction_report_details", 3).getAsJsonObject("media").get("orig_src").getAsString());
    }

    // Existing site photos are put on the lines from the next free number on
    @Test
    public void existingSitePhotosAreAttachedToLines() {
        openReport();
        choose(R.id.photo);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        SitePhotoCategoryListActivity categories = runForResult(SitePhotoCategoryListActivity.class, sent);
        RecyclerView list = categories.findViewById(R.id.site_photo_category_list);
        // This list shows four categories, one more than the upload category screen offers.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        row(list, 1).performClick(); // 基礎工事 (402): three images
        answer(sent, categories);

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        SitePhotoPickerActivity picker = runForResult(SitePhotoPickerActivity.class, pick);
        RecyclerView grid = picker.findViewById(R.id.site_photo_grid);
        // 基礎工事 has four photos, one of them a video; the grid shows its three images.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        row(grid, 0).performClick(); // photo 5 -> line 3
        row(grid, 2).performClick(); // photo 3 -> line 4
        picker.findViewById(R.id.select_photo_button).performClick();
        answer(pick, picker);

        waitFor(() -> server.store().get("construction_report_details", 4).get("media").isJsonObject());
        assertEquals("IMG_0005.png", server.store().get("construction_report_details", 3).getAsJsonObject("media").get("orig_src").getAsString());
        assertEquals("IMG_0003.png", server.store().get("construction_report_details", 4).getAsJsonObject("media").get("orig_src").getAsString());
    }

    // A site photo chosen for a report with no lines yet becomes its first line
    @Test
    public void aSitePhotoStartsTheLinesOfAnEmptyReport() {
        // Removing detail 5 leaves report 2, 基礎工事 記録, with no lines.
        server.store().remove("construction_report_details", 5);
        RecyclerView reports = openReports().getView().findViewById(R.id.site_report_summary_list);
        row(reports, 1).performClick(); // 基礎工事 記録, now with no lines
        waitFor(() -> top(activity) instanceof SiteReportFragment && top(activity).getView() != null);
        RecyclerView lines = top(activity).getView().findViewById(R.id.site_report_detail_list);
        TextView modified = top(activity).getView().findViewById(R.id.site_report_created);
        // A filled modified date shows the report has loaded; one item is just the add row.
        waitFor(() -> modified.getText().length() > 0 && lines.getAdapter().getItemCount() == 1);

        choose(R.id.photo);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        SitePhotoCategoryListActivity categories = runForResult(SitePhotoCategoryListActivity.class, sent);
        RecyclerView list = categories.findViewById(R.id.site_photo_category_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        row(list, 1).performClick(); // 基礎工事 (402)
        answer(sent, categories);

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        SitePhotoPickerActivity picker = runForResult(SitePhotoPickerActivity.class, pick);
        RecyclerView grid = picker.findViewById(R.id.site_photo_grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        row(grid, 0).performClick(); // photo 5 -> line 1
        picker.findViewById(R.id.select_photo_button).performClick();
        answer(pick, picker);

        // The chosen photo creates report 2's first line with ordinal 1.
        waitFor(() -> server.store().where("construction_report_details", "site_construction_report_id", 2).size() == 1);
        JsonObject created = server.store().where("construction_report_details", "site_construction_report_id", 2).get(0);
        assertEquals(1, created.get("ordinal").getAsInt());
        assertEquals("IMG_0005.png", created.getAsJsonObject("media").get("orig_src").getAsString());
        // The report now shows that line plus the add row.
        waitFor(() -> lines.getAdapter().getItemCount() == 2);
    }

    // A photo looked at from the picker, and back to the picker with the same list
    @Test
    public void aSitePhotoIsLookedAtBeforeItIsChosen() {
        openReport();
        choose(R.id.photo);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        SitePhotoCategoryListActivity categories = runForResult(SitePhotoCategoryListActivity.class, sent);
        RecyclerView list = categories.findViewById(R.id.site_photo_category_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        row(list, 1).performClick();
        answer(sent, categories);

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        SitePhotoPickerActivity picker = runForResult(SitePhotoPickerActivity.class, pick);
        RecyclerView grid = picker.findViewById(R.id.site_photo_grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // Tapping the detail banner of row 1 (photo 4) ends the picker with a request to view that
        // photo instead of choosing it.
        row(grid, 1).findViewById(R.id.detail_banner).performClick();
        answer(pick, picker);

        ShadowActivity.IntentForResult look = shadowOf(activity).getNextStartedActivityForResult();
        SiteReportPhotoViewActivity viewer = runForResult(SiteReportPhotoViewActivity.class, look);
        assertEquals("IMG_0004.png", text(viewer.getWindow().getDecorView(), R.id.file_name));
        assertEquals("コンクリート打設", text(viewer.getWindow().getDecorView(), R.id.file_desc));
        // Next moves to the following photo in the same list, photo 3.
        viewer.findViewById(R.id.next_button).performClick();
        assertEquals("IMG_0003.png", text(viewer.getWindow().getDecorView(), R.id.file_name));
        // The viewer's back button finishes it; the report then starts the picker again with the
        // same list of three photos.
        viewer.findViewById(R.id.modal_back_btn).performClick();
        answer(look, viewer);

        ShadowActivity.IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SitePhotoPickerActivity.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(3, again.intent.getParcelableArrayListExtra("dataList").size());
    }

    /**
     * Opens report 1 and taps the line at the given position; position 1 is detail 2 and position
     * 2 is detail 3.
     */
    private SiteReportDetailFragment openLine(int position) {
        RecyclerView lines = openReport();
        row(lines, position).performClick();
        waitFor(() -> top(activity) instanceof SiteReportDetailFragment && top(activity).getView() != null);
        return (SiteReportDetailFragment) top(activity);
    }

    // One line edited and saved in its own screen
    @Test
    public void aLineIsEditedInItsOwnScreen() {
        View view = openLine(2).getView();
        // The line screen uses data binding, so the binding is taken from the root view to reach
        // its fields directly.
        ReportItemBinding binding = DataBindingUtil.getBinding(view);
        assertEquals("上棟", binding.constructionNameEdit.getText().toString());
        binding.constructionNameEdit.setText("上棟式");
        binding.commentEdit.setText("棟上げ完了");
        view.findViewById(R.id.report_detail_save_button).performClick();
        // The line at position 2 is stored as detail 3; the name is waited on because the save is
        // asynchronous.
        waitFor(() -> "上棟式".equals(server.store().get("construction_report_details", 3).get("construction_name").getAsString()));
        assertEquals("棟上げ完了", server.store().get("construction_report_details", 3).get("text").getAsString());
        waitFor(() -> binding.savedLayout.getVisibility() == View.VISIBLE);
    }

    // A line's date and time picked in their dialogs and saved
    @Test
    public void aLinesDateAndTimeArePickedAndSaved() {
        View view = openLine(2).getView();
        ReportItemBinding binding = DataBindingUtil.getBinding(view);
        binding.dateText.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // The month argument is zero-based, so 4 shows as month 05 in the date text checked below.
        date.updateDate(2024, 4, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2024-05-15".equals(binding.dateText.getText().toString()));
        binding.timeText.performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowTimePickerDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "14:30".equals(binding.timeText.getText().toString()));
        view.findViewById(R.id.report_detail_save_button).performClick();
        // The date and time are saved joined by a space in taken_date.
        waitFor(() -> new JsonPrimitive("2024-05-15 14:30").equals(server.store().get("construction_report_details", 3).get("taken_date")));
    }

    // The line screen is editable by the report-edit role, pages through the report's
    // lines, and its remove button clears the shown line's date and time before a save
    @Test
    public void theLineScreenPagesThroughTheLinesAndClearsALinesDate() {
        View view = openLine(1).getView();
        ReportItemBinding binding = DataBindingUtil.getBinding(view);
        assertEquals(View.VISIBLE, binding.clearDateTimeLayout.getVisibility());
        binding.nextButton.performClick();
        waitFor(() -> "上棟".equals(binding.constructionNameEdit.getText().toString()));
        // Next moves to the line after it, shown with ordinal 3.
        assertEquals("3", binding.ordinalText.getText().toString());
        assertEquals(View.GONE, binding.clearDateTimeLayout.getVisibility());
        binding.previousButton.performClick();
        waitFor(() -> "2024-04-10".equals(binding.dateText.getText().toString()));
        // This button clears the shown line's date and time and hides the clear row; the save that
        // follows stores taken_date as null.
        binding.removeImageButton.performClick();
        waitFor(() -> binding.dateText.getText().length() == 0 && binding.clearDateTimeLayout.getVisibility() == View.GONE);
        view.findViewById(R.id.report_detail_save_button).performClick();
        waitFor(() -> server.store().get("construction_report_details", 2).get("taken_date").isJsonNull());
        // Only the date changed; the name of detail 2 is kept.
        assertEquals("基礎工事", server.store().get("construction_report_details", 2).get("construction_name").getAsString());
    }

    // A line saved with no date; the report opens again with its lines
    @Test
    public void aLineSavedWithoutADateLeavesTheReportOpenable() {
        View view = openLine(2).getView();
        view.findViewById(R.id.report_detail_save_button).performClick();
        // Saving the line without a date change still shows the saved layout before going back.
        waitFor(() -> ((ReportItemBinding) DataBindingUtil.getBinding(view)).savedLayout.getVisibility() == View.VISIBLE);
        activity.onBackPressed();
        waitFor(() -> top(activity) instanceof SiteReportFragment && top(activity).getView() != null);
        RecyclerView lines = top(activity).getView().findViewById(R.id.site_report_detail_list);
        // Back on the report, all four lines and the add row load again.
        waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 5);
        assertEquals("上棟", text(row(lines, 2), R.id.site_report_construction_name));
    }

    // One line deleted in its own screen; back on the report it is gone
    @Test
    public void aLineIsDeletedInItsOwnScreen() {
        openLine(2).getView().findViewById(R.id.report_detail_delete_button).performClick();
        // Deleting the line removes detail 3 from the store and returns to the report.
        waitFor(() -> server.store().get("construction_report_details", 3) == null);
        waitFor(() -> top(activity) instanceof SiteReportFragment && top(activity).getView() != null);
        RecyclerView lines = top(activity).getView().findViewById(R.id.site_report_detail_list);
        waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 4);
        // With 上棟 removed, 完成 moves up to position 2.
        assertEquals("完成", text(row(lines, 2), R.id.site_report_construction_name));
    }
}
