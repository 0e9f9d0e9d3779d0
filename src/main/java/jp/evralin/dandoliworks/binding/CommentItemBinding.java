/*
 * Holds the four views of a comment list item: an image, a progress bar, a FrameLayout container
 * and a LinearLayout used as a delete control. The views are passed in once by
 * CommentItemBindingImpl and never replaced.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class CommentItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout deleteButton;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final FrameLayout viewContainer;

  /**
   * The four views are taken in the order image, deleteButton, progress, viewContainer.
   * CommentItemBindingImpl supplies them by position, so reordering them here without matching
   * that class misassigns views.
   */
  protected CommentItemBinding(DataBindingComponent bindingComponent, View root_,
      int localFieldCount, ImageView image, LinearLayout deleteButton, ProgressBar progress,
      FrameLayout viewContainer) {
    super(bindingComponent, root_, localFieldCount);
    this.image = image;
    this.deleteButton = deleteButton;
    this.progress = progress;
    this.viewContainer = viewContainer;
  }
}
