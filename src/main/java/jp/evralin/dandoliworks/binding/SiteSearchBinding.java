/*
 * Declares the typed view handles of the site search screen and the SearchFilterViewModel they
 * show. These are the keyword search box, sort spinner, category list, clear and submit buttons, a
 * progress bar and the nested binding of the included date section. A subclass supplies the
 * located views and does the value binding.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import jp.evralin.dandoliworks.viewmodel.SearchFilterViewModel;

public abstract class SiteSearchBinding extends ViewDataBinding {
  public final SiteSearchDatesBinding siteSearchDates;

  public final ProgressBar progressBar;

  public final SearchView searchSiteKeyword;

  public final RecyclerView siteSearchCategoryView;

  public final Button siteSearchClearBtn;

  public final Button siteSearchSubmitBtn;

  public final Spinner sortSpinner;

  /**
   * Set by the subclass's setViewModel, which also hands the same model to the date section during
   * a binding pass.
   */
  protected SearchFilterViewModel mViewModel;

  protected SiteSearchBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      SiteSearchDatesBinding siteSearchDates, ProgressBar progressBar,
      SearchView searchSiteKeyword, RecyclerView siteSearchCategoryView,
      Button siteSearchClearBtn, Button siteSearchSubmitBtn, Spinner sortSpinner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.siteSearchDates = siteSearchDates;
    // Registering the included binding as contained ties it to this binding, so a rebind requested
    // by the date section is routed through this outer binding.
    setContainedBinding(this.siteSearchDates);
    this.progressBar = progressBar;
    this.searchSiteKeyword = searchSiteKeyword;
    this.siteSearchCategoryView = siteSearchCategoryView;
    this.siteSearchClearBtn = siteSearchClearBtn;
    this.siteSearchSubmitBtn = siteSearchSubmitBtn;
    this.sortSpinner = sortSpinner;
  }

  public abstract void setViewModel(SearchFilterViewModel viewModel);
}
