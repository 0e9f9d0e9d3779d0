/*
 * Shows id-and-label pairs as a single-choice list, where the row whose id equals selectedId gets
 * the checked icon. setEntries replaces the pairs and the starting selection. Tapping a row stores
 * that pair's id and redraws every row, so only one check remains. getSelectedId exposes the
 * chosen id, which stays -1 until setEntries or a tap sets another value.
 */
package jp.evralin.dandoliworks.view.schedules.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.evralin.dandoliworks.R;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class DeriveSelectAdapter extends RecyclerView.Adapter<DeriveSelectAdapter.DeriveSelectViewHolder> {
    private Context context;
    private final String type;
    private int selectedId = -1;
    private List<Pair<Integer, String>> entries = CollectionsKt.emptyList();

    public DeriveSelectAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    public static final class DeriveSelectViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public DeriveSelectViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public final View getView() {
            return view;
        }
    }

    public final int getSelectedId() {
        return selectedId;
    }

    public DeriveSelectViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.derive_select_item, parent, false);
        final DeriveSelectViewHolder holder = new DeriveSelectViewHolder(view);
        holder.getView().setOnClickListener(v -> {
            // A row that is no longer bound yields -1 here, so entries.get throws and the catch
            // logs it instead of crashing.
            int adapterPosition = holder.getAdapterPosition();
            try {
                selectedId = entries.get(adapterPosition).getFirst();
                // The whole list redraws because the previously checked row's position is not
                // tracked.
                notifyDataSetChanged();
            } catch (Exception e) {
                Log.e("Error in adapter", e.getMessage());
            }
        });
        return holder;
    }

    /**
     * Keeps the passed list reference itself, so later changes to that list show up on the next
     * redraw.
     */
    public final void setEntries(List<Pair<Integer, String>> items, int selectedId) {
        entries = items;
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    public void bindItem(DeriveSelectViewHolder holder, int position) {
        View item = holder.getView();
        TextView itemText = (TextView) item.findViewById(R.id.item_text);
        // The pair's second value is the visible label; the first value is the id used for
        // selection.
        itemText.setText(entries.get(position).getSecond());
        ImageView selectedFlag = (ImageView) item.findViewById(R.id.selected_flag);
        // The boxed id is unboxed for the int comparison; for example, entries (2, A) and (4, B)
        // with selectedId 4 check only B.
        if (entries.get(position).getFirst() == selectedId) {
            selectedFlag.setImageDrawable(ResourcesCompat.getDrawable(
                    item.getContext().getResources(), R.drawable.ic_checked_true_22, null));
        } else {
            selectedFlag.setImageDrawable(ResourcesCompat.getDrawable(
                    item.getContext().getResources(), R.drawable.ic_checked_false_22, null));
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public void onBindViewHolder(DeriveSelectViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public DeriveSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
