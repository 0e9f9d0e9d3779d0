/*
 * Reads site 4's notice on its detail screen, edits it in the notice editor and checks that the
 * save reaches the store and shows again on the detail screen. A second test switches off the
 * site_message_edit role and expects the detail screen's edit button to be hidden. setUp starts a
 * signed-in server per test and tearDown stops it, so a role change or a saved notice never
 * carries over to another test.
 */
package jp.evralin.dandoliworks.siteinfo;

import static jp.evralin.dandoliworks.siteinfo.SiteScreens.click;
import static jp.evralin.dandoliworks.siteinfo.SiteScreens.text;
import static jp.evralin.dandoliworks.siteinfo.SiteScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment4;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment6;
import jp.evralin.dandoliworks.view.sites.info.SiteNoticeDetailFragment;
import stubs.server.ApiServer;
import stubs.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Read the site notice and edit it. */
@RunWith(RobolectricTestRunner.class)
public class SiteNoticeTest {
    /**
     * The notice seeded for site 4; both the detail text and the editor's initial content must
     * equal it.
     */
    private static final String NOTICE = "足場の設置は4月10日です。近隣への挨拶をお願いします。";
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
     * Finds site 4's home row by its stored name, opens the hub, taps the notice button and waits
     * for the detail fragment to be resumed on top; MainActivity must already be open.
     */
    private SiteNoticeDetailFragment openNotice(MainActivity activity) {
        SiteInfoFragment4 hub = SiteScreens.hub(activity, 4, Store.str(server.store().get("sites", 4), "name"));
        click(hub.requireView().findViewById(R.id.site_notice_button));
        return SiteScreens.shown(activity, SiteNoticeDetailFragment.class);
    }

    @Test
    public void noticeIsReadAndSavedFromItsEditor() {
        MainActivity activity = SiteScreens.main();
        View detail = openNotice(activity).requireView();
        assertEquals(NOTICE, text(detail, R.id.site_notice_detail_notice));

        click(detail.findViewById(R.id.site_notice_detail_button));
        // The editor is a separate top fragment that must show the same notice text the detail
        // screen displayed.
        View editor = SiteScreens.shown(activity, SiteInfoFragment6.class).requireView();
        EditText notice = editor.findViewById(R.id.site_notice_edit_notice);
        assertEquals(NOTICE, notice.getText().toString());
        notice.setText("明日は雨天のため作業を中止します。");
        click(activity.findViewById(R.id.toolbar_edit_btn));

        // Waiting for the 保存しました dialog makes sure the server has answered before the store is
        // read.
        waitFor(() -> "保存しました".equals(SiteScreens.dialogMessage()));
        assertEquals("明日は雨天のため作業を中止します。", Store.str(server.store().get("sites", 4), "notification"));
        // Dismissing the dialog goes back to the detail fragment; its text is waited for rather
        // than checked at once, since it may update after the fragment resumes.
        ShadowDialog.getLatestDialog().dismiss();
        View back = SiteScreens.shown(activity, SiteNoticeDetailFragment.class).requireView();
        waitFor(() -> "明日は雨天のため作業を中止します。".equals(text(back, R.id.site_notice_detail_notice)));
    }

    @Test
    public void withoutTheNoticeRoleTheEditButtonIsHidden() {
        // The role is switched off in the served sites config before MainActivity starts, and
        // main() waits for that config to be cached, so the app sees the change.
        SiteScreens.role(server, "site_message_edit", false);
        MainActivity activity = SiteScreens.main();
        View detail = openNotice(activity).requireView();
        // The hidden button is expected as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.site_notice_detail_button).getVisibility());
    }
}
