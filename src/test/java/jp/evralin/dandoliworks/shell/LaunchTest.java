/*
 * Starts RouteActivity against a fresh ApiServer and checks the version gate it runs before any
 * other screen. With no minimum version in the server settings, it hands over to LoginActivity. A
 * minimum of 2 stops it at the update dialog, and a stopped server brings up an error dialog whose
 * positive button checks again.
 */
package jp.evralin.dandoliworks.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonPrimitive;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.support.Screen;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.RouteActivity;
import jp.evralin.dandoliworks.view.auth.LoginActivity;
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

/** Launch and pass the version gate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LaunchTest {
    private Application app;
    private ApiServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLauncherPassesTheVersionGateToTheLoginScreen() {
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class).setup().get();
        LoginActivity login = Screen.follow(route, LoginActivity.class);
        // RouteActivity finishes itself once it hands over, so going back does not return to it.
        assertTrue(route.isFinishing());
        assertTrue(Screen.texts(login).contains(app.getString(R.string.login_button)));
    }

    @Test
    public void aVersionBelowTheMinimumShowsTheUpdateDialogAndGoesNoFurther() {
        // The setting is added before launch, so the first check already sees the minimum.
        server.store().settings().add("minimum_app_version", new JsonPrimitive(2));
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class).setup().get();
        assertTrue(Screen.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertTrue(Screen.texts(route).contains(app.getString(R.string.version_update_msg)));
        // Half a second of settling shows that no screen is started later either.
        Screen.settle(500);
        assertNull(shadowOf(route).getNextStartedActivity());
        assertTrue(!route.isFinishing());
    }

    @Test
    public void noAnswerShowsTheErrorDialogThatChecksAgainWhenClosed() {
        // Stopping the server before launch leaves the version check with no answer.
        server.stop();
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class).setup().get();
        assertTrue(Screen.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screen.texts(route).contains(app.getString(R.string.version_check_error_msg)));
        assertNull(shadowOf(route).getNextStartedActivity());

        // The server answers again; closing the dialog checks again and the app goes on.
        server = StandIn.start(app);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retried check passes the gate and reaches the login screen.
        LoginActivity login = Screen.follow(route, LoginActivity.class);
        assertEquals(LoginActivity.class, login.getClass());
    }
}
