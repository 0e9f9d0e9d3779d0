/*
 * Builds the account edit binding by mapping the inflated form's views into a 29-slot array keyed
 * by id. The constructor then casts each slot into the matching AccountEditBinding field. No
 * variables or observables are involved, so the dirty-flag methods only track whether a rebind is
 * pending. executeBindings just clears that flag, and all field values are left to whatever code
 * reads and writes the EditTexts directly.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.evralin.dandoliworks.R;

public class AccountEditBindingImpl extends AccountEditBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Assigns the 28 ids to slots 1 to 28. Slot 0 belongs to the root, which is why mapBindings is
   * asked for an array of 29.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.account_edit_desc, 1);
    sViewsWithIds.put(R.id.account_edit_header, 2);
    sViewsWithIds.put(R.id.account_edit_avatar, 3);
    sViewsWithIds.put(R.id.img_progress, 4);
    sViewsWithIds.put(R.id.account_edit_change_photo, 5);
    sViewsWithIds.put(R.id.account_edit_basic_header, 6);
    sViewsWithIds.put(R.id.account_edit_id_container, 7);
    sViewsWithIds.put(R.id.account_edit_error_last_name, 8);
    sViewsWithIds.put(R.id.account_edit_last_name, 9);
    sViewsWithIds.put(R.id.account_edit_error_first_name, 10);
    sViewsWithIds.put(R.id.account_edit_first_name, 11);
    sViewsWithIds.put(R.id.account_edit_error_user_name, 12);
    sViewsWithIds.put(R.id.account_edit_user_name, 13);
    sViewsWithIds.put(R.id.textView, 14);
    sViewsWithIds.put(R.id.account_edit_error_password, 15);
    sViewsWithIds.put(R.id.account_edit_password, 16);
    sViewsWithIds.put(R.id.account_edit_error_password_re, 17);
    sViewsWithIds.put(R.id.account_edit_password_re, 18);
    sViewsWithIds.put(R.id.account_edit_address_header, 19);
    sViewsWithIds.put(R.id.account_edit_address_container, 20);
    sViewsWithIds.put(R.id.account_edit_error_tel, 21);
    sViewsWithIds.put(R.id.account_edit_tel1, 22);
    sViewsWithIds.put(R.id.account_edit_tel2, 23);
    sViewsWithIds.put(R.id.account_edit_tel3, 24);
    sViewsWithIds.put(R.id.account_edit_error_mail, 25);
    sViewsWithIds.put(R.id.account_edit_mail, 26);
    sViewsWithIds.put(R.id.account_edit_message_container, 27);
    sViewsWithIds.put(R.id.progress, 28);
  }

  // views
  @NonNull
  private final LinearLayout rootView;

  /**
   * -1 sets every bit, so a pending rebind is reported until the first pass. The constructor's
   * invalidateAll then narrows the value to bit 0x1.
   */
  private long dirtyFlags = -1;

  public AccountEditBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View view) {
    // 29 must exceed the highest slot number used in sViewsWithIds (28).
    this(bindingComponent, view, mapBindings(bindingComponent, view, 29, sIncludes,
        sViewsWithIds));
  }

  private AccountEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view,
      @NonNull Object[] bindings) {
    // Slots are read out of order to match the parameter order of AccountEditBinding. For example,
    // slot 8 (account_edit_error_last_name) becomes errorLastName, slot 14 (textView) becomes
    // title and slot 28 (progress) becomes progress. A view whose type differs from its cast
    // throws a ClassCastException here.
    super(bindingComponent, view, 0
        , (LinearLayout) bindings[20]
        , (TextView) bindings[19]
        , (ImageView) bindings[3]
        , (TextView) bindings[6]
        , (TextView) bindings[5]
        , (TextView) bindings[1]
        , (TextView) bindings[10]
        , (TextView) bindings[8]
        , (TextView) bindings[25]
        , (TextView) bindings[15]
        , (TextView) bindings[17]
        , (TextView) bindings[21]
        , (TextView) bindings[12]
        , (EditText) bindings[11]
        , (LinearLayout) bindings[2]
        , (LinearLayout) bindings[7]
        , (EditText) bindings[9]
        , (EditText) bindings[26]
        , (LinearLayout) bindings[27]
        , (EditText) bindings[16]
        , (EditText) bindings[18]
        , (EditText) bindings[22]
        , (EditText) bindings[23]
        , (EditText) bindings[24]
        , (EditText) bindings[13]
        , (ProgressBar) bindings[4]
        , (ProgressBar) bindings[28]
        , (TextView) bindings[14]
        );
    // The root, always at slot 0, must be a LinearLayout for this cast to succeed.
    this.rootView = (LinearLayout) bindings[0];
    this.rootView.setTag(null);
    // Stores this binding on the root so it can later be found from the view.
    setRootTag(view);

    // Sets the dirty bit and schedules the first binding pass.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    // Reads dirtyFlags under the same lock that invalidateAll and executeBindings use, so a
    // half-written value is never seen.
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x1 is the only dirty bit this binding ever sets.
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // There are no variables to assign, so the id is ignored and true is returned.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable is registered with this binding, so change reports are ignored and no rebind
    // is requested.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copying and resetting the flags inside one lock means an invalidateAll racing with this pass
    // is kept for the next pass rather than erased.
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
  }
}
