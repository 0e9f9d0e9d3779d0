package jp.evralin.dandoliworks.inspection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.android.plugins.RxAndroidPlugins;
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.response.LoginResponse;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment;
import stubs.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The program as a signed-in user finds it: the stand-in, the stored tokens, MainActivity showing its first screen. */
public final class MainScreen {
    public final ApiServer server;
    public final MainActivity activity;
    private final ActivityController<MainActivity> controller;

    private MainScreen(ApiServer server, ActivityController<MainActivity> controller) {
        this.server = server;
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Signs "demo" in the way the login screen stores its answer, then starts the main screen. */
    public static MainScreen start() {
        return start((android.content.Intent) null);
    }

    /** As start(), with the launch intent's extras (e.g. an inspection to open). */
    public static MainScreen start(android.content.Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = StandIn.start(app);
        // The login answer is read on this thread; the screens then get theirs through the main looper.
        StandIn.answersOnTestThread();
        Object data = new RepositoryProvider(app).authRepository().login("demo", "password123", "").blockingGet().getData();
        RxAndroidPlugins.reset();
        LoginResponse login = new Gson().fromJson(new Gson().toJsonTree(data), LoginResponse.class);
        TokenPreferences.saveTokens(app, login.getToken().getId_token(), login.getToken().getRefresh_token());
        MainScreen screen = new MainScreen(server, Robolectric.buildActivity(MainActivity.class, intent).setup());
        // The system announces the network as the activity registers for it; the first announcement loads the user.
        app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // The site screens read the "sites" configuration that the site list loads before them.
        boolean[] loaded = {false};
        screen.activity.getAppConfigViewModel().loadAppConfig("sites", null).subscribe(ok -> loaded[0] = true, Throwable::printStackTrace);
        screen.waitUntil(() -> loaded[0]);
        // The first screen (the site list, or what the launch intent names) is up before a test opens another.
        screen.waitUntil(() -> screen.current() != null);
        return screen;
    }

    public void stop() {
        controller.pause().stop().destroy();
        server.stop();
        RxAndroidPlugins.reset();
    }

    /** Runs the main looper until the condition holds (the stand-in answers on other threads), 10 s at most. */
    public void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting on the screen");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets debounced and queued work run for the given time. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen MainActivity shows in its content frame. */
    public BaseViewFragment current() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof BaseViewFragment && f.isResumed() && f.getView() != null) return (BaseViewFragment) f;
        }
        return null;
    }

    public <T extends BaseViewFragment> T waitFor(Class<T> type) {
        waitUntil(() -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Opens a screen the way the drawer and the buttons do. */
    public <T extends BaseViewFragment> T show(T fragment) {
        activity.showFragment(fragment, null);
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) fragment.getClass();
        return waitFor(type);
    }

    /** A list's row, laid out (the list is measured on a phone-sized window first). */
    public View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position);
        return holder.itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under root whose text is the given one. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
