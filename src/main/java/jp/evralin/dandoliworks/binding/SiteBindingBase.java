/*
 * Declares the views and the view model for a concrete site binding such as SiteBinding. It has
 * eleven view fields, each set once in the constructor, and a protected SiteReportViewModel that a
 * subclass fills through setViewModel and reads when it binds. The constructor passes the data
 * binding arguments to ViewDataBinding first and then stores each view.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.evralin.dandoliworks.viewmodel.SiteReportViewModel;

public abstract class SiteBindingBase extends ViewDataBinding {

    public final FloatingActionButton actionButton;
    public final RecyclerView detailList;
    public final TextView detailToggleLabel;
    public final LinearLayout detailContainer;
    public final ProgressBar progressBar;
    public final LinearLayout reportWrapperView;

    public final TextView siteNameView;
    public final TextView siteNameLabel;
    public final TextView siteReportCreatedView;
    public final TextView siteReportCreatedLabel;
    public final TextView siteReportNameView;

    /**
     * Neither final nor guarded by a lock: SiteBinding writes it in setViewModel and copies it
     * once at the start of each binding pass.
     */
    protected SiteReportViewModel viewModel;

    /**
     * Arguments come in this order, not field order. SiteBinding maps them, in turn, to bindings
     * slots 2, 3, 1, 5, 8, 7, 10, 9, 11, 6 and 4.
     */
    protected SiteBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , TextView detailToggleLabel
        , ProgressBar progressBar
        , LinearLayout detailContainer
        , LinearLayout reportWrapperView
        , TextView siteNameView
        , TextView siteNameLabel
        , TextView siteReportCreatedView
        , TextView siteReportCreatedLabel
        , RecyclerView detailList
        , TextView siteReportNameView
        , FloatingActionButton actionButton
        ) {
        super(bindingComponent, root, localFieldCount);
        this.detailToggleLabel = detailToggleLabel;
        this.progressBar = progressBar;
        this.detailContainer = detailContainer;
        this.reportWrapperView = reportWrapperView;
        this.siteNameView = siteNameView;
        this.siteNameLabel = siteNameLabel;
        this.siteReportCreatedView = siteReportCreatedView;
        this.siteReportCreatedLabel = siteReportCreatedLabel;
        this.detailList = detailList;
        this.siteReportNameView = siteReportNameView;
        this.actionButton = actionButton;
    }

    /**
     * Sets the viewModel and schedules a rebind.
     */
    public abstract void setViewModel(SiteReportViewModel viewModel) ;
}
