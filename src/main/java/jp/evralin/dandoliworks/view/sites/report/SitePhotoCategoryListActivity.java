/*
 * Shows a modal list of photo categories for one site and returns the tapped category to the
 * calling activity. onCreate picks the title from the is_inspection extra, reads siteName and
 * siteId, obtains and injects the view model, then loads categories and sets listeners. The load
 * subscription fills the adapter and attaches it to the RecyclerView, and is tracked in a lazily
 * created CompositeDisposable that onDestroy clears. A category tap finishes with RESULT_OK and
 * passes statusId and photoCategoryName as top-level extras; the close button finishes with
 * RESULT_CANCELED.
 */
package jp.evralin.dandoliworks.view.sites.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.HashMap;
import java.util.List;

import jp.evralin.dandoliworks.App;
import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.di.AppComponent;
import jp.evralin.dandoliworks.domain.models.SitePhotoCategory;
import jp.evralin.dandoliworks.viewmodel.SitePhotoCategoryViewModel;
import jp.evralin.dandoliworks.view.sites.report.adapter.PhotoCategoryAdapter;

public final class SitePhotoCategoryListActivity extends AppCompatActivity {

    private SitePhotoCategoryViewModel sitePhotoCategoryVm;
    private String siteName = "";
    /**
     * Stays -1 until onCreate reads the siteId extra; it remains -1 if the caller omits it, and
     * that value goes to loadImageCategories.
     */
    private Integer siteId = -1;
    /**
     * Taken from the is_inspection extra, false when absent; it only chooses the title string.
     */
    private boolean isInspection;
    // Property metadata for the lazily created compositeDisposable
    static final KProperty[] propertyDelegates = { Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SitePhotoCategoryListActivity.class), "compositeDisposable", "getCompositeDisposable()Lio/reactivex/disposables/CompositeDisposable;")) };
    /**
     * Built on the first getCompositeDisposable call by SitePhotoCompositeDisposableFactory and
     * shared by loadCategories and onDestroy.
     */
    private final Lazy compositeDisposableLazy = LazyKt.lazy(SitePhotoCompositeDisposableFactory.INSTANCE);
    /**
     * Created in onCreate before loadCategories and setupListeners, both of which dereference it.
     */
    private PhotoCategoryAdapter siteReportPhotoCategoryListAdapter;

    private final CompositeDisposable getCompositeDisposable() {
        Lazy compositeDisposableLazy = this.compositeDisposableLazy;
        KProperty delegate = propertyDelegates[0];
        return (CompositeDisposable) compositeDisposableLazy.getValue();
    }

    private final void loadCategories() {
        // Hidden only in the success callback; on error SitePhotoErrorPrinter prints the trace and
        // the spinner stays.
        ProgressBar progressBar = (ProgressBar) findCachedView(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        SitePhotoCategoryViewModel photoCategoryVm = this.sitePhotoCategoryVm;

        Integer siteId = this.siteId;

        // Errors go to SitePhotoErrorPrinter; the Disposable joins the shared container so
        // onDestroy can cancel delivery.
        Disposable subscription = photoCategoryVm.loadImageCategories(siteId.intValue())
        .subscribe(new Consumer() {
            // For each emitted list, hides the spinner, replaces the adapter's categories, then
            // attaches a new vertical LinearLayoutManager and the adapter to the RecyclerView.
            public final void onCategoriesLoaded(List<SitePhotoCategory> categoryList) {
                ProgressBar progressBar = (ProgressBar) findCachedView(R.id.progressBar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                PhotoCategoryAdapter adapter = siteReportPhotoCategoryListAdapter;

                adapter.setCategories(categoryList);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(SitePhotoCategoryListActivity.this, RecyclerView.VERTICAL, false);
                RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.site_photo_category_list);
                if (recyclerView != null) {
                    RecyclerView.LayoutManager layoutManager1 = layoutManager;
                    recyclerView.setLayoutManager(layoutManager1);
                    RecyclerView.Adapter adapter1 = (RecyclerView.Adapter) siteReportPhotoCategoryListAdapter;
                    recyclerView.setAdapter(adapter1);
                }
            }

            // Casts the untyped item to List for the typed handler.
            @Override
            public void accept(Object o) {
                onCategoriesLoaded((List) o);
            }
        }, SitePhotoErrorPrinter.INSTANCE);
        CompositeDisposable compositeDisposable = getCompositeDisposable();
        compositeDisposable.add(subscription);
    }

    /**
     * Registers the adapter's category callback and the close button handler; both end the
     * activity.
     */
    private final void setupListeners() {
        PhotoCategoryAdapter adapter = siteReportPhotoCategoryListAdapter;

        PhotoCategoryAdapter.PhotoCategoryListener listener = new PhotoCategoryAdapter.PhotoCategoryListener() {
            @Override
            public void onCategoryClick(int statusId, String categoryName) {
                // Unlike the template list, the values go straight on the intent, not into a
                // result Bundle; a tap with statusId 3 gives the caller 3 from
                // getIntExtra("statusId", ...).
                Intent resultIntent = new Intent();
                resultIntent.putExtra("statusId", statusId);
                resultIntent.putExtra("photoCategoryName", categoryName);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        };

        adapter.setListener(listener);
        // Null-checked because findCachedView passes on null when the layout lacks the id.
        LinearLayout closeModalBtn = (LinearLayout) findCachedView(R.id.close_modal_btn);
        if (closeModalBtn != null) {
            closeModalBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // No result intent is sent.
                    setResult(Activity.RESULT_CANCELED);
                    setTitle(R.string.cancel);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String titleString;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.site_report_photo_category_list_activity);
        // Read before the header views are filled because it decides the title: true gives the
        // inspection title, false or missing gives the report title.
        isInspection = getIntent().getBooleanExtra("is_inspection", false);
        if (isInspection) {
            titleString = (String) getResources().getString(R.string.title_site_inspection);
        } else {
            titleString = (String) getResources().getString(R.string.title_site_report);
        }

        TextView modalTitle = (TextView) findCachedView(R.id.modal_title);
        if (modalTitle != null) {
            modalTitle.setText(titleString);
        }

        TextView siteNameView = (TextView) findCachedView(R.id.site_name_view);
        if (siteNameView != null) {
            siteNameView.setText(getIntent().getStringExtra("siteName"));
        }

        // Read before loadCategories, which needs it.
        siteId = getIntent().getIntExtra("siteId", -1);
        // The view model is scoped to this activity through ViewModelProviders, then injected from
        // the app component before any load uses it.
        ViewModelProvider vmProvider = ViewModelProviders.of(SitePhotoCategoryListActivity.this);
        ViewModel vmModel = vmProvider.get(SitePhotoCategoryViewModel.class);

        sitePhotoCategoryVm = (SitePhotoCategoryViewModel) vmModel;

        AppComponent appComponent = App.Companion.getAppComponent();
        SitePhotoCategoryViewModel categoryVm = sitePhotoCategoryVm;

        appComponent.inject(categoryVm);
        siteReportPhotoCategoryListAdapter = new PhotoCategoryAdapter();
        loadCategories();
        // Taps are handled only after onCreate returns, so by then both the subscription and the
        // adapter listener set here are in place.
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        // clear disposes the load subscription but leaves the container usable; it runs before
        // super.onDestroy.
        getCompositeDisposable().clear();
        super.onDestroy();
    }

    /**
     * Lazily created map from boxed view id to View.
     */
    private HashMap viewCache;

    public View findCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        // A null hit, whether never stored or stored after findViewById found nothing, repeats the
        // lookup, so absent views are searched on each call.
        View view = (View) viewCache.get(viewId);
        if (view == null) {
            View foundView = (View) findViewById(viewId);
            viewCache.put(viewId, foundView);
            view = foundView;
        }

        return view;
    }
}
