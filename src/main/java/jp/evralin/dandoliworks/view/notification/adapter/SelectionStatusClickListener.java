/*
 * Handles clicks on "status" rows of SelectionAdapter. It flips the selected flag of the item at
 * its bound position and sets that row's check icon to match, without notifying the adapter, so
 * other rows stay as they were drawn.
 */
package jp.evralin.dandoliworks.view.notification.adapter;

import android.view.View;
import android.widget.ImageView;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.Selection;

final class SelectionStatusClickListener implements View.OnClickListener {
   final View view;
   final SelectionAdapter adapter;
   /**
    * Fixed when the listener is created; bindItem creates a new listener on each bind, so the
    * position follows the row being shown.
    */
   final int position;

   @Override
   public final void onClick(View it) {
      if (this.adapter.getItems().get(this.position).getSelected()) {
         this.adapter.getItems().get(this.position).setSelected(false);
         ImageView selectedFlag = (ImageView)this.view.findViewById(R.id.notification_selected_flag);
         if (selectedFlag != null) {
            selectedFlag.setBackgroundResource(R.drawable.ic_checked_false_22);
         }
      } else {
         this.adapter.getItems().get(this.position).setSelected(true);
         ImageView selectedFlag = (ImageView)this.view.findViewById(R.id.notification_selected_flag);
         if (selectedFlag != null) {
            selectedFlag.setBackgroundResource(R.drawable.ic_checked_true_22);
         }
      }

   }

   SelectionStatusClickListener(View view, SelectionAdapter adapter, int position) {
      this.view = view;
      this.adapter = adapter;
      this.position = position;
   }
}
