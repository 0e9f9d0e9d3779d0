/*
 * Robolectric tests that drive MainActivity through a site's document screens: category counts,
 * the document list, a camera upload, a queued upload sent on reconnect, image and PDF detail,
 * deletion and download from the preview. setUp starts the ApiServer and then MainActivity. The
 * helpers chain, with openDocument calling openDrawings, which calls openCategories. Each helper
 * waits for its RecyclerView to reach an expected row count before the next tap. Results are read
 * from views, from intents the shadow activity recorded and from the server's store.
 */
package jp.evralin.dandoliworks.documents;

import static jp.evralin.dandoliworks.documents.MainScreen.row;
import static jp.evralin.dandoliworks.documents.MainScreen.top;
import static jp.evralin.dandoliworks.documents.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;
import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.data.db.OriginalSiteDocumentMultipleQueue;
import jp.evralin.dandoliworks.domain.data.prefs.SitePhotoPreferences;
import jp.evralin.dandoliworks.domain.models.Media;
import jp.evralin.dandoliworks.domain.models.Selection;
import jp.evralin.dandoliworks.domain.models.SiteDocument;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.common.comment.CommentActivity;
import jp.evralin.dandoliworks.view.common.helpers.MediaIntentHelper;
import jp.evralin.dandoliworks.view.sites.category.SiteDocumentCategoryFragment;
import jp.evralin.dandoliworks.view.sites.document.SiteDocumentDetailFragment;
import jp.evralin.dandoliworks.view.sites.document.detail.PhotoViewDialogFragment;
import jp.evralin.dandoliworks.view.sites.document2.SiteDocumentListFragment;
import jp.evralin.dandoliworks.viewmodel.SiteDocumentViewModel;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 33-37: a site's documents, from the category list the site hub opens. */
@RunWith(RobolectricTestRunner.class)
public class SiteDocumentsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in every setUp, so no test sees another test's stored rows.
     */
    private ApiServer server;
    private MainActivity activity;

    /**
     * The server must start first, because MainScreen.start is handed it.
     */
    @Before
    public void setUp() {
        server = StandIn.start(app);
        activity = MainScreen.start(server);
    }

    @After
    public void tearDown() {
        // Stopping the server and resetting the RxAndroid hooks keeps a test's scheduler setup out
        // of the next test.
        server.stop();
        RxAndroidPlugins.reset();
    }

    /** The hub's documents entry: the categories of site 1 (佐藤様邸 新築工事). */
    private SiteDocumentCategoryFragment openCategories() {
        // Site 1 is opened by id and by the name the header must show.
        SiteDocumentCategoryFragment fragment = MainScreen.documentsOf(activity, 1, "佐藤様邸 新築工事");
        RecyclerView list = fragment.getView().findViewById(R.id.site_document_category_list);
        // Rows are loaded asynchronously, so a test reading them before all four arrive would see
        // an empty or partial adapter.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        return fragment;
    }

    /**
     * Throws NullPointerException when id is absent under root, and ClassCastException when the
     * view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Category 図面 (501) tapped: its documents, newest first. */
    private SiteDocumentListFragment openDrawings() {
        RecyclerView categories = openCategories().getView().findViewById(R.id.site_document_category_list);
        // Row 0 is the drawings category (type 501), as the count test below confirms by name.
        row(categories, 0).performClick();
        // Both conditions are needed: the fragment can be on top before onCreateView has produced
        // its view.
        waitFor(() -> top(activity) instanceof SiteDocumentListFragment && top(activity).getView() != null);
        SiteDocumentListFragment list = (SiteDocumentListFragment) top(activity);
        RecyclerView documents = list.getView().findViewById(R.id.site_document_list);
        // The drawings category holds two documents, so the list is complete at two rows.
        waitFor(() -> documents.getAdapter().getItemCount() == 2);
        return list;
    }

    /**
     * Position 0 is the PNG and position 1 the PDF, as the list test shows.
     */
    private SiteDocumentDetailFragment openDocument(int position) {
        RecyclerView documents = openDrawings().getView().findViewById(R.id.site_document_list);
        row(documents, position).performClick();
        waitFor(() -> top(activity) instanceof SiteDocumentDetailFragment && top(activity).getView() != null);
        SiteDocumentDetailFragment detail = (SiteDocumentDetailFragment) top(activity);
        // the fetched copy decides how the content is shown
        waitFor(() -> detail.getView().findViewById(R.id.site_document_detail_image).getVisibility() == View.VISIBLE
                || detail.getView().findViewById(R.id.site_document_pdf_button).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * A pending upload kept in SitePhotoPreferences is added to its category's server count: 1
     * stored estimate + 1 pending = "2件".
     */
    @Test
    public void categoriesShowTheirDocumentCountsWithPendingUploadsAdded() {
        // Only the file fields matter here; the media describes a one-kilobyte PDF that has not
        // been uploaded.
        Media media = new Media(null, "1KB", "pdf", false, "application/pdf", "見積書_下書き.pdf", "/tmp/a.pdf",
                "/tmp/a.pdf", "file", "下書き", 1000, null, "/tmp/a.pdf", false);
        // Saved before the screen opens, so the category list reads it on its first load; the
        // SiteDocument targets site "1" and type "502" (見積書).
        SitePhotoPreferences.saveTemporaryDocumentList(app, List.of(new SiteDocument(-1, -1, "1", "502", "", media,
                "", -1, "", "", -1, "", "1KB", false, null, null)));

        View view = openCategories().getView();
        RecyclerView list = view.findViewById(R.id.site_document_category_list);
        assertEquals("佐藤様邸 新築工事", text(view, R.id.site_document_name_view));
        assertEquals("図面", text(row(list, 0), R.id.site_document_category_name));
        // The drawings count comes from the server alone, since no pending entry targets type 501.
        assertEquals("2件", text(row(list, 0), R.id.site_document_category_img_cnt));
        // one stored estimate plus the one still waiting on this device
        assertEquals("見積書", text(row(list, 1), R.id.site_document_category_name));
        assertEquals("2件", text(row(list, 1), R.id.site_document_category_img_cnt));
    }

    @Test
    public void aCategoryListsItsDocumentsNewestFirst() {
        // Row 0 is the newer document, so the order checks that sorting is newest first.
        View view = openDrawings().getView();
        RecyclerView documents = view.findViewById(R.id.site_document_list);
        assertEquals("図面", text(view, R.id.site_document_category_name_view));
        assertEquals("外観パース", text(row(documents, 0), R.id.site_document_file_name));
        // The extension shows in its own view, separate from the file name.
        assertEquals(".png", text(row(documents, 0), R.id.site_document_file_extension));
        assertEquals("配置図", text(row(documents, 1), R.id.site_document_file_name));
        assertEquals("配置図 最新版", text(row(documents, 1), R.id.site_document_comment));
    }

    @Test
    public void aCameraShotIsUploadedWithItsCommentAndRecipients() throws Exception {
        // All four permissions are granted up front, so no permission request interrupts the path
        // from the button to the camera intent.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // FileProvider keeps the roots it read in a static cache; an earlier test's folders are not this one's
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection is needed to clear it.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        SiteDocumentListFragment list = openDrawings();
        View view = list.getView();
        // The upload button is only usable when its wrapper is visible.
        assertEquals(View.VISIBLE, view.findViewById(R.id.upload_document_btn_wrap).getVisibility());
        view.findViewById(R.id.upload_document_btn).performClick();
        // The dialog fragment is committed asynchronously, so the test waits until its tag can be
        // found.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MediaSelectDialogFragment") != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MediaSelectDialogFragment")).getDialog();
        // The file option is visible alongside the camera option in this dialog.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.file).getVisibility());
        dialog.findViewById(R.id.camera).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // This must be read before a result is delivered; it is the camera intent the app started
        // for a result.
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        // The app reads the shot from the path it chose, so the test writes four bytes there
        // before reporting success.
        File shot = new File(MediaIntentHelper.Companion.getCurrentPhotoPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // An empty result intent is enough, because the photo is taken from the file and not from
        // the intent's extras.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // A successful shot leads straight to CommentActivity for the comment and recipients.
        ShadowActivity.IntentForResult comment = shadow.getNextStartedActivityForResult();
        assertEquals(CommentActivity.class.getName(), comment.intent.getComponent().getClassName());
        ArrayList<Selection> recipients = new ArrayList<>(List.of(new Selection(101, "山田 太郎", "だんどり建設株式会社", true)));
        // The mediaKey the app put into its request is returned unchanged, together with the
        // comment and a recipient with id 101.
        shadow.receiveResult(comment.intent, Activity.RESULT_OK, new Intent()
                .putExtra("comment", "現場写真を追加します")
                .putExtra("mediaKey", comment.intent.getStringExtra("mediaKey"))
                .putParcelableArrayListExtra("userList", recipients));

        // shown at once as a local entry, then sent: POST uploads and POST sites/1/documents
        RecyclerView documents = view.findViewById(R.id.site_document_list);
        // Checked at once: the two stored documents plus the new local entry give 3, before any
        // upload has finished.
        assertEquals(3, documents.getAdapter().getItemCount());
        // The upload has finished once site 1 holds six documents; the new one is then read as the
        // last of them.
        waitFor(() -> server.store().where("site_documents", "site_id", 1).size() == 6);
        JsonObject stored = server.store().where("site_documents", "site_id", 1).get(5);
        // The document is stored under the category it was added from.
        assertEquals("501", stored.get("type_id").getAsString());
        assertEquals("現場写真を追加します", stored.getAsJsonObject("media").get("desc").getAsString());
        // Recipients are sent as crew ids, and 101 is the id the comment screen returned.
        assertEquals(101, stored.getAsJsonArray("to_crew_ids").get(0).getAsInt());
    }

    // A row left in the Room queue is sent when the network comes back
    @Test
    public void aQueuedDocumentIsSentWhenTheNetworkComesBack() throws Exception {
        // The queue row points at this file by absolute path; it holds only a short header string.
        File file = new File(app.getFilesDir(), "工程表_改.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4".getBytes());
        }
        // findByUserId filters on this key, so the row must carry the signed-in user's key for the
        // resend to pick it up.
        String userId = activity.getUserViewModel().getUserKey();
        // Scoped to the activity, so this is the same ViewModel, with the same DAO, that the
        // activity uses.
        SiteDocumentViewModel queue = ViewModelProviders.of(activity).get(SiteDocumentViewModel.class);
        // A queued document of type 504 for site 1, with one file and a failed count of 0.
        OriginalSiteDocumentMultipleQueue row = new OriginalSiteDocumentMultipleQueue(0, "504", userId, 1, null, 0,
                "差し替え", null, 0, new ArrayList<>(List.of(file.getAbsolutePath())), "0", 0);
        // Room rejects queries on the main thread unless told otherwise, so the upsert runs on the
        // io scheduler and the test blocks until it completes.
        Completable.fromAction(() -> queue.originalSiteDocumentDao.upsert(row)).subscribeOn(Schedulers.io()).blockingAwait();

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the drop.
        android.net.NetworkInfo up = cm.getActiveNetworkInfo();
        // A null active network plus the connectivity broadcast makes the activity see itself as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waiting for the offline state first makes the next broadcast a real change from off to
        // on.
        waitFor(() -> !activity.isConnected());
        shadowOf(cm).setActiveNetworkInfo(up);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // The wait ends only once the queued file has reached the server's store.
        waitFor(() -> server.store().where("site_documents", "type_id", 504).size() == 2);
        // A sent row is removed from the queue, so the user's queue ends up empty.
        waitFor(() -> queue.originalSiteDocumentDao.findByUserId(userId).subscribeOn(Schedulers.io()).blockingGet().isEmpty());
    }

    @Test
    public void anImageDocumentIsShownAndPreviewedAndSwipedToTheNext() {
        // The newest document, an image, which shows an inline image instead of the PDF button.
        SiteDocumentDetailFragment detail = openDocument(0);
        View view = detail.getView();
        assertEquals("外観パース.png", text(view, R.id.file_name));
        assertEquals("外観イメージ", text(view, R.id.file_desc));
        assertEquals("山田 太郎", text(view, R.id.registerer));
        assertEquals(View.VISIBLE, view.findViewById(R.id.site_document_detail_image).getVisibility());

        view.findViewById(R.id.site_document_detail_image).performClick();
        // Tapping the inline image opens the full-size preview dialog under this tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("documentDialogPhotoView") instanceof PhotoViewDialogFragment);

        // Next moves to the following document in list order; that is a new fragment instance, so
        // the wait also requires it to differ from detail.
        view.findViewById(R.id.next_button).performClick();
        waitFor(() -> top(activity) != detail && top(activity) instanceof SiteDocumentDetailFragment
                && top(activity).getView() != null && "配置図.pdf".equals(text(top(activity).getView(), R.id.file_name)));
    }

    // A PDF is opened by another app, not previewed
    @Test
    public void aPdfDocumentOpensByIntent() {
        // Position 1 is the PDF, which gets a button instead of an inline image.
        View view = openDocument(1).getView();
        assertEquals("配置図.pdf", text(view, R.id.file_name));
        assertEquals(View.GONE, view.findViewById(R.id.site_document_detail_image).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.site_document_pdf_button).getVisibility());
        view.findViewById(R.id.site_document_pdf_button).performClick();
        // The next started activity is the ACTION_VIEW intent for the stored file, not a screen
        // inside the app.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getData().toString().endsWith("files/seed/site1-doc1.pdf"));
    }

    @Test
    public void aDocumentIsDeletedAfterConfirmation() {
        View view = openDocument(1).getView();
        // The delete button sits in the footer, which must be visible before it can be tapped.
        assertEquals(View.VISIBLE, view.findViewById(R.id.footer).getVisibility());
        view.findViewById(R.id.delete_btn).performClick();
        // The delete tap shows a confirmation first; that dialog is the latest one shown.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Document 1 is the PDF at position 1; confirming removes it from the server's store.
        waitFor(() -> server.store().get("site_documents", 1) == null);
        // After deletion the detail screen closes and the list comes back on top.
        waitFor(() -> top(activity) instanceof SiteDocumentListFragment);
    }

    // Cancelling the confirmation keeps the document
    @Test
    public void cancellingTheDeleteConfirmationKeepsTheDocument() {
        SiteDocumentDetailFragment detail = openDocument(1);
        detail.getView().findViewById(R.id.delete_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses the dialog without calling the server.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waiting for the dismissal makes sure the cancel has been handled before the store and
        // the screen are checked.
        waitFor(() -> !confirm.isShowing());
        assertNotNull(server.store().get("site_documents", 1));
        // The same detail instance is still on top, so nothing was popped.
        assertTrue(top(activity) == detail);
    }

    // The preview's share button downloads the file
    @Test
    public void thePreviewsShareButtonDownloadsTheFile() {
        // With storage permission already granted, the share tap downloads straight away instead
        // of asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SiteDocumentDetailFragment detail = openDocument(0);
        detail.getView().findViewById(R.id.site_document_detail_image).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("documentDialogPhotoView") != null);
        PhotoViewDialogFragment preview = (PhotoViewDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("documentDialogPhotoView");
        // The dialog fragment exists before its view does, so the share button is looked up only
        // after the view is created.
        waitFor(() -> preview.getView() != null);
        preview.getView().findViewById(R.id.share_photo_button).performClick();

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is enqueued with the DownloadManager, and it points at the image
        // shown in the preview.
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        assertTrue(MainScreen.lastDownload(downloads).toString().endsWith("files/seed/site1-doc2.png"));
    }
}
