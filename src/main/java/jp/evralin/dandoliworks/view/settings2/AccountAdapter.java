/*
 * Shows account entries as rows with a main name line and a bracketed location line, from a list
 * given at construction. bindAccount uses the office name as the main line when it is present and
 * non-empty, and otherwise the company name; the location line then carries the place name alone
 * or the company and place joined by a slash. The constructor requires both the list and the
 * parent string to be non-null.
 */
package jp.evralin.dandoliworks.view.settings2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.office.NameItem;

import kotlin.jvm.internal.Intrinsics;

public final class AccountAdapter extends RecyclerView.Adapter {

    /**
     * Set only in the constructor; no setter replaces it, and the null check there means reads
     * need no null guard.
     */
    private List<NameItem> items;
    private final String parent;

    public static final class AccountViewHolder extends RecyclerView.ViewHolder {

        private final View view;

        public AccountViewHolder(View view2) {
            super(view2);
            Intrinsics.checkParameterIsNotNull(view2, "view");
            this.view = view2;
        }

        public final View getView() {
            return this.view;
        }
    }

    /**
     * Every row uses the same layout; the view type is not read.
     */
    public AccountViewHolder createAccountViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.settings_account_recycler_item, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "view");
        return new AccountViewHolder(inflate);
    }

    // Without an office name: "(place)"; otherwise "(company/place)".
    public void bindAccount(AccountViewHolder accountViewHolder, int i) {
        Intrinsics.checkParameterIsNotNull(accountViewHolder, "holder");
        View view2 = accountViewHolder.getView();
        // A null or empty office name picks the first branch. Example: office "", company "A",
        // place "B" shows name "A" and place "(B)"; office "X" with the same company and place
        // shows name "X" and place "(A/B)".
        CharSequence officeName = this.items.get(i).getOfficeName();
        // Starts as the opening bracket for the no-office case, and becomes '/' once the bracket
        // and company name are already in the builder.
        char separator = '(';
        TextView placeText;
        StringBuilder builder;
        if (officeName == null || officeName.length() == 0) {
            TextView textView = (TextView) view2.findViewById(R.id.name_text);
            Intrinsics.checkExpressionValueIsNotNull(textView, "name_text");
            textView.setText(this.items.get(i).getCompanyName());
            placeText = (TextView) view2.findViewById(R.id.place_text);
            Intrinsics.checkExpressionValueIsNotNull(placeText, "place_text");
            builder = new StringBuilder();
        } else {
            TextView textView2 = (TextView) view2.findViewById(R.id.name_text);
            Intrinsics.checkExpressionValueIsNotNull(textView2, "name_text");
            textView2.setText(this.items.get(i).getOfficeName());
            placeText = (TextView) view2.findViewById(R.id.place_text);
            Intrinsics.checkExpressionValueIsNotNull(placeText, "place_text");
            builder = new StringBuilder();
            builder.append('(');
            builder.append(this.items.get(i).getCompanyName());
            separator = '/';
        }
        // Both branches meet here, appending the separator, the place name and the closing bracket
        // to whatever the builder already holds.
        placeText.setText(builder.append(separator).append(this.items.get(i).getPlaceName()).append(')').toString());
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindAccount((AccountViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createAccountViewHolder(viewGroup, i);
    }

    /**
     * Both arguments are checked for null before being stored.
     */
    public AccountAdapter(List<NameItem> list, String str) {
        Intrinsics.checkParameterIsNotNull(list, "items");
        Intrinsics.checkParameterIsNotNull(str, "parent");
        this.parent = str;
        this.items = list;
    }
}
