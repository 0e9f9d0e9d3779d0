package jp.evralin.dandoliworks.photos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import io.reactivex.android.plugins.RxAndroidPlugins;
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.response.LoginResponse;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The demo user's session in MainActivity, against the stand-in, for the area tests. */
public final class MainScreen {
    private MainScreen() {
    }

    /** Signs in as the seed's demo user, starts MainActivity, reports the network up and waits for the session. */
    public static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.answersOnTestThread();
        Object data = new RepositoryProvider(app).authRepository().login("demo", "password123", "").blockingGet().getData();
        LoginResponse login = new Gson().fromJson(new Gson().toJsonTree(data), LoginResponse.class);
        TokenPreferences.saveTokens(app, login.getToken().getId_token(), login.getToken().getRefresh_token());
        RxAndroidPlugins.reset();

        forgetViewModelFactory();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> activity.getUserViewModel().getUserKey() != null
                && activity.getAppConfigViewModel().getCachedConfig("sites", null) != null);
        return activity;
    }

    /**
     * lifecycle 2.2's AndroidViewModelFactory keeps the first Application in a static field, so the
     * AndroidViewModels of a later test would read the preferences of an earlier test's app.
     */
    private static void forgetViewModelFactory() {
        try {
            Field f = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the fragment the way the program does and waits until its view is up. */
    public static <T extends BaseViewFragment> T show(MainActivity activity, T fragment) {
        activity.showFragment(fragment, null);
        waitFor(() -> fragment.isResumed() && fragment.getView() != null);
        return fragment;
    }

    /** The fragment MainActivity shows now. */
    public static Fragment top(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(jp.evralin.dandoliworks.R.id.content_frame);
    }

    /** Runs the main looper (Rx answers, transactions) until the condition holds, a few seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lays out a list so its rows exist, and returns row i. */
    public static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(i);
    }
}
