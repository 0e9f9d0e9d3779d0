/*
 * Holds report templates for a single-choice list and exposes the chosen template's id and text.
 * setItems appends templates and presets selectedId. Tapping a row toggles the selection between
 * that row and none, then redraws all rows so that the checked icon follows selectedId.
 * selectedText is filled from the row text when a tap changes the selection or when the selected
 * row is bound, and getSelection returns both values together.
 */
package jp.evralin.dandoliworks.view.sites.report.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.SiteReportTemplate;

import kotlin.Pair;

public final class SiteReportTemplateAdapter extends RecyclerView.Adapter<SiteReportTemplateAdapter.TemplateViewHolder> {
    /**
     * -1 means no template is selected.
     */
    private int selectedId;
    private String selectedText;
    private List<SiteReportTemplate> items;

    /**
     * Returns (-1, "") when nothing is selected. An id preset through setItems has empty text
     * until its row is bound: after setItems(list, 12), getSelection gives (12, "") until the row
     * with id 12 is drawn.
     */
    public final Pair<Integer, String> getSelection() {
        return new Pair<>(this.selectedId, this.selectedText);
    }

    @Override
    public void onBindViewHolder(SiteReportTemplateAdapter.TemplateViewHolder holder, int position) {
        this.bindHolder(holder, position);
    }

    @Override
    public SiteReportTemplateAdapter.TemplateViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_select_item, parent, false);
        final SiteReportTemplateAdapter.TemplateViewHolder holder = new SiteReportTemplateAdapter.TemplateViewHolder(view);
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // getAdapterPosition returns -1 for a row that is no longer bound, so items.get
                // throws and the catch logs it while the selection stays unchanged.
                int adapterPosition = holder.getAdapterPosition();

                try {
                    // Tapping the selected row again clears the selection, while tapping any other
                    // row selects it and copies its text.
                    if (SiteReportTemplateAdapter.this.selectedId != SiteReportTemplateAdapter.this.items.get(adapterPosition).getId()) {
                        SiteReportTemplateAdapter.this.selectedId = SiteReportTemplateAdapter.this.items.get(adapterPosition).getId();
                        SiteReportTemplateAdapter.this.selectedText = SiteReportTemplateAdapter.this.items.get(adapterPosition).getText();
                    } else {
                        SiteReportTemplateAdapter.this.selectedId = -1;
                        SiteReportTemplateAdapter.this.selectedText = "";
                    }

                    SiteReportTemplateAdapter.this.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("Error in adapter", e.getMessage());
                }

            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Appends instead of replacing and sends no notification, so rows added after the adapter is
     * attached appear only on the next redraw. The given id becomes the selection without any
     * check that it matches a row.
     */
    public final void setItems(List<SiteReportTemplate> items, int selectedId) {
        List<SiteReportTemplate> current = this.items;
        int size = this.items.size();
        current.addAll(size, (Collection<SiteReportTemplate>) items);
        this.selectedId = selectedId;
    }

    public void bindHolder(SiteReportTemplateAdapter.TemplateViewHolder holder, int position) {
        View view = holder.getView();
        TextView itemText = (TextView) view.findViewById(R.id.item_text);
        itemText.setText(this.items.get(position).getText());
        int checkIcon;
        // The matching row's text becomes selectedText, which is how a preset selection gets its
        // text.
        if (this.items.get(position).getId() == this.selectedId) {
            this.selectedText = this.items.get(position).getText();
            checkIcon = R.drawable.ic_checked_true_22;
        } else {
            checkIcon = R.drawable.ic_checked_false_22;
        }

        ImageView selectedFlag = (ImageView) view.findViewById(R.id.selected_flag);
        selectedFlag.setBackgroundResource(checkIcon);
    }

    public SiteReportTemplateAdapter() {
        this.selectedId = -1;
        this.selectedText = "";
        this.items = new ArrayList<>();
    }

    public static final class TemplateViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public final View getView() {
            return this.view;
        }

        public TemplateViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}
