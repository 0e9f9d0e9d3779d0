/*
 * Binds a list of inspections to rows that show each inspection's title, schedule name, approval
 * status label and a coloured status dot. Items come in through setInspectionData, which copies
 * the list and refreshes the view, or through setItemList, which only swaps the reference. Status
 * labels are read from approvalStatusList using the ApprovalStatus code as the list index, so that
 * list must contain an entry at every code that can appear. A row tap is forwarded to the optional
 * Listener along with the position the row had when it was bound.
 */
package jp.evralin.dandoliworks.view.inspection.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.Inspection;
import jp.evralin.dandoliworks.domain.repositories.response.SiteInspectionApprovalStatus;
import jp.evralin.dandoliworks.viewmodel.ApprovalStatus;

public final class InspectionAdapter extends RecyclerView.Adapter<InspectionAdapter.ViewHolder> {

    /**
     * Receives the adapter position captured when the tapped row was last bound.
     */
    public interface Listener {
        void onClick(int position);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {

        private final View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public final View getView() {
            return this.view;
        }

    }

    /**
     * Starts as an empty mutable list so that clearInspectionData works before any data is set.
     */
    private List<Inspection> itemList;
    /**
     * Empty until setApprovalStatus is called, and every label lookup indexes into it, so it must
     * be filled before any row with a recognised status is bound.
     */
    private List<SiteInspectionApprovalStatus> approvalStatusList;
    private Listener listener;

    public InspectionAdapter() {
        this.itemList = new ArrayList<>();
        this.approvalStatusList = CollectionsKt.emptyList();
    }

    public final Listener getListener() {
        return this.listener;
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final List<Inspection> getItemList() {
        return this.itemList;
    }

    public final void setItemList(List<Inspection> itemList) {
        // Stores the given reference as is without notifying the RecyclerView, so callers must
        // trigger the refresh themselves.
        this.itemList = (List)itemList;
    }

    public final void setApprovalStatus(List<SiteInspectionApprovalStatus> approvalStatus) {
        // Does not refresh, so rows already on screen keep their old labels until they are bound
        // again.
        this.approvalStatusList = (List)approvalStatus;
    }

    public final void setInspectionData(List<Inspection> inspectionList) {
        // toMutableList makes a separate mutable copy, so later edits to the caller's list do not
        // reach the adapter, and clear() here cannot touch the caller's list.
        this.itemList = (List)CollectionsKt.toMutableList((Collection)inspectionList);
        this.notifyDataSetChanged();
    }

    public final void clearInspectionData() {
        this.itemList.clear();
        this.notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.itemList.size();
    }

    public InspectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inspection_list_item, parent, false);
        return new ViewHolder(view);
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        View view = holder.getView();
        TextView textView = (TextView)view.findViewById(R.id.inspection_name);
        if (textView != null) {
            textView.setText(((Inspection)this.itemList.get(position)).getTitle());
        }

        // Nullable, and a null status falls through to the final branch below.
        Integer approvalStatus = ((Inspection)this.itemList.get(position)).getApproval_status();
        ImageView statusDot;
        Context context;
        ApprovalStatus status;
        int colorRes;
        // A null or unmatched status clears the label and the dot's colour, so a recycled row does
        // not keep the previous row's text and colour.
        if (approvalStatus != null && approvalStatus == ApprovalStatus.UN_APPLIED.getCode()) {
            textView = (TextView)view.findViewById(R.id.inspection_status_text);
            if (textView != null) {
                textView.setText(((SiteInspectionApprovalStatus)this.approvalStatusList.get(ApprovalStatus.UN_APPLIED.getCode())).getName());
            }
            // Unlike the text views, the dot is used without a null check, so the row layout must
            // contain it.
            statusDot = (ImageView)view.findViewById(R.id.inspection_status_dot);
            context = view.getContext();
            status = ApprovalStatus.UN_APPLIED;
            colorRes = status.getColorRes();
            // getColorRes yields a resource id, which ContextCompat turns into a colour int for
            // this context before it is used as the tint.
            statusDot.setColorFilter(ContextCompat.getColor(context, colorRes));
        } else if (approvalStatus != null && approvalStatus == ApprovalStatus.APPLYING.getCode()) {
            textView = (TextView)view.findViewById(R.id.inspection_status_text);
            if (textView != null) {
                textView.setText(((SiteInspectionApprovalStatus)this.approvalStatusList.get(ApprovalStatus.APPLYING.getCode())).getName());
            }
            statusDot = (ImageView)view.findViewById(R.id.inspection_status_dot);
            context = view.getContext();
            status = ApprovalStatus.APPLYING;
            colorRes = status.getColorRes();
            statusDot.setColorFilter(ContextCompat.getColor(context, colorRes));
        } else if (approvalStatus != null && approvalStatus == ApprovalStatus.APPROVED.getCode()) {
            textView = (TextView)view.findViewById(R.id.inspection_status_text);
            if (textView != null) {
                textView.setText(((SiteInspectionApprovalStatus)this.approvalStatusList.get(ApprovalStatus.APPROVED.getCode())).getName());
            }
            statusDot = (ImageView)view.findViewById(R.id.inspection_status_dot);
            context = view.getContext();
            status = ApprovalStatus.APPROVED;
            colorRes = status.getColorRes();
            statusDot.setColorFilter(ContextCompat.getColor(context, colorRes));
        } else if (approvalStatus != null && approvalStatus == ApprovalStatus.REMAND.getCode()) {
            textView = (TextView)view.findViewById(R.id.inspection_status_text);
            if (textView != null) {
                textView.setText(((SiteInspectionApprovalStatus)this.approvalStatusList.get(ApprovalStatus.REMAND.getCode())).getName());
            }

            statusDot = (ImageView)view.findViewById(R.id.inspection_status_dot);
            context = view.getContext();
            status = ApprovalStatus.REMAND;
            colorRes = status.getColorRes();
            statusDot.setColorFilter(ContextCompat.getColor(context, colorRes));
        } else {
            textView = (TextView)view.findViewById(R.id.inspection_status_text);
            if (textView != null) {
                textView.setText("");
            }
            statusDot = (ImageView)view.findViewById(R.id.inspection_status_dot);
            statusDot.clearColorFilter();
        }

        // A new listener replaces the old one on every bind, so a recycled row never reports its
        // previous position. The listener field is read at click time, which means a listener set
        // after binding still receives the click.
        view.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        InspectionAdapter.Listener currentListener = InspectionAdapter.this.listener;
                        if (currentListener != null) {
                            currentListener.onClick(position);
                        }

                    }
                }));
        // Set after the status branches and null-checked, so a layout without this view still
        // binds.
        TextView constructionNameView = (TextView)view.findViewById(R.id.construction_name);
        if (constructionNameView != null) {
            constructionNameView.setText(((Inspection)this.itemList.get(position)).getSite_schedule_name());
        }

    }
}
