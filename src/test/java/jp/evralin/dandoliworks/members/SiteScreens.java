package jp.evralin.dandoliworks.members;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences;
import jp.evralin.dandoliworks.support.Session;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment4;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment5;
import jp.evralin.dandoliworks.viewmodel.SiteViewModel;
import stubs.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Signs a user in against the stand-in and walks the app to a site's screens, as a user would. */
public final class SiteScreens {
    private SiteScreens() {
    }

    public static ApiServer startSignedIn(int userId) {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = StandIn.start(app);
        // The seed has a profile for the demo user only; another user gets one like it.
        if (server.store().find("profiles", "user_id", userId) == null) {
            JsonObject profile = server.store().find("profiles", "user_id", 1).deepCopy();
            profile.remove("id");
            profile.addProperty("user_id", userId);
            profile.addProperty("username", server.store().get("users", userId).get("login_id").getAsString());
            server.store().insert("profiles", profile);
        }
        JsonObject tokens = server.store().issueTokens(userId, "test-device");
        TokenPreferences.saveTokens(app, tokens.get("access_token").getAsString(), tokens.get("refresh_token").getAsString());
        return server;
    }

    /** The program from its start (launcher, version gate, MainActivity) with the home screen shown. */
    public static MainActivity main() {
        MainActivity main = Session.openMain(RuntimeEnvironment.getApplication());
        waitFor(() -> main.getUserViewModel().getUserKey() != null && main.getProfileViewModel().getProfile() != null);
        return main;
    }

    /**
     * The site's menu (as a site row of the list opens it), then its info row: the details and
     * comments tabs; waits until the details have the site and its people.
     */
    public static SiteViewModel openSite(MainActivity main, int siteId, String siteName) {
        SiteInfoFragment4 menu = new SiteInfoFragment4();
        Bundle args = new Bundle();
        args.putInt("siteId", siteId);
        args.putString("siteName", siteName);
        args.putString("primePlace", null);
        menu.setArguments(args);
        main.showFragment(menu, null);
        SiteInfoFragment4 shownMenu = shown(main, SiteInfoFragment4.class);
        waitFor(() -> shownMenu.requireView().findViewById(R.id.site_info_progress).getVisibility() == View.INVISIBLE);
        shownMenu.requireView().findViewById(R.id.site_info_container).performClick();
        shown(main, SiteInfoFragment5.class);
        SiteViewModel vm = ViewModelProviders.of(main).get(SiteViewModel.class);
        waitFor(() -> vm.getSite().getValue() != null && vm.getManagers().getValue() != null
                && vm.getWorkers().getValue() != null && vm.getSiteCasts().getValue() != null);
        return vm;
    }

    public static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        waitFor(() -> type.isInstance(top(main)) && top(main).getView() != null);
        return type.cast(top(main));
    }

    private static Fragment top(MainActivity main) {
        java.util.List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("the screen did not get its answer in time", done.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog other than {@code before} to be showing and returns it. */
    public static AlertDialog nextDialog(Dialog before) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Dismisses the dialog and lets its dismiss listener run. */
    public static void dismiss(Dialog dialog) {
        dialog.dismiss();
        idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void clickRow(RecyclerView list, int position) {
        rowView(list, position).performClick();
        idle();
    }

    /** The row at a position, the list laid out at phone size first so its rows exist. */
    public static View rowView(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The activity the screen started for a result, created the way the system creates it. */
    public static <T extends Activity> T started(Activity from, Class<T> type, ShadowActivity.IntentForResult[] holder) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertTrue("no " + type.getSimpleName() + " was started", request != null
                && type.getName().equals(request.intent.getComponent().getClassName()));
        holder[0] = request;
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** Hands the finished child's result back to the screen that started it. */
    public static void returnResult(Activity from, ShadowActivity.IntentForResult request, Activity child) {
        shadowOf(from).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }
}
