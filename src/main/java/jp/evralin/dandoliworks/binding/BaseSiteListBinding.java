/*
 * Base data-binding class for a site list screen. It exposes the views that a subclass pulls from
 * the inflated layout as public final fields. It also holds the SiteListViewModel that the
 * subclass's setViewModel stores and its binding pass reads.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.evralin.dandoliworks.viewmodel.SiteListViewModel;

abstract public class BaseSiteListBinding extends ViewDataBinding {
    public final FloatingActionButton uploadButton;
    public final ProgressBar progressBar;
    public final RecyclerView siteList;
    public final SearchView searchView;
    public final SwipeRefreshLayout swipeRefresh;
    public final FrameLayout searchContainer;
    public final RecyclerView statusList;
    /**
     * Stays null until a subclass's setViewModel assigns it, so getViewModel can return null
     * before then.
     */
    protected SiteListViewModel viewModel;

    /**
     * localFieldCount tells ViewDataBinding how many observable slots the subclass will register;
     * SiteListBinding2 passes 3.
     */
    protected BaseSiteListBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , FloatingActionButton uploadButton
        , ProgressBar progressBar
        , RecyclerView siteList
        , SearchView searchView
        , SwipeRefreshLayout swipeRefresh
        , FrameLayout searchContainer
        , RecyclerView statusList
        ) {
        super(bindingComponent, root, localFieldCount);
        this.uploadButton = uploadButton;
        this.progressBar = progressBar;
        this.siteList = siteList;
        this.searchView = searchView;
        this.swipeRefresh = swipeRefresh;
        this.searchContainer = searchContainer;
        this.statusList = statusList;
    }

    public SiteListViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Implementations store the model, mark their dirty flags and request a rebind so the views
     * pick up its values.
     */
    public abstract void setViewModel(SiteListViewModel viewModel);

}
