/*
 * Holds typed references to the views of a site report screen and the SiteReportSummaryViewModel
 * they display, and leaves pushing model values into those views to a subclass. The constructor
 * receives every child view already located by the subclass and keeps each in a final public
 * field. Screen code can then reach the summary list, its swipe container, the progress bar and
 * the action buttons without looking them up. The observer slot count is passed straight through
 * to ViewDataBinding.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.evralin.dandoliworks.viewmodel.SiteReportSummaryViewModel;

public abstract class SiteReportBinding extends ViewDataBinding {
  public final ImageView addReportArrow;

  public final TextView addReportText;

  public final LinearLayout fabAddReportContainer;

  public final FloatingActionButton fabCreateReport;

  public final ProgressBar progressBar;

  public final FloatingActionButton reportFabMenu;

  public final TextView siteReportNameView;

  public final RecyclerView siteReportSummaryList;

  public final SwipeRefreshLayout siteReportSummaryListSwipeContainer;

  /**
   * Holds the model last passed to setViewModel; it is null until then, so getViewModel returns
   * null before any model is bound.
   */
  protected SiteReportSummaryViewModel mViewModel;

  protected SiteReportBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView addReportArrow, TextView addReportText, LinearLayout fabAddReportContainer,
      FloatingActionButton fabCreateReport, ProgressBar progressBar,
      FloatingActionButton reportFabMenu, TextView siteReportNameView,
      RecyclerView siteReportSummaryList,
      SwipeRefreshLayout siteReportSummaryListSwipeContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addReportArrow = addReportArrow;
    this.addReportText = addReportText;
    this.fabAddReportContainer = fabAddReportContainer;
    this.fabCreateReport = fabCreateReport;
    this.progressBar = progressBar;
    this.reportFabMenu = reportFabMenu;
    this.siteReportNameView = siteReportNameView;
    this.siteReportSummaryList = siteReportSummaryList;
    this.siteReportSummaryListSwipeContainer = siteReportSummaryListSwipeContainer;
  }

  public SiteReportSummaryViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Implementations record the model and schedule a rebind, so the views change only on the next
   * binding pass.
   */
  public abstract void setViewModel(SiteReportSummaryViewModel viewModel);
}
