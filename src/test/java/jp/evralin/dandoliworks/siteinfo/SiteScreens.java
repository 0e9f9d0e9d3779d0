package jp.evralin.dandoliworks.siteinfo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.support.Session;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment3;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment4;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment5;
import stubs.server.ApiServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The way the site screens are reached in these tests: signed in, MainActivity, the hub, the details. */
public final class SiteScreens {
    private SiteScreens() {
    }

    /**
     * The stand-in started and the demo user signed in; sites 4 and 5 are the sites modified last,
     * so the home screen lists them first.
     */
    static ApiServer startSignedIn() {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = StandIn.start(app);
        Session.signIn(server, app);
        server.store().get("sites", 4).addProperty("modified", "2024-05-02 10:00:00");
        server.store().get("sites", 5).addProperty("modified", "2024-05-01 10:00:00");
        return server;
    }

    /** The program started from its launcher, up to MainActivity's home screen with the session loaded. */
    public static MainActivity main() {
        MainActivity activity = Session.openMain(RuntimeEnvironment.getApplication());
        waitFor(() -> activity.getUserViewModel().isMotouke().getValue() != null
                && activity.getAppConfigViewModel().getCachedConfig("sites", null) != null);
        // what the start itself opened is not what the tests look for
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        return activity;
    }

    /** The hub, opened by tapping the site's row on the home screen. */
    public static SiteInfoFragment4 hub(MainActivity activity, int siteId, String siteName) {
        View[] row = new View[1];
        waitFor(() -> (row[0] = homeRow(activity, siteName)) != null);
        click(row[0]);
        SiteInfoFragment4 shown = shown(activity, SiteInfoFragment4.class);
        waitFor(() -> shown.requireView().findViewById(R.id.site_info_progress).getVisibility() == View.INVISIBLE);
        return shown;
    }

    private static View homeRow(MainActivity activity, String siteName) {
        Fragment home = top(activity);
        if (home == null || home.getView() == null) return null;
        RecyclerView list = Session.laidOut(home.getView().findViewById(R.id.site_list));
        for (int i = 0; i < list.getChildCount(); i++)
            if (siteName.equals(text(list.getChildAt(i), R.id.site_name_view))) return list.getChildAt(i);
        return null;
    }

    /** The details tab, opened from the hub's info row, once it has bound the site. */
    static SiteInfoFragment3 details(MainActivity activity, SiteInfoFragment4 hub) {
        click(hub.requireView().findViewById(R.id.site_info_container));
        SiteInfoFragment5 tabs = shown(activity, SiteInfoFragment5.class);
        waitFor(() -> detailsOf(tabs) != null && detailsOf(tabs).getView() != null
                && detailsOf(tabs).requireView().findViewById(R.id.site_info_scroll).getVisibility() == View.VISIBLE);
        return detailsOf(tabs);
    }

    private static SiteInfoFragment3 detailsOf(SiteInfoFragment5 tabs) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (f instanceof SiteInfoFragment3) return (SiteInfoFragment3) f;
        return null;
    }

    static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        waitFor(() -> type.isInstance(top(activity)) && top(activity).isResumed());
        return type.cast(top(activity));
    }

    public static void click(View view) {
        view.performClick();
        waitFor(() -> true);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of a list at a position, laid out first. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The general "sites" config the stand-in serves (flags, roles). */
    static JsonObject sitesConfig(ApiServer server) {
        for (JsonObject c : server.store().where("appconfigs", "app_name", "sites"))
            if (c.get("prime_contract_place").isJsonNull()) return c.getAsJsonObject("configs");
        throw new AssertionError("no sites config");
    }

    static void role(ApiServer server, String name, boolean on) {
        sitesConfig(server).getAsJsonObject("sites").getAsJsonObject("roles").addProperty(name, on);
    }

    /** Runs the main looper (and its clock) until the condition holds, for five seconds at most. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("waited in vain");
    }
}
