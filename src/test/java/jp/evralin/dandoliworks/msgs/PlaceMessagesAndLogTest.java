/*
 * Exercises, under Robolectric, the place-message list and detail, answering an invitation, and
 * the activity log, all reached through the running main screen. setUp starts a new MainScreen
 * before each test, and tearDown stops it after the test, even when an assertion fails. Tests
 * click rows and toolbar buttons, then wait for the expected fragment or adapter count. They check
 * what the views show and, for answers, what the fake server's store recorded. openMessage and
 * openLog hold the navigation that several tests repeat, and dialogShown waits until the latest
 * dialog is showing.
 */
package jp.evralin.dandoliworks.msgs;

import static jp.evralin.dandoliworks.msgs.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.placelog.PlaceLogFragment;
import jp.evralin.dandoliworks.view.placemessage.PlaceMessageAttendanceFragment;
import jp.evralin.dandoliworks.view.placemessage.PlaceMessageDetailFragment;
import jp.evralin.dandoliworks.view.placemessage.PlaceMessageFragment;
import jp.evralin.dandoliworks.view.sites.document.SiteDocumentDetailFragment;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Place messages, answering an invitation, the activity log. */
@RunWith(RobolectricTestRunner.class)
public class PlaceMessagesAndLogTest {
    /**
     * Shared by the helpers and tests; every activity, list and server lookup goes through it.
     */
    private MainScreen screen;

