package jp.evralin.dandoliworks.view.sites.info

import android.view.View
import android.widget.TextView
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel

class SiteInfoFragment : BaseViewFragment() {
    private lateinit var repository: MediaUploadViewModel
    /**
     * Must be assigned before bindSiteItems runs, because reading a lateinit property earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var appConfigVm: AppConfigViewModel

    private var siteId: String? = null

    private var hasEditPermission = false
    // 現場項目を表示
    private fun bindSiteItems() {
        // A null list leaves every label with its layout text. Only types present in the list are
        // renamed.
        val siteDisplayItems = appConfigVm.getSiteDisplayItems(siteId)
        // ラベルを現場項目名に変更
        siteDisplayItems?.map {

            // Each site_item_type renames one label. Codes not listed here give null, and the safe
            // call skips them. Every code is skipped while the fragment has no view. If a type
            // appears twice, the later item's name wins.
            when (it.site_item_type) {
                10 ->
                    view?.findViewById<View>(R.id.included_common_data)
                        ?.findViewById<TextView>(R.id.common_site_name_label)
                20 ->
                    view?.findViewById<View>(R.id.included_common_data)
                        ?.findViewById<TextView>(R.id.common_kind_label)
                40 ->
                    view?.findViewById<View>(R.id.included_date_data)
                        ?.findViewById<TextView>(R.id.date_creator_label)
                50 ->
                    view?.findViewById<View>(R.id.included_common_data)
                        ?.findViewById<TextView>(R.id.common_office_label)
                60 ->
                    view?.findViewById<View>(R.id.included_common_data)
                        ?.findViewById<TextView>(R.id.common_hide_label)
                70 ->
                    view?.findViewById<View>(R.id.included_date_data)
                        ?.findViewById<TextView>(R.id.date_contract_label)
                80 ->
                    view?.findViewById<View>(R.id.included_common_data)
                        ?.findViewById<TextView>(R.id.common_number_label)
                90 ->
                    view?.findViewById<View>(R.id.included_date_data)
                        ?.findViewById<TextView>(R.id.date_start_label)
                100 ->
                    view?.findViewById<View>(R.id.included_date_data)
                        ?.findViewById<TextView>(R.id.date_end_label)

                110 ->
                    view?.findViewById<View>(R.id.included_date_data)
                        ?.findViewById<TextView>(R.id.date_schedule_start_label)
                120 ->
                    view?.findViewById<View>(R.id.included_date_data)
                        ?.findViewById<TextView>(R.id.date_schedule_end_label)
                // This lookup starts at the fragment root rather than inside an included block, so
                // the id must be unique across the whole view tree. Otherwise the first match
                // found gets the name.
                130 ->
                    view?.findViewById<TextView>(R.id.weather_label)
                140 ->
                    view?.findViewById<TextView>(R.id.milestone_label)
                141 ->
                    view?.findViewById<View>(R.id.included_floor)
                        ?.findViewById<TextView>(R.id.floor_title)
                170 ->
                    view?.findViewById<View>(R.id.included_customer_data)
                        ?.findViewById<TextView>(R.id.customer_name_label)
                180 ->
                    view?.findViewById<View>(R.id.included_customer_data)
                        ?.findViewById<TextView>(R.id.customer_name)
                190 ->
                    view?.findViewById<View>(R.id.included_customer_data)
                        ?.findViewById<TextView>(R.id.customer_address_label)
                200 ->
                    view?.findViewById<TextView>(R.id.map_image_title)
                210 ->
                    view?.findViewById<View>(R.id.included_customer_data)
                        ?.findViewById<TextView>(R.id.mail_label)
                220 ->
                    view?.findViewById<View>(R.id.included_customer_data)
                        ?.findViewById<TextView>(R.id.tel_label)
                230 ->
                    view?.findViewById<View>(R.id.included_customer_data)
                        ?.findViewById<TextView>(R.id.fax_label)
                240 ->
                    view?.findViewById<View>(R.id.included_customer_data)
                        ?.findViewById<TextView>(R.id.mobile_label)
                250 ->
                    view?.findViewById<TextView>(R.id.exterior_image_title)
                260 ->
                    view?.findViewById<TextView>(R.id.wantedly_label)
                290 ->
                    view?.findViewById<TextView>(R.id.manager_label)
                else -> null
            }?.text = it.name
        }
    }

    companion object
}
