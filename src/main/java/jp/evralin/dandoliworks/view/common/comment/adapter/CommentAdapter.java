/*
 * Shows each Selection's text in its own row, inflated from comment_selected_user_item. setItems
 * swaps in a whole list and redraws every row.
 */
package jp.evralin.dandoliworks.view.common.comment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.Selection;

/**
 * The recipients chosen for a comment, one name a row, as the comment screens show them.
 */
public final class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.UserViewHolder> {
    private List<Selection> items = new ArrayList<>();

    /**
     * The list is kept by reference, so later changes to it appear only after notifyDataSetChanged
     * runs again; a null list makes getItemCount throw.
     */
    public final void setItems(List<Selection> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_selected_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.selected_user_name)).setText(items.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class UserViewHolder extends RecyclerView.ViewHolder {
        public UserViewHolder(View view) {
            super(view);
        }
    }
}
