/*
 * Runs the notification list, its search and select screens, the screens that notifications link
 * to, and the operator's message list through MainScreen. MainScreen starts the signed-in program
 * for each test, and stop() ends it again. Screens are reached through the drawer or buttons, and
 * every wait idles the main looper until a condition holds. The assertions compare the seeded
 * notifications, twenty of them with six unread, against row text, WebView load data, the drawer
 * badge and the notifications rows in the server store.
 */
package jp.evralin.dandoliworks.msgs;

import static jp.evralin.dandoliworks.msgs.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.message.MessageDetailFragment;
import jp.evralin.dandoliworks.view.message.MessageListFragment;
import jp.evralin.dandoliworks.view.notification.NotificationFragment;
import jp.evralin.dandoliworks.view.notification.NotificationSearchFragment;
import jp.evralin.dandoliworks.view.notification.NotificationSearchSelectFragment;
import jp.evralin.dandoliworks.view.placemessage.PlaceMessageDetailFragment;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDatePickerDialog;

/** Notifications, their filter, the operator's service messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsAndServiceMessagesTest {
    /**
     * Replaced in setUp for each test; stop() also resets RxAndroid's plugins.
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

    /**
     * Opens the list from its drawer row and waits until the adapter holds rowsShown rows; every
     * test here expects twenty.
     */
    private RecyclerView openNotifications(int rowsShown) {
        screen.drawer("お知らせ");
        NotificationFragment list = screen.waitFor(NotificationFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.notification_list);
        screen.waitUntil(() -> rows.getAdapter().getItemCount() == rowsShown);
        return rows;
    }

    /**
     * Status of one stored notification; the tests treat 0 as unread and 1 as read.
     */
    private int storedStatus(int id) {
        return screen.server.store().get("notifications", id).get("status").getAsInt();
    }

    /** The notifications row's badge in the drawer, refreshed by the drawer button. */
    private String badge() {
        // The drawer button refreshes the badge, and settle gives that refresh 300 ms before the
        // rows are read.
        screen.activity.findViewById(R.id.drawer_btn).performClick();
        screen.settle(300);
        RecyclerView menu = screen.activity.findViewById(R.id.navi_main_menu);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View row = screen.row(menu, i);
            // Returns the badge text of the row titled お知らせ; the search goes by title, not by
            // position.
            if ("お知らせ".equals(text(row, R.id.drawer_text))) return text(row, R.id.drawer_badge);
        }
        throw new AssertionError("no notifications row");
    }

    @Test
    public void readsNotificationsMarksOneAndAllReadAndOpensTheLinkedMessage() {
        RecyclerView rows = openNotifications(20);
        View first = screen.row(rows, 0);
        assertEquals("検査の申請があります", text(first, R.id.notification_message));
        // Row 0 is unread, so its read status text is empty.
        assertEquals("", text(first, R.id.notification_read_status));

        // A place-message notification of this place opens the message.
        View invitation = screen.row(rows, 4);
        assertEquals("ごあいさつが届きました", text(invitation, R.id.notification_message));
        assertEquals(View.VISIBLE, invitation.findViewById(R.id.check_btn).getVisibility());
        invitation.findViewById(R.id.check_btn).performClick();
        View message = screen.waitFor(PlaceMessageDetailFragment.class).getView();
        // The message body reaches the WebView as load data, which the shadow keeps for
        // inspection.
        assertTrue(shadowOf((WebView) message.findViewById(R.id.place_message_detail_content)).getLastLoadData().data.contains("安全大会"));
        screen.activity.onBackPressed();

        // After Back, the list is found again from the fragment now shown and its rows are awaited
        // before being used.
        RecyclerView again = screen.waitFor(NotificationFragment.class).getView().findViewById(R.id.notification_list);
        screen.waitUntil(() -> again.getAdapter().getItemCount() == 20);
        screen.row(again, 0).findViewById(R.id.read_btn).performClick();
        // Row 0 is notification 6, which is checked first in the store and then in the row text.
        screen.waitUntil(() -> storedStatus(6) == 1);
        screen.waitUntil(() -> "既読".equals(text(screen.row(again, 0), R.id.notification_read_status)));

        screen.activity.findViewById(R.id.notification_all_read_button).performClick();
        // Mark all read must leave no row with status 0 in the store.
        screen.waitUntil(() -> screen.server.store().where("notifications", "status", 0).isEmpty());
        screen.waitUntil(() -> "既読".equals(text(screen.row(again, 1), R.id.notification_read_status)));
    }

    @Test
    public void theUnreadCountFallsAfterMarkingOneRead() {
        RecyclerView rows = openNotifications(20);
        // Six unread in the seed.
        assertEquals("6", badge());
        screen.activity.findViewById(R.id.drawer_btn).performClick();
        screen.settle(300);

        // Row 1 is notification 5; once it is stored as read, the badge falls by one.
        screen.row(rows, 1).findViewById(R.id.read_btn).performClick();
        screen.waitUntil(() -> storedStatus(5) == 1);
        assertEquals("5", badge());
    }

    @Test
    public void aSiteInfoNotificationOpensTheSitesHub() {
        // Row 1 is a site info notification. Its check button opens the site's hub, which then
        // loads the site name.
        View info = screen.row(openNotifications(20), 1);
        assertEquals("現場情報が更新されました", text(info, R.id.notification_message));
        info.findViewById(R.id.check_btn).performClick();
        View hub = screen.waitFor(SiteInfoFragment4.class).getView();
        screen.waitUntil(() -> "鈴木様邸 リフォーム工事".equals(text(hub, R.id.site_name_view)));
    }

    /** Search screen: sort, keyword, a function and a read status chosen on the select screen, a date range. */
    private View search(String keyword, String from, String to) {
        screen.activity.findViewById(R.id.notification_search_button).performClick();
        // Each select screen returns to a new search fragment, so search is reassigned from the
        // fragment shown after every return.
        View search = screen.waitFor(NotificationSearchFragment.class).getView();
        ((Spinner) search.findViewById(R.id.notification_sort_spinner)).setSelection(1);
        ((SearchView) search.findViewById(R.id.notification_keyword)).setQuery(keyword, false);

        search.findViewById(R.id.notification_function_container).performClick();
        RecyclerView functions = screen.waitFor(NotificationSearchSelectFragment.class).getView().findViewById(R.id.notification_search_select_recycler);
        // Seven functions are offered, and row 0 is the one whose label the search screen then
        // shows.
        screen.waitUntil(() -> functions.getAdapter() != null && functions.getAdapter().getItemCount() == 7);
        screen.row(functions, 0).performClick();
        screen.activity.findViewById(R.id.notification_search_select_submit_button).performClick();
        search = screen.waitFor(NotificationSearchFragment.class).getView();
        assertEquals("現場写真", text(search, R.id.notification_function_text));

        search.findViewById(R.id.notification_status_container).performClick();
        RecyclerView statuses = screen.waitFor(NotificationSearchSelectFragment.class).getView().findViewById(R.id.notification_search_select_recycler);
        screen.row(statuses, 0).performClick(); // unread off: read only
        screen.activity.findViewById(R.id.notification_search_select_submit_button).performClick();
        search = screen.waitFor(NotificationSearchFragment.class).getView();
        assertEquals("既読", text(search, R.id.notification_status_text));

        pickDate(search, R.id.notification_from_container, from);
        pickDate(search, R.id.notification_to_container, to);
        // The from date must be shown with an unpadded month and day, so 2024-03-03 reads
        // 2024年3月3日.
        assertEquals(from.substring(0, 4) + "年" + Integer.parseInt(from.substring(5, 7)) + "月" + Integer.parseInt(from.substring(8)) + "日",
                text(search, R.id.notification_from_text));
        search.findViewById(R.id.notification_submit_button).performClick();
        return screen.waitFor(NotificationFragment.class).getView();
    }

    private void pickDate(View search, int field, String date) {
        search.findViewById(field).performClick();
        // Read right after the click, so the click must already have shown the dialog.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        String[] ymd = date.split("-");
        // DatePickerDialog months start at zero, so 2024-03-05 sets year 2024, month 2, day 5.
        dialog.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the chosen date 50 ms to reach the field's text.
        screen.settle(50);
    }

    @Test
    public void filtersBySortKeywordFunctionReadStatusAndDateRange() {
        openNotifications(20);
        // Keyword, the first function, read only and 3 to 5 March together leave three rows.
        View list = search("進捗", "2024-03-03", "2024-03-05");
        RecyclerView rows = list.findViewById(R.id.notification_list);
        screen.waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        // Oldest first: progress photos 1 to 3 of 3 to 5 March.
        assertEquals("2024-03-03 09:00:00", text(screen.row(rows, 0), R.id.notification_created));
        assertEquals("2024-03-05 09:00:00", text(screen.row(rows, 2), R.id.notification_created));
    }

    @Test
    public void aDateRangeEndingBeforeItStartsIsSentAsChosenAndFindsNothing() {
        openNotifications(20);
        // The from date comes after the to date. The search is still submitted, and the list is
        // expected to reach zero rows.
        View list = search("進捗", "2024-03-05", "2024-03-03");
        RecyclerView rows = list.findViewById(R.id.notification_list);
        screen.waitUntil(() -> rows.getAdapter().getItemCount() == 0);
    }

    @Test
    public void readsTheOperatorsServiceMessages() {
        screen.activity.findViewById(R.id.drawer_btn).performClick();
        screen.settle(100);
        // The message button is used with the drawer open after the drawer button.
        screen.activity.findViewById(R.id.evralin_message_button).performClick();
        RecyclerView rows = screen.waitFor(MessageListFragment.class).getView().findViewById(R.id.evralin_message_recycler);
        // The seed has three operator messages.
        screen.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        View first = screen.row(rows, 0);
        // Dates here are zero-padded and carry a time, unlike the search screen's dates.
        assertEquals("2024年04月10日 10:00", text(first, R.id.evralin_message_date));
        assertTrue(text(first, R.id.evralin_message_preview).startsWith("メンテナンスのお知らせ"));

        first.performClick();
        View detail = screen.waitFor(MessageDetailFragment.class).getView();
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.evralin_message_ditail)).getLastLoadData().data.contains("4月20日 2:00〜4:00"));
        // The title is found from the window's decor view, not from the fragment's view.
        assertEquals("2024年04月10日 10:00", text(screen.activity.getWindow().getDecorView(), R.id.sub_toolbar_title));
    }
}
