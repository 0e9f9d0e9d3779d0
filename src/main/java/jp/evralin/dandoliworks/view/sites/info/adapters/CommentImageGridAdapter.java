/*
 * Shows attached images as grid cells, each loading its file's src through GlideApp at a fixed
 * 100x100 size into comment_image. setImages replaces the list and notifies the RecyclerView so
 * cells rebind. A tap on a cell reports the cell's position, not the file, to the registered
 * OnGridImageClickListener, and nothing happens if none is set.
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

public final class CommentImageGridAdapter extends RecyclerView.Adapter<CommentImageGridAdapter.GridViewHolder> {
    /**
     * Receives the position captured when the cell was bound; the caller must look up the matching
     * AttachedFile itself.
     */
    public interface OnGridImageClickListener {
        void onGridImageClick(int n);
    }

    static public final class GridViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public GridViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            this.view = view;
        }

        public final View getView() {
            return this.view;
        }
    }

    /**
     * Starts empty, so no cells are shown until setImages is called.
     */
    private List<AttachedFile> images = CollectionsKt.emptyList();
    private OnGridImageClickListener clickListener;

    public CommentImageGridAdapter() {
        super();
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        this.bindGridViewHolder(holder, position);
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createGridViewHolder(parent, viewType);
    }

    /**
     * Same source and target as the loader in CommentImageAdapter, with an added 100x100 size
     * override and ic_broken_image in place of ic_dnd_72.
     */
    private void loadImage(View view, int position) {
        // override(100, 100) makes Glide load at 100 by 100 pixels, whatever size the cell is
        // measured at, before centerCrop fits the result.
        GlideApp.with(view.getContext())
                .load(images.get(position).getSrc())
                .override(100, 100)
                .centerCrop()
                .placeholder(R.drawable.ic_broken_image)
                .into((ImageView) view.findViewById(R.id.comment_image));
    }

    public final OnGridImageClickListener getClickListener() {
        return this.clickListener;
    }

    /**
     * Only one cell type exists, so the view type argument is ignored.
     */
    public final GridViewHolder createGridViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.site_comment_image_grid_item, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare…grid_item, parent, false)");
        return new GridViewHolder(inflate);
    }

    /**
     * Keeps the caller's list and calls notifyDataSetChanged so every cell rebinds with positions
     * that match the new list.
     */
    public final void setImages(List<AttachedFile> list) {
        Intrinsics.checkParameterIsNotNull(list, "itemList");
        this.images = list;
        this.notifyDataSetChanged();
    }

    public final void setClickListener(OnGridImageClickListener onGridImageClickListener) {
        this.clickListener = onGridImageClickListener;
    }

    public final void bindGridViewHolder(GridViewHolder gridViewHolder, int i) {
        Intrinsics.checkParameterIsNotNull(gridViewHolder, "holder");
        // Unlike CommentImageAdapter, this bind leaves the visibility of comment_image as the
        // layout sets it.
        this.loadImage(gridViewHolder.getView(), i);
        ImageView imageView = gridViewHolder.getView().findViewById(R.id.comment_image);
        // Set again on every bind, replacing the listener from the cell's previous position;
        // clickListener is read at tap time, so one set later still fires.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CommentImageGridAdapter.OnGridImageClickListener onGridImageClickListener = CommentImageGridAdapter.this.getClickListener();
                if (onGridImageClickListener != null) {
                    onGridImageClickListener.onGridImageClick(i);
                }
            }
        });
    }
}
