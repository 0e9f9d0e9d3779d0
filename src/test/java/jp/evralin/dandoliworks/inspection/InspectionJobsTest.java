/*
 * Drives the inspection screens of MainActivity under Robolectric and checks both what they show
 * and what the test server's store holds afterwards. Each test starts a signed-in MainScreen into
 * the field s, opens a list or detail fragment through it, and acts on rows, dialogs and activity
 * results. It then polls with waitUntil or settle, which idle the main looper, until the server's
 * answers have been applied. Assertions read site_inspections records straight from the store, so
 * a pass means a change reached the server and not only the view. tearDown stops whatever screen
 * the test started.
 */
package jp.evralin.dandoliworks.inspection;

import static jp.evralin.dandoliworks.inspection.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.inspection.InspectionApplyFragment;
import jp.evralin.dandoliworks.view.inspection.InspectionDetailFragment;
import jp.evralin.dandoliworks.view.inspection.InspectionFlowFragment;
import jp.evralin.dandoliworks.view.inspection.InspectionListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 43-48: a site's check sheets, from the list to the approval route. */
@RunWith(RobolectricTestRunner.class)
public class InspectionJobsTest {
    /**
     * Set by each test through MainScreen.start; it stays null when a test fails before that call.
     */
    private MainScreen s;

    @After
    public void tearDown() {
        // Stopping pauses, stops and destroys the activity, stops the server and resets
        // RxAndroidPlugins, so the next test starts with a fresh server and scheduler hooks.
        if (s != null) s.stop();
    }

    /**
     * Builds the site arguments the inspection screens read under the keys siteId and siteName;
     * openDetail adds siteInspectionId to the same bundle.
     */
    private static Bundle site(int siteId, String siteName) {
        Bundle b = new Bundle();
        b.putInt("siteId", siteId);
        b.putString("siteName", siteName);
        return b;
    }

    /** The detail as the list row opens it. */
    private InspectionDetailFragment openDetail(int inspectionId) {
        InspectionDetailFragment detail = new InspectionDetailFragment();
        Bundle args = site(1, "佐藤様邸 新築工事");
        args.putInt("siteInspectionId", inspectionId);
        detail.setArguments(args);
        s.show(detail);
        // The progress view turning GONE marks the end of the detail's first load; returning
        // earlier would let a test read rows that are not bound yet.
        s.waitUntil(() -> detail.getView().findViewById(R.id.inspection_detail_progress).getVisibility() == View.GONE);
        return detail;
    }

    /** Lets the detail take the server's answer to the last save (it ignores edits while one is under way). */
    private void answered(InspectionDetailFragment detail) {
        // The 300 ms pause lets a debounced save go out before the wait on the progress view, so
        // the next edit is not made while the save is still running.
        s.settle(300);
        s.waitUntil(() -> detail.getView().findViewById(R.id.inspection_detail_progress).getVisibility() == View.GONE);
    }

    private JsonObject inspection(int id) {
        // Read straight from the store on each call, so every check sees the latest state the
        // server has saved.
        return s.server.store().get("site_inspections", id);
    }

    private JsonObject item(int inspectionId, int itemId) {
        // Searches the groups in order and returns the first item with the id; an id that no group
        // holds fails the test instead of returning null.
        for (JsonElement g : inspection(inspectionId).getAsJsonArray("site_inspection_item_groups"))
            for (JsonElement i : g.getAsJsonObject().getAsJsonArray("SiteInspectionItem"))
                if (i.getAsJsonObject().get("id").getAsInt() == itemId) return i.getAsJsonObject();
        throw new AssertionError("no item " + itemId);
    }

    /** The row of the given item in the given group of the detail's check sheet. */
    private View itemRow(InspectionDetailFragment detail, int group, int position) {
        // group picks a row of the outer list of groups and position a row of that group's inner
        // item list; s.row lays each list out before looking up the row and fails if none is
        // there.
        RecyclerView groups = detail.getView().findViewById(R.id.inspection_detail_recycler);
        RecyclerView items = s.row(groups, group).findViewById(R.id.inspection_item_recycler);
        return s.row(items, position);
    }

