/*
 * Shows a row of AttachedFile images, one cell per entry, loading each file's src through GlideApp
 * into the cell's comment_image view. setImages replaces the list and notifies the RecyclerView so
 * every row rebinds. A click on a cell hands the AttachedFile itself to the registered
 * OnImageClickListener, and nothing happens if none is set.
 */
package jp.evralin.dandoliworks.view.sites.info.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.AttachedFile;
import jp.evralin.dandoliworks.view.common.helpers.GlideApp;

public final class CommentImageAdapter extends RecyclerView.Adapter<CommentImageAdapter.ImageViewHolder> {
    /**
     * Receives the clicked AttachedFile object rather than its position.
     */
    public interface OnImageClickListener {
        void onImageClick(AttachedFile file);
    }

    static public final class ImageViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public ImageViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            this.view = view;
        }

        public final View getView() {
            return this.view;
        }
    }

    /**
     * Starts empty, so the adapter shows no rows until setImages is called.
     */
    private List<AttachedFile> images = CollectionsKt.emptyList();
    private OnImageClickListener imageClickListener;

    public CommentImageAdapter() {
        super();
    }

    /**
     * Lets the click handler read the list when the click happens instead of holding a copy from
     * bind time.
     */
    public static final List<AttachedFile> getImages(CommentImageAdapter adapter) {
        return adapter.images;
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        this.bindImageViewHolder(holder, position);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createImageViewHolder(parent, viewType);
    }

    /**
     * Loads the src of the entry at index into comment_image, centre-cropped to fill the view,
     * with ic_dnd_72 shown until the load finishes or if it fails.
     */
    private void loadImage(View view, int index) {
        GlideApp.with(view.getContext())
                .load(images.get(index).getSrc())
                .centerCrop()
                .placeholder(R.drawable.ic_dnd_72)
                .into((ImageView) view.findViewById(R.id.comment_image));
    }

    public final OnImageClickListener getImageClickListener() {
        return this.imageClickListener;
    }

    public final ImageViewHolder createImageViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.site_comment_image_entry_item, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare…ntry_item, parent, false)");
        return new ImageViewHolder(inflate);
    }

    /**
     * Keeps the caller's list reference and calls notifyDataSetChanged, so rows rebind and click
     * handlers capture positions that match the new list.
     */
    public final void setImages(List<AttachedFile> list) {
        Intrinsics.checkParameterIsNotNull(list, "itemList");
        this.images = list;
        this.notifyDataSetChanged();
    }

    public final void setImageClickListener(OnImageClickListener onImageClickListener) {
        this.imageClickListener = onImageClickListener;
    }

    public final void bindImageViewHolder(ImageViewHolder imageViewHolder, int i) {
        Intrinsics.checkParameterIsNotNull(imageViewHolder, "holder");
        ImageView imageView = imageViewHolder.getView().findViewById(R.id.comment_image);
        Intrinsics.checkExpressionValueIsNotNull(imageView, "holder.view.comment_image");
        // Makes comment_image visible on every bind, whatever visibility the item layout gives it.
        imageView.setVisibility(View.VISIBLE);
        this.loadImage(imageViewHolder.getView(), i);
        ImageView imageView2 = imageViewHolder.getView().findViewById(R.id.comment_image);
        // A new listener replaces the previous one on each bind; it pairs the bind-time position
        // with the list current at click time.
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OnImageClickListener onImageClickListener = CommentImageAdapter.this.getImageClickListener();
                if (onImageClickListener != null) {
                    onImageClickListener.onImageClick(getImages(CommentImageAdapter.this).get(i));
                }
            }
        });
    }
}
