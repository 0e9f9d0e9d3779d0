package jp.evralin.dandoliworks.comments;

import static jp.evralin.dandoliworks.members.SiteScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.common.userSelect.UserSelectActivity;
import jp.evralin.dandoliworks.view.sites.info.SiteCommentActivity;
import jp.evralin.dandoliworks.view.sites.info.SiteCommentImageFragment;
import jp.evralin.dandoliworks.view.sites.info.SiteCommentListFragment;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment5;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The site's comment thread, posting with photos, editing and deleting, and "seen" marks. */
@RunWith(RobolectricTestRunner.class)
public class SiteCommentsTest {
    /**
     * Each test starts its own server, which tearDown stops.
     */
    private ApiServer server;
    private MainActivity main;
    private SiteCommentListFragment screen;

    /** Signs in, opens site 1 and its comments tab. */
    private void openComments(int userId) {
        // The user id picks who is signed in; user 1 is 山田 太郎, the name that mine() treats as the
        // user's own.
        server = startSignedIn(userId);
        showComments();
    }

    /** Opens site 1 and its comments tab for the signed-in user. */
    private void showComments() {
        main = main();
        openSite(main, 1, "佐藤様邸 新築工事");
        // Tab 1 of this site fragment is the comments tab, selected next; selecting it adds the
        // list fragment as a child.
        SiteInfoFragment5 site = shown(main, SiteInfoFragment5.class);
        ((com.google.android.material.tabs.TabLayout) site.requireView().findViewById(R.id.site_info_tab)).getTabAt(1).select();
        // comments() is called anew on each poll because the list fragment and its adapter appear
        // only after the tab's load.
        waitFor(() -> comments() != null && comments().getAdapter() != null && comments().getAdapter().getItemCount() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SiteCommentListFragment list() {
        // A fragment whose view is null is passed over, so a list not yet created or already torn
        // down counts as absent.
        for (Fragment f : shown(main, SiteInfoFragment5.class).getChildFragmentManager().getFragments())
            if (f instanceof SiteCommentListFragment && f.getView() != null) return (SiteCommentListFragment) f;
        return null;
    }

    private RecyclerView comments() {
        SiteCommentListFragment f = list();
        // Null while the list is absent, so waitFor conditions can poll it without failing.
        return f == null ? null : f.requireView().findViewById(R.id.comment_recycler);
    }

    private int rowOf(String content) {
        for (int i = 0; i < comments().getAdapter().getItemCount(); i++)
            if (((TextView) rowView(comments(), i).findViewById(R.id.comment_comment)).getText().toString().equals(content)) return i;
        // A missing comment throws, so a bare rowOf call works as an assertion that the comment is
        // listed.
        throw new AssertionError("no comment " + content);
    }

    private JsonObject stored(String content) {
        return server.store().find("site_comments", "content", content);
    }

    /** The editor the list (or the edit dialog) started, and the request to answer it with. */
    private SiteCommentActivity editor(ShadowActivity.IntentForResult[] request) {
        // started fills request[0] with the start, so returnResult can later hand the editor's
        // result back to main.
        return started(main, SiteCommentActivity.class, request);
    }

    @Test
    public void readsTheThreadAPageAtATime() {
        openComments(1);
        // The first page holds ten comments.
        assertEquals(10, comments().getAdapter().getItemCount());
        // The newest comment is at the bottom.
        assertEquals(9, rowOf("来週月曜日に全体打合せを行います。"));
        assertEquals("佐藤 次郎", ((TextView) rowView(comments(), rowOf("来週月曜日に全体打合せを行います。"))
                .findViewById(R.id.comment_user_name)).getText().toString());

        // Pulling down loads the older page above.
        SwipeRefreshLayout pull = list().requireView().findViewById(R.id.comment_swipe_refresher);
        // The refresh listener is read by reflection from the layout's mListener field, and
        // calling it stands in for the pull gesture.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(pull, "mListener");
        listener.onRefresh();
        // Three older comments join the ten, so the newest moves from row 9 to row 12 and the
        // oldest sits at row 0.
        waitFor(() -> comments().getAdapter().getItemCount() == 13);
        assertEquals(0, rowOf("作業報告 1日目: 予定どおり進んでいます。"));
        assertEquals(12, rowOf("来週月曜日に全体打合せを行います。"));
    }

    private static File png(File dir, int n) {
        File f = new File(dir, "photo" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 4×4 bitmap is enough to make a readable PNG attachment.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write failure fails the test at once.
            throw new AssertionError(e);
        }
        return f;
    }

    @Test
    public void postsACommentToChosenPeopleWithTenPhotosAndRefusesAnEleventh() {
        openComments(1);
        list().requireView().findViewById(R.id.comment_add_button).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        SiteCommentActivity editor = editor(request);

        // Recipients: 佐藤 次郎 from the site's people.
        editor.findViewById(R.id.select_user_btn).performClick();
        ShadowActivity.IntentForResult[] userRequest = new ShadowActivity.IntentForResult[1];
        // The recipient picker is started from the editor, so its result goes back to the editor,
        // not to main.
        UserSelectActivity users = started(editor, UserSelectActivity.class, userRequest);
        RecyclerView people = users.findViewById(R.id.user_list);
        waitFor(() -> people.getAdapter().getItemCount() > 0);
        // Every row named 佐藤 次郎 is clicked; the posted comment later shows this choice as crew id
        // 111.
        for (int i = 0; i < people.getAdapter().getItemCount(); i++)
            if (((TextView) rowView(people, i).findViewById(R.id.item_text)).getText().toString().equals("佐藤 次郎")) clickRow(people, i);
        users.findViewById(R.id.user_select_submit_btn).performClick();
        returnResult(editor, userRequest[0], users);

        // Photos (storage and camera allowed): the gallery picker's album, then ten of its images.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // With the permissions granted above, this tap goes straight to the source choice dialog.
        editor.findViewById(R.id.select_photo_btn).performClick();
        idle();
        DialogFragment choice = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("PhotoSelectDialogFragment");
        choice.getDialog().findViewById(R.id.gallery).performClick();
        // The gallery choice starts the album picker first; the album answer below then starts the
        // image picker.
        ShadowActivity.IntentForResult album = shadowOf(editor).getNextStartedActivityForResult();
        // With nothing attached yet, both pickers are offered all ten slots.
        assertEquals(10, album.intent.getIntExtra("limit", -1));
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The album answer names the cache directory, where png() then writes the ten files whose
        // paths are returned.
        shadowOf(editor).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("name", "Camera").putExtra("path", dir.getPath()));
        ShadowActivity.IntentForResult images = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(10, images.intent.getIntExtra("limit", -1));
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 1; i <= 10; i++) paths.add(png(dir, i).getPath());
        shadowOf(editor).receiveResult(images.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", paths));
        idle();
        // The photo label counts the attachments: 10 images give 添付画像 10枚.
        assertEquals("添付画像 10枚", ((TextView) editor.findViewById(R.id.photo_entry)).getText().toString());

        // An eleventh is refused.
        editor.findViewById(R.id.select_photo_btn).performClick();
        // At ten photos the button shows this limit dialog instead of the source choice.
        AlertDialog limit = nextDialog(null);
        assertEquals("添付できる画像は10枚までです", ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
        dismiss(limit);

        ((EditText) editor.findViewById(R.id.comment_content)).setText("屋根の写真です。");
        editor.findViewById(R.id.modal_send_btn).performClick();
        waitFor(() -> stored("屋根の写真です。") != null);
        // After posting, another dialog follows the limit one; the finishing check comes after it
        // is dismissed.
        dismiss(nextDialog(limit));
        assertTrue(editor.isFinishing());
        JsonObject posted = stored("屋根の写真です。");
        // The single chosen recipient is stored as a one-element id list.
        assertEquals("[111]", posted.get("to_crew_ids").toString());
        assertEquals(10, posted.getAsJsonArray("attached_files").size());
        returnResult(main, request[0], editor);
        // After the editor's result, the list reloads its first page, which still holds ten rows
        // with the new comment among them.
        waitFor(() -> comments().getAdapter().getItemCount() == 10);
        rowOf("屋根の写真です。");
    }

    @Test
    public void anEmptyCommentToNobodyIsNotSent() {
        openComments(1);
        // The stored comment count before the attempt; the send must leave it unchanged.
        int before = server.store().list("site_comments").size();
        list().requireView().findViewById(R.id.comment_add_button).performClick();
        SiteCommentActivity editor = editor(new ShadowActivity.IntentForResult[1]);
        editor.findViewById(R.id.modal_send_btn).performClick();
        AlertDialog warning = nextDialog(null);
        // Both missing parts are reported in one dialog, one line each.
        assertEquals("コメントを入力してください\n宛先を選択してください",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        assertFalse(editor.isFinishing());
        assertEquals(before, server.store().list("site_comments").size());
    }

    /** Taps the comment's card and picks edit or delete in the menu dialog. */
    private void menu(String content, int item) {
        // A tap on the card opens the edit dialog in main's fragment manager; item is the id of
        // its edit or delete entry.
        rowView(comments(), rowOf(content)).findViewById(R.id.comment_card).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SiteCommentEditDialogFragment");
        dialog.getDialog().findViewById(item).performClick();
        idle();
    }

    @Test
    public void editsAndDeletesMyCommentsAndRemovesOneAttachedImage() {
        // 佐藤 次郎 wrote comment 1 (two photos) and comment 4.
        openComments(2);
        // Comment 4 is opened for editing, and the editor comes prefilled with its text.
        menu("来週月曜日に全体打合せを行います。", R.id.editing_comment);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        SiteCommentActivity editor = editor(request);
        EditText text = editor.findViewById(R.id.comment_content);
        assertEquals("来週月曜日に全体打合せを行います。", text.getText().toString());
        text.setText("全体打合せは火曜日に変更します。");
        editor.findViewById(R.id.modal_send_btn).performClick();
        waitFor(() -> stored("全体打合せは火曜日に変更します。") != null);
        // Dismisses the dialog shown after the update is stored.
        dismiss(nextDialog(null));
        returnResult(main, request[0], editor);
        waitFor(() -> comments().getAdapter().getItemCount() == 10);
        rowOf("全体打合せは火曜日に変更します。");

        menu("全体打合せは火曜日に変更します。", R.id.delete_comment);
        // Delete asks for confirmation first; the positive button confirms, and the next dialog
        // reports the deletion.
        AlertDialog confirm = nextDialog(null);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog deleted = nextDialog(confirm);
        assertEquals("コメントを削除しました。", ((TextView) deleted.findViewById(android.R.id.message)).getText().toString());
        dismiss(deleted);
        // The comment is gone from the store, not just from the list.
        assertNull(stored("全体打合せは火曜日に変更します。"));

        // Comment 1's second photo: opened from the grid, removed with the delete button.
        waitFor(() -> comments().getAdapter().getItemCount() == 10);
        View row = rowView(comments(), rowOf("基礎の配筋検査が完了しました。写真を添付します。"));
        RecyclerView grid = row.findViewById(R.id.comment_image_recycler);
        // Comment 1 has two photos; row 1 of its grid is the second.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        rowView(grid, 1).findViewById(R.id.comment_image).performClick();
        SiteCommentImageFragment image = shown(main, SiteCommentImageFragment.class);
        // Tapping the image shows it full size.
        image.requireView().findViewById(R.id.comment_image).performClick();
        // A tap on the shown image adds a full-size photoView dialog, which is closed again before
        // deleting.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("photoView") != null);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("photoView")).dismiss();
        idle();
        image.requireView().findViewById(R.id.delete_btn).performClick();
        AlertDialog ask = nextDialog(deleted);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dismiss(nextDialog(ask));
        // One attachment remains and it ends in crack_1.png, so the second photo was the one
        // removed.
        JsonArray left = server.store().get("site_comments", 1).getAsJsonArray("attached_files");
        assertEquals(1, left.size());
        assertTrue(left.get(0).getAsJsonObject().get("src").getAsString().endsWith("crack_1.png"));
    }

    @Test
    public void showsARecipientWithoutACompanyNameWithEmptyParentheses() {
        server = startSignedIn(1);
        // A crew with only a name, so the recipient row has no company to show.
        JsonObject crew = new JsonObject();
        crew.addProperty("name", "鈴木 一郎");
        server.store().insert("crews", crew);
        JsonObject comment = new JsonObject();
        comment.addProperty("site_id", 1);
        comment.addProperty("user_id", 1);
        comment.addProperty("crew_id", 101);
        comment.addProperty("content", "足場の点検をお願いします。");
        JsonArray to = new JsonArray();
        // The id read here is the one the store gave the crew on insert.
        to.add(crew.get("id"));
        comment.add("to_crew_ids", to);
        comment.add("attached_files", new JsonArray());
        comment.addProperty("created", "2024-04-05 09:00:00");
        comment.addProperty("modified", "2024-04-05 09:00:00");
        // Inserted before the comments tab opens, so the first load includes it.
        server.store().insert("site_comments", comment);

        showComments();
        RecyclerView recipients = rowView(comments(), rowOf("足場の点検をお願いします。")).findViewById(R.id.comment_to_recycler);
        View recipient = rowView(recipients, 0);
        assertEquals("鈴木 一郎", ((TextView) recipient.findViewById(R.id.comment_name)).getText().toString());
        // A missing company still shows its parentheses, empty.
        assertEquals("()", ((TextView) recipient.findViewById(R.id.comment_company)).getText().toString());
    }

    private JsonObject mark(int comment, int user) {
        // Scans the comment's seen marks for this user's mark; null when the user has none.
        for (JsonObject m : server.store().where("comment_mitayo", "site_comment_id", comment))
            if (m.get("user_id").getAsInt() == user) return m;
        return null;
    }

    @Test
    public void marksACommentSeenUndoesItAndShowsWhoHasSeenIt() {
        openComments(1);
        String rain = "明日は雨天のため作業を中止します。";
        TextView count = rowView(comments(), rowOf(rain)).findViewById(R.id.comment_mitayo_count);
        // One user has already marked the rain comment seen.
        assertEquals("みたよ 1", count.getText().toString());

        rowView(comments(), rowOf(rain)).findViewById(R.id.comment_mitayo_icon_frame).performClick();
        // The mark lands in the store as comment 3 for user 1, and the row's count then rises to
        // 2.
        waitFor(() -> mark(3, 1) != null);
        waitFor(() -> ((TextView) rowView(comments(), rowOf(rain)).findViewById(R.id.comment_mitayo_count)).getText().toString().equals("みたよ 2"));

        // A second tap on the same icon removes the mark, and the count falls back to 1.
        rowView(comments(), rowOf(rain)).findViewById(R.id.comment_mitayo_icon_frame).performClick();
        waitFor(() -> mark(3, 1) == null);
        waitFor(() -> ((TextView) rowView(comments(), rowOf(rain)).findViewById(R.id.comment_mitayo_count)).getText().toString().equals("みたよ 1"));

        // Who has seen comment 1: 田中 五郎, then 山田 太郎 (newest first).
        rowView(comments(), rowOf("基礎の配筋検査が完了しました。写真を添付します。")).findViewById(R.id.comment_mitayo_count).performClick();
        // The count tap above opens SiteInfoFragment with the list of who has seen comment 1.
        SiteInfoFragment seenBy = shown(main, SiteInfoFragment.class);
        RecyclerView names = seenBy.requireView().findViewById(R.id.mitayo_recycler);
        waitFor(() -> names.getAdapter() != null && names.getAdapter().getItemCount() == 2);
        assertEquals("田中 五郎", ((TextView) rowView(names, 0).findViewById(R.id.mitayo_user_name)).getText().toString());
        assertEquals("山田 太郎", ((TextView) rowView(names, 1).findViewById(R.id.mitayo_user_name)).getText().toString());
    }

    /** Lifts a finger off the comment's recipients list, as a tap on it does. */
    private boolean touchRecipients(View row) {
        View recipients = row.findViewById(R.id.comment_to_recycler);
        // A down and an up at the same point, 10 ms apart, make a tap rather than a scroll.
        recipients.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        recipients.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SiteCommentEditDialogFragment");
        // No edit dialog means the tap opened nothing; a dialog that did appear is dismissed so
        // the next tap starts clean.
        if (dialog == null) return false;
        dialog.dismiss();
        idle();
        return true;
    }

    private static boolean mine(View row) {
        // User 1's name, so rows showing it hold the signed-in user's own comments.
        return ((TextView) row.findViewById(R.id.comment_user_name)).getText().toString().equals("山田 太郎");
    }

    @Test
    public void aRowReusedForAnotherUsersCommentDoesNotOpenTheEditorFromItsRecipients() {
        openComments(1);
        // A list a few rows tall, scrolled up from the newest and back down: rows leaving one end are reused at the other.
        RecyclerView list = comments();
        // A list only 300 pixels high attaches just a few rows, so scrolling must recycle them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        Set<View> showedMine = new HashSet<>();
        View reused = null;
        // Scrolls up from the newest first, then back down, until a row view that showed an own
        // comment turns up showing another user's.
        for (int direction : new int[]{-1, 1})
            while (reused == null && list.canScrollVertically(direction)) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    if (mine(row)) {
                        // Only the first own row is tapped, which shows that a tap on the
                        // recipients does open the editor for the author.
                        if (showedMine.isEmpty()) assertTrue("the user's own comment opens the editor", touchRecipients(row));
                        showedMine.add(row);
                    } else if (showedMine.contains(row)) reused = row;
                }
                // Scrolls in 40-pixel steps; the inner loop checks the rows attached after each
                // step.
                list.scrollBy(0, 40 * direction);
            }
        assertTrue("no row was reused", reused != null);
        // The reused view now holds another user's comment, so its recipients must no longer open
        // the editor.
        assertFalse("another user's comment opened the editor", touchRecipients(reused));
    }
}
