package jp.evralin.dandoliworks.documents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.support.Session;
import jp.evralin.dandoliworks.view.MainActivity;
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment;
import jp.evralin.dandoliworks.view.sites.category.SiteDocumentCategoryFragment;
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment4;
import stubs.server.ApiServer;

import org.robolectric.RuntimeEnvironment;

/** The demo user's session in MainActivity, against the stand-in, for the area tests. */
public final class MainScreen {
    private MainScreen() {
    }

    /** Signs in as the seed's demo user and opens MainActivity from the program's start, with the session loaded. */
    public static MainActivity start(ApiServer server) {
        Application app = RuntimeEnvironment.getApplication();
        Session.signIn(server, app);
        MainActivity activity = Session.openMain(app);
        waitFor(() -> activity.getUserViewModel().getUserKey() != null
                && activity.getAppConfigViewModel().getCachedConfig("sites", null) != null);
        return activity;
    }

    /** The site hub, as a row of the site list opens it, then its documents entry. */
    public static SiteDocumentCategoryFragment documentsOf(MainActivity activity, int siteId, String siteName) {
        SiteInfoFragment4 hub = new SiteInfoFragment4();
        Bundle args = new Bundle();
        args.putInt("siteId", siteId);
        args.putString("siteName", siteName);
        args.putString("primePlace", null);
        hub.setArguments(args);
        activity.showFragment(hub, null);
        waitFor(() -> top(activity) == hub && hub.getView() != null
                && hub.getView().findViewById(R.id.site_document_container).getVisibility() == View.VISIBLE);
        hub.getView().findViewById(R.id.site_document_container).performClick();
        waitFor(() -> top(activity) instanceof SiteDocumentCategoryFragment && top(activity).getView() != null);
        return (SiteDocumentCategoryFragment) top(activity);
    }

    /** Opens the fragment the way the program does and waits until its view is up. */
    public static <T extends BaseViewFragment> T show(MainActivity activity, T fragment) {
        activity.showFragment(fragment, null);
        waitFor(() -> fragment.isResumed() && fragment.getView() != null);
        return fragment;
    }

    /** The fragment MainActivity shows now. */
    public static Fragment top(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Runs the main looper (Rx answers, transactions) until the condition holds, a few seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The address of the latest download handed to the system's DownloadManager. */
    public static String lastDownload(android.app.DownloadManager downloads) {
        String uri = null;
        try (android.database.Cursor c = downloads.query(new android.app.DownloadManager.Query())) {
            while (c.moveToNext()) uri = c.getString(c.getColumnIndex(android.app.DownloadManager.COLUMN_URI));
        }
        return uri;
    }

    /** Lays out a list so its rows exist, and returns row i. */
    public static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(i);
    }
}
