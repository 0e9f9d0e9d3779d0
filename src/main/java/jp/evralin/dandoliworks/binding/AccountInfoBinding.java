/*
 * Binds the accountArea, accountName and accountLevel observable strings of a CrewSwitchViewModel
 * to three header text views. A long of dirty bits records what changed: onFieldChange sets one
 * bit per observable, setViewModel sets the view-model bit and invalidateAll sets a bit that every
 * mask includes, and each setter requests a rebind. executeBindings then snapshots and clears the
 * bits under the object lock. It re-reads only the observables whose mask matches, re-registers
 * listeners on them and writes their values into headerLevel, headerExtra and headerFooter in that
 * order.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.evralin.dandoliworks.R;

public class AccountInfoBinding extends AccountBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so mapBindings gets null for includes.
        sIncludes = null;
        // Maps layout ids to binding-array slots 4–7. Slots 0–3 hold the root and the three bound
        // text views, which are found by tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.account_aria, 4);
        sViewsWithIds.put(R.id.navi_user_avatar, 5);
        sViewsWithIds.put(R.id.evralin_message_button, 6);
        sViewsWithIds.put(R.id.account_level, 7);
    }
    private final LinearLayout rootContainer;

    public AccountInfoBinding(DataBindingComponent bindingComponent, View root) {
        // The array has eight slots: 0–3 for tagged views and 4–7 for the id entries above. It
        // only feeds the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private AccountInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of tracked observables, one for each updateRegistration slot 0–2.
        // Each view is taken from its array slot by position, so the order must match
        // AccountBinding's parameters.
        super(bindingComponent, root, 3
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.rootContainer = (android.widget.LinearLayout) bindings[0];
        // Clears the tags of views found through mapBindings; setRootTag then ties the root view
        // to this binding.
        this.rootContainer.setTag(null);
        this.headerLevel.setTag(null);
        this.headerExtra.setTag(null);
        this.headerFooter.setTag(null);
        setRootTag(root);
        // This runs after the field initializer, so it replaces the all-ones start value with bit
        // 0x10 and the first pass refreshes every text view.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads mDirtyFlags under the same lock the setters use to write it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every mask in executeBindings contains 0x10, so this one bit forces all three
                // views to refresh.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 8 is accepted, which is the id setViewModel announces through
        // notifyPropertyChanged. Any other id returns false, so the caller knows the variable does
        // not belong to this layout.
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
        // localFieldId is the slot passed to updateRegistration in executeBindings: 0 is area, 1
        // is name, 2 is level. Returning true lets the base class schedule a rebind. It returns
        // false for any other slot, or when fieldId is not 0, meaning a sub-property changed.
        switch (localFieldId) {
            case 0 :
                return onChangeAccountArea((androidx.databinding.ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeAccountName((androidx.databinding.ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeAccountLevel((androidx.databinding.ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAccountArea(androidx.databinding.ObservableField<String> AccountArea, int fieldId) {
        // field id 0 means the whole observable changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAccountName(androidx.databinding.ObservableField<String> AccountName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAccountLevel(androidx.databinding.ObservableField<String> AccountLevel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel ViewModel) {
        // The field is written outside the lock; only the dirty bit is guarded.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 is in all three masks below, so a new model, or null, makes the next pass
            // re-read all three observables.
            mDirtyFlags |= 0x8L;
        }
        // Announces the change under variable id 8, the same id setVariable accepts.
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a change that arrives while views are being
            // set marks fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<String> viewModelAccountArea = null;
        java.lang.String viewModelAccountAreaGet = null;
        androidx.databinding.ObservableField<String> viewModelAccountName = null;
        java.lang.String viewModelAccountNameGet = null;
        androidx.databinding.ObservableField<String> viewModelAccountLevel = null;
        java.lang.String viewModelAccountLevelGet = null;
        // 0x1f covers all five bits, so with no bits set nothing is read or written.
        if ((dirtyFlags & 0x1fL) != 0) {

            // 0x19 combines the area bit 0x1, the model bit 0x8 and the invalidate bit 0x10. For
            // example, if only accountName changes, flags are 0x2: 0x2 & 0x19 and 0x2 & 0x1c are
            // both 0, so only the 0x1a branch runs and only headerExtra is rewritten.
            if ((dirtyFlags & 0x19L) != 0) {
                if (viewModel != null) {
                    viewModelAccountArea = viewModel.getAccountArea();
                }
                // This runs even when viewModel is null: registering null drops the listener on
                // the field watched before, so the old model's changes stop marking bits.
                updateRegistration(0, viewModelAccountArea);

                if (viewModelAccountArea != null) {
                    viewModelAccountAreaGet = viewModelAccountArea.get();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (viewModel != null) {
                    viewModelAccountName = viewModel.getAccountName();
                }
                updateRegistration(1, viewModelAccountName);

                if (viewModelAccountName != null) {
                    viewModelAccountNameGet = viewModelAccountName.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                if (viewModel != null) {
                    viewModelAccountLevel = viewModel.getAccountLevel();
                }
                updateRegistration(2, viewModelAccountLevel);

                if (viewModelAccountLevel != null) {
                    viewModelAccountLevelGet = viewModelAccountLevel.get();
                }
            }
        }
        // Uses the same mask as the read above, so a view is written only when its value was
        // re-read. When the model or its field is null, the text view receives null.
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.headerLevel, viewModelAccountAreaGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.headerExtra, viewModelAccountNameGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.headerFooter, viewModelAccountLevelGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.accountArea
        flag 1 (0x2L): viewModel.accountName
        flag 2 (0x4L): viewModel.accountLevel
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
