/*
 * Handles taps on inspection rows in a schedule sheet by opening MainActivity for the tapped
 * inspection. The inspections list must line up with adapter positions, because the position picks
 * the inspection whose id and schedule name are sent along with the site's id and name.
 */
package jp.evralin.dandoliworks.view.schedules

import android.content.Intent
import android.view.View
import jp.evralin.dandoliworks.domain.models.Inspection
import jp.evralin.dandoliworks.domain.models.ScheduleData
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.schedules.adapters.ScheduleSheetAdapter

class InspectionItemClickListener(
        private val rootView: View,
        private val fragment: ScheduleDetailFragment,
        private val inspections: List<Inspection>,
        private val scheduleData: ScheduleData
) : ScheduleSheetAdapter.OnSheetClickListener {
    override fun onItemClick(position: Int) {
        val intent = Intent(rootView.context, MainActivity::class.java)
        intent.putExtra("siteId", scheduleData.site_id)
        intent.putExtra("siteName", scheduleData.site_name)
        // An out-of-range position throws here before any activity is started.
        intent.putExtra("siteInspectionId", inspections[position].id)
        intent.putExtra("position", position)
        intent.putExtra("constructionName", inspections[position].site_schedule_name)
        // Started through the fragment with request code 99, so the result comes back to that
        // fragment's onActivityResult.
        fragment.startActivityForResult(intent, 99)
    }
}
