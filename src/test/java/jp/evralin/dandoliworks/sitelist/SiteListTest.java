/*
 * Drives the home screen and the drawer's whole-site list against ApiServer: which sites a first
 * load lists and in what order, keyword narrowing, the per-place tabs of a prime contractor's
 * crew, a filter and a start date chosen on the search screen, and paging on scroll. setUp starts
 * the server and signs in for each test and tearDown stops it, so sites inserted through site()
 * exist only within one test. The search screens are built by hand from recorded intents and get
 * their results back through receiveResult, since Robolectric only records started activities. Row
 * counts come from the adapter, while names come only from laid-out children.
 */
package jp.evralin.dandoliworks.sitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.support.Screen;
import jp.evralin.dandoliworks.support.Session;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.sites.list.SiteListEnterpriseFragment;
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment2;
import jp.evralin.dandoliworks.view.sites.list.search.SiteSearchActivity;
import jp.evralin.dandoliworks.view.sites.list.search.SiteSearchSelectActivity;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8, 10, 11: the home screen, browsing and searching sites, filtering them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SiteListTest {
    /**
     * Used to start the session, to resolve string resources and to check that started activities
     * are declared.
     */
    private Application app;
    private ApiServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        Session.signIn(server, app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Inserts a site row into the store: status_id as a string, type_id as a number, closed false,
     * and modified with its seconds taken from id modulo 60, so id 91 gets 31 seconds; tests that
     * care about order set modified again afterwards.
     */
    private JsonObject site(int id, String place, String name, int status, int type) {
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("place_id", place);
        s.addProperty("name", name);
        s.addProperty("status_id", String.valueOf(status));
        s.addProperty("type_id", type);
        s.addProperty("closed", false);
        s.addProperty("modified", "2024-05-01 10:00:" + String.format("%02d", id % 60));
        return server.store().insert("sites", s);
    }

    /** The names the site list shows, row by row. */
    private static List<String> names(View screen) {
        // Only children the laid-out RecyclerView has bound are read, so on a long list this gives
        // the rows on screen, not every loaded row.
        RecyclerView list = Session.laidOut(screen.findViewById(R.id.site_list));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.site_name_view)).getText().toString());
        return out;
    }

    /**
     * Counts adapter items rather than bound rows, so every loaded page counts; a list with no
     * adapter yet counts as zero.
     */
    private static int rows(View screen) {
        RecyclerView list = screen.findViewById(R.id.site_list);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Opens the whole-site list from the drawer and waits for SiteListFragment2 with arguments, a
     * view and at least one row; the arguments tell it apart from the home screen's fragment,
     * which has none.
     */
    private SiteListFragment2 allSites(MainActivity main) {
        Session.openDrawer(main);
        Session.drawerRow(main, app.getString(R.string.title_whole_site)).performClick();
        assertTrue(Screen.waitFor(() -> Session.content(main) instanceof SiteListFragment2
                && Session.content(main).getArguments() != null && Session.content(main).getView() != null
                && rows(Session.content(main).getView()) > 0));
        return (SiteListFragment2) Session.content(main);
    }

    /** Sites of a place a first load lists: all; on the dashboard, open ones not 完工 (status 4) (seed: 18 in place 1001, less than a page). */
    private int sitesOf(String place, boolean dashboard) {
        int n = 0;
        // On the dashboard a site is skipped when closed is true or status_id is 4; a site without
        // closed counts as open. Off the dashboard every site of the place counts, so a closed 完工
        // site inserted by a test still adds one.
        for (JsonObject s : server.store().list("sites"))
            if (place.equals(s.get("place_id").getAsString()) && !(dashboard && s.has("closed") && s.get("closed").getAsBoolean())
                    && !(dashboard && "4".equals(s.get("status_id").getAsString()))) n++;
        return n;
    }

    @Test
    public void theHomeScreenShowsTheCurrentPlacesOpenSites() {
        // The closed site gets the latest modified value of all, so it would head the list if
        // closed sites were listed; the open site inserted next must come first instead.
        JsonObject closed = site(90, "1001", "閉じた現場", 4, 1);
        closed.addProperty("closed", true);
        closed.addProperty("modified", "2099-01-01 00:00:00");
        JsonObject newest = site(91, "1001", "最新の現場", 1, 1);
        newest.addProperty("modified", "2098-01-01 00:00:00");
        MainActivity main = Session.openMain(app);
        // No arguments marks the home screen's list, as opposed to the drawer's whole-site list.
        assertTrue(Session.content(main) instanceof SiteListFragment2 && Session.content(main).getArguments() == null);
        View home = Session.content(main).getView();
        // A page holds at most 20 rows, so the expected count is the smaller of 20 and the
        // dashboard count.
        assertTrue(Screen.waitFor(() -> rows(home) == Math.min(20, sitesOf("1001", true))));
        List<String> shown = names(home);
        assertEquals("最新の現場", shown.get(0));
        assertFalse(shown.contains("閉じた現場"));
        assertFalse(shown.contains("山田工務店 倉庫改修"));
        // The first load lists the statuses the chips show selected: no 完工 site.
        RecyclerView list = Session.laidOut(home.findViewById(R.id.site_list));
        for (int i = 0; i < list.getChildCount(); i++)
            assertNotEquals("完工", ((TextView) list.getChildAt(i).findViewById(R.id.site_status_view)).getText().toString());
        // The advanced search button is hidden on the home screen; the later tests reach it from
        // the whole-site list.
        assertEquals(View.GONE, home.findViewById(R.id.advanced_search_btn).getVisibility());
    }

    @Test
    public void theDrawersSitesRowListsTheSitesAndAKeywordNarrowsThem() {
        MainActivity main = Session.openMain(app);
        View list = allSites(main).getView();
        // Not the dashboard: every status its chips show selected, 完工 included.
        assertEquals(Math.min(20, sitesOf("1001", false)), rows(list));

        ((SearchView) list.findViewById(R.id.site_list_keyword_search)).setQuery("鈴木", true);
        // Submitting the query reloads the list, and exactly one site must match.
        assertTrue(Screen.waitFor(() -> rows(list) == 1));
        assertEquals(List.of("鈴木様邸 リフォーム工事"), names(list));
    }

    @Test
    public void aPrimeContractorsPlaceShowsATabPerPlace() {
        // Making crew 103 current before MainActivity opens makes the whole-site row open
        // SiteListEnterpriseFragment instead of SiteListFragment2.
        Session.currentCrew(server, 103);
        MainActivity main = Session.openMain(app);
        Session.openDrawer(main);
        Session.drawerRow(main, app.getString(R.string.title_whole_site)).performClick();
        assertTrue(Screen.waitFor(() -> Session.content(main) instanceof SiteListEnterpriseFragment
                && Session.content(main).getView() != null));
        TabLayout tabs = Session.content(main).getView().findViewById(R.id.site_list_enterprise_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        // The own-company tab comes first and the place tabs follow; the pager must hold one page
        // per tab.
        assertEquals(app.getString(R.string.title_my_company_site), titles.get(0));
        assertTrue(titles.toString(), titles.contains("だんどり建設 本社"));
        ViewPager pager = Session.content(main).getView().findViewById(R.id.site_list_enterprise_tab_view);
        assertEquals(tabs.getTabCount(), pager.getAdapter().getCount());
    }

    @Test
    public void aFilterChosenOnTheSearchScreenExcludesTheSitesItDoesNotMatch() {
        MainActivity main = Session.openMain(app);
        SiteListFragment2 list = allSites(main);
        list.getView().findViewById(R.id.advanced_search_btn).performClick();
        // The search screen is started without a result request, so its intent is taken from
        // getNextStartedActivity; resolving it checks that the manifest declares the activity.
        Intent toSearch = shadowOf(main).getNextStartedActivity();
        assertNotNull("a device starts only declared activities", app.getPackageManager().resolveActivity(toSearch, 0));
        SiteSearchActivity search = Robolectric.buildActivity(SiteSearchActivity.class, toSearch).setup().get();

        // The category rows: tap 現場種別 and tick 新築 (type 1) on the picker.
        RecyclerView categories = Session.laidOut(search.findViewById(R.id.site_search_category_view));
        // Ends as the last laid-out row named after the site-type category; if none matches it
        // stays null and the click below throws.
        View typeRow = null;
        for (int i = 0; i < categories.getChildCount(); i++)
            if (app.getString(R.string.search_category_site_type).contentEquals(
                    ((TextView) categories.getChildAt(i).findViewById(R.id.search_category_name)).getText()))
                typeRow = categories.getChildAt(i);
        typeRow.performClick();
        Intent toPicker = shadowOf(search).getNextStartedActivity();
        assertNotNull(app.getPackageManager().resolveActivity(toPicker, 0));
        SiteSearchSelectActivity picker = Robolectric.buildActivity(SiteSearchSelectActivity.class, toPicker).setup().get();
        RecyclerView items = Session.laidOut(picker.findViewById(R.id.site_search_selection_view));
        // Every row labelled 新築 is clicked, which ticks it.
        for (int i = 0; i < items.getChildCount(); i++)
            if ("新築".contentEquals(((TextView) items.getChildAt(i).findViewById(R.id.item_text)).getText()))
                items.getChildAt(i).performClick();
        picker.findViewById(R.id.site_search_select_submit_btn).performClick();
        // Submitting must finish the picker; its result then goes back to the search screen by
        // hand.
        assertTrue(picker.isFinishing());
        shadowOf(search).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        search.findViewById(R.id.site_search_submit_btn).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The search result is handed back with the intent that started the search screen, so the
        // list fragment receives the chosen filter.
        shadowOf(main).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());

        // Only new builds (type 1) are left; the renovations, such as 鈴木様邸, are gone.
        View screen = list.getView();
        // The wait needs rows present and none containing リフォーム, so the unfiltered rows from
        // before cannot end it.
        assertTrue(Screen.waitFor(() -> rows(screen) > 0 && names(screen).stream().noneMatch(n -> n.contains("リフォーム"))));
        assertTrue(names(screen).contains("佐藤様邸 新築工事"));
        assertFalse(names(screen).contains("鈴木様邸 リフォーム工事"));
    }

    @Test
    public void aStatusUntickedBeforeTypingAKeywordStaysUntickedInTheResult() {
        MainActivity main = Session.openMain(app);
        allSites(main).getView().findViewById(R.id.advanced_search_btn).performClick();
        SiteSearchActivity search = Robolectric.buildActivity(SiteSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView categories = Session.laidOut(search.findViewById(R.id.site_search_category_view));
        for (int i = 0; i < categories.getChildCount(); i++)
            if (app.getString(R.string.search_category_site_status).contentEquals(
                    ((TextView) categories.getChildAt(i).findViewById(R.id.search_category_name)).getText()))
                categories.getChildAt(i).performClick();
        SiteSearchSelectActivity picker = Robolectric.buildActivity(SiteSearchSelectActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();

        // Every status comes ticked; 完工 is unticked first, then a keyword that still matches it narrows the list.
        RecyclerView items = Session.laidOut(picker.findViewById(R.id.site_search_selection_view));
        for (int i = 0; i < items.getChildCount(); i++)
            if ("完工".contentEquals(((TextView) items.getChildAt(i).findViewById(R.id.item_text)).getText()))
                items.getChildAt(i).performClick();
        ((SearchView) picker.findViewById(R.id.site_search_keyword_filter)).setQuery("工", false);
        picker.findViewById(R.id.site_search_select_submit_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result holds only id 3: 完工, unticked before the keyword was typed, stays out even
        // though the keyword matches it.
        assertEquals(List.of(3), shadowOf(picker).getResultIntent().getIntegerArrayListExtra("selectedIds"));
    }

    @Test
    public void aConstructionStartDatePickedOnTheSearchScreenExcludesEarlierSites() {
        MainActivity main = Session.openMain(app);
        SiteListFragment2 list = allSites(main);
        list.getView().findViewById(R.id.advanced_search_btn).performClick();
        Intent toSearch = shadowOf(main).getNextStartedActivity();
        SiteSearchActivity search = Robolectric.buildActivity(SiteSearchActivity.class, toSearch).setup().get();

        // The first date row (construction date, from): the date dialog, 1 December 2024.
        ((View) search.findViewById(R.id.construction_date_from_ic).getParent()).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is the twelfth month, matching the formatted
        // text waited for below.
        picker.updateDate(2024, 11, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screen.waitFor(() -> Screen.texts(search).contains("2024年12月1日")));

        search.findViewById(R.id.site_search_submit_btn).performClick();
        shadowOf(main).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        View screen = list.getView();
        // The wait ends only once the new site list has loaded without 佐藤様邸 新築工事.
        assertTrue(Screen.waitFor(() -> rows(screen) > 0 && !names(screen).contains("佐藤様邸 新築工事")));
        RecyclerView shown = Session.laidOut(screen.findViewById(R.id.site_list));
        for (int i = 0; i < shown.getChildCount(); i++) {
            String from = ((TextView) shown.getChildAt(i).findViewById(R.id.site_construction_date_view)).getText().toString();
            // Shown dates are year-month-day with zero padding, so string order is date order and
            // no row may sort before the chosen day.
            assertTrue(from, from.compareTo("2024-12-01") >= 0);
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // The test needs more than one 20-row page of sites in the place for the whole-site list.
        int total = sitesOf("1001", false);
        assertTrue(total > 20);
        MainActivity main = Session.openMain(app);
        View list = allSites(main).getView();
        assertEquals(20, rows(list));

        // The user scrolls down the list; the next page is asked for once the rows move.
        RecyclerView recycler = Session.laidOut(list.findViewById(R.id.site_list));
        // Each attempt scrolls a further 150 pixels and then compares the adapter count with the
        // total, so scrolling goes on, with the looper idled in between, until the later page has
        // loaded.
        assertTrue(Screen.waitFor(() -> {
            recycler.scrollBy(0, 150);
            return rows(list) == total;
        }));
        assertEquals(total, rows(list));
    }
}
