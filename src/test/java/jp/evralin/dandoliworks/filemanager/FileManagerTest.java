/*
 * Robolectric tests of the file manager opened from the drawer: nested folders, a folder the
 * user's role cannot open, file details with open and download, the storage permission flow, seen
 * marks, and search by category and keyword. Each test gets a fresh server and MainActivity.
 * openFile builds on openFromDrawer, and openedView waits for a given fragment type to have a
 * view. Robolectric records started activities instead of launching them. So openSearch and submit
 * build the search activities from the recorded intents and feed their results back by hand.
 */
package jp.evralin.dandoliworks.filemanager;

import static jp.evralin.dandoliworks.documents.MainScreen.row;
import static jp.evralin.dandoliworks.documents.MainScreen.top;
import static jp.evralin.dandoliworks.documents.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.plugins.RxAndroidPlugins;
import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.documents.MainScreen;
import jp.evralin.dandoliworks.support.Session;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.file_managers.FileManageFragment;
import jp.evralin.dandoliworks.view.file_managers.FileManagerFolderFragment;
import jp.evralin.dandoliworks.view.file_managers.FileManagerFragment;
import jp.evralin.dandoliworks.view.file_managers.MitayoFileManagerFragment;
import jp.evralin.dandoliworks.view.file_managers.search.FileManagerSearchActivity;
import jp.evralin.dandoliworks.view.file_managers.search.FileManagerSearchSelectActivity;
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

