/*
 * Holds direct references to the views of a navigation drawer layout, so subclasses and callers
 * can reach them without lookups. The constructor stores each view in a final public field. The
 * view model slot stays protected and is filled by whatever concrete subclass implements
 * setViewModel.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel;

public abstract class NavigationDrawerBinding extends ViewDataBinding {
    /**
     * Null until a subclass's setViewModel stores a value. There is no getter here, so only
     * subclasses and this package can read it.
     */
    protected CrewSwitchViewModel mViewModel;
    public final ImageView avatarView;
    public final Button loginButton;
    public final RecyclerView menuList;
    public final LinearLayout headerContainer;
    public final NavigationView navigationView;
    public final RecyclerView bottomMenuList;
    public final LinearLayout footerContainer;
    public final ImageView backgroundImage;
    public final Button logoutButton;
    public final LinearLayout contentContainer;
    public final NavigationView secondaryNavigationView;

    protected NavigationDrawerBinding(DataBindingComponent _bindingComponent, View _root,
                                      int _localFieldCount, ImageView avatarView,
                                      Button loginButton, RecyclerView menuList,
                                      LinearLayout headerContainer, NavigationView navigationView,
                                      RecyclerView bottomMenuList, LinearLayout footerContainer,
                                      ImageView backgroundImage, Button logoutButton,
                                      LinearLayout contentContainer,
                                      NavigationView secondaryNavigationView) {
        // The parent constructor must run first, and the local field count it receives sizes the
        // observable slots a subclass can register.
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarView = avatarView;
        this.loginButton = loginButton;
        this.menuList = menuList;
        this.headerContainer = headerContainer;
        this.navigationView = navigationView;
        this.bottomMenuList = bottomMenuList;
        this.footerContainer = footerContainer;
        this.backgroundImage = backgroundImage;
        this.logoutButton = logoutButton;
        this.contentContainer = contentContainer;
        this.secondaryNavigationView = secondaryNavigationView;
    }

    /**
     * Subclasses decide how a new view model is stored and whether it schedules a rebind.
     */
    public abstract void setViewModel(CrewSwitchViewModel viewModel);
}
