/*
 * Binds a SearchFilterViewModel to the site search layout and forwards it to the included date
 * section binding. The model's loading flag shows or hides the progress bar, and the model itself
 * is passed down to siteSearchDates. Each binding pass ends by running the date section's own
 * pending bindings. Invalidation, pending checks and the lifecycle owner are cascaded to the
 * nested binding, so callers manage only this outer binding.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.viewmodel.SearchFilterViewModel;

public class SiteSearchBindingImpl extends SiteSearchBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    // Describes one included layout: the container at binding index 2 holds site_search_dates,
    // whose binding object occupies index 4 of the array; the 10 is the total slot count.
    sIncludes = new ViewDataBinding.IncludedLayouts(10);
    sIncludes.setIncludes(
        2
        , new String[] {"site_search_dates"}
        , new int[] {4}
        , new int[] {R.layout.site_search_dates});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.sort_spinner, 5);
    sViewsWithIds.put(R.id.search_site_keyword, 6);
    sViewsWithIds.put(R.id.site_search_category_view, 7);
    sViewsWithIds.put(R.id.site_search_clear_btn, 8);
    sViewsWithIds.put(R.id.site_search_submit_btn, 9);
  }
  // views
  private final FrameLayout rootLayout;
  private final LinearLayout topContainer;

  private final LinearLayout bottomContainer;

  public SiteSearchBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Ten slots: 0 to 3 are tagged views, 4 is the included date binding, and 5 to 9 are the
    // id-mapped views above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private SiteSearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 observes viewModel.loading and slot 1 the included date binding, matching the cases
    // in onFieldChange.
    super(bindingComponent, root, 2
        , (jp.evralin.dandoliworks.binding.SiteSearchDatesBinding) bindings[4]
        , (android.widget.ProgressBar) bindings[3]
        , (androidx.appcompat.widget.SearchView) bindings[6]
        , (androidx.recyclerview.widget.RecyclerView) bindings[7]
        , (android.widget.Button) bindings[8]
        , (android.widget.Button) bindings[9]
        , (android.widget.Spinner) bindings[5]
        );
    // initialize components
    this.rootLayout = (android.widget.FrameLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.topContainer = (LinearLayout) bindings[1];
    this.topContainer.setTag(null);
    this.bottomContainer = (LinearLayout) bindings[2];
    this.bottomContainer.setTag(null);
    this.progressBar.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x8 falls in both masks 0xd and 0xc, so the next pass re-reads loading and re-sends
        // the model; the nested binding is invalidated too, so it redraws all its dates.
        mDirtyFlags = 0x8L;
    }
    siteSearchDates.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Pending work in the date section counts as pending here too, since this binding runs that
      // work at the end of executeBindings.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (siteSearchDates.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    siteSearchDates.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public void setViewModel(SearchFilterViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Bit 0x4 is in masks 0xd and 0xc: the new model's loading flag is read and the model is
      // forwarded to the date section.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Variable id 6 is the only one accepted; the date section's setVariable accepts the same id
    // for the same model type.
    if (6 == variableId) {
      setViewModel((SearchFilterViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelLoading((ObservableField<Boolean>) object, fieldId);
      case 1 :
        return onChangeSiteSearchDates((jp.evralin.dandoliworks.binding.SiteSearchDatesBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelLoading(ObservableField<Boolean> ViewModelLoading, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeSiteSearchDates(jp.evralin.dandoliworks.binding.SiteSearchDatesBinding SiteSearchDates, int fieldId) {
    // Bit 0x2 is outside both masks 0xd and 0xc, so a change reported by the date section triggers
    // nothing here beyond the unconditional executeBindingsOn at the end of the pass.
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
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int viewModelLoadingViewVISIBLEViewGONE = 0;
    ObservableField<Boolean> viewModelLoading = null;
    boolean viewModelLoadingGet = false;
    SearchFilterViewModel viewModel = mViewModel;

    // 0xd is the loading bit plus the model and invalidate bits. Example: a loading change gives
    // 0x1; 0x1 & 0xd is nonzero but 0x1 & 0xc is zero, so only the progress bar updates and the
    // date section keeps its model.
    if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.loading
                    viewModelLoading = viewModel.getLoading();
                }
                // A null model leaves the field null, which clears the slot 0 observer and makes
                // the bar GONE through safeUnbox's false.
                updateRegistration(0, viewModelLoading);

                // read viewModel.loading.get()
                viewModelLoadingGet = ViewDataBinding.safeUnbox(viewModelLoading != null ? viewModelLoading.get() : null);
                if(viewModelLoadingGet) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }

                // read viewModel.loading.get() ? View.VISIBLE : View.GONE
                viewModelLoadingViewVISIBLEViewGONE = ((viewModelLoadingGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    if ((dirtyFlags & 0xcL) != 0) {
        // Only a new model or a full invalidate reaches this; the child records the model and
        // raises its own dirty bits, which executeBindingsOn below then applies.
        this.siteSearchDates.setViewModel(viewModel);
    }
    if ((dirtyFlags & 0xdL) != 0) {
        this.progressBar.setVisibility(viewModelLoadingViewVISIBLEViewGONE);
    }
    // Runs the date section's pending bindings now, so both layouts show the same model state in
    // one pass.
    executeBindingsOn(siteSearchDates);
  }
  // dirty flag
  private  long mDirtyFlags = -1L;
}
