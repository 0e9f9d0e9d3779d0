/*
 * Shows OriginalItem values read-only, with each row using one layout that has both a text view
 * and a date view. item_type 1 shows the stored value formatted as a date. Types 2, 3 and 4 show
 * it as text whose URLs become tappable links. Any other type leaves both value views as the
 * recycled row last had them. A visibility icon marks items that are visible but hidden from
 * visible_gyousya, and only when showHiddenForOwner is set.
 */
package jp.evralin.dandoliworks.view.sites.info.adapters;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.OriginalItem;
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil;

public final class OriginalItemAdapter extends RecyclerView.Adapter<OriginalItemAdapter.ViewHolder> {

    /**
     * When true, items whose visible_gyousya is false are still treated as shown, and they get the
     * visibility icon.
     */
    private final boolean showHiddenForOwner;
    private List<OriginalItem> items;

    public OriginalItemAdapter(boolean showHiddenForOwner) {
        this.showHiddenForOwner = showHiddenForOwner;
        this.items = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.site_info_original_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        View view = holder.getItemView();
        TextView originalKey = (TextView) view.findViewById(R.id.original_key);
        if (originalKey != null) {
            originalKey.setText(items.get(position).getName());
        }
        if (items.get(position).getItem_type() == 1) {
            // The format_kanji resource string is the display pattern passed to
            // DateFormatter.formatDate together with the raw stored value.
            String displayingFormat = view.getResources().getString(R.string.format_kanji);
            TextView textValue = (TextView) view.findViewById(R.id.original_text_value);
            if (textValue != null) {
                // Date rows set the text view to GONE, while text rows set the date view to
                // INVISIBLE, so it still takes space. Both visibilities are set on every bind for
                // types 1 to 4.
                textValue.setVisibility(View.GONE);
            }
            TextView dateValue = (TextView) view.findViewById(R.id.original_date_value);
            if (dateValue != null) {
                dateValue.setVisibility(View.VISIBLE);
            }
            TextView dateValueText = (TextView) view.findViewById(R.id.original_date_value);
            if (dateValueText != null) {
                CharSequence value = items.get(position).getSite_original_value();
                String text;
                if (value == null || value.length() == 0) {
                    text = view.getResources().getString(R.string.common_no_data);
                } else {
                    text = DateFormatUtil.DateFormatter.formatDate(items.get(position).getSite_original_value(), displayingFormat);
                }
                dateValueText.setText(text);
            }
        } else if (items.get(position).getItem_type() == 2 || items.get(position).getItem_type() == 3 || items.get(position).getItem_type() == 4) {
            TextView dateValue = (TextView) view.findViewById(R.id.original_date_value);
            if (dateValue != null) {
                dateValue.setVisibility(View.INVISIBLE);
            }
            TextView textValue = (TextView) view.findViewById(R.id.original_text_value);
            if (textValue != null) {
                textValue.setVisibility(View.VISIBLE);
            }

            CharSequence value = items.get(position).getSite_original_value();
            if (value == null || value.length() == 0) {
                TextView noDataView = (TextView) view.findViewById(R.id.original_text_value);
                if (noDataView != null) {
                    noDataView.setText(view.getResources().getString(R.string.common_no_data));
                }
            } else {
                String t = items.get(position).getSite_original_value();
                String i;
                // The value is HTML-escaped first, so stored <, > and & show literally. Then each
                // regex match, a scheme followed by URL characters, becomes an anchor whose href
                // and text are the match ($0). For example, "see " followed by an https address
                // turns into "see " plus one link to that address.
                if (t != null) {
                    // Wrap URLs in anchor tags so they become clickable links
                    i = new Regex("(http://|https://|ftp://|file://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+")
                            .replace(TextUtils.htmlEncode(t), "<a href='$0'>$0</a>");
                } else {
                    i = null;
                }

                // FROM_HTML_MODE_LEGACY requires API 24 (N), so older versions use the
                // one-argument fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    TextView linkView = (TextView) view.findViewById(R.id.original_text_value);
                    if (linkView != null) {
                        Spanned spanned = Html.fromHtml(i, Html.FROM_HTML_MODE_LEGACY);
                        linkView.setText(spanned);
                    }
                } else {
                    TextView linkView = (TextView) view.findViewById(R.id.original_text_value);
                    if (linkView != null) {
                        Spanned spanned = Html.fromHtml(i);
                        linkView.setText(spanned);
                    }
                }
                TextView movementView = (TextView) view.findViewById(R.id.original_text_value);
                // Without LinkMovementMethod the anchors would render but not respond to taps. It
                // is set only when there is a value to show.
                movementView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        // Traced: visible=true, visible_gyousya=false, showHiddenForOwner=true shows the icon.
        // visible_gyousya=true hides it. visible=false hides it whatever the other two flags are.
        if (items.get(position).getVisible() && (items.get(position).getVisible_gyousya() || showHiddenForOwner)) {
            if (!items.get(position).getVisible_gyousya() && showHiddenForOwner) {
                ImageView icon = (ImageView) view.findViewById(R.id.original_visibility_icon);
                if (icon != null) {
                    icon.setVisibility(View.VISIBLE);
                }
            } else {
                ImageView icon = (ImageView) view.findViewById(R.id.original_visibility_icon);
                if (icon != null) {
                    icon.setVisibility(View.GONE);
                }
            }
        } else {
            ImageView icon = (ImageView) view.findViewById(R.id.original_visibility_icon);
            if (icon != null) {
                icon.setVisibility(View.GONE);
            }
        }
    }

    public final void setItems(List<OriginalItem> list) {
        // Copies into a new mutable list, so later changes to the caller's list do not change the
        // rows.
        this.items = CollectionsKt.toMutableList(list);
        this.notifyDataSetChanged();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
        }

        public final View getItemView() {
            return itemView;
        }
    }

}
