/*
 * Checks the app's date conversions between the server's forms and the screens' forms, using the
 * pattern strings from the app's resources. DateFormatUtil.formatter turns server timestamps and
 * dates into display patterns. DateFieldHelpers.Companion splits, builds and parses the kanji
 * display form and turns it back into the hyphenated server form. Its date picker starts from the
 * shown text, writes the picked day back to the field in display form, and passes the server form
 * to the listener set through setListener.
 */
package jp.evralin.dandoliworks.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.view.common.util.DateFieldHelpers;
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DateFormsTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();
    /**
     * Companion is the Kotlin companion object of DateFieldHelpers, reached from Java through this
     * static field.
     */
    private final DateFieldHelpers.Companion fields = DateFieldHelpers.Companion;

    @Test
    public void serverDatesShowInTheScreensPatterns() {
        DateFormatUtil.DateFormatter formatter = DateFormatUtil.formatter;
        // A report's or file's modified time keeps its time; a site's construction date is a day.
        assertEquals("2024/04/02 10:05", formatter.format("2024-04-02 10:05:00", res.getString(R.string.format_include_time)));
        assertEquals("2024年4月2日 10:05", formatter.format("2024-04-02 10:05:00", res.getString(R.string.format_kanji_include_time)));
        assertEquals("2024年4月1日", formatter.convert("2024-04-01", res.getString(R.string.format_kanji)));
        // formatDate drops the time part of the timestamp, so the hyphen pattern leaves only the
        // day.
        assertEquals("2024-04-01", formatter.formatDate("2024-04-01 09:00:00", res.getString(R.string.format_hyphen)));
    }

    @Test
    public void dateFieldsShowTheDisplayFormAndSendTheServerForm() {
        // As the site edit screen loads the contract date and its save button sends it back.
        List<String> ymd = fields.splitDate(DateFormatUtil.formatter.formatDate("2024-03-05 00:00:00", res.getString(R.string.format_hyphen)));
        // splitDate gives year, month and day as strings, so each part is parsed to an int before
        // toDisplayDate.
        String shown = fields.toDisplayDate(Integer.parseInt(ymd.get(0)), Integer.parseInt(ymd.get(1)), Integer.parseInt(ymd.get(2)));
        assertEquals("2024年3月5日", shown);
        assertEquals("2024-03-05", fields.toServerDate(fields.parseDisplayDate(shown)));
        assertEquals("2024年3月5日", fields.toJapaneseFormat("2024-03-05"));
        // A null date and an empty string give null rather than throwing an error.
        assertNull(fields.toJapaneseFormat(null));
        assertNull(fields.splitDate(""));
    }

    @Test
    public void thePickerStartsFromTheShownDateWritesTheDisplayFormAndHandsOnTheServerForm() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TextView field = new TextView(activity);
        field.setText("2024年3月5日");
        List<String> picked = new ArrayList<>();
        fields.showDatePicker(field.getText().toString(), field, activity);
        // The listener is set after the dialog is open and still receives the pick, as the final
        // assertion shows.
        fields.setListener(picked::add);

        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        // DatePicker counts months from zero, so month 2 here is the third month written in the
        // field's text.
        assertEquals(List.of(2024, 2, 5), List.of(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
        // Month index 3 is the fourth month, which is why the field then shows 4月 and the listener
        // receives month 04.
        dialog.updateDate(2024, 3, 20);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the callbacks queued by the button click before the field
        // and the list are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2024年4月20日", field.getText().toString());
        assertEquals(List.of("2024-04-20"), picked);
    }
}
