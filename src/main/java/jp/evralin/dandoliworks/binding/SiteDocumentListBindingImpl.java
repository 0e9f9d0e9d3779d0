/*
 * Binds the visibility of the loading ProgressBar to the view model's ObservableField<Boolean>
 * named loading. setViewModel sets dirty bit 0x2 and requests a rebind. executeBindings then reads
 * the model's loading field and registers it as local observable 0. A later set() on that field
 * arrives through onFieldChange and onChangeLoading, which set bit 0x1 and trigger another pass.
 * invalidateAll uses bit 0x4, and any of the three bits makes executeBindings recompute the
 * visibility.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.viewmodel.SiteDocumentCategoryViewModel;

public class SiteDocumentListBindingImpl extends SiteDocumentListBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Ids take slots 2 to 8. Slot 0 (the root) and slot 1 (the loading bar) are not in this map
   * because mapBindings fills them from the views' tags. That gives an array of 9.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.site_document_name_view, 2);
    sViewsWithIds.put(R.id.site_search_input_wrapper, 3);
    sViewsWithIds.put(R.id.site_document_category_keyword_search, 4);
    sViewsWithIds.put(R.id.site_document_category_list_swipe_container, 5);
    sViewsWithIds.put(R.id.site_document_filtering_msg, 6);
    sViewsWithIds.put(R.id.site_document_category_list, 7);
    sViewsWithIds.put(R.id.site_document_empty_view, 8);
  }

  // views
  @NonNull
  private final LinearLayout rootView;

  /**
   * -1 sets every bit, so hasPendingBindings is true until the first executeBindings.
   */
  private long dirtyFlags = -1;

  public SiteDocumentListBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View view) {
    this(bindingComponent, view, mapBindings(bindingComponent, view, 9, sIncludes,
        sViewsWithIds));
  }

  private SiteDocumentListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view,
      @NonNull Object[] bindings) {
    // localFieldCount is 1 because the binding watches exactly one observable, local field 0,
    // which is assigned in executeBindings.
    super(bindingComponent, view, 1
        , (ProgressBar) bindings[1]
        , (SearchView) bindings[4]
        , (RecyclerView) bindings[7]
        , (SwipeRefreshLayout) bindings[5]
        , (TextView) bindings[8]
        , (TextView) bindings[6]
        , (TextView) bindings[2]
        , (FrameLayout) bindings[3]
        );
    this.rootView = (LinearLayout) bindings[0];
    this.rootView.setTag(null);
    // Clears the tag that located the loading bar during mapping. This mirrors the root's tag
    // being cleared on the line before.
    this.loading.setTag(null);
    setRootTag(view);

    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x4 is the full-invalidate bit. It falls inside the 0x7 mask in executeBindings, so the
      // first pass always sets the loading bar's visibility.
      dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Id 4 is the viewModel variable, the same id that setViewModel announces through
    // notifyPropertyChanged. Any other id returns false, and a value of another type fails at the
    // cast.
    if (4 == variableId) {
      setViewModel((SiteDocumentCategoryViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field 0 is the loading ObservableField registered in executeBindings. Every other id
    // is reported as unhandled.
    switch (localFieldId) {
      case 0 :
        return onChangeLoading((ObservableField<Boolean>) object, fieldId);
    }
    return false;
  }

  private boolean onChangeLoading(ObservableField<Boolean> Loading, int fieldId) {
    // ObservableField reports a set() with field id 0, and only that id marks the binding dirty.
    // Returning true asks the base class to schedule a rebind.
    if (fieldId == 0) {
      synchronized (this) {
          dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable SiteDocumentCategoryViewModel viewModel) {
    // The field is assigned before the dirty bit is raised, so the rebind that follows reads the
    // new model.
    this.viewModel = viewModel;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    // Notifies property listeners on this binding, using the same id 4 that setVariable accepts
    // for viewModel.
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // Starts at 0, which is View.VISIBLE, so the bar shows unless the branch below switches it to
    // GONE.
    int viewModelLoadingViewVISIBLEViewGONE = 0;
    SiteDocumentCategoryViewModel viewModel = this.viewModel;
    boolean viewModelLoadingGetValue = false;
    ObservableField<Boolean> viewModelLoading = null;

    // Runs when any of 0x1 (loading changed), 0x2 (model replaced) or 0x4 (full invalidate) is
    // set. For example, after setViewModel alone the flags are 0x2, and 0x2 & 0x7 is nonzero.
    if ((dirtyFlags & 0x7L) != 0) {
        if (viewModel != null) {
            // read viewModel.loading
            viewModelLoading = viewModel.getLoading();
        }
        // Moves the listener for slot 0 to the current loading field. With a null model or field,
        // the previous listener is dropped, so changes on an old model stop causing rebinds.
        updateRegistration(0, viewModelLoading);

        // read viewModel.loading.get()
        viewModelLoadingGetValue = ViewDataBinding.safeUnbox(
            viewModelLoading != null ? viewModelLoading.get() : null);
        if ((dirtyFlags & 0x7L) != 0) {
            dirtyFlags |= viewModelLoadingGetValue ? 0x10L : 0x8L;
        }

        // Traced: loading.get() returning TRUE leaves 0 (VISIBLE), while FALSE or null gives GONE.
        // Nothing in this binding ever sets INVISIBLE.
        if (!viewModelLoadingGetValue) {
            viewModelLoadingViewVISIBLEViewGONE = View.GONE;
        }
    }
    if ((dirtyFlags & 0x7L) != 0) {
        this.loading.setVisibility(viewModelLoadingViewVISIBLEViewGONE);
    }
  }
}
