/*
 * Shows PlaceMessage entries in a RecyclerView: each row gets a date line from termStart and
 * startTime, the message content stripped of HTML by Jsoup, and an invitation icon shown or
 * removed according to isInvitation. A tap reports the bound position to an optional listener.
 * RecyclerView's create and bind calls go through inflateViewHolder and bindViewHolder.
 */
package jp.evralin.dandoliworks.view.placemessage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.PlaceMessage;

final public class PlaceMessageAdapter extends RecyclerView.Adapter {
    @Nullable
    private PlaceMessageAdapter.OnPlaceMessageClickListener listener;
    /**
     * Has no initial value, so setItems has to run before RecyclerView asks getItemCount, which
     * reads its size.
     */
    private List<PlaceMessage> itemList;

    @Nullable
    public final PlaceMessageAdapter.OnPlaceMessageClickListener getListener() {
        return this.listener;
    }

    public void bindViewHolder(@NotNull PlaceMessageAdapter.PlaceMessageViewHolder holder, final int position) {
        // The created line below becomes termStart, a space, then startTime.
        Intrinsics.checkParameterIsNotNull(holder, "holder");

        ((TextView) holder.getView().findViewById(R.id.place_message_created)).setText(((PlaceMessage) this.itemList.get(position)).getTermStart());
        ((TextView) holder.getView().findViewById(R.id.place_message_created)).append(" ");
        ((TextView) holder.getView().findViewById(R.id.place_message_created)).append(((PlaceMessage) this.itemList.get(position)).getStartTime());

        TextView contentView = (TextView) holder.getView().findViewById(R.id.place_message_content);
        Intrinsics.checkExpressionValueIsNotNull(contentView, "holder.view.place_message_content");
        // Jsoup.parse reads content as HTML and text() returns only its visible text with
        // whitespace collapsed; for example "<p>Meeting <b>today</b></p>" becomes "Meeting today".
        String matomete = org.jsoup.Jsoup.parse(((PlaceMessage) this.itemList.get(position)).getContent()).text();
        contentView.setText(matomete);

        // The listener is read at tap time and receives the position from this bind, not a re-read
        // adapter position.
        holder.getView().setOnClickListener((new View.OnClickListener() {
            public final void onClick(View clicked) {
                PlaceMessageAdapter.OnPlaceMessageClickListener clickListener = PlaceMessageAdapter.this.getListener();
                if(clickListener != null) {
                    clickListener.onPlaceMessageClick(position);
                }

            }
        }));

        ImageView invitationView;
        // Set both ways because a recycled row may still show the icon from an earlier invitation;
        // GONE rather than INVISIBLE, so a row without an invitation leaves no gap.
        if(((PlaceMessage) this.itemList.get(position)).isInvitation()) {
            invitationView = (ImageView) holder.getView().findViewById(R.id.place_message_invitation_icon);
            // A layout without the icon view ends binding here; nothing follows either branch, so
            // no other step is skipped.
            if(invitationView == null) {
                return;
            }

            invitationView.setVisibility(View.VISIBLE);
        } else {
            invitationView = (ImageView) holder.getView().findViewById(R.id.place_message_invitation_icon);
            if(invitationView == null) {
                return;
            }

            invitationView.setVisibility(View.GONE);
        }

    }

    public int getItemCount() {
        return this.itemList.size();
    }

    @NotNull
    public PlaceMessageAdapter.PlaceMessageViewHolder inflateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.place_message_list_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare\u2026list_item, parent, false)");

        return new PlaceMessageAdapter.PlaceMessageViewHolder(view);
    }

    /**
     * Keeps the caller's list rather than a copy and redraws every row.
     */
    public final void setItems(@NotNull List<PlaceMessage> items) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        this.itemList = items;
        this.notifyDataSetChanged();
    }

    public final void setListener(@Nullable PlaceMessageAdapter.OnPlaceMessageClickListener listener) {
        this.listener = listener;
    }

    @NotNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder)this.inflateViewHolder(parent, viewType);
    }

    /**
     * The cast holds because onCreateViewHolder only creates PlaceMessageViewHolder.
     */
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((PlaceMessageAdapter.PlaceMessageViewHolder)holder, position);
    }

    final public static class PlaceMessageViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        private final View view;

        @NotNull
        public final View getView() {
            return this.view;
        }

        public PlaceMessageViewHolder(@NotNull View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            this.view = view;
        }
    }

    /**
     * Receives only the row position as bound, not the PlaceMessage itself.
     */
    public interface OnPlaceMessageClickListener {
        void onPlaceMessageClick(int position);
    }
}
