/*
 * Opens the date picker for one date row of the edit list and records the chosen date in the
 * adapter's edited-values map. On click it reads the row's current date text and hands it, the
 * same TextView and the row's context to DateFieldHelpers.showDatePicker. It then gives
 * DateFieldHelpers.setListener a callback that replaces the map entry keyed by the id of the item
 * at the captured position. Choosing the localized "no data" label stores an empty string instead
 * of the label.
 */
package jp.evralin.dandoliworks.view.sites.info.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.common.util.DateFieldHelpers;

final class DateClickListener implements View.OnClickListener {
    final View view;
    final OriginalEditAdapter adapter;
    /**
     * Captured when the row is bound, but used only when a date is chosen, so it indexes whatever
     * list the adapter holds at that moment.
     */
    final int position;

    DateClickListener(View view, OriginalEditAdapter adapter, int position) {
        this.view = view;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View clicked) {
        TextView dateValue = (TextView) view.findViewById(R.id.edit_original_date_value);
        String currentText = dateValue.getText().toString();
        TextView dateValueView = (TextView) view.findViewById(R.id.edit_original_date_value);
        Context context = view.getContext();
        DateFieldHelpers.Companion.showDatePicker(currentText, dateValueView, context);
        DateFieldHelpers.Companion.setListener(new DateFieldHelpers.Companion.DateSelectionListener() {
            @Override
            public void onDateSelected(String date) {
                Context viewContext = view.getContext();
                // Compares against the same "no data" resource string the adapter shows for an
                // unset date, so the label text itself never ends up in the map.
                if (!date.equals(viewContext.getResources().getString(R.string.common_no_data))) {
                    // Removing before putting moves the key to the end of the LinkedHashMap's
                    // insertion order; a plain put would only replace the value in place.
                    OriginalEditAdapter.editedValuesOf(adapter)
                            .remove(Integer.valueOf(OriginalEditAdapter.itemsOf(adapter).get(position).getId()));
                    OriginalEditAdapter.editedValuesOf(adapter).put(OriginalEditAdapter.itemsOf(adapter).get(position).getId(), date);
                } else {
                    OriginalEditAdapter.editedValuesOf(adapter)
                            .remove(Integer.valueOf(OriginalEditAdapter.itemsOf(adapter).get(position).getId()));
                    OriginalEditAdapter.editedValuesOf(adapter).put(OriginalEditAdapter.itemsOf(adapter).get(position).getId(), "");
                }
            }
        });
    }

}
