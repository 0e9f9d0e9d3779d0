/*
 * Shows a single-choice list of selectable models. The choice is kept in the adapter itself, as
 * the chosen id in string form plus its text, not in the models' flags. A tap chooses the row's
 * id, or clears the choice if that row was already chosen. Binding compares each item's id with
 * the stored value to draw the check and also refreshes the stored text. setItems resets the
 * choice, replaceItems keeps it, and appendItems sets it without rebinding.
 */
package jp.evralin.dandoliworks.view.common.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.abstracts.ISelectableModel;

public final class SelectListAdapter extends RecyclerView.Adapter<SelectListAdapter.SelectViewHolder> {
    /**
     * Text of the chosen item; empty when nothing is chosen.
     */
    private String selectedText = "";
    /**
     * Chosen id as a decimal string, or null; it must parse as an int, because binding passes it
     * to Integer.parseInt.
     */
    private String selectedValue;
    private List<ISelectableModel> items = (List) (new ArrayList());
    /**
     * Read only during binding, so a change shows on rows bound after it.
     */
    private boolean showCompany;

    /**
     * First is the chosen id string (null when nothing is chosen), second is its text.
     */
    public final Pair<String, String> getSelection() {
        return new Pair<>(this.selectedValue, this.selectedText);
    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_select_item, parent, false);
        final SelectViewHolder holder = new SelectViewHolder(view);
        holder.getView().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Read at tap time so it matches the item currently bound to this holder.
                int adapterPosition = holder.getAdapterPosition();

                try {
                    // Clicking the selected item again clears the selection
                    if (!Intrinsics.areEqual(SelectListAdapter.this.selectedValue,
                        String.valueOf(((ISelectableModel)items.get(adapterPosition)).getId()))
                    ) {
                        // For example, with nothing chosen, tapping id 12 stores "12" and its
                        // text; tapping it again resets the value to null and the text to empty.
                        selectedValue = String.valueOf(((ISelectableModel)items.get(adapterPosition)).getId());
                        selectedText = ((ISelectableModel)items.get(adapterPosition)).getText();
                    } else {
                        selectedValue = null;
                        selectedText = "";
                    }

                    // Rebinds all rows so the old check is cleared and the new one is drawn.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    // An invalid position such as -1 makes the lookup throw before any assignment,
                    // so the choice stays as it was and only a log entry is written.
                    Log.e("Error in adapter", e.getMessage());
                }

            }
        }));
        return holder;
    }

    public final void setItems(List<? extends ISelectableModel> items) {
        // Copies into a new mutable list so later appends leave the caller's list alone, and drops
        // any earlier choice.
        this.items = CollectionsKt.toMutableList((Collection) items);
        this.selectedValue = (String) null;
        this.selectedText = "";
        this.notifyDataSetChanged();
    }

    public final void appendItems(List<? extends ISelectableModel> items, String selectedValue) {
        // Adds to the end and replaces the choice without notifying the adapter, so new rows and
        // the check appear only after something else triggers a rebind.
        this.items.addAll(this.items.size(), (Collection) items);
        this.selectedValue = selectedValue;
    }

    @Override
    public void onBindViewHolder(SelectViewHolder holder, int position) {
        View view = holder.getView();
        TextView itemText = (TextView)view.findViewById(R.id.item_text);
        itemText.setText(((ISelectableModel)this.items.get(position)).getText());
        TextView itemCompany;
        int flag;
        if (showCompany) {
            itemCompany = (TextView)view.findViewById(R.id.company_text);
            itemCompany.setVisibility(View.VISIBLE);
            itemCompany = (TextView)view.findViewById(R.id.company_text);
            itemCompany.setText(((ISelectableModel)this.items.get(position)).getCompany_name());
        } else {
            itemCompany = (TextView)view.findViewById(R.id.company_text);
            itemCompany.setVisibility(View.GONE);
        }

        int itemId = ((ISelectableModel)this.items.get(position)).getId();
        flag = R.drawable.ic_checked_false_22;
        // A match also updates selectedText, so a value set through appendItems gets its text once
        // that row is bound; for example, value "5" checks the item with id 5.
        if (this.selectedValue != null) {
            int value = Integer.parseInt(this.selectedValue);
            if (itemId == value) {
                this.selectedText = ((ISelectableModel)this.items.get(position)).getText();
                flag = R.drawable.ic_checked_true_22;
            }
        }

        ImageView selectedFlag = (ImageView)view.findViewById(R.id.selected_flag);
        selectedFlag.setBackgroundResource(flag);
    }

    public final void setShowCompany(boolean showCompany) {
        this.showCompany = showCompany;
    }

    public final void replaceItems(List<? extends ISelectableModel> items) {
        // Unlike setItems, keeps the current choice, so the check stays if an item with that id is
        // still present.
        this.items = CollectionsKt.toMutableList((Collection) items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public static final class SelectViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public final View getView() {
            return this.view;
        }

        public SelectViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}
