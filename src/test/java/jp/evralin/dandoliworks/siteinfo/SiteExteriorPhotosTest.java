/*
 * Tests the exterior photo list and the map file list of site 4, and the photo detail screen both
 * of them open. setUp grants camera, storage and audio permissions so most flows skip permission
 * prompts; one test denies storage writes to drive the request path. exteriors() counts the
 * owner's site_image array in the server store, which starts at two photos, while the on-screen
 * list shows one more item for the add slot. Uploads, deletes and reloads finish later, so results
 * are awaited with waitFor.
 */
package jp.evralin.dandoliworks.siteinfo;

import static jp.evralin.dandoliworks.siteinfo.SiteScreens.click;
import static jp.evralin.dandoliworks.siteinfo.SiteScreens.text;
import static jp.evralin.dandoliworks.siteinfo.SiteScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.common.helpers.MediaIntentHelper;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment5;
import jp.evralin.dandoliworks.view.sites.info.SitePhotoDetailFragment;
import stubs.server.ApiServer;
import stubs.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The exterior photos (view, download, delete, add) and the map files of a site. */
@RunWith(RobolectricTestRunner.class)
public class SiteExteriorPhotosTest {
    private ApiServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = SiteScreens.startSignedIn();
        // Granted before any screen opens; the share-permission test later denies
        // WRITE_EXTERNAL_STORAGE alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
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

    private int exteriors() {
        // Reads the store each time, so it reflects deletes and uploads made through the app.
        return server.store().get("sites", 4).getAsJsonObject("owner").getAsJsonArray("site_image").size();
    }

    @Test
    public void anExteriorPhotoIsShownDownloadedAndDeleted() {
        View details = details();
        // Row 0 is the first exterior photo, and tapping its image opens SitePhotoDetailFragment.
        click(SiteScreens.row(details.findViewById(R.id.exterior_recycler), 0).findViewById(R.id.site_info_image));
        View photo = SiteScreens.shown(activity, SitePhotoDetailFragment.class).requireView();
        assertEquals("exterior_front.png", text(photo, R.id.file_name));
        assertEquals("山田 太郎", text(photo, R.id.creator));

        click(photo.findViewById(R.id.share_btn));
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // With storage permission granted, share queues exactly one DownloadManager request whose
        // URI ends in the file's upload path.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().endsWith("uploads/files/3/exterior_front.png"));

        // Delete asks for confirmation first; after the success dialog, the owner's site_image
        // array drops from 2 to 1.
        click(photo.findViewById(R.id.delete_btn));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "削除しました".equals(SiteScreens.dialogMessage()));
        assertEquals(1, exteriors());
    }

    // The storage permission asked for on the share button
    @Test
    public void grantingTheStoragePermissionDownloadsTheSharedPhoto() {
        Application app = RuntimeEnvironment.getApplication();
        // Denying storage writes before the click makes share ask for the permission instead of
        // downloading at once.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View details = details();
        click(SiteScreens.row(details.findViewById(R.id.exterior_recycler), 0).findViewById(R.id.site_info_image));
        View photo = SiteScreens.shown(activity, SitePhotoDetailFragment.class).requireView();

        click(photo.findViewById(R.id.share_btn));
        // The test grants the permission itself and calls onRequestPermissionsResult with the
        // recorded request code and permissions, since the download waits for that result.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download request is made after the result is handled, so the count is polled.
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().endsWith("uploads/files/3/exterior_front.png"));
    }

    // A customer with no name: the server refuses any update of it, the delete included
    @Test
    public void aRefusedDeleteLeavesThePhotoInTheDetails() {
        // Emptying the owner's name in the store before the screen opens is what makes the delete
        // below fail.
        server.store().get("sites", 4).getAsJsonObject("owner").addProperty("name", "");
        View details = details();
        click(SiteScreens.row(details.findViewById(R.id.exterior_recycler), 0).findViewById(R.id.site_info_image));
        View photo = SiteScreens.shown(activity, SitePhotoDetailFragment.class).requireView();

        click(photo.findViewById(R.id.delete_btn));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // The loading bar turning invisible marks the end of the refused request; no success
        // dialog is expected here.
        waitFor(() -> photo.findViewById(R.id.block_loading_bar).getVisibility() == View.INVISIBLE);

        // Back returns to SiteInfoFragment5; once its scroll view is visible again, the list still
        // holds 3 items (two photos and the add slot) and the store still has 2.
        activity.onBackPressed();
        View back = SiteScreens.shown(activity, SiteInfoFragment5.class).requireView();
        waitFor(() -> back.findViewById(R.id.site_info_scroll) != null
                && back.findViewById(R.id.site_info_scroll).getVisibility() == View.VISIBLE);
        RecyclerView list = back.findViewById(R.id.exterior_recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(2, exteriors());
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploadedAsAnExteriorAndOpens() throws Exception {
        View details = details();
        RecyclerView list = details.findViewById(R.id.exterior_recycler);
        // Row 2 is the add slot after the two photos, and tapping it opens a dialog that offers
        // the camera.
        click(SiteScreens.row(list, 2).findViewById(R.id.site_info_image_container));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.camera));

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent is never run, so the test writes an 8x8 PNG at the path
        // MediaIntentHelper holds, which gives the upload a file to send.
        try (FileOutputStream out = new FileOutputStream(MediaIntentHelper.Companion.getCurrentPhotoPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The uploads count is taken before the result arrives, so the later check can require
        // exactly one new upload.
        int uploads = server.store().list("uploads").size();
        // Returning RESULT_OK reports a successful capture, and the upload and the new exterior
        // entry follow from it.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());

        // The store reaches 3 exteriors first, and then the list reloads to 4 items: three photos
        // and the add slot.
        waitFor(() -> exteriors() == 3);
        assertEquals(uploads + 1, server.store().list("uploads").size());
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        // the new photo tapped: its detail names who uploaded it
        click(SiteScreens.row(list, 2).findViewById(R.id.site_info_image));
        View photo = SiteScreens.shown(activity, SitePhotoDetailFragment.class).requireView();
        // The creator shown is compared with the name of user 1 in the store.
        assertEquals(Store.str(server.store().get("users", 1), "name"), text(photo, R.id.creator));
    }

    @Test
    public void aMapFileOpensInTheViewer() {
        View details = details();
        click(SiteScreens.row(details.findViewById(R.id.map_recycler), 0).findViewById(R.id.site_info_image));
        View map = SiteScreens.shown(activity, SitePhotoDetailFragment.class).requireView();
        assertEquals("map.png", text(map, R.id.file_name));
        // Map files open the same detail fragment, but with shooter_container GONE.
        assertEquals(View.GONE, map.findViewById(R.id.shooter_container).getVisibility());
    }
}