    private static AlertDialog latestAlert() {
        // Casts the newest dialog Robolectric has recorded, so it only works when that dialog is
        // an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theListShowsEachInspectionWithItsStatusAndARowOpensIt() {
        s = MainScreen.start();
        InspectionListFragment list = new InspectionListFragment();
        list.setArguments(site(1, "佐藤様邸 新築工事"));
        s.show(list);
        RecyclerView rows = list.getView().findViewById(R.id.inspection_list_recycler);
        // Waiting on five rows makes sure the server's answer has been bound before any row is
        // read.
        s.waitUntil(() -> rows.getAdapter().getItemCount() == 5);
        assertEquals("佐藤様邸 新築工事", text(list.getView(), R.id.inspection_list_site_name));
        View first = s.row(rows, 0);
        assertEquals("基礎配筋検査", text(first, R.id.inspection_name));
        assertEquals("未申請", text(first, R.id.inspection_status_text));
        assertEquals("申請中", text(s.row(rows, 1), R.id.inspection_status_text));
        assertEquals("承認済", text(s.row(rows, 2), R.id.inspection_status_text));

        // Row 1 opens its own inspection; waiting on the name, not only on the fragment, makes
        // sure the detail's load has finished.
        s.row(rows, 1).performClick();
        InspectionDetailFragment detail = s.waitFor(InspectionDetailFragment.class);
        s.waitUntil(() -> "上棟検査".equals(text(detail.getView(), R.id.inspection_name)));
        assertEquals("申請中", text(detail.getView(), R.id.inspection_status_text));
        assertEquals("問題なし", text(detail.getView(), R.id.inspection_detail_remarks_text));
    }

    @Test
    public void aLaunchWithAnInspectionInItsExtrasOpensThatInspection() {
        // The extras match the ones a list row passes, so the launch opens the detail of
        // inspection 901 as its first screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("siteId", 1).putExtra("siteName", "佐藤様邸 新築工事")
                .putExtra("siteInspectionId", 901).putExtra("position", 0).putExtra("constructionName", "配筋検査");
        s = MainScreen.start(intent);
        InspectionDetailFragment detail = s.waitFor(InspectionDetailFragment.class);
        s.waitUntil(() -> "配筋検査".equals(text(detail.getView(), R.id.inspection_name)));
        assertEquals("申請中", text(detail.getView(), R.id.inspection_status_text));
    }

