/*
 * Binds a SiteListViewModel to a list screen with an empty-state text, a RecyclerView and a
 * progress bar. The model's total count and loading fields are registered at local slots 0 and 1,
 * and a change to either sets its own dirty bit. executeBindings then recomputes only the
 * visibilities that depend on that field, while a new model or invalidateAll recomputes all of
 * them. The count chooses between the empty text and the list, and the loading flag shows or hides
 * the progress bar.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import jp.evralin.dandoliworks.viewmodel.SiteListViewModel;

public class SwipeListBindingImpl extends SwipeListBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the swipe container (slot 4) is found by resource id; slots 0 to 3 are the root,
        // empty text, list and progress bar, whose tags the constructor clears.
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.site_list_swipe_container, 4);
    }
    // views
    private final android.widget.FrameLayout rootLayout;
    private final android.widget.TextView emptyText;

    public SwipeListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Five slots: 0 to 3 mapped from the layout, 4 from the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private SwipeListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local observable slots: totalCount at 0 and the loading field at 1.
        super(bindingComponent, root, 2
            , (android.widget.ProgressBar) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
            );
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.emptyText = (android.widget.TextView) bindings[1];
        this.emptyText.setTag(null);
        this.progressBar.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // The first bind runs with no model: count and loading unbox to 0 and false, so the empty
        // text is VISIBLE and the list and progress bar are GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is part of every mask in executeBindings, so all visibilities are
                // recomputed.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 7 is the id of the viewModel variable
        if (7 == variableId) {
            setViewModel((SiteListViewModel) variable);
        }
        else {
            // Any other id returns false and leaves the binding unchanged.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(SiteListViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 sits in both 0xd and 0xe, so a new model refreshes all three visibilities.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is totalCount and slot 1 is the loading field, as registered in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCount((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelRefreshing((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCount(androidx.databinding.ObservableField<java.lang.Integer> ViewModelCount, int fieldId) {
        // ObservableField.set reports field id 0; bit 0x1 re-runs only the count block.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelRefreshing(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelRefreshing, int fieldId) {
        // Bit 0x2 re-runs only the progress bar block.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock makes a change during this pass set
            // bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SiteListViewModel ViewModel = mViewModel;
        int progressBarVisibility = 0;
        int emptyTextVisibility = 0;
        int recyclerViewVisibility = 0;

        if ((dirtyFlags & 0xfL) != 0) {

            // 0xd means a count change, a new model or full invalidation.
            if ((dirtyFlags & 0xdL) != 0) {
                ObservableField<Integer> ViewModelCount = null;
                if (ViewModel != null) {
                    // read ViewModel.totalCount
                    ViewModelCount = ViewModel.getTotalCount();
                }
                // Slot 0 now listens to the current model's totalCount; with no model the slot is
                // left without a listener.
                updateRegistration(0, ViewModelCount);

                Integer viewModelCountGet = null;
                if (ViewModelCount != null) {
                    // read ViewModel.totalCount.get()
                    viewModelCountGet = ViewModelCount.get();
                }
                // safeUnbox turns a null count into 0, so a missing model or count is treated as
                // an empty list.
                int viewModelCount = ViewDataBinding.safeUnbox(viewModelCountGet);
                boolean viewModelCountIsZero = viewModelCount == 0;
                boolean viewModelCountIsPositive = viewModelCount > 0;

                if ((dirtyFlags & 0xdL) != 0) {
                    dirtyFlags |= viewModelCountIsZero ? 0x200L : 0x100L;
                }
                if ((dirtyFlags & 0xdL) != 0) {
                    dirtyFlags |= viewModelCountIsPositive ? 0x20L : 0x10L;
                }
                // the empty text shows only without items, the list only with items
                emptyTextVisibility = viewModelCountIsZero ? View.VISIBLE : View.GONE;
                // Example: a count of 3 shows the list and hides the empty text; a negative count
                // hides both.
                recyclerViewVisibility = viewModelCountIsPositive ? View.VISIBLE : View.GONE;
            }
            // 0xe means a loading change, a new model or full invalidation; the field comes from
            // getLoading.
            if ((dirtyFlags & 0xeL) != 0) {
                ObservableField<Boolean> ViewModelRefreshing = null;
                if (ViewModel != null) {
                    // read ViewModel.refreshing
                    ViewModelRefreshing = ViewModel.getLoading();
                }
                updateRegistration(1, ViewModelRefreshing);

                Boolean viewModelRefreshingGet = null;
                if (ViewModelRefreshing != null) {
                    // read ViewModel.refreshing.get()
                    viewModelRefreshingGet = ViewModelRefreshing.get();
                }
                // A null flag unboxes to false.
                boolean viewModelRefreshing = ViewDataBinding.safeUnbox(viewModelRefreshingGet);
                if ((dirtyFlags & 0xeL) != 0) {
                    dirtyFlags |= viewModelRefreshing ? 0x80L : 0x40L;
                }
                // While loading, progressBarVisibility keeps its initial 0, which is View.VISIBLE;
                // only the false case sets GONE.
                if (!viewModelRefreshing) {
                    progressBarVisibility = View.GONE;
                }
            }
        }
        // Each visibility is written only under the mask that computed it, so the default 0 values
        // are never applied unless computed.
        if ((dirtyFlags & 0xdL) != 0) {
            this.emptyText.setVisibility(emptyTextVisibility);
            this.recyclerView.setVisibility(recyclerViewVisibility);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.progressBar.setVisibility(progressBarVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.totalCount
        flag 1 (0x2L): viewModel.refreshing
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): safeUnbox(viewModel.totalCount.get()) > 0 ? View.VISIBLE : View.GONE
        flag 5 (0x20L): safeUnbox(viewModel.totalCount.get()) > 0 ? View.VISIBLE : View.GONE
        flag 6 (0x40L): safeUnbox(viewModel.refreshing.get()) ? View.VISIBLE : View.GONE
        flag 7 (0x80L): safeUnbox(viewModel.refreshing.get()) ? View.VISIBLE : View.GONE
        flag 8 (0x100L): safeUnbox(viewModel.totalCount.get()) == 0 ? View.VISIBLE : View.GONE
        flag 9 (0x200L): safeUnbox(viewModel.totalCount.get()) == 0 ? View.VISIBLE : View.GONE
    flag mapping end*/
}
