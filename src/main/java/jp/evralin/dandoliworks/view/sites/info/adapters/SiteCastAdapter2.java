/*
 * Lists SiteCast entries with the user name and company name, and reports a tap on a row to an
 * optional SiteCastClickListener as the cast's id. The list and the listener are both set from
 * outside. setSiteCasts does not notify the adapter, so a new list is drawn only when the caller
 * or RecyclerView triggers a rebind.
 */
package jp.evralin.dandoliworks.view.sites.info.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.collections.CollectionsKt;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.SiteCast;

public final class SiteCastAdapter2 extends RecyclerView.Adapter<SiteCastAdapter2.ViewHolder> {

    private SiteCastClickListener listener;
    private List<SiteCast> siteCasts = CollectionsKt.emptyList();

    /**
     * Receives the SiteCast id rather than the adapter position.
     */
    public interface SiteCastClickListener {
        void onSiteCastSelected(int siteCastId);
    }

    public final SiteCastClickListener getListener() {
        return listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.site_info_site_cast_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return siteCasts.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        View view = holder.getItemView();
        TextView siteCastName = (TextView) view.findViewById(R.id.site_cast_name);
        // These views are used without null checks, so the row layout must contain site_cast_name
        // and site_cast_company.
        siteCastName.setText(siteCasts.get(position).getUser_name());
        TextView siteCastCompany = (TextView) view.findViewById(R.id.site_cast_company);
        siteCastCompany.setText(siteCasts.get(position).getCompany_name());

        ((LinearLayout) view.findViewById(R.id.site_cast_linear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // The listener is read at tap time, not bind time, so one set after binding still
                // receives taps. While it is null, taps are ignored. The captured position indexes
                // whichever list is held at tap time.
                SiteCastClickListener l = getListener();
                if (l != null)
                    l.onSiteCastSelected(siteCasts.get(position).getId());
            }
        });
    }

    /**
     * Stores the reference and does not call notifyDataSetChanged.
     */
    public final void setSiteCasts(List<SiteCast> siteCastList) {
        this.siteCasts = siteCastList;
    }

    public final void setListener(SiteCastClickListener listener) {
        this.listener = listener;
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public final View getItemView() {
            return itemView;
        }
    }

}
