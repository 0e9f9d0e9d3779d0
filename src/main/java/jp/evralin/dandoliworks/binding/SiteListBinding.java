/*
 * Holds the views of a site list screen: a title, a pull-to-refresh RecyclerView, an empty-state
 * text, a floating add button and a FrameLayout. It also holds a SiteDocumentViewModel2 variable,
 * read through getViewModel and assigned through the abstract setViewModel.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.evralin.dandoliworks.viewmodel.SiteDocumentViewModel2;

public abstract class SiteListBinding extends ViewDataBinding {
  /**
   * A LinearLayout field that is separate from the root_ view the constructor hands to the base
   * class. The two should not be confused.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView title;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final FloatingActionButton addButton;

  @NonNull
  public final FrameLayout frame;

  /**
   * Null until setViewModel assigns it, and getViewModel returns whatever was last assigned.
   */
  @Nullable
  protected SiteDocumentViewModel2 viewModel;

  /**
   * root_ goes to the base class as the binding's root, while root is just one of the seven views
   * stored in fields. All view parameters are assigned positionally.
   */
  protected SiteListBinding(DataBindingComponent bindingComponent, View root_,
      int localFieldCount, LinearLayout root, TextView title, RecyclerView list,
      SwipeRefreshLayout swipeContainer, TextView emptyView, FloatingActionButton addButton,
      FrameLayout frame) {
    super(bindingComponent, root_, localFieldCount);
    this.root = root;
    this.title = title;
    this.list = list;
    this.swipeContainer = swipeContainer;
    this.emptyView = emptyView;
    this.addButton = addButton;
    this.frame = frame;
  }

  public SiteDocumentViewModel2 getViewModel() {
    return viewModel;
  }

  public abstract void setViewModel(@Nullable SiteDocumentViewModel2 viewModel);
}
