/*
 * Edits one line of a construction report taken from the whole line list passed in, so the
 * previous and next buttons can step through the lines without leaving. The fragment-scoped
 * SiteReportDetailViewModel holds the shown line and is bound to the layout. Date and time fields
 * write through pickers into it. Save and delete send it with siteId and reportId; a saved result
 * shows the saved note, and a deleted one returns to the report.
 */
package jp.evralin.dandoliworks.view.sites.report.detail

import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.binding.ReportItemBinding
import jp.evralin.dandoliworks.domain.models.ReportDetail
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.util.DateFieldHelpers
import jp.evralin.dandoliworks.viewmodel.SiteReportDetailViewModel

/**
 * One line of a construction report in its own screen (opened from a row of SiteReportFragment):
 * the line shown through ReportItemBinding, saved or deleted through SiteReportDetailViewModel.
 */
class SiteReportDetailFragment : BaseViewFragment() {
    private lateinit var binding: ReportItemBinding
    private lateinit var siteReportDetailVm: SiteReportDetailViewModel
    private var siteId = -1
    private var reportId = -1
    private var siteName = ""
    /**
     * Index into details of the shown line; the step buttons keep it from 0 to size - 1.
     */
    private var position = 0
    private lateinit var details: ArrayList<ReportDetail>
    private val compositeDisposable by lazy { CompositeDisposable() }

    override fun getTitle(): String {
        return "sites"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The keys SiteReportFragment puts in: the whole line list and the tapped position.
        siteId = requireArguments().getInt("siteId")
        reportId = requireArguments().getInt("reportId")
        // The list argument is required; without it this throws.
        details = requireArguments().getParcelableArrayList<ReportDetail>("reportDetailList")!!
        position = requireArguments().getInt("reportPosition")
        // A missing site name becomes an empty string.
        siteName = requireArguments().getString("siteName") ?: ""

        binding = DataBindingUtil.inflate(inflater, R.layout.site_report_detail, container, false)
        // Scoped to this fragment, so each opening starts with a fresh view model.
        siteReportDetailVm = ViewModelProviders.of(this).get(SiteReportDetailViewModel::class.java)
        App.appComponent.inject(siteReportDetailVm)
        // Editable by the same role the report editor reads (SiteReportFragment.loadRoles).
        siteReportDetailVm.setEditable(((activity as MainActivity).appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse).sites.roles.site_construction_report_edit!!)
        // The line, the site name and the line count, from which the view model builds its header.
        siteReportDetailVm.loadDetail(details[position], siteName, details.size)
        // Lets the binding follow the view model's LiveData fields.
        binding.lifecycleOwner = this
        binding.setViewModel(siteReportDetailVm)

        binding.root.findViewById<Button>(R.id.report_detail_save_button).setOnClickListener { saveDetail() }
        binding.root.findViewById<Button>(R.id.report_detail_delete_button).setOnClickListener { deleteDetail() }
        // With 3 lines, previous does nothing at 0 and next does nothing at 2.
        binding.previousButton.setOnClickListener { if (position > 0) showLine(position - 1) }
        binding.nextButton.setOnClickListener { if (position < details.size - 1) showLine(position + 1) }
        binding.removeImageButton.setOnClickListener { siteReportDetailVm.clearDateTime() }
        // The date and time fields open their pickers.
        binding.dateText.setOnClickListener {
            DateFieldHelpers.showDatePicker(siteReportDetailVm.currentDate, binding.dateText, requireContext())
            // The listener is registered again on each tap.
            DateFieldHelpers.setListener(object : DateFieldHelpers.Companion.DateSelectionListener {
                override fun onDateSelected(date: String) {
                    // The picked date is split on dashes into three parts, read as year, month and
                    // day in that order.
                    val ymd = date.split("-")
                    siteReportDetailVm.setDate(ymd[0].toInt(), ymd[1].toInt(), ymd[2].toInt())
                }
            })
        }
        binding.timeText.setOnClickListener {
            // Seeds the picker from the current time, or nowTime when that is null or empty, split
            // on a colon into hour and minute.
            val hm = (siteReportDetailVm.currentTime.takeUnless { it.isNullOrEmpty() } ?: siteReportDetailVm.nowTime).split(":")
            // The last argument makes the picker use a 24-hour clock.
            TimePickerDialog(requireContext(), { _, hour, minute -> siteReportDetailVm.setTime(hour, minute) }, hm[0].toInt(), hm[1].toInt(), true).show()
        }
        return binding.root
    }

    /** Another line of the list in this screen; the header and ordinal are plain getters, so all is bound again. */
    private fun showLine(at: Int) {
        position = at
        // Cleared so the saved note of the last line does not show on this one.
        siteReportDetailVm.saved.value = false
        siteReportDetailVm.loadDetail(details[at], siteName, details.size)
        binding.invalidateAll()
    }

    private fun saveDetail() {
        // The view model sends the line it holds.
        compositeDisposable.add(siteReportDetailVm.saveReportDetail(siteId, reportId).subscribe({
            // The layout's "saved" note shows while saved is true.
            siteReportDetailVm.saved.value = it.result
        }, { printError(it) }))
    }

    private fun deleteDetail() {
        compositeDisposable.add(siteReportDetailVm.deleteReportDetail(siteId, reportId).subscribe({
            // Back to the report, which loads its lines again.
            if (it.result) activity?.onBackPressed()
        }, { printError(it) }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any save or delete still running.
        compositeDisposable.dispose()
    }
}
