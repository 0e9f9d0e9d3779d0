/*
 * Checks that photos queued while offline are sent once the network returns. The test signs in,
 * opens MainActivity and reports no network. It then writes a JPEG and a queue row straight into
 * the Room database. Finally it reports a connection and waits until the server holds the photo
 * and the queue for user "1" is empty. The test changes the connection only through network().
 */
package jp.evralin.dandoliworks.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.room.Room;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import jp.evralin.dandoliworks.domain.data.db.AppDatabase;
import jp.evralin.dandoliworks.domain.data.db.OriginalSitePhotoMultipleQueue;
import jp.evralin.dandoliworks.support.Screen;
import jp.evralin.dandoliworks.support.Session;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network receiver: a reconnect sends the photos queued while the device was offline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ReconnectUploadTest {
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
     * Sets the active network, calls Screen.online and settles for 200 ms so the app can react
     * before the next step.
     */
    private void network(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only CONNECTED maps to a connected detailed state; any other state counts as
        // disconnected.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // The shadow network is wifi, subtype 0, marked available, with the given state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
        Screen.online(app);
        Screen.settle(200);
    }

    /**
     * Counts the server's photos of site 1 whose desc equals the given text. The offline photo's
     * text appears only once, so 0 or 1 tells whether it was sent, and more would mean it was sent
     * twice.
     */
    private int photosOfSite1(String desc) {
        int n = 0;
        for (JsonObject p : server.store().where("site_photos", "site_id", 1))
            if (desc.equals(p.get("desc").getAsString())) n++;
        return n;
    }

    @Test
    public void aReconnectSendsThePhotosQueuedWhileOffline() throws Exception {
        MainActivity main = Session.openMain(app);
        network(NetworkInfo.State.DISCONNECTED);

        // A photo taken offline waits in the upload queue (site 1, category 着工前).
        File photo = new File(app.getFilesDir(), "offline_photo.jpg");
        // A 90 by 60 bitmap in one colour is enough to write a real JPEG file to disk.
        Bitmap bitmap = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> media = new ArrayList<>();
        media.add(photo.getPath());
        // The queued row can only reach the upload if the app reads its queue from this same
        // database name.
        AppDatabase db = Room.databaseBuilder(app, AppDatabase.class, "fieldsite-db").build();
        // Room refuses queries on the main thread unless the builder allows them, so the upsert
        // runs on the io scheduler and blockingAwait waits for it.
        Completable.fromAction(() -> db.photoMultipleQueueDao().upsert(new OriginalSitePhotoMultipleQueue(
                0, "1", 1, null, 401, "オフラインで撮影", "", 1, media, "0", 0))).subscribeOn(Schedulers.io()).blockingAwait();
        // While still offline, nothing may have reached the server.
        assertEquals(0, photosOfSite1("オフラインで撮影"));

        network(NetworkInfo.State.CONNECTED);
        // The count must be exactly one, so the reconnect sends the queued photo once and not
        // twice.
        assertTrue(Screen.waitFor(() -> photosOfSite1("オフラインで撮影") == 1));
        assertTrue(Screen.waitFor(() -> db.photoMultipleQueueDao().findByUserId("1").subscribeOn(Schedulers.io()).blockingGet().isEmpty()));
        List<OriginalSitePhotoMultipleQueue> left = db.photoMultipleQueueDao().findByUserId("1").subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(0, left.size());
        // Closing the database and finishing the activity keeps them from outliving the test.
        db.close();
        main.finish();
    }
}
