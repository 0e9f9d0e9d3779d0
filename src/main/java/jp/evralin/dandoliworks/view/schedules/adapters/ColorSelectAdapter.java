/*
 * Shows a list of color values as circle swatches and puts a check mark on the one equal to the
 * current selection, so a single color can be picked by tapping. The caller supplies the colors
 * and the preselected value through setItems. A tap stores the tapped row's color value and
 * redraws every row, so the old check mark clears and the new one appears. getSelectedPosition
 * returns that stored color value, not a row index.
 */
package jp.evralin.dandoliworks.view.schedules.adapters;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.schedules.helpers.ScheduleStyles;

import kotlin.collections.CollectionsKt;

public final class ColorSelectAdapter extends RecyclerView.Adapter<ColorSelectAdapter.ColorViewHolder> {
    /**
     * Holds a color value, not a row index, because bindItem compares it with each entry of
     * colors; the starting -1 shows no check unless some color equals -1.
     */
    private int selectedPosition = -1;
    private List<Integer> colors = CollectionsKt.emptyList();

    public static final class ColorViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public ColorViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public final View getView() {
            return view;
        }
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    public ColorViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_select_item, parent, false);
        final ColorViewHolder holder = new ColorViewHolder(view);
        holder.getView().setOnClickListener(v -> {
            // If the row is no longer bound, the position is -1, so colors.get throws and the
            // catch below logs it instead of crashing.
            int adapterPosition = holder.getAdapterPosition();
            try {
                selectedPosition = colors.get(adapterPosition);
                // The whole list is refreshed because the previously checked row is not tracked
                // here, and both the old row and the new row must redraw.
                notifyDataSetChanged();
            } catch (Exception e) {
                Log.e("Error in adapter", e.getMessage());
            }
        });
        return holder;
    }

    public final void setItems(List<Integer> items, int selectedId) {
        colors = items;
        selectedPosition = selectedId;
        notifyDataSetChanged();
    }

    public void bindItem(ColorViewHolder holder, int position) {
        View item = holder.getView();

        ScheduleStyles scheduleStyles = ScheduleStyles.instance;
        Drawable drawable = scheduleStyles.getCircleDrawable(colors.get(position), item.getContext());
        ImageView scheduleColor = (ImageView) item.findViewById(R.id.schedule_color);
        if (scheduleColor != null) {
            scheduleColor.setImageDrawable(drawable);
        }
        ImageView selectedFlag = (ImageView) item.findViewById(R.id.selected_flag);
        // The Integer from the list is unboxed to compare with the int; for example, colors [5, 8]
        // with a selection of 8 checks only row 1.
        if (colors.get(position) == selectedPosition) {
            selectedFlag.setImageDrawable(ResourcesCompat.getDrawable(
                    item.getContext().getResources(), R.drawable.ic_checked_true_22, null));
        } else {
            selectedFlag.setImageDrawable(ResourcesCompat.getDrawable(
                    item.getContext().getResources(), R.drawable.ic_checked_false_22, null));
        }
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
