/*
 * Connects DatePickerDialog to a Kotlin callback that takes three arguments. When the user
 * confirms a date, onDateSet passes on the year, the month shifted to 1–12 and the day; picking
 * month index 2 reaches the callback as 3.
 */
package jp.evralin.dandoliworks.view.sites.list.search;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

final class DateSetListener implements DatePickerDialog.OnDateSetListener
{
	final Function3<? super Integer, ? super Integer, ? super Integer, Unit> callback;

	@Override
	public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
	{
		// DatePicker months are zero-based
		callback.invoke(year, month + 1, dayOfMonth);
	}

	DateSetListener(Function3<? super Integer, ? super Integer, ? super Integer, Unit> callback)
	{
		this.callback = callback;
	}
}
