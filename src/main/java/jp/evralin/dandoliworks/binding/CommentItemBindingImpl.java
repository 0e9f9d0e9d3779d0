/*
 * Builds the comment item binding by mapping its views into a five-slot array by id and casting
 * those slots into the fields of CommentItemBinding. The binding has no variables and observes
 * nothing. Its dirty flag only records a pending rebind, which executeBindings clears without
 * changing any view.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.evralin.dandoliworks.R;

public class CommentItemBindingImpl extends CommentItemBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Ids take slots 1 to 4. Slot 0 is the root, so the array passed to mapBindings has size 5.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.view_container, 1);
    sViewsWithIds.put(R.id.comment_image, 2);
    sViewsWithIds.put(R.id.progress, 3);
    sViewsWithIds.put(R.id.delete_btn, 4);
  }

  // views
  @NonNull
  private final LinearLayout rootView;

  /**
   * -1 sets all bits, so a rebind counts as pending from construction until the first
   * executeBindings.
   */
  private long dirtyFlags = -1;

  public CommentItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View view) {
    this(bindingComponent, view, mapBindings(bindingComponent, view, 5, sIncludes,
        sViewsWithIds));
  }

  private CommentItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view,
      @NonNull Object[] bindings) {
    // Slot order differs from parameter order. Slot 2 (comment_image) becomes image, slot 4
    // (delete_btn) becomes deleteButton, slot 3 becomes progress and slot 1 becomes viewContainer.
    super(bindingComponent, view, 0
        , (ImageView) bindings[2]
        , (LinearLayout) bindings[4]
        , (ProgressBar) bindings[3]
        , (FrameLayout) bindings[1]
        );
    // The cast requires the item layout's root to be a LinearLayout.
    this.rootView = (LinearLayout) bindings[0];
    this.rootView.setTag(null);
    setRootTag(view);

    // Schedules the initial binding pass with the dirty bit set.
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
      // Bit 0x1 is the only dirty bit this binding uses.
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // No variables exist, so the call stores nothing and reports true for every id.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Snapshot and reset share one lock, so an invalidateAll made during this pass sets the flag
      // anew instead of being lost.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
  }
}
