/*
 * Lists comment recipients, showing each one's name and, in brackets, its company name, capped at
 * the first ten entries. setToList replaces the list without notifying the RecyclerView, so rows
 * change only after the adapter is told to refresh. Rows are plain text, with no click handling.
 */
package jp.evralin.dandoliworks.view.sites.info.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.Company;
import jp.evralin.dandoliworks.domain.models.To;

public final class CommentToAdapter extends RecyclerView.Adapter<CommentToAdapter.ToViewHolder> {
    static public final class ToViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public ToViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            this.view = view;
        }

        public final View getView() {
            return this.view;
        }
    }

    /**
     * Starts empty, so no rows are shown until setToList is called.
     */
    private List<To> toList = CollectionsKt.emptyList();

    public CommentToAdapter() {
        super();
    }

    // At most the first ten recipients are shown
    @Override
    public int getItemCount() {
        // Example: 12 recipients give subList(0, 10), so 10 rows; exactly 10 also give 10; 7 give
        // 7.
        return (this.toList.size() >= 10 ? this.toList.subList(0, 10) : this.toList).size();
    }

    @Override
    public void onBindViewHolder(ToViewHolder holder, int position) {
        this.bindToViewHolder(holder, position);
    }

    @Override
    public ToViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createToViewHolder(parent, viewType);
    }

    public ToViewHolder createToViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.site_comment_to_item, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare…t_to_item, parent, false)");
        return new ToViewHolder(inflate);
    }

    /**
     * Keeps the caller's list reference and triggers no rebind.
     */
    public final void setToList(List<To> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        this.toList = list;
    }

    public void bindToViewHolder(ToViewHolder toViewHolder, int i) {
        Intrinsics.checkParameterIsNotNull(toViewHolder, "holder");
        View view = toViewHolder.getView();
        // Only positions 0 to 9 reach this bind because of the cap in getItemCount, so later
        // entries are never read.
        TextView textView = view.findViewById(R.id.comment_name);
        if (textView != null) {
            textView.setText(toList.get(i).getName());
        }
        TextView textView2 = view.findViewById(R.id.comment_company);
        if (textView2 != null) {
            // The company text is built in three steps: "(", then the name, then ")". setText
            // comes first so text left by a recycled holder is cleared before the appends. With no
            // company or company name, the middle append gets an empty string.
            textView2.setText("(");
        }
        TextView textView3 = view.findViewById(R.id.comment_company);
        if (textView3 != null) {
            Company company = toList.get(i).getCompany();
            // A company named N yields "(N)"; a recipient with no company, or a company without a
            // name, yields "()".
            textView3.append(company != null && company.getName() != null ? company.getName() : "");
        }
        TextView textView4 = view.findViewById(R.id.comment_company);
        if (textView4 != null) {
            textView4.append(")");
        }
    }
}
