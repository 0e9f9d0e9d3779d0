/*
 * Tests the two-step media pick. MediaGalleryPickerActivity lists albums from the media store and
 * returns the chosen one. MediaImagePickerActivity then shows that album's images and returns the
 * picked file paths, up to a limit. Queries go to MediaStoreProvider, a ContentProvider registered
 * under the "media" authority that keeps its rows in an in-memory SQLite table. setUp fills that
 * table with four small JPEG files written to a temporary folder, and row clicks and waits reuse
 * the helpers of UserSelectActivityTest.
 */
package jp.evralin.dandoliworks.common;

import static jp.evralin.dandoliworks.common.UserSelectActivityTest.clickRow;
import static jp.evralin.dandoliworks.common.UserSelectActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.common.media.MediaGalleryPickerActivity;
import jp.evralin.dandoliworks.view.common.media.MediaImagePickerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {
    /** The device's media store: one table answering the images and files queries with real SQL. */
    public static final class MediaStoreProvider extends ContentProvider {
        /**
         * Created in onCreate; query and insert both use it, so a query sees every row inserted
         * during the test.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, and setUp builds a new provider for each
            // test, so each test starts from an empty table.
            db = SQLiteDatabase.create(null);
            // One table serves every content URI because query and insert ignore the uri. Its
            // columns use the names of the MediaStore constants in addImage, so the pickers'
            // projections and selections run against it as written.
            db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT,"
                    + " date_added INTEGER, media_type INTEGER, mime_type TEXT, duration INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The caller's projection, selection, arguments and sort order pass straight to
            // SQLite; group-by and having are always null.
            return db.query("media", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given URI, so the insert returns the new item's
            // URI; SQLiteDatabase.insert returns -1 on failure, and that value would then be the
            // last path segment.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("media", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero affected rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        // Registers the provider under the "media" authority that the MediaStore URIs use, so
        // queries made through the content resolver reach this table.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        // The date_added values make IMG_003 the newest image. They also put the Camera bucket,
        // whose newest image is 300, ahead of Screenshots at 150.
        addImage("Camera", "IMG_001.jpg", 100);
        addImage("Camera", "IMG_002.jpg", 200);
        addImage("Camera", "IMG_003.jpg", 300);
        addImage("Screenshots", "shot.jpg", 150);
    }

    private void addImage(String bucket, String name, long added) throws IOException {
        File file = new File(folder.getRoot(), name);
        // A real 4x4 JPEG is written, so the path stored in _data points at a decodable image
        // file.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        v.put(MediaStore.Images.Media.DATE_ADDED, added);
        v.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        v.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/jpeg");
        // The insert goes through the application's content resolver to MediaStoreProvider.insert.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * Rebuilds the absolute path that addImage stored for a file name, for comparison with the
     * picker's result.
     */
    private String path(String name) {
        return new File(folder.getRoot(), name).getAbsolutePath();
    }

    @Test
    public void albumThenImagesPickedFromTheMediaStoreComeBackToTheCaller() {
        // The album list: one row a bucket, newest bucket first.
        Intent albums = new Intent(RuntimeEnvironment.getApplication(), MediaGalleryPickerActivity.class).putExtra("limit", 10);
        MediaGalleryPickerActivity gallery = Robolectric.buildActivity(MediaGalleryPickerActivity.class, albums).setup().get();
        RecyclerView buckets = gallery.findViewById(R.id.media_gallery_list);
        // The count is polled because the gallery fills its list after setup returns; two rows
        // means one row per bucket.
        waitFor(() -> buckets.getAdapter().getItemCount() == 2);
        // Row 0 is the Camera bucket, because it holds the newest image.
        clickRow(buckets, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent album = shadowOf(gallery).getResultIntent();
        assertEquals("Camera", album.getStringExtra("name"));

        // The caller opens the image grid for that album, as the comment and photo screens do.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), MediaImagePickerActivity.class)
                .putExtra("name", album.getStringExtra("name"))
                .putExtra("path", album.getStringExtra("path"))
                .putExtra("limit", 2);
        // The limit of 2 caps how many images can be picked and is also shown in the title.
        MediaImagePickerActivity picker = Robolectric.buildActivity(MediaImagePickerActivity.class, pick).setup().get();
        RecyclerView images = picker.findViewById(R.id.media_image_list);
        waitFor(() -> images.getAdapter().getItemCount() == 3);

        clickRow(images, 0); // IMG_003, the newest
        clickRow(images, 2); // IMG_001
        clickRow(images, 1); // a third one is over the limit of 2 and stays unpicked
        // The title is the album name followed by the picked count over the limit.
        assertEquals("Camera(2/2)", ((TextView) picker.findViewById(R.id.modal_title)).getText().toString());
        picker.findViewById(R.id.modal_continue_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<String> chosen = shadowOf(picker).getResultIntent().getStringArrayListExtra("images");
        // The result lists paths in click order, not row order: the newest image first, then the
        // oldest.
        assertEquals(List.of(path("IMG_003.jpg"), path("IMG_001.jpg")), chosen);
    }
}
