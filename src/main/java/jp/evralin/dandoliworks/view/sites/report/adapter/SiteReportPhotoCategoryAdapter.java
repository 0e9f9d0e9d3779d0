/*
 * Holds photo categories for a single-choice list and tracks which one is chosen. setItems takes
 * the full list plus the recent ids, removes one excluded category and moves the recent ones to
 * the front. Tapping a row toggles selectedId between that row's category id and -1, posts true or
 * false to selectionState and redraws every row, so the checked icon follows selectedId. The
 * activity observes selectionState to show its button and reads selectedId when the user submits.
 */
package jp.evralin.dandoliworks.view.sites.report.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.SitePhotoCategory;

public final class SiteReportPhotoCategoryAdapter extends RecyclerView.Adapter<SiteReportPhotoCategoryAdapter.PhotoCategoryViewHolder> {
    /**
     * Receives true when a row becomes selected and false when the selection is cleared, and holds
     * no value until the first tap.
     */
    private MutableLiveData<Boolean> selectionState;
    /**
     * Category id of the chosen row, or -1 for none. It starts at -1 and setItems leaves it
     * unchanged, so recent ids only reorder the list and never preselect a row.
     */
    private int selectedId;
    private String selectedName;
    private List<SitePhotoCategory> items;

    // Recently used categories come first, in their recent order, followed by the rest.
    private final List<SitePhotoCategory> mergeSelected(List<SitePhotoCategory> all, List<Integer> selectedIds) {
        // Filtering runs first, so a recent id equal to the excluded category finds no match and
        // is skipped. For example, categories 1, 2, 3 and 4 with recent ids [3, 9, 1] come out as
        // 3, 1, 2, 4, and id 9 matches nothing.
        List<SitePhotoCategory> remaining = this.filterOutExcluded(all);
        if (selectedIds == null) {
            return remaining;
        } else {
            List<SitePhotoCategory> selected = new ArrayList<>();
            for (Integer selectedIdValue : selectedIds) {
                int id = selectedIdValue.intValue();
                int size = remaining.size();
                // size is taken before the removal, and the break right after remove stops the
                // loop from indexing past the shortened list.
                for (int index = 0; index < size; ++index) {
                    if (id == remaining.get(index).getCategory_id()) {
                        selected.add(remaining.get(index));
                        remaining.remove(index);
                        break;
                    }
                }
            }

            List<SitePhotoCategory> merged = new ArrayList<>(selected);
            merged.addAll(remaining);
            return merged;
        }
    }

    // Category 410 is never offered for selection.
    private final List<SitePhotoCategory> filterOutExcluded(List<SitePhotoCategory> categories) {
        // Builds a new list and leaves the input list unchanged.
        List<SitePhotoCategory> filtered = new ArrayList<>();
        for (SitePhotoCategory category : categories) {
            if (category.getCategory_id() != 410) {
                filtered.add(category);
            }
        }

        return filtered;
    }

    public final int getSelectedId() {
        return this.selectedId;
    }

    public final MutableLiveData<Boolean> getSelectionState() {
        return this.selectionState;
    }

    @Override
    public void onBindViewHolder(SiteReportPhotoCategoryAdapter.PhotoCategoryViewHolder holder, int position) {
        this.bindHolder(holder, position);
    }

    @Override
    public SiteReportPhotoCategoryAdapter.PhotoCategoryViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_select_item, parent, false);
        final SiteReportPhotoCategoryAdapter.PhotoCategoryViewHolder holder = new SiteReportPhotoCategoryAdapter.PhotoCategoryViewHolder(view);
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // getAdapterPosition returns -1 when the row is not bound to a position. items.get
                // then throws, and the catch logs the error without changing the selection.
                int adapterPosition = holder.getAdapterPosition();

                try {
                    boolean selected;
                    MutableLiveData<Boolean> state;
                    // Tapping the selected row again clears the selection, while tapping any other
                    // row moves the selection there.
                    if (SiteReportPhotoCategoryAdapter.this.selectedId != SiteReportPhotoCategoryAdapter.this.items.get(adapterPosition).getCategory_id()) {
                        SiteReportPhotoCategoryAdapter.this.selectedId = SiteReportPhotoCategoryAdapter.this.items.get(adapterPosition).getCategory_id();
                        SiteReportPhotoCategoryAdapter.this.selectedName = SiteReportPhotoCategoryAdapter.this.items.get(adapterPosition).getName();
                        state = SiteReportPhotoCategoryAdapter.this.getSelectionState();
                        selected = true;
                        state.setValue(selected);
                    } else {
                        SiteReportPhotoCategoryAdapter.this.selectedId = -1;
                        SiteReportPhotoCategoryAdapter.this.selectedName = "";
                        state = SiteReportPhotoCategoryAdapter.this.getSelectionState();
                        selected = false;
                        state.setValue(selected);
                    }

                    // The whole list is redrawn so that the previously checked row loses its icon.
                    SiteReportPhotoCategoryAdapter.this.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("Error in adapter", e.getMessage());
                }

            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Appends the merged list after any items already held instead of replacing them, and sends no
     * change notification; the activity attaches the adapter only afterward. selectedId is not set
     * here.
     */
    public final void setItems(List<SitePhotoCategory> items, List<Integer> selectedId) {
        List<SitePhotoCategory> current = this.items;
        int size = this.items.size();
        current.addAll(size, (Collection<SitePhotoCategory>) this.mergeSelected(items, selectedId));
    }

    public void bindHolder(SiteReportPhotoCategoryAdapter.PhotoCategoryViewHolder holder, int position) {
        View view = holder.getView();
        TextView itemText = (TextView) view.findViewById(R.id.item_text);
        itemText.setText(this.items.get(position).getName());
        int checkIcon;
        // Whenever the selected row is drawn, its name is copied into selectedName.
        if (this.items.get(position).getCategory_id() == this.selectedId) {
            this.selectedName = this.items.get(position).getName();
            checkIcon = R.drawable.ic_checked_true_22;
        } else {
            checkIcon = R.drawable.ic_checked_false_22;
        }

        ImageView selectedFlag = (ImageView) view.findViewById(R.id.selected_flag);
        selectedFlag.setBackgroundResource(checkIcon);
    }

    public SiteReportPhotoCategoryAdapter() {
        this.selectedId = -1;
        this.selectedName = "";
        this.items = new ArrayList<>();
        this.selectionState = new MutableLiveData<>();
    }

    public static final class PhotoCategoryViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public final View getView() {
            return this.view;
        }

        public PhotoCategoryViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}
