/*
 * Shows a modal list of report templates for one site and returns the user's pick to the calling
 * activity. onCreate reads siteId, reportTemplateId and the site name from the launching intent,
 * obtains and injects the view model, then starts loadTemplates and wires the buttons. When data
 * arrives, the load subscription fills the adapter and attaches it to the RecyclerView. The
 * subscription is held in a lazily created CompositeDisposable that onDestroy clears and disposes.
 * Confirming packs the adapter's selection into a result bundle, while closing cancels with no
 * data.
 */
package jp.evralin.dandoliworks.view.sites.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import kotlin.Pair;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.HashMap;
import java.util.List;

import jp.evralin.dandoliworks.App;
import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.di.AppComponent;
import jp.evralin.dandoliworks.domain.models.SiteReportTemplate;
import jp.evralin.dandoliworks.viewmodel.SiteReportTemplateViewModel;
import jp.evralin.dandoliworks.view.sites.report.adapter.SiteReportTemplateAdapter;

public final class ReportTemplateListActivity extends AppCompatActivity {

    // Property metadata for the lazily created compositeDisposable
    static final KProperty[] propertyDelegates = { Reflection.property1(new PropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(ReportTemplateListActivity.class),
            "compositeDisposable",
            "getCompositeDisposable()Lio/reactivex/disposables/CompositeDisposable;")) };

    /**
     * Obtained and injected in onCreate, which must happen before loadTemplates dereferences it.
     */
    private SiteReportTemplateViewModel siteReportTemplateVm;
    /**
     * Stays -1 until onCreate copies the intent extra; a caller that omits siteId leaves -1, and
     * that value is then passed to loadReportTemplates.
     */
    private Integer siteId = -1;
    private String siteName = "";
    /**
     * Copied from the launching intent and handed to the adapter with each loaded list; -1 when
     * the caller sends none.
     */
    private int reportTemplateId = -1;
    /**
     * Built by CompositeDisposableFactory on the first getCompositeDisposable call and reused
     * afterwards, so the load subscription and onDestroy share one container.
     */
    private final Lazy compositeDisposableLazy = LazyKt.lazy(CompositeDisposableFactory.INSTANCE);
    /**
     * Created in onCreate before loadTemplates, because both the load callback and onClickSubmit
     * read it.
     */
    private SiteReportTemplateAdapter siteReportRadioListAdapter;

    /**
     * Forces the lazy value: the first call creates the container and later calls return the same
     * one.
     */
    private final CompositeDisposable getCompositeDisposable() {
        Lazy compositeDisposableLazy = this.compositeDisposableLazy;
        KProperty delegate = propertyDelegates[0];
        return (CompositeDisposable) compositeDisposableLazy.getValue();
    }

    private final void setupClickListeners() {
        // Each view is null-checked because findCachedView returns whatever findViewById found,
        // including null for an id absent from the layout.
        LinearLayout closeModalBtn = (LinearLayout) findCachedView(R.id.close_modal_btn);
        if (closeModalBtn != null) {
            closeModalBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The caller gets no result intent.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }

        // Confirming goes through onClickSubmit, which finishes with RESULT_OK.
        Button selectReportTemplateBtn = (Button) findCachedView(R.id.select_report_template_button);
        if (selectReportTemplateBtn != null) {
            selectReportTemplateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onClickSubmit();
                }
            });
        }
    }

    private final void loadTemplates() {
        // Shown here and hidden only by the success callback, so after an error it stays visible.
        ProgressBar progressBar = (ProgressBar) findCachedView(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        SiteReportTemplateViewModel siteReportTemplateVm = this.siteReportTemplateVm;

        Integer siteId = this.siteId;

        // Subscribes with a typed success consumer and ErrorPrinter for errors; the returned
        // Disposable is kept so onDestroy can stop delivery after the activity goes away.
        Disposable subscription = siteReportTemplateVm.loadReportTemplates(siteId.intValue())
                .subscribe(new Consumer() {
            // Runs for each emitted list: it hides the spinner, loads the adapter, then gives the
            // RecyclerView a fresh vertical LinearLayoutManager and the adapter.
            public final void onTemplatesLoaded(List<SiteReportTemplate> templateList) {
                ProgressBar progressBar = (ProgressBar) findCachedView(R.id.progressBar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                SiteReportTemplateAdapter adapter = siteReportRadioListAdapter;

                // The current reportTemplateId travels with the list, for example 12 when the
                // caller passed reportTemplateId=12, or -1 when it passed none.
                adapter.setItems(templateList, reportTemplateId);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ReportTemplateListActivity.this, RecyclerView.VERTICAL, false);
                RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.site_report_template_list);
                if (recyclerView != null) {
                    RecyclerView.LayoutManager layoutManager1 = layoutManager;
                    recyclerView.setLayoutManager(layoutManager1);
                    RecyclerView.Adapter adapter1 = (RecyclerView.Adapter) siteReportRadioListAdapter;
                    recyclerView.setAdapter(adapter1);
                }
            }

            // Bridges the raw Consumer interface to the typed handler by casting the emitted item
            // to List.
            @Override
            public void accept(Object o) {
                onTemplatesLoaded((List) o);
            }
        }, ErrorPrinter.INSTANCE);

        // If nothing has requested the container yet, it is created here on first use.
        CompositeDisposable compositeDisposable = this.getCompositeDisposable();
        compositeDisposable.add(subscription);
    }

    /**
     * Builds the success result: the selection pair's first value, unboxed through Number, becomes
     * selectedId and its second becomes selectedName, both inside a Bundle stored under the single
     * extra "result". Callers must read that bundle rather than top-level extras.
     */
    private final void onClickSubmit() {
        SiteReportTemplateAdapter adapter = this.siteReportRadioListAdapter;

        Pair<Integer, String> template = adapter.getSelection();
        Bundle extras = new Bundle();
        extras.putInt("selectedId", ((Number) template.getFirst()).intValue());
        extras.putString("selectedName", (String) template.getSecond());
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", extras);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView precedes every findCachedView call below; a lookup before it would return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.site_report_radio_list_activity);
        TextView modalTitle = (TextView) findCachedView(R.id.modal_title);
        if (modalTitle != null) {
            modalTitle.setText(getResources().getString(R.string.title_site_report_template_list));
        }

        TextView templateNameView = (TextView) findCachedView(R.id.site_report_template_name_view);
        if (templateNameView != null) {
            templateNameView.setText(getIntent().getStringExtra("siteName"));
        }

        // Read after the header views are filled but before loadTemplates, which needs siteId.
        siteId = getIntent().getIntExtra("siteId", -1);
        reportTemplateId = getIntent().getIntExtra("reportTemplateId", -1);

        // ViewModelProviders scopes the view model to this activity so it survives configuration
        // changes; injection still runs on every onCreate, including re-creations.
        ViewModelProvider vmProvider = ViewModelProviders.of(ReportTemplateListActivity.this);
        ViewModel vmModel = vmProvider.get(SiteReportTemplateViewModel.class);

        siteReportTemplateVm = (SiteReportTemplateViewModel) vmModel;

        AppComponent appComponent = App.Companion.getAppComponent();
        SiteReportTemplateViewModel reportTemplateVm = siteReportTemplateVm;

        appComponent.inject(reportTemplateVm);
        siteReportRadioListAdapter = new SiteReportTemplateAdapter();
        loadTemplates();
        // The listeners are attached after loading starts, so the buttons work while the list is
        // still loading, and confirming reads whatever selection the adapter holds at that moment.
        setupClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes the tracked subscription; dispose then marks the container so that any
        // later add is disposed at once instead of being kept.
        CompositeDisposable compositeDisposable = this.getCompositeDisposable();
        compositeDisposable.clear();
        compositeDisposable.dispose();
    }

    /**
     * Created on the first lookup; keys are boxed view ids.
     */
    private HashMap viewCache;

    public View findCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        // A null entry, whether never stored or stored after a failed findViewById, triggers a new
        // lookup, so missing views are searched again on every call.
        View cachedView = (View) viewCache.get(viewId);
        if (cachedView == null) {
            View view = (View) findViewById(viewId);
            viewCache.put(viewId, view);
            cachedView = view;
        }

        return cachedView;
    }
}
