/*
 * Inflates the site search layout through DataBindingUtil with the app theme, binds a
 * SearchFilterViewModel and follows the first date row through a pick and a clear.
 * executePendingBindings after each change applies the bound values at once, so the views can be
 * read directly. The row's children are taken by position: the date text at index 1 and the clear
 * button at index 2.
 */
package jp.evralin.dandoliworks.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.viewmodel.SearchFilterViewModel;

/**
 * The site search screen's date fields, inflated through the data-binding runtime: a field shows
 * 未選択 until a date is picked, then the date with its clear button, and the clear button empties
 * it again.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteSearchDatesBindingTest {

    @Test
    public void dateFieldShowsThePickedDateOrNotSelected() {
        Application app = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme));
        SiteSearchBinding binding = DataBindingUtil.inflate(inflater, R.layout.site_search_activity, null, false);
        // Confirms that the inflated root carries its generated binding.
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));

        SearchFilterViewModel viewModel = new SearchFilterViewModel(app);
        binding.setViewModel(viewModel);
        binding.executePendingBindings();

        LinearLayout firstRow = (LinearLayout) binding.siteSearchDates.startSelector.getChildAt(0);
        TextView firstDate = (TextView) firstRow.getChildAt(1);
        ImageButton clear = (ImageButton) firstRow.getChildAt(2);
        assertEquals("未選択", firstDate.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());

        // The month shows as it is passed in: 5 becomes 5月.
        viewModel.setFirstDate(2024, 5, 1);
        binding.executePendingBindings();
        assertEquals("2024年5月1日", firstDate.getText().toString());
        assertEquals(View.VISIBLE, clear.getVisibility());

        // The clear button's click reaches the view model, which also empties the stored date
        // parts checked below.
        clear.performClick();
        binding.executePendingBindings();
        assertEquals("未選択", firstDate.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
        assertEquals(0, viewModel.getFirstDateParts().length);
    }
}
