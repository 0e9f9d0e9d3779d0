/*
 * Shows GalleryItem entries in a RecyclerView, each row a thumbnail loaded from the item's image
 * file with its name as title, and reports taps to an optional listener as that item's name and
 * path. RecyclerView's onCreateViewHolder and onBindViewHolder hand off to inflateViewHolder and
 * bindViewHolder, and setItems swaps the list and redraws every row.
 */
package jp.evralin.dandoliworks.view.common.media.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.common.helpers.GlideApp;
import jp.evralin.dandoliworks.view.common.media.model.GalleryItem;

final public class ThumbnailAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    private List<GalleryItem> items = (List)(new ArrayList());

    /**
     * Read at tap time rather than when a row is created, so setting or clearing it later affects
     * rows that already exist.
     */
    @Nullable
    private ThumbnailAdapter.OnThumbnailClickListener listener;

    @Nullable
    public final ThumbnailAdapter.OnThumbnailClickListener getListener() {
        return this.listener;
    }

    @NotNull
    public ThumbnailAdapter.ThumbnailViewHolder inflateViewHolder(@NotNull final ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.common_thumbnail_list_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        final ThumbnailAdapter.ThumbnailViewHolder holder = new ThumbnailAdapter.ThumbnailViewHolder(view);
        holder.getView().setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                // The position is looked up on each tap because a recycled holder may now show a
                // different item; NO_POSITION, returned while the holder has no current position,
                // is skipped so items.get never receives it.
                int adapterPosition = holder.getAdapterPosition();
                OnThumbnailClickListener clickListener =
                        ThumbnailAdapter.this.getListener();
                if (clickListener != null && adapterPosition != RecyclerView.NO_POSITION) {

                    clickListener.onThumbnailClick(
                            ThumbnailAdapter.this.items.get(adapterPosition).getName(),
                            ThumbnailAdapter.this.items.get(adapterPosition).getPath()
                    );
                }
            }
        }));
        return holder;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws every row.
     */
    public final void setItems(@NotNull List<GalleryItem> items) {
        Intrinsics.checkParameterIsNotNull(items, "items");

        this.items = items;
        this.notifyDataSetChanged();
    }

    public final void setListener(@Nullable ThumbnailAdapter.OnThumbnailClickListener listener) {
        this.listener = listener;
    }

    public interface OnThumbnailClickListener {
        void onThumbnailClick(String name, String path);
    }

    public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        private final View view;

        @NotNull
        public final View getView() {
            return this.view;
        }

        public ThumbnailViewHolder(@NotNull View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");

            this.view = view;
        }
    }


    public void bindViewHolder(@NotNull ThumbnailViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");

        View view = holder.getView();

        // Both the memory and disk caches are bypassed, so each bind decodes the image file again;
        // centerCrop fills the thumbnail view and trims the overflowing side.
        GlideApp
                .with(view.getContext())
                .load(new File(items.get(position).getImage()))
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .centerCrop()
                .into((ImageView) view.findViewById(R.id.list_thumbnail));

        TextView title = (TextView)view.findViewById(R.id.list_title);
        Intrinsics.checkExpressionValueIsNotNull(title, "view.list_title");

        // The title is the name, the same value reported on a tap.
        title.setText(items.get(position).getName());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ThumbnailViewHolder.
        bindViewHolder((ThumbnailViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
