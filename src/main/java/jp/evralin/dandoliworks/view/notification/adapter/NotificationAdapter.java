/*
 * Feeds a RecyclerView with notification rows. setItems replaces the list and records the current
 * place id, appendItems adds a further page, and each bind fills one inflated notification_item
 * view. A bind sets the created time, message and comment, restores the toggle area from
 * expandedStates, decides whether the check button shows, and styles the row from the status
 * field. User actions leave through OnNotificationActionListener: the read button and click area
 * report onReadClicked, and the check button reports onLinkClicked. The listener is read at click
 * time, so setListener can be called after rows are bound.
 */
package jp.evralin.dandoliworks.view.notification.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.Notification;
import jp.evralin.dandoliworks.view.notification.NotificationFragment.NotificationLinkType;

public final class NotificationAdapter extends RecyclerView.Adapter {
   /**
    * Has no value until setItems runs, so setItems has to come before appendItems or before the
    * list is shown. setItems fills it with a mutable copy, which lets appendItems add to it.
    */
   public List<Notification> items;
   /**
    * Compared with each notification's place id so that the check button stays hidden for
    * notifications of other places.
    */
   private int placeId;
   /**
    * May be null; every click handler checks it before calling it.
    */
   private NotificationAdapter.OnNotificationActionListener listener;
   // Whether the toggle area of an item is expanded, keyed by position
   private final Map<Integer, Boolean> expandedStates;

   public final List<Notification> getItems() {
      return this.items;
   }

   /**
    * Inflates without attaching to the parent, because RecyclerView attaches the holder's view
    * itself.
    */
   public NotificationAdapter.NotificationViewHolder createItemView(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
      return new NotificationAdapter.NotificationViewHolder(view);
   }

   /**
    * Adds to the mutable copy made by setItems and then rebinds every row; placeId keeps the value
    * from the last setItems.
    */
   public final void appendItems(List<Notification> items) {
      this.items.addAll(items);
      this.notifyDataSetChanged();
   }

   /**
    * toMutableList makes a new list, so later appendItems calls do not change the caller's list;
    * expandedStates is not touched here.
    */
   public final void setItems(List<Notification> items, int placeId) {
      this.items = CollectionsKt.toMutableList(items);
      this.placeId = placeId;
      this.notifyDataSetChanged();
   }

   public final void setListener(NotificationAdapter.OnNotificationActionListener listener) {
      this.listener = listener;
   }