/** Jobs 59-62: the file manager the drawer opens. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private MainActivity activity;

    /**
     * The server is started before the activity, which MainScreen.start builds against it.
     */
    @Before
    public void setUp() {
        server = StandIn.start(app);
        activity = MainScreen.start(server);
    }

    /**
     * Stops the server and resets the RxAndroid hooks so the next test starts clean.
     */
    @After
    public void tearDown() {
        server.stop();
        RxAndroidPlugins.reset();
    }

    /**
     * Throws when id is missing or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawer's "ファイル管理" row: the root of the current place (本社). */
    private RecyclerView openFromDrawer() {
        // The drawer must be open before its row can be found and tapped.
        Session.openDrawer(activity);
        Session.drawerRow(activity, "ファイル管理").performClick();
        waitFor(() -> top(activity) instanceof FileManagerFragment && top(activity).getView() != null);
        RecyclerView list = top(activity).getView().findViewById(R.id.file_recycler);
        // The adapter is set after the fragment's view appears, so the wait checks it is not null
        // before counting the five root rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        return list;
    }

    /**
     * Waits for any fragment type, both on top and with a created view.
     */
    private View openedView(Class<?> type) {
        waitFor(() -> type.isInstance(top(activity)) && top(activity).getView() != null);
        return top(activity).getView();
    }

    /**
     * The detail view exists before the file's data arrives, so the wait ends when the file name
     * is filled in.
     */
    private View openFile(int rootRow) {
        row(openFromDrawer(), rootRow).performClick();
        View view = openedView(FileManageFragment.class);
        waitFor(() -> !text(view, R.id.file_name).isEmpty());
        return view;
    }

    // With a folder inside a folder
    @Test
    public void theDrawerOpensTheRootAndFoldersOpenInsideFolders() {
        RecyclerView root = openFromDrawer();
        assertEquals("図面", text(row(root, 0), R.id.file_list_name));
        assertEquals("協力業者向け", text(row(root, 1), R.id.file_list_name));
        assertEquals("契約書_鈴木様邸.pdf", text(row(root, 2), R.id.file_list_name));

        // a folder the user's role may not open only explains why
        row(root, 1).performClick();
        // Tapping the restricted folder shows a dialog instead of opening the folder.
        assertNotNull(ShadowDialog.getLatestDialog());
        // Dismissed so it does not stay open over the following taps.
        ShadowDialog.getLatestDialog().dismiss();

        row(root, 0).performClick();
        View drawings = openedView(FileManagerFolderFragment.class);
        RecyclerView inDrawings = drawings.findViewById(R.id.file_recycler);
        // The drawings folder holds two entries, the subfolder and a file.
        waitFor(() -> inDrawings.getAdapter() != null && inDrawings.getAdapter().getItemCount() == 2);
        assertEquals("現場共通の図面です", text(drawings, R.id.file_comment));
        assertEquals("基礎", text(row(inDrawings, 0), R.id.file_list_name));

        row(inDrawings, 0).performClick();
        // Opening a subfolder puts another FileManagerFolderFragment on top, so the wait needs a
        // view different from the parent's.
        waitFor(() -> top(activity).getView() != drawings);
        View foundation = openedView(FileManagerFolderFragment.class);
        RecyclerView inFoundation = foundation.findViewById(R.id.file_recycler);
        waitFor(() -> inFoundation.getAdapter() != null && inFoundation.getAdapter().getItemCount() == 2);
        // The path shows each folder from the root, separated by " / ".
        assertTrue(text(foundation, R.id.file_path).endsWith("図面 / 基礎"));
        assertEquals("詳細図", text(row(inFoundation, 0), R.id.file_list_name));
        assertEquals("基礎伏図.png", text(row(inFoundation, 1), R.id.file_list_name));
    }

    @Test
    public void aFileShowsItsDetailsOpensAndDownloads() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Root row 2 is the contract PDF.
        View view = openFile(2);
        assertEquals("契約書_鈴木様邸.pdf", text(view, R.id.file_name));
        assertEquals("契約書", text(view, R.id.category_text));
        assertEquals("社外秘", text(view, R.id.tag_text));
        // file_other is the section used for files that are opened by another app.
        assertEquals(View.VISIBLE, view.findViewById(R.id.file_other).getVisibility());

        view.findViewById(R.id.file_other_button).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The file is opened with ACTION_VIEW on its URI, which ends with the stored file's name.
        assertTrue(opened.getData().toString().endsWith("file9.pdf"));

        view.findViewById(R.id.share_button).performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        assertTrue(MainScreen.lastDownload(downloads).toString().endsWith("file9.pdf"));
        // The progress view stays visible once the download has been enqueued.
        assertEquals(View.VISIBLE, view.findViewById(R.id.file_progress).getVisibility());
    }

    // The storage permission asked for on the first tap
    @Test
    public void grantingTheStoragePermissionStartsTheDownloadAndLeavesThePlaceAsItIs() {
        // No permission has been granted here, so the share tap requests it instead of
        // downloading.
        View view = openFile(2);
        view.findViewById(R.id.share_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Sets the current crew to 102 while the request is pending; the last assertion checks it
        // still reads 102 after the download.
        Session.currentCrew(server, 102);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by hand with the captured request code; no system dialog is
        // shown under Robolectric.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        assertTrue(MainScreen.lastDownload(downloads).endsWith("file9.pdf"));
        assertEquals(102, server.store().get("users", 1).get("current_crew_id").getAsInt());
    }

    @Test
    public void aFileIsMarkedSeenUnmarkedAndItsViewersListed() {
        RecyclerView root = openFromDrawer();
        row(root, 0).performClick();
        View drawings = openedView(FileManagerFolderFragment.class);
        RecyclerView inDrawings = drawings.findViewById(R.id.file_recycler);
        waitFor(() -> inDrawings.getAdapter() != null && inDrawings.getAdapter().getItemCount() == 2);
        // Row 1 of the drawings folder is the PDF, which has one seen mark to start with.
        row(inDrawings, 1).performClick();
        View file = openedView(FileManageFragment.class);
        waitFor(() -> "配置図.pdf".equals(text(file, R.id.file_name)));
        assertEquals("みたよ 1", text(file, R.id.mitayo_count));

        // The first tap adds a seen mark for user 1 and raises the count to 2.
        file.findViewById(R.id.mitayo_icon_frame).performClick();
        waitFor(() -> "みたよ 2".equals(text(file, R.id.mitayo_count)));
        assertNotNull(server.store().find("seen_marks", "user_id", 1));

        // The second tap removes the same mark, so the count returns to 1 and the stored row is
        // gone.
        file.findViewById(R.id.mitayo_icon_frame).performClick();
        waitFor(() -> "みたよ 1".equals(text(file, R.id.mitayo_count)));
        assertNull(server.store().find("seen_marks", "user_id", 1));

        // Tapping the count opens the list of viewers, which holds the one remaining viewer.
        file.findViewById(R.id.mitayo_count).performClick();
        View seen = openedView(MitayoFileManagerFragment.class);
        RecyclerView viewers = seen.findViewById(R.id.mitayo_recycler);
        waitFor(() -> viewers.getAdapter() != null && viewers.getAdapter().getItemCount() == 1);
    }

    /** Opens the search screen from the list's search button, as the list starts it. */
    private FileManagerSearchActivity openSearch(ShadowActivity.IntentForResult[] started) {
        top(activity).getView().findViewById(R.id.file_search_btn).performClick();
        // The one-element array carries the recorded intent back to the caller, since the method
        // returns the built activity.
        started[0] = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileManagerSearchActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // The search activity is built from the recorded intent, so it gets exactly the extras the
        // list sent.
        FileManagerSearchActivity search = Robolectric.buildActivity(FileManagerSearchActivity.class, started[0].intent).setup().get();
        // The category frame gets its listener once the search screen has loaded, so the wait ends
        // when the screen can be used.
        waitFor(() -> search.findViewById(R.id.file_search_category_frame).hasOnClickListeners());
        return search;
    }

    private void submit(FileManagerSearchActivity search, ShadowActivity.IntentForResult started) {
        search.findViewById(R.id.file_search_submit_btn).performClick();
        // The submit tap must finish with RESULT_OK, or the list would not apply the filter.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The search result is handed back to MainActivity with the original request.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
    }

    @Test
    public void aCategoryAndKeywordFilterTheFilesBelowTheRoot() {
        RecyclerView list = openFromDrawer();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        FileManagerSearchActivity search = openSearch(started);
        ((SearchView) search.findViewById(R.id.file_search_keyword)).setQuery("配", false);

        // The category frame opens a selection activity for a result, built below from its
        // recorded intent.
        search.findViewById(R.id.file_search_category_frame).performClick();
        ShadowActivity.IntentForResult select = shadowOf(search).getNextStartedActivityForResult();
        FileManagerSearchSelectActivity categories = Robolectric.buildActivity(FileManagerSearchSelectActivity.class, select.intent).setup().get();
        RecyclerView options = categories.findViewById(R.id.file_manager_search_selection_view);
        assertEquals("図面", text(row(options, 0), R.id.item_text));
        row(options, 0).performClick();
        categories.findViewById(R.id.file_manager_search_select_submit_btn).performClick();
        // The chosen category returns to the search screen in the selection activity's result
        // intent.
        shadowOf(search).receiveResult(select.intent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        submit(search, started[0]);
        // Keyword "配" plus category 図面 leaves two files below the root.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View view = top(activity).getView();
        // While a filter is active, the list shows a message saying it is searching.
        assertEquals(View.VISIBLE, view.findViewById(R.id.file_folder_searching_msg).getVisibility());
        assertEquals("配置図.pdf", text(row(list, 0), R.id.file_list_name));
        assertEquals("配筋詳細.jpg", text(row(list, 1), R.id.file_list_name));
    }

    // A filter no file meets
    @Test
    public void aFilterThatLeavesNoFileSaysSo() {
        RecyclerView list = openFromDrawer();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        FileManagerSearchActivity search = openSearch(started);
        ((SearchView) search.findViewById(R.id.file_search_keyword)).setQuery("存在しないファイル", false);
        // The search is submitted with a keyword only.
        submit(search, started[0]);

        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // An empty result shows the no-file view instead of an empty list with no message.
        assertEquals(View.VISIBLE, top(activity).getView().findViewById(R.id.no_file).getVisibility());
    }
}
