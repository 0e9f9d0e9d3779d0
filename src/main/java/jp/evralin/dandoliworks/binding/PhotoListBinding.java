/*
 * Gives code a typed handle on the photo list screen's views and its list view model. The concrete
 * subclass passes each view into the constructor, which stores it in a final field. The subclass
 * also supplies setViewModel to store the model and schedule a rebind, and getViewModel returns
 * whatever was last stored.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.evralin.dandoliworks.viewmodel.SitePhotoListViewModel;

public abstract class PhotoListBinding extends ViewDataBinding {

    /**
     * Null until setViewModel is called. The subclass reads it during each binding pass.
     */
    protected SitePhotoListViewModel viewModel;
    public final RadioButton gridViewButton;
    public final RadioButton listViewButton;
    public final RadioGroup listTypeGroup;
    public final LinearLayout listContainer;
    public final TextView siteNameView;
    public final TextView categoryNameView;
    public final RecyclerView photoList;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final FloatingActionButton uploadPhotoButton;

    protected PhotoListBinding(DataBindingComponent _bindingComponent, View _root,
                               int _localFieldCount, RadioButton gridViewButton,
                               RadioButton listViewButton, RadioGroup listTypeGroup,
                               LinearLayout listContainer, TextView siteNameView,
                               TextView categoryNameView, RecyclerView photoList,
                               SwipeRefreshLayout swipeRefreshLayout,
                               FloatingActionButton uploadPhotoButton) {
        // Called before any field is assigned. The count passed sets how many observable slots the
        // subclass may register.
        super(_bindingComponent, _root, _localFieldCount);
        this.gridViewButton = gridViewButton;
        this.listViewButton = listViewButton;
        this.listTypeGroup = listTypeGroup;
        this.listContainer = listContainer;
        this.siteNameView = siteNameView;
        this.categoryNameView = categoryNameView;
        this.photoList = photoList;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.uploadPhotoButton = uploadPhotoButton;
    }

    /**
     * Returns null before the first setViewModel call.
     */
    public SitePhotoListViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Implemented to store the model and mark it dirty so the visibilities are recomputed.
     */
    public abstract void setViewModel(SitePhotoListViewModel viewModel);
}
