/*
 * Signs in against a fresh ApiServer and checks what MainActivity loads for the session and how it
 * recovers. The first test reads the drawer header, the crew list and the cached screen config.
 * Two tests cut the network through the shadow ConnectivityManager, one at launch and one
 * mid-session, and restore it before the retry. The last test expires the access tokens on the
 * server and waits for the app to refresh them and repeat the request. Content is read through
 * Session.content, which the offline test expects to be null before the session loads.
 */
package jp.evralin.dandoliworks.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences;
import jp.evralin.dandoliworks.support.Screen;
import jp.evralin.dandoliworks.support.Session;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.RouteActivity;
import jp.evralin.dandoliworks.view.file_managers.FileManagerFragment;
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment2;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Load the session (user, crews, profile, screen config), offline and back, and a 401 mid-session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SessionTest {
    private Application app;
    private ApiServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        Session.signIn(server, app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSessionLoadsUserProfileAndConfigAndShowsTheHomeScreen() {
        MainActivity main = Session.openMain(app);
        // The home screen is SiteListFragment2, opened with no arguments.
        assertTrue(Session.content(main) instanceof SiteListFragment2 && Session.content(main).getArguments() == null);
        // The drawer header shows the profile and the role of the current crew (101: 元請, 管理者).
        Session.openDrawer(main);
        assertEquals("山田太郎", ((TextView) main.findViewById(R.id.navi_user_name)).getText().toString());
        assertEquals("demo@example.com", ((TextView) main.findViewById(R.id.navi_user_email)).getText().toString());
        // The role line is the role_motouke string followed by settings_account_role2 filled in
        // with the role name, so both resources feed this check.
        assertEquals(app.getString(R.string.role_motouke) + String.format(app.getString(R.string.settings_account_role2), "管理者"),
                ((TextView) main.findViewById(R.id.account_level)).getText().toString());
        // The drawer's place list holds the user's three crews; screen config is cached.
        assertEquals(3, main.getUserViewModel().getCrewList().size());
        // The sites config must already be cached once the session has loaded.
        assertNotNull(main.getAppConfigViewModel().getCachedConfig("sites", null));
        // While online, the reconnect screen stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.disconnect_container).getVisibility());
    }

    @Test
    public void offlineShowsTheReconnectScreenAndTheButtonLoadsTheSessionOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(offline);
        Screen.online(app);
        // RouteActivity still reaches MainActivity while offline; it is the session load that
        // holds back.
        MainActivity main = Screen.follow(Robolectric.buildActivity(RouteActivity.class).setup().get(), MainActivity.class);
        View reconnect = main.findViewById(R.id.disconnect_container);
        assertTrue(Screen.waitFor(() -> reconnect.getVisibility() == View.VISIBLE));
        // No content fragment is shown while the session has not loaded.
        assertNull(Session.content(main));

        NetworkInfo online = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(online);
        Screen.online(app);
        // Settling lets the app take in the restored connection before the button is pressed.
        Screen.settle(200);
        main.findViewById(R.id.re_connect_button).performClick();
        assertTrue(Screen.waitFor(() -> Session.content(main) != null));
        // The reconnect screen hides once content is shown.
        assertEquals(View.GONE, reconnect.getVisibility());
    }

    @Test
    public void aSessionThatLosesTheNetworkShowsTheNetworkErrorDialogAndRetriesOnceOnline() {
        MainActivity main = Session.openMain(app);
        Session.openDrawer(main);
        // The row is found by its shown label.
        View files = Session.drawerRow(main, "ファイル管理");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so the same one can be restored after the dialog appears.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection at all when the row is clicked.
        shadowOf(cm).setActiveNetworkInfo(null);
        files.performClick();
        assertTrue(Screen.waitFor(() -> Screen.texts(main).contains(app.getString(R.string.network_error_dialog_message))));

        shadowOf(cm).setActiveNetworkInfo(online);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screen.waitFor(() -> Session.content(main) instanceof FileManagerFragment));
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndTheRequestAnswered() {
        MainActivity main = Session.openMain(app);
        String before = TokenPreferences.getAccessToken(app);
        // The server stops accepting the access tokens it issued, so the next request with the
        // stored token gets a 401.
        server.store().expireAccessTokens();

        // Opening the drawer asks for the unread count: 401, refresh, the same request again.
        Session.openDrawer(main);
        // Waiting for the stored token to change shows that the refresh happened.
        assertTrue(Screen.waitFor(() -> !before.equals(TokenPreferences.getAccessToken(app))));
        String after = TokenPreferences.getAccessToken(app);
        assertNotEquals(before, after);
        // The server must accept the new token and no longer accept the old one.
        assertNotNull(server.store().validToken("access", after));
        assertNull(server.store().validToken("access", before));
        TextView badge = Session.drawerRow(main, app.getString(R.string.notification)).findViewById(R.id.drawer_badge);
        // The seeded data holds six unread notifications for this user. The badge showing them
        // proves that the retried request was answered.
        assertTrue(Screen.waitFor(() -> "6".contentEquals(badge.getText())));
    }
}
