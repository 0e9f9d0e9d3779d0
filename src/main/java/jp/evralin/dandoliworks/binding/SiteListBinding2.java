/*
 * Binds a site list layout to a SiteListViewModel, driving the visibility of a title, a subtitle,
 * the site list and a progress bar. Three observable fields feed it: getTotalCount(), getLoading()
 * and getHasFilter(). The constructor maps the inflated views into the base class fields and its
 * own title and subtitle. setViewModel and the three field callbacks set bits in mDirtyFlags under
 * the instance lock. executeBindings snapshots those bits and recomputes only the groups whose
 * inputs changed, re-registering each group's observable in a fixed local slot so later changes
 * reach onFieldChange.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.viewmodel.SiteListViewModel;

public class SiteListBinding2 extends BaseSiteListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps layout ids to slots 5 to 9 of the bindings array; slots 0 to 4 are also read by the
     * constructor but are not listed here.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.site_status_list, 5);
        sViewsWithIds.put(R.id.site_search_input_wrapper, 6);
        sViewsWithIds.put(R.id.site_list_keyword_search, 7);
        sViewsWithIds.put(R.id.site_list_swipe_container, 8);
        sViewsWithIds.put(R.id.advanced_search_btn, 9);
    }

    /**
     * Bits: 0x1 count field changed (slot 0), 0x2 loading field changed (slot 1), 0x4 filter field
     * changed (slot 2), 0x8 new view model, 0x10 full invalidation. -1 sets all bits, so a pass is
     * pending from construction.
     */
    private long mDirtyFlags = -1;

    private final FrameLayout mRoot;

    /**
     * Held only by this class; executeBindings sets its visibility from getHasFilter().
     */
    private final TextView titleView;

    /**
     * Held only by this class; executeBindings shows it when the count is 0.
     */
    private final TextView subtitleView;

    public SiteListBinding2(DataBindingComponent bindingComponent, View root) {
        // Size 10 covers slots 0 through 9, the highest being the advanced search button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private SiteListBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 3 observable slots, matching updateRegistration for slots 0, 1 and 2. Slot 9
        // (advanced_search_btn) becomes uploadButton and slot 6 (the search input wrapper) becomes
        // searchContainer. The casts throw if the layout changes a view's type.
        super(bindingComponent, root, 3, (FloatingActionButton) bindings[9], (ProgressBar) bindings[4],
                (RecyclerView) bindings[3], (SearchView) bindings[7], (SwipeRefreshLayout) bindings[8],
                (FrameLayout) bindings[6], (RecyclerView) bindings[5]);

        mRoot = (FrameLayout) bindings[0];
        mRoot.setTag(null);
        titleView = (TextView) bindings[1];
        titleView.setTag(null);
        subtitleView = (TextView) bindings[2];
        subtitleView.setTag(null);
        // Tags are cleared only on the views this class writes to (root, title, subtitle, progress
        // bar, site list); setRootTag then links the root view to this binding.
        progressBar.setTag(null);
        siteList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x10, which each group mask (0x19, 0x1a, 0x1c) contains, so the next pass
            // recomputes all three groups.
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(SiteListViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x8 is also in every group mask, so a new model refreshes all four views.
            mDirtyFlags |= 8L;
        }
        // Notifies listeners of variable id 7, the id setVariable accepts.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * Only id 7 is accepted, cast to SiteListViewModel; any other id returns false and changes
     * nothing.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (7 == variableId) {
            setViewModel((SiteListViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Slot numbers follow the registrations in executeBindings: 0 is getTotalCount(), 1
     * getLoading(), 2 getHasFilter(). Returning true signals that a rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSearchCount((ObservableField<Integer>) object, fieldId);
            case 1 :
                return onChangeLoadingFlag((ObservableField<Boolean>) object, fieldId);
            case 2 :
                return onChangeEmptyFlag((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSearchCount(ObservableField<Integer> SearchCount, int fieldId) {
        // fieldId 0 means the field's whole value changed; other ids are ignored and return false,
        // as in the two handlers below.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoadingFlag(ObservableField<Boolean> LoadingFlag, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEmptyFlag(ObservableField<Boolean> EmptyFlag, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshot-and-clear under the lock: changes arriving after this point set fresh bits and
        // trigger another pass rather than being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SiteListViewModel viewModel = this.viewModel;
        int viewModelSearchCountViewVISIBLEViewGONE = 0;
        int viewModelIsLoadingProgressBarVisibilityAndroidViewVisible = 0;
        int viewModelHasFilterTitleViewVISIBLEViewGONE = 0;
        int viewModelSearchCountViewVISIBLEViewGONE2 = 0;
        java.lang.Integer viewModelSearchCountGet = null;
        java.lang.Boolean viewModelHasFilterGet = null;
        java.lang.Boolean viewModelIsLoadingGet = null;
        ObservableField<java.lang.Boolean> viewModelHasFilter = null;
        ObservableField<java.lang.Integer> viewModelSearchCount = null;
        ObservableField<java.lang.Boolean> viewModelIsLoading = null;
        int viewModelSearchCountGetSearchCountView = 0;
        boolean viewModelSearchCountView = false;
        boolean viewModelSearchCountGetSearchCountView2 = false;
        boolean viewModelHasFilterGetHasFilterTitleView = false;
        boolean viewModelIsLoadingGetIsLoadingProgress = false;

        // 0x1f is the union of all five input bits; with none set, nothing is read or written.
        if ((dirtyFlags & 0x1fL) != 0) {

            // 0x19 is invalidation, new model or count change. Example: a loading-only change
            // (0x2) fails this test, so the count group is skipped and the subtitle and list keep
            // their visibility.
            if ((dirtyFlags & 0x19L) != 0) {

                    // A null model or a null count unboxes to 0, which the following tests treat
                    // as an empty result.
                    if (viewModel != null) {
                        // read viewModel.searchCount
                        viewModelSearchCount = viewModel.getTotalCount();
                    }
                    // Registering again on each pass moves the listener to the new model's field;
                    // passing null drops the old listener.
                    updateRegistration(0, viewModelSearchCount);

                    if (viewModelSearchCount != null) {
                        // read viewModel.searchCount.get()
                        viewModelSearchCountGet = viewModelSearchCount.get();
                    }

                    // read safeUnbox(viewModel.searchCount.get())
                    viewModelSearchCountGetSearchCountView = ViewDataBinding.safeUnbox(viewModelSearchCountGet);

                    // read safeUnbox(viewModel.searchCount.get()) == 0
                    viewModelSearchCountView = (viewModelSearchCountGetSearchCountView) == (0);
                    // read safeUnbox(viewModel.searchCount.get()) > 0
                    viewModelSearchCountGetSearchCountView2 = (viewModelSearchCountGetSearchCountView) > ((int) (0));
            if((dirtyFlags & 0x19L) != 0) {
                if(viewModelSearchCountView) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            if((dirtyFlags & 0x19L) != 0) {
                if(viewModelSearchCountGetSearchCountView2) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

                    // read (safeUnbox(viewModel.searchCount.get()) == 0) ? View.VISIBLE : View.GONE
                    viewModelSearchCountViewVISIBLEViewGONE = ((viewModelSearchCountView) ? (View.VISIBLE) : (View.GONE));

                    // read (safeUnbox(viewModel.searchCount.get()) > 0) ? View.VISIBLE : View.GONE
                    viewModelSearchCountViewVISIBLEViewGONE2 = ((viewModelSearchCountGetSearchCountView2) ? (View.VISIBLE) : (View.GONE));
            }
            // 0x1a is invalidation, new model or loading change; true shows the progress bar,
            // while false or null hides it.
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isLoading
                        viewModelIsLoading = viewModel.getLoading();
                    }
                    updateRegistration(1, viewModelIsLoading);

                    if (viewModelIsLoading != null) {
                        // read viewModel.isLoading.get()
                        viewModelIsLoadingGet = viewModelIsLoading.get();
                    }

                    // read safeUnbox(viewModel.isLoading.get())
                    viewModelIsLoadingGetIsLoadingProgress = ViewDataBinding.safeUnbox(viewModelIsLoadingGet);
            if((dirtyFlags & 0x1aL) != 0) {
                if(viewModelIsLoadingGetIsLoadingProgress) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }

                    // read (safeUnbox(viewModel.isLoading.get())) ? (View.VISIBLE) : (View.GONE)
                    viewModelIsLoadingProgressBarVisibilityAndroidViewVisible = ((viewModelIsLoadingGetIsLoadingProgress) ? (View.VISIBLE) : (View.GONE));
            }
            // 0x1c is invalidation, new model or filter change; getHasFilter() holding true shows
            // titleView, while false or null hides it.
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.hasFilter
                        viewModelHasFilter = viewModel.getHasFilter();
                    }
                    updateRegistration(2, viewModelHasFilter);

                    if (viewModelHasFilter != null) {
                        // read viewModel.hasFilter.get()
                        viewModelHasFilterGet = viewModelHasFilter.get();
                    }

                    // read safeUnbox(viewModel.hasFilter.get())
                    viewModelHasFilterGetHasFilterTitleView = ViewDataBinding.safeUnbox(viewModelHasFilterGet);
            if((dirtyFlags & 0x1cL) != 0) {
                if(viewModelHasFilterGetHasFilterTitleView) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }

                    // read (safeUnbox(viewModel.hasFilter.get())) ? (View.VISIBLE) : (View.GONE)
                    viewModelHasFilterTitleViewVISIBLEViewGONE = ((viewModelHasFilterGetHasFilterTitleView) ? (View.VISIBLE) : (View.GONE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x1cL) != 0) {
            // Views are written only after all groups are computed, each gated by its group's
            // mask, so views of skipped groups keep their current visibility.
            this.titleView.setVisibility(viewModelHasFilterTitleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // Example: count 0 shows subtitleView and hides siteList; count 5 hides subtitleView
            // and shows siteList; a negative count fails both tests and hides both.
            this.subtitleView.setVisibility(viewModelSearchCountViewVISIBLEViewGONE);
            this.siteList.setVisibility(viewModelSearchCountViewVISIBLEViewGONE2);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            this.progressBar.setVisibility(viewModelIsLoadingProgressBarVisibilityAndroidViewVisible);
        }
    }
}
