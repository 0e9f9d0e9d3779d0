/*
 * Binds a drawer layout to a CrewSwitchViewModel. The model's title and subtitle observables fill
 * two text views, and the same model is handed to an included header binding typed as
 * AccountBinding. Dirty bits track title, subtitle, model replacement and invalidate-all; setters
 * mark bits and request a rebind, and executeBindings consumes them under the lock. The header
 * stays in step with this binding: pending checks, invalidateAll and the lifecycle owner all pass
 * through to it. Its own bindings run at the end of each pass here, after it has received the
 * model.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel;

public class NavigationDrawerBinding2 extends NavigationDrawerBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Sized to the 15 binding slots. The common_drawer_header layout included inside the view
        // at slot 1 is stored as a binding object in slot 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(15);
        sIncludes.setIncludes(
            1,
            new String[]{"common_drawer_header"},
            new int[]{4},
            new int[]{R.layout.common_drawer_header});
        sViewsWithIds = new SparseIntArray();
        // Id-mapped views fill slots 5–14. Slots 0–3 are the root, the container and the two text
        // views found by tag.
        sViewsWithIds.put(R.id.navi_place_select_cell, 5);
        sViewsWithIds.put(R.id.imageView2, 6);
        sViewsWithIds.put(R.id.navi_switch_place_btn, 7);
        sViewsWithIds.put(R.id.navi_main_menu_container, 8);
        sViewsWithIds.put(R.id.navi_main_menu, 9);
        sViewsWithIds.put(R.id.navi_main_menu_footer, 10);
        sViewsWithIds.put(R.id.navi_switching_place_container, 11);
        sViewsWithIds.put(R.id.navi_place_list, 12);
        sViewsWithIds.put(R.id.navi_close_switching_place, 13);
        sViewsWithIds.put(R.id.navi_switch_switching_place, 14);
    }
    private final LinearLayout containerLayout;
    private final AccountBinding headerBinding;
    private final TextView primaryText;
    private final TextView secondaryText;

    public NavigationDrawerBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private NavigationDrawerBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observables are tracked: title at slot 0 and subtitle at slot 1. Views are passed by
        // position, with the root NavigationView from slot 0 last.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[6]
            , (android.widget.Button) bindings[13]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (com.google.android.material.navigation.NavigationView) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[12]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.Button) bindings[14]
            , (android.widget.LinearLayout) bindings[11]
            , (com.google.android.material.navigation.NavigationView) bindings[0]
            );
        this.containerLayout = (android.widget.LinearLayout) bindings[1];
        this.containerLayout.setTag(null);
        // Slot 4 holds the binding object for the included header rather than a view, so this cast
        // fails if that binding is not an AccountBinding.
        this.headerBinding = (jp.evralin.dandoliworks.binding.AccountBinding) bindings[4];
        // Links the header to this binding as its container.
        setContainedBinding(this.headerBinding);
        this.primaryText = (android.widget.TextView) bindings[2];
        this.primaryText.setTag(null);
        this.secondaryText = (android.widget.TextView) bindings[3];
        this.secondaryText.setTag(null);
        // secondaryNavigationView is assigned by the super call, so its tag can be cleared here
        // with the others.
        this.secondaryNavigationView.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value with 0x8 and also invalidates the header. The first
        // pass therefore fills both text views and passes the model down.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the header counts as pending here, because this binding runs the
        // header's bindings at the end of its own pass.
        if (headerBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        // Cascades the invalidation to the included header before this binding schedules its own
        // rebind.
        headerBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 8, the id setViewModel announces, is accepted; any other id returns
        // false.
        if (8 == variableId) {
            setViewModel((CrewSwitchViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots follow the updateRegistration calls in executeBindings: 0 is title, 1 is subtitle.
        // Returning true lets the base class schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeTitle((androidx.databinding.ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeSubtitle((androidx.databinding.ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitle(androidx.databinding.ObservableField<String> Title, int fieldId) {
        // field id 0 means the whole observable changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSubtitle(androidx.databinding.ObservableField<String> Subtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The header gets the same lifecycle owner as this binding.
        headerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setViewModel(CrewSwitchViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 0x4 is in every mask used below, so a new model re-reads both observables and is
            // also pushed to the header.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so changes that arrive during the pass set bits
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<String> viewModelTitle = null;
        java.lang.String viewModelTitleGet = null;
        androidx.databinding.ObservableField<String> viewModelSubtitle = null;
        java.lang.String viewModelSubtitleGet = null;
        if ((dirtyFlags & 0xfL) != 0) {

            // 0xd combines the title bit 0x1, the model bit 0x4 and the invalidate bit 0x8. For
            // example, if only subtitle changes, flags are 0x2: 0x2 & 0xd is 0 and 0x2 & 0xe is 2,
            // so only primaryText is rewritten. 0x2 & 0xc is 0, so the header is not handed the
            // model again.
            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    viewModelTitle = viewModel.getTitle();
                }
                // Registering null when there is no model removes the listener from the previous
                // title field.
                updateRegistration(0, viewModelTitle);

                if (viewModelTitle != null) {
                    viewModelTitleGet = viewModelTitle.get();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    viewModelSubtitle = viewModel.getSubtitle();
                }
                updateRegistration(1, viewModelSubtitle);

                if (viewModelSubtitle != null) {
                    viewModelSubtitleGet = viewModelSubtitle.get();
                }
            }
        }
        // The header only needs the model itself, so a change to title or subtitle alone does not
        // resend it.
        if ((dirtyFlags & 0xcL) != 0) {

            this.headerBinding.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // primaryText shows the subtitle, and secondaryText below shows the title.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.primaryText, viewModelSubtitleGet);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.secondaryText, viewModelTitleGet);
        }
        // This comes after setViewModel above, so the header's pass already sees the new model. It
        // runs on every pass, even when nothing in this binding was dirty.
        executeBindingsOn(headerBinding);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.title
        flag 1 (0x2L): viewModel.subtitle
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
