/*
 * Shows a list of ISelectableModel rows whose selected flag the user toggles by tapping. The
 * constructor takes the row layout, and setItems swaps in the list. RecyclerView then calls
 * onCreateViewHolder and onBindViewHolder, which forward to createItemViewHolder and bindItem. A
 * tap on a row flips that model's flag in place, redraws every row, then reports the model's id
 * and new state to the optional SelectionListener. setAllSelected and getSelectedItems work on the
 * same list, so they see the flags that taps changed.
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
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.abstracts.ISelectableModel;

public final class SelectableAdapter extends RecyclerView.Adapter {
    /**
     * Layout inflated for every row. The ids item_text, item_company_name and selected_flag may
     * each be absent from it, because the holder and bindItem accept missing views.
     */
    private int layoutResId;
    private SelectableAdapter.SelectionListener selectionListener;
    /**
     * Starts as an empty immutable list, so getItemCount is 0 until setItems is called. setItems
     * stores the caller's list reference itself, so the models in it are changed directly by taps
     * and by setAllSelected.
     */
    private List<? extends ISelectableModel> items;

    public static final List getItems(SelectableAdapter adapter) {
        return adapter.items;
    }

    @Nullable
    public final SelectableAdapter.SelectionListener getListener() {
        return this.selectionListener;
    }

    @NotNull
    public SelectableAdapter.SelectableViewHolder createItemViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        final SelectableAdapter.SelectableViewHolder holder = new SelectableAdapter.SelectableViewHolder(view);
        // The listener is attached once per holder, not on each bind. It reads the holder's
        // position at tap time, so it stays correct when the holder is recycled for another row.
        holder.getItemView().setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                try {
                    // If the holder has no adapter position (-1), the list lookup throws and the
                    // catch below logs it, so no flag changes and no callback is sent.
                    final int position = holder.getAdapterPosition();
                    ((ISelectableModel) SelectableAdapter.getItems(SelectableAdapter.this)
                            .get(position)).setSelected(!((ISelectableModel) SelectableAdapter.getItems(SelectableAdapter.this).get(position)).getSelected());
                    SelectableAdapter.this.notifyDataSetChanged();
                    // The listener is read after the redraw and receives the flag's new value. For
                    // example, a row that was false is now true, so the listener gets that row's
                    // id and true.
                    SelectableAdapter.SelectionListener listener = SelectableAdapter.this.getListener();
                    if (listener != null) {
                        listener.onSelectionChanged((
                                (ISelectableModel) SelectableAdapter.getItems(SelectableAdapter.this)
                                        .get(position)).getId(), ((ISelectableModel) SelectableAdapter.getItems(SelectableAdapter.this)
                                        .get(position)).getSelected());
                    }
                } catch (Exception e) {
                    // Any Exception from the lookup, the toggle or the listener ends here and is
                    // only logged, so the tap has no further effect.
                    Log.e("Error in adapter", e.getMessage());
                }
            }
        }));
        return holder;
    }

    public final void setItems(@NotNull List<? extends ISelectableModel> items) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        this.items = items;
        this.notifyDataSetChanged();
    }

    public final void setListener(@Nullable SelectableAdapter.SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Runs through onBindViewHolder for each visible row. It fills whichever of the three views
     * the layout has, so a layout without a company name view simply shows no company name.
     */
    public void bindItem(@NotNull SelectableAdapter.SelectableViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        ISelectableModel item = (ISelectableModel) this.items.get(position);
        TextView textView = holder.getTextView();
        if (textView != null) {
            textView.setText(item.getText());
        }

        textView = holder.getCompanyNameView();
        if (textView != null) {
            textView.setText(item.getCompany_name());
        }

        // The icon is chosen from the model's flag on every bind. This is how a tap or
        // setAllSelected becomes visible after notifyDataSetChanged.
        int flagResId = item.getSelected() ? R.drawable.ic_checked_true_22 : R.drawable.ic_checked_false_22;
        ImageView flagView = holder.getFlagView();
        if (flagView != null) {
            flagView.setBackgroundResource(flagResId);
        }

    }

    /**
     * Sets every model to the same flag and redraws all rows. The SelectionListener is not called
     * for these changes, and an empty list only triggers the redraw.
     */
    public final void setAllSelected(boolean flag) {
        Iterable source = (Iterable)this.items;
        Collection destination = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(source, 10)));
        Iterator iterator = source.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            ISelectableModel model = (ISelectableModel)element;
            model.setSelected(flag);
            Unit result = Unit.INSTANCE;
            destination.add(result);
        }

        List results = (List)destination;
        this.notifyDataSetChanged();
    }

    @NotNull
    public final List<ISelectableModel> getSelectedItems() {
        Iterable source = (Iterable)this.items;
        Collection destination = (Collection)(new ArrayList());
        Iterator iterator = source.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            ISelectableModel it = (ISelectableModel)element;
            if (it.getSelected()) {
                destination.add(element);
            }
        }

        return (List)destination;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // 抽象クラスのメソッド接続
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((SelectableAdapter.SelectableViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder)this.createItemViewHolder(parent, viewType);
    }

    public SelectableAdapter(int layoutResId) {
        super();
        this.layoutResId = layoutResId;
        this.items = (List) CollectionsKt.emptyList();
    }

    public interface SelectionListener {
        void onSelectionChanged(int id, boolean selected);
    }

    public static final class SelectableViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        private final View itemView;
        private TextView textView;
        private TextView companyNameView;
        private ImageView flagView;

        public final TextView getTextView() {
            return this.textView;
        }

        public final TextView getCompanyNameView() {
            return this.companyNameView;
        }

        public final ImageView getFlagView() {
            return this.flagView;
        }

        @NotNull
        public final View getItemView() {
            return this.itemView;
        }

        public SelectableViewHolder(@NotNull View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            this.itemView = view;
            this.textView = (TextView)this.itemView.findViewById(R.id.item_text);
            this.companyNameView = (TextView)this.itemView.findViewById(R.id.item_company_name);
            this.flagView = (ImageView)this.itemView.findViewById(R.id.selected_flag);
        }
    }
}
