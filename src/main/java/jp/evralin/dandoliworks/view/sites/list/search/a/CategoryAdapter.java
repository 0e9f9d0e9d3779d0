/*
 * Shows the site search categories as a RecyclerView list and reports which category was tapped.
 * Each holder's view is inflated in inflateItem, which also attaches the click handler, and
 * bindItem fills it from the category at its position: the name, the chosen value label, a check
 * or tinted chevron icon, and the office icon. The adapter keeps the caller's list by reference.
 * updateSelectedValue edits an element of that list in place, so the row shows the new label only
 * once it is bound again.
 */
package jp.evralin.dandoliworks.view.sites.list.search.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.sites.list.search.SiteSearchCategory;
import jp.evralin.dandoliworks.viewmodel.SiteMasterType;

/**
 * 現場検索画面で使用するカテゴリーリストAdapter
 */
public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    /**
     * May be null, and clicks are then ignored; it is read when a click happens, so a listener set
     * later still applies to rows already created.
     */
    private CategorySelectListener listener;
    private List<SiteSearchCategory> categories;
    /**
     * When true, the row whose id equals the OFFICE code shows its visibility icon, and every
     * other row keeps it hidden.
     */
    private boolean showOfficeIcon;

    /**
     * @param categories カテゴリーデータリスト
     */
    public CategoryAdapter(List<SiteSearchCategory> categories, boolean showOfficeIcon) {
        super();
        this.categories = categories;
        this.showOfficeIcon = showOfficeIcon;
    }

    /**
     * Finds the first category with the given id, sets its chosen label and returns its position.
     * When no id matches, selected stays null and indexOf(null) gives -1, since a null element
     * would already have failed in the loop.
     */
    public final int updateSelectedValue(int categoryId, String labelText) {
        SiteSearchCategory selected = null;
        for (SiteSearchCategory category : categories) {
            if (category.getCategoryId() == categoryId) {
                selected = category;
                break;
            }
        }
        if (selected != null) {
            selected.setSelectedValueLabel(labelText);
        }
        return categories.indexOf(selected);
    }

    public final CategorySelectListener getListener() {
        return listener;
    }

    public final void setListener(CategorySelectListener listener) {
        this.listener = listener;
    }

    public ViewHolder inflateItem(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.site_search_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.getView().setOnClickListener(v -> {
            // 選択したカテゴリータイプを返す
            int adapterPosition = viewHolder.getAdapterPosition();
            CategorySelectListener currentListener = getListener();
            // The position is looked up at click time rather than captured when the holder is
            // created, because a holder is reused for different rows; NO_POSITION means the row is
            // no longer in the adapter's data, and the click is dropped.
            if (currentListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                currentListener.onCategorySelected(categories.get(adapterPosition).getCategoryId());
            }
        });

        return viewHolder;
    }

    public void bindItem(ViewHolder holder, int position) {
        View view = holder.getView();

        // カテゴリー名
        TextView categoryName = (TextView) view.findViewById(R.id.search_category_name);
        if (categoryName != null) {
            categoryName.setText(categories.get(position).getLabel());
        }

        // 選択ラベル
        TextView selectedValueLabel = (TextView) view.findViewById(R.id.selected_value_label);
        if (selectedValueLabel != null) {
            String labelText = categories.get(position).getSelectedValueLabel();
            // A null chosen label is shown as empty text, which the length check below treats as
            // nothing chosen.
            selectedValueLabel.setText(labelText == null ? "" : labelText);
        }
        ImageView visibilityIcon = (ImageView) view.findViewById(R.id.search_category_visibility_icon);
        if (visibilityIcon != null) {
            // Hidden first for every row because holders are recycled; only the office branch
            // below shows it again.
            visibilityIcon.setVisibility(View.GONE);
        }
        TextView selectedLabelView = (TextView) view.findViewById(R.id.selected_value_label);
        // Reads back the text set just above, so the icon matches this row's label rather than one
        // left over from an earlier binding.
        if (selectedLabelView.getText().length() > 0) {
            ImageButton statusIcon = (ImageButton) view.findViewById(R.id.select_status_icon);
            if (statusIcon != null) {
                statusIcon.setImageResource(R.drawable.ic_checked_15);
                // Removes any blue tint that a recycled holder kept from the chevron state.
                statusIcon.clearColorFilter();
            }
        } else {
            ImageButton statusIcon = (ImageButton) view.findViewById(R.id.select_status_icon);
            if (statusIcon != null) {
                statusIcon.setImageResource(R.drawable.ic_chevron_right);
            }
            ImageButton tintedStatusIcon = (ImageButton) view.findViewById(R.id.select_status_icon);
            if (tintedStatusIcon != null) {
                tintedStatusIcon.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.DndBlueBtn));
            }
        }

        if (showOfficeIcon && categories.get(position).getCategoryId() == SiteMasterType.OFFICE.getCode()) {
            ImageView officeIcon = (ImageView) view.findViewById(R.id.search_category_visibility_icon);
            if (officeIcon != null) {
                officeIcon.setVisibility(View.VISIBLE);
            }
        } else if (!showOfficeIcon && categories.get(position).getCategoryId() == SiteMasterType.OFFICE.getCode()) {
            ImageView officeIcon = (ImageView) view.findViewById(R.id.search_category_visibility_icon);
            if (officeIcon != null) {
                officeIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    /**
     * ViewHolder class.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public final View getView() {
            return view;
        }
    }

    /**
     * カテゴリー選択イベントリスナー
     */
    public interface CategorySelectListener {
        void onCategorySelected(int categoryId);
    }
}
