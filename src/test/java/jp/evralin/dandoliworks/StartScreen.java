package jp.evralin.dandoliworks;

import android.app.Activity;
import android.app.Application;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.support.Screen;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.RouteActivity;
import jp.evralin.dandoliworks.view.auth.LoginActivity;
import stubs.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** What {@link Start} runs (not a test of its own: the name keeps it out of the test run). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = startServer();
        TokenPreferences.getPreferences(app).edit().putString(RepositoryProvider.BASE_URL_KEY, server.baseUrl()).commit();
        System.out.println("API stand-in: " + server.baseUrl() + "  (app: " + app.getClass().getName() + ")");
        Screen.online(app);

        Activity screen = Robolectric.buildActivity(RouteActivity.class).setup().get();
        screen = Screen.follow(screen, LoginActivity.class);
        String user = System.getProperty("start.user"), password = System.getProperty("start.password");
        if (user != null && password != null) {
            ((EditText) screen.findViewById(R.id.user_name_input)).setText(user);
            ((EditText) screen.findViewById(R.id.user_password_input)).setText(password);
            ((Button) screen.findViewById(R.id.login_button)).performClick();
            screen = Screen.follow(screen, MainActivity.class);
            MainActivity main = (MainActivity) screen;
            // The login leads to MainActivity first and its content frame fills afterwards, so
            // this wait covers the home screen's fragment too.
            Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        }
        Screen.settle(2000);

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Screen.texts(screen)) System.out.println("  " + text);
        // The start.screenshot property can redirect the image; without it the file goes to
        // target/start-screen.png.
        File shot = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
        Screen.screenshot(screen, shot);
        System.out.println("Screenshot: " + shot.getAbsolutePath());
        server.stop();
    }

    /** On 127.0.0.1:8080, the app's default address, or on a free port when 8080 is taken. */
    private static ApiServer startServer() {
        try {
            return ApiServer.start(8080);
        } catch (RuntimeException e) {
            // Any RuntimeException from the first attempt leads here; a failure on this second
            // start ends the run.
            return ApiServer.start(0);
        }
    }
}
