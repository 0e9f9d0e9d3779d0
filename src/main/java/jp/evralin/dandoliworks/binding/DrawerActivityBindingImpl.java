/*
 * Binds a CrewSwitchViewModel to a drawer screen that includes a toolbar layout and a drawer body
 * layout, each with its own child binding. setState and changes to the model's loading field set
 * bits in mDirtyFlags and request a rebind. executeBindings then takes and clears those bits,
 * hands the model to both children, shows or hides the loading spinner, and last runs the
 * children's pending bindings. invalidateAll, hasPendingBindings and setLifecycleOwner each also
 * reach into both children, so the screen and its includes stay in step.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;

public class DrawerActivityBindingImpl extends DrawerActivityBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized to 12, the same slot count mapBindings receives; the toolbar include fills slot 3
        // under the view at slot 1, and the drawer body include fills slot 4 under the root at
        // slot 0.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(12);
        sIncludes.setIncludes(1, 
            new String[] {"common_toolbar"},
            new int[] {3},
            new int[] {jp.evralin.dandoliworks.R.layout.common_toolbar});
        sIncludes.setIncludes(0, 
            new String[] {"common_drawer_body"},
            new int[] {4},
            new int[] {jp.evralin.dandoliworks.R.layout.common_drawer_body});
        // Views found by resource id land in slots 5 to 11; slots 0 to 2 (drawer, toolbar
        // container, spinner) are not in this table and have their tags cleared in the
        // constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.global_msg, 5);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.site_photo_uploading_msg, 6);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.site_document_uploading_msg, 7);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.inspection_approve_msg, 8);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.content_frame, 9);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.disconnect_container, 10);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.re_connect_button, 11);
    }
    // views
    private final jp.evralin.dandoliworks.binding.NavigationDrawerBinding drawerBody;
    private final android.widget.LinearLayout toolbarContainer;
    private final jp.evralin.dandoliworks.binding.ToolbarBinding toolbar;
    private final android.widget.ProgressBar loadingProgress;

    public DrawerActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Walks the view tree once into a 12-slot array, which the private constructor casts into
        // typed fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private DrawerActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable slot, used for state.loading as slot 0 in updateRegistration.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.Button) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            );
        this.drawerLayout.setTag(null);
        this.drawerBody = (jp.evralin.dandoliworks.binding.NavigationDrawerBinding) bindings[4];
        // Registers the include as a contained binding of this one.
        setContainedBinding(this.drawerBody);
        this.toolbarContainer = (android.widget.LinearLayout) bindings[1];
        this.toolbarContainer.setTag(null);
        this.toolbar = (jp.evralin.dandoliworks.binding.ToolbarBinding) bindings[3];
        setContainedBinding(this.toolbar);
        this.loadingProgress = (android.widget.ProgressBar) bindings[2];
        this.loadingProgress.setTag(null);
        setRootTag(root);
        // The first bind runs while mState is still null: the loading field stays null, safeUnbox
        // gives false, so the spinner is GONE and both includes receive a null model.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-invalidation bit and is part of every mask executeBindings
                // tests, so every view is rewritten.
                mDirtyFlags = 0x4L;
        }
        toolbar.invalidateAll();
        drawerBody.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either include counts as pending here, even when this binding's own
        // flags are clear.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        if (drawerBody.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 8 is the id of the state variable
        if (8 == variableId) {
            setState((jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel) variable);
        }
        else {
            // Any other id returns false and leaves this binding unchanged.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setState(jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel State) {
        this.mState = State;
        synchronized(this) {
            // Bit 0x2 makes executeBindings re-read state.loading and pass the new model to both
            // includes.
            mDirtyFlags |= 0x2L;
        }
        // Tells observers of this binding that its variable with id 8 changed.
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The same owner goes to both includes, so values they bind follow the same lifecycle as
        // this screen.
        super.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
        drawerBody.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the ObservableField registered for state.loading in executeBindings; any other
        // slot is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeStateLoading((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStateLoading(androidx.databinding.ObservableField<java.lang.Boolean> StateLoading, int fieldId) {
        // ObservableField.set reports its changes with field id 0; only that id sets 0x1 and
        // returns true, so a rebind follows.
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means a change arriving during this
            // pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int stateLoadingBooleanTrueViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableField<java.lang.Boolean> stateLoading = null;
        jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel state = mState;
        boolean androidxDatabindingViewDataBindingSafeUnboxStateLoadingGet = false;
        java.lang.Boolean stateLoadingGet = null;

        // 0x7 covers a loading change, a new model and full invalidation; for example after
        // setState(null) no field is read, safeUnbox(null) gives false and the spinner becomes
        // GONE.
        if ((dirtyFlags & 0x7L) != 0) {

                if (state != null) {
                    // read state.loading
                    stateLoading = state.getLoading();
                }
                // Points slot 0 at the current model's loading field, so a later set() on it
                // reaches onFieldChange; with a null field the slot holds no listener.
                updateRegistration(0, stateLoading);


                if (stateLoading != null) {
                    // read state.loading.get()
                    stateLoadingGet = stateLoading.get();
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(state.loading.get())
                androidxDatabindingViewDataBindingSafeUnboxStateLoadingGet = androidx.databinding.ViewDataBinding.safeUnbox(stateLoadingGet);
            if((dirtyFlags & 0x7L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxStateLoadingGet) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(state.loading.get()) ? View.VISIBLE : View.GONE
                stateLoadingBooleanTrueViewVISIBLEViewGONE = androidxDatabindingViewDataBindingSafeUnboxStateLoadingGet ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // Only a new model or full invalidation (0x6) pushes it to the includes; a loading change
        // alone does not.
        if ((dirtyFlags & 0x6L) != 0) {
            this.drawerBody.setViewModel(state);
            this.toolbar.setViewModel(state);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.loadingProgress.setVisibility(stateLoadingBooleanTrueViewVISIBLEViewGONE);
        }
        // Runs the includes' own pending bindings after their view model was set above.
        executeBindingsOn(toolbar);
        executeBindingsOn(drawerBody);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): state.loading
        flag 1 (0x2L): state
        flag 2 (0x4L): null
        flag 3 (0x8L): androidx.databinding.ViewDataBinding.safeUnbox(state.loading.get()) ? View.VISIBLE : View.GONE
        flag 4 (0x10L): androidx.databinding.ViewDataBinding.safeUnbox(state.loading.get()) ? View.VISIBLE : View.GONE
    flag mapping end*/
}
