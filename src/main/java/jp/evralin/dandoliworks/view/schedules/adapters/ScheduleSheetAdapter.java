/*
 * Lists inspection sheets, each row with a title, approval status text, a status dot tinted by
 * approval code, and a divider between rows. setInspections copies the given list and redraws.
 * bindItem fills each row and attaches a click handler that forwards the row position to the
 * OnSheetClickListener. The listener is read at the moment of the tap, so it can be set or swapped
 * after the rows are bound.
 */
package jp.evralin.dandoliworks.view.schedules.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.Inspection;
import jp.evralin.dandoliworks.viewmodel.ApprovalStatus;
import kotlin.collections.CollectionsKt;

public final class ScheduleSheetAdapter extends RecyclerView.Adapter<ScheduleSheetAdapter.ScheduleSheetViewHolder> {
    public static final class ScheduleSheetViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public ScheduleSheetViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public final View getView() {
            return view;
        }
    }

    /**
     * Receives the row's index into the list last passed to setInspections.
     */
    public interface OnSheetClickListener {
        void onItemClick(int position);
    }

    private List<Inspection> inspections = new ArrayList<>();
    private OnSheetClickListener listener;

    public final OnSheetClickListener getListener() {
        return listener;
    }

    public final void setListener(OnSheetClickListener listener) {
        this.listener = listener;
    }

    public ScheduleSheetViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_sheet_item, parent, false);
        return new ScheduleSheetViewHolder(view);
    }

    public final void setInspections(List<Inspection> scheduleList) {
        // The copy means later changes to the caller's list do not affect what is shown until
        // setInspections is called again.
        inspections = CollectionsKt.toMutableList(scheduleList);
        notifyDataSetChanged();
    }

    public void bindItem(ScheduleSheetViewHolder holder, final int position) {
        View item = holder.getView();
        TextView sheetName = (TextView) item.findViewById(R.id.sheet_name);
        // Each view lookup is null-checked, so a layout without that id is skipped rather than
        // crashing.
        if (sheetName != null) {
            sheetName.setText(inspections.get(position).getTitle());
        }

        TextView statusText = (TextView) item.findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setText(inspections.get(position).getApproval_status_name());
        }

        Integer approvalStatus = inspections.get(position).getApproval_status();
        ImageView statusDot = (ImageView) item.findViewById(R.id.status_dot);
        // Only the four known approval codes tint the dot; a null or any other code leaves
        // whatever filter the recycled view already had.
        if (approvalStatus != null && approvalStatus == ApprovalStatus.UN_APPLIED.getCode()) {
            if (statusDot != null) {
                statusDot.setColorFilter(ContextCompat.getColor(item.getContext(), ApprovalStatus.UN_APPLIED.getColorRes()));
            }
        } else if (approvalStatus != null && approvalStatus == ApprovalStatus.APPLYING.getCode()) {
            if (statusDot != null) {
                statusDot.setColorFilter(ContextCompat.getColor(item.getContext(), ApprovalStatus.APPLYING.getColorRes()));
            }
        } else if (approvalStatus != null && approvalStatus == ApprovalStatus.APPROVED.getCode()) {
            if (statusDot != null) {
                statusDot.setColorFilter(ContextCompat.getColor(item.getContext(), ApprovalStatus.APPROVED.getColorRes()));
            }
        } else if (approvalStatus != null && approvalStatus == ApprovalStatus.REMAND.getCode()) {
            if (statusDot != null) {
                statusDot.setColorFilter(ContextCompat.getColor(item.getContext(), ApprovalStatus.REMAND.getColorRes()));
            }
        }

        item.setOnClickListener(v -> {
            // position is the value captured at bind time; it stays in step with the data because
            // changes go through notifyDataSetChanged, which rebinds the rows.
            OnSheetClickListener sheetListener = getListener();
            if (sheetListener != null) {
                sheetListener.onItemClick(position);
            }
        });

        // if last position, hide divider
        View sheetLine = item.findViewById(R.id.sheet_line);
        if (sheetLine != null) {
            // For example, with three inspections position 2 gives 3 == 3 and hides the line;
            // INVISIBLE keeps the space the line takes in the layout.
            if (getItemCount() == position + 1) {
                sheetLine.setVisibility(View.INVISIBLE);
            } else {
                // The line is made visible again explicitly because a recycled row may have been
                // the last row before.
                sheetLine.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return inspections.size();
    }

    @Override
    public void onBindViewHolder(ScheduleSheetViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ScheduleSheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
