package jp.evralin.dandoliworks;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: starts the API stand-in, opens the launcher (RouteActivity) with
 * the real App under Robolectric, follows the app to the screen it lands on, prints what that
 * screen shows and saves a screenshot. With a user ID and password as arguments it signs in on the
 * login screen and shows the home screen. Run by
 * {@code mvn -B -q test-compile exec:java -Dexec.mainClass=jp.evralin.dandoliworks.Start -Dexec.classpathScope=test [-Dstart.user=demo -Dstart.password=password123]}.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length >= 2) {
            System.setProperty("start.user", args[0]);
            System.setProperty("start.password", args[1]);
        }
        Result result = JUnitCore.runClasses(StartScreen.class);
        for (Failure f : result.getFailures()) System.out.println("FAILED: " + f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
