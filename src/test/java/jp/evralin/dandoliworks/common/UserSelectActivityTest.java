/*
 * Runs UserSelectActivity against an ApiServer from StandIn.start, seeded with one site, its main
 * manager and two partner workers. setUp issues tokens for user 1 and saves them with
 * TokenPreferences before any screen opens. openWith101Chosen starts the screen with the site id
 * and preselected crew 101, then waits for three rows. Each test then clicks or filters and reads
 * the Selection list the screen returns. waitFor and clickRow are package-private statics, also
 * used by MediaPickerTest.
 */
package jp.evralin.dandoliworks.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences;
import jp.evralin.dandoliworks.domain.models.Selection;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.common.userSelect.UserSelectActivity;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSelectActivityTest {
    /**
     * Set in setUp and stopped in tearDown, so each test gets its own server and data.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        // The access and refresh tokens are read out of the issued JSON and saved before the
        // activity is built.
        JsonObject tokens = server.store().issueTokens(1, "test-device");
        TokenPreferences.saveTokens(RuntimeEnvironment.getApplication(),
                tokens.get("access_token").getAsString(), tokens.get("refresh_token").getAsString());
        // A site whose people are its main manager (crew 101, the signed-in user) and two workers of a partner.
        JsonObject site = new JsonObject();
        site.addProperty("id", SITE);
        site.addProperty("place_id", 1001);
        site.addProperty("name", "高橋様邸 改修工事");
        server.store().insert("sites", site);
        // The manager row is the shared site and crew link from row() plus manager_type_id, stored
        // as the string "1".
        JsonObject manager = row(101);
        manager.addProperty("manager_type_id", "1");
        server.store().insert("site_managers", manager);
        // Each worker needs a crews row carrying name and company, and a site_workers row linking
        // it to SITE.
        for (int crew : new int[]{9201, 9202}) {
            JsonObject c = new JsonObject();
            c.addProperty("id", crew);
            c.addProperty("company_name", "佐藤設備");
            c.addProperty("name", crew == 9201 ? "佐藤 次郎" : "佐藤 三郎");
            server.store().insert("crews", c);
            server.store().insert("site_workers", row(crew));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The one id shared by the sites row, every link row and the screen's siteId extra.
     */
    private static final int SITE = 9001;

    private static JsonObject row(int crew) {
        JsonObject o = new JsonObject();
        o.addProperty("site_id", SITE);
        o.addProperty("crew_id", crew);
        return o;
    }

    /**
     * Polls at most 200 rounds, each advancing the main looper 20 ms and sleeping 10 ms of real
     * time, so work on other threads can post back. That is about 4 s of looper time and 2 s of
     * real time at worst. The final assertion fails with a message if the condition still does not
     * hold.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue("the screen did not get its answer in time", done.getAsBoolean());
    }

    static void clickRow(RecyclerView list, int position) {
        // Scrolling first gives the row a view holder, because findViewHolderForAdapterPosition
        // returns null for a row that is not laid out.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs the work posted by the click before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheSiteCrewsFromTheServerAndReturnsTheChosenOnes() {
        UserSelectActivity activity = openWith101Chosen();
        RecyclerView list = activity.findViewById(R.id.user_list);

        // The caller's choice (101) comes checked; the user adds 佐藤 三郎 (row 2).
        clickRow(list, 2);
        activity.findViewById(R.id.user_select_submit_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result lists the preselected crew first and the added crew second.
        ArrayList<Selection> chosen = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("userList");
        assertEquals(2, chosen.size());
        assertEquals(101, chosen.get(0).getId());
        assertEquals("山田 太郎", chosen.get(0).getText());
        assertEquals(9202, chosen.get(1).getId());
        assertEquals("佐藤 三郎", chosen.get(1).getText());
        assertEquals("佐藤設備", chosen.get(1).getCompany_name());
    }

    @Test
    public void keepsThePreselectedUserCheckedInAFilteredList() {
        UserSelectActivity activity = openWith101Chosen();
        RecyclerView list = activity.findViewById(R.id.user_list);

        ((SearchView) activity.findViewById(R.id.user_search_keyword_filter)).setQuery("山田", true);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Submitting from the filtered list still returns crew 101, so the checked state survives
        // the filter.
        activity.findViewById(R.id.user_select_submit_btn).performClick();

        ArrayList<Selection> chosen = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("userList");
        assertEquals(1, chosen.size());
        assertEquals(101, chosen.get(0).getId());
    }

    /** The site's three crews listed, the caller's choice (101) checked. */
    private static UserSelectActivity openWith101Chosen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSelectActivity.class)
                .putExtra("siteId", SITE)
                .putIntegerArrayListExtra("selectedUserIds", new ArrayList<>(List.of(101)));
        UserSelectActivity activity = Robolectric.buildActivity(UserSelectActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.user_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        return activity;
    }
}
