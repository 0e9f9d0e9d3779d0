/*
 * Binds four date strings from a SearchFilterViewModel to four date text views and their clear
 * buttons, and wires each clear button to the model's matching clear method. Each date is an
 * ObservableField<String> watched in its own observer slot, and a change marks one dirty bit.
 * executeBindings then refreshes only the text and button of dates whose bit is set, while a new
 * model or full invalidate refreshes everything and re-points the listeners. A null date shows the
 * not_selected string with an invisible clear button.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.viewmodel.SearchFilterViewModel;

public class SiteSearchDatesBindingImpl extends SiteSearchDatesBinding  {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Ids 9 to 19 are looked up by view id; indices 0 to 8 are the root, the four date texts and
    // the four clear buttons, which mapBindings finds by their binding tags.
    sViewsWithIds.put(R.id.start_label, 9);
    sViewsWithIds.put(R.id.start_visibility_icon, 10);
    sViewsWithIds.put(R.id.start_selector, 11);
    sViewsWithIds.put(R.id.construction_date_from_ic, 12);
    sViewsWithIds.put(R.id.construction_date_to_ic, 13);
    sViewsWithIds.put(R.id.line, 14);
    sViewsWithIds.put(R.id.end_label, 15);
    sViewsWithIds.put(R.id.end_visibility_icon, 16);
    sViewsWithIds.put(R.id.end_selector, 17);
    sViewsWithIds.put(R.id.complete_date_from_ic, 18);
    sViewsWithIds.put(R.id.complete_date_to_ic, 19);
  }
  // views
  private final LinearLayout rootLayout;
  /**
   * startDateText shows firstDateText, endDateText secondDateText, completeDateText thirdDateText
   * and constructionDateText fourthDateText, each followed by its clear button.
   */
  private final TextView startDateText;
  private final ImageButton startClearButton;
  private final TextView endDateText;
  private final ImageButton endClearButton;
  private final TextView completeDateText;
  private final ImageButton completeClearButton;
  private final TextView constructionDateText;
  private final ImageButton constructionClearButton;
  // variables
  private DateClickListenerD dateListenerD;
  /**
   * The four listener objects are created on first need and kept across passes; a new model only
   * changes which model each one calls.
   */
  private DateClickListenerB dateListenerB;
  private DateClickListenerC dateListenerC;
  private DateClickListenerA dateListenerA;

  public SiteSearchDatesBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Twenty slots: 0 to 8 are the tagged views and 9 to 19 the id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }
  private SiteSearchDatesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Four observer slots: 0 thirdDateText, 1 secondDateText, 2 firstDateText, 3 fourthDateText,
    // the order onFieldChange and updateRegistration use.
    super(bindingComponent, root, 4
        , (android.widget.ImageView) bindings[18]
        , (android.widget.ImageView) bindings[19]
        , (android.widget.ImageView) bindings[12]
        , (android.widget.ImageView) bindings[13]
        , (android.widget.TextView) bindings[15]
        , (android.widget.LinearLayout) bindings[17]
        , (android.widget.ImageView) bindings[16]
        , (android.view.View) bindings[14]
        , (android.widget.TextView) bindings[9]
        , (android.widget.LinearLayout) bindings[11]
        , (android.widget.ImageView) bindings[10]
        );
    // initialize components
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.startDateText = (android.widget.TextView) bindings[1];
    this.startDateText.setTag(null);
    this.startClearButton = (android.widget.ImageButton) bindings[2];
    this.startClearButton.setTag(null);
    this.endDateText = (android.widget.TextView) bindings[3];
    this.endDateText.setTag(null);
    this.endClearButton = (android.widget.ImageButton) bindings[4];
    this.endClearButton.setTag(null);
    this.completeDateText = (android.widget.TextView) bindings[5];
    this.completeDateText.setTag(null);
    this.completeClearButton = (android.widget.ImageButton) bindings[6];
    this.completeClearButton.setTag(null);
    this.constructionDateText = (android.widget.TextView) bindings[7];
    this.constructionDateText.setTag(null);
    this.constructionClearButton = (android.widget.ImageButton) bindings[8];
    this.constructionClearButton.setTag(null);
    setRootTag(root);
    // Queues the first full pass, so each date text starts with either its value or not_selected.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x20 is in every branch mask (0x31, 0x32, 0x34, 0x38 and 0x30), so one invalidate
        // refreshes all four dates and the listeners.
        mDirtyFlags = 0x20L;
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
  public void setViewModel(SearchFilterViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // 0x10 is likewise in every branch mask, so swapping the model re-reads all dates, moves all
      // four observers and re-points the listeners to the new model.
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Accepts only variable id 6, the same id the outer search binding uses for its model.
    if (6 == variableId) {
      setViewModel((SearchFilterViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot numbers follow the order of the updateRegistration calls in executeBindings, not the
    // first-to-fourth naming; each handler sets its own dirty bit when fieldId is 0, the
    // whole-value change.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelThirdDateText((ObservableField<String>) object, fieldId);
      case 1 :
        return onChangeViewModelSecondDateText((ObservableField<String>) object, fieldId);
      case 2 :
        return onChangeViewModelFirstDateText((ObservableField<String>) object, fieldId);
      case 3 :
        return onChangeViewModelFourthDateText((ObservableField<String>) object, fieldId);
    }
    return false;
  }
  /**
   * Bit 0x4 selects mask 0x34: the start date text and its clear button.
   */
  private boolean onChangeViewModelFirstDateText(ObservableField<String> ViewModelFirstDateText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  /**
   * Bit 0x2 selects mask 0x32: the end date text and its clear button.
   */
  private boolean onChangeViewModelSecondDateText(ObservableField<String> ViewModelSecondDateText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  /**
   * Bit 0x1 selects mask 0x31: the completion date text and its clear button.
   */
  private boolean onChangeViewModelThirdDateText(ObservableField<String> ViewModelThirdDateText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  /**
   * Bit 0x8 selects mask 0x38: the construction date text and its clear button.
   */
  private boolean onChangeViewModelFourthDateText(ObservableField<String> ViewModelFourthDateText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Taking and zeroing the bits under the lock lets a date set while this pass runs raise
      // fresh bits for a later pass.
      mDirtyFlags = 0;
    }
    // Locals start at null, false or 0; a branch that does not run leaves them unused, because
    // each write below checks the same mask as its compute branch.
    SearchFilterViewModel viewModel = mViewModel;
    ObservableField<String> viewModelFirstDateText = null;
    String viewModelFirstDateTextGet = null;
    boolean viewModelFirstDateTextIsSet = false;
    int viewModelFirstDateTextClearVisibility = 0;
    String viewModelFirstDateTextOrNotSelected = null;
    ObservableField<String> viewModelSecondDateText = null;
    String viewModelSecondDateTextGet = null;
    boolean viewModelSecondDateTextIsSet = false;
    int viewModelSecondDateTextClearVisibility = 0;
    String viewModelSecondDateTextOrNotSelected = null;
    ObservableField<String> viewModelThirdDateText = null;
    String viewModelThirdDateTextGet = null;
    boolean viewModelThirdDateTextIsSet = false;
    int viewModelThirdDateTextClearVisibility = 0;
    String viewModelThirdDateTextOrNotSelected = null;
    ObservableField<String> viewModelFourthDateText = null;
    String viewModelFourthDateTextGet = null;
    boolean viewModelFourthDateTextIsSet = false;
    int viewModelFourthDateTextClearVisibility = 0;
    String viewModelFourthDateTextOrNotSelected = null;
    DateClickListenerA viewModelClearFirstDateListener = null;
    DateClickListenerB viewModelClearSecondDateListener = null;
    DateClickListenerC viewModelClearThirdDateListener = null;
    DateClickListenerD viewModelClearFourthDateListener = null;

    // 0x3f is the union of all six source bits; if none is set the whole compute phase is skipped.
    if ((dirtyFlags & 0x3fL) != 0) {
        // Example: setting the model's thirdDateText gives flags 0x1, which matches only 0x31, so
        // only completeDateText and completeClearButton are rewritten.
        if ((dirtyFlags & 0x31L) != 0) {
                if (viewModel != null) {
                    // read viewModel.thirdDateText
                    viewModelThirdDateText = viewModel.getThirdDateText();
                }
                // Registering the current field object in slot 0 moves the observer when the model
                // or its field is replaced; with a null model the field is null and the slot is
                // cleared.
                updateRegistration(0, viewModelThirdDateText);

                // A null field and a field holding null both count as unset below.
                if (viewModelThirdDateText != null) {
                    // read viewModel.thirdDateText.get()
                    viewModelThirdDateTextGet = viewModelThirdDateText.get();
                }

                // read viewModel.thirdDateText.get() != null
                viewModelThirdDateTextIsSet = viewModelThirdDateTextGet != null;
                if(viewModelThirdDateTextIsSet) {
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x4000L;
                }

                // the clear button keeps its place while no date is chosen
                viewModelThirdDateTextClearVisibility = ((viewModelThirdDateTextIsSet) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
        if ((dirtyFlags & 0x32L) != 0) {
                if (viewModel != null) {
                    // read viewModel.secondDateText
                    viewModelSecondDateText = viewModel.getSecondDateText();
                }
                updateRegistration(1, viewModelSecondDateText);

                if (viewModelSecondDateText != null) {
                    // read viewModel.secondDateText.get()
                    viewModelSecondDateTextGet = viewModelSecondDateText.get();
                }

                // read viewModel.secondDateText.get() != null
                viewModelSecondDateTextIsSet = viewModelSecondDateTextGet != null;
                if(viewModelSecondDateTextIsSet) {
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x10000L;
                }

                viewModelSecondDateTextClearVisibility = ((viewModelSecondDateTextIsSet) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
        // Listeners are reset only on a new model or full invalidate, since a date change does not
        // alter which model they call.
        if ((dirtyFlags & 0x30L) != 0) {
                if (viewModel != null) {
                    // With a null model this block is skipped and the four listener locals stay
                    // null, so the buttons lose their click handlers.
                    if (dateListenerA == null) {
                        dateListenerA = new DateClickListenerA();
                    }
                    // setValue stores the model and returns the same listener object, so the
                    // button keeps one instance across model swaps.
                    viewModelClearFirstDateListener = dateListenerA.setValue(viewModel);
                    if (dateListenerB == null) {
                        dateListenerB = new DateClickListenerB();
                    }
                    viewModelClearSecondDateListener = dateListenerB.setValue(viewModel);
                    if (dateListenerC == null) {
                        dateListenerC = new DateClickListenerC();
                    }
                    viewModelClearThirdDateListener = dateListenerC.setValue(viewModel);
                    if (dateListenerD == null) {
                        dateListenerD = new DateClickListenerD();
                    }
                    viewModelClearFourthDateListener = dateListenerD.setValue(viewModel);
                }
        }
        if ((dirtyFlags & 0x34L) != 0) {
                if (viewModel != null) {
                    // read viewModel.firstDateText
                    viewModelFirstDateText = viewModel.getFirstDateText();
                }
                // Slot 2 watches firstDateText, matching onChangeViewModelFirstDateText.
                updateRegistration(2, viewModelFirstDateText);

                if (viewModelFirstDateText != null) {
                    // read viewModel.firstDateText.get()
                    viewModelFirstDateTextGet = viewModelFirstDateText.get();
                }

                // read viewModel.firstDateText.get() != null
                viewModelFirstDateTextIsSet = viewModelFirstDateTextGet != null;
                if(viewModelFirstDateTextIsSet) {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x100000L;
                }

                // An empty string is not null, so it is shown as empty text and keeps its clear
                // button visible.
                viewModelFirstDateTextClearVisibility = ((viewModelFirstDateTextIsSet) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
        if ((dirtyFlags & 0x38L) != 0) {
                if (viewModel != null) {
                    // read viewModel.fourthDateText
                    viewModelFourthDateText = viewModel.getFourthDateText();
                }
                // Slot 3 watches fourthDateText, matching onChangeViewModelFourthDateText.
                updateRegistration(3, viewModelFourthDateText);

                if (viewModelFourthDateText != null) {
                    // read viewModel.fourthDateText.get()
                    viewModelFourthDateTextGet = viewModelFourthDateText.get();
                }

                // read viewModel.fourthDateText.get() != null
                viewModelFourthDateTextIsSet = viewModelFourthDateTextGet != null;
                if(viewModelFourthDateTextIsSet) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x40000L;
                }

                viewModelFourthDateTextClearVisibility = ((viewModelFourthDateTextIsSet) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
    }
    // The fallback text is read from resources through the view it will appear in; only a null
    // value is replaced, not an empty one.
    if ((dirtyFlags & 0x38L) != 0) {
        // read viewModel.fourthDateText.get() != null ? viewModel.fourthDateText.get() : @string/not_selected
        viewModelFourthDateTextOrNotSelected = ((viewModelFourthDateTextIsSet) ? (viewModelFourthDateTextGet) : (constructionDateText.getResources().getString(R.string.not_selected)));
    }
    if ((dirtyFlags & 0x32L) != 0) {
        // read viewModel.secondDateText.get() != null ? viewModel.secondDateText.get() : @string/not_selected
        viewModelSecondDateTextOrNotSelected = ((viewModelSecondDateTextIsSet) ? (viewModelSecondDateTextGet) : (endDateText.getResources().getString(R.string.not_selected)));
    }
    if ((dirtyFlags & 0x31L) != 0) {
        // read viewModel.thirdDateText.get() != null ? viewModel.thirdDateText.get() : @string/not_selected
        viewModelThirdDateTextOrNotSelected = ((viewModelThirdDateTextIsSet) ? (viewModelThirdDateTextGet) : (completeDateText.getResources().getString(R.string.not_selected)));
    }
    if ((dirtyFlags & 0x34L) != 0) {
        // read viewModel.firstDateText.get() != null ? viewModel.firstDateText.get() : @string/not_selected
        viewModelFirstDateTextOrNotSelected = ((viewModelFirstDateTextIsSet) ? (viewModelFirstDateTextGet) : (startDateText.getResources().getString(R.string.not_selected)));
    }
    // Writes go only to views whose mask was set, so a change to one date leaves the other three
    // texts and buttons as they were.
    if ((dirtyFlags & 0x34L) != 0) {
        TextViewBindingAdapter.setText(this.startDateText, viewModelFirstDateTextOrNotSelected);
        this.startClearButton.setVisibility(viewModelFirstDateTextClearVisibility);
    }
    // Pairing of buttons to model methods: start calls clearFirstDate, end clearSecondDate,
    // completion clearThirdDate, construction clearFourthDate.
    if ((dirtyFlags & 0x30L) != 0) {
        this.startClearButton.setOnClickListener(viewModelClearFirstDateListener);
        this.endClearButton.setOnClickListener(viewModelClearSecondDateListener);
        this.completeClearButton.setOnClickListener(viewModelClearThirdDateListener);
        this.constructionClearButton.setOnClickListener(viewModelClearFourthDateListener);
    }
    if ((dirtyFlags & 0x32L) != 0) {
        TextViewBindingAdapter.setText(this.endDateText, viewModelSecondDateTextOrNotSelected);
        this.endClearButton.setVisibility(viewModelSecondDateTextClearVisibility);
    }
    if ((dirtyFlags & 0x31L) != 0) {
        TextViewBindingAdapter.setText(this.completeDateText, viewModelThirdDateTextOrNotSelected);
        this.completeClearButton.setVisibility(viewModelThirdDateTextClearVisibility);
    }
    if ((dirtyFlags & 0x38L) != 0) {
        TextViewBindingAdapter.setText(this.constructionDateText, viewModelFourthDateTextOrNotSelected);
        this.constructionClearButton.setVisibility(viewModelFourthDateTextClearVisibility);
    }
  }
// Listener Stub Implementations
public static class DateClickListenerA implements android.view.View.OnClickListener{
    private SearchFilterViewModel value;
    /**
     * Returns null when no model is given, so the button gets no listener at all rather than one
     * with nothing to call.
     */
    public DateClickListenerA setValue(SearchFilterViewModel value) {
        this.value = value;
        return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
        value.clearFirstDate(arg0);
    }
}
/**
 * Same shape as DateClickListenerA, calling clearSecondDate on the held model from the end date
 * clear button.
 */
public static class DateClickListenerB implements android.view.View.OnClickListener{
    private SearchFilterViewModel value;
    public DateClickListenerB setValue(SearchFilterViewModel value) {
        this.value = value;
        return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
        value.clearSecondDate(arg0);
    }
}
/**
 * Same shape as DateClickListenerA, calling clearThirdDate on the held model from the completion
 * date clear button.
 */
public static class DateClickListenerC implements android.view.View.OnClickListener{
    private SearchFilterViewModel value;
    public DateClickListenerC setValue(SearchFilterViewModel value) {
        this.value = value;
        return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
        value.clearThirdDate(arg0);
    }
}
/**
 * Same shape as DateClickListenerA, calling clearFourthDate on the held model from the
 * construction date clear button.
 */
public static class DateClickListenerD implements android.view.View.OnClickListener{
    private SearchFilterViewModel value;
    public DateClickListenerD setValue(SearchFilterViewModel value) {
        this.value = value;
        return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
        value.clearFourthDate(arg0);
    }
}
// dirty flag
private  long mDirtyFlags = -1L;
}
