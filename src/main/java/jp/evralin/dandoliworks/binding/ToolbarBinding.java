/*
 * Declares an abstract toolbar binding that holds seven public final view references and a
 * protected CrewSwitchViewModel. MainToolbarBinding fills them from its binding slots and binds
 * the model's edit label into editButton.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarBinding extends ViewDataBinding {
    public final androidx.appcompat.widget.ActionMenuView actionMenuView;
    public final android.widget.ImageButton drawerButton;
    public final android.widget.TextView mainTitle;
    public final android.widget.Button editButton;
    public final android.widget.TextView subTitle;
    public final androidx.appcompat.widget.Toolbar toolbar;
    public final android.widget.TextView toolbarEdit;
    protected jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel mViewModel;

    /**
     * Arguments are stored in parameter order without checks. _localFieldCount tells
     * ViewDataBinding how many observables a subclass registers; MainToolbarBinding passes 1.
     */
    protected ToolbarBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.ActionMenuView actionMenuView
        , android.widget.ImageButton drawerButton
        , android.widget.TextView mainTitle
        , android.widget.Button editButton
        , android.widget.TextView subTitle
        , androidx.appcompat.widget.Toolbar toolbar
        , android.widget.TextView toolbarEdit
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionMenuView = actionMenuView;
        this.drawerButton = drawerButton;
        this.mainTitle = mainTitle;
        this.editButton = editButton;
        this.subTitle = subTitle;
        this.toolbar = toolbar;
        this.toolbarEdit = toolbarEdit;
    }
    /**
     * MainToolbarBinding's version stores the model, sets its dirty bit, announces variable id 8
     * and requests a rebind.
     */
    public abstract void setViewModel(jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel viewModel);
}
