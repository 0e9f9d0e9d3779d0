/*
 * Binds a document-list layout to a SiteDocumentViewModel2 so that the root view is shown only
 * while the model's getLoading() field holds true. The constructor maps the inflated views by
 * index and passes them to the parent. setViewModel and the observable callback set bits in
 * mDirtyFlags and request a rebind. executeBindings later consumes those bits, re-registers the
 * observable and sets the visibility. All flag reads and writes happen under the instance lock, so
 * a change arriving during a pass is kept for the next one.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.viewmodel.SiteDocumentViewModel2;

public class SiteDocumentListBinding2 extends SiteListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps each layout view id to its slot in the bindings array that mapBindings fills; slots 0
     * and 1 are not listed here, yet the constructor reads both.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.site_document_name_view, 2);
        sViewsWithIds.put(R.id.site_document_category_name_view, 3);
        sViewsWithIds.put(R.id.site_document_list_swipe_container, 4);
        sViewsWithIds.put(R.id.site_document_list, 5);
        sViewsWithIds.put(R.id.upload_document_btn_wrap, 6);
        sViewsWithIds.put(R.id.upload_document_btn, 7);
    }

    /**
     * Bit field of pending work: 0x1 means the observable in local slot 0 changed, 0x2 a new view
     * model, 0x4 a full invalidation. Starting at -1 sets every bit, so hasPendingBindings is true
     * even before invalidateAll runs.
     */
    private long mDirtyFlags = -1;

    private final LinearLayout mRoot;

    public SiteDocumentListBinding2(DataBindingComponent bindingComponent, View root) {
        // The array size 8 covers slots 0 through 7, the highest index used in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private SiteDocumentListBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots this class registers, matching
        // updateRegistration(0, ...) in executeBindings. The casts rely on each slot holding the
        // view type the layout declares there; if a view's type changes, they throw
        // ClassCastException.
        super(bindingComponent, root, 1, (LinearLayout) bindings[1], (TextView) bindings[3], (RecyclerView) bindings[5],
                (SwipeRefreshLayout) bindings[4], (TextView) bindings[2], (FloatingActionButton) bindings[7],
                (FrameLayout) bindings[6]);

        mRoot = (LinearLayout) bindings[0];
        // Tags are cleared once the views are mapped, then setRootTag links the root view to this
        // binding.
        mRoot.setTag(null);
        this.root.setTag(null);
        setRootTag(root);
        // Makes the first executeBindings pass run with the full-invalidation bit set, so the
        // model is read at least once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x4, which lies inside the 0x7 mask tested by executeBindings, so the next
            // pass recomputes the root visibility whatever other bits were set.
            mDirtyFlags = 4L;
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
    public void setViewModel(SiteDocumentViewModel2 viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 2L;
        }
        // Notifies listeners of variable id 12, the same id setVariable accepts.
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    /**
     * Only id 12 is accepted, cast to SiteDocumentViewModel2 (any other type throws
     * ClassCastException); any other id returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (12 == variableId) {
            setViewModel((SiteDocumentViewModel2) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Local slot 0 is the field registered from viewModel.getLoading() in executeBindings;
     * returning true signals that a rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeUploadVisible((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUploadVisible(ObservableField<Boolean> UploadVisible, int fieldId) {
        // Only fieldId 0, a change of the field's whole value, marks the 0x1 bit; other property
        // ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshots and clears the flags under the lock, so a change arriving during this pass
        // sets fresh bits and schedules another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SiteDocumentViewModel2 viewModel = this.viewModel;
        int viewModelIsLoadingRootVisibilityAndroidViewVisibleViewVISIBLEViewGONE = 0;

        // Any of the three bits forces the full recompute, because this binding derives only one
        // value.
        if ((dirtyFlags & 0x7L) != 0) {
                ObservableField<Boolean> viewModelIsLoading = null;
                Boolean viewModelIsLoadingGet = null;

                // With no view model the observable stays null, updateRegistration(0, null) drops
                // any earlier listener, and safeUnbox(null) gives false, so the root becomes GONE.
                // Example: getLoading() holding true gives VISIBLE; holding false or null gives
                // GONE.
                if (viewModel != null) {
                    // read viewModel.isLoading
                    viewModelIsLoading = viewModel.getLoading();
                }
                // Registering again on each pass moves the listener to the new model's field after
                // a view model swap.
                updateRegistration(0, viewModelIsLoading);

                if (viewModelIsLoading != null) {
                    // read viewModel.isLoading.get()
                    viewModelIsLoadingGet = viewModelIsLoading.get();
                }

                // read safeUnbox(viewModel.isLoading.get())
                boolean viewModelIsLoadingGetIsLoading = ViewDataBinding.safeUnbox(viewModelIsLoadingGet);
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelIsLoadingGetIsLoading) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }

                // read viewModel.isLoading.get() ? View.VISIBLE : View.GONE
                viewModelIsLoadingRootVisibilityAndroidViewVisibleViewVISIBLEViewGONE = ((viewModelIsLoadingGetIsLoading) ? (View.VISIBLE) : (View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            this.root.setVisibility(viewModelIsLoadingRootVisibilityAndroidViewVisibleViewVISIBLEViewGONE);
        }
    }
}
