/*
 * Tests a site's hub screen opened from MainActivity. The first test checks the name, the notice,
 * four entry areas and the site_views row recorded for site 4, then opens the photo categories.
 * The second turns off three role flags and the schedule_option of the sites config before opening
 * site 5, and expects the same four entries to be GONE.
 */
package jp.evralin.dandoliworks.siteinfo;

import static jp.evralin.dandoliworks.siteinfo.SiteScreens.click;
import static jp.evralin.dandoliworks.siteinfo.SiteScreens.role;
import static jp.evralin.dandoliworks.siteinfo.SiteScreens.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment4;
import jp.evralin.dandoliworks.view.sites.photocategory.SitePhotoCategoryFragment;
import stubs.server.ApiServer;
import stubs.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A site's hub. */
@RunWith(RobolectricTestRunner.class)
public class SiteHubTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = SiteScreens.startSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String name(int siteId) {
        // Read from the store because SiteScreens.hub needs both the id and the name.
        return Store.str(server.store().get("sites", siteId), "name");
    }

    @Test
    public void hubShowsTheNoticeAndOpensTheSiteAreas() {
        MainActivity activity = SiteScreens.main();
        View hub = SiteScreens.hub(activity, 4, name(4)).requireView();

        assertEquals(name(4), text(hub, R.id.site_name_view));
        assertEquals("足場の設置は4月10日です。近隣への挨拶をお願いします。", text(hub, R.id.site_notice));
        for (int entry : new int[]{R.id.site_document_container, R.id.report_container, R.id.frame3, R.id.frame4})
            assertEquals(View.VISIBLE, hub.findViewById(entry).getVisibility());
        // the server recorded the visit (the home screen's recent sites list it)
        assertEquals(1, server.store().where("site_views", "site_id", 4).size());

        click(hub.findViewById(R.id.site_photo_container));
        SiteScreens.shown(activity, SitePhotoCategoryFragment.class);
    }

    @Test
    public void entriesWhoseRoleOrOptionIsOffAreHidden() {
        // The flags and the option are changed before MainActivity and the hub are built, so the
        // hub sees them when it opens.
        role(server, "site_document_show", false);
        role(server, "site_construction_report_show", false);
        role(server, "inspection", false);
        SiteScreens.sitesConfig(server).addProperty("schedule_option", 0);
        MainActivity activity = SiteScreens.main();
        SiteInfoFragment4 fragment = SiteScreens.hub(activity, 5, name(5));
        View hub = fragment.requireView();

        for (int entry : new int[]{R.id.site_document_container, R.id.report_container, R.id.frame3, R.id.frame4})
            assertEquals(View.GONE, hub.findViewById(entry).getVisibility());
        // site 5 has no notice
        assertEquals("お知らせはありません", text(hub, R.id.site_notice));
    }
}
