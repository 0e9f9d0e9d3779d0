/*
 * Shows a message's attached files as a row of thumbnails and reports taps to an optional
 * listener, split by file kind. setItems must run before the RecyclerView reads the count or binds
 * a row, because the list starts unset and every read of it throws an uninitialized-property
 * exception until then. Each row uses one layout. Binding loads the file's thumbnail through Glide
 * and attaches a click handler that compares the file_type string with the FileType values, then
 * calls onImageClick, onPdfClick or onOtherClick with the row's position.
 */
package jp.evralin.dandoliworks.view.placemessage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.AttachedFile;
import jp.evralin.dandoliworks.view.common.helpers.AppRequestManager;
import jp.evralin.dandoliworks.view.common.helpers.GlideApp;

import kotlin.jvm.internal.Intrinsics;

public final class PlaceMessageFileAdapter extends RecyclerView.Adapter {

    /**
     * Unset until setItems runs; readers throw instead of treating a missing list as empty.
     */
    private List<AttachedFile> items;
    /**
     * May stay null; each click branch checks it before calling, so taps do nothing when no
     * listener is set.
     */
    private FileClickListener listener;

    /**
     * Static accessor that lets the anonymous click handler read the list through the outer
     * adapter; it throws the same uninitialized-property exception as the other readers when
     * setItems has not run.
     */
    public static final List<AttachedFile> getItems(PlaceMessageFileAdapter adapter) {
        List<AttachedFile> list = adapter.items;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemList");
        }
        return list;
    }

    public final void setListener(FileClickListener fileClickListener) {
        this.listener = fileClickListener;
    }

    public final FileClickListener getListener() {
        return this.listener;
    }

    /**
     * Replaces the list by reference and redraws every row; a null list is rejected by the
     * parameter check before anything changes.
     */
    public final void setItems(List<AttachedFile> list) {
        Intrinsics.checkParameterIsNotNull(list, "items");
        this.items = list;
        notifyDataSetChanged();
    }

    public static final class FileViewHolder extends RecyclerView.ViewHolder {

        private final View view;

        public FileViewHolder(View view2) {
            super(view2);
            Intrinsics.checkParameterIsNotNull(view2, "view");
            this.view = view2;
        }

        public final View getView() {
            return this.view;
        }
    }

    /**
     * The view type is not read, so every row gets the same file-item layout; attachToRoot false
     * leaves adding the view to RecyclerView while still using the parent's layout parameters.
     */
    public FileViewHolder createFileViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.place_message_detail_file_item, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare…file_item, parent, false)");
        return new FileViewHolder(inflate);
    }

    public void bindFile(FileViewHolder fileViewHolder, final int i) {
        Intrinsics.checkParameterIsNotNull(fileViewHolder, "holder");
        View view2 = fileViewHolder.getView();
        AppRequestManager requestManager = GlideApp.with(view2);
        List<AttachedFile> list = this.items;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemList");
        }
        // The thumbnail URL is loaded into the row's ImageView with a crossfade, showing the
        // splash drawable until the image arrives; DiskCacheStrategy.AUTOMATIC leaves the choice
        // of what to cache to Glide.
        requestManager.loadUrl(list.get(i).getThumb_src()).override(1000, 0).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.drawable.ic_splash).into((ImageView) view2.findViewById(R.id.place_message_detail_file_view));
        // Dispatches the click by the file's type.
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // The type is read at tap time from the current list, using the position captured
                // at bind time. For example, file_type "pdf" equals PDF's value and goes to
                // onPdfClick; any other string, null included, falls through to onOtherClick.
                String fileType = getItems(PlaceMessageFileAdapter.this).get(i).getFile_type();
                if (Intrinsics.areEqual(fileType, FileType.IMAGE.getValue())) {
                    FileClickListener fileClickListener = PlaceMessageFileAdapter.this.getListener();
                    if (fileClickListener != null) {
                        fileClickListener.onImageClick(i);
                    }
                } else if (Intrinsics.areEqual(fileType, FileType.PDF.getValue())) {
                    FileClickListener fileClickListener = PlaceMessageFileAdapter.this.getListener();
                    if (fileClickListener != null) {
                        fileClickListener.onPdfClick(i);
                    }
                } else {
                    FileClickListener fileClickListener = PlaceMessageFileAdapter.this.getListener();
                    if (fileClickListener != null) {
                        fileClickListener.onOtherClick(i);
                    }
                }
            }
        });
    }

    /**
     * Throws instead of reporting zero rows when setItems has not been called.
     */
    @Override
    public int getItemCount() {
        List<AttachedFile> list = this.items;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemList");
        }
        return list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindFile((FileViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createFileViewHolder(viewGroup, i);
    }

    /**
     * Each value is the string compared against an attached file's file_type; the click handler
     * matches IMAGE and PDF by value and sends every other string to the "other" branch.
     */
    public enum FileType {
        IMAGE("image"),
        PDF("pdf"),
        OTHER("other");

        private final String value;

        private FileType(String str) {
            Intrinsics.checkParameterIsNotNull(str, "str");
            this.value = str;
        }

        public final String getValue() {
            return this.value;
        }
    }

    /**
     * Each method receives the adapter position of the tapped row, one method per file kind.
     */
    public interface FileClickListener {

        void onImageClick(int i);

        void onOtherClick(int i);

        void onPdfClick(int i);
    }
}
