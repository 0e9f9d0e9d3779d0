package jp.evralin.dandoliworks.photos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.support.Session;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment4;
import stubs.server.ApiServer;

import org.robolectric.RuntimeEnvironment;

/** The photo and report screens as the program reaches them: launcher, home list, site hub. */
public final class MainScreen {
    private MainScreen() {
    }

    /** The demo user signed in; the program started from its launcher up to the home list with the session loaded. */
    public static MainActivity start(ApiServer server) {
        Application app = RuntimeEnvironment.getApplication();
        Session.signIn(server, app);
        forgetViewModelFactory();
        MainActivity activity = Session.openMain(app);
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

    /** Site 1's row on the home list tapped, then the hub's entry (photos or reports) tapped. */
    public static <T extends Fragment> T fromHub(MainActivity activity, int entry, Class<T> opened) {
        View[] site = new View[1];
        waitFor(() -> (site[0] = homeRow(activity, "佐藤様邸 新築工事")) != null);
        site[0].performClick();
        waitFor(() -> top(activity) instanceof SiteInfoFragment4 && top(activity).getView() != null
                && top(activity).getView().findViewById(entry).getVisibility() == View.VISIBLE);
        top(activity).getView().findViewById(entry).performClick();
        waitFor(() -> opened.isInstance(top(activity)) && top(activity).isResumed() && top(activity).getView() != null);
        return opened.cast(top(activity));
    }

    private static View homeRow(MainActivity activity, String siteName) {
        Fragment home = top(activity);
        if (home == null || home.getView() == null || home.getView().findViewById(R.id.site_list) == null) return null;
        RecyclerView list = Session.laidOut(home.getView().findViewById(R.id.site_list));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.site_name_view);
            if (name != null && siteName.contentEquals(name.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The fragment MainActivity shows now. */
    public static Fragment top(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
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
