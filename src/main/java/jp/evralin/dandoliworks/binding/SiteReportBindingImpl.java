/*
 * Binds a SiteReportSummaryViewModel to the site report layout: the model's busy flag shows or
 * hides the floating menu container, and its loading flag shows or hides the progress bar. Each
 * source of change sets one bit in mDirtyFlags under a lock, and requestRebind schedules a pass.
 * executeBindings then takes and clears those bits and recomputes only the visibilities whose bits
 * are set. The two ObservableField flags are watched through observer slots 0 and 1 and
 * re-registered on each pass that reads them, so a newly bound model's fields are observed instead
 * of the old ones.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.viewmodel.SiteReportSummaryViewModel;

public class SiteReportBindingImpl extends SiteReportBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps layout view ids to their index in the array built by mapBindings; indices 0 to 2 are
    // not listed because those views carry binding tags that mapBindings reads, and the
    // constructor clears those tags afterwards.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.site_report_name_view, 3);
    sViewsWithIds.put(R.id.site_report_summary_list_swipe_container, 4);
    sViewsWithIds.put(R.id.site_report_summary_list, 5);
    sViewsWithIds.put(R.id.fab_add_report_container, 6);
    sViewsWithIds.put(R.id.add_report_text, 7);
    sViewsWithIds.put(R.id.add_report_arrow, 8);
    sViewsWithIds.put(R.id.fab_create_report, 9);
    sViewsWithIds.put(R.id.report_fab_menu, 10);
  }
  // views
  private final LinearLayout rootLayout;
  private final LinearLayout fabMenuContainer;

  public SiteReportBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Eleven slots cover indices 0 to 10: the three tagged views plus the eight id-mapped views
    // above; the private constructor casts each slot to its view type.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private SiteReportBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The two local fields are the observer slots for viewModel.busy (0) and viewModel.loading
    // (1), the numbering that onFieldChange and updateRegistration share.
    super(bindingComponent, root, 2
        , (android.widget.ImageView) bindings[8]
        , (android.widget.TextView) bindings[7]
        , (android.widget.LinearLayout) bindings[6]
        , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[9]
        , (android.widget.ProgressBar) bindings[1]
        , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[10]
        , (android.widget.TextView) bindings[3]
        , (androidx.recyclerview.widget.RecyclerView) bindings[5]
        , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
        );
    // initialize components
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.fabMenuContainer = (android.widget.LinearLayout) bindings[2];
    this.fabMenuContainer.setTag(null);
    this.progressBar.setTag(null);
    // Marks the root view as owned by this binding; invalidateAll then queues the first full pass,
    // so the initial visibilities come from whatever model is bound by then.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs: bit 0x8 alone lies in both masks 0xd and 0xe, so it selects
        // both the busy and the loading branch in executeBindings.
        mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit means a pass is still owed; only executeBindings clears them to zero.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setViewModel(SiteReportSummaryViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Bit 0x4 is also in both masks 0xd and 0xe, so a new model re-reads both flags and
      // re-registers both observers.
      mDirtyFlags |= 0x4L;
    }
    // Notifies listeners of this binding that variable id 1 changed, the same id setVariable
    // accepts.
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Only id 1 is accepted; any other id leaves the binding unchanged and returns false, so the
    // caller knows the variable does not belong to this layout.
    if (1 == variableId) {
      setViewModel((SiteReportSummaryViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot numbers must match the updateRegistration calls in executeBindings: 0 is busy, 1 is
    // loading; any other slot reports no change.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelBusy((ObservableField<Boolean>) object, fieldId);
      case 1 :
        return onChangeViewModelLoading((ObservableField<Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelBusy(ObservableField<Boolean> ViewModelBusy, int fieldId) {
    // fieldId 0 is the whole-value change an ObservableField reports when set; returning true lets
    // the base class schedule a rebind, and bit 0x1 limits that pass to the busy branch.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelLoading(ObservableField<Boolean> ViewModelLoading, int fieldId) {
    // Bit 0x2 is only in mask 0xe, so a loading change updates the progress bar and leaves the
    // menu container alone.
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
      // Copying and zeroing the bits in one locked step means a change that lands during this pass
      // raises fresh bits and gets its own pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int viewModelBusyViewGone = 0;
    ObservableField<Boolean> viewModelBusy = null;
    int viewModelLoadingViewGone = 0;
    boolean viewModelBusyGet = false;
    ObservableField<Boolean> viewModelLoading = null;
    boolean viewModelLoadingGet = false;
    SiteReportSummaryViewModel viewModel = mViewModel;

    // 0xf covers all four source bits. Example: a busy change alone gives flags 0x1; 0x1 & 0xd is
    // nonzero and 0x1 & 0xe is zero, so only the menu container is touched.
    if ((dirtyFlags & 0xfL) != 0) {
        if ((dirtyFlags & 0xdL) != 0) {
                // With no model the field stays null, so updateRegistration drops the old observer
                // from slot 0 and the flag reads as false, hiding the container.
                if (viewModel != null) {
                    // read viewModel.busy
                    viewModelBusy = viewModel.getBusy();
                }
                updateRegistration(0, viewModelBusy);

                // read viewModel.busy.get()
                viewModelBusyGet = ViewDataBinding.safeUnbox(viewModelBusy != null ? viewModelBusy.get() : null);
                if(viewModelBusyGet) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }

                // read viewModel.busy.get() ? View.VISIBLE : View.GONE
                viewModelBusyViewGone = ((viewModelBusyGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    // read viewModel.loading
                    viewModelLoading = viewModel.getLoading();
                }
                // Registering slot 1 with the current field object means a later set on it arrives
                // through onChangeViewModelLoading.
                updateRegistration(1, viewModelLoading);

                // read viewModel.loading.get()
                viewModelLoadingGet = ViewDataBinding.safeUnbox(viewModelLoading != null ? viewModelLoading.get() : null);
                if(viewModelLoadingGet) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }

                // read viewModel.loading.get() ? View.VISIBLE : View.GONE
                viewModelLoadingViewGone = ((viewModelLoadingGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
    }
    // Views are written after all values are computed and only for branches whose bits were set,
    // so an unrelated change leaves this visibility untouched.
    if ((dirtyFlags & 0xdL) != 0) {
        this.fabMenuContainer.setVisibility(viewModelBusyViewGone);
    }
    if ((dirtyFlags & 0xeL) != 0) {
        this.progressBar.setVisibility(viewModelLoadingViewGone);
    }
  }
  // dirty flag
  private  long mDirtyFlags = -1L;
}
