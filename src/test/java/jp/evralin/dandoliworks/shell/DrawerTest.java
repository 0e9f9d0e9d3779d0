/*
 * Signs in against a fresh ApiServer, opens MainActivity and works its navigation drawer: picking
 * another place, reading the notification badge and clicking rows that open web pages. The place
 * tests share switchToYamada, which opens the place picker, clicks the matching row and confirms.
 * The activity then hands back to RouteActivity, and the server's record for user 1 shows the new
 * crew id. Page rows are checked through the view intent their click produced.
 */
package jp.evralin.dandoliworks.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.support.Screen;
import jp.evralin.dandoliworks.support.Session;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.RouteActivity;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Jobs 5, 7 and 9: switch the current place, the unread badge, the web pages the drawer opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DrawerTest {
    private Application app;
    private ApiServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        // Every test here needs user 1 signed in, so sign-in runs before each one.
        Session.signIn(server, app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void switchingThePlaceStoresItOnTheServerAndStartsOverFromTheLauncher() {
        // Granting the phone-state permission and giving the phone an IMEI covers the switch path
        // that can read a device id. The next test grants the permission but sets no IMEI, and the
        // switch must still go through.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        MainActivity main = switchToYamada();

        RouteActivity again = Screen.follow(main, RouteActivity.class);
        assertEquals(RouteActivity.class, again.getClass());
        JsonObject user = server.store().get("users", 1);
        // Crew 102 is the id the picked place carries in the server's data.
        assertEquals(102, user.get("current_crew_id").getAsInt());
    }

    @Test
    public void switchingThePlaceOnAPhoneWithNoImeiStillSwitches() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Screen.follow(switchToYamada(), RouteActivity.class);
        assertEquals(102, server.store().get("users", 1).get("current_crew_id").getAsInt());
    }

    @Test
    public void theDrawerShowsTheUnreadNotificationCount() {
        MainActivity main = Session.openMain(app);
        JsonObject unread = new JsonObject();
        unread.addProperty("user_id", 1);
        unread.addProperty("place_id", 1001);
        unread.addProperty("status", 0);
        unread.addProperty("message", "新しいお知らせ");
        // The added row belongs to user 1 at place 1001.
        server.store().insert("notifications", unread);

        Session.openDrawer(main);
        TextView badge = Session.drawerRow(main, app.getString(R.string.notification)).findViewById(R.id.drawer_badge);
        // The badge must reach 7, one more than the 6 that SessionTest reads with no row added.
        // waitFor polls because the count comes from the server after the drawer opens.
        assertTrue(Screen.waitFor(() -> "7".contentEquals(badge.getText())));
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void theStoreRowOpensTheStorePage() {
        MainActivity main = Session.openMain(app);
        Session.openDrawer(main);
        Session.drawerRow(main, app.getString(R.string.title_evralin_sotre)).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://store.sitework.example/", page.getDataString());
    }

    @Test
    public void aTradersScheduleRowOpensMySchedulePage() {
        // Making crew 102 current before MainActivity opens gives the schedule row the page
        // checked below.
        Session.currentCrew(server, 102);
        MainActivity main = Session.openMain(app);
        Session.openDrawer(main);
        Session.drawerRow(main, app.getString(R.string.title_menu_schedule)).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.sitework.example/myprofile/schedules", page.getDataString());
    }

    /** The place list: 本社 (current), 山田工務店, 佐藤設備; picks 山田工務店 and switches. */
    private MainActivity switchToYamada() {
        MainActivity main = Session.openMain(app);
        Session.openDrawer(main);
        main.findViewById(R.id.navi_place_select_cell).performClick();
        // The place picker container must be showing before its list is searched.
        assertEquals(View.VISIBLE, main.findViewById(R.id.navi_switching_place_container).getVisibility());
        // Settling lets the list load and lay out its rows, since only laid-out children are
        // scanned below.
        Screen.settle(300);
        RecyclerView places = main.findViewById(R.id.navi_place_list);
        View yamada = null;
        // The last row whose text matches wins. If no row matches, yamada stays null and the click
        // throws, failing the test.
        for (int i = 0; i < places.getChildCount(); i++)
            if ("山田工務店".contentEquals(((TextView) places.getChildAt(i).findViewById(R.id.drawer_place_text)).getText()))
                yamada = places.getChildAt(i);
        yamada.performClick();
        // Clicking a row only selects it; this button confirms the switch.
        main.findViewById(R.id.navi_switch_switching_place).performClick();
        return main;
    }
}
