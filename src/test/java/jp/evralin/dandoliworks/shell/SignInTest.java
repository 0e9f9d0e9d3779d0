/*
 * Drives the sign-in screen under Robolectric against the ApiServer from StandIn.start, checking
 * the app's stored tokens and the server's store after each attempt. setUp builds RouteActivity
 * and follows it to LoginActivity, so every test starts on the login screen. Each test fills the
 * fields with type, presses loginButton, and then either follows on to MainActivity or asserts
 * that no access token, no started activity and no server tokens rows exist. Results that arrive
 * later are awaited with Screen.waitFor or Screen.settle rather than read at once.
 */
package jp.evralin.dandoliworks.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences;
import jp.evralin.dandoliworks.service.NotificationInstanceIdServiceTemp;
import jp.evralin.dandoliworks.support.Screen;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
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
import org.robolectric.shadows.ShadowToast;

/** Sign in with ID and password; the device's push token goes to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SignInTest {
    private Application app;
    private ApiServer server;
    /**
     * Rebuilt in every setUp; type and loginButton both look up their views on this instance.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The server is started before RouteActivity is built, and tests read its store to see
        // what the app sent.
        server = StandIn.start(app);
        // Screen.follow yields the LoginActivity that RouteActivity leads to, which is the screen
        // every test begins on.
        login = Screen.follow(Robolectric.buildActivity(RouteActivity.class).setup().get(), LoginActivity.class);
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, because JUnit always calls @After methods.
        server.stop();
    }

    /**
     * Sets both inputs directly; the login button's enabled state depends on these texts, as the
     * empty-ID test shows.
     */
    private void type(String id, String password) {
        ((EditText) login.findViewById(R.id.user_name_input)).setText(id);
        ((EditText) login.findViewById(R.id.user_password_input)).setText(password);
    }

    private Button loginButton() {
        return login.findViewById(R.id.login_button);
    }

    @Test
    public void signingInStoresTheTokensOpensTheMainScreenAndSendsTheDeviceToken() {
        // Firebase hands the app its push token; the service registers it (SNS) and keeps it.
        NotificationInstanceIdServiceTemp service = Robolectric.buildService(NotificationInstanceIdServiceTemp.class).create().get();
        service.onNewToken("fcm-token-123");
        // After onNewToken the token is kept under DeviceToken in the DataStore preferences, and
        // an EndpointArn value is present, before any user has signed in.
        assertEquals("fcm-token-123", app.getSharedPreferences("DataStore", Context.MODE_PRIVATE).getString("DeviceToken", null));
        assertNotNull(app.getSharedPreferences("DataStore", Context.MODE_PRIVATE).getString("EndpointArn", null));

        // The server accepts the demo and password123 pair; the wrong-password test uses the same
        // ID with another password.
        type("demo", "password123");
        assertTrue(loginButton().isEnabled());
        loginButton().performClick();
        Screen.follow(login, MainActivity.class);

        // The saved access token must match a live access session on the server for user 1, which
        // shows the app stored the token the server issued.
        String token = TokenPreferences.getAccessToken(app);
        JsonObject session = server.store().validToken("access", token);
        assertNotNull(session);
        assertEquals(1, session.get("user_id").getAsInt());
        // The device-token upload is polled for until a device_tokens row holding fcm-token-123
        // appears, rather than checked right after the screen change.
        assertTrue(Screen.waitFor(() -> !server.store().where("device_tokens", "device_token", "fcm-token-123").isEmpty()));
        List<JsonObject> sent = server.store().where("device_tokens", "device_token", "fcm-token-123");
        // Row values are compared as strings: user_id "1" ties the device to the signed-in user,
        // and type must be "3".
        assertEquals("1", sent.get(0).get("user_id").getAsString());
        assertEquals("3", sent.get(0).get("type").getAsString());
    }

    @Test
    public void offlineSignInOffersTheRetryDialogAndTheRetrySignsInOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later; a null active network
        // makes the device look offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        type("demo", "password123");
        loginButton().performClick();
        // Offline, the click shows the network error message in place of a sign-in, so no access
        // token is stored.
        assertTrue(Screen.waitFor(() -> Screen.texts(login).contains(app.getString(R.string.network_error_dialog_message))));
        assertNull(TokenPreferences.getAccessToken(app));

        // Connectivity is restored before the dialog's positive button is pressed, so the retry it
        // triggers reaches the server and opens MainActivity.
        shadowOf(cm).setActiveNetworkInfo(online);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.follow(login, MainActivity.class);
        assertNotNull(server.store().validToken("access", TokenPreferences.getAccessToken(app)));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysOnTheLoginScreen() {
        type("demo", "wrong-password");
        loginButton().performClick();
        // The test waits for any toast first and only then compares its exact text with the
        // message for the rejected password.
        assertTrue(Screen.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("ログインIDまたはパスワードが正しくありません。", ShadowToast.getTextOfLatestToast());
        assertNull(TokenPreferences.getAccessToken(app));
        // No next activity and an empty tokens table show that the failed attempt neither moved on
        // nor created a session.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(server.store().list("tokens").isEmpty());
    }

    @Test
    public void anEmptyIdFieldSendsNothing() {
        type("", "password123");
        // An empty ID disables the button; the click and the direct handleLogin call below both
        // check that no sign-in follows.
        assertFalse(loginButton().isEnabled());
        loginButton().performClick();
        // Even when handleLogin runs (the button's onClick), it stops at the empty ID.
        login.handleLogin(loginButton());
        // Gives pending work time to run first, so the null checks after it would catch a late
        // sign-in.
        Screen.settle(500);
        assertNull(TokenPreferences.getAccessToken(app));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(server.store().list("tokens").isEmpty());
    }
}
