/*
 * Adapts a three-argument Kotlin function to DatePickerDialog's date-set callback. Each pick calls
 * the function once with year, month and day, in that order, boxed as Integer values.
 */
package jp.evralin.dandoliworks.view.file_managers.search;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import kotlin.jvm.functions.Function3;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
   final Function3 callback;

   @Override
   public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
      // the picker's month is 0-based, the callback takes it 1-based
      this.callback.invoke(year, month + 1, dayOfMonth);
   }

   DateSetListener(Function3 callback) {
      super();
      this.callback = callback;
   }
}
