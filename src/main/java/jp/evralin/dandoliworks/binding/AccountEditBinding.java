/*
 * Holds references to the views of an account editing form. These are nine EditTexts for input,
 * TextViews named for per-field errors, headers, an avatar image, a photo-change control and two
 * progress bars. It declares no bindable variables. AccountEditBindingImpl finds every view by id
 * and passes it to the constructor once, and the fields never change after that.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AccountEditBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout addressContainer;

  @NonNull
  public final TextView addressHeader;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView basicHeader;

  /**
   * Typed as a TextView rather than a Button, so code that treats it as a Button would need a cast
   * that fails.
   */
  @NonNull
  public final TextView changePhotoButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView errorFirstName;

  @NonNull
  public final TextView errorLastName;

  @NonNull
  public final TextView errorMail;

  @NonNull
  public final TextView errorPassword;

  @NonNull
  public final TextView errorPasswordRe;

  /**
   * A single error TextView sits alongside the three phone EditTexts tel1, tel2 and tel3.
   */
  @NonNull
  public final TextView errorTel;

  @NonNull
  public final TextView errorUserName;

  @NonNull
  public final EditText firstName;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final LinearLayout idContainer;

  @NonNull
  public final EditText lastName;

  @NonNull
  public final EditText mail;

  @NonNull
  public final LinearLayout messageContainer;

  @NonNull
  public final EditText password;

  @NonNull
  public final EditText passwordRe;

  /**
   * The phone number is split across three separate EditTexts, so reading a full value means
   * combining tel1, tel2 and tel3 in that order.
   */
  @NonNull
  public final EditText tel1;

  @NonNull
  public final EditText tel2;

  @NonNull
  public final EditText tel3;

  @NonNull
  public final EditText userName;

  /**
   * Two distinct ProgressBars exist. AccountEditBindingImpl fills imgProgress from
   * R.id.img_progress and progress from R.id.progress, so the two should not be confused when
   * toggling visibility.
   */
  @NonNull
  public final ProgressBar imgProgress;

  @NonNull
  public final ProgressBar progress;

  /**
   * Despite its name, this field receives the view whose id is R.id.textView.
   */
  @NonNull
  public final TextView title;

  /**
   * Takes 28 views in a fixed order: 12 TextViews, 9 EditTexts, 4 LinearLayouts, 1 ImageView and 2
   * ProgressBars. Many neighbouring parameters share a type, for example errorPassword and
   * errorPasswordRe. Reordering them here without matching AccountEditBindingImpl silently wires
   * the wrong view rather than failing.
   */
  protected AccountEditBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount,
      LinearLayout addressContainer, TextView addressHeader, ImageView avatar, TextView basicHeader,
      TextView changePhotoButton, TextView description, TextView errorFirstName,
      TextView errorLastName, TextView errorMail, TextView errorPassword, TextView errorPasswordRe,
      TextView errorTel, TextView errorUserName, EditText firstName, LinearLayout header,
      LinearLayout idContainer, EditText lastName, EditText mail, LinearLayout messageContainer,
      EditText password, EditText passwordRe, EditText tel1, EditText tel2, EditText tel3,
      EditText userName, ProgressBar imgProgress, ProgressBar progress, TextView title) {
    // AccountEditBindingImpl passes 0 for localFieldCount, meaning this form's views are not tied
    // to any observable field.
    super(bindingComponent, root_, localFieldCount);
    this.addressContainer = addressContainer;
    this.addressHeader = addressHeader;
    this.avatar = avatar;
    this.basicHeader = basicHeader;
    this.changePhotoButton = changePhotoButton;
    this.description = description;
    this.errorFirstName = errorFirstName;
    this.errorLastName = errorLastName;
    this.errorMail = errorMail;
    this.errorPassword = errorPassword;
    this.errorPasswordRe = errorPasswordRe;
    this.errorTel = errorTel;
    this.errorUserName = errorUserName;
    this.firstName = firstName;
    this.header = header;
    this.idContainer = idContainer;
    this.lastName = lastName;
    this.mail = mail;
    this.messageContainer = messageContainer;
    this.password = password;
    this.passwordRe = passwordRe;
    this.tel1 = tel1;
    this.tel2 = tel2;
    this.tel3 = tel3;
    this.userName = userName;
    this.imgProgress = imgProgress;
    this.progress = progress;
    this.title = title;
  }
}
