package jp.evralin.dandoliworks.msgs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.android.plugins.RxAndroidPlugins;
import jp.evralin.dandoliworks.support.Session;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment;
import stubs.server.ApiServer;

import org.robolectric.RuntimeEnvironment;

/** The program as a signed-in user finds it: the stand-in, the stored tokens, MainActivity showing its first screen. */
final class MainScreen {
    final ApiServer server;
    final MainActivity activity;

    private MainScreen(ApiServer server, MainActivity activity) {
        this.server = server;
        this.activity = activity;
    }

    /** "demo" signed in (tokens stored as a sign-in stores them), the program started from its launcher. */
    static MainScreen start() {
        return start(server -> { });
    }

    /** As start(), with the stand-in's data changed first. */
    static MainScreen start(java.util.function.Consumer<ApiServer> before) {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = StandIn.start(app);
        before.accept(server);
        Session.signIn(server, app);
        MainScreen screen = new MainScreen(server, Session.openMain(app));
        screen.waitUntil(() -> screen.current() != null);
        return screen;
    }

    void stop() {
        server.stop();
        RxAndroidPlugins.reset();
    }

    /** Runs the main looper until the condition holds (the stand-in answers on other threads), 5 s at most. */
    void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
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
    void settle(long millis) {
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
    BaseViewFragment current() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof BaseViewFragment && f.isResumed() && f.getView() != null) return (BaseViewFragment) f;
        }
        return null;
    }

    <T extends BaseViewFragment> T waitFor(Class<T> type) {
        waitUntil(() -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Opens a screen the way the drawer and the buttons do. */
    <T extends BaseViewFragment> T show(T fragment) {
        activity.showFragment(fragment, null);
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) fragment.getClass();
        return waitFor(type);
    }

    /** Opens the drawer with its button and taps the row showing the given title. */
    void drawer(String title) {
        activity.findViewById(jp.evralin.dandoliworks.R.id.drawer_btn).performClick();
        settle(100);
        RecyclerView menu = activity.findViewById(jp.evralin.dandoliworks.R.id.navi_main_menu);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View row = row(menu, i);
            if (title.equals(text(row, jp.evralin.dandoliworks.R.id.drawer_text))) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** A list's row, laid out (the list is measured on a phone-sized window first). */
    View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position);
        return holder.itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under root whose text is the given one. */
    static View withText(View root, String text) {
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
