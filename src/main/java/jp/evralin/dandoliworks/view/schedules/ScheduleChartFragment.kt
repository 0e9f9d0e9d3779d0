/*
 * Shows one site's schedule chart from the activity-scoped ScheduleViewModel. onViewCreated builds
 * a ScheduleChartAdapter with today's date, routes its clicks to the detail, the terms dialog and
 * the milestone list, and observes cells. Each cells update redraws the chart from scheduleData
 * and refreshes the seen mark. Loading starts only while scheduleData is empty. The mitayo toggle
 * sends a set or a release request, then updates the local fields and the cached scheduleData, so
 * a later redraw keeps the change.
 */
package jp.evralin.dandoliworks.view.schedules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.view.ScheduleActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.schedules.adapters.ScheduleChartAdapter
import jp.evralin.dandoliworks.view.schedules.helpers.excelpanel.ExcelPanel
import jp.evralin.dandoliworks.viewmodel.ScheduleViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * ScheduleActivity's first screen: the site's process chart. A schedule name opens its detail, a
 * cell its terms, a milestone mark the site's milestones; the seen mark of the whole chart is
 * toggled here and its count opens who has seen it.
 */
class ScheduleChartFragment : BaseViewFragment() {
    override fun getTitle(): String = "sites"

    private lateinit var scheduleViewModel: ScheduleViewModel
    private val compositeDisposable = CompositeDisposable()
    /**
     * -1 until onCreateView reads siteId from the arguments.
     */
    private var siteId = -1
    private var siteName: String? = null
    /**
     * Local copies of the chart's mitayo flag and count. Each cells update overwrites them, and a
     * successful toggle changes them.
     */
    private var isChartMitayoDone = false
    private var chartMitayoCount = 0
    /**
     * isReady is true while a toggle request is in flight, and a second tap is ignored until it
     * ends.
     */
    private var isReady = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.title = resources.getString(R.string.title_menu_schedule)
        // arguments!! requires arguments; a missing siteId reads as 0 from getInt.
        siteId = arguments!!.getInt("siteId")
        siteName = arguments!!.getString("siteName")
        scheduleViewModel = ViewModelProviders.of(activity!!).get(ScheduleViewModel::class.java)
        App.appComponent.inject(scheduleViewModel)
        return inflater.inflate(R.layout.schedule_chart_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.schedule_chart_site_name).text = siteName
        // Today is formatted once per view creation in the same yyyy-MM-dd form the chart's dates
        // use.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).format(Date())
        val adapter = ScheduleChartAdapter(context!!, activity!!, true, true, today)
        adapter.setListener(object : ScheduleChartAdapter.Listener {
            override fun onScheduleClick(position: Int) {
                (activity as ScheduleActivity).showFragment(ScheduleDetailFragment().apply {
                    arguments = Bundle().apply {
                        putInt("siteId", siteId)
                        // position is passed through unchanged from the adapter's click.
                        putInt("position", position)
                    }
                })
            }

            override fun onCellClick(scheduleIndex: Int, status: Int) {
                ScheduleDialogFragment2().apply {
                    arguments = Bundle().apply {
                        putInt("position", scheduleIndex)
                        putInt("statusId", status)
                    }
                }.show(fragmentManager!!, "terms")
            }

            override fun onMilestoneClick() {
                // Before the milestones have loaded, a tap on the mark does nothing.
                val milestones = scheduleViewModel.milestones ?: return
                AlertDialog.Builder(context!!)
                    .setTitle(R.string.schedule_milestone)
                    .setItems(milestones.map { it.setting_date + "　" + it.text }.toTypedArray(), null)
                    .setPositiveButton(R.string.common_ok, null)
                    .show()
            }
        })
        view.findViewById<ExcelPanel>(R.id.schedule_chart_panel).setAdapter(adapter)

        scheduleViewModel.cells.observe(viewLifecycleOwner, Observer { cells ->
            val schedule = scheduleViewModel.scheduleData.value ?: return@Observer
            view.findViewById<ProgressBar>(R.id.schedule_chart_progress).visibility = View.GONE
            view.findViewById<TextView>(R.id.schedule_chart_empty).visibility =
                if (schedule.schedules.isEmpty()) View.VISIBLE else View.GONE
            // The server's state replaces the local fields on every redraw.
            isChartMitayoDone = schedule.mitayo.is_mitayo_done
            chartMitayoCount = schedule.mitayo.mitayo_count
            showChartMitayo()
            adapter.setAllData(schedule.days, schedule.schedules, cells)
        })

        view.findViewById<ImageView>(R.id.chart_mitayo).setOnClickListener { toggleChartMitayo() }
        view.findViewById<TextView>(R.id.chart_mitayo_count).setOnClickListener {
            (activity as ScheduleActivity).showFragment(SiteScheduleFragment().apply {
                arguments = Bundle().apply { putInt("siteId", siteId) }
            })
        }

        // The chart is kept in the activity's view model; coming back from a detail reuses it.
        if (scheduleViewModel.scheduleData.value == null) {
            // Milestones and schedules load independently, so a failure of one leaves the other.
            compositeDisposable.add(scheduleViewModel.loadMilestones(siteId).subscribe({}, { printError(it) }))
            compositeDisposable.add(scheduleViewModel.loadSiteSchedules(siteId, 1, null, null, null, context!!)
                .subscribe({}, { printError(it) }))
        }
    }

    private fun showChartMitayo() {
        view?.findViewById<TextView>(R.id.chart_mitayo_count)?.text =
            String.format(resources.getString(R.string.common_mitayo), chartMitayoCount)
        val mark = view?.findViewById<ImageView>(R.id.chart_mitayo)
        // Done shows the mark in its own colours; not done tints it grey.
        if (isChartMitayoDone) mark?.colorFilter = null
        else mark?.setColorFilter(ContextCompat.getColor(context!!, R.color.dndNormalGray))
    }

    private fun toggleChartMitayo() {
        if (isReady) return
        isReady = true
        val request = if (isChartMitayoDone) scheduleViewModel.releaseChartMitayo(siteId) else scheduleViewModel.setChartMitayo(siteId)
        compositeDisposable.add(request.subscribe({
            // The count changes before the flag flips, because the sign depends on the old state.
            // Example: count 5, not done, set succeeds, count becomes 6 and done becomes true.
            chartMitayoCount += if (isChartMitayoDone) -1 else 1
            isChartMitayoDone = !isChartMitayoDone
            // Written back into the cached scheduleData because the cells observer reads from
            // there; otherwise the next redraw would bring back the old state.
            scheduleViewModel.scheduleData.value?.mitayo?.apply { is_mitayo_done = isChartMitayoDone; mitayo_count = chartMitayoCount }
            showChartMitayo()
        }, { isReady = false; printError(it) }, { isReady = false }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposed in onDestroy rather than onDestroyView; the cells observer is separately tied
        // to viewLifecycleOwner.
        compositeDisposable.dispose()
    }
}
