/*
 * Shows manager rows with a name, a company name and a delete button. setManagers replaces the
 * list and notifies the RecyclerView so rows rebind. A tap on the delete button reports the row's
 * position to OnManagerDeleteListener; the adapter removes nothing itself, so the caller must
 * supply an updated list through setManagers.
 */
package jp.evralin.dandoliworks.view.sites.info.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.Company;
import jp.evralin.dandoliworks.domain.models.Manager;

public final class ManagerAdapter extends RecyclerView.Adapter<ManagerAdapter.ManagerViewHolder> {
    /**
     * Receives the position captured when the row was bound, not the Manager object.
     */
    public interface OnManagerDeleteListener {
        void onManagerDelete(int n);
    }

    static public final class ManagerViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public ManagerViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            this.view = view;
        }

        public final View getView() {
            return this.view;
        }
    }

    /**
     * Starts empty, so no rows are shown until setManagers is called.
     */
    private List<Manager> managers = CollectionsKt.emptyList();
    private OnManagerDeleteListener deleteListener;

    public ManagerAdapter() {
        super();
    }

    @Override
    public int getItemCount() {
        return this.managers.size();
    }

    @Override
    public void onBindViewHolder(ManagerViewHolder holder, int position) {
        this.bindManagerViewHolder(holder, position);
    }

    @Override
    public ManagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createManagerViewHolder(parent, viewType);
    }

    public final OnManagerDeleteListener getDeleteListener() {
        return this.deleteListener;
    }

    public ManagerViewHolder createManagerViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.site_info_manager_delete_item, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare…lete_item, parent, false)");
        return new ManagerViewHolder(inflate);
    }

    /**
     * Keeps the caller's list and calls notifyDataSetChanged, so after a deletion each row rebinds
     * and its delete button captures its new position.
     */
    public final void setManagers(List<Manager> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        this.managers = list;
        this.notifyDataSetChanged();
    }

    public final void setDeleteListener(OnManagerDeleteListener onManagerDeleteListener) {
        this.deleteListener = onManagerDeleteListener;
    }

    public final void bindManagerViewHolder(ManagerViewHolder managerViewHolder, int i) {
        Intrinsics.checkParameterIsNotNull(managerViewHolder, "holder");
        View view = managerViewHolder.getView();
        TextView managerNameView = view.findViewById(R.id.manager_name);
        if (managerNameView != null) {
            managerNameView.setText(managers.get(i).getName());
        }
        TextView managerCompanyView = view.findViewById(R.id.manager_company);
        if (managerCompanyView != null) {
            Company company = managers.get(i).getCompany();
            // With no company, null is passed, and TextView shows that as empty text.
            managerCompanyView.setText(company != null ? company.getName() : null);
        }
        ImageView deleteButtonView = view.findViewById(R.id.manager_delete_button);
        if (deleteButtonView != null) {
            // Set again on every bind, replacing the previous row's listener; deleteListener is
            // read at tap time, so a listener set after binding still fires.
            deleteButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ManagerAdapter.OnManagerDeleteListener onManagerDeleteListener = ManagerAdapter.this.getDeleteListener();
                    if (onManagerDeleteListener != null) {
                        onManagerDeleteListener.onManagerDelete(i);
                    }
                }
            });
        }
    }
}
