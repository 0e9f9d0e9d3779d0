/*
 * Keeps one report item layout in step with a SiteReportDetailViewModel, in both directions.
 * setViewModel or an observed LiveData change sets bits in mDirtyFlags and asks for a rebind.
 * executeBindings then snapshots and clears those bits, rereads only the view model values whose
 * bits are set, re-registers their LiveData holders under ids 0 to 7, and writes only the affected
 * views. The two inverse listeners work the other way: they copy text typed into the two edit
 * fields into the view model's LiveData. That marks the same bits again and triggers a pass that
 * leaves the unchanged text as it is.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.Media;
import jp.evralin.dandoliworks.viewmodel.SiteReportDetailViewModel;

/**
 * Binds one report item layout to a SiteReportDetailViewModel. Local field ids 0–7 each own one
 * dirty bit: 0x1 time, 0x2 loading, 0x4 saved, 0x8 media, 0x10 description, 0x20
 * construction name, 0x40 can submit and 0x80 date. 0x100 marks a new view model
 * and 0x200 a full invalidation. Every per-field step tests 0x300 plus its own bit, so either of
 * the top two bits refreshes everything.
 */
public class ReportItemBinding extends ReportItemBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 16 to 23 come from this table. mapBindings finds slots 0 to 15 through view tags, and
     * the constructor clears those sixteen tags afterwards.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.previous_button, 16);
        sViewsWithIds.put(R.id.next_button, 17);
        sViewsWithIds.put(R.id.report_ordinal_label, 18);
        sViewsWithIds.put(R.id.report_construction_name_label, 19);
        sViewsWithIds.put(R.id.report_taken_date_label, 20);
        sViewsWithIds.put(R.id.report_comment_text_area, 21);
        sViewsWithIds.put(R.id.report_comment_label, 22);
        sViewsWithIds.put(R.id.remove_image_button, 23);
    }

    // Writes the edited construction name back to the view model
    private InverseBindingListener nameInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the edit's current text as a String; when the view model or its
            // constructionName holder is null, the edit is dropped and nothing is stored.
            String callbackArg_0 = TextViewBindingAdapter.getTextString(constructionNameEdit);
            boolean viewModelJavaLangObjectNull = false;
            SiteReportDetailViewModel viewModel = ReportItemBinding.this.viewModel;
            androidx.lifecycle.MutableLiveData<String> viewModelConstructionName = null;
            boolean viewModelConstructionNameJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelConstructionName = viewModel.getConstructionName();

                viewModelConstructionNameJavaLangObjectNull = (viewModelConstructionName) != (null);
                if (viewModelConstructionNameJavaLangObjectNull) {
                    // LiveData allows setValue only on the main thread, where the text watcher
                    // calls this listener. The value reaches observers at once and comes back as
                    // bit 0x20 through onConstructionNameChanged.
                    viewModelConstructionName.setValue(callbackArg_0);
                }
            }
        }
    };

    // Writes the edited ordinal back to the view model
    private InverseBindingListener commentInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads commentEdit and stores its text in the descriptionText holder; a null view
            // model or holder discards the edit.
            String callbackArg_0 = TextViewBindingAdapter.getTextString(commentEdit);
            boolean viewModelJavaLangObjectNull = false;
            SiteReportDetailViewModel viewModel = ReportItemBinding.this.viewModel;
            androidx.lifecycle.MutableLiveData<String> viewModelDescriptionText = null;
            boolean viewModelDescriptionTextJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelDescriptionText = viewModel.getDescriptionText();

                viewModelDescriptionTextJavaLangObjectNull = (viewModelDescriptionText) != (null);
                if (viewModelDescriptionTextJavaLangObjectNull) {
                    // The change comes back as bit 0x10, and the next pass hands the same text to
                    // commentEdit. TextViewBindingAdapter.setText skips a view whose content is
                    // unchanged, so the round trip stops there.
                    viewModelDescriptionText.setValue(callbackArg_0);
                }
            }
        }
    };

    // One bit per observed value plus the view model variable; -1 means everything needs binding
    private long mDirtyFlags = -1L;

    public ReportItemBinding(DataBindingComponent bindingComponent, View root) {
        // 24 slots, one more than the highest index used, 23.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }

    private ReportItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Eight local fields, ids 0 to 7, one for each LiveData holder that executeBindings
        // registers; onFieldChange dispatches on the same ids.
        super(bindingComponent, root, 8
            , (FrameLayout) bindings[0]
            , (ConstraintLayout) bindings[14]
            , (ImageView) bindings[17]
            , (ImageView) bindings[16]
            , (ImageButton) bindings[23]
            , (ConstraintLayout) bindings[15]
            , (EditText) bindings[12]
            , (TextView) bindings[22]
            , (TextView) bindings[11]
            , (LinearLayout) bindings[21]
            , (EditText) bindings[6]
            , (TextView) bindings[19]
            , (TextView) bindings[7]
            , (TextView) bindings[18]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[8]
            , (TextView) bindings[20]
            , (TextView) bindings[9]
            , (ImageView) bindings[10]
            , (TextView) bindings[1]
            , (ImageView) bindings[2]
            , (LinearLayout) bindings[3]
            , (ImageView) bindings[13]
            );
        this.reportRoot.setTag(null);
        this.savedLayout.setTag(null);
        this.clearDateTimeLayout.setTag(null);
        this.constructionNameEdit.setTag(null);
        this.constructionNameText.setTag(null);
        this.commentEdit.setTag(null);
        this.commentText.setTag(null);
        this.ordinalOverlayText.setTag(null);
        this.ordinalText.setTag(null);
        this.timeText.setTag(null);
        this.dateText.setTag(null);
        this.loadingIndicator.setTag(null);
        this.headerText.setTag(null);
        this.mediaImage.setTag(null);
        this.noMediaLayout.setTag(null);
        this.markerImage.setTag(null);
        // Stores this binding on the root view so that DataBindingUtil can find it from that view
        // later.
        setRootTag(root);
        // Replaces the initial -1 with 0x200, so the first pass both fills every view and installs
        // the two text watchers; 0x200 is the only bit that installs them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, because 0x200 alone already passes every mask in
            // executeBindings, so bits set earlier would add nothing.
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the -1 that stands before the constructor's
            // invalidateAll runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setViewModel(SiteReportDetailViewModel ViewModel) {
        // Written outside the lock; executeBindings copies it into a local once per pass, so a
        // single pass works with a single view model.
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x100 is in every per-field mask, so the next pass rereads all eight holders from
            // the new view model and re-registers them, dropping the old ones. It does not
            // reinstall the text watchers, which only 0x200 does.
            mDirtyFlags |= 0x100L;
        }
        // Tells property listeners of this binding that variable 11, the same id setVariable
        // accepts, has changed.
        notifyPropertyChanged(11);
        super.requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (11 == variableId) {
            // The cast throws ClassCastException for an object of another type; null passes and
            // clears the view model.
            setViewModel((SiteReportDetailViewModel) variable);
        }
        else {
            // Unknown ids report false, so callers can tell the variable was not set.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateLiveDataRegistration in executeBindings, so each
        // cast matches the holder type registered under that id. LiveData changes arrive here only
        // while a lifecycle owner is set on this binding.
        switch (localFieldId) {
            case 0 :
                return onTimeTextChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 1 :
                return onLoadingChanged((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 2 :
                return onSavedChanged((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 3 :
                return onMediaChanged((androidx.lifecycle.MutableLiveData<Media>) object, fieldId);
            case 4 :
                return onDescriptionTextChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 5 :
                return onConstructionNameChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 6 :
                return onCanSubmitChanged((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 7 :
                return onDateTextChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
        }
        // Ids outside 0 to 7 are ignored and schedule nothing.
        return false;
    }
    /**
     * Only fieldId 0, a change of the whole value, marks the time dirty, and returning true lets
     * the base class schedule a rebind. The handlers below follow the same rule, each with its own
     * bit.
     */
    private boolean onTimeTextChanged(androidx.lifecycle.MutableLiveData<String> ViewModelTimeText, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onLoadingChanged(androidx.lifecycle.MutableLiveData<Boolean> ViewModelLoading, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    // Example: loading becomes true. This sets 0x2, and the next pass enters only
                    // the 0x302 branch and the 0x302 setter, showing loadingIndicator while every
                    // other view stays untouched.
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onSavedChanged(androidx.lifecycle.MutableLiveData<Boolean> ViewModelSaved, int fieldId) {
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
    private boolean onMediaChanged(androidx.lifecycle.MutableLiveData<Media> ViewModelMedia, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    // Any change of the media value sets 0x8, including a change from one non-null
                    // media to another. The pass only reruns the null test, though, so that swap
                    // changes no visibility.
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onDescriptionTextChanged(androidx.lifecycle.MutableLiveData<String> ViewModelDescriptionText, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onConstructionNameChanged(androidx.lifecycle.MutableLiveData<String> ViewModelConstructionName, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onCanSubmitChanged(androidx.lifecycle.MutableLiveData<Boolean> ViewModelCanSubmit, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onDateTextChanged(androidx.lifecycle.MutableLiveData<String> ViewModelDateText, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the bits under the lock. A change arriving during this pass sets
        // fresh bits and triggers its own rebind, so it is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so every branch below works with the same view model even if setViewModel
        // runs meanwhile.
        SiteReportDetailViewModel viewModel = this.viewModel;
        int markerImageVisibility;
        String time;
        int savedLayoutVisibility;
        int noMediaVisibility;
        int mediaImageVisibility;
        String description;
        String constructionName;
        String header;
        String ordinal;
        String date;
        int clearDateTimeLayoutVisibility;
        int loadingIndicatorVisibility;

        // 0x3ff covers all ten dirty bits. Placeholder values in any skipped branch, where 0 is
        // View.VISIBLE, are never written, because each setter at the end tests the same mask as
        // the branch that computed its value.
        if ((dirtyFlags & 0x3ffL) != 0) {
            // Marker, header and ordinal come from plain getters and are not observed. They
            // refresh only when the view model is replaced or everything is invalidated.
            long viewModelDirtyFlags = dirtyFlags & 0x300L;
            if (viewModelDirtyFlags != 0) {
                boolean markerVisible;
                if (viewModel != null) {
                    markerVisible = viewModel.getHasOtherEntries();
                    header = viewModel.getReportKey();
                    ordinal = viewModel.getOrdinalText();
                } else {
                    // Without a view model the marker is hidden and the header and ordinal are
                    // cleared.
                    markerVisible = false;
                    header = null;
                    ordinal = null;
                }
                boolean showMarker = ViewDataBinding.safeUnbox(Boolean.valueOf(markerVisible));
                if (viewModelDirtyFlags != 0) {
                    dirtyFlags |= showMarker ? 0x2000L : 0x1000L;
                }
                // GONE rather than INVISIBLE, so a hidden marker frees its space in the layout.
                markerImageVisibility = showMarker ? View.VISIBLE : View.GONE;
            } else {
                markerImageVisibility = 0;
                header = null;
                ordinal = null;
            }
            // Example: a time text change sets 0x1, so 0x301 is non-zero both here and at the
            // timeText setter, and nothing else is rebound.
            if ((dirtyFlags & 0x301L) != 0) {
                androidx.lifecycle.MutableLiveData<String> viewModelTimeText;
                if (viewModel != null) {
                    viewModelTimeText = viewModel.getTimeText();
                } else {
                    viewModelTimeText = null;
                }
                // Registering under id 0 routes this holder's changes to onTimeTextChanged. A null
                // holder drops the earlier registration, so a replaced view model stops driving
                // this view.
                updateLiveDataRegistration(0, viewModelTimeText);
                if (viewModelTimeText != null) {
                    // A null holder or a null value yields null text, which setText shows as
                    // empty.
                    time = viewModelTimeText.getValue();
                } else {
                    time = null;
                }
            } else {
                time = null;
            }
            long loadingDirtyFlags = dirtyFlags & 0x302L;
            if (loadingDirtyFlags != 0) {
                androidx.lifecycle.MutableLiveData<Boolean> viewModelLoading;
                if (viewModel != null) {
                    viewModelLoading = viewModel.getLoading();
                } else {
                    viewModelLoading = null;
                }
                updateLiveDataRegistration(1, viewModelLoading);
                // safeUnbox turns a null holder or a null value into false, so an unknown loading
                // state hides the indicator.
                boolean loading = ViewDataBinding.safeUnbox(viewModelLoading != null ? viewModelLoading.getValue() : null);
                if (loadingDirtyFlags != 0) {
                    dirtyFlags |= loading ? 0x80000L : 0x40000L;
                }
                if (!loading) {
                    loadingIndicatorVisibility = View.GONE;
                } else {
                    loadingIndicatorVisibility = View.VISIBLE;
                }
            } else {
                loadingIndicatorVisibility = 0;
            }
            long savedDirtyFlags = dirtyFlags & 0x304L;
            if (savedDirtyFlags != 0) {
                androidx.lifecycle.MutableLiveData<Boolean> viewModelSaved;
                if (viewModel != null) {
                    viewModelSaved = viewModel.getSaved();
                } else {
                    viewModelSaved = null;
                }
                updateLiveDataRegistration(2, viewModelSaved);
                // As with loading, a missing value counts as not saved and hides savedLayout.
                boolean saved = ViewDataBinding.safeUnbox(viewModelSaved != null ? viewModelSaved.getValue() : null);
                if (savedDirtyFlags != 0) {
                    dirtyFlags |= saved ? 0x200000L : 0x100000L;
                }
                if (!saved) {
                    savedLayoutVisibility = View.GONE;
                } else {
                    savedLayoutVisibility = View.VISIBLE;
                }
            } else {
                savedLayoutVisibility = 0;
            }
            long mediaDirtyFlags = dirtyFlags & 0x308L;
            if (mediaDirtyFlags != 0) {
                androidx.lifecycle.MutableLiveData<Media> viewModelMedia;
                if (viewModel != null) {
                    viewModelMedia = viewModel.getMedia();
                } else {
                    viewModelMedia = null;
                }
                updateLiveDataRegistration(3, viewModelMedia);
                // Media counts as absent when the view model, the holder or its value is null.
                // Absent media shows the no-media layout and the overlay ordinal and hides the
                // image; present media inverts all three.
                boolean viewModelMediaNull = (viewModelMedia != null ? viewModelMedia.getValue() : null) == null;
                if (mediaDirtyFlags != 0) {
                    if (viewModelMediaNull) {
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x4000L;
                    }
                }
                noMediaVisibility = viewModelMediaNull ? View.VISIBLE : View.GONE;
                mediaImageVisibility = viewModelMediaNull ? View.GONE : View.VISIBLE;
            } else {
                noMediaVisibility = 0;
                mediaImageVisibility = 0;
            }
            if ((dirtyFlags & 0x310L) != 0) {
                androidx.lifecycle.MutableLiveData<String> viewModelDescriptionText;
                if (viewModel != null) {
                    viewModelDescriptionText = viewModel.getDescriptionText();
                } else {
                    viewModelDescriptionText = null;
                }
                updateLiveDataRegistration(4, viewModelDescriptionText);
                if (viewModelDescriptionText != null) {
                    description = viewModelDescriptionText.getValue();
                } else {
                    description = null;
                }
            } else {
                description = null;
            }
            // Example: setViewModel(null) sets 0x100. This branch then registers null under id 5,
            // dropping the old holder, and both construction name views are cleared.
            if ((dirtyFlags & 0x320L) != 0) {
                androidx.lifecycle.MutableLiveData<String> viewModelConstructionName;
                if (viewModel != null) {
                    viewModelConstructionName = viewModel.getConstructionName();
                } else {
                    viewModelConstructionName = null;
                }
                // Both construction name views get the same string. The edit also carries
                // nameInverseListener, so the edit field and the view model hold the same text.
                updateLiveDataRegistration(5, viewModelConstructionName);
                if (viewModelConstructionName != null) {
                    constructionName = viewModelConstructionName.getValue();
                } else {
                    constructionName = null;
                }
            } else {
                constructionName = null;
            }
            long canSubmitDirtyFlags = dirtyFlags & 0x340L;
            if (canSubmitDirtyFlags != 0) {
                androidx.lifecycle.MutableLiveData<Boolean> viewModelCanSubmit;
                if (viewModel != null) {
                    viewModelCanSubmit = viewModel.getCanSubmit();
                } else {
                    viewModelCanSubmit = null;
                }
                updateLiveDataRegistration(6, viewModelCanSubmit);
                // canSubmit drives clearDateTimeLayout: VISIBLE when true, GONE when false or
                // missing.
                boolean canSubmit = ViewDataBinding.safeUnbox(viewModelCanSubmit != null ? viewModelCanSubmit.getValue() : null);
                if (canSubmitDirtyFlags != 0) {
                    dirtyFlags |= canSubmit ? 0x20000L : 0x10000L;
                }
                if (canSubmit) {
                    clearDateTimeLayoutVisibility = View.VISIBLE;
                } else {
                    clearDateTimeLayoutVisibility = View.GONE;
                }
            } else {
                clearDateTimeLayoutVisibility = 0;
            }
            if ((dirtyFlags & 0x380L) != 0) {
                androidx.lifecycle.MutableLiveData<String> viewModelDateText;
                if (viewModel != null) {
                    viewModelDateText = viewModel.getDateText();
                } else {
                    viewModelDateText = null;
                }
                // Id 7 is the highest id that the constructor's field count of 8 allows.
                updateLiveDataRegistration(7, viewModelDateText);
                if (viewModelDateText != null) {
                    date = viewModelDateText.getValue();
                } else {
                    date = null;
                }
            } else {
                date = null;
            }
        } else {
            clearDateTimeLayoutVisibility = 0;
            ordinal = null;
            header = null;
            markerImageVisibility = 0;
            time = null;
            savedLayoutVisibility = 0;
            date = null;
            constructionName = null;
            loadingIndicatorVisibility = 0;
            noMediaVisibility = 0;
            mediaImageVisibility = 0;
            description = null;
        }
        // Setters run only for bits that reached their branch, so a pass triggered by one value
        // touches only that value's views.
        if ((dirtyFlags & 0x304L) != 0) {
            this.savedLayout.setVisibility(savedLayoutVisibility);
        }
        if ((dirtyFlags & 0x340L) != 0) {
            this.clearDateTimeLayout.setVisibility(clearDateTimeLayoutVisibility);
        }
        if ((dirtyFlags & 0x320L) != 0) {
            TextViewBindingAdapter.setText(this.constructionNameEdit, constructionName);
            TextViewBindingAdapter.setText(this.constructionNameText, constructionName);
        }
        // Only a full invalidation installs the watchers; a new view model keeps them. Each
        // listener reads ReportItemBinding.this.viewModel when the text changes, so edits go to
        // whichever view model is current.
        if ((dirtyFlags & 0x200L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.constructionNameEdit, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, nameInverseListener);
            TextViewBindingAdapter.setTextWatcher(this.commentEdit, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, commentInverseListener);
        }
        if ((dirtyFlags & 0x310L) != 0) {
            // commentEdit and commentText both show the description; the edit also feeds
            // commentInverseListener.
            TextViewBindingAdapter.setText(this.commentEdit, description);
            TextViewBindingAdapter.setText(this.commentText, description);
        }
        if ((dirtyFlags & 0x300L) != 0) {
            TextViewBindingAdapter.setText(this.ordinalOverlayText, ordinal);
            TextViewBindingAdapter.setText(this.ordinalText, ordinal);
            TextViewBindingAdapter.setText(this.headerText, header);
            this.markerImage.setVisibility(markerImageVisibility);
        }
        if ((dirtyFlags & 0x308L) != 0) {
            // The overlay ordinal shares the no-media visibility.
            this.ordinalOverlayText.setVisibility(noMediaVisibility);
            // mediaImage is always the opposite of noMediaLayout: with a null media value, the
            // image is GONE and the layout VISIBLE.
            this.mediaImage.setVisibility(mediaImageVisibility);
            this.noMediaLayout.setVisibility(noMediaVisibility);
        }
        if ((dirtyFlags & 0x301L) != 0) {
            TextViewBindingAdapter.setText(this.timeText, time);
        }
        if ((dirtyFlags & 0x380L) != 0) {
            // dateText and timeText are set independently, each from its own holder and its own
            // bit.
            TextViewBindingAdapter.setText(this.dateText, date);
        }
        if ((dirtyFlags & 0x302L) != 0) {
            this.loadingIndicator.setVisibility(loadingIndicatorVisibility);
        }
    }
}
