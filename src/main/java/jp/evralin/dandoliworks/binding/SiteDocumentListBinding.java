/*
 * Holds the views of a document category list screen, including a search box, a pull-to-refresh
 * RecyclerView, empty and filtering messages and a loading bar. It also holds a
 * SiteDocumentCategoryViewModel variable. Screen code assigns the model through setViewModel.
 * SiteDocumentListBindingImpl stores it and binds the loading bar's visibility to the model's
 * loading field.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.evralin.dandoliworks.viewmodel.SiteDocumentCategoryViewModel;

public abstract class SiteDocumentListBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final RecyclerView categoryList;

  @NonNull
  public final SwipeRefreshLayout categoryListSwipe;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final TextView filteringMessage;

  @NonNull
  public final TextView documentName;

  @NonNull
  public final FrameLayout searchInputWrapper;

  /**
   * Stays null until setViewModel is called. While it is null, the loading bar is hidden.
   */
  @Nullable
  protected SiteDocumentCategoryViewModel viewModel;

  /**
   * Views are taken in a fixed order that SiteDocumentListBindingImpl matches by position from its
   * mapped array. Three of the parameters are TextViews, so swapping them wires the wrong view
   * without an error.
   */
  protected SiteDocumentListBinding(DataBindingComponent bindingComponent, View root_,
      int localFieldCount, ProgressBar loading, SearchView searchView, RecyclerView categoryList,
      SwipeRefreshLayout categoryListSwipe, TextView emptyView, TextView filteringMessage,
      TextView documentName, FrameLayout searchInputWrapper) {
    super(bindingComponent, root_, localFieldCount);
    this.loading = loading;
    this.searchView = searchView;
    this.categoryList = categoryList;
    this.categoryListSwipe = categoryListSwipe;
    this.emptyView = emptyView;
    this.filteringMessage = filteringMessage;
    this.documentName = documentName;
    this.searchInputWrapper = searchInputWrapper;
  }

  public SiteDocumentCategoryViewModel getViewModel() {
    return viewModel;
  }

  /**
   * In SiteDocumentListBindingImpl, this stores the model, notifies property listeners and
   * schedules a rebind that reads the model's loading field.
   */
  public abstract void setViewModel(@Nullable SiteDocumentCategoryViewModel viewModel);
}
