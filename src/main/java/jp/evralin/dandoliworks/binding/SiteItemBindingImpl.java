/*
 * Builds the site item binding by mapping the item's views into a 16-slot array by id and casting
 * each slot into the matching field of SiteItemBinding. The binding holds no variables and watches
 * no observables. Its dirty flag therefore only marks a pending rebind, which executeBindings
 * clears without touching any view.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.evralin.dandoliworks.R;

public class SiteItemBindingImpl extends SiteItemBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Fifteen ids occupy slots 1 to 15, so mapBindings is asked for 16 slots, counting the root at
   * slot 0. The id site_customer_pdf_continer is used with the spelling shown.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.site_name_view, 1);
    sViewsWithIds.put(R.id.view_container, 2);
    sViewsWithIds.put(R.id.site_photo, 3);
    sViewsWithIds.put(R.id.site_customer_pdf_continer, 4);
    sViewsWithIds.put(R.id.site_customer_pdf_button, 5);
    sViewsWithIds.put(R.id.media_loading, 6);
    sViewsWithIds.put(R.id.file_name, 7);
    sViewsWithIds.put(R.id.shooter_container, 8);
    sViewsWithIds.put(R.id.shooting_at, 9);
    sViewsWithIds.put(R.id.creator_container, 10);
    sViewsWithIds.put(R.id.creator, 11);
    sViewsWithIds.put(R.id.created_at, 12);
    sViewsWithIds.put(R.id.delete_btn, 13);
    sViewsWithIds.put(R.id.share_btn, 14);
    sViewsWithIds.put(R.id.block_loading_bar, 15);
  }

  // views
  @NonNull
  private final FrameLayout rootView;

  /**
   * All bits are set at start, so a rebind is reported pending until the first executeBindings.
   */
  private long dirtyFlags = -1;

  public SiteItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View view) {
    this(bindingComponent, view, mapBindings(bindingComponent, view, 16, sIncludes,
        sViewsWithIds));
  }

  private SiteItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view,
      @NonNull Object[] bindings) {
    // Slots are cast in parameter order, not slot order. Slot 15 (block_loading_bar) becomes
    // blockLoadingBar, slot 12 (created_at) becomes createdAt and slot 2 (view_container) becomes
    // viewContainer.
    super(bindingComponent, view, 0
        , (ProgressBar) bindings[15]
        , (TextView) bindings[12]
        , (TextView) bindings[11]
        , (LinearLayout) bindings[10]
        , (LinearLayout) bindings[13]
        , (TextView) bindings[7]
        , (ProgressBar) bindings[6]
        , (LinearLayout) bindings[14]
        , (LinearLayout) bindings[8]
        , (TextView) bindings[9]
        , (Button) bindings[5]
        , (LinearLayout) bindings[4]
        , (TextView) bindings[1]
        , (ImageView) bindings[3]
        , (FrameLayout) bindings[2]
        );
    // The root at slot 0 must be a FrameLayout. It is a different view from viewContainer, which
    // is the FrameLayout at slot 2.
    this.rootView = (FrameLayout) bindings[0];
    this.rootView.setTag(null);
    setRootTag(view);

    // Raises the dirty bit and schedules the first binding pass.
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
      // 0x1 is the only dirty bit this binding uses.
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // No variables exist here, so the id is ignored and true is returned.
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is registered as an observable, so every change report is declined and no rebind
    // follows.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copy and reset happen under one lock, so an invalidation during this pass is kept for the
    // next one.
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
  }
}
