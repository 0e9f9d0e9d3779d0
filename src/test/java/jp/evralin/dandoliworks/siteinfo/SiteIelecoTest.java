package jp.evralin.dandoliworks.siteinfo;

import static jp.evralin.dandoliworks.siteinfo.SiteScreens.click;
import static jp.evralin.dandoliworks.siteinfo.SiteScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import java.util.List;

import com.google.gson.JsonObject;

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
import org.robolectric.shadows.ShadowDialog;

/** Open the site in the IELECO companion app, or its store page when it is missing. */
@RunWith(RobolectricTestRunner.class)
public class SiteIelecoTest {
    /**
     * Used to register the launcher activity and to check both the started intent's package and
     * the store URL.
     */
    private static final String IELECO = "com.dandoliworks.dandoliieleco";
    private ApiServer server;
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
        String name = Store.str(server.store().get("sites", 4), "name");
        return SiteScreens.details(activity, SiteScreens.hub(activity, 4, name)).requireView();
    }

    @Test
    public void theAppOpensOnTheSiteWithAFreshToken() {
        // A component in this package with a MAIN and LAUNCHER filter makes the app appear
        // installed; without it, the missing-app path runs.
        ComponentName launcher = new ComponentName(IELECO, IELECO + ".MainActivity");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, main);
        View details = details();

        click(details.findViewById(R.id.iereco_button));
        // The intent is polled for, and the first non-null result is kept in a one-element array
        // because a lambda cannot assign a local variable.
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        List<JsonObject> tokens = server.store().list("ieleco_tokens");
        // Exactly one token row is created, and its value is what the link carries after site id
        // 4.
        assertEquals(1, tokens.size());
        assertEquals("ieleco://4?token=" + Store.str(tokens.get(0), "ieleco_token"), opened[0].getDataString());
        assertEquals(IELECO, opened[0].getPackage());
        // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task.
        assertTrue((opened[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void withoutTheAppItsStorePageOpens() {
        View details = details();
        click(details.findViewById(R.id.iereco_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("IELECO アプリがインストールされていません。ストアを開きます。", SiteScreens.dialogMessage());

        // The positive button opens the store page for the package, and this path requests no
        // IELECO token.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("https://play.google.com/store/apps/details?id=" + IELECO,
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(0, server.store().list("ieleco_tokens").size());
    }
}
