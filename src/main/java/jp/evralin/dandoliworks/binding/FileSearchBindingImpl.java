/*
 * Binds a FilterViewModel to a search form, showing six of the model's ObservableField<String>
 * values (category, start date, tag, creator, end date, share) in eight views of the base binding.
 * Each field is registered at its own local slot 0 to 5, and a change to one sets its own dirty
 * bit. executeBindings then re-reads only that field and rewrites the views that depend on it,
 * while a new model (0x40) or invalidateAll (0x80) rewrites all of them. The start and end date
 * arrays choose between the model text and the not_selected string for two labels, and the
 * nullness of the texts controls two icons.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.adapters.TextViewBindingAdapter;

import jp.evralin.dandoliworks.viewmodel.FilterViewModel;

public class FileSearchBindingImpl extends SearchFragmentBinding  {

    /**
     * No included layouts, so mapBindings resolves all 39 slots from this layout alone.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 9 to 38 are found by resource id; slots 0 to 8 are the root and the eight views
        // written in executeBindings, which are not in this table and have their tags cleared in
        // the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_sort_label, 9);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_spinner, 10);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.divider, 11);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_keyword_label, 12);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_keyword, 13);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_creator_label, 14);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_chevron, 15);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.divider2, 16);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_creator_frame, 17);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_edited_label, 18);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.calendar1, 19);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_edited_from, 20);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_edited_tilda, 21);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.calendar2, 22);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_edited_to, 23);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.divider3, 24);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_share_label, 25);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_chevron2, 26);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_share_frame, 27);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.divider4, 28);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_category_label, 29);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_chevron3, 30);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.divider5, 31);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_category_frame, 32);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_tag_label, 33);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_chevron4, 34);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.divider6, 35);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_tag_frame, 36);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_clear_btn, 37);
        sViewsWithIds.put(jp.evralin.dandoliworks.R.id.file_search_submit_btn, 38);
    }
    // views
    private final android.widget.FrameLayout rootView;

    public FileSearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 39 is the highest slot in the id table (38) plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }
    private FileSearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Six local observable slots, one per ObservableField registered in executeBindings; the
        // casts must follow the base constructor's parameter order.
        super(bindingComponent, root, 6
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[22]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[24]
            , (android.view.View) bindings[28]
            , (android.view.View) bindings[31]
            , (android.view.View) bindings[35]
            , (android.widget.FrameLayout) bindings[32]
            , (android.widget.TextView) bindings[29]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.Button) bindings[37]
            , (android.widget.FrameLayout) bindings[17]
            , (android.widget.TextView) bindings[14]
            , (android.widget.FrameLayout) bindings[20]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[21]
            , (android.widget.FrameLayout) bindings[23]
            , (android.widget.ImageView) bindings[5]
            , (androidx.appcompat.widget.SearchView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.FrameLayout) bindings[27]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[9]
            , (android.widget.Spinner) bindings[10]
            , (android.widget.Button) bindings[38]
            , (android.widget.FrameLayout) bindings[36]
            , (android.widget.TextView) bindings[33]
            );
        this.suggestIcon.setTag(null);
        this.resultIcon.setTag(null);
        this.countText.setTag(null);
        this.priceText.setTag(null);
        this.dateText.setTag(null);
        this.areaText.setTag(null);
        this.genreText.setTag(null);
        this.tagText.setTag(null);
        this.rootView = (android.widget.FrameLayout) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        // The first bind runs while mViewModel is still null: every text read stays null, both
        // icons become GONE, and both date labels show not_selected.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is part of every mask tested in executeBindings, so every view is
                // rewritten.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // No included bindings, so only this binding's own flags count.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 9 is the id of the viewModel variable
        if (9 == variableId) {
            setViewModel((FilterViewModel) variable);
        }
        else {
            // Any other id returns false and leaves the binding unchanged.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(FilterViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x40 is part of every field mask below, so a new model re-reads all six fields and
            // re-points their listeners.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots follow the updateRegistration calls: 0 category, 1 start date text, 2 tag, 3
        // creator, 4 end date text, 5 share.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCategoryText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelStartDateText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelTagText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelCreatorText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelEndDateText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelShareText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCategoryText(androidx.databinding.ObservableField<java.lang.String> ViewModelCategoryText, int fieldId) {
        // ObservableField.set reports field id 0; the six handlers differ only in the bit they
        // set, 0x1 up to 0x20, one per slot.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelStartDateText(androidx.databinding.ObservableField<java.lang.String> ViewModelStartDateText, int fieldId) {
        // 0x2 drives suggestIcon and dateText.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTagText(androidx.databinding.ObservableField<java.lang.String> ViewModelTagText, int fieldId) {
        // 0x4 rewrites only genreText.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCreatorText(androidx.databinding.ObservableField<java.lang.String> ViewModelCreatorText, int fieldId) {
        // 0x8 rewrites only priceText.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEndDateText(androidx.databinding.ObservableField<java.lang.String> ViewModelEndDateText, int fieldId) {
        // 0x10 drives resultIcon and tagText.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShareText(androidx.databinding.ObservableField<java.lang.String> ViewModelShareText, int fieldId) {
        // 0x20 rewrites only areaText.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock makes a change during this pass set
            // bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so every block below works from the same model; a setViewModel call meanwhile
        // sets new bits for a later pass.
        FilterViewModel viewModel = mViewModel;
        boolean viewModelEndDateNotNull = false;
        int resultIconVisibility = 0;
        String viewModelEndDateTextGet = null;
        boolean viewModelStartDateNotNull = false;
        int suggestIconVisibility = 0;
        String viewModelStartDateTextGet = null;
        String viewModelCategoryTextGet = null;
        String viewModelTagTextGet = null;
        String viewModelCreatorTextGet = null;
        String viewModelShareTextGet = null;

        // 0xff joins all six field bits with the model and full-invalidation bits.
        if ((dirtyFlags & 0xffL) != 0) {

            // 0xd0 means the end date text (0x10), a new model (0x40) or full invalidation (0x80);
            // the end date array and its text are read together because both feed tagText and
            // resultIcon.
            if ((dirtyFlags & 0xd0L) != 0) {
                Integer[] viewModelEndDate = null;
                ObservableField<String> viewModelEndDateText = null;
                if (viewModel != null) {
                    // read viewModel.endDate
                    viewModelEndDate = viewModel.getEndDate();
                    // read viewModel.endDateText
                    viewModelEndDateText = viewModel.getEndDateText();
                }
                // Slot 4 now listens to the current model's endDateText; with a null model the
                // slot is left without a listener.
                updateRegistration(4, viewModelEndDateText);

                viewModelEndDateNotNull = viewModelEndDate != null;
                if ((dirtyFlags & 0xd0L) != 0) {
                    dirtyFlags |= viewModelEndDateNotNull ? 0x2000L : 0x1000L;
                }

                if (viewModelEndDateText != null) {
                    // read viewModel.endDateText.get()
                    viewModelEndDateTextGet = viewModelEndDateText.get();
                }
                boolean viewModelEndDateTextGetIsNull = viewModelEndDateTextGet == null;
                if ((dirtyFlags & 0xd0L) != 0) {
                    dirtyFlags |= viewModelEndDateTextGetIsNull ? 0x200L : 0x100L;
                }
                // Visibility follows the text, not the array: an end date array with a null text
                // still hides the icon.
                resultIconVisibility = viewModelEndDateTextGetIsNull ? View.GONE : View.VISIBLE;
            }

            // 0xc1 is the category bit plus the model and full-invalidation bits.
            if ((dirtyFlags & 0xc1L) != 0) {
                ObservableField<String> viewModelCategoryText = null;
                if (viewModel != null) {
                    // read viewModel.categoryText
                    viewModelCategoryText = viewModel.getCategoryText();
                }
                updateRegistration(0, viewModelCategoryText);

                if (viewModelCategoryText != null) {
                    // read viewModel.categoryText.get()
                    viewModelCategoryTextGet = viewModelCategoryText.get();
                }
            }

            // 0xc2 is the start date text bit plus the model and full-invalidation bits; the array
            // and its text are read together because both feed dateText and suggestIcon.
            if ((dirtyFlags & 0xc2L) != 0) {
                ObservableField<String> viewModelStartDateText = null;
                Integer[] viewModelStartDate = null;
                if (viewModel != null) {
                    // read viewModel.startDateText
                    viewModelStartDateText = viewModel.getStartDateText();
                    // read viewModel.startDate
                    viewModelStartDate = viewModel.getStartDate();
                }
                updateRegistration(1, viewModelStartDateText);

                if (viewModelStartDateText != null) {
                    // read viewModel.startDateText.get()
                    viewModelStartDateTextGet = viewModelStartDateText.get();
                }

                viewModelStartDateNotNull = viewModelStartDate != null;
                if ((dirtyFlags & 0xc2L) != 0) {
                    dirtyFlags |= viewModelStartDateNotNull ? 0x800L : 0x400L;
                }

                boolean viewModelStartDateTextGetIsNull = viewModelStartDateTextGet == null;
                if ((dirtyFlags & 0xc2L) != 0) {
                    dirtyFlags |= viewModelStartDateTextGetIsNull ? 0x8000L : 0x4000L;
                }
                // As with resultIcon, only whether the text is null matters here.
                suggestIconVisibility = viewModelStartDateTextGetIsNull ? View.GONE : View.VISIBLE;
            }

            // 0xc4 is the tag bit plus the model and full-invalidation bits.
            if ((dirtyFlags & 0xc4L) != 0) {
                ObservableField<String> viewModelTagText = null;
                if (viewModel != null) {
                    // read viewModel.tagText
                    viewModelTagText = viewModel.getTagText();
                }
                updateRegistration(2, viewModelTagText);

                if (viewModelTagText != null) {
                    // read viewModel.tagText.get()
                    viewModelTagTextGet = viewModelTagText.get();
                }
            }

            // 0xc8 is the creator bit plus the model and full-invalidation bits.
            if ((dirtyFlags & 0xc8L) != 0) {
                ObservableField<String> viewModelCreatorText = null;
                if (viewModel != null) {
                    // read viewModel.creatorText
                    viewModelCreatorText = viewModel.getCreatorText();
                }
                updateRegistration(3, viewModelCreatorText);

                if (viewModelCreatorText != null) {
                    // read viewModel.creatorText.get()
                    viewModelCreatorTextGet = viewModelCreatorText.get();
                }
            }

            // 0xe0 is the share bit plus the model and full-invalidation bits.
            if ((dirtyFlags & 0xe0L) != 0) {
                ObservableField<String> viewModelShareText = null;
                if (viewModel != null) {
                    // read viewModel.shareText
                    viewModelShareText = viewModel.getShareText();
                }
                updateRegistration(5, viewModelShareText);

                if (viewModelShareText != null) {
                    // read viewModel.shareText.get()
                    viewModelShareTextGet = viewModelShareText.get();
                }
            }
        }

        // without a start date, the date text shows "not selected"
        String dateTextValue = null;
        // Example: a non-null startDate with text "X" gives "X"; a null startDate gives
        // not_selected even when the text is non-null.
        if ((dirtyFlags & 0xc2L) != 0) {
            dateTextValue = viewModelStartDateNotNull ? viewModelStartDateTextGet
                    : this.dateText.getResources().getString(jp.evralin.dandoliworks.R.string.not_selected);
        }
        // without an end date, the tag text shows "not selected"
        String tagTextValue = null;
        if ((dirtyFlags & 0xd0L) != 0) {
            // With an end date present the text is used as it is, including null.
            tagTextValue = viewModelEndDateNotNull ? viewModelEndDateTextGet
                    : this.tagText.getResources().getString(jp.evralin.dandoliworks.R.string.not_selected);
        }

        // Each view is written under the same mask as its inputs were read, so a view is touched
        // only when one of its inputs was dirty.
        if ((dirtyFlags & 0xc2L) != 0) {
            this.suggestIcon.setVisibility(suggestIconVisibility);
            TextViewBindingAdapter.setText(this.dateText, dateTextValue);
        }
        if ((dirtyFlags & 0xd0L) != 0) {
            this.resultIcon.setVisibility(resultIconVisibility);
            TextViewBindingAdapter.setText(this.tagText, tagTextValue);
        }
        // countText takes the category text and is rewritten only under 0xc1.
        if ((dirtyFlags & 0xc1L) != 0) {
            // read viewModel.categoryText.get()
            TextViewBindingAdapter.setText(this.countText, viewModelCategoryTextGet);
        }
        // priceText takes the creator text and is rewritten only under 0xc8.
        if ((dirtyFlags & 0xc8L) != 0) {
            // read viewModel.creatorText.get()
            TextViewBindingAdapter.setText(this.priceText, viewModelCreatorTextGet);
        }
        // areaText takes the share text and is rewritten only under 0xe0.
        if ((dirtyFlags & 0xe0L) != 0) {
            // read viewModel.shareText.get()
            TextViewBindingAdapter.setText(this.areaText, viewModelShareTextGet);
        }
        // genreText takes the tag text and is rewritten only under 0xc4.
        if ((dirtyFlags & 0xc4L) != 0) {
            // read viewModel.tagText.get()
            TextViewBindingAdapter.setText(this.genreText, viewModelTagTextGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.categoryText
        flag 1 (0x2L): viewModel.startDateText
        flag 2 (0x4L): viewModel.tagText
        flag 3 (0x8L): viewModel.creatorText
        flag 4 (0x10L): viewModel.endDateText
        flag 5 (0x20L): viewModel.shareText
        flag 6 (0x40L): viewModel
        flag 7 (0x80L): null
    flag mapping end*/
}
