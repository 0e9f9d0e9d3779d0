/*
 * Lists site report summaries by name and formatted last-modified date and passes taps to a
 * listener. setSummaries swaps in a new list and redraws every row. Each row's click handler looks
 * up the summary at the row's current adapter position and hands its id and name to
 * OnSummarySelectedListener when one is set.
 */
package jp.evralin.dandoliworks.view.sites.report.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.SiteReportSummary;
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil;

import kotlin.collections.CollectionsKt;

public final class SiteReportSummaryAdapter extends RecyclerView.Adapter<SiteReportSummaryAdapter.SummaryViewHolder> {
    /**
     * Starts as an empty immutable list, so the count is zero until setSummaries is called. The
     * field is replaced by that method, never modified in place.
     */
    private List<SiteReportSummary> summaries;
    /**
     * Null until setListener is called, and while it is null taps do nothing.
     */
    private SiteReportSummaryAdapter.OnSummarySelectedListener listener;

    /**
     * Keeps the caller's list by reference and redraws all rows.
     */
    public final void setSummaries(List<SiteReportSummary> summaryList) {
        this.summaries = summaryList;
        this.notifyDataSetChanged();
    }

    public final SiteReportSummaryAdapter.OnSummarySelectedListener getListener() {
        return this.listener;
    }

    public final void setListener(SiteReportSummaryAdapter.OnSummarySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SiteReportSummaryAdapter.SummaryViewHolder holder, int position) {
        this.bindHolder(holder, position);
    }

    @Override
    public SiteReportSummaryAdapter.SummaryViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.site_report_summary_list_item, parent, false);
        final SiteReportSummaryAdapter.SummaryViewHolder holder = new SiteReportSummaryAdapter.SummaryViewHolder(view);
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The position is read when the click happens, not when the row is bound, so the
                // id matches the row's current place in the list.
                int adapterPosition = holder.getAdapterPosition();

                try {
                    SiteReportSummaryAdapter.OnSummarySelectedListener l = SiteReportSummaryAdapter.this.getListener();
                    if (l != null) {
                        l.onSummarySelected(SiteReportSummaryAdapter.this.summaries.get(adapterPosition).getId(), SiteReportSummaryAdapter.this.summaries.get(adapterPosition).getName());
                    }
                } catch (IndexOutOfBoundsException e) {
                    // Clicks on positions that are no longer in the list are ignored.
                }

            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return this.summaries.size();
    }

    public void bindHolder(SiteReportSummaryAdapter.SummaryViewHolder holder, final int position) {
        View view = holder.getView();
        TextView nameView = (TextView) view.findViewById(R.id.site_report_name);
        nameView.setText(this.summaries.get(position).getName());
        // The target pattern comes from string resources, and the stored modified string is handed
        // to DateFormatUtil's formatter together with that pattern.
        String toFormat = view.getResources().getString(R.string.format_hyphen);
        DateFormatUtil.DateFormatter formatter = DateFormatUtil.formatter;
        String modified = this.summaries.get(position).getModified();
        String formatted = formatter.format(modified, toFormat);
        TextView updateDateView = (TextView) view.findViewById(R.id.site_report_update_date);
        updateDateView.setText(formatted);
    }

    public SiteReportSummaryAdapter() {
        this.summaries = CollectionsKt.emptyList();
    }

    public static final class SummaryViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public final View getView() {
            return this.view;
        }

        public SummaryViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    /**
     * Receives the id and name of the tapped summary.
     */
    public interface OnSummarySelectedListener {
        void onSummarySelected(int id, String name);
    }
}
