package jp.evralin.dandoliworks.support;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.RouteActivity;
import stubs.server.ApiServer;

import org.robolectric.Robolectric;

/** A signed-in session opened from the program's start, and the drawer as a user works it. */
public final class Session {
    private Session() {
    }

    /** Tokens of the stand-in's user 1 ("demo") stored as a sign-in stores them. */
    public static JsonObject signIn(ApiServer server, Application app) {
        JsonObject tokens = server.store().issueTokens(1, "test-device");
        TokenPreferences.saveTokens(app, tokens.get("access_token").getAsString(), tokens.get("refresh_token").getAsString());
        return tokens;
    }

    /** The user's current place (crew) on the server, before the app asks for it. */
    public static void currentCrew(ApiServer server, int crewId) {
        server.store().get("users", 1).addProperty("current_crew_id", crewId);
    }

    /** Launcher -> version gate -> MainActivity, online, until the first screen is shown. */
    public static MainActivity openMain(Application app) {
        Screen.online(app);
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class).setup().get();
        MainActivity main = Screen.follow(route, MainActivity.class);
        if (!Screen.waitFor(() -> content(main) != null && content(main).getView() != null))
            throw new AssertionError("no screen shown: " + Screen.texts(main));
        return main;
    }

    public static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Taps the toolbar's drawer button and lets the drawer slide open: the slide moves on each
     * drawn frame, so frames are drawn while the main looper runs.
     */
    public static void openDrawer(MainActivity main) {
        ((ImageButton) main.findViewById(R.id.drawer_btn)).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View root = main.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        if (!Screen.waitFor(() -> {
            root.draw(frame);
            return drawer.isDrawerOpen(main.findViewById(R.id.navi_view));
        })) throw new AssertionError("the drawer did not open");
    }

    /** The drawer menu row showing this title. */
    public static View drawerRow(MainActivity main, String title) {
        RecyclerView menu = main.findViewById(R.id.navi_main_menu);
        Screen.waitFor(() -> row(menu, title) != null);
        View row = row(menu, title);
        if (row == null) throw new AssertionError("no drawer row " + title + ": " + Screen.texts(main));
        return row;
    }

    private static View row(RecyclerView menu, String title) {
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 480, menu.getMeasuredHeight());
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            TextView text = child.findViewById(R.id.drawer_text);
            if (text != null && title.contentEquals(text.getText())) return child;
        }
        return null;
    }

    /** Lays a list out at phone size so its rows exist as views. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }
}
