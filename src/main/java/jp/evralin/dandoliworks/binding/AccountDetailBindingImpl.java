/*
 * Builds the account detail binding by walking the inflated view tree once with mapBindings.
 * mapBindings places each view into a fixed array slot chosen by its id, and the constructor casts
 * those slots into the fields of AccountDetailBinding. The binding has no variables and watches no
 * observables, so its dirty flag only records that a rebind is pending. executeBindings clears
 * that flag and updates no views.
 */
package jp.evralin.dandoliworks.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import jp.evralin.dandoliworks.R;

public class AccountDetailBindingImpl extends AccountDetailBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is reserved for
   * the root, so ids occupy slots 1 to 17.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.account_header, 1);
    sViewsWithIds.put(R.id.account_avatar, 2);
    sViewsWithIds.put(R.id.img_progress, 3);
    sViewsWithIds.put(R.id.account_name, 4);
    sViewsWithIds.put(R.id.account_level, 5);
    sViewsWithIds.put(R.id.account_id_container, 6);
    sViewsWithIds.put(R.id.account_id, 7);
    sViewsWithIds.put(R.id.account_user_name, 8);
    sViewsWithIds.put(R.id.account_address_header, 9);
    sViewsWithIds.put(R.id.account_address_container, 10);
    sViewsWithIds.put(R.id.account_phone, 11);
    sViewsWithIds.put(R.id.view, 12);
    sViewsWithIds.put(R.id.account_mail, 13);
    sViewsWithIds.put(R.id.account_team_header, 14);
    sViewsWithIds.put(R.id.account_team_container, 15);
    sViewsWithIds.put(R.id.account_company, 16);
    sViewsWithIds.put(R.id.account_office, 17);
  }

  // views
  @NonNull
  private final ScrollView rootView;

  /**
   * Starting at -1 sets every bit, so hasPendingBindings reports true until the first
   * executeBindings runs. The constructor's invalidateAll then narrows the value to bit 0x1.
   */
  private long dirtyFlags = -1;

  public AccountDetailBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View view) {
    // The 18 is the size of the slot array and must be at least one more than the largest slot in
    // sViewsWithIds (17).
    this(bindingComponent, view, mapBindings(bindingComponent, view, 18, sIncludes,
        sViewsWithIds));
  }

  private AccountDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view,
      @NonNull Object[] bindings) {
    // Each cast pairs a slot with a constructor parameter by position. For example, slot 10
    // (account_address_container) becomes addressContainer and slot 16 (account_company) becomes
    // companyList. If the layout gives an id to a view of another type, this fails with a
    // ClassCastException.
    super(bindingComponent, view, 0
        , (LinearLayout) bindings[10]
        , (TextView) bindings[9]
        , (ImageView) bindings[2]
        , (RecyclerView) bindings[16]
        , (LinearLayout) bindings[1]
        , (TextView) bindings[7]
        , (LinearLayout) bindings[6]
        , (TextView) bindings[5]
        , (TextView) bindings[13]
        , (TextView) bindings[4]
        , (RecyclerView) bindings[17]
        , (TextView) bindings[11]
        , (LinearLayout) bindings[15]
        , (TextView) bindings[14]
        , (TextView) bindings[8]
        , (ProgressBar) bindings[3]
        , (View) bindings[12]
        );
    // Slot 0 always holds the root, so this cast requires the layout's root element to be a
    // ScrollView.
    this.rootView = (ScrollView) bindings[0];
    this.rootView.setTag(null);
    // Records this binding on the root view so it can be retrieved from that view later.
    setRootTag(view);

    // Marks the binding dirty and schedules the first executeBindings pass.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    // dirtyFlags is read and written under this lock in every method that touches it, because
    // invalidateAll and executeBindings may run on different threads.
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
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // This binding holds no variables, so nothing is stored and true is returned for every
    // variableId.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The snapshot and the reset happen together under the lock. An invalidateAll that arrives
    // during binding therefore sets the flag again and schedules another pass instead of being
    // wiped.
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
  }
}
