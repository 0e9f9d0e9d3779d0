/*
 * Holds fixed references to the views of a drawer screen and the CrewSwitchViewModel they are
 * bound to. A subclass maps the views from the layout and passes them to the constructor. It also
 * implements setState, which stores the model and schedules a rebind, while getState just reads
 * back what was stored.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel;

public abstract class DrawerActivityBinding extends ViewDataBinding {
    /**
     * Bound model, read by the subclass while binding; only setState in the subclass assigns it,
     * so it is null until then.
     */
    protected CrewSwitchViewModel mState;
    public final android.widget.FrameLayout contentFrame;
    public final android.widget.LinearLayout disconnectContainer;
    public final androidx.drawerlayout.widget.DrawerLayout drawerLayout;
    public final android.widget.TextView globalMessage;
    public final android.widget.TextView inspectionApproveMessage;
    public final android.widget.Button reConnectButton;
    public final android.widget.TextView siteDocumentUploadingMessage;
    public final android.widget.TextView sitePhotoUploadingMessage;
    /**
     * The local observable count goes to ViewDataBinding, and each view reference is final, so
     * these fields stay fixed for the life of the binding.
     */
    protected DrawerActivityBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.FrameLayout contentFrame
        , android.widget.LinearLayout disconnectContainer
        , androidx.drawerlayout.widget.DrawerLayout drawerLayout
        , android.widget.TextView globalMessage
        , android.widget.TextView inspectionApproveMessage
        , android.widget.Button reConnectButton
        , android.widget.TextView siteDocumentUploadingMessage
        , android.widget.TextView sitePhotoUploadingMessage
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentFrame = contentFrame;
        this.disconnectContainer = disconnectContainer;
        this.drawerLayout = drawerLayout;
        this.globalMessage = globalMessage;
        this.inspectionApproveMessage = inspectionApproveMessage;
        this.reConnectButton = reConnectButton;
        this.siteDocumentUploadingMessage = siteDocumentUploadingMessage;
        this.sitePhotoUploadingMessage = sitePhotoUploadingMessage;
    }

    public CrewSwitchViewModel getState() {
        return mState;
    }

    /**
     * Implementations store the model in mState, mark it dirty and request a rebind, which hands
     * it to the included layouts.
     */
    public abstract void setState(CrewSwitchViewModel State);
}
