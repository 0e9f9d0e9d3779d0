/*
 * Robolectric tests that drive MainActivity's site-photo screens against the ApiServer from
 * StandIn.start, then check both what the screens show and what ends up in the server's store.
 * Each test gets a fresh server, activity and granted media permissions from setUp, and tearDown
 * stops the server and resets the Rx plugin hooks. Navigation helpers build on each other, from
 * the categories to the 基礎工事 list to one photo's detail, and each one waits until its list has
 * loaded before it returns. Other helpers write PNG files, seed pending device photos into
 * preferences, put rows into the Room upload queue through the view model's DAO, and toggle
 * connectivity so the queue sends.
 */
package jp.evralin.dandoliworks.photos;

import static jp.evralin.dandoliworks.photos.MainScreen.row;
import static jp.evralin.dandoliworks.photos.MainScreen.top;
import static jp.evralin.dandoliworks.photos.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.data.db.OriginalSitePhotoMultipleQueue;
import jp.evralin.dandoliworks.domain.data.prefs.SitePhotoPreferences;
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences;
import jp.evralin.dandoliworks.domain.models.Selection;
import jp.evralin.dandoliworks.support.Screen;
import jp.evralin.dandoliworks.support.Session;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.common.comment.CommentActivity;
import jp.evralin.dandoliworks.view.common.helpers.FullscreenVideoPlayer;
import jp.evralin.dandoliworks.view.common.media.MediaGalleryPickerActivity;
import jp.evralin.dandoliworks.view.common.media.MediaImagePickerActivity;
import jp.evralin.dandoliworks.view.notification.NotificationFragment;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment4;
import jp.evralin.dandoliworks.view.sites.photo.SitePhotoListFragment;
import jp.evralin.dandoliworks.view.sites.photocategory.SitePhotoCategoryFragment;
import jp.evralin.dandoliworks.view.sites.photodetail.PhotoViewDialogFragment;
import jp.evralin.dandoliworks.view.sites.photodetail.SitePhotoDetailFragment;
import jp.evralin.dandoliworks.view.sites.sortselection.SortSelectionActivity;
import jp.evralin.dandoliworks.viewmodel.SitePhotoUploadViewModel;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 27-32: a site's photos, from the category list the site hub opens (site 1, place 1001). */
@RunWith(RobolectricTestRunner.class)
public class SitePhotosTest {
    /**
     * The Robolectric application is shared by the server, preferences, file helpers and system
     * services, so every helper writes into the same context the activity reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The server has to exist first because MainScreen.start takes it to launch the activity.
        server = StandIn.start(app);
        activity = MainScreen.start(server);
        // Granted up front so the gallery, camera and download flows are not stopped by a runtime
        // permission request in the middle of a test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Stopping the server and resetting both plugin classes clears hooks set during a test,
        // such as the error handler the back-stack test installs, so they cannot leak into the
        // next one.
        server.stop();
        RxAndroidPlugins.reset();
        RxJavaPlugins.reset();
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the id is
     * missing under root; both make the test fail loudly instead of comparing wrong text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The hub's photos entry: the categories of site 1. */
    private SitePhotoCategoryFragment openCategories() {
        // fromHub taps the hub entry with the given id and returns the fragment. The wait for five
        // rows makes sure the adapter holds server data before any caller reads rows.
        SitePhotoCategoryFragment fragment = MainScreen.fromHub(activity, R.id.site_photo_container, SitePhotoCategoryFragment.class);
        RecyclerView list = fragment.getView().findViewById(R.id.site_photo_category_list);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        return fragment;
    }

