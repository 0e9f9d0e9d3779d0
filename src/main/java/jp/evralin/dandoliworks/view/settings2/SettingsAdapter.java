/*
 * Shows a settings menu from a list of strings, where position 5 is a special row showing its
 * label together with the app's version name and version code, and every other row is a plain
 * clickable label. getItemViewType maps position 5 to type 2 and all others to type 1;
 * onCreateViewHolder picks the layout by that type and attaches a click handler only to type 1
 * rows, so the version row reports no clicks. Taps pass the holder's current adapter position to
 * an optional listener. The list and a Context come from the constructor, and the Context is used
 * to read the package info.
 */
package jp.evralin.dandoliworks.view.settings2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.evralin.dandoliworks.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsAdapter extends RecyclerView.Adapter {

    /**
     * Companion has only a private constructor and a marker constructor, and no other members.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Optional; when it is null, taps on plain rows do nothing.
     */
    private SettingsClickListener listener;
    private final Context context;
    private List<String> items;

    public interface SettingsClickListener {
        void onItemClick(int i);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class SettingsViewHolder extends RecyclerView.ViewHolder {

        private final View view;

        public SettingsViewHolder(View view2) {
            super(view2);
            Intrinsics.checkParameterIsNotNull(view2, "view");
            this.view = view2;
        }

        public final View getView() {
            return this.view;
        }
    }

    public final void setListener(SettingsClickListener settingsClickListener) {
        this.listener = settingsClickListener;
    }

    public final SettingsClickListener getListener() {
        return this.listener;
    }

    /**
     * Here i is the view type from getItemViewType, not a position; any type other than 2 gets the
     * plain layout with a click handler.
     */
    public SettingsViewHolder createSettingsViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        if (i != 2) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.settings_recycler_item, viewGroup, false);
            Intrinsics.checkExpressionValueIsNotNull(inflate, "view");
            final SettingsViewHolder settingsViewHolder = new SettingsViewHolder(inflate);
            settingsViewHolder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    try {
                        SettingsClickListener settingsClickListener = SettingsAdapter.this.getListener();
                        if (settingsClickListener != null) {
                            // The position is read at tap time, so it reflects where the holder
                            // sits now rather than where it was created; RecyclerView.NO_POSITION
                            // (-1) for an unbound holder is passed on unchanged.
                            settingsClickListener.onItemClick(settingsViewHolder.getAdapterPosition());
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // Clicks on an invalid position are ignored.
                    }
                }
            });
            return settingsViewHolder;
        }
        // Type 2 rows get the layout with a title and a content field, and no click handler is
        // attached.
        View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.settings_recycler_item_with_text, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate2, "view");
        return new SettingsViewHolder(inflate2);
    }

    public void bindSettingsItem(SettingsViewHolder settingsViewHolder, int i) {
        TextView textView;
        Object obj;
        Intrinsics.checkParameterIsNotNull(settingsViewHolder, "holder");
        try {
            View view = settingsViewHolder.getView();
            // This test mirrors getItemViewType, so each branch looks up ids from the layout
            // chosen for that row; the two position checks must change together.
            if (i == 5) {
                TextView textView2 = (TextView) view.findViewById(R.id.settings_item_with_text_title);
                Intrinsics.checkExpressionValueIsNotNull(textView2, "view.settings_item_with_text_title");
                textView2.setText(this.items.get(i));
                // Flags 0 asks for basic package info. Example: versionName "2.1" with versionCode
                // 35 is shown as "2.1 (35)".
                PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                StringBuilder sb = new StringBuilder();
                sb.append(packageInfo.versionName);
                sb.append(" (");
                sb.append(packageInfo.versionCode);
                sb.append(")");
                obj = sb.toString();
                textView = (TextView) view.findViewById(R.id.settings_item_with_text_content);
                Intrinsics.checkExpressionValueIsNotNull(textView, "view.settings_item_with_text_content");
            } else {
                TextView textView3 = (TextView) view.findViewById(R.id.settings_item_text);
                Intrinsics.checkExpressionValueIsNotNull(textView3, "view.settings_item_text");
                obj = this.items.get(i);
                textView = textView3;
            }
            textView.setText((CharSequence) obj);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Only position 5 gets type 2, so with fewer than six items no row uses the version
        // layout.
        return i != 5 ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindSettingsItem((SettingsViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSettingsViewHolder(viewGroup, i);
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is not checked at run time, so the original throwable is thrown unchanged;
        // the RuntimeException return type lets callers write "throw rethrow(th)" so the compiler
        // sees the method end there.
        throw (T) thrown;
    }

    /**
     * Both arguments are checked for null before being stored.
     */
    public SettingsAdapter(List<String> list, Context context2) {
        Intrinsics.checkParameterIsNotNull(list, "items");
        Intrinsics.checkParameterIsNotNull(context2, "context");
        this.context = context2;
        this.items = list;
    }
}
