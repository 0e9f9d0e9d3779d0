/*
 * Drives the sign-in screens through Robolectric against an ApiServer that is started fresh for
 * each test and stopped after it. One test puts tokens in RouteActivity's starting intent and
 * follows it to MainActivity. Two tests build RouteActivity with no extras and follow it to
 * LoginActivity. They then check whether the bypass button or the store link shows, which depends
 * on whether the package manager can resolve the companion app's view filter. The last test opens
 * LoginActivity with a logout extra and looks for the failure dialog.
 */
package jp.evralin.dandoliworks.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences;
import jp.evralin.dandoliworks.support.Screen;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.RouteActivity;
import jp.evralin.dandoliworks.view.auth.LoginActivity;
import jp.evralin.dandoliworks.view.auth.LoginFailedDialogFragment;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Sign in through the companion app's hand-off, or get the app from its store page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CompanionAppTest {
    private Application app;
    private ApiServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new server per test keeps tokens and records issued in one test out of the next, and
        // tearDown stops it.
        server = StandIn.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCompanionAppsTokensOpenTheSession() {
        JsonObject tokens = server.store().issueTokens(1, "companion");
        // The access token travels under the id_token extra name. The assertions below check that
        // RouteActivity files both values into TokenPreferences unchanged.
        Intent handOff = new Intent(app, RouteActivity.class)
                .putExtra("id_token", tokens.get("access_token").getAsString())
                .putExtra("refresh_token", tokens.get("refresh_token").getAsString());
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class, handOff).setup().get();
        // Reaching MainActivity shows that the handed-over tokens were enough to skip the login
        // screen.
        Screen.follow(route, MainActivity.class);
        assertEquals(tokens.get("access_token").getAsString(), TokenPreferences.getAccessToken(app));
        assertEquals(tokens.get("refresh_token").getAsString(), TokenPreferences.getRefreshToken(app));
    }

    @Test
    public void withTheCompanionAppInstalledTheBypassButtonHandsOver() {
        // Registering this activity with a view filter on the companion's scheme makes the shadow
        // package manager resolve the companion app. Without the filter, the login screen falls
        // back to the store link, as the next test shows.
        ComponentName companion = new ComponentName("com.dandoliworks.dandoliwork2", "com.dandoliworks.dandoliwork2.NativeLogin");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(companion);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("dandoliwork2");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(companion, filter);

        LoginActivity login = Screen.follow(Robolectric.buildActivity(RouteActivity.class).setup().get(), LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.bypass_login_button).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.app_store_link_wrapper).getVisibility());
        login.findViewById(R.id.bypass_login_button).performClick();
        // getNextStartedActivity gives back the intent the click launched without running it, so
        // its data can be read.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(Uri.parse("dandoliwork2://native-login"), started.getData());
    }

    @Test
    public void withoutTheCompanionAppItsStorePageIsOffered() {
        // Nothing is registered here, so the package manager cannot resolve the companion app and
        // the store link must show instead.
        LoginActivity login = Screen.follow(Robolectric.buildActivity(RouteActivity.class).setup().get(), LoginActivity.class);
        assertEquals(View.INVISIBLE, login.findViewById(R.id.bypass_login_button).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.app_store_link_wrapper).getVisibility());
        login.findViewById(R.id.login_redirect_app_store_btn).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The store intent names the companion package in its query.
        assertEquals("https://play.google.com/store/apps/details?id=com.dandoliworks.dandoliwork2", started.getDataString());
    }

    @Test
    public void aSessionThatCouldNotLoadTheUserSendsThemBackWithTheCompanionAppDialog() {
        // The logout extra tells LoginActivity that the previous session could not load the user.
        Intent back = new Intent(app, LoginActivity.class).putExtra("logout", "failedGetUserInfo");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        // Settling gives the dialog time to be added before the fragment manager is searched.
        Screen.settle(200);
        Fragment dialog = login.getSupportFragmentManager().findFragmentByTag("");
        assertNotNull(dialog);
        assertTrue(dialog instanceof LoginFailedDialogFragment);
        // The dialog's inflated view must carry its launch button.
        assertNotNull(dialog.getView().findViewById(R.id.login_failed_launch));
    }
}
