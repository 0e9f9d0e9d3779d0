/*
 * Drives three parts of a site report layout from a SiteReportViewModel: the action button from
 * canEdit, the progress bar from inProcess, and the detail container with its toggle label from
 * detailCollapsed. Bits 0x1, 0x2 and 0x4 mark those three observed values, 0x8 a new view model
 * and 0x10 a full invalidation; each mask tests 0x18 plus its own bit. setViewModel or a change
 * notification sets bits and requests a rebind. executeBindings then snapshots the bits, rereads
 * and re-registers the affected values, and writes only the matching views. The seven views
 * located by id are never written here.
 */
package jp.evralin.dandoliworks.binding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.viewmodel.SiteReportViewModel;

public class SiteBinding extends SiteBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 5 to 11 come from this table and reach SiteBindingBase as views this class never
     * writes. Slots 0 to 4, the root and the four bound views, are found through view tags, and
     * the constructor clears those tags.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.report_wrapper, 5);
        sViewsWithIds.put(R.id.site_report_name_view, 6);
        sViewsWithIds.put(R.id.site_name_label, 7);
        sViewsWithIds.put(R.id.site_name, 8);
        sViewsWithIds.put(R.id.site_report_created_label, 9);
        sViewsWithIds.put(R.id.site_report_created, 10);
        sViewsWithIds.put(R.id.site_report_detail_list, 11);
    }
    private final FrameLayout rootLayout;
    // One bit per observed value plus the view model variable; -1 means everything needs binding
    private long mDirtyFlags = -1L;

    public SiteBinding(DataBindingComponent bindingComponent, View root) {
        // 12 slots, one more than the highest index used, 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private SiteBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields: ids 0 and 2 are ObservableFields registered with updateRegistration,
        // and id 1 is LiveData registered with updateLiveDataRegistration.
        super(bindingComponent, root, 3
            , (TextView) bindings[2]
            , (ProgressBar) bindings[3]
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[5]
            , (TextView) bindings[8]
            , (TextView) bindings[7]
            , (TextView) bindings[10]
            , (TextView) bindings[9]
            , (RecyclerView) bindings[11]
            , (TextView) bindings[6]
            , (FloatingActionButton) bindings[4]
            );
        this.detailToggleLabel.setTag(null);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar.setTag(null);
        this.detailContainer.setTag(null);
        this.actionButton.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 with 0x10 before the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x10 lies in every mask (0x19, 0x1a and 0x1c), so assigning it alone rebinds all
            // three views.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(SiteReportViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x8 also lies in every mask, so a new view model rereads and re-registers all three
            // values, dropping the registrations on the old one.
            mDirtyFlags |= 0x8L;
        }
        // Id 5 is the same id that setVariable accepts.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (5 == variableId) {
            // A value of another type throws ClassCastException. A null view model resets the
            // views to their false states: action button INVISIBLE, progress bar GONE, detail
            // container shown.
            setViewModel((SiteReportViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // These ids match the registration ids in executeBindings; the casts rely on
        // ObservableField under ids 0 and 2 and on LiveData under id 1.
        switch (localFieldId) {
            case 0 :
                return onCanEditChanged((ObservableField<Boolean>) object, fieldId);
            case 1 :
                return onInProcessChanged((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 2 :
                return onDetailCollapsedChanged((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onCanEditChanged(ObservableField<Boolean> ViewModelCanEdit, int fieldId) {
        switch (fieldId) {
            // ObservableField.set notifies with field id 0 when the value changes, so such a
            // change to canEdit lands here and marks 0x1; other field ids are ignored.
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onInProcessChanged(androidx.lifecycle.MutableLiveData<Boolean> ViewModelInProcess, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onDetailCollapsedChanged(ObservableField<Boolean> ViewModelDetailCollapsed, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SiteReportViewModel viewModel = this.viewModel;
        int visibility;
        int progressBarVisibility;
        String detailToggleText;
        int detailContainerVisibility;

        if ((dirtyFlags & 0x1fL) != 0) {
            long actionButtonDirtyFlags = dirtyFlags & 0x19L;
            if (actionButtonDirtyFlags != 0) {
                ObservableField<Boolean> viewModelCanEdit;
                if (viewModel != null) {
                    viewModelCanEdit = viewModel.getCanEdit();
                } else {
                    viewModelCanEdit = null;
                }
                // Id 0 holds the action button visibility field. A null field drops the old
                // registration.
                updateRegistration(0, viewModelCanEdit);
                // safeUnbox maps a null view model, a null field or a null value to false.
                boolean canEdit = ViewDataBinding.safeUnbox(viewModelCanEdit != null ? viewModelCanEdit.get() : null);
                if (actionButtonDirtyFlags != 0) {
                    dirtyFlags |= canEdit ? 0x400L : 0x200L;
                }
                if (!canEdit) {
                    // INVISIBLE keeps the button's space in the layout, unlike the GONE used for
                    // the progress bar and the detail container.
                    visibility = View.INVISIBLE;
                } else {
                    visibility = View.VISIBLE;
                }
            } else {
                visibility = 0;
            }
            long progressDirtyFlags = dirtyFlags & 0x1aL;
            if (progressDirtyFlags != 0) {
                androidx.lifecycle.MutableLiveData<Boolean> viewModelInProcess;
                if (viewModel != null) {
                    viewModelInProcess = viewModel.getInProcess();
                } else {
                    viewModelInProcess = null;
                }
                updateLiveDataRegistration(1, viewModelInProcess);
                // Example: inProcess becomes true. onInProcessChanged sets 0x2, this branch makes
                // the bar VISIBLE, and only the 0x1a setter runs.
                boolean showProgress = ViewDataBinding.safeUnbox(viewModelInProcess != null ? viewModelInProcess.getValue() : null);
                if (progressDirtyFlags != 0) {
                    dirtyFlags |= showProgress ? 0x100L : 0x80L;
                }
                progressBarVisibility = showProgress ? View.VISIBLE : View.GONE;
            } else {
                progressBarVisibility = 0;
            }
            long detailDirtyFlags = dirtyFlags & 0x1cL;
            if (detailDirtyFlags != 0) {
                ObservableField<Boolean> viewModelDetailCollapsed;
                if (viewModel != null) {
                    viewModelDetailCollapsed = viewModel.getDetailCollapsed();
                } else {
                    viewModelDetailCollapsed = null;
                }
                updateRegistration(2, viewModelDetailCollapsed);
                boolean detailCollapsed = ViewDataBinding.safeUnbox(viewModelDetailCollapsed != null ? viewModelDetailCollapsed.get() : null);
                if (detailDirtyFlags != 0) {
                    if (detailCollapsed) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x800L;
                    }
                }
                detailContainerVisibility = detailCollapsed ? View.GONE : View.VISIBLE;
                Resources detailToggleLabelResources;
                int detailToggleTextId;
                // Collapsed pairs a GONE container with report_show_detail_text; expanded pairs a
                // VISIBLE container with report_hide_detail_text.
                if (detailCollapsed) {
                    detailToggleLabelResources = detailToggleLabel.getResources();
                    detailToggleTextId = R.string.report_show_detail_text;
                } else {
                    detailToggleLabelResources = detailToggleLabel.getResources();
                    detailToggleTextId = R.string.report_hide_detail_text;
                }
                // The string is resolved from the label's own resources at bind time, so it
                // follows the view's current configuration.
                detailToggleText = detailToggleLabelResources.getString(detailToggleTextId);
            } else {
                detailContainerVisibility = 0;
                detailToggleText = null;
            }
        } else {
            // Placeholders only; each setter below tests a mask inside 0x1f, so none of these
            // values is written.
            detailContainerVisibility = 0;
            visibility = 0;
            progressBarVisibility = 0;
            detailToggleText = null;
        }
        // Text and visibility share the 0x1c mask, so the label and the container always change
        // together.
        if ((dirtyFlags & 0x1cL) != 0) {
            TextViewBindingAdapter.setText(this.detailToggleLabel, detailToggleText);
            this.detailContainer.setVisibility(detailContainerVisibility);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            this.progressBar.setVisibility(progressBarVisibility);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            this.actionButton.setVisibility(visibility);
        }
    }
}