    /** Category 基礎工事 (402) tapped: its photos, newest first. */
    private SitePhotoListFragment openFoundation() {
        RecyclerView categories = openCategories().getView().findViewById(R.id.site_photo_category_list);
        // In the default order, category creation date ascending, row 1 is 基礎工事 (402).
        row(categories, 1).performClick();
        // Fragment transactions commit asynchronously, so the wait checks both the fragment type
        // and that its view exists before anything is looked up in it.
        waitFor(() -> top(activity) instanceof SitePhotoListFragment && top(activity).getView() != null);
        SitePhotoListFragment list = (SitePhotoListFragment) top(activity);
        RecyclerView photos = list.getView().findViewById(R.id.site_photo_list);
        // The adapter is attached only after the load, which is why it is null-checked before its
        // count; 4 is the seeded photo count of 402.
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 4);
        return list;
    }

    /** Photo i of 基礎工事 tapped: 0 = photo 6 (video), 1 = photo 5, 2 = photo 4, 3 = photo 3. */
    private SitePhotoDetailFragment openPhoto(int position) {
        // Each call walks the whole path from the hub, so a test can only open one detail this
        // way.
        RecyclerView photos = openFoundation().getView().findViewById(R.id.site_photo_list);
        row(photos, position).performClick();
        waitFor(() -> top(activity) instanceof SitePhotoDetailFragment && top(activity).getView() != null);
        return (SitePhotoDetailFragment) top(activity);
    }

    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The listener field is read by reflection, and calling onRefresh directly triggers a
        // refresh without a swipe gesture; if the library renames the field, this throws
        // NoSuchFieldException.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    private File png(String name) throws Exception {
        // A 30x30 solid blue bitmap gives a real, decodable PNG for the upload and queue paths;
        // PNG compression is lossless, so the quality value 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Photos of one category still waiting on this device, as the preferences hold them: one per file name. */
    private void pendingOnThisDevice(int statusId, String... names) {
        // The array is built by hand: the first element opens with "[" and the rest with ",". Ids
        // count down from -1, so names a and b become ids -1 and -2. The %<s specifier reuses the
        // name, so thumb_src and src point to the same path.
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < names.length; i++)
            list.append(i == 0 ? "[" : ",").append(String.format("{\"id\":%d,\"created\":\"\",\"created_crew_company_id\":0,\"created_crew_company_name\":\"\","
                    + "\"created_crew_id\":0,\"created_crew_name\":\"\",\"desc\":\"\",\"site_id\":1,\"status_id\":%d,\"status_name\":\"\","
                    + "\"is_new\":true,\"is_upd\":false,\"is_temporary\":true,\"media\":{\"file_size\":\"\",\"file_type\":\"image\","
                    + "\"is_broken\":false,\"mime_type\":\"image/png\",\"src\":\"/storage/emulated/0/DCIM/%s.png\","
                    + "\"thumb_src\":\"/storage/emulated/0/DCIM/%<s.png\",\"type\":\"image\",\"byte_size\":0,\"original_src\":\"\"}}",
                    -1 - i, statusId, names[i]));
        // commit() writes synchronously, so the list is in place before any screen opened after
        // this call reads it.
        TokenPreferences.getPreferences(app).edit().putString("temporary_thumbnails_list", list.append("]").toString()).commit();
    }

    // Counts per category, a photo still waiting on this device counted in its category
    @Test
    public void categoriesShowTheirPhotoCountsWithPendingUploads() {
        // With one pending photo in 401, the count checked for 着工前 includes it, while 402's count
        // of 4 is the server's photos alone.
        pendingOnThisDevice(401, "a");

        View view = openCategories().getView();
        RecyclerView list = view.findViewById(R.id.site_photo_category_list);
        assertEquals("佐藤様邸 新築工事", text(view, R.id.site_name_view));
        assertEquals("着工前", text(row(list, 0), R.id.site_photo_category_name));
        assertEquals("3枚", text(row(list, 0), R.id.site_photo_category_img_cnt));
        assertEquals("基礎工事", text(row(list, 1), R.id.site_photo_category_name));
        assertEquals("4枚", text(row(list, 1), R.id.site_photo_category_img_cnt));
    }

    // The chosen sort order is kept in the preferences and used the next time
    @Test
    public void theChosenSortOrderIsKeptForTheNextVisit() {
        SitePhotoCategoryFragment fragment = openCategories();
        Bundle result = new Bundle();
        // Value 4 is the stored sort id; the same id is expected back from the preferences for
        // site 1.
        result.putInt("selectedId", 4); // 名称降順
        // The sort result is delivered straight to the fragment with request code 1, skipping the
        // sort screen.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", result));
        assertEquals(4, SitePhotoPreferences.Companion.getSitePhotoCategorySort(app, 1));

        // back to the hub, and its photos entry again
        activity.onBackPressed();
        // Waiting for isResumed makes the next click act on the hub's live view rather than on one
        // being torn down.
        waitFor(() -> top(activity) instanceof SiteInfoFragment4 && top(activity).isResumed());
        top(activity).getView().findViewById(R.id.site_photo_container).performClick();
        // The top != fragment check makes sure a fresh category fragment was opened, not the old
        // one still on top.
        waitFor(() -> top(activity) instanceof SitePhotoCategoryFragment && top(activity) != fragment && top(activity).getView() != null);
        RecyclerView list = top(activity).getView().findViewById(R.id.site_photo_category_list);
        // (the activity's view model shows its last list at once, then the reloaded one)
        waitFor(() -> list.getAdapter().getItemCount() == 5 && "閲覧専用".equals(text(row(list, 0), R.id.site_photo_category_name)));
        assertEquals("上棟", text(row(list, 4), R.id.site_photo_category_name));
    }

    // The sort row opens the sort options; the one picked reorders the categories and shows on the row
    @Test
    public void theSortRowReordersTheCategories() {
        View view = openCategories().getView();
        assertEquals("並び順: カテゴリ作成日（昇順）", text(view, R.id.site_photo_category_sort));
        view.findViewById(R.id.site_photo_category_sort).performClick();
        // The sort row starts SortSelectionActivity for a result; the test builds that activity
        // itself from the captured intent.
        ShadowActivity.IntentForResult sort = shadowOf(activity).getNextStartedActivityForResult();
        Activity options = Robolectric.buildActivity(SortSelectionActivity.class, sort.intent).setup().get();
        ListView list = options.findViewById(android.R.id.list);
        assertEquals("名称降順", list.getItemAtPosition(3));
        list.performItemClick(null, 3, 3);
        // The picked option's result code and intent are relayed to the main activity as the
        // system would.
        shadowOf(activity).receiveResult(sort.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());

        RecyclerView categories = view.findViewById(R.id.site_photo_category_list);
        // The reorder happens after a reload, so the test waits for the new first row instead of
        // reading it at once.
        waitFor(() -> "閲覧専用".equals(text(row(categories, 0), R.id.site_photo_category_name)));
        assertEquals("上棟", text(row(categories, 4), R.id.site_photo_category_name));
        assertEquals("並び順: 名称（降順）", text(view, R.id.site_photo_category_sort));
    }

    // Grid or list (kept), paged by 24, pull to refresh
    @Test
    public void aCategoryListsItsPhotosInAGridOrAListPageByPage() throws Exception {
        // Adds 26 copies of photo 3 to its category: 4 + 26 = 30 photos, so with pages of 24 the
        // first load shows 24 and page 2 adds the last 6.
        for (int i = 0; i < 26; i++) {
            // deepCopy keeps the seeded row untouched, and removing id lets insert assign a new
            // one.
            JsonObject p = server.store().get("site_photos", 3).deepCopy();
            p.remove("id");
            p.addProperty("desc", "追加 " + i);
            server.store().insert("site_photos", p);
        }
        View view = openCategories().getView();
        row((RecyclerView) view.findViewById(R.id.site_photo_category_list), 1).performClick();
        waitFor(() -> top(activity) instanceof SitePhotoListFragment && top(activity).getView() != null);
        View listView = top(activity).getView();
        RecyclerView photos = listView.findViewById(R.id.site_photo_list);
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 24);
        assertEquals("基礎工事", text(listView, R.id.site_photo_category_name));

        // list layout: file names and comments; the choice is kept
        listView.findViewById(R.id.list_view).performClick();
        // The list or grid choice is read straight from the preferences, which shows it is stored
        // at the moment of the tap.
        assertEquals("list", SitePhotoPreferences.getSitePhotoListType(app));
        assertNotNull(row(photos, 0).findViewById(R.id.site_photo_description));

        // scrolling down to the end loads page 2
        photos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 1080, 600);
        // 5000 px is past the end of 24 rows, which triggers the next-page load.
        photos.scrollBy(0, 5000);
        waitFor(() -> photos.getAdapter().getItemCount() == 30);

        // pull to refresh starts again from page 1
        server.store().remove("site_photos", 3);
        pullToRefresh(listView.findViewById(R.id.site_photo_list_swipe_container));
        waitFor(() -> photos.getAdapter().getItemCount() == 24);
    }

    // Photos still waiting on this device, put on top when the list comes back from a photo's
    // detail, are counted into the total one by one: scrolling to the end still loads page 2
    @Test
    public void pendingPhotosOnTopStillLetTheListLoadItsNextPage() {
        // 21 copies + 4 seeded = 25 photos, so page 1 shows 24 and page 2 holds only 1.
        for (int i = 0; i < 21; i++) { // 25 photos in 基礎工事
            JsonObject p = server.store().get("site_photos", 3).deepCopy();
            p.remove("id");
            server.store().insert("site_photos", p);
        }
        RecyclerView categories = openCategories().getView().findViewById(R.id.site_photo_category_list);
        row(categories, 1).performClick();
        waitFor(() -> top(activity) instanceof SitePhotoListFragment && top(activity).getView() != null);
        RecyclerView page1 = top(activity).getView().findViewById(R.id.site_photo_list);
        waitFor(() -> page1.getAdapter() != null && page1.getAdapter().getItemCount() == 24);

        // two photos of 基礎工事 now wait on this device; a photo's detail, then back
        pendingOnThisDevice(402, "a", "b");
        row(page1, 0).performClick();
        waitFor(() -> top(activity) instanceof SitePhotoDetailFragment && top(activity).getView() != null);
        activity.onBackPressed();
        waitFor(() -> top(activity) instanceof SitePhotoListFragment && top(activity).getView() != null);
        RecyclerView photos = top(activity).getView().findViewById(R.id.site_photo_list);
        // 24 server photos + 2 pending photos on top = 26 items.
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 26);

        photos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 1080, 600);
        photos.scrollBy(0, 5000);
        // 25 server photos + 2 pending = 27, so page 2 is still requested and adds its single
        // photo.
        Screen.waitFor(() -> photos.getAdapter().getItemCount() == 27);
        assertEquals(27, photos.getAdapter().getItemCount());
    }

    // A gallery photo with a comment and recipients is uploaded and posted
    @Test
    public void aGalleryPhotoIsUploadedWithItsCommentAndRecipients() throws Exception {
        View view = openFoundation().getView();
        view.findViewById(R.id.upload_photo_btn).performClick();
        // The dialog fragment is added asynchronously, so the test waits for it before reaching
        // into its dialog.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MediaSelectDialogFragment") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MediaSelectDialogFragment")).getDialog().findViewById(R.id.gallery).performClick();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(MediaGalleryPickerActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // The gallery answers with the chosen album, which makes the screen start the image picker
        // next.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("name", "Camera").putExtra("path", "Camera"));
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(MediaImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        File photo = png("foundation_extra.png");
        // The picker answers with absolute file paths; the PNG written just before gives the
        // upload a real file.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("images", new ArrayList<>(List.of(photo.getAbsolutePath()))));

        // The comment screen's mediaKey is echoed back unchanged so the answer is tied to the
        // media being uploaded.
        ShadowActivity.IntentForResult comment = shadow.getNextStartedActivityForResult();
        assertEquals(CommentActivity.class.getName(), comment.intent.getComponent().getClassName());
        shadow.receiveResult(comment.intent, Activity.RESULT_OK, new Intent()
                .putExtra("comment", "型枠の確認")
                .putExtra("mediaKey", comment.intent.getStringExtra("mediaKey"))
                .putParcelableArrayListExtra("userList", new ArrayList<>(List.of(new Selection(201, "佐藤 次郎", "佐藤基礎工業", true)))));

        // Site 1 goes from 8 to 9 photos in the store; the new row has id 12 and is checked field
        // by field.
        waitFor(() -> server.store().where("site_photos", "site_id", 1).size() == 9);
        JsonObject stored = server.store().get("site_photos", 12);
        assertEquals(402, stored.get("status_id").getAsInt());
        assertEquals("型枠の確認", stored.get("desc").getAsString());
        assertEquals("foundation_extra.png", stored.getAsJsonObject("media").get("orig_src").getAsString());
        assertEquals(201, stored.getAsJsonArray("to_crew_ids").get(0).getAsInt());
        RecyclerView photos = view.findViewById(R.id.site_photo_list);
        // The open 基礎工事 list picks up the new photo and grows from 4 to 5.
        waitFor(() -> photos.getAdapter().getItemCount() == 5);
    }

    /**
     * Builds one queue row for site 1 with the given category and failure count and a single PNG
     * path, then upserts it through the view model's DAO. Room refuses main-thread access, so the
     * write runs on the io scheduler and blockingAwait holds the test until it is done. Each call
     * rewrites the same queued.png.
     */
    private OriginalSitePhotoMultipleQueue queued(SitePhotoUploadViewModel queue, String userId, int statusId, int failed) throws Exception {
        OriginalSitePhotoMultipleQueue row = new OriginalSitePhotoMultipleQueue(0, userId, 1, null, statusId, "待機中の写真", null, 0,
                new ArrayList<>(List.of(png("queued.png").getAbsolutePath())), "2024-06-01 10:00:00", failed);
        Completable.fromAction(() -> queue.originalSitePhotoDao.upsert(row)).subscribeOn(Schedulers.io()).blockingAwait();
        return row;
    }

    private List<OriginalSitePhotoMultipleQueue> rows(SitePhotoUploadViewModel queue, String userId) {
        // Read off the main thread for the same reason, and blocking so polling conditions can
        // call it.
        return queue.originalSitePhotoDao.findByUserId(userId).subscribeOn(Schedulers.io()).blockingGet();
    }

    /**
     * Simulates a reconnect: the active network is cleared and a connectivity broadcast sent, and
     * idling the main looper handles that broadcast while still offline. Restoring the saved info
     * and broadcasting again then looks like a transition back to connected, which is what sets
     * off the queued upload.
     */
    private void networkComesBack() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(up);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // A photo left in the Room queue is sent when the network comes back
    @Test
    public void aQueuedPhotoIsSentWhenTheNetworkComesBack() throws Exception {
        String userId = activity.getUserViewModel().getUserKey();
        SitePhotoUploadViewModel queue = ViewModelProviders.of(activity).get(SitePhotoUploadViewModel.class);
        // Category 403 already holds one photo, so a count of 2 below means the queued photo was
        // posted.
        queued(queue, userId, 403, 0);
        networkComesBack();
        waitFor(() -> server.store().where("site_photos", "status_id", 403).size() == 2);
        // Once sent, the row is removed from the queue.
        waitFor(() -> rows(queue, userId).isEmpty());
    }

    // A failed send raises failed_cnt; at 5 failures the row is no longer retried
    @Test
    public void aFailedSendCountsUpAndIsGivenUpAtFiveFailures() throws Exception {
        String userId = activity.getUserViewModel().getUserKey();
        SitePhotoUploadViewModel queue = ViewModelProviders.of(activity).get(SitePhotoUploadViewModel.class);
        // Starting at 3 failures, the first reconnect fails and raises the count to 4; the second
        // fails again, reaching 5, and the row is dropped; the third sends nothing.
        queued(queue, userId, 999, 3); // no such category: POST sites/1/photos answers 422
        networkComesBack();
        waitFor(() -> !queue.isUploading() && rows(queue, userId).size() == 1 && rows(queue, userId).get(0).getFailedCnt() == 4);

        networkComesBack();
        waitFor(() -> !queue.isUploading() && rows(queue, userId).isEmpty());
        // The store size is recorded after the row is gone, so any retry on the third reconnect
        // would show up as a larger size.
        int photos = server.store().list("site_photos").size();
        networkComesBack();
        waitFor(() -> !queue.isUploading());
        assertEquals(photos, server.store().list("site_photos").size());
    }

    // An upload answer while an empty category's list waits in the back stack (the drawer opened
    // another screen) reaches no list subscription: nothing fails on the main thread
    @Test
    public void anUploadAnswerWithAnEmptyCategoryInTheBackStackFailsNothing() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        // Errors that no subscriber can take go to this list instead of crashing, and the test
        // ends by asserting the list is empty.
        RxJavaPlugins.setErrorHandler(errors::add);
        RecyclerView categories = openCategories().getView().findViewById(R.id.site_photo_category_list);
        // Row 3 is 完成, which has no photos, so its list shows the empty message.
        row(categories, 3).performClick(); // 完成: no photos
        waitFor(() -> top(activity) instanceof SitePhotoListFragment && Screen.texts(activity).contains("写真がありません"));

        // Opening notifications from the drawer leaves the empty photo list in the back stack
        // while the upload answer arrives.
        Session.openDrawer(activity);
        Session.drawerRow(activity, app.getString(R.string.notification)).performClick();
        waitFor(() -> top(activity) instanceof NotificationFragment && top(activity).isResumed());

        String userId = activity.getUserViewModel().getUserKey();
        SitePhotoUploadViewModel queue = ViewModelProviders.of(activity).get(SitePhotoUploadViewModel.class);
        queued(queue, userId, 404, 0);
        networkComesBack();
        waitFor(() -> server.store().where("site_photos", "status_id", 404).size() == 1 && !queue.isUploading());
        assertEquals(List.of(), errors);
    }

    // A photo with its details; swipe to the next, zoom, play a video
    @Test
    public void aPhotoIsShownZoomedAndSwipedAndAVideoPlays() {
        // Position 1 is photo 5, a still image, so the photo view is shown instead of the video
        // frame.
        SitePhotoDetailFragment detail = openPhoto(1);
        View view = detail.getView();
        assertEquals("IMG_0005.png", text(view, R.id.file_name));
        assertEquals("基礎完成", text(view, R.id.file_desc));
        assertEquals("佐藤 次郎", text(view, R.id.creator));
        assertEquals(View.VISIBLE, view.findViewById(R.id.site_photo).getVisibility());

        view.findViewById(R.id.site_photo).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("photoView") instanceof PhotoViewDialogFragment);
        // a double tap (down, up, down, up) on the full-screen photo zooms it by 2
        ImageView photo = ((PhotoViewDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("photoView"))
                .requireView().findViewById(R.id.photo_view);
        // The fitted scale is read from the image matrix before zooming, so the check below is
        // relative to it.
        float fitted = scale(photo);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++)
            photo.dispatchTouchEvent(MotionEvent.obtain(t + i / 2 * 100, t + i * 50, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 200, 300, 0));
        assertEquals(2 * fitted, scale(photo), 0.001);

        // Next moves to the older photo 4; previous twice goes back through photo 5 to the video,
        // photo 6.
        view.findViewById(R.id.next_button).performClick();
        waitFor(() -> top(activity) != detail && top(activity).getView() != null
                && "IMG_0004.png".equals(text(top(activity).getView(), R.id.file_name)));
        top(activity).getView().findViewById(R.id.previous_button).performClick();
        waitFor(() -> top(activity).getView() != null && "IMG_0005.png".equals(text(top(activity).getView(), R.id.file_name)));
        top(activity).getView().findViewById(R.id.previous_button).performClick();
        waitFor(() -> top(activity).getView() != null && "MOV_0006.mp4".equals(text(top(activity).getView(), R.id.file_name)));
        View video = top(activity).getView();
        waitFor(() -> video.findViewById(R.id.site_video_frame).getVisibility() == View.VISIBLE);
        // The video frame being visible and the controller's static player being set both show the
        // video path was taken.
        assertNotNull(FullscreenVideoPlayer.FullscreenVideoController.getPlayer());
    }

    private static float scale(ImageView view) {
        // getValues fills the nine entries of the 3x3 matrix; MSCALE_X is the horizontal scale.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    // The comment edited on the comment screen is saved
    @Test
    public void aPhotosCommentIsEdited() {
        SitePhotoDetailFragment detail = openPhoto(1);
        View view = detail.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.edit_btn).getVisibility());
        view.findViewById(R.id.edit_btn).performClick();
        ShadowActivity.IntentForResult comment = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommentActivity.class.getName(), comment.intent.getComponent().getClassName());
        // Editing a comment opens the comment screen with recipient selection turned off and the
        // current comment filled in.
        assertTrue(comment.intent.getBooleanExtra("noUserSelection", false));
        assertEquals("基礎完成", comment.intent.getStringExtra("comment"));
        shadowOf(activity).receiveResult(comment.intent, Activity.RESULT_OK, new Intent().putExtra("comment", "基礎完成 養生中"));

        // The new text is checked in the store first and then in the detail view, which updates
        // after the save returns.
        waitFor(() -> "基礎完成 養生中".equals(server.store().get("site_photos", 5).get("desc").getAsString()));
        waitFor(() -> "基礎完成 養生中".equals(text(view, R.id.file_desc)));
    }

    // Delete after confirmation; back to the list without it
    @Test
    public void aPhotoIsDeletedAfterConfirmation() {
        View view = openPhoto(1).getView();
        view.findViewById(R.id.delete_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmed delete, photo 5 is gone from the store, and the screen returns to a
        // list of 3.
        waitFor(() -> server.store().get("site_photos", 5) == null);
        waitFor(() -> top(activity) instanceof SitePhotoListFragment && top(activity).getView() != null);
        RecyclerView photos = top(activity).getView().findViewById(R.id.site_photo_list);
        waitFor(() -> photos.getAdapter().getItemCount() == 3);
    }

    // Cancelling the confirmation keeps the photo
    @Test
    public void cancellingTheDeleteConfirmationKeepsThePhoto() {
        SitePhotoDetailFragment detail = openPhoto(1);
        detail.getView().findViewById(R.id.delete_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Once the dialog is dismissed, the photo is still in the store and the detail fragment is
        // still the same instance on top.
        waitFor(() -> !confirm.isShowing());
        assertNotNull(server.store().get("site_photos", 5));
        assertTrue(top(activity) == detail);
    }
    private DownloadManager downloads() {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    // The photo is handed to DownloadManager; its completion broadcast is answered. (Sharing
    // the finished file needs DownloadManager's media type, which Robolectric's stand-in cannot give.)
    @Test
    public void aPhotoIsDownloaded() {
        View view = openPhoto(1).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.share_btn).getVisibility());
        view.findViewById(R.id.share_btn).performClick();
        // Tapping share queues exactly one DownloadManager request.
        waitFor(() -> shadowOf(downloads()).getRequestCount() == 1);
        Cursor enqueued = downloads().query(new DownloadManager.Query());
        enqueued.moveToFirst();
        // The first cursor row gives the download id used to fetch the queued request from the
        // shadow.
        DownloadManager.Request request = shadowOf(downloads()).getRequest(enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID)));
        // The source is the photo's seeded file and the destination is named after the photo's
        // file name.
        assertTrue(shadowOf(request).getUri().toString().endsWith("files/seed/site1-photo5.png"));
        assertTrue(shadowOf(request).getDestination().toString().endsWith("IMG_0005.png"));

        // Marking the request failed and sending the completion broadcast is enough to make the
        // screen show its failure toast.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        waitFor(() -> "ダウンロードに失敗しました".equals(ShadowToast.getTextOfLatestToast()));
    }

    // A file of 100,000,000 bytes or more asks first
    @Test
    public void aLargeFileAsksBeforeItIsDownloaded() {
        // The store's JSON object is changed in place before the detail opens, so the loaded photo
        // reports 100000000 bytes, the size at which a confirmation is asked.
        server.store().get("site_photos", 5).getAsJsonObject("media").addProperty("byte_size", 100000000);
        View view = openPhoto(1).getView();
        view.findViewById(R.id.share_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // No download is queued until the confirmation is accepted.
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(downloads()).getRequestCount() == 1);
    }
}
