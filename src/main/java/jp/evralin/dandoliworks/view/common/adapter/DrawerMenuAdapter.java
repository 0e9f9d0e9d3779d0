/*
 * Builds the navigation drawer menu as an ordered list of string keys and draws each key as a row
 * with an icon, a label and a badge. updateMenu rebuilds the key list from a fixed order, drops
 * entries based on the user type and the schedule flag, and stores the message label and unread
 * count that binding reads later. onBindViewHolder maps each key to its icon and text, and sends
 * row clicks to the registered listener with that key. setUnreadCount changes only the badge value
 * and rebinds all rows. updateMenu must run before the adapter is asked for its item count,
 * because the key list has no value until then.
 */
package jp.evralin.dandoliworks.view.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.common.ui.SquareTextView;

public final class DrawerMenuAdapter extends RecyclerView.Adapter<DrawerMenuAdapter.MenuViewHolder> {
    public static final Companion Companion = new Companion();
    /**
     * Receives the key of the tapped row; while it is null, taps are ignored.
     */
    private MenuItemListener listener;
    /**
     * Ordered menu keys, where each adapter position shows the key at the same index; unset until
     * updateMenu runs.
     */
    private List<String> list;
    /**
     * Label for the placeMessages row, taken from updateMenu's messageFromName instead of a string
     * resource.
     */
    private String messageText = "";
    /**
     * Badge text for the notifications row; the exact value "0" hides the badge.
     */
    private String unreadCount = "";

    /**
     * Tap callback that receives a menu key such as "home" or "sites", not a position.
     */
    public interface MenuItemListener {
        void onItemClick(String key);
    }

