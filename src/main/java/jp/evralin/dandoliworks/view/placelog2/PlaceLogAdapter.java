/*
 * Lists PlaceLog entries, each showing its creation date and log text. A row is tappable only when
 * its web URL is non-null and does not contain the IELECO kind value. setItems replaces the
 * contents of the adapter's own list and addItems appends to it, each followed by a full redraw.
 * bindItem reads the log at the holder's adapter position and attaches a PlaceLogClickListener.
 * That listener later reads the same list through getLogs and passes a PlaceLogKind value to the
 * ItemClickListener set with setListener.
 */
package jp.evralin.dandoliworks.view.placelog2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.PlaceLog;

/**
 * PlaceLog の一覧を表示するアダプター
 */
public final class PlaceLogAdapter extends RecyclerView.Adapter {
    /**
     * The adapter owns this list: setItems and addItems copy elements into it, so later changes to
     * the caller's list do not alter the rows.
     */
    private List<PlaceLog> logs = (List) new ArrayList();
    @Nullable
    private PlaceLogAdapter.ItemClickListener clickListener;

    public static final List getLogs(PlaceLogAdapter adapter) {
        return adapter.logs;
    }

    @Nullable
    public final PlaceLogAdapter.ItemClickListener getListener() {
        return this.clickListener;
    }

    @NotNull
    public PlaceLogAdapter.PlaceLogViewHolder createItemViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.place_log_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare\u2026_log_item, parent, false)");
        return new PlaceLogAdapter.PlaceLogViewHolder(view);
    }

    public final void setItems(@NotNull List<PlaceLog> items) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        // Clearing and refilling keeps the same list object, which PlaceLogClickListener reads
        // through getLogs at tap time.
        this.logs.clear();
        this.logs.addAll((Collection) items);
        this.notifyDataSetChanged();
    }

    public final void setListener(@Nullable PlaceLogAdapter.ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void bindItem(@NotNull PlaceLogAdapter.PlaceLogViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Views are looked up on each bind because the holder keeps only the root view; a missing
        // id just skips that part.
        TextView viewDate = (TextView)holder.getItemView().findViewById(R.id.place_log_date);
        if (viewDate != null) {
            viewDate.setText(this.logs.get(holder.getAdapterPosition()).getCreated());
        }
        TextView viewContent = (TextView)holder.getItemView().findViewById(R.id.place_log_text);
        if (viewContent != null) {
            String log = this.logs.get(holder.getAdapterPosition()).getLog();
            // The stored text holds a backslash followed by n where lines break. Each such pair
            // becomes a real newline, so a, backslash, n, b shows as a and b on two lines.
            viewContent.setText(StringsKt.replace(log, "\\n", "\n", false));
        }

        // The chevron is made visible on every bind because a recycled row may still have it
        // hidden from an earlier row.
        ImageView logRightChevron = (ImageView)holder.getItemView().findViewById(R.id.place_log_chevron);
        if (logRightChevron != null) {
            logRightChevron.setVisibility(View.VISIBLE); // 右向き矢印を表示
        }
        if(this.logs.get(holder.getAdapterPosition()).getWebUrl() != null // 右向き矢印表示＋リンクあり
            && !this.logs.get(holder.getAdapterPosition()).getWebUrl().contains(PlaceLogKind.IELECO.getValue())){
            // Each bind replaces the click listener, and the else branch sets it to null, so a
            // recycled row never keeps the previous row's tap handling.
            holder.getItemView().setOnClickListener((View.OnClickListener)(new PlaceLogClickListener(holder,this)));
        } else {
            // WebURLがnull、またはielecoの場合、右向き矢印を非表示にする
            holder.getItemView().setOnClickListener((View.OnClickListener) null);
            ImageView detail = (ImageView)holder.getItemView().findViewById(R.id.place_log_chevron);
            if (detail != null) {
                detail.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Appends after the existing logs without clearing them, then redraws the whole list.
     */
    public final void addItems(@NotNull List<PlaceLog> items) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        this.logs.addAll((Collection) items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.logs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((PlaceLogAdapter.PlaceLogViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder)this.createItemViewHolder(parent, viewType);
    }

    public static final class PlaceLogViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        private final View itemView;

        @NotNull
        public final View getItemView() {
            return this.itemView;
        }

        public PlaceLogViewHolder(@NotNull View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            this.itemView = view;
        }
    }

    public interface ItemClickListener {
        /**
         * kind is one of the PlaceLogKind values. id is a photo or document id when the log
         * carries one, and null otherwise.
         */
        public void onItemClick(int typeId, @NotNull String kind, @Nullable Integer id);

        // 省略された引数を既定値で補って呼び出す
        final class ItemClickListenerDefaults {
            public static void onItemClick(PlaceLogAdapter.ItemClickListener listener, int typeId, String kind, Integer id, int mask, Object superCall) {
                if(superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onClick");
                } else {
                    // With superCall null, mask 4 drops the given id and forwards null, while mask
                    // 0 passes the id through; other bits have no effect here.
                    if((mask & 4) != 0) {
                        id = (Integer)null;
                    }

                    listener.onItemClick(typeId, kind, id);
                }
            }
        }
    }

    /**
     * Each value is matched as a substring of a log's web URL. IELECO decides in bindItem whether
     * a row is tappable, and the others pick the kind in PlaceLogClickListener.
     */
    public static enum PlaceLogKind {
        SCHEDULES("schedules"),
        PHOTOS("photos"),
        IELECO("ieleco"),
        PLACE_MESSAGES("place_messages"),
        DOCUMENTS("documents"),
        INFO("info"),
        OTHER("other");

        @NotNull
        private final String value;

        @NotNull
        public final String getValue() {
            return this.value;
        }

        private PlaceLogKind(String value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.value = value;
        }
    }
}