    @Test
    public void itemsAreSavedAsTheyAreFilledAndASubmitWithARequiredPhotoMissingIsRefused() {
        s = MainScreen.start();
        InspectionDetailFragment detail = openDetail(1);

        // The check box of item 1, then the value of item 2, typed and left.
        itemRow(detail, 0, 0).findViewById(R.id.sheet_frame).performClick();
        // Polls the store until checked is true, showing that the click alone sends a save.
        s.waitUntil(() -> item(1, 1).get("checked").getAsBoolean());
        answered(detail);
        EditText value = itemRow(detail, 0, 1).findViewById(R.id.sheet_input);
        value.requestFocus();
        value.setText("35");
        // Focus goes to the field, the text is set, then focus moves away, as a user who types and
        // leaves would; the next line waits for the store to hold 35.
        detail.getView().findViewById(R.id.inspection_detail_linear).requestFocus();
        s.waitUntil(() -> "35".equals(stubs.server.Store.str(item(1, 2), "value")));
        // The item records who saved the value under input_crew.
        assertEquals("山田 太郎", item(1, 2).get("input_crew").getAsString());

        // Item 1 needs a photo: the submit is stopped on the phone and the row shows why.
        answered(detail);
        // Item 1 needs a photo it lacks, so submit shows the common required-input alert instead
        // of reaching the server.
        detail.getView().findViewById(R.id.inspection_submit_button).performClick();
        AlertDialog required = latestAlert();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_required_input),
                ((TextView) required.findViewById(android.R.id.message)).getText().toString());
        required.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissing the alert and settling 200 ms lets the rows rebind with their validation
        // text.
        s.settle(200);
        View first = itemRow(detail, 0, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.sheet_validate).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.validation_inspection_image), text(first, R.id.sheet_validate));
        // approval_status is still 0 in the store, so no submit was sent.
        assertEquals(0, inspection(1).get("approval_status").getAsInt());
    }

    @Test
    public void anItemWithNoDoneFlagIsShownAsNotDone() {
        s = MainScreen.start();
        // is_done is nulled in the store before the detail opens, so its first load carries the
        // JSON null.
        item(1, 2).add("is_done", JsonNull.INSTANCE);
        InspectionDetailFragment detail = openDetail(1);
        View row = itemRow(detail, 0, 1);
        assertEquals("かぶり厚さ (mm)", text(row, R.id.sheet_title));
        // An item read as not done keeps its add control visible and its input enabled.
        assertEquals(View.VISIBLE, row.findViewById(R.id.sheet_add).getVisibility());
        assertTrue(row.findViewById(R.id.sheet_input).isEnabled());
    }

    @Test
    public void aCompleteSheetIsSubmittedAndThenAppliedFor() {
        s = MainScreen.start();
        InspectionDetailFragment detail = openDetail(902);
        // Checking the first item is the only edit this sheet gets before its submit is accepted.
        itemRow(detail, 0, 0).findViewById(R.id.sheet_frame).performClick();
        s.waitUntil(() -> item(902, 902).get("checked").getAsBoolean());
        answered(detail);
        EditText remarks = detail.getView().findViewById(R.id.inspection_detail_remarks_text);
        remarks.setText("上棟時の確認済み");

        // Submit saves the remarks as the inspection's comment before the flow screen appears; the
        // next assertion reads it before any apply.
        detail.getView().findViewById(R.id.inspection_submit_button).performClick();
        InspectionFlowFragment flow = s.waitFor(InspectionFlowFragment.class);
        assertEquals("上棟時の確認済み", inspection(902).get("comment").getAsString());
        RecyclerView route = flow.getView().findViewById(R.id.flow_recycler);
        // The route shows one step before the apply button is used.
        s.waitUntil(() -> route.getAdapter().getItemCount() == 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.inspection_apply), text(flow.getView(), R.id.flow_apply_button));

        flow.getView().findViewById(R.id.flow_apply_button).performClick();
        // approval_status 1 marks the sheet as applied for, and application_crew_id is set to 101.
        s.waitUntil(() -> inspection(902).get("approval_status").getAsInt() == 1);
        assertEquals(101, inspection(902).get("application_crew_id").getAsInt());
        // The banner shows the server's answer.
        s.waitUntil(() -> "申請しました。".equals(text(s.activity.getWindow().getDecorView(), R.id.inspection_approve_msg)));
    }

    @Test
    public void aSitePhotoAndAGalleryPhotoAreAttachedToAnItem() throws Exception {
        s = MainScreen.start();
        // Storage and camera permissions are granted before the detail opens, so its permission
        // checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        InspectionDetailFragment detail = openDetail(1);
        ShadowActivity activity = shadowOf(s.activity);

        // The add cell of item 1's photos opens the photo choice; "registered photos" goes to the site's photo categories.
        RecyclerView photos = itemRow(detail, 0, 0).findViewById(R.id.sheet_sub_image_recycler);
        // While the item has no photo, cell 0 of its photo list is the add cell.
        s.row(photos, 0).findViewById(R.id.sub_image).performClick();
        s.settle(100);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.photo).performClick();
        assertEquals("jp.evralin.dandoliworks.view.sites.report.SitePhotoCategoryListActivity",
                activity.getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Request code 5 hands the chosen category, status 401, back to the detail, which then
        // starts the site photo picker.
        detail.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("statusId", 401).putExtra("photoCategoryName", "着工前"));
        assertEquals("jp.evralin.dandoliworks.view.sites.report.SitePhotoPickerActivity",
                activity.getNextStartedActivityForResult().intent.getComponent().getClassName());
        ArrayList<Integer> picked = new ArrayList<>(List.of(3));
        // Request code 2 returns the picked site photo ids; photo 3 becomes the item's first
        // document.
        detail.onActivityResult(2, Activity.RESULT_OK, new Intent().putIntegerArrayListExtra("site_photo_ids", picked));
        s.waitUntil(() -> item(1, 1).getAsJsonArray("documents").size() == 1);
        assertEquals(3, item(1, 1).getAsJsonArray("documents").get(0).getAsJsonObject().get("attachment_id").getAsInt());

        // A gallery photo is uploaded, filed as a site photo of the chosen category, then attached ahead of the first.
        answered(detail);
        RecyclerView photos2 = itemRow(detail, 0, 0).findViewById(R.id.sheet_sub_image_recycler);
        // With one photo attached, the add cell has moved to position 1.
        s.row(photos2, 1).findViewById(R.id.sub_image).performClick();
        s.settle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        // Each getNextStartedActivityForResult takes one started request off the queue, keeping it
        // in step with the results fed back.
        activity.getNextStartedActivityForResult();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0100.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 30x30 JPEG is written so the upload has an image file that decodes.
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Code 3 returns an album by name and folder path; the detail then starts an image
        // selection, whose request the next line takes off the queue.
        detail.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("name", "Camera").putExtra("path", image.getParent()));
        activity.getNextStartedActivityForResult();
        // Code 4 returns the selected file's path; the detail then starts a screen whose intent
        // carries the mediaKey read on the next line.
        detail.onActivityResult(4, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", new ArrayList<>(List.of(image.getPath()))));
        String key = activity.getNextStartedActivityForResult().intent.getStringExtra("mediaKey");
        int photosBefore = s.server.store().list("site_photos").size();
        // Code 6 returns that key with category 401; counting site_photos before it shows that
        // exactly one new site photo is filed.
        detail.onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("selectedId", 401).putExtra("mediaKey", key));
        s.waitUntil(() -> item(1, 1).getAsJsonArray("documents").size() == 2);
        assertEquals(photosBefore + 1, s.server.store().list("site_photos").size());
        JsonArray docs = item(1, 1).getAsJsonArray("documents");
        // The upload now sits at index 0 and photo 3 has moved to index 1.
        assertNotEquals(3, docs.get(0).getAsJsonObject().get("attachment_id").getAsInt());
        assertEquals(3, docs.get(1).getAsJsonObject().get("attachment_id").getAsInt());
    }

    @Test
    public void theStatusBarOpensTheApprovalRoute() {
        s = MainScreen.start();
        // Inspection 3 is an approved sheet whose approval route has one step.
        InspectionDetailFragment detail = openDetail(3);
        detail.getView().findViewById(R.id.inspection_apply_status_container).performClick();
        InspectionApplyFragment route = s.waitFor(InspectionApplyFragment.class);
        RecyclerView steps = route.getView().findViewById(R.id.inspection_apply_recycler);
        s.waitUntil(() -> steps.getAdapter().getItemCount() == 1);
        View step = s.row(steps, 0);
        assertEquals("だんどり建設株式会社 山田 太郎", text(step, R.id.approval_crew_name));
        assertEquals("承認済", text(step, R.id.inspection_status_text));
        assertEquals("承認します", text(step, R.id.approval_comment));
    }

    @Test
    public void theWaitingApproverApprovesWithAComment() {
        s = MainScreen.start();
        InspectionDetailFragment detail = openDetail(2);
        TextView submit = detail.getView().findViewById(R.id.inspection_submit_button);
        // For inspection 2 the signed-in user is the waiting approver, so the submit button
        // carries the approval label.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.inspection_approval), submit.getText().toString());
        submit.performClick();
        InspectionFlowFragment flow = s.waitFor(InspectionFlowFragment.class);

        // The comment container opens an input dialog; its positive button copies the typed text
        // into flow_comment.
        flow.getView().findViewById(R.id.flow_comment_container).performClick();
        s.settle(100);
        AlertDialog input = latestAlert();
        ((EditText) input.findViewById(R.id.input)).setText("金物よし");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.settle(100);
        assertEquals("金物よし", text(flow.getView(), R.id.flow_comment));

        flow.getView().findViewById(R.id.flow_apply_button).performClick();
        // approval_status 2 marks the approval, and the comment is stored on the first
        // approval_crews step.
        s.waitUntil(() -> inspection(2).get("approval_status").getAsInt() == 2);
        JsonObject step = inspection(2).getAsJsonArray("approval_crews").get(0).getAsJsonObject();
        assertEquals("金物よし", step.get("comment").getAsString());
    }

    @Test
    public void anApprovedSheetOffersNoApplyAndIsSentBackWithAnEmptyComment() {
        s = MainScreen.start();
        InspectionDetailFragment detail = openDetail(3);
        // Approved: no apply, the remarks are locked, the one action is sending it back.
        TextView submit = detail.getView().findViewById(R.id.inspection_submit_button);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.inspection_remand), submit.getText().toString());
        assertTrue(!detail.getView().findViewById(R.id.inspection_detail_remarks_text).isEnabled());
        // The apply button's container is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, detail.getView().findViewById(R.id.fab_container_apply).getVisibility());

        submit.performClick();
        InspectionFlowFragment flow = s.waitFor(InspectionFlowFragment.class);
        // The applicant sends back their own sheet: no comment is asked for.
        assertEquals(View.GONE, flow.getView().findViewById(R.id.flow_comment_container).getVisibility());
        flow.getView().findViewById(R.id.flow_apply_button).performClick();
        // Sending back sets both the inspection and its step to 3; the step's comment is either
        // absent or JSON null.
        s.waitUntil(() -> inspection(3).get("approval_status").getAsInt() == 3);
        JsonObject step = inspection(3).getAsJsonArray("approval_crews").get(0).getAsJsonObject();
        assertEquals(3, step.get("approval_status").getAsInt());
        assertTrue(step.get("comment") == null || step.get("comment").isJsonNull());
    }
}
