/*
 * Exposes the site photo category search screen's views and its view model to callers and to the
 * concrete subclass. The constructor stores each view once in a final field. The model is set
 * through setViewModel, which the subclass supplies, and is read back with getViewModel.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.evralin.dandoliworks.viewmodel.SitePhotoCategoryViewModel;

public abstract class SearchListBinding extends ViewDataBinding {

    /**
     * Null until setViewModel runs. The subclass reads it while binding the loading bar.
     */
    protected SitePhotoCategoryViewModel viewModel;
    public final TextView searchTitleView;
    public final TextView filteringMessageView;
    public final ProgressBar loadingBar;
    public final SearchView searchView;
    public final TextView siteNameView;
    public final RecyclerView siteList;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final FrameLayout emptyView;

    protected SearchListBinding(DataBindingComponent _bindingComponent, View _root,
                                int _localFieldCount, TextView searchTitleView,
                                TextView filteringMessageView, ProgressBar loadingBar,
                                SearchView searchView, TextView siteNameView,
                                RecyclerView siteList, SwipeRefreshLayout swipeRefreshLayout,
                                FrameLayout emptyView) {
        // Runs before the field assignments. The count passed limits the observable slots the
        // subclass can register.
        super(_bindingComponent, _root, _localFieldCount);
        this.searchTitleView = searchTitleView;
        this.filteringMessageView = filteringMessageView;
        this.loadingBar = loadingBar;
        this.searchView = searchView;
        this.siteNameView = siteNameView;
        this.siteList = siteList;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.emptyView = emptyView;
    }

    /**
     * Returns null if no model has been set.
     */
    public SitePhotoCategoryViewModel getViewModel() {
        return viewModel;
    }

    /**
     * The subclass stores the model and requests a rebind.
     */
    public abstract void setViewModel(SitePhotoCategoryViewModel viewModel);
}
