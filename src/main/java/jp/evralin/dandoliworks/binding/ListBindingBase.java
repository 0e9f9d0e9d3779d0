/*
 * Holds the views of a photo list screen as public final fields, so that a concrete binding hands
 * them over once and callers reach them without lookups. The constructor passes the data binding
 * arguments to ViewDataBinding and then stores each view. It has no view model field, so each
 * subclass decides what, if anything, it observes.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class ListBindingBase extends ViewDataBinding {

    /**
     * Typed as a plain View, so callers must cast before using anything more specific.
     */
    public final View toolbar;

    public final ConstraintLayout rootView;

    public final RecyclerView photoGrid;
    public final ProgressBar progressBar;
    public final Button selectPhotoButton;
    public final FrameLayout selectPhotoButtonArea;
    public final SwipeRefreshLayout photoGridSwipeContainer;

    public final TextView siteNameView;

    public final TextView photoLabel;
    public final TextView photoCategoryLabel;


    /**
     * Subclasses must pass views in this parameter order, which is not the field order; for
     * example, photoCategoryLabel comes before photoLabel.
     */
    protected ListBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , View toolbar
        , ProgressBar progressBar
        , Button selectPhotoButton
        , FrameLayout selectPhotoButtonArea
        , TextView siteNameView
        , RecyclerView photoGrid
        , SwipeRefreshLayout photoGridSwipeContainer
        , TextView photoCategoryLabel
        , TextView photoLabel
        , ConstraintLayout rootView
        ) {
        super(bindingComponent, root, localFieldCount);
        this.toolbar = toolbar;
        this.progressBar = progressBar;
        this.selectPhotoButton = selectPhotoButton;
        this.selectPhotoButtonArea = selectPhotoButtonArea;
        this.siteNameView = siteNameView;
        this.photoGrid = photoGrid;
        this.photoGridSwipeContainer = photoGridSwipeContainer;
        this.photoLabel = photoLabel;
        this.photoCategoryLabel = photoCategoryLabel;
        this.rootView = rootView;
    }

}
