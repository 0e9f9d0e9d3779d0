/*
 * Tests the details screen of site 4: the fields and lists it shows, a row hidden through
 * site_display_items, and the role flags that hide edit controls. details() waits until the
 * manager, worker and casts progress bars are all INVISIBLE, so list counts and button states are
 * read only after those loads end. Tests that change store data do so before calling details(), so
 * the screen reads the changed data when it opens.
 */
package jp.evralin.dandoliworks.siteinfo;

import static jp.evralin.dandoliworks.siteinfo.SiteScreens.role;
import static jp.evralin.dandoliworks.siteinfo.SiteScreens.text;
import static jp.evralin.dandoliworks.siteinfo.SiteScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.sites.info.SiteManagerFragment;
import stubs.server.ApiServer;
import stubs.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A site's details; the role flags that hide its edit buttons. */
@RunWith(RobolectricTestRunner.class)
public class SiteDetailsTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = SiteScreens.startSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Set by details(), which every test calls.
     */
    private MainActivity activity;

    private View details() {
        activity = SiteScreens.main();
        String name = Store.str(server.store().get("sites", 4), "name");
        View details = SiteScreens.details(activity, SiteScreens.hub(activity, 4, name)).requireView();
        // The condition checks for INVISIBLE specifically, so a bar set to GONE would keep the
        // wait going; all three must finish before the method returns.
        waitFor(() -> details.findViewById(R.id.manager_data_progress).getVisibility() == View.INVISIBLE
                && details.findViewById(R.id.worker_data_progress).getVisibility() == View.INVISIBLE
                && details.findViewById(R.id.casts_data_progress).getVisibility() == View.INVISIBLE);
        return details;
    }

    private static int count(View root, int listId) {
        // Counts adapter items, which can include rows that are not data, such as the add slot in
        // the exterior list.
        return ((RecyclerView) root.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void detailsShowTheSiteItsCustomerAndItsPeople() {
        View details = details();
        JsonObject site = server.store().get("sites", 4);

        assertEquals(Store.str(site, "name"), text(details, R.id.common_site_name));
        assertEquals("新築", text(details, R.id.common_data_type));
        assertEquals(Store.str(site, "office_name"), text(details, R.id.common_data_office));
        assertEquals("2024年5月5日", text(details, R.id.date_data_start));
        assertEquals("中村 様", text(details, R.id.customer_name));
        assertEquals("〒150-0004", text(details, R.id.common_data_post));
        assertEquals("03-5555-0004", text(details, R.id.secret_telephone_number));
        // Two floor items and one map item come from the store's data for site 4.
        assertEquals(2, count(details, R.id.floor_recycler));
        assertEquals(1, count(details, R.id.map_recycler));
        // two exterior photos and the add button
        assertEquals(3, count(details, R.id.exterior_recycler));
        // The manager count is compared with the store's site_managers rows for site 4 rather than
        // with a fixed number.
        assertEquals(server.store().where("site_managers", "site_id", 4).size(), count(details, R.id.manager_recycler));
        for (int button : new int[]{R.id.common_data_button, R.id.customer_edit_button, R.id.manager_edit_button,
                R.id.casts_edit_button, R.id.worker_edit_button})
            assertEquals(View.VISIBLE, details.findViewById(button).getVisibility());

        // the managers have loaded, so their edit button opens the managers screen
        SiteScreens.click(details.findViewById(R.id.manager_edit_button));
        SiteScreens.shown(activity, SiteManagerFragment.class);
    }

    @Test
    public void anOfficeItemSetHiddenHidesTheOfficeRow() {
        // Every display item with site_item_type 50 is made invisible before the screen opens;
        // isShown is false when the view or any ancestor is not visible.
        for (JsonObject item : server.store().where("site_display_items", "site_item_type", 50)) item.addProperty("visible", false);
        View details = details();
        assertFalse(details.findViewById(R.id.common_data_office).isShown());
    }

    @Test
    public void roleFlagsOffHideTheEditButtonsAndTheAddPhotoSlot() {
        // role sets each named flag to false in the store before the details screen loads.
        for (String r : new String[]{"site_info_edit", "customer_info_edit", "site_manager_add", "site_worker_edit"})
            role(server, r, false);
        View details = details();

        for (int button : new int[]{R.id.common_data_button, R.id.customer_edit_button, R.id.manager_edit_button,
                R.id.casts_edit_button, R.id.worker_edit_button})
            assertEquals(View.INVISIBLE, details.findViewById(button).getVisibility());
        // With the photo-adding flag off, only the two photos remain, the 3 items seen earlier
        // minus the add slot.
        assertEquals(2, count(details, R.id.exterior_recycler));
    }
}
