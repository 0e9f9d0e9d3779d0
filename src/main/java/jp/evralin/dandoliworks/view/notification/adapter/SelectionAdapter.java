/*
 * Shows a list of Selection items, each with a check icon and text, in one of two click modes
 * chosen by the type passed to the constructor. In "function" mode, clicking an unselected item
 * clears all the others and selects it, clicking the selected one unselects it, and every row is
 * then rebound. In "status" mode, each click flips only that item through
 * SelectionStatusClickListener, which redraws the icon itself. Any other type leaves rows without
 * a click handler.
 */
package jp.evralin.dandoliworks.view.notification.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.Selection;

public final class SelectionAdapter extends RecyclerView.Adapter {
   /**
    * Holds the caller's list by reference, so the selections changed by clicks show up in that
    * list.
    */
   private List<Selection> items;
   private final String type;

   public final List<Selection> getItems() {
      return this.items;
   }

   public SelectionAdapter.SelectionViewHolder createItemView(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_search_select_item, parent, false);
      return new SelectionAdapter.SelectionViewHolder(view);
   }

   /**
    * Does not notify the RecyclerView, so the caller must refresh the view after replacing the
    * items.
    */
   public final void setItems(List<Selection> items) {
      this.items = items;
   }

   public void bindItem(final SelectionAdapter.SelectionViewHolder holder, final int position) {
      final View view = holder.getView();
      ImageView selectedFlag;
      int background;
      // The icon is set on every bind because a recycled row still shows the previous row's icon.
      if (this.items.get(position).getSelected()) {
         selectedFlag = (ImageView)view.findViewById(R.id.notification_selected_flag);
         if (selectedFlag != null) {
            background = R.drawable.ic_checked_true_22;
            selectedFlag.setBackgroundResource(background);
         }
      } else {
         selectedFlag = (ImageView)view.findViewById(R.id.notification_selected_flag);
         if (selectedFlag != null) {
            background = R.drawable.ic_checked_false_22;
            selectedFlag.setBackgroundResource(background);
         }
      }

      TextView textView = (TextView)view.findViewById(R.id.notification_item_text);
      if (textView != null) {
         textView.setText(this.items.get(position).getText());
      }

      // "function" allows only one selected item, "status" toggles each item on its own
      if ("function".equals(this.type)) {
         View.OnClickListener functionListener = new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               Selection selection;
               boolean selected = false;
               // Example: with A selected and B not, clicking B clears both and sets B to true.
               // Clicking A instead leaves selected false and sets A to false, so no item is
               // selected.
               if (!SelectionAdapter.this.items.get(position).getSelected()) {
                  for (Selection item : SelectionAdapter.this.items) {
                     item.setSelected(false);
                  }

                  selection = SelectionAdapter.this.items.get(position);
                  selected = true;
               } else {
                  selection = SelectionAdapter.this.items.get(position);
               }

               selection.setSelected(selected);
               // A full rebind is needed because the icons of other rows may have changed.
               SelectionAdapter.this.notifyDataSetChanged();
            }
         };
         view.setOnClickListener(functionListener);
      } else if ("status".equals(this.type)) {
         // A new listener is made on each bind, so it always carries this row's current position.
         view.setOnClickListener(new SelectionStatusClickListener(view, this, position));
      }

   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindItem((SelectionAdapter.SelectionViewHolder)holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createItemView(parent, viewType);
   }

   public SelectionAdapter(String type) {
      super();
      this.type = type;
   }

   public static final class SelectionViewHolder extends RecyclerView.ViewHolder {
      private final View view;

      public final View getView() {
         return this.view;
      }

      public SelectionViewHolder(View view) {
         super(view);
         this.view = view;
      }
   }
}
