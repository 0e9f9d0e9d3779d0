/*
 * Lists FamilyInfo items as rows showing a name and a max date, with a divider under each row
 * except the last, and forwards row taps with their position to an optional FamilyClickListener.
 * setFamilies copies the given list and rebinds every row.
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
import jp.evralin.dandoliworks.domain.models.FamilyInfo;

public final class FamilyAdapter extends RecyclerView.Adapter<FamilyAdapter.FamilyViewHolder> {
    private List<FamilyInfo> families = new ArrayList<>();

    /**
     * Optional; it is read at click time, so a listener set after binding still receives the taps.
     */
    private FamilyClickListener listener;

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface FamilyClickListener {
        void onItemClick(int position);
    }

    public final FamilyClickListener getListener() {
        return listener;
    }

    public final void setListener(FamilyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FamilyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateFamilyHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FamilyViewHolder holder, int position) {
        bindFamilyView(holder, position);
    }

    @Override
    public int getItemCount() {
        return families.size();
    }

    public FamilyViewHolder inflateFamilyHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_family_item,
                parent, false);
        return new FamilyViewHolder(view);
    }

    public final void setFamilies(List<FamilyInfo> scheduleList) {
        // Copies into a new mutable list, so later changes to the caller's list reach the adapter
        // only through another setFamilies; notifyDataSetChanged then rebinds every row.
        families = CollectionsKt.toMutableList(scheduleList);
        notifyDataSetChanged();
    }

    public void bindFamilyView(FamilyViewHolder holder, int position) {
        View view = holder.getRowView();
        TextView familyText = (TextView) view.findViewById(R.id.family_text);
        if (familyText != null) {
            familyText.setText(families.get(position).getName());
        }
        TextView familyLimit = (TextView) view.findViewById(R.id.family_limit);
        if (familyLimit != null) {
            familyLimit.setText(families.get(position).getMax_date());
        }
        // The lambda captures the position at bind time, and each bind sets a new listener on the
        // row.
        view.setOnClickListener(v -> {
            FamilyClickListener clickListener = getListener();
            if (clickListener != null) {
                clickListener.onItemClick(position);
            }
        });

        //最終行は罫線なし
        View familyLine = view.findViewById(R.id.family_line);
        if (familyLine != null) {
            // With 2 items, position 1 gives 2 == 2 and hides the line; both states are set
            // because holders are recycled.
            familyLine.setVisibility(getItemCount() == position + 1 ? View.GONE : View.VISIBLE);
        }
    }

    public static final class FamilyViewHolder extends RecyclerView.ViewHolder {
        private final View rowView;

        public FamilyViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
        }

        public final View getRowView() {
            return rowView;
        }
    }
}
