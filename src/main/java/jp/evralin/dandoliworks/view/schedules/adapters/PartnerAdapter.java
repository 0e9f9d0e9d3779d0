/*
 * Lists Partner items, showing only the company name in each row; the rows take no click handling.
 * setPartners copies the given list and rebinds every row.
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
import jp.evralin.dandoliworks.domain.models.Partner;

public final class PartnerAdapter extends RecyclerView.Adapter<PartnerAdapter.PartnerViewHolder> {
    /**
     * Starts empty, so the recycler shows no rows until setPartners is called.
     */
    private List<Partner> partners = new ArrayList<>();

    @Override
    public PartnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflatePartnerHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PartnerViewHolder holder, int position) {
        bindPartnerView(holder, position);
    }

    @Override
    public int getItemCount() {
        return partners.size();
    }

    public PartnerViewHolder inflatePartnerHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as CrewAdapter, but only its charge_text view is filled.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_charge_item,
                parent, false);
        return new PartnerViewHolder(view);
    }

    public final void setPartners(List<Partner> scheduleList) {
        // Copies into a new mutable list, so later changes to the caller's list reach the adapter
        // only through another setPartners.
        partners = CollectionsKt.toMutableList(scheduleList);
        notifyDataSetChanged();
    }

    public void bindPartnerView(PartnerViewHolder holder, int position) {
        // setText replaces the whole text, so a recycled row shows only the current company name.
        TextView chargeText = (TextView) holder.getRowView().findViewById(R.id.charge_text);
        if (chargeText != null) {
            chargeText.setText(partners.get(position).getCompany_name());
        }
    }

    public static final class PartnerViewHolder extends RecyclerView.ViewHolder {
        private final View rowView;

        public PartnerViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
        }

        public final View getRowView() {
            return rowView;
        }
    }
}
