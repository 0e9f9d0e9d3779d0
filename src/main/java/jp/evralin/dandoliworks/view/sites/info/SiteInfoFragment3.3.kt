package jp.evralin.dandoliworks.view.sites.info

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.Floor
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.date2.DateFormatUtil
import jp.evralin.dandoliworks.view.sites.info.adapters.FloorAdapter
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel

/**
 * Fragment showing one site's details. bindSiteHeader reads siteInfo and siteAppConfig, so both
 * must be assigned before it runs. It also needs the fragment's view to exist, because requireView
 * throws otherwise.
 */
class SiteInfoFragment3: BaseViewFragment() {

    private lateinit var siteInfo: Site
    companion object {

    }

    /**
     * Created on first access only.
     */
    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    private lateinit var siteAppConfig: SitesAppConfigResponse

    private lateinit var repository: MediaUploadViewModel
    private lateinit var userVm: CrewSwitchViewModel

    // Binds the header, date, schedule, weather, milestone, TKS and floor sections
    // of the site info screen to their views.
    private fun bindSiteHeader() {

        //common_data
        val includedCommonData = requireView().findViewById<View>(ViewIds.included_common_data)
        val commonSiteName = includedCommonData.findViewById<TextView>(ViewIds.common_site_name)
        // The site name has no fallback. Every other nullable field below shows the common no-data
        // string when null.
        commonSiteName.text = siteInfo.name//現場名

        val commonDataType = includedCommonData.findViewById<TextView>(ViewIds.common_data_type)
        commonDataType.text = siteInfo.type_name ?: includedCommonData.resources.getString(R.string.common_no_data) //種別名

        val commonDataOffice = includedCommonData.findViewById<TextView>(ViewIds.common_data_office)
        commonDataOffice.text =
            siteInfo.office_name ?: includedCommonData.resources.getString(R.string.common_no_data) //営業所名

        val commonDataStatus = includedCommonData.findViewById<TextView>(ViewIds.common_data_status)
        commonDataStatus.text = siteInfo.status_name ?: includedCommonData.resources.getString(R.string.common_no_data)

        // A closed site shows the close label; any other site shows the open label.
        val hideStatusText = if (siteInfo.closed) {
            includedCommonData.resources.getString(R.string.site_info_close)
        } else {
            includedCommonData.resources.getString(R.string.site_info_open)
        }
        val commonDataHideStatus =
            includedCommonData.findViewById<TextView>(ViewIds.common_data_hide_status)
        commonDataHideStatus.text = hideStatusText //公開状態

        val commonDataContractNum =
            includedCommonData.findViewById<TextView>(ViewIds.common_data_contract_num)
        commonDataContractNum.text =
            siteInfo.contract_num ?: includedCommonData.resources.getString(R.string.common_no_data)

        //日付系
        val displayingFormat = resources.getString(R.string.format_kanji)
        val includedDateData = requireView().findViewById<View>(ViewIds.included_date_data)
        val dateDataContract =
            includedDateData.findViewById<TextView>(ViewIds.date_data_contract)
        // Dates are converted with the format_kanji pattern. A null date skips DateFormatUtil and
        // shows the no-data string.
        dateDataContract.text = siteInfo.contract_date?.let {
            DateFormatUtil
                .convert(it, displayingFormat)
        } ?: includedDateData.resources.getString(R.string.common_no_data)//契約日

        val dateDataStart = includedDateData.findViewById<TextView>(ViewIds.date_data_start)
        dateDataStart.text =
            siteInfo.construction_date?.let {
                DateFormatUtil
                    .convert(it, displayingFormat)
            } ?: includedDateData.resources.getString(R.string.common_no_data)//着工日

        val dateDataEnd = includedDateData.findViewById<TextView>(ViewIds.date_data_end)
        dateDataEnd.text =
            siteInfo.complete_date?.let {
                DateFormatUtil
                    .convert(it, displayingFormat)
            } ?: includedDateData.resources.getString(R.string.common_no_data)//竣工日

        //schedule option
        if (siteAppConfig.schedule_option == 0) { // hide
            //予定
            includedDateData.findViewById<LinearLayout>(ViewIds.date_schedule_start_container)?.visibility =
                View.GONE
            includedDateData.findViewById<View>(ViewIds.date_schedule_start_line)?.visibility =
                View.GONE
            includedDateData.findViewById<LinearLayout>(ViewIds.date_schedule_end_container)?.visibility =
                View.GONE
            includedDateData.findViewById<View>(ViewIds.date_schedule_end_line)?.visibility =
                View.GONE
            //天気
            requireView().findViewById<LinearLayout>(ViewIds.weather_container)?.visibility =
                View.GONE
            requireView().findViewById<View>(ViewIds.weather_line)?.visibility = View.GONE

            requireView().findViewById<LinearLayout>(ViewIds.milestone_container)?.visibility =
                View.GONE
            requireView().findViewById<View>(ViewIds.milestone_line)?.visibility = View.GONE
        } else { // show
            //予定
            includedDateData.findViewById<LinearLayout>(ViewIds.date_schedule_start_container)?.visibility =
                View.VISIBLE
            includedDateData.findViewById<View>(ViewIds.date_schedule_start_line)?.visibility =
                View.VISIBLE

            // Reached for any schedule_option other than 0; only exactly 0 hides the schedule,
            // weather and milestone rows. Each container is shown or hidden together with its
            // divider line.
            val dateDataScheduleStart =
                includedDateData.findViewById<TextView>(ViewIds.date_data_schedule_start)
            dateDataScheduleStart.text = siteInfo.schedule_start_date?.let {
                DateFormatUtil
                    .convert(it, displayingFormat)
            } ?: includedDateData.resources.getString(R.string.common_no_data)

            includedDateData.findViewById<LinearLayout>(ViewIds.date_schedule_end_container)?.visibility =
                View.VISIBLE
            includedDateData.findViewById<View>(ViewIds.date_schedule_end_line)?.visibility =
                View.VISIBLE

            val dateDataScheduleEnd =
                includedDateData.findViewById<TextView>(ViewIds.date_data_schedule_end)
            dateDataScheduleEnd.text =
                siteInfo.schedule_end_date?.let {
                    DateFormatUtil
                        .convert(it, displayingFormat)
                } ?: includedDateData.resources.getString(R.string.common_no_data)
            //天気
            requireView().findViewById<LinearLayout>(ViewIds.weather_container)?.visibility =
                View.VISIBLE
            requireView().findViewById<View>(ViewIds.weather_line)?.visibility = View.VISIBLE

            // The weather row displays the prefecture name.
            val subDataWeather = requireView().findViewById<TextView>(ViewIds.sub_data_weather)
            subDataWeather.text =
                siteInfo.pref_name ?: includedDateData.resources.getString(R.string.common_no_data)

            requireView().findViewById<LinearLayout>(ViewIds.milestone_container)?.visibility =
                View.VISIBLE
            requireView().findViewById<View>(ViewIds.milestone_line)?.visibility = View.VISIBLE

            val subDataMilestone = requireView().findViewById<TextView>(ViewIds.sub_data_milestone)
            subDataMilestone.text =
                siteInfo.milestone_name
                    ?: includedDateData.resources.getString(R.string.common_no_data)
        }
        // The creator row is filled regardless of schedule_option.
        val commonDataCreator = includedDateData.findViewById<TextView>(ViewIds.common_data_creator)
        commonDataCreator.text =
            siteInfo.created_user_name ?: includedDateData.resources.getString(R.string.common_no_data)

        //TKS構成
        if (siteAppConfig.tks_api_option) {
            // Only reached when tks_api_option is true. When it is false, the TKS views are not
            // touched and keep the visibility set in the layout.
            includedDateData.findViewById<View>(ViewIds.tks_line)?.visibility = View.VISIBLE
            includedDateData.findViewById<LinearLayout>(ViewIds.tks_container)?.visibility =
                View.VISIBLE
            val tksType = includedDateData.findViewById<TextView>(ViewIds.tks_type)
            // The safe call writes nothing if tks_type is absent from the included layout.
            tksType?.text = siteInfo.tks_construction_type
        }

        /*設定階情報が存在する時のみ表示*/
        val floors: List<Floor>? = siteInfo.floors
        // An empty list still shows the floor section; only null hides it.
        if (floors != null) {
            requireView().findViewById<View>(ViewIds.included_floor)?.visibility = View.VISIBLE

            val floorAdapter = FloorAdapter()
            floorAdapter.setFloors(floors)

            requireView().findViewById<View>(
                ViewIds.included_floor
            )?.findViewById<RecyclerView>(ViewIds.floor_recycler)?.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(this@SiteInfoFragment3.context)
                adapter = floorAdapter
                // Keeps the floor list from taking focus.
                isFocusable = false
            }
        } else {
            requireView().findViewById<View>(ViewIds.included_floor)?.visibility = View.GONE
        }


        // This runs independently of floors, so the area text is written even when the floor
        // section is hidden. When floor_sum is null, the area view keeps whatever text it already
        // had.
        val floorSum = siteInfo.floor_sum
        if (floorSum != null) {
            requireView()
                .findViewById<View>(ViewIds.included_floor)
                ?.findViewById<TextView>(ViewIds.floor_sum_area)
                ?.apply {
                    // The area must be written before the unit is appended. For example, an area
                    // of 120 becomes "120" followed by the square-metre string. Swapping the two
                    // steps would drop the unit, since assigning text replaces what was appended.
                    text = floorSum.floor_area.toString()
                }
            requireView()
                .findViewById<View>(ViewIds.included_floor)
                ?.findViewById<TextView>(ViewIds.floor_sum_area)
                ?.apply {
                    append(this@SiteInfoFragment3.resources.getString(R.string.common_square_metre))
                }
        }
    }

}