    @Before
    public void setUp() {
        screen = MainScreen.start();
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    /** The drawer's place row (named after the place) lists the place's messages; a row opens its detail. */
    private PlaceMessageDetailFragment openMessage(int position) {
        // The click waits until the adapter holds all three messages, so row(position) never lands
        // on an empty or half-filled list; position 1 is the invitation and position 0 the message
        // whose answers belong to place message 2.
        screen.drawer("だんどり建設");
        PlaceMessageFragment list = screen.waitFor(PlaceMessageFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.place_message_list);
        screen.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        screen.row(rows, position).performClick();
        return screen.waitFor(PlaceMessageDetailFragment.class);
    }

    /**
     * Polls until the most recently created dialog is showing; a dialog created but not yet shown
     * keeps the wait going.
     */
    private Dialog dialogShown() {
        screen.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Walks one invitation from its list row to its detail, then opens each of its two attachments
     * to check where each kind goes.
     */
    @Test
    public void readsAPlaceMessageItsHtmlBodyAndAttachments() {
        screen.drawer("だんどり建設");
        PlaceMessageFragment list = screen.waitFor(PlaceMessageFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.place_message_list);
        screen.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        // Newest first; the body shows as plain text in the list.
        View row = screen.row(rows, 1);
        // Row 1 is the invitation and carries the invitation icon; row 2 is an ordinary message,
        // so its icon is gone.
        assertEquals("2024/04/01 09:00", text(row, R.id.place_message_created));
        assertTrue(text(row, R.id.place_message_content).startsWith("いつもお世話になっております。 安全大会を"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.place_message_invitation_icon).getVisibility());
        assertEquals(View.GONE, screen.row(rows, 2).findViewById(R.id.place_message_invitation_icon).getVisibility());
        // Bound again (the list refreshed), the row still shows its date once.
        rows.getAdapter().notifyDataSetChanged();
        // The row is looked up again after the rebind, so the check runs on the freshly bound view
        // rather than the one read before.
        row = screen.row(rows, 1);
        assertEquals("2024/04/01 09:00", text(row, R.id.place_message_created));

        row.performClick();
        View detail = screen.waitFor(PlaceMessageDetailFragment.class).getView();
        WebView body = detail.findViewById(R.id.place_message_detail_content);
        // getLastLoadData returns what was handed to the WebView, so this checks the HTML markup
        // reaches the detail while the list row showed only text.
        assertTrue(shadowOf(body).getLastLoadData().data.contains("<b>安全大会</b>"));
        assertEquals("2024年4月20日（土）・21日（日）", text(detail, R.id.place_message_detail_invitation_date));
        RecyclerView answers = detail.findViewById(R.id.place_message_detail_response_list);
        // The first answer row carries the title of the invitation's first date.
        assertEquals("4月20日（土）安全大会", text(screen.row(answers, 0), R.id.place_message_detail_response_title));

        // An image opens in the photo dialog, a PDF in another app.
        RecyclerView files = detail.findViewById(R.id.place_message_detail_file_list);
        assertEquals(2, files.getAdapter().getItemCount());
        screen.row(files, 0).performClick();
        // The image opens as a fragment tagged photoView rather than as a started activity.
        screen.waitUntil(() -> screen.activity.getSupportFragmentManager().findFragmentByTag("photoView") != null);
        screen.row(files, 1).performClick();
        // getNextStartedActivity takes the intent the PDF click started, so it must follow that
        // click with no other start in between.
        Intent pdf = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("http://media.invalid/place_messages/1/guide.pdf", pdf.getDataString());
    }

    @Test
    public void answersAnInvitationWithOneDateAttendedAndACommentTheServerStores() {
        // Event 101 is never touched, yet it is stored absent; only the chosen event 102 is stored
        // attended, together with the typed comment.
        View detail = openMessage(1).getView();
        detail.findViewById(R.id.place_message_detail_attendance_button).performClick();
        View answer = screen.waitFor(PlaceMessageAttendanceFragment.class).getView();
        // The label shows this invitation takes a single choice.
        assertEquals("いずれか一つを選んでください", text(answer, R.id.place_message_attendance_choice_label));
        RecyclerView events = answer.findViewById(R.id.place_message_attendance_list);
        screen.row(events, 1).performClick();
        ((EditText) answer.findViewById(R.id.place_message_attendance_comment)).setText("21日に伺います");

        // The toolbar's edit button sends the answer, and the confirmation dialog appears once the
        // send has finished.
        screen.activity.findViewById(R.id.toolbar_edit_btn).performClick();
        assertEquals("出欠を回答しました。", ((TextView) dialogShown().findViewById(android.R.id.message)).getText().toString());

        // Reads the first answer the fake server stored; answers are keyed by event id as strings.
        JsonObject stored = screen.server.store().list("place_message_answers").get(0);
        assertEquals("absented", stored.getAsJsonObject("answers").get("101").getAsString());
        assertEquals("attended", stored.getAsJsonObject("answers").get("102").getAsString());
        assertEquals("21日に伺います", stored.get("comment").getAsString());
    }

    @Test
    public void anInvitationSentWithNoDateChosenAnswersEveryDateAbsent() {
        // Message 0 takes several choices, and the answer is sent with none chosen.
        View detail = openMessage(0).getView();
        detail.findViewById(R.id.place_message_detail_attendance_button).performClick();
        View answer = screen.waitFor(PlaceMessageAttendanceFragment.class).getView();
        assertEquals("参加できる日程をすべて選んでください", text(answer, R.id.place_message_attendance_choice_label));

        screen.activity.findViewById(R.id.toolbar_edit_btn).performClick();
        // Called only to wait until the send completes, so that the store is read after the answer
        // arrived.
        dialogShown();

        JsonObject stored = screen.server.store().list("place_message_answers").get(0);
        // List position 0 maps to place message id 2, so both of its events, 201 and 202, come
        // back absent.
        assertEquals(2, stored.get("place_message_id").getAsInt());
        assertEquals("absented", stored.getAsJsonObject("answers").get("201").getAsString());
        assertEquals("absented", stored.getAsJsonObject("answers").get("202").getAsString());
    }

    /**
     * The log shows its first page of 20 entries once loaded; later pages arrive only by
     * scrolling.
     */
    private RecyclerView openLog() {
        screen.drawer("活動履歴");
        PlaceLogFragment log = screen.waitFor(PlaceLogFragment.class);
        RecyclerView rows = log.getView().findViewById(R.id.place_log_list);
        screen.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 20);
        return rows;
    }

    @Test
    public void browsesTheLogPageByPageAndJumpsToTheLinkedMessageAndDocument() {
        // Row 0 links to a place message and row 2 to a document; both are checked after the
        // second page has loaded.
        RecyclerView rows = openLog();
        assertEquals("ごあいさつ「完成見学会」が届きました\n山田 太郎", text(screen.row(rows, 0), R.id.place_log_text));
        // Scrolling to the end asks for the next page: the place has 26 entries.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measuring and laying the list out gives it a real 800-pixel viewport, so the 4000-pixel
        // scroll passes its end and triggers the next page.
        rows.layout(0, 0, 1080, 800);
        rows.scrollBy(0, 4000);
        screen.waitUntil(() -> rows.getAdapter().getItemCount() == 26);

        // A place message entry opens that message.
        screen.row(rows, 0).performClick();
        // The opened detail loads the body of the message that the log entry names.
        View message = screen.waitFor(PlaceMessageDetailFragment.class).getView();
        assertTrue(shadowOf((WebView) message.findViewById(R.id.place_message_detail_content)).getLastLoadData().data.contains("完成見学会"));

        // A document entry (document 3 of site 1) opens the document.
        screen.activity.onBackPressed();
        // Going back rebuilds the log's view, so the list is looked up afresh; waiting for 26
        // shows both pages survive the return.
        RecyclerView again = screen.waitFor(PlaceLogFragment.class).getView().findViewById(R.id.place_log_list);
        screen.waitUntil(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 26);
        View document = screen.row(again, 2);
        assertEquals("佐藤様邸 新築工事に図面が登録されました\n山田 太郎", text(document, R.id.place_log_text));
        document.performClick();
        assertNotNull(screen.waitFor(SiteDocumentDetailFragment.class));
    }

    @Test
    public void aSiteInfoEntryOpensTheSitesHub() {
        // Entry 7 is a site-info update; it opens the site hub, not a message or document.
        View info = screen.row(openLog(), 7);
        assertEquals("鈴木様邸 リフォーム工事の現場情報が更新されました\n山田 太郎", text(info, R.id.place_log_text));
        info.performClick();
        View hub = screen.waitFor(SiteInfoFragment4.class).getView();
        // The site name fills in after the hub loads, so it is polled rather than read once.
        screen.waitUntil(() -> "鈴木様邸 リフォーム工事".equals(text(hub, R.id.site_name_view)));
    }

    @Test
    public void aLogEntryWhosePhotoWasDeletedOpensNothing() {
        RecyclerView rows = openLog();
        View photo = screen.row(rows, 1);
        assertEquals("佐藤様邸 新築工事に写真が追加されました\n山田 太郎", text(photo, R.id.place_log_text));
        // The photo is removed from the store after the row has already shown it, so the row stays
        // visible while its target is gone.
        screen.server.store().remove("site_photos", 3);
        // Captured before the click so that identity, not only type, shows no new screen replaced
        // the log.
        PlaceLogFragment log = (PlaceLogFragment) screen.current();

        photo.performClick();
        // Half a second gives any navigation the click might start time to happen before the
        // check.
        screen.settle(500);
        assertSame(log, screen.current());
    }
}