    public final MenuItemListener getListener() {
        return this.listener;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.drawer_body_item, parent, false);
        return new MenuViewHolder(view);
    }

    public final void updateMenu(
        Boolean isCommonUser, String messageFromName, String unReadCount,
        boolean scheduleEnabled
    ) {
        // Each call starts again from the full fixed order, so removals from earlier calls never
        // build up. For example, isCommonUser false with scheduleEnabled false leaves six keys:
        // home, sites, notifications, placeMessages, placeLogs, evralinStore.
        list = CollectionsKt.mutableListOf(new String[]{"home", "schedule", "sites", "fileManagers", "notifications", "placeMessages", "placeLogs", "evralinStore"});
        // Only an explicit false removes the file manager entry; a null isCommonUser keeps it,
        // because the comparison accepts null and treats it as not equal.
        if (Intrinsics.areEqual(isCommonUser, Boolean.valueOf(false))) {
            list.remove("fileManagers");
        }
        messageText = messageFromName;
        if (!scheduleEnabled) {
            list.remove("schedule");
        }
        this.unreadCount = unReadCount;
        // Full rebind, because rows may have been added or removed and positions shift.
        this.notifyDataSetChanged();
    }

    /**
     * Affects only what the notifications badge shows, but still rebinds every row.
     */
    public final void setUnreadCount(String unReadCount) {
        this.unreadCount = unReadCount;
        this.notifyDataSetChanged();
    }

    public final void setListener(MenuItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        View view = holder.getView();
        // The listener is read when the row is tapped, so a listener set after binding still
        // receives the tap.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MenuItemListener itemListener = DrawerMenuAdapter.this.getListener();
                if (itemListener != null) {
                    itemListener.onItemClick((String) list.get(position));
                }

            }
        });
        // Every row is tinted with the accent color before its key-specific icon is set.
        ImageView icon = (ImageView) view.findViewById(R.id.drawer_icon);
        if (icon != null) {
            icon.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.colorAccent));
        }

        TextView text;
        SquareTextView badge;
        // Rows are recycled between keys, so each case sets the badge visibility explicitly;
        // otherwise a badge shown for notifications would stay on a reused row that now holds
        // another key.
        switch(this.list.get(position)) {
            case "placeLogs":
                icon = (ImageView) view.findViewById(R.id.drawer_icon);
                if (icon != null) {
                    icon.setImageResource(R.drawable.ic_update);
                }

                text = (TextView) view.findViewById(R.id.drawer_text);
                if (text != null) {
                    text.setText(view.getResources().getString(R.string.title_place_log));
                }

                badge = (SquareTextView) view.findViewById(R.id.drawer_badge);
                if (badge != null) {
                    badge.setVisibility(View.GONE);
                    return;
                }

                return;
            case "evralinStore":
                icon = (ImageView) view.findViewById(R.id.drawer_icon);
                if (icon != null) {
                    icon.setImageResource(R.drawable.ic_shopping_cart);
                }

                text = (TextView) view.findViewById(R.id.drawer_text);
                if (text != null) {
                    text.setText(view.getResources().getString(R.string.title_evralin_sotre));
                }

                badge = (SquareTextView) view.findViewById(R.id.drawer_badge);
                if (badge != null) {
                    badge.setVisibility(View.GONE);
                    return;
                }

                return;
            case "fileManagers":
                icon = (ImageView) view.findViewById(R.id.drawer_icon);
                if (icon != null) {
                    icon.setImageResource(R.drawable.ic_folder);
                }

                text = (TextView) view.findViewById(R.id.drawer_text);
                if (text != null) {
                    text.setText(view.getResources().getString(R.string.title_file_managers));
                }

                badge = (SquareTextView) view.findViewById(R.id.drawer_badge);
                if (badge != null) {
                    badge.setVisibility(View.GONE);
                    return;
                }

                return;
            // The label comes from messageText, so it updates only when updateMenu stores a new
            // name and rebinds.
            case "placeMessages":
                icon = (ImageView) view.findViewById(R.id.drawer_icon);
                if (icon != null) {
                    icon.setImageResource(R.drawable.ic_info);
                }

                text = (TextView) view.findViewById(R.id.drawer_text);
                if (text != null) {
                    text.setText(this.messageText);
                }

                badge = (SquareTextView) view.findViewById(R.id.drawer_badge);
                if (badge != null) {
                    badge.setVisibility(View.GONE);
                    return;
                }

                return;
            case "sites":
                icon = (ImageView) view.findViewById(R.id.drawer_icon);
                if (icon != null) {
                    icon.setImageResource(R.drawable.ic_bill);
                }

                text = (TextView) view.findViewById(R.id.drawer_text);
                if (text != null) {
                    text.setText(view.getResources().getString(R.string.title_whole_site));
                }

                badge = (SquareTextView) view.findViewById(R.id.drawer_badge);
                if (badge != null) {
                    badge.setVisibility(View.GONE);
                    return;
                }

                return;
            case "schedule":
                icon = (ImageView) view.findViewById(R.id.drawer_icon);
                if (icon != null) {
                    icon.setImageResource(R.drawable.ic_invitation);
                }

                text = (TextView) view.findViewById(R.id.drawer_text);
                if (text != null) {
                    text.setText(view.getResources().getString(R.string.title_menu_schedule));
                }

                badge = (SquareTextView) view.findViewById(R.id.drawer_badge);
                if (badge != null) {
                    badge.setVisibility(View.GONE);
                    return;
                }

                return;
            case "home":
                icon = (ImageView) view.findViewById(R.id.drawer_icon);
                if (icon != null) {
                    icon.setImageResource(R.drawable.ic_home);
                }

                text = (TextView) view.findViewById(R.id.drawer_text);
                if (text != null) {
                    text.setText(view.getResources().getString(R.string.home));
                }

                badge = (SquareTextView) view.findViewById(R.id.drawer_badge);
                if (badge != null) {
                    badge.setVisibility(View.GONE);
                    return;
                }

                return;
            // For example, unreadCount "3" shows a badge reading 3 and "0" hides it; the initial
            // empty string does not equal "0", so it shows an empty badge.
            case "notifications":
                icon = (ImageView) view.findViewById(R.id.drawer_icon);
                if (icon != null) {
                    icon.setImageResource(R.drawable.ic_bell);
                }

                text = (TextView) view.findViewById(R.id.drawer_text);
                if (text != null) {
                    text.setText(view.getResources().getString(R.string.notification));
                }

                badge = (SquareTextView) view.findViewById(R.id.drawer_badge);
                if (badge != null) {
                    badge.setText(this.unreadCount);
                }

                // The badge is only shown while there are unread notifications
                badge = (SquareTextView) view.findViewById(R.id.drawer_badge);
                if (badge != null) {
                    badge.setVisibility(Intrinsics.areEqual(this.unreadCount, "0") ? View.GONE : View.VISIBLE);
                    return;
                }
        }

    }

    /**
     * Follows the current key list, so it reflects the removals made in updateMenu.
     */
    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Holds the inflated drawer row; binding looks up the icon, text and badge by id on every
     * bind.
     */
    public static final class MenuViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public final View getView() {
            return this.view;
        }

        public MenuViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