   /**
    * Looks up the notification at the holder's adapter position. The click handlers capture either
    * that notification, the holder or the position argument, as each one shows below.
    */
   public void bindItem(final NotificationAdapter.NotificationViewHolder holder, final int position) {
      final Notification notification = this.items.get(holder.getAdapterPosition());
      final View view = holder.getView();
      TextView createdView = (TextView)view.findViewById(R.id.notification_created);
      if (createdView != null) {
         createdView.setText(notification.getCreated());
      }

      TextView messageView = (TextView)view.findViewById(R.id.notification_message);
      if (messageView != null) {
         messageView.setText(notification.getMessage());
      }

      // The comment view, toggle area, check button and read button are all found under this
      // container and used without a null check, so the layout must contain them.
      LinearLayout container = (LinearLayout)view.findViewById(R.id.notification_container);
      TextView commentView = (TextView)container.findViewById(R.id.notification_comment);
      commentView.setText(notification.getComment());
      // A position with no entry reads as null and counts as collapsed.
      if (this.expandedStates.get(position) != null && this.expandedStates.get(position)) {
         // Recycled views keep the visibility left by their previous row, so both branches set it
         // explicitly.
         container = (LinearLayout)view.findViewById(R.id.notification_container);
         LinearLayout toggleArea = (LinearLayout)container.findViewById(R.id.toggleArea);
         toggleArea.setVisibility(View.VISIBLE);
      } else {
         container = (LinearLayout)view.findViewById(R.id.notification_container);
         LinearLayout toggleArea = (LinearLayout)container.findViewById(R.id.toggleArea);
         toggleArea.setVisibility(View.GONE);
      }

      LinearLayout clickableContainer = (LinearLayout)view.findViewById(R.id.notification_container);
      if (clickableContainer != null) {
         // This replaces any listener left on a recycled view. It toggles by the current
         // visibility rather than by the map, then records the new state under the bind-time
         // position: a collapsed row at position 3 becomes VISIBLE and stores 3 -> true.
         clickableContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               // it is the container that was clicked, so the toggle area is found under it.
               LinearLayout toggleArea = (LinearLayout)it.findViewById(R.id.toggleArea);
               int visibility = toggleArea.getVisibility();
               boolean expanded = false;
               Map<Integer, Boolean> states;
               Integer key;
               if (visibility == View.VISIBLE) {
                  toggleArea = (LinearLayout)it.findViewById(R.id.toggleArea);
                  toggleArea.setVisibility(View.GONE);
                  states = NotificationAdapter.this.getExpandedStates();
                  key = position;
               } else {
                  toggleArea = (LinearLayout)it.findViewById(R.id.toggleArea);
                  toggleArea.setVisibility(View.VISIBLE);
                  states = NotificationAdapter.this.getExpandedStates();
                  key = position;
                  expanded = true;
               }

               // Both branches write the same key, so the map keeps one entry for each position
               // that has been clicked, holding its latest state.
               states.put(key, expanded);
            }
         });
      }

      container = (LinearLayout)view.findViewById(R.id.notification_container);
      ((Button)container.findViewById(R.id.check_btn)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Reports only when the captured notification has a link; the visibility rules below
            // decide whether the button can be pressed at all.
            if (notification.getLinkUrl() != null) {
               NotificationAdapter.OnNotificationActionListener actionListener = NotificationAdapter.this.getListener();
               if (actionListener != null) {
                  actionListener.onLinkClicked(notification);
               }
            }

         }
      });
      LinearLayout linkContainer;
      if (notification.getLinkUrl() != null) {
         // The check button is only shown for links to a known screen of the current place
         boolean hasKnownLink;
         // Each test is a case-sensitive substring match anywhere in the link, so a link
         // containing the PHOTOS label at any point counts as known.
         if (!StringsKt.contains(notification.getLinkUrl(), NotificationLinkType.SCHEDULES.getLabel(), false) && !StringsKt.contains(notification.getLinkUrl(), NotificationLinkType.PHOTOS.getLabel(), false) && !StringsKt.contains(notification.getLinkUrl(), NotificationLinkType.PLACE_MESSAGES.getLabel(), false) && !StringsKt.contains(notification.getLinkUrl(), NotificationLinkType.DOCUMENTS.getLabel(), false) && !StringsKt.contains(notification.getLinkUrl(), NotificationLinkType.INFO.getLabel(), false) && !StringsKt.contains(notification.getLinkUrl(), NotificationLinkType.INSPECTION.getLabel(), false)) {
            hasKnownLink = false;
         } else {
            hasKnownLink = true;
         }

         if (hasKnownLink) {
            container = (LinearLayout)view.findViewById(R.id.notification_container);
            Button checkButton = (Button)container.findViewById(R.id.check_btn);
            checkButton.setVisibility(View.VISIBLE);
         } else {
            container = (LinearLayout)view.findViewById(R.id.notification_container);
            Button checkButton = (Button)container.findViewById(R.id.check_btn);
            checkButton.setVisibility(View.GONE);
         }

         // Runs after the known-link check, so a notification from another place keeps the button
         // hidden even when its link type is known.
         if (notification.getPlaceId() != this.placeId) {
            linkContainer = (LinearLayout)view.findViewById(R.id.notification_container);
            Button checkButton = (Button)linkContainer.findViewById(R.id.check_btn);
            checkButton.setVisibility(View.GONE);
         }
      } else {
         linkContainer = (LinearLayout)view.findViewById(R.id.notification_container);
         Button checkButton = (Button)linkContainer.findViewById(R.id.check_btn);
         checkButton.setVisibility(View.GONE);
      }

      // Status 0 gets the highlighted dot, an empty read label, an enabled primary read button and
      // a clickable area; any other value gets the read label and a disabled button.
      if (notification.getStatus() == 0) {
         ImageView statusDot = (ImageView)view.findViewById(R.id.notification_status_dot);
         if (statusDot != null) {
            statusDot.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.DndHighLight));
         }

         TextView readStatusView = (TextView)view.findViewById(R.id.notification_read_status);
         if (readStatusView != null) {
            readStatusView.setText("");
         }

         container = (LinearLayout)view.findViewById(R.id.notification_container);
         ((Button)container.findViewById(R.id.read_btn)).setBackgroundResource(R.drawable.btn_primary);
         container = (LinearLayout)view.findViewById(R.id.notification_container);
         Button readButton = (Button)container.findViewById(R.id.read_btn);
         readButton.setEnabled(true);
         // The click area and the read button both report the id of the item at the holder's
         // current position. They skip the call when the holder is no longer in the adapter
         // (NO_POSITION), but pass the bind-time position.
         LinearLayout clickArea = (LinearLayout)view.findViewById(R.id.notification_click_area);
         if (clickArea != null) {
            clickArea.setOnClickListener(new View.OnClickListener() {
               @Override
               public final void onClick(View it) {
                  NotificationAdapter.OnNotificationActionListener actionListener = NotificationAdapter.this.getListener();
                  if (actionListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                     int notificationId = NotificationAdapter.this.getItems().get(holder.getAdapterPosition()).getId();
                     actionListener.onReadClicked(notificationId, position);
                  }

               }
            });
         }

         linkContainer = (LinearLayout)view.findViewById(R.id.notification_container);
         ((Button)linkContainer.findViewById(R.id.read_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               NotificationAdapter.OnNotificationActionListener actionListener = NotificationAdapter.this.getListener();
               if (actionListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                  int notificationId = NotificationAdapter.this.getItems().get(holder.getAdapterPosition()).getId();
                  actionListener.onReadClicked(notificationId, position);
               }

            }
         });
      } else {
         ImageView statusDot = (ImageView)view.findViewById(R.id.notification_status_dot);
         if (statusDot != null) {
            statusDot.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.dndLightGray));
         }

         linkContainer = (LinearLayout)view.findViewById(R.id.notification_container);
         ((Button)linkContainer.findViewById(R.id.read_btn)).setBackgroundResource(R.drawable.logout_btn_bg);
         linkContainer = (LinearLayout)view.findViewById(R.id.notification_container);
         ((Button)linkContainer.findViewById(R.id.read_btn)).setBackgroundResource(R.drawable.btn_disabled);
         linkContainer = (LinearLayout)view.findViewById(R.id.notification_container);
         Button readButton = (Button)linkContainer.findViewById(R.id.read_btn);
         readButton.setEnabled(false);
         TextView readStatusView = (TextView)view.findViewById(R.id.notification_read_status);
         if (readStatusView != null) {
            readStatusView.setText(view.getResources().getString(R.string.notification_read));
         }

         LinearLayout clickArea = (LinearLayout)view.findViewById(R.id.notification_click_area);
         if (clickArea != null) {
            // Clearing the listener stops a recycled view from keeping an unread row's handler;
            // the read button is disabled, so its old listener does not fire.
            clickArea.setOnClickListener(null);
         }
      }

   }

   public final NotificationAdapter.OnNotificationActionListener getListener() {
      return this.listener;
   }

   /**
    * Returns the live map, so callers can clear or edit the recorded expanded rows.
    */
   public final Map<Integer, Boolean> getExpandedStates() {
      return this.expandedStates;
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because onCreateViewHolder creates only NotificationViewHolder.
      this.bindItem((NotificationAdapter.NotificationViewHolder)holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createItemView(parent, viewType);
   }

   /**
    * The map is created once. Entries are keyed by row position, written only by the container
    * click and cleared by the list screen when page 1 loads.
    */
   public NotificationAdapter() {
      this.expandedStates = new LinkedHashMap<>();
   }

   /**
    * Keeps the inflated row so that bindItem can look up its child views on each bind.
    */
   public static final class NotificationViewHolder extends RecyclerView.ViewHolder {
      private final View view;

      public final View getView() {
         return this.view;
      }

      public NotificationViewHolder(View view) {
         super(view);
         this.view = view;
      }
   }

   /**
    * position is the row position at bind time; notificationId comes from the item at the holder's
    * current position.
    */
   public interface OnNotificationActionListener {
      void onReadClicked(int notificationId, int position);

      void onLinkClicked(Notification notification);
   }
}
