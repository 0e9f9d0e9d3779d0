/*
 * Holds the progress bar, list and swipe-refresh container of a site list screen, together with
 * its SiteListViewModel. A subclass supplies the views from the layout and implements setViewModel
 * to store the model and schedule a rebind.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.evralin.dandoliworks.viewmodel.SiteListViewModel;

public abstract class SwipeListBinding extends ViewDataBinding {
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Bound model; only setViewModel in the subclass assigns it, and getViewModel returns it as
     * stored.
     */
    protected SiteListViewModel mViewModel;
    protected SwipeListBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ProgressBar progressBar
        , RecyclerView recyclerView
        , SwipeRefreshLayout swipeRefreshLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public SiteListViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setViewModel(SiteListViewModel ViewModel);
}
