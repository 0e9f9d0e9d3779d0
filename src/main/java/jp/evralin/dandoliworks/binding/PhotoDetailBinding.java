/*
 * Gives the photo detail screen typed references to its views, one final field per view, so screen
 * code reaches them without lookups. The class is abstract: a concrete binding extends it, finds
 * the views in the inflated layout and passes them to the protected constructor, which stores each
 * one once. No binding variables are declared, so each field stays the view it was given for the
 * binding's whole life.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

/**
 * Holds the views of the site photo detail screen: the photo, panorama and video views with their
 * previous/next buttons, the file details and the delete, share and edit buttons.
 */
public abstract class PhotoDetailBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar blockLoadingBar;

  /**
   * createdAt, modifiedAt and shootingAt are plain TextViews, so any date formatting happens
   * before text is set on them.
   */
  @NonNull
  public final TextView createdAt;

  @NonNull
  public final TextView creator;

  /**
   * Each container field is a LinearLayout kept apart from the TextView it names, so its
   * visibility can be set separately from the text.
   */
  @NonNull
  public final LinearLayout creatorContainer;

  /**
   * deleteBtn, editBtn and shareBtn are LinearLayouts rather than Buttons, so click listeners go
   * on the whole layout.
   */
  @NonNull
  public final LinearLayout deleteBtn;

  @NonNull
  public final LinearLayout editBtn;

  @NonNull
  public final TextView editor;

  @NonNull
  public final LinearLayout editorContainer;

  @NonNull
  public final TextView editorLabel;

  @NonNull
  public final TextView fileDesc;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final TextView fileSize;

  @NonNull
  public final ProgressBar mediaLoading;

  @NonNull
  public final TextView modifiedAt;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final TextView panoramaMessage;

  /**
   * A VrPanoramaView sits beside sitePhoto and siteVideo, giving the screen one view for each kind
   * of media.
   */
  @NonNull
  public final VrPanoramaView panoramaView;

  @NonNull
  public final ImageView previousButton;

  @NonNull
  public final LinearLayout shareBtn;

  @NonNull
  public final LinearLayout shooterContainer;

  @NonNull
  public final TextView shootingAt;

  @NonNull
  public final TextView siteNameView;

  @NonNull
  public final ImageView sitePhoto;

  @NonNull
  public final TextView sitePhotoDetailMessageView;

  /**
   * siteVideoFrame is a separate FrameLayout field, so the video area can be shown or hidden apart
   * from the player view.
   */
  @NonNull
  public final SimpleExoPlayerView siteVideo;

  @NonNull
  public final FrameLayout siteVideoFrame;

  @NonNull
  public final LinearLayout sizeContainer;

  @NonNull
  public final LinearLayout viewContainer;

  /**
   * Arguments are assigned in declaration order, which the subclass follows when it casts the
   * array slots.
   */
  protected PhotoDetailBinding(DataBindingComponent bindingComponent, View root_,
      int localFieldCount, ProgressBar blockLoadingBar, TextView createdAt, TextView creator,
      LinearLayout creatorContainer, LinearLayout deleteBtn, LinearLayout editBtn, TextView editor,
      LinearLayout editorContainer, TextView editorLabel, TextView fileDesc, TextView fileName,
      TextView fileSize, ProgressBar mediaLoading, TextView modifiedAt, ImageView nextButton,
      TextView panoramaMessage, VrPanoramaView panoramaView, ImageView previousButton,
      LinearLayout shareBtn, LinearLayout shooterContainer, TextView shootingAt,
      TextView siteNameView, ImageView sitePhoto, TextView sitePhotoDetailMessageView,
      SimpleExoPlayerView siteVideo, FrameLayout siteVideoFrame, LinearLayout sizeContainer,
      LinearLayout viewContainer) {
    // The base class takes the root view and localFieldCount, the number of observable fields it
    // tracks, before any field here is set.
    super(bindingComponent, root_, localFieldCount);
    // Each field is final, so this is its only assignment; nothing checks the arguments, so a null
    // passed in stays null despite the NonNull mark.
    this.blockLoadingBar = blockLoadingBar;
    this.createdAt = createdAt;
    this.creator = creator;
    this.creatorContainer = creatorContainer;
    this.deleteBtn = deleteBtn;
    this.editBtn = editBtn;
    this.editor = editor;
    this.editorContainer = editorContainer;
    this.editorLabel = editorLabel;
    this.fileDesc = fileDesc;
    this.fileName = fileName;
    this.fileSize = fileSize;
    this.mediaLoading = mediaLoading;
    this.modifiedAt = modifiedAt;
    this.nextButton = nextButton;
    this.panoramaMessage = panoramaMessage;
    this.panoramaView = panoramaView;
    this.previousButton = previousButton;
    this.shareBtn = shareBtn;
    this.shooterContainer = shooterContainer;
    this.shootingAt = shootingAt;
    this.siteNameView = siteNameView;
    this.sitePhoto = sitePhoto;
    this.sitePhotoDetailMessageView = sitePhotoDetailMessageView;
    this.siteVideo = siteVideo;
    this.siteVideoFrame = siteVideoFrame;
    this.sizeContainer = sizeContainer;
    this.viewContainer = viewContainer;
  }
}
