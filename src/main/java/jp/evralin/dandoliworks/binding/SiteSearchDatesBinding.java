/*
 * Declares the typed view handles of the search date section and the SearchFilterViewModel it
 * shares with the outer search screen. The handles are the start and end selector rows with their
 * labels and visibility icons, the from/to icons for construction and completion dates, and a
 * divider line. The date texts and clear buttons are not exposed here; the subclass keeps them
 * private and fills them from the model. The constructor stores each located view in a final
 * public field.
 */
package jp.evralin.dandoliworks.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.evralin.dandoliworks.viewmodel.SearchFilterViewModel;

public abstract class SiteSearchDatesBinding extends ViewDataBinding {
  public final ImageView completeDateFromIc;

  public final ImageView completeDateToIc;

  public final ImageView constructionDateFromIc;

  public final ImageView constructionDateToIc;

  public final TextView endLabel;

  public final LinearLayout endSelector;

  public final ImageView endVisibilityIcon;

  public final View line;

  public final TextView startLabel;

  public final LinearLayout startSelector;

  public final ImageView startVisibilityIcon;

  /**
   * Holds the model set through setViewModel; the outer search binding sets it during its own
   * binding pass.
   */
  protected SearchFilterViewModel mViewModel;

  protected SiteSearchDatesBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView completeDateFromIc, ImageView completeDateToIc, ImageView constructionDateFromIc,
      ImageView constructionDateToIc, TextView endLabel, LinearLayout endSelector,
      ImageView endVisibilityIcon, View line, TextView startLabel, LinearLayout startSelector,
      ImageView startVisibilityIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.completeDateFromIc = completeDateFromIc;
    this.completeDateToIc = completeDateToIc;
    this.constructionDateFromIc = constructionDateFromIc;
    this.constructionDateToIc = constructionDateToIc;
    this.endLabel = endLabel;
    this.endSelector = endSelector;
    this.endVisibilityIcon = endVisibilityIcon;
    this.line = line;
    this.startLabel = startLabel;
    this.startSelector = startSelector;
    this.startVisibilityIcon = startVisibilityIcon;
  }

  public abstract void setViewModel(SearchFilterViewModel viewModel);
}
