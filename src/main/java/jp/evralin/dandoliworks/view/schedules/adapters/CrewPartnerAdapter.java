/*
 * Presents crew or partner records as a multi-select list with a check icon on each row.
 * setSourceLists joins four groups into one list (two or four of them, depending on onlyJItems)
 * and passes it to addItems, which appends it to the shown rows and marks the rows whose id is in
 * the given selection. Selection lives on each NewCrewOrPartner record itself: a tap flips its
 * selected flag and redraws, and getItems exposes the live list carrying those flags. The type
 * string given at construction decides whether rows show crew details or only the company name.
 */
package jp.evralin.dandoliworks.view.schedules.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.NewCrewOrPartner;

public final class CrewPartnerAdapter extends RecyclerView.Adapter<CrewPartnerAdapter.CrewPartnerViewHolder> {
    private Context context;
    private final String type;
    /**
     * This is the list the RecyclerView shows and it is changed in place; clear empties it without
     * notifying the view.
     */
    private List<NewCrewOrPartner> items = new ArrayList<>();
    private List<NewCrewOrPartner> jpItems = CollectionsKt.emptyList();
    private List<NewCrewOrPartner> njpItems = CollectionsKt.emptyList();
    private List<NewCrewOrPartner> jnpItems = CollectionsKt.emptyList();
    private List<NewCrewOrPartner> njnpItems = CollectionsKt.emptyList();
    private List<Integer> selectedIds;

    public CrewPartnerAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    public static final class CrewPartnerViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public CrewPartnerViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public final View getView() {
            return view;
        }
    }

    public CrewPartnerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.derive_select_item, parent, false);
        final CrewPartnerViewHolder holder = new CrewPartnerViewHolder(view);
        holder.getView().setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            try {
                // Toggles the flag on the record object itself, so the change is visible through
                // getItems and to anything else holding the same records.
                items.get(adapterPosition).setSelected(!items.get(adapterPosition).getSelected());
                notifyDataSetChanged();
            } catch (Exception e) {
                Log.e("Error in adapter", e.getMessage());
            }
        });
        return holder;
    }

    public final void clear() {
        items.clear();
    }

    public final void addItems(List<NewCrewOrPartner> newItems, List<Integer> selectedIds) {
        // Appends after any existing rows; only clear removes rows, so calling this twice without
        // clear shows both batches.
        items.addAll(items.size(), newItems);
        if (selectedIds != null && !selectedIds.isEmpty()) {
            // This only ever sets flags to true, on every row including earlier ones. A null or
            // empty selection leaves all flags as they are. For example, selected ids [3, 7] and
            // rows with ids 3, 5 and 7 leave rows 3 and 7 checked.
            for (NewCrewOrPartner item : items) {
                if (selectedIds.contains(item.getId())) {
                    item.setSelected(true);
                }
            }
        }
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    public final void setSourceLists(List<NewCrewOrPartner> jpList, List<NewCrewOrPartner> jnpList,
            List<NewCrewOrPartner> njpList, List<NewCrewOrPartner> njnpList, boolean onlyJItems, List<Integer> selected) {
        jpItems = jpList;
        jnpItems = jnpList;
        njpItems = njpList;
        njnpItems = njnpList;

        rebuildItems(onlyJItems, selected);
    }

    // onlyJItems: jp and jnp items only; otherwise all four lists
    private void rebuildItems(boolean onlyJItems, List<Integer> selected) {
        // toMutableList makes a new list, so the additions below never modify the jp list that was
        // passed in; the order is jp, jnp, then njp and njnp.
        List<NewCrewOrPartner> newItems = CollectionsKt.toMutableList(jpItems);
        if (onlyJItems) {
            newItems.addAll(jnpItems);
        } else {
            newItems.addAll(jnpItems);
            newItems.addAll(njpItems);
            newItems.addAll(njnpItems);
        }
        addItems(newItems, selected);
    }

    public void bindItem(CrewPartnerViewHolder holder, int position) {
        View item = holder.getView();
        // Crew rows show the text, the company and a red scheduled or black not-scheduled label
        // chosen by getHasPlan. Partner rows show only the company name in item_text. Any other
        // type updates only the check icon.
        if ("crews".equals(type)) {
            TextView companyText = (TextView) item.findViewById(R.id.company_text);
            TextView planText = (TextView) item.findViewById(R.id.plan_text);
            TextView itemText = (TextView) item.findViewById(R.id.item_text);
            companyText.setVisibility(View.VISIBLE);
            planText.setVisibility(View.VISIBLE);
            itemText.setText(items.get(position).getText());
            companyText.setText(items.get(position).getCompany_name());
            if (items.get(position).getHasPlan()) {
                planText.setText(context.getString(R.string.common_scheduled));
                planText.setTextColor(Color.RED);
            } else {
                planText.setText(context.getResources().getString(R.string.common_not_scheduled));
                planText.setTextColor(Color.BLACK);
            }
        } else if ("partners".equals(type)) {
            TextView itemText = (TextView) item.findViewById(R.id.item_text);
            itemText.setText(items.get(position).getCompany_name());
        }
        ImageView selectedFlag = (ImageView) item.findViewById(R.id.selected_flag);
        // The icon follows the record's own flag, so it stays correct when row views are recycled.
        if (items.get(position).getSelected()) {
            selectedFlag.setImageDrawable(ResourcesCompat.getDrawable(
                    context.getResources(), R.drawable.ic_checked_true_22, null));
        } else {
            selectedFlag.setImageDrawable(ResourcesCompat.getDrawable(
                    context.getResources(), R.drawable.ic_checked_false_22, null));
        }
    }

    /**
     * Returns the live list rather than a copy, carrying the selected flags set by taps and by
     * addItems.
     */
    public final List<NewCrewOrPartner> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CrewPartnerViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public CrewPartnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
