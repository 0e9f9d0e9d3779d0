/*
 * Keeps the photo list screen's visibilities in step with its view model: the empty hint shows
 * when the total count is zero, and the list container follows the loading flag. Setting a view
 * model, a change to either observable field, or invalidateAll sets bits in mDirtyFlags and
 * requests a rebind. executeBindings then copies and clears those bits, reads the fields,
 * re-registers listeners on them and applies only the visibilities whose input bits were set.
 * Every dirty-flag change and the copy-and-clear happen under the instance lock.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.viewmodel.SitePhotoListViewModel;

public class PhotoListBindingImpl extends PhotoListBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only views without binding expressions are listed. Slots 1 and 2, the hint and the list
        // container, are found by their binding tags instead.
        sViewsWithIds.put(R.id.site_name_view, 3);
        sViewsWithIds.put(R.id.site_photo_category_name, 4);
        sViewsWithIds.put(R.id.list_view_type, 5);
        sViewsWithIds.put(R.id.list_view, 6);
        sViewsWithIds.put(R.id.grid_view, 7);
        sViewsWithIds.put(R.id.site_photo_list_swipe_container, 8);
        sViewsWithIds.put(R.id.site_photo_list, 9);
        sViewsWithIds.put(R.id.upload_photo_btn, 10);
    }
    // views
    private final LinearLayout rootLayout;
    private final TextView noPhotoHintView;

    public PhotoListBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Eleven slots cover the root at 0 up to the highest index, 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private PhotoListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots: 0 for isLoading, 1 for totalCount. Views are chosen by slot index in
        // base-constructor order.
        super(bindingComponent, root, 2
            , (android.widget.RadioButton) bindings[7]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioGroup) bindings[5]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[8]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[10]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.noPhotoHintView = (TextView) bindings[1];
        // The hint and the container carried binding tags used during mapping. Clearing them keeps
        // those internal tags off the live views.
        this.noPhotoHintView.setTag(null);
        this.listContainer.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first pass binds both visibilities even with no view
        // model yet.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The field starts with every bit set, so a fresh binding reports pending work even
            // before invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 3 is the view model variable, matching the id passed to notifyPropertyChanged in
        // setViewModel. Any other id returns false.
        if (3 == variableId) {
            setViewModel((SitePhotoListViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(
        int localFieldId, Object variable, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 is isLoading, 1 is totalCount.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsLoading((androidx.databinding.ObservableField<Boolean>) variable, fieldId);
            case 1 :
                return onChangeViewModelTotalCount((androidx.databinding.ObservableField<Integer>) variable, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(androidx.databinding.ObservableField<Boolean> ViewModelIsLoading, int fieldId) {
        // Field id 0 is the whole-object notification an ObservableField sends on set. Only then
        // is the loading bit raised and true returned, so the base class requests a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTotalCount(androidx.databinding.ObservableField<Integer> ViewModelTotalCount, int fieldId) {
        // Same rule as the loading handler, but it raises the totalCount bit, 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(SitePhotoListViewModel Viewmodel) {
        // The field is replaced before the flag is set, so a pass triggered by the flag reads the
        // new model. Null is accepted: the container goes GONE and the hint goes VISIBLE.
        this.viewModel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Tells observers of this binding that variable 3 changed, before the rebind is queued.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local, so the whole pass uses one model even if setViewModel runs
        // meanwhile.
        SitePhotoListViewModel viewModel = this.viewModel;
        int viewModelTotalCountIntZeroViewVISIBLEViewGONE = 0;
        int viewModelListContainerLoading = 0;
        androidx.databinding.ObservableField<Boolean> viewModelIsLoading = null;
        androidx.databinding.ObservableField<Integer> viewModelTotalCount = null;

        // 0xf is the union of the four input bits, so this skips all reads when none of them is
        // set.
        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isLoading
                        viewModelIsLoading = viewModel.getLoading();
                    }
                    // Called even with null, so slot 0 drops any listener left on an earlier
                    // model's field and follows the current one.
                    updateRegistration(0, viewModelIsLoading);

                    boolean viewModelListContainerLoadingJavaLangObjectNullViewModelIsLoadingGet = false;
                    // Stays false when there is no field. safeUnbox also turns a null Boolean into
                    // false, so an unset value counts as not loading.
                    if (viewModelIsLoading != null) {
                        // read viewModel.isLoading.get()
                        viewModelListContainerLoadingJavaLangObjectNullViewModelIsLoadingGet = ViewDataBinding.safeUnbox(viewModelIsLoading.get());
                    }
                // The branch bits set below go only to the local copy. mDirtyFlags was already
                // cleared, so they do not carry into the next pass.
                if((dirtyFlags & 0xdL) != 0) {
                    // Example: isLoading holding true makes the container VISIBLE; false, null, or
                    // no view model makes it GONE.
                    if(viewModelListContainerLoadingJavaLangObjectNullViewModelIsLoadingGet) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                    // read viewModel.isLoading.get() ? View.VISIBLE : View.GONE
                    viewModelListContainerLoading = ((viewModelListContainerLoadingJavaLangObjectNullViewModelIsLoadingGet) ? (View.VISIBLE) : (View.GONE));
            }
            // 0xe is 0x2 | 0x4 | 0x8: a totalCount change, a new view model or invalidateAll.
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.totalCount
                        viewModelTotalCount = viewModel.getTotalCount();
                    }
                    // Re-points slot 1 the same way as slot 0, so totalCount changes on the
                    // current model reach onFieldChange.
                    updateRegistration(1, viewModelTotalCount);

                    // Left null when there is no field, and a null Integer unboxes to 0 below, so
                    // a missing count shows the hint.
                    Integer viewModelTotalCountGet = null;
                    if (viewModelTotalCount != null) {
                        // read viewModel.totalCount.get()
                        viewModelTotalCountGet = viewModelTotalCount.get();
                    }


                    // read (viewModel.totalCount.get() == 0)
                    boolean viewModelTotalCountIsZero = ViewDataBinding.safeUnbox(viewModelTotalCountGet) == 0;
                if((dirtyFlags & 0xeL) != 0) {
                    // Example: with no view model the count reads as 0 and the hint is VISIBLE; a
                    // count of 5 makes it GONE.
                    if(viewModelTotalCountIsZero) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                    // read viewModel.totalCount.get() == 0 ? View.VISIBLE : View.GONE
                    viewModelTotalCountIntZeroViewVISIBLEViewGONE = ((viewModelTotalCountIsZero) ? (View.VISIBLE) : (View.GONE));
            }
        }
        // The hint view changes only on the totalCount path, so a loading change alone leaves it as
        // it is.
        if ((dirtyFlags & 0xeL) != 0) {

            this.noPhotoHintView.setVisibility(viewModelTotalCountIntZeroViewVISIBLEViewGONE);
        }
        // Same mask as the isLoading block, so listContainer never updates on a totalCount change
        // alone.
        if ((dirtyFlags & 0xdL) != 0) {

            this.listContainer.setVisibility(viewModelListContainerLoading);
        }
    }
    // dirty flags: 0x1 viewModel.isLoading, 0x2 viewModel.totalCount, 0x4 viewModel,
    // 0x8 invalidate all, 0x10 / 0x20 viewModel.isLoading.get() false / true,
    // 0x40 / 0x80 viewModel.totalCount.get() != 0 / == 0
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
