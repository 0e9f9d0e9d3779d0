/*
 * Lists ScheduleCrew items as rows with the crew name followed by the company name in parentheses,
 * and forwards row taps with their position to an optional CrewClickListener. setCrews copies the
 * given list and rebinds every row.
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
import jp.evralin.dandoliworks.domain.models.ScheduleCrew;

public final class CrewAdapter extends RecyclerView.Adapter<CrewAdapter.CrewViewHolder> {
    private List<ScheduleCrew> crews = new ArrayList<>();

    /**
     * Optional; it is read at click time, so a listener set after binding still receives the taps.
     */
    private CrewClickListener listener;

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface CrewClickListener {
        void onItemClick(int position);
    }

    public final CrewClickListener getListener() {
        return listener;
    }

    public final void setListener(CrewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CrewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateCrewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CrewViewHolder holder, int position) {
        bindCrewView(holder, position);
    }

    @Override
    public int getItemCount() {
        return crews.size();
    }

    public CrewViewHolder inflateCrewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_charge_item,
                parent, false);
        return new CrewViewHolder(view);
    }

    public final void setCrews(List<ScheduleCrew> scheduleList) {
        // Copies into a new mutable list, so later changes to the caller's list reach the adapter
        // only through another setCrews.
        crews = CollectionsKt.toMutableList(scheduleList);
        notifyDataSetChanged();
    }

    public void bindCrewView(CrewViewHolder holder, int position) {
        View view = holder.getRowView();
        TextView crewText = (TextView) view.findViewById(R.id.charge_text);
        if (crewText != null) {
            crewText.setText(crews.get(position).getCrew_name());
        }
        // Both lookups use charge_text, so the company is appended to the crew name in the same
        // view, giving the name then " (company)"; setText above resets the text, so a recycled
        // row never keeps an old suffix.
        TextView companyText = (TextView) view.findViewById(R.id.charge_text);
        if (companyText != null) {
            companyText.append(" (" + crews.get(position).getCompany_name() + ")");
        }
        // The lambda captures the position at bind time, and each bind sets a new listener on the
        // row.
        view.setOnClickListener(v -> {
            CrewClickListener clickListener = getListener();
            if (clickListener != null) {
                clickListener.onItemClick(position);
            }
        });
    }

    public static final class CrewViewHolder extends RecyclerView.ViewHolder {
        private final View rowView;

        public CrewViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
        }

        public final View getRowView() {
            return rowView;
        }
    }
}
