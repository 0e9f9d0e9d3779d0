/*
 * Declares the shared shape of a header binding: seven view references fixed at construction, plus
 * a protected CrewSwitchViewModel that a concrete subclass stores and binds from.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AccountBinding extends ViewDataBinding {
    public final android.widget.LinearLayout headerRoot;
    public final android.widget.TextView headerTitle;
    public final android.widget.TextView headerSubtitle;
    public final android.widget.ImageView headerAvatar;
    public final android.widget.TextView headerLevel;
    public final android.widget.TextView headerExtra;
    public final android.widget.TextView headerFooter;
    protected jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel mViewModel;

    /**
     * Arguments are stored by position, so swapping two TextView arguments compiles but wires the
     * wrong view. _localFieldCount goes to ViewDataBinding and sets how many observables a
     * subclass may register.
     */
    protected AccountBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout headerRoot
        , android.widget.TextView headerTitle
        , android.widget.TextView headerSubtitle
        , android.widget.ImageView headerAvatar
        , android.widget.TextView headerLevel
        , android.widget.TextView headerExtra
        , android.widget.TextView headerFooter
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerRoot = headerRoot;
        this.headerTitle = headerTitle;
        this.headerSubtitle = headerSubtitle;
        this.headerAvatar = headerAvatar;
        this.headerLevel = headerLevel;
        this.headerExtra = headerExtra;
        this.headerFooter = headerFooter;
    }
    /**
     * AccountInfoBinding's version stores the model, sets its dirty bit and requests a rebind.
     */
    public abstract void setViewModel(jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel viewModel);
}
