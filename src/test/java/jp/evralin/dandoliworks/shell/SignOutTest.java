/*
 * Checks signing out from the Settings screen end to end. The test signs in through Session, opens
 * MainActivity, reaches SettingsFragment through the drawer's footer menu, confirms the logout
 * dialog, and then expects LoginActivity, both tokens gone from preferences and the old access
 * token no longer valid on the server.
 */
package jp.evralin.dandoliworks.shell;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences;
import jp.evralin.dandoliworks.support.Screen;
import jp.evralin.dandoliworks.support.Session;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.auth.LoginActivity;
import jp.evralin.dandoliworks.view.settings.SettingsFragment;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sign out from Settings; tokens cleared on both sides, back to the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SignOutTest {
    private Application app;
    private ApiServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh server for each test; tearDown stops it afterwards.
        server = StandIn.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signingOutFromSettingsClearsTheTokensAndReturnsToLogin() {
        // Session.signIn returns the token pair it obtained; its access_token is kept to check on
        // the server at the end.
        JsonObject tokens = Session.signIn(server, app);
        MainActivity main = Session.openMain(app);
        // The drawer is opened before the footer menu action runs, the same way a user reaches
        // Settings.
        Session.openDrawer(main);
        ((NavigationView) main.findViewById(R.id.navi_main_menu_footer)).getMenu().performIdentifierAction(R.id.navi_settings, 0);
        // The fragment change completes later, so the test waits until the content is a
        // SettingsFragment with a view before looking for the logout button.
        assertTrue(Screen.waitFor(() -> Session.content(main) instanceof SettingsFragment && Session.content(main).getView() != null));

        Session.content(main).getView().findViewById(R.id.logout_button).performClick();
        // Sign-out goes through a confirmation dialog, and the dialog's positive button is what
        // carries it out.
        assertTrue(Screen.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Screen.follow(main, LoginActivity.class);
        assertNull(TokenPreferences.getAccessToken(app));
        assertNull(TokenPreferences.getRefreshToken(app));
        // A null from validToken means the server no longer accepts the access token issued at
        // sign-in, not just that the app dropped its copy.
        assertNull(server.store().validToken("access", tokens.get("access_token").getAsString()));
    }
}
