/*
 * Holds one public, final reference per view of an account detail layout, including text views, an
 * avatar image, two RecyclerViews, a progress bar and a divider, so screen code can use them
 * directly instead of looking them up by id. It declares no bindable variables.
 * AccountDetailBindingImpl locates the views and hands them to the constructor, and the references
 * never change after that.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AccountDetailBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout addressContainer;

  @NonNull
  public final TextView addressHeader;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final RecyclerView companyList;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView id;

  @NonNull
  public final LinearLayout idContainer;

  @NonNull
  public final TextView level;

  @NonNull
  public final TextView mail;

  @NonNull
  public final TextView name;

  @NonNull
  public final RecyclerView officeList;

  @NonNull
  public final TextView phone;

  @NonNull
  public final LinearLayout teamContainer;

  @NonNull
  public final TextView teamHeader;

  @NonNull
  public final TextView userName;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final View divider;

  /**
   * Parameter order is the contract with AccountDetailBindingImpl, which fills these slots by
   * position from its mapped view array. Swapping two parameters of the same type, such as mail
   * and phone, compiles and runs but wires the wrong view. Swapping parameters of different types
   * fails with a ClassCastException at construction.
   */
  protected AccountDetailBinding(DataBindingComponent bindingComponent, View root_,
      int localFieldCount, LinearLayout addressContainer, TextView addressHeader, ImageView avatar,
      RecyclerView companyList, LinearLayout header, TextView id, LinearLayout idContainer,
      TextView level, TextView mail, TextView name, RecyclerView officeList, TextView phone,
      LinearLayout teamContainer, TextView teamHeader, TextView userName, ProgressBar progress,
      View divider) {
    // localFieldCount tells the base class how many observable fields this binding can watch.
    // AccountDetailBindingImpl passes 0 because nothing in this layout is observed.
    super(bindingComponent, root_, localFieldCount);
    this.addressContainer = addressContainer;
    this.addressHeader = addressHeader;
    this.avatar = avatar;
    this.companyList = companyList;
    this.header = header;
    this.id = id;
    this.idContainer = idContainer;
    this.level = level;
    this.mail = mail;
    this.name = name;
    this.officeList = officeList;
    this.phone = phone;
    this.teamContainer = teamContainer;
    this.teamHeader = teamHeader;
    this.userName = userName;
    this.progress = progress;
    this.divider = divider;
  }
}
