/*
 * Lists BeforeAfterInfo items as rows showing a name and a max date, with a divider under each row
 * except the last. setAfters copies the given list and refreshes the whole recycler.
 */
package jp.evralin.dandoliworks.view.schedules.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.BeforeAfterInfo;

public final class AfterAdapter extends RecyclerView.Adapter<AfterAdapter.AfterViewHolder> {
    /**
     * Starts empty, so the recycler shows no rows until setAfters is called.
     */
    private List<BeforeAfterInfo> afters = new ArrayList<>();

    @Override
    public AfterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateAfterHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AfterViewHolder holder, int position) {
        bindAfterView(holder, position);
    }

    @Override
    public int getItemCount() {
        return afters.size();
    }

    public AfterViewHolder inflateAfterHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_after_item,
                parent, false);
        return new AfterViewHolder(view);
    }

    public final void setAfters(List<BeforeAfterInfo> scheduleList) {
        // Copies into a new mutable list, so later changes to the caller's list reach the adapter
        // only through another setAfters; notifyDataSetChanged then rebinds every row.
        afters = CollectionsKt.toMutableList(scheduleList);
        notifyDataSetChanged();
    }

    public void bindAfterView(AfterViewHolder holder, int position) {
        View view = holder.getRowView();
        TextView afterText = (TextView) view.findViewById(R.id.after_text);
        if (afterText != null) {
            afterText.setText(afters.get(position).getName());
        }
        TextView afterLimit = (TextView) view.findViewById(R.id.after_limit);
        if (afterLimit != null) {
            afterLimit.setText(afters.get(position).getMax_date());
        }

        //最終行は罫線なし
        View afterLine = view.findViewById(R.id.after_line);
        if (afterLine != null) {
            // With 3 items, position 2 gives 3 == 3 and hides the line, while positions 0 and 1
            // show it; both states are set because holders are recycled.
            afterLine.setVisibility(getItemCount() == position + 1 ? View.GONE : View.VISIBLE);
        }
    }

    public static final class AfterViewHolder extends RecyclerView.ViewHolder {
        private final View rowView;

        public AfterViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
        }

        public final View getRowView() {
            return rowView;
        }
    }
}
