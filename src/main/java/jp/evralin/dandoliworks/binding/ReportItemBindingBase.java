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

    public final FrameLayout reportRoot;
    public final ConstraintLayout detailLayout;
    public final ImageView nextButton;
    public final ImageView previousButton;
    public final ImageButton removeImageButton;
    public final ConstraintLayout noMediaLayout;
    public final EditText constructionNameEdit;
    public final TextView reportCommentLabel;
    public final TextView captionText;
    public final LinearLayout reportCommentTextArea;
    public final EditText ordinalEdit;
    public final TextView reportConstructionNameLabel;
    public final TextView ordinalText;
    public final TextView reportOrdinalLabel;
    public final TextView titleText;
    public final TextView captionOverlayText;
    public final TextView constructionNameText;
    public final TextView reportTakenDateLabel;
    public final TextView imageNameText;
    public final ImageView mediaImage;
    public final TextView headerText;
    public final ImageView previousIndicator;
    public final LinearLayout removeButtonLayout;
    public final ImageView markerImage;

    protected SiteReportDetailViewModel viewModel;

    protected ReportItemBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , FrameLayout reportRoot
        , ConstraintLayout detailLayout
        , ImageView nextButton
        , ImageView previousButton
        , ImageButton removeImageButton
        , ConstraintLayout noMediaLayout
        , EditText constructionNameEdit
        , TextView reportCommentLabel
        , TextView captionText
        , LinearLayout reportCommentTextArea
        , EditText ordinalEdit
        , TextView reportConstructionNameLabel
        , TextView ordinalText
        , TextView reportOrdinalLabel
        , TextView titleText
        , TextView captionOverlayText
        , TextView constructionNameText
        , TextView reportTakenDateLabel
        , TextView imageNameText
        , ImageView mediaImage
        , TextView headerText
        , ImageView previousIndicator
        , LinearLayout removeButtonLayout
        , ImageView markerImage
        ) {
        super(bindingComponent, root, localFieldCount);
        this.reportRoot = reportRoot;
        this.detailLayout = detailLayout;
        this.nextButton = nextButton;
        this.previousButton = previousButton;
        this.removeImageButton = removeImageButton;
        this.noMediaLayout = noMediaLayout;
        this.constructionNameEdit = constructionNameEdit;
        this.reportCommentLabel = reportCommentLabel;
        this.captionText = captionText;
        this.reportCommentTextArea = reportCommentTextArea;
        this.ordinalEdit = ordinalEdit;
        this.reportConstructionNameLabel = reportConstructionNameLabel;
        this.ordinalText = ordinalText;
        this.reportOrdinalLabel = reportOrdinalLabel;
        this.titleText = titleText;
        this.captionOverlayText = captionOverlayText;
        this.constructionNameText = constructionNameText;
        this.reportTakenDateLabel = reportTakenDateLabel;
        this.imageNameText = imageNameText;
        this.mediaImage = mediaImage;
        this.headerText = headerText;
        this.previousIndicator = previousIndicator;
        this.removeButtonLayout = removeButtonLayout;
        this.markerImage = markerImage;
    }

    /**
     * Sets the viewModel and schedules a rebind.
     */
    public abstract void setViewModel(SiteReportDetailViewModel viewModel) ;
}
