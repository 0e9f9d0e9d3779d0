/*
 * Tests the account screen and its edit form, the mail switch and reminder choices in settings,
 * and the settings rows that open pages, copy an address and show licences. There is no @Before:
 * each test calls MainScreen.start itself, sometimes with a step that alters profile 1 on the fake
 * server first, and tearDown stops whatever was started. openSettings goes through the drawer
 * footer, and openAccountEdit goes through the drawer's account row. storedProfile reads profile 1
 * from the server store, and checked reports whether a choice's image came from the checked
 * drawable. Tests act on the views, then compare the screen's text with the stored profile.
 */
package jp.evralin.dandoliworks.msgs;

import static jp.evralin.dandoliworks.msgs.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.settings.AccountEditFragment;
import jp.evralin.dandoliworks.view.settings.ProfileFragment;
import jp.evralin.dandoliworks.view.settings.SettingsAccountFragment;
import jp.evralin.dandoliworks.view.settings.SettingsFragment;
import jp.evralin.dandoliworks.view.settings.SettingsSchedulesFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account, the mail switches, the reminder mails, the info links and licences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAccountTest {
    /**
     * Assigned inside each test because some tests change the server before starting; tearDown
     * relies on every test assigning it.
     */
    private MainScreen screen;

    @After
    public void tearDown() {
        screen.stop();
    }

    private JsonObject storedProfile() {
        // Called inside waitUntil lambdas, so each poll looks the profile up again instead of
        // keeping an earlier result.
        return screen.server.store().get("profiles", 1);
    }

    /** The drawer's footer item opens the settings. */
    private View openSettings() {
        screen.activity.findViewById(R.id.drawer_btn).performClick();
        // A short settle lets the drawer open so its footer menu exists before it is read.
        screen.settle(100);
        NavigationView footer = screen.activity.findViewById(R.id.navi_main_menu_footer);
        // Runs the footer's first menu item as if it were tapped; the settings screen comes from
        // that item.
        footer.getMenu().performIdentifierAction(footer.getMenu().getItem(0).getItemId(), 0);
        return screen.waitFor(SettingsFragment.class).getView();
    }

    /** The drawer's account row, then the account screen's edit button. */
    private View openAccountEdit() {
        screen.activity.findViewById(R.id.drawer_btn).performClick();
        screen.settle(100);
        screen.activity.findViewById(R.id.account_aria).performClick();
        screen.waitFor(SettingsAccountFragment.class);
        // On the account screen this toolbar button opens the edit form; on the form, the same
        // button id saves the edit.
        screen.activity.findViewById(R.id.toolbar_edit_btn).performClick();
        return screen.waitFor(AccountEditFragment.class).getView();
    }

    private boolean checked(View screenView, int image) {
        // The background's shadow records the drawable resource it was created from; any drawable
        // other than the checked one counts as unchecked.
        return shadowOf(((ImageView) screenView.findViewById(image)).getBackground()).getCreatedFromResId() == R.drawable.ic_checked_true_22;
    }

    @Test
    public void showsTheAccountAndSavesAnEdit() {
        screen = MainScreen.start();
        screen.activity.findViewById(R.id.drawer_btn).performClick();
        screen.settle(100);
        screen.activity.findViewById(R.id.account_aria).performClick();
        View account = screen.waitFor(SettingsAccountFragment.class).getView();
        // The account arrives asynchronously, so the name is polled before the other fields are
        // read once.
        screen.waitUntil(() -> "山田太郎".equals(text(account, R.id.account_name)));
        assertEquals("demo@example.com", text(account, R.id.account_mail));
        assertEquals("03-1234-5678", text(account, R.id.account_phone));
        assertEquals("元請（管理者）", text(account, R.id.account_level));
        // One company row per place the user belongs to, one office row per office of those places.
        int places = screen.server.store().where("crews", "user_id", 1).size(), offices = 0;
        for (JsonObject crew : screen.server.store().where("crews", "user_id", 1)) offices += crew.getAsJsonArray("offices").size();
        assertEquals(places, ((RecyclerView) account.findViewById(R.id.account_company)).getAdapter().getItemCount());
        assertEquals(offices, ((RecyclerView) account.findViewById(R.id.account_office)).getAdapter().getItemCount());

        screen.activity.findViewById(R.id.toolbar_edit_btn).performClick();
        View edit = screen.waitFor(AccountEditFragment.class).getView();
        EditText lastName = edit.findViewById(R.id.account_edit_last_name);
        assertEquals("山田", lastName.getText().toString());
        lastName.setText("佐藤");
        ((EditText) edit.findViewById(R.id.account_edit_user_name)).setText("sato");
        // Saving goes back to the account screen, which must show both the new last name and the
        // new user name.
        screen.activity.findViewById(R.id.toolbar_edit_btn).performClick();

        View shown = screen.waitFor(SettingsAccountFragment.class).getView();
        screen.waitUntil(() -> "佐藤太郎".equals(text(shown, R.id.account_name)));
        assertEquals("sato", text(shown, R.id.account_user_name));
        // The stored profile is checked too, so the edit reached the server and did not merely
        // change the screen.
        assertEquals("佐藤", storedProfile().get("user_last_name").getAsString());
    }

    @Test
    public void anEditTheServerRefusesShowsItsMessageBesideTheField() {
        screen = MainScreen.start();
        View edit = openAccountEdit();
        ((EditText) edit.findViewById(R.id.account_edit_mail)).setText("");
        screen.activity.findViewById(R.id.toolbar_edit_btn).performClick();

        screen.waitUntil(() -> edit.findViewById(R.id.account_edit_error_mail).getVisibility() == View.VISIBLE);
        assertEquals("入力してください。", text(edit, R.id.account_edit_error_mail));
        // The stored address is unchanged, so the refused edit wrote nothing.
        assertEquals("demo@example.com", storedProfile().get("user_email").getAsString());
    }

    @Test
    public void turnsTheNoticeMailOffAndTheServerStoresIt() {
        screen = MainScreen.start();
        View settings = openSettings();
        assertEquals("山田太郎", text(settings, R.id.settings_account_check_name));
        Switch notice = settings.findViewById(R.id.settings_notice_mail_switch);
        assertTrue(notice.isChecked());

        // One tap on the switch turns the notice mail off; the settle and wait give the save time
        // to reach the server.
        notice.performClick();
        screen.settle(1500);
        screen.waitUntil(() -> !storedProfile().get("mail_enabled").getAsBoolean());
        // The other mail flag stays true, so the switch changes mail_enabled alone.
        assertTrue(storedProfile().get("evralin_valuable_mail_enabled").getAsBoolean());
    }

    @Test
    public void anAccountEditAfterTheNoticeMailIsTurnedOffKeepsItOff() {
        screen = MainScreen.start();
        View settings = openSettings();
        settings.findViewById(R.id.settings_notice_mail_switch).performClick();
        screen.waitUntil(() -> !storedProfile().get("mail_enabled").getAsBoolean());
        // Waiting for the progress view to hide makes sure the switch's save has finished before
        // the account edit starts.
        screen.waitUntil(() -> settings.findViewById(R.id.settings_notice_mail_progress).getVisibility() != View.VISIBLE);

        View edit = openAccountEdit();
        ((EditText) edit.findViewById(R.id.account_edit_first_name)).setText("次郎");
        screen.activity.findViewById(R.id.toolbar_edit_btn).performClick();
        screen.waitUntil(() -> "次郎".equals(storedProfile().get("user_first_name").getAsString()));
        // The later account save must not send mail_enabled back as true.
        assertFalse(storedProfile().get("mail_enabled").getAsBoolean());
    }

    @Test
    public void setsTheScheduleRemindersAndSeesThemAfterReopening() {
        screen = MainScreen.start();
        // Opens the schedule reminders; on entry the first day and the first time are the checked
        // choices.
        openSettings().findViewById(R.id.settings_construct_column).performClick();
        View schedules = screen.waitFor(SettingsSchedulesFragment.class).getView();
        assertEquals("工程のお知らせメール", text(schedules, R.id.titleText));
        assertTrue(checked(schedules, R.id.schedule_select_day));
        assertTrue(checked(schedules, R.id.schedule_select_time));

        // The second day choice stores three_days_before_mail, and the third time choice stores
        // notice_time 3.
        schedules.findViewById(R.id.schedule_select_day_container2).performClick();
        schedules.findViewById(R.id.schedule_select_time_container3).performClick();
        screen.settle(1200);
        screen.waitUntil(() -> storedProfile().get("notice_time").getAsInt() == 3);
        assertTrue(storedProfile().get("three_days_before_mail").getAsBoolean());
        // The milestone flag is also true after these taps, alongside the three-day flag.
        assertTrue(storedProfile().get("milestone_day_before_mail").getAsBoolean());

        // Reopening reads the choices back from the saved profile, so the checks move to day2 and
        // time3 and leave time unchecked.
        screen.activity.onBackPressed();
        screen.waitFor(SettingsFragment.class).getView().findViewById(R.id.settings_construct_column).performClick();
        View reopened = screen.waitFor(SettingsSchedulesFragment.class).getView();
        screen.waitUntil(() -> checked(reopened, R.id.schedule_select_day2));
        assertTrue(checked(reopened, R.id.schedule_select_time3));
        assertFalse(checked(reopened, R.id.schedule_select_time));
    }

    @Test
    public void aReminderTimeLeftUnsetIsSentAsNone() {
        // A milestone time of 0 means no time is chosen, so none of the four time images is
        // checked.
        screen = MainScreen.start(server -> server.store().get("profiles", 1).addProperty("milestone_notice_time", 0));
        openSettings().findViewById(R.id.settings_milestone_column).performClick();
        View milestone = screen.waitFor(SettingsSchedulesFragment.class).getView();
        assertEquals("マイルストーンのお知らせメール", text(milestone, R.id.titleText));
        for (int time : new int[]{R.id.schedule_select_time, R.id.schedule_select_time2, R.id.schedule_select_time3, R.id.schedule_select_time4})
            assertFalse(checked(milestone, time));

        // Choosing only a day must save the week-before flag and keep the milestone time at 0,
        // without touching the schedule's notice_time of 1.
        milestone.findViewById(R.id.schedule_select_day_container3).performClick();
        screen.settle(1200);
        screen.waitUntil(() -> storedProfile().get("milestone_one_week_before_mail").getAsBoolean());
        assertEquals(0, storedProfile().get("milestone_notice_time").getAsInt());
        assertEquals(1, storedProfile().get("notice_time").getAsInt());
    }

    @Test
    public void aUserWithNoAvatarSavesTheNoticeMailAndAReminder() {
        // The profile's media is set to JSON null before start, so the user has no avatar while
        // both saves run.
        screen = MainScreen.start(server -> server.store().get("profiles", 1).add("media", JsonNull.INSTANCE));
        View settings = openSettings();
        settings.findViewById(R.id.settings_notice_mail_switch).performClick();
        screen.waitUntil(() -> !storedProfile().get("mail_enabled").getAsBoolean());
        screen.waitUntil(() -> settings.findViewById(R.id.settings_notice_mail_progress).getVisibility() != View.VISIBLE);

        settings.findViewById(R.id.settings_construct_column).performClick();
        // The schedule save has to succeed without an avatar, just like the switch save before it.
        screen.waitFor(SettingsSchedulesFragment.class).getView().findViewById(R.id.schedule_select_time_container3).performClick();
        screen.settle(1200);
        screen.waitUntil(() -> storedProfile().get("notice_time").getAsInt() == 3);
    }

    @Test
    public void opensThePolicyPageCopiesTheSupportAddressAndReadsTheLicences() {
        // The package manager is given a browser so that a VIEW intent for an http or https
        // address resolves to an activity.
        screen = MainScreen.start();
        // A browser as browsers declare themselves: VIEW of http/https addresses.
        ComponentName browser = new ComponentName("browser.example", "browser.example.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(screen.activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(screen.activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        RecyclerView items = openSettings().findViewById(R.id.settings_recycler);

        // The order follows settings rows 0 to 2; each click must start exactly one VIEW intent
        // for its address.
        String[] pages = {"https://www.company.example/privacy/", "https://www.company.example/terms/", "https://service.example/"};
        for (int row = 0; row < pages.length; row++) {
            screen.row(items, row).performClick();
            Intent page = shadowOf(screen.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[row], page.getDataString());
        }

        // No mail app here: the address is offered for copying.
        screen.row(items, 3).performClick();
        // With no mail app installed, row 3 shows a dialog, and its positive button copies the
        // support address.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short settle lets the click reach the clipboard before it is read.
        screen.settle(50);
        ClipboardManager clipboard = (ClipboardManager) screen.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("info@company.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.row(items, 4).performClick();
        // Row 4 opens the licence page, whose text is loaded into a WebView with a base URL.
        View licences = screen.waitFor(ProfileFragment.class).getView();
        // Polls because the licence page loads asynchronously; the check passes once the rendered
        // heading appears in the loaded HTML.
        screen.waitUntil(() -> shadowOf((android.webkit.WebView) licences.findViewById(R.id.markdown)).getLastLoadDataWithBaseURL() != null
                && shadowOf((android.webkit.WebView) licences.findViewById(R.id.markdown)).getLastLoadDataWithBaseURL().data.contains("<h1>オープンソースライセンス</h1>"));
    }
}
