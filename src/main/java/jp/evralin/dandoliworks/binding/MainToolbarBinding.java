/*
 * Binds the editLabel observable of a CrewSwitchViewModel to the text of the toolbar's edit
 * button. Three dirty bits (label changed, model replaced, invalidate all) are set by
 * onChangeEditLabel, setViewModel and invalidateAll, and each of these requests a rebind.
 * executeBindings clears the bits under the lock, re-reads the label, re-registers its listener
 * and writes the button text. The other toolbar views are only handed to ToolbarBinding and are
 * never written here.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.evralin.dandoliworks.R;

public class MainToolbarBinding extends ToolbarBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids map to slots 2–7. Slot 0 is the AppBarLayout root and slot 1 is the edit button;
        // both are found by tag.
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.action_menu_view, 3);
        sViewsWithIds.put(R.id.main_toolbar_title, 4);
        sViewsWithIds.put(R.id.sub_toolbar_title, 5);
        sViewsWithIds.put(R.id.drawer_btn, 6);
        sViewsWithIds.put(R.id.toolbar_edit_btn, 7);
    }
    private final com.google.android.material.appbar.AppBarLayout appBar;

    public MainToolbarBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private MainToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable is tracked: editLabel, at registration slot 0. Argument order must match
        // ToolbarBinding's constructor, and editButton comes from slot 1.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.ActionMenuView) bindings[3]
            , (android.widget.ImageButton) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.Button) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (android.widget.TextView) bindings[7]
            );
        this.appBar = (com.google.android.material.appbar.AppBarLayout) bindings[0];
        this.appBar.setTag(null);
        // editButton is already assigned by the super call, so its tag can be cleared here along
        // with the root's.
        this.editButton.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x4, so the first pass sets the button text.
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
        // Accepts only variable id 8, matching notifyPropertyChanged(8) in setViewModel; any other
        // id returns false.
        if (8 == variableId) {
            setViewModel((jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered observable. A change with fieldId 0 sets bit 0x1, and
        // returning true lets the base class schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeEditLabel((androidx.databinding.ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeEditLabel(androidx.databinding.ObservableField<String> EditLabel, int fieldId) {
        // field id 0 means the whole observable changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 makes the next pass fetch editLabel from the new model, or register null
            // when the model is null.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelEditLabelGet = null;
        androidx.databinding.ObservableField<String> editLabel = null;
        jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel viewModel = this.mViewModel;
        // 0x7 covers all three bits, so any dirty bit causes a re-read of the label. With flags at
        // 0, nothing is touched.
        if ((dirtyFlags & 0x7L) != 0) {

            if (viewModel != null) {
                // read viewModel.editLabel
                editLabel = viewModel.getEditLabel();
            }
            // Registering null drops the listener on the label watched before, so a replaced view
            // model no longer marks bits here.
            updateRegistration(0, editLabel);


            if (editLabel != null) {
                // read viewModel.editLabel.get()
                viewModelEditLabelGet = editLabel.get();
            }
        }
        // Uses the same mask as above, so the text is written whenever the label was re-read,
        // including when the value is null.
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editButton, viewModelEditLabelGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.editLabel
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
