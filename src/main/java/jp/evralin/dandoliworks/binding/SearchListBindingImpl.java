/*
 * Drives one view from the category view model: the loading bar is shown while the model's loading
 * field holds true and hidden otherwise. Setting a model, a change to that field, or invalidateAll
 * raises a dirty bit and asks for a rebind. executeBindings copies and clears the bits under the
 * lock, reads the field, re-registers its listener in slot 0 and sets the bar's visibility. The
 * other views are only located and handed to the base class.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.viewmodel.SitePhotoCategoryViewModel;

public class SearchListBindingImpl extends SearchListBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 1, the loading bar, is absent here because it is found by its binding tag. The nine
        // slots hold the root at 0 and indices up to 8.
        sViewsWithIds.put(R.id.site_name_view, 2);
        sViewsWithIds.put(R.id.site_search_input_wrapper, 3);
        sViewsWithIds.put(R.id.site_category_keyword_search, 4);
        sViewsWithIds.put(R.id.site_photo_category_list_swipe_container, 5);
        sViewsWithIds.put(R.id.filtering_msg, 6);
        sViewsWithIds.put(R.id.site_photo_category_list, 7);
        sViewsWithIds.put(R.id.empty_view, 8);
    }
    // views
    private final LinearLayout rootLayout;

    public SearchListBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private SearchListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, 0, serves the loading field. Views are passed by slot index in the
        // base constructor's parameter order.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ProgressBar) bindings[1]
            , (androidx.appcompat.widget.SearchView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[3]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Clears the binding tag used to find the bar during mapping.
        this.loadingBar.setTag(null);
        setRootTag(root);
        // Queues a first pass, so the bar's visibility is set before any model arrives.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 2 is the view model variable, the same id setViewModel reports. Other ids return
        // false.
        if (2 == variableId) {
            setViewModel((SitePhotoCategoryViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(
        int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLoading((androidx.databinding.ObservableField<Boolean>) variable, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelLoading(androidx.databinding.ObservableField<Boolean> ViewModelLoading, int fieldId) {
        // Only the whole-object change id 0 counts. Returning true lets the base class request a
        // rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(SitePhotoCategoryViewModel Viewmodel) {
        // Assigned before 0x2 is raised, so the next pass sees this model.
        this.viewModel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SitePhotoCategoryViewModel viewModel = this.viewModel;
        int viewModelLoadingViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableField<Boolean> viewModelLoading = null;

        // 0x7 covers all three input bits, so any one of them re-reads the field and resets the
        // visibility.
        if ((dirtyFlags & 0x7L) != 0) {


                if (viewModel != null) {
                    // read viewModel.loading
                    viewModelLoading = viewModel.getLoading();
                }
                // With a null field this clears slot 0, so a replaced model's field no longer
                // triggers rebinds.
                updateRegistration(0, viewModelLoading);

                boolean viewModelLoadingBoolean = false;
                // Stays false when no model or field is set. safeUnbox also maps a null value to
                // false.
                if (viewModelLoading != null) {
                    // read viewModel.loading.get()
                    viewModelLoadingBoolean = ViewDataBinding.safeUnbox(viewModelLoading.get());
                }
            if((dirtyFlags & 0x7L) != 0) {
                // Example: loading true gives VISIBLE; false, null or no model gives GONE. The 0x8
                // and 0x10 bits land only on the local copy.
                if(viewModelLoadingBoolean) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                // read viewModel.loading.get() ? View.VISIBLE : View.GONE
                viewModelLoadingViewGONEViewVISIBLE = ((viewModelLoadingBoolean) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.loadingBar.setVisibility(viewModelLoadingViewGONEViewVISIBLE);
        }
    }
    // dirty flags: 0x1 viewModel.loading, 0x2 viewModel, 0x4 invalidate all,
    // 0x8 / 0x10 viewModel.loading.get() false / true
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
