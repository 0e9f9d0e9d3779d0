/*
 * Tests the map and telephone actions on the details screen of site 4, reached from MainActivity
 * through that site's hub. details() rebuilds the screen and sets the activity field that the
 * tests read started intents from, so it must run before any shadowOf(activity) call. The two map
 * tests differ only in whether an activity that handles geo: views is registered with the package
 * manager.
 */
package jp.evralin.dandoliworks.siteinfo;

import static jp.evralin.dandoliworks.siteinfo.SiteScreens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.MainActivity;
import stubs.server.ApiServer;
import stubs.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Locate the site on the map and dial its customer. */
@RunWith(RobolectricTestRunner.class)
public class SiteContactTest {
    private ApiServer server;
    /**
     * Set by details(), and null until it runs.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        server = SiteScreens.startSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View details() {
        activity = SiteScreens.main();
        // The hub is looked up by id and by name, and the name is read from the server store.
        String name = Store.str(server.store().get("sites", 4), "name");
        return SiteScreens.details(activity, SiteScreens.hub(activity, 4, name)).requireView();
    }

    @Test
    public void theMapButtonOpensTheMapsAppAtTheSite() {
        // Registering this component with an ACTION_VIEW, CATEGORY_DEFAULT filter on the geo
        // scheme makes the maps app appear installed; this is done before the screen opens.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, geo);
        View details = details();

        click(details.findViewById(R.id.common_data_map_button));
        Intent map = shadowOf(activity).getNextStartedActivity();
        // The geo URI repeats the coordinates in its q parameter, and the intent is aimed at the
        // maps package directly.
        assertEquals("geo:35.64,139.65?q=35.64,139.65", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
    }

    @Test
    public void withoutTheMapsAppTheButtonSaysSo() {
        View details = details();
        click(details.findViewById(R.id.common_data_map_button));
        // With no such activity registered, nothing is started and a dialog shows the message.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Google マップがインストールされていません", SiteScreens.dialogMessage());
    }

    @Test
    public void theTelephoneAndMobileIconsDialTheCustomer() {
        View details = details();
        click(details.findViewById(R.id.secret_tel_image));
        Intent tel = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing a call; the
        // telephone icon dials the landline and the mobile icon the mobile number.
        assertEquals(Intent.ACTION_DIAL, tel.getAction());
        assertEquals("tel:03-5555-0004", tel.getDataString());

        click(details.findViewById(R.id.secret_mobil_image));
        assertEquals("tel:090-1111-0004", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
