/*
 * Shows selectable places, each with a check icon, a place name and a company name, and stores the
 * selection in the models' own selected flags. A tap clears every flag and then selects the tapped
 * item; selectById flags only the items whose id matches. Both rebind the whole list.
 * getSelectedId reads the flags back, so the selection lives in the models passed to setItems, not
 * in the adapter.
 */
package jp.evralin.dandoliworks.view.common.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.abstracts.ISelectableModel;

public final class PlaceListAdapter extends RecyclerView.Adapter<PlaceListAdapter.PlaceViewHolder> {
    /**
     * setItems stores the caller's list itself, so flag changes made here are visible to whoever
     * holds that list.
     */
    private List<ISelectableModel> items = (List) (new ArrayList());

    /**
     * Returns the id of the first item flagged as selected. If none is selected it throws
     * NoSuchElementException, so callers must make sure a selection exists or catch the exception.
     */
    public final int getSelectedId() {
        for (ISelectableModel item : this.items) {
            if (item.getSelected()) {
                return item.getId();
            }
        }

        throw (new NoSuchElementException("Collection contains no element matching the predicate."));
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_drawer_place_list_item, parent, false);
        final PlaceViewHolder holder = new PlaceViewHolder(view);
        // Attached once per holder; it reads the holder's adapter position at tap time, so it
        // stays correct after the row is rebound.
        holder.getView().setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Clear every selection first; the collected results are not used
                Iterable<ISelectableModel> models = PlaceListAdapter.this.items;
                Collection<Unit> results = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(models, 10));
                for (ISelectableModel model : models) {
                    model.setSelected(false);
                    results.add(Unit.INSTANCE);
                }

                // Every flag was just cleared, so the XOR always gives true: tapping a row selects
                // it, and tapping the selected row keeps it selected. A position of -1 (row not
                // bound) makes get throw; this is logged, and all items stay unselected.
                try {
                    int adapterPosition = holder.getAdapterPosition();
                    ((ISelectableModel) PlaceListAdapter.this.items.get(adapterPosition)).setSelected(((ISelectableModel) PlaceListAdapter.this.items.get(adapterPosition)).getSelected() ^ true);
                } catch (Exception e) {
                    Log.e("Error in adapter", e.getMessage());
                }

                PlaceListAdapter.this.notifyDataSetChanged();
            }
        }));
        return holder;
    }

    public final void selectById(int id) {
        Iterable<ISelectableModel> models = this.items;
        Collection<Unit> results = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(models, 10));
        for (ISelectableModel model : models) {
            // For example, with ids 4, 7 and 9, selectById(7) leaves only the middle item
            // selected, and an unknown id clears them all.
            model.setSelected(model.getId() == id);
            results.add(Unit.INSTANCE);
        }

        this.notifyDataSetChanged();
    }

    public final void setItems(List<ISelectableModel> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        View view = holder.getView();
        ISelectableModel item = (ISelectableModel) this.items.get(position);
        // Selection is shown by swapping the check drawable on the icon's background, not through
        // a checked state.
        int resId = item.getSelected() ? R.drawable.ic_checked_true_22 : R.drawable.ic_checked_false_22;
        ((ImageView) view.findViewById(R.id.drawer_selected_flag)).setBackgroundResource(resId);
        TextView textView = (TextView) view.findViewById(R.id.drawer_place_text);
        textView.setText(item.getText());
        textView = (TextView) view.findViewById(R.id.drawer_company_text);
        textView.setText(item.getCompany_name());
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public static final class PlaceViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public final View getView() {
            return this.view;
        }

        public PlaceViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}
