/*
 * Shows a site's photo categories as a single-choice list and returns the chosen category id to
 * the screen that launched it. onCreate reads "siteId" and "siteName" from the launch intent,
 * injects the view model, loads the site's recently used category ids from SitePhotoPreferences
 * and then requests the category list. When the list arrives, the adapter gets both lists so that
 * recent categories sort first. The adapter's selection LiveData shows or hides the submit button.
 * Submitting records the choice in the site's recent list and finishes with RESULT_OK, while
 * closing finishes with RESULT_CANCELED; subscriptions are held in a lazily created
 * CompositeDisposable that onDestroy disposes.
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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.evralin.dandoliworks.App;
import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.di.AppComponent;
import jp.evralin.dandoliworks.domain.data.prefs.SitePhotoPreferences;
import jp.evralin.dandoliworks.domain.models.SitePhotoCategory;
import jp.evralin.dandoliworks.view.sites.report.adapter.SiteReportPhotoCategoryAdapter;
import jp.evralin.dandoliworks.viewmodel.SitePhotoCategoryViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class SitePhotoCategorySelectActivity extends AppCompatActivity {
    /**
     * Boxed id of the site, which stays -1 until onCreate reads the "siteId" extra; that read also
     * falls back to -1 when the extra is absent. It is the key into the per-site recent-selection
     * map.
     */
    private Integer siteId = -1;
    private String selectedName = "";
    /**
     * Recently chosen category ids for this site, newest first, or null when none are stored. It
     * is read once in onCreate and handed to the adapter only to order the list.
     */
    private List<Integer> selectedCategoryIds;
    private SitePhotoCategoryViewModel sitePhotoCategoryVm;
    private SiteReportPhotoCategoryAdapter siteReportPhotoCategorySelectAdapter;
    /**
     * The container is created on the first call to getCompositeDisposable, which happens when a
     * subscription is added or when onDestroy runs.
     */
    private final Lazy compositeDisposableLazy = LazyKt.lazy(CompositeDisposableFactory.INSTANCE);
    /**
     * Maps view ids to views already looked up, and is created on the first lookup.
     */
    private HashMap findViewCache;

    /**
     * Calls findViewById only when the cache has no non-null entry for the id. A view missing from
     * the layout therefore returns null and is searched for again on every call, so callers check
     * the result for null before using it.
     */
    public View findCachedViewById(int id) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap();
        }

        View view = (View) this.findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, because they find nothing without it.
        this.setContentView(R.layout.site_report_photo_category_select_activity);
        TextView textView = (TextView) this.findCachedViewById(R.id.modal_title);
        if (textView != null) {
            textView.setText(this.getResources().getString(R.string.title_site_report_photo_category_list));
        }

        textView = (TextView) this.findCachedViewById(R.id.site_name_view);
        if (textView != null) {
            textView.setText(this.getIntent().getStringExtra("siteName"));
        }

        // siteId must be set before loadSelectedIds and loadCategories, because both of them key
        // on it.
        this.siteId = this.getIntent().getIntExtra("siteId", -1);
        ViewModel viewModel = ViewModelProviders.of((FragmentActivity) this).get(SitePhotoCategoryViewModel.class);
        this.sitePhotoCategoryVm = (SitePhotoCategoryViewModel) viewModel;
        AppComponent appComponent = App.Companion.getAppComponent();
        // Dependencies must be injected before loadCategories calls into the view model.
        appComponent.inject(this.sitePhotoCategoryVm);
        this.siteReportPhotoCategorySelectAdapter = new SiteReportPhotoCategoryAdapter();
        // Recent ids are read before the category request so that the success callback can pass
        // them to the adapter.
        this.selectedCategoryIds = this.loadSelectedIds();
        this.loadCategories();
        this.observeSubmitButtonVisibility();
        this.bindClickListeners();
    }

    /**
     * Old observers for this owner are removed first, so repeated calls do not stack observers.
     * The LiveData holds no value until the first row tap, so until then the button keeps whatever
     * visibility the layout gives it.
     */
    private final void observeSubmitButtonVisibility() {
        SiteReportPhotoCategoryAdapter adapter = this.siteReportPhotoCategorySelectAdapter;
        MutableLiveData<Boolean> selectionState = adapter.getSelectionState();
        LifecycleOwner owner = (LifecycleOwner) this;
        selectionState.removeObservers(owner);
        Observer<Boolean> observer = new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean hasSelection) {
                // A null value leaves the button as it is.
                if (hasSelection != null) {
                    Button button = (Button) SitePhotoCategorySelectActivity.this.findCachedViewById(R.id.select_photo_category_button);
                    if (button != null) {
                        button.setVisibility(hasSelection ? View.VISIBLE : View.GONE);
                    }
                }

            }
        };
        selectionState.observe(owner, observer);
    }

    private final void bindClickListeners() {
        LinearLayout closeButton = (LinearLayout) this.findCachedViewById(R.id.close_modal_btn);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Sent with no data.
                    SitePhotoCategorySelectActivity.this.setResult(Activity.RESULT_CANCELED);
                    SitePhotoCategorySelectActivity.this.finish();
                }
            });
        }

        Button submitButton = (Button) this.findCachedViewById(R.id.select_photo_category_button);
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    SitePhotoCategorySelectActivity.this.onClickSubmit();
                }
            });
        }

    }

    /**
     * On success the callback hides the progress bar, fills the adapter and only then attaches it
     * to the list, so the list reads the full data on its first layout without needing a change
     * notification. Errors go to ErrorPrinter, and nothing in this method hides the progress bar
     * in that case.
     */
    private final void loadCategories() {
        ProgressBar progressBar = (ProgressBar) this.findCachedViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        SitePhotoCategoryViewModel viewModel = this.sitePhotoCategoryVm;
        Integer id = this.siteId;

        Disposable disposable = viewModel.loadImageCategories(id.intValue()).subscribe(new Consumer<List<SitePhotoCategory>>() {
            @Override
            public final void accept(List<SitePhotoCategory> categoryList) {
                ProgressBar progressBar = (ProgressBar) SitePhotoCategorySelectActivity.this.findCachedViewById(R.id.progressBar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                SitePhotoCategorySelectActivity.this.siteReportPhotoCategorySelectAdapter.setItems(categoryList, SitePhotoCategorySelectActivity.this.selectedCategoryIds);
                LinearLayoutManager layoutManager = new LinearLayoutManager(SitePhotoCategorySelectActivity.this, RecyclerView.VERTICAL, false);
                RecyclerView recyclerView = (RecyclerView) SitePhotoCategorySelectActivity.this.findCachedViewById(R.id.site_photo_category_list);
                if (recyclerView != null) {
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(SitePhotoCategorySelectActivity.this.siteReportPhotoCategorySelectAdapter);
                }

            }
        }, ErrorPrinter.INSTANCE);
        CompositeDisposable compositeDisposable = this.getCompositeDisposable();
        // Holding the subscription here lets onDestroy dispose it if the screen closes before the
        // request completes.
        compositeDisposable.add(disposable);
    }

    /**
     * Returns null both when no map has been saved at all and when the map has no entry for this
     * site.
     */
    private final List<Integer> loadSelectedIds() {
        Map<Integer, List<Integer>> recentSelection = SitePhotoPreferences.Companion.getRecentSelection((Context) this);
        return recentSelection != null ? recentSelection.get(this.siteId) : null;
    }

    // Keeps the three most recently chosen categories per site, newest first.
    private final void saveRecentCategory(int selectedId) {
        // The method moves selectedId to the front of this site's list, drops any earlier copy and
        // trims to three, then writes the whole map back. With [5, 7, 9], choosing 7 gives [7, 5,
        // 9]; choosing 4 gives [4, 5, 7, 9], which is then cut to [4, 5, 7].
        Context context = (Context) this;
        Map<Integer, List<Integer>> recentSelection = SitePhotoPreferences.Companion.getRecentSelection(context);
        if (recentSelection != null) {
            List<Integer> recentIds = recentSelection.get(this.siteId);
            if (recentIds != null) {
                int position = 0;
                int index = -1;
                // Finds where selectedId already sits so that it can be removed before being
                // reinserted, which keeps each id in the list only once.
                for (Integer recentId : recentIds) {
                    int current = position++;
                    if (recentId.intValue() == selectedId) {
                        index = current;
                    }
                }

                if (index >= 0) {
                    recentIds.remove(index);
                }

                recentIds.add(0, selectedId);
                if (recentIds.size() > 3) {
                    recentIds = recentIds.subList(0, 3);
                }

                if (recentIds == null) {
                    recentIds = CollectionsKt.mutableListOf(new Integer[]{selectedId});
                }
            } else {
                // This branch handles the first choice for a site that has no list yet while other
                // sites already have one.
                recentIds = CollectionsKt.mutableListOf(new Integer[]{selectedId});
            }

            // Other sites' entries stay in the map; only this site's list is replaced.
            recentSelection.put(this.siteId, recentIds);
            SitePhotoPreferences.Companion.saveRecentSelection(context, recentSelection);
        } else {
            // Nothing has been stored yet, so a new map is started that holds only this site.
            List<Integer> recentIds = CollectionsKt.mutableListOf(new Integer[]{selectedId});
            Pair[] pairs = new Pair[1];
            pairs[0] = TuplesKt.to(this.siteId, recentIds);
            Map newSelection = MapsKt.hashMapOf(pairs);
            SitePhotoPreferences.Companion.saveRecentSelection(context, newSelection);
        }
    }

    /**
     * Records the adapter's current selection, which is -1 when no row is chosen, then returns it
     * together with the launch intent's "mediaKey". The key is passed back unchanged, so the
     * caller gets back the key it sent.
     */
    private final void onClickSubmit() {
        SiteReportPhotoCategoryAdapter adapter = this.siteReportPhotoCategorySelectAdapter;
        int selectedId = adapter.getSelectedId();
        // The choice is saved before finishing so that the next launch for this site lists this
        // category first.
        this.saveRecentCategory(selectedId);
        Bundle bundle = new Bundle();
        bundle.putInt("selectedId", selectedId);
        bundle.putString("mediaKey", this.getIntent().getStringExtra("mediaKey"));
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // Callers read "selectedId" and "mediaKey" from the extras.
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    private final CompositeDisposable getCompositeDisposable() {
        return (CompositeDisposable) this.compositeDisposableLazy.getValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes every held subscription, and dispose makes the container dispose anything
        // added later right away.
        CompositeDisposable compositeDisposable = this.getCompositeDisposable();
        compositeDisposable.clear();
        compositeDisposable.dispose();
    }
}
