/*
 * Edits the custom OriginalItem values of a site and gathers every change in editedValues, keyed
 * by item id, which callers read through getEditedValues. Items of item_type 1 get the date layout
 * and every other type gets the text layout. Each bind first fills in missing map entries from the
 * items' stored values, then shows the edited value, so edits survive view recycling. Text rows
 * write back through a TextWatcher kept as the EditText's tag. Date rows write back through
 * DateClickListener, which reaches the private list and map through the static accessors.
 */
package jp.evralin.dandoliworks.view.sites.info.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.OriginalItem;
import jp.evralin.dandoliworks.view.common.util.DateFieldHelpers;

public final class OriginalEditAdapter extends RecyclerView.Adapter<OriginalEditAdapter.ViewHolder> {

    private final Context context;
    private List<OriginalItem> items;
    /**
     * setItems never clears this map, so after a list swap it can still hold entries for ids of
     * earlier items. Entries for ids that appear again keep their edited values.
     */
    private Map<Integer, String> editedValues;

    public OriginalEditAdapter(Context context) {
        this.context = context;
        items = CollectionsKt.emptyList();
        editedValues = new LinkedHashMap<>();
    }

    /**
     * The static accessors let DateClickListener, a separate class in this package, reach the
     * private fields. They return the live objects, so writes through them change this adapter's
     * state.
     */
    public static final Map<Integer, String> editedValuesOf(OriginalEditAdapter adapter) {
        return adapter.editedValues;
    }

    public static final List<OriginalItem> itemsOf(OriginalEditAdapter adapter) {
        return adapter.items;
    }

    /**
     * Returns the live map itself, not a copy. Its values are raw text, a picker date string, or
     * "" for an empty or cleared value.
     */
    public final Map<Integer, String> getEditedValues() {
        return editedValues;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 1 or 4, so this branch picks the date layout and the else
        // branch handles 4.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.site_info_edit_original_item_date, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.site_info_edit_original_item_text, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every type other than 1 becomes 4. For example, type 2 still uses the text layout and
        // gets its numeric keyboard in onBindViewHolder.
        if (items.get(position).getItem_type() == 1)
            return 1;
        else
            return 4;
    }

    /**
     * Keeps the caller's list reference as is. notifyDataSetChanged rebinds every row, and that
     * rebind also seeds map entries for any new ids.
     */
    public final void setItems(List<OriginalItem> list) {
        this.items = list;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        View view = holder.getItemView();

        // Every bind adds an entry from the stored value for any item not yet in the map, with null
        // stored as "". The map therefore always holds a key for every item.
        for (int i = 0; i < getItemCount(); i++) {
            String value = items.get(i).getSite_original_value();
            if (!editedValues.containsKey(items.get(i).getId())) {
                editedValues.put(items.get(i).getId(), value != null ? value : "");
            }
        }

        if (getItemViewType(position) == 1) {
            TextView dateKey = (TextView) view.findViewById(R.id.edit_original_date_key);
            if (dateKey != null) {
                dateKey.setText(items.get(position).getName());
            }

            // Parts 0, 1 and 2 of the split are parsed as integers and passed to formatDate in
            // that order. A null result or fewer than three parts shows the "no data" label. A
            // non-numeric part makes Integer.parseInt throw NumberFormatException.
            List<String> split = DateFieldHelpers.Companion.splitDate(editedValues.get(items.get(position).getId()));
            TextView dateValue = (TextView) view.findViewById(R.id.edit_original_date_value);
            if (dateValue != null) {
                dateValue.setText(split != null && split.size() >= 3
                        ? DateFieldHelpers.Companion.formatDate(Integer.parseInt(split.get(0)),
                        Integer.parseInt(split.get(1)), Integer.parseInt(split.get(2)))
                        : view.getResources().getString(R.string.common_no_data));
            }

            // A fresh listener is set on every bind, so a recycled row always carries the position
            // it is currently showing.
            view.setOnClickListener(new DateClickListener(view, this, position));

            // The same error view is shown or hidden on every bind. A recycled row therefore never
            // keeps an earlier item's error, and a null or empty message hides it.
            CharSequence errorMessage = items.get(position).getErrorMessage();
            if (errorMessage == null || errorMessage.length() == 0) {
                TextView dateError = (TextView) view.findViewById(R.id.edit_original_date_error);
                if (dateError != null) {
                    dateError.setVisibility(View.GONE);
                }
                return;
            }
            TextView dateError = (TextView) view.findViewById(R.id.edit_original_date_error);
            if (dateError != null) {
                dateError.setVisibility(View.VISIBLE);
            }
            TextView dateErrorText = (TextView) view.findViewById(R.id.edit_original_date_error);
            if (dateErrorText != null) {
                dateErrorText.setText(items.get(position).getErrorMessage());
            }
        } else {
            TextView textKey = (TextView) view.findViewById(R.id.edit_original_text_key);
            if (textKey != null) {
                textKey.setText(items.get(position).getName());
            }
            EditText textValue = (EditText) view.findViewById(R.id.edit_original_text_value);
            if (textValue != null) {
                // The old watcher must go before setText. Otherwise setText would fire it, and it
                // would write this item's text under the previously bound item's id, because that
                // watcher captured the old position.
                Object oldWatcher = textValue.getTag(R.id.edit_original_text_value);
                if (oldWatcher instanceof TextWatcher) {
                    textValue.removeTextChangedListener((TextWatcher) oldWatcher);
                }
                // The seeding loop above guarantees a key for every item, so this shows the edited
                // value rather than the stored one.
                textValue.setText(editedValues.get(items.get(position).getId()));
            }
            // Input type is reset on each bind because a recycled EditText keeps its last setting.
            // Type 2 gets a numeric keyboard and all other types get plain text.
            if (items.get(position).getItem_type() == 2) {
                EditText numberInput = (EditText) view.findViewById(R.id.edit_original_text_value);
                if (numberInput != null) {
                    numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } else {
                EditText textInput = (EditText) view.findViewById(R.id.edit_original_text_value);
                if (textInput != null) {
                    textInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    // Like DateClickListener, this uses remove-then-put, which moves the key to
                    // the end of the map's iteration order on every keystroke.
                    editedValues.remove(Integer.valueOf(items.get(position).getId()));
                    editedValues.put(items.get(position).getId(), editable.toString());
                }
            };
            EditText watchedInput = (EditText) view.findViewById(R.id.edit_original_text_value);
            watchedInput.addTextChangedListener(textWatcher);
            // The tag is stored under the EditText's own id so the next bind of this view can find
            // and detach this watcher.
            watchedInput.setTag(R.id.edit_original_text_value, textWatcher);

            CharSequence errorMessage = items.get(position).getErrorMessage();
            if (errorMessage == null || errorMessage.length() == 0) {
                TextView textError = (TextView) view.findViewById(R.id.edit_original_text_error);
                if (textError != null) {
                    textError.setVisibility(View.GONE);
                }
                return;
            }
            TextView textError = (TextView) view.findViewById(R.id.edit_original_text_error);
            if (textError != null) {
                textError.setVisibility(View.VISIBLE);
            }
            TextView textErrorText = (TextView) view.findViewById(R.id.edit_original_text_error);
            if (textErrorText != null) {
                textErrorText.setText(items.get(position).getErrorMessage());
            }
        }

    }

    /**
     * Keeps the inflated row root and returns it from getItemView. It is the same view passed to
     * the superclass constructor.
     */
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
