/*
 * Holds references to the views of a site list item: a photo, its media loading bar, name, file
 * name and date text views, creator and shooter containers, a customer PDF button with its
 * container, delete and share controls and a blocking loading bar. It declares no bindable
 * variables. SiteItemBindingImpl passes in every view once, and the fields never change
 * afterwards.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class SiteItemBinding extends ViewDataBinding {
  /**
   * One of two ProgressBars. SiteItemBindingImpl fills this one from R.id.block_loading_bar and
   * mediaLoading from R.id.media_loading.
   */
  @NonNull
  public final ProgressBar blockLoadingBar;

  @NonNull
  public final TextView createdAt;

  @NonNull
  public final TextView creator;

  @NonNull
  public final LinearLayout creatorContainer;

  /**
   * deleteButton and shareButton are LinearLayouts, not Buttons. customerPdfButton is the only
   * Button field.
   */
  @NonNull
  public final LinearLayout deleteButton;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final ProgressBar mediaLoading;

  @NonNull
  public final LinearLayout shareButton;

  @NonNull
  public final LinearLayout shooterContainer;

  @NonNull
  public final TextView shootingAt;

  @NonNull
  public final Button customerPdfButton;

  @NonNull
  public final LinearLayout customerPdfContainer;

  @NonNull
  public final TextView siteName;

  @NonNull
  public final ImageView sitePhoto;

  @NonNull
  public final FrameLayout viewContainer;

  /**
   * Fifteen views are taken in a fixed order that SiteItemBindingImpl matches by position.
   * Adjacent parameters of the same type, such as createdAt and creator, would be silently swapped
   * if only one side were reordered.
   */
  protected SiteItemBinding(DataBindingComponent bindingComponent, View root_,
      int localFieldCount, ProgressBar blockLoadingBar, TextView createdAt, TextView creator,
      LinearLayout creatorContainer, LinearLayout deleteButton, TextView fileName,
      ProgressBar mediaLoading, LinearLayout shareButton, LinearLayout shooterContainer,
      TextView shootingAt, Button customerPdfButton, LinearLayout customerPdfContainer,
      TextView siteName, ImageView sitePhoto, FrameLayout viewContainer) {
    super(bindingComponent, root_, localFieldCount);
    this.blockLoadingBar = blockLoadingBar;
    this.createdAt = createdAt;
    this.creator = creator;
    this.creatorContainer = creatorContainer;
    this.deleteButton = deleteButton;
    this.fileName = fileName;
    this.mediaLoading = mediaLoading;
    this.shareButton = shareButton;
    this.shooterContainer = shooterContainer;
    this.shootingAt = shootingAt;
    this.customerPdfButton = customerPdfButton;
    this.customerPdfContainer = customerPdfContainer;
    this.siteName = siteName;
    this.sitePhoto = sitePhoto;
    this.viewContainer = viewContainer;
  }
}
