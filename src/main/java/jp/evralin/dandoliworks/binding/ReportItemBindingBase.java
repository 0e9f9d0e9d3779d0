/*
 * Gives ReportItemBinding typed references to the views of one report item, plus the view model it
 * binds. A concrete binding extends this abstract class, passes the found views to the constructor
 * and implements setViewModel, which fills the protected viewModel field. The views are fixed for
 * the binding's life, and only viewModel changes.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.evralin.dandoliworks.viewmodel.SiteReportDetailViewModel;

/**
 * Holds the views of one report item (site_report_detail) for ReportItemBinding: the header and
 * title, the photo with its marker and paging indicators, and the ordinal, construction name and
 * comment fields. Fields are set once in the constructor, in parameter order.
 */
public abstract class ReportItemBindingBase extends ViewDataBinding {

    /**
     * Unlike the photo detail binding, no field here carries a NonNull mark; each holds whatever
     * the constructor was given.
     */
    public final FrameLayout reportRoot;
    public final ConstraintLayout savedLayout;
    public final ImageView nextButton;
    public final ImageView previousButton;
    public final ImageButton removeImageButton;
    /**
     * noMediaLayout and savedLayout are both ConstraintLayouts held as separate fields, so one can
     * be shown while the other is hidden.
     */
    public final ConstraintLayout noMediaLayout;
    /**
     * constructionNameEdit and commentEdit each have a TextView counterpart, constructionNameText
     * and commentText, so the same value has both an editable view and a read-only view.
     */
    public final EditText constructionNameEdit;
    public final TextView reportCommentLabel;
    /**
     * ordinalText and ordinalOverlayText are separate views, so showing the ordinal in both places
     * means setting both.
     */
    public final TextView ordinalText;
    public final LinearLayout reportCommentTextArea;
    public final EditText commentEdit;
    public final TextView reportConstructionNameLabel;
    public final TextView commentText;
    public final TextView reportOrdinalLabel;
    public final TextView timeText;
    public final TextView ordinalOverlayText;
    public final TextView constructionNameText;
    public final TextView reportTakenDateLabel;
    public final TextView dateText;
    public final ImageView mediaImage;
    public final TextView headerText;
    /**
     * loadingIndicator is an ImageView, not a ProgressBar, so any motion comes from a drawable or
     * animation set on it.
     */
    public final ImageView loadingIndicator;
    /**
     * clearDateTimeLayout is a LinearLayout, so a click listener set on it covers every view
     * inside it.
     */
    public final LinearLayout clearDateTimeLayout;
    public final ImageView markerImage;

    /**
     * Stays null until setViewModel runs; it is protected so the concrete binding can read it when
     * it binds.
     */
    protected SiteReportDetailViewModel viewModel;

    protected ReportItemBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , FrameLayout reportRoot
        , ConstraintLayout savedLayout
        , ImageView nextButton
        , ImageView previousButton
        , ImageButton removeImageButton
        , ConstraintLayout noMediaLayout
        , EditText constructionNameEdit
        , TextView reportCommentLabel
        , TextView ordinalText
        , LinearLayout reportCommentTextArea
        , EditText commentEdit
        , TextView reportConstructionNameLabel
        , TextView commentText
        , TextView reportOrdinalLabel
        , TextView timeText
        , TextView ordinalOverlayText
        , TextView constructionNameText
        , TextView reportTakenDateLabel
        , TextView dateText
        , ImageView mediaImage
        , TextView headerText
        , ImageView loadingIndicator
        , LinearLayout clearDateTimeLayout
        , ImageView markerImage
        ) {
        // The fields are final and assigned once here, in parameter order, after the base class
        // has taken the root view and the count of observed fields.
        super(bindingComponent, root, localFieldCount);
        this.reportRoot = reportRoot;
        this.savedLayout = savedLayout;
        this.nextButton = nextButton;
        this.previousButton = previousButton;
        this.removeImageButton = removeImageButton;
        this.noMediaLayout = noMediaLayout;
        this.constructionNameEdit = constructionNameEdit;
        this.reportCommentLabel = reportCommentLabel;
        this.ordinalText = ordinalText;
        this.reportCommentTextArea = reportCommentTextArea;
        this.commentEdit = commentEdit;
        this.reportConstructionNameLabel = reportConstructionNameLabel;
        this.commentText = commentText;
        this.reportOrdinalLabel = reportOrdinalLabel;
        this.timeText = timeText;
        this.ordinalOverlayText = ordinalOverlayText;
        this.constructionNameText = constructionNameText;
        this.reportTakenDateLabel = reportTakenDateLabel;
        this.dateText = dateText;
        this.mediaImage = mediaImage;
        this.headerText = headerText;
        this.loadingIndicator = loadingIndicator;
        this.clearDateTimeLayout = clearDateTimeLayout;
        this.markerImage = markerImage;
    }

    /**
     * Sets the viewModel and schedules a rebind.
     */
    public abstract void setViewModel(SiteReportDetailViewModel viewModel) ;
}
