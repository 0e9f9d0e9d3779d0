package jp.evralin.dandoliworks.view.sites.info

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel

/**
 * Site info screen whose rows are shown, hidden or flagged for the current user, based on the site
 * display settings from appConfigVm.
 */
class SiteInfoFragment3 : BaseViewFragment() {

    /**
     * This is passed as is, null included, to getSiteDisplayItems to choose which display settings
     * apply.
     */
    private var primePlace: String? = null

    private lateinit var appConfigVm: AppConfigViewModel
    private lateinit var userVm: CrewSwitchViewModel

    // Hides the rows that are not shown to this user and marks the rows that only the prime contractor sees.
    private fun updateSiteVisibility() {
        // The flag must be loaded before this runs. A null value throws a NullPointerException
        // here rather than counting as false.
        val isMotouke = userVm.isMotouke.value!!
        // A null list changes nothing. Item types not listed below are skipped. Each item only
        // changes views, and the list that map builds is not kept.
        appConfigVm.getSiteDisplayItems(primePlace)?.map { siteItem ->

            when (siteItem.site_item_type) {

                110 -> { //工程開始予定 schedule_start_date
                    // && binds tighter than ||, so a row is hidden from everyone when visible is
                    // false, and also hidden when visible_gyousya is false and the user is not the
                    // prime contractor. For example, visible = true and visible_gyousya = false
                    // hides the row when isMotouke is false, but keeps it, with the icon, when
                    // isMotouke is true.
                    if (!siteItem.visible || !siteItem.visible_gyousya && !isMotouke) {
                        // The row and its divider line are looked up inside the included date
                        // block. If the fragment has no view yet, or the include is not found, the
                        // ?. calls skip the change.
                        val commonDay = view?.findViewById<View>(R.id.included_date_data)
                        // Rows are only ever set to GONE in this method, never back to VISIBLE. A
                        // later call with a looser setting leaves an already hidden row hidden.
                        commonDay?.findViewById<LinearLayout>(R.id.date_schedule_start_container)?.visibility = View.GONE
                        commonDay?.findViewById<View>(R.id.date_schedule_start_line)?.visibility = View.GONE
                    } else {
                        // This is reached only when the row is shown. The icon marks a row that
                        // the prime contractor sees but other users do not.
                        if (!siteItem.visible_gyousya && isMotouke) {
                            val commonDay = view?.findViewById<View>(R.id.included_date_data)
                            commonDay?.findViewById<ImageView>(R.id.date_schedule_start_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            // The icon is set to GONE explicitly so that it follows the current
                            // setting, whatever state the layout left it in.
                            val commonDay = view?.findViewById<View>(R.id.included_date_data)
                            commonDay?.findViewById<ImageView>(R.id.date_schedule_start_visibility_icon)?.visibility = View.GONE
                        }
                    }
                }

                20 -> {
                    if (!siteItem.visible || !siteItem.visible_gyousya && !isMotouke) {
                        // This follows the same rule as the date rows, but the row lives in the
                        // included common block.
                        val commonDay = view?.findViewById<View>(R.id.included_common_data)
                        commonDay?.findViewById<LinearLayout>(R.id.common_kind_container)?.visibility = View.GONE
                        commonDay?.findViewById<View>(R.id.common_kind_line)?.visibility = View.GONE
                    } else {
                        if (!siteItem.visible_gyousya && isMotouke) {
                            val commonDay = view?.findViewById<View>(R.id.included_common_data)
                            commonDay?.findViewById<ImageView>(R.id.common_kind_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            val commonDay = view?.findViewById<View>(R.id.included_common_data)
                            commonDay?.findViewById<ImageView>(R.id.common_kind_visibility_icon)?.visibility = View.GONE
                        }
                    }
                }

                80 -> { // 契約番号
                    if (!siteItem.visible || !siteItem.visible_gyousya && !isMotouke) {
                        val commonDay = view?.findViewById<View>(R.id.included_common_data)
                        commonDay?.findViewById<LinearLayout>(R.id.common_contract_num_container)?.visibility = View.GONE
                        commonDay?.findViewById<View>(R.id.common_contract_num_line)?.visibility = View.GONE
                    } else {
                        if (!siteItem.visible_gyousya && isMotouke) {
                            val commonDay = view?.findViewById<View>(R.id.included_common_data)
                            commonDay?.findViewById<ImageView>(R.id.common_number_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            val commonDay = view?.findViewById<View>(R.id.included_common_data)
                            commonDay?.findViewById<ImageView>(R.id.common_number_visibility_icon)?.visibility = View.GONE
                        }
                    }

                }

                50 -> { // 元請け
                    if (!siteItem.visible || !siteItem.visible_gyousya && !isMotouke) {
                        val commonDay = view?.findViewById<View>(R.id.included_common_data)
                        commonDay?.findViewById<LinearLayout>(R.id.prime_contract_place_container)?.visibility = View.GONE
                        commonDay?.findViewById<View>(R.id.common_office_line)?.visibility = View.GONE
                    } else {
                        if (!siteItem.visible_gyousya && isMotouke) {
                            val commonDay = view?.findViewById<View>(R.id.included_common_data)
                            commonDay?.findViewById<ImageView>(R.id.common_office_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            val commonDay = view?.findViewById<View>(R.id.included_common_data)
                            commonDay?.findViewById<ImageView>(R.id.common_office_visibility_icon)?.visibility = View.GONE
                        }
                    }
                }

                40 -> {
                    if (!siteItem.visible || !siteItem.visible_gyousya && !isMotouke) {
                        val commonDay = view?.findViewById<View>(R.id.included_date_data)
                        commonDay?.findViewById<LinearLayout>(R.id.date_creator_container)?.visibility = View.GONE
                        commonDay?.findViewById<View>(R.id.date_creator_line)?.visibility = View.GONE
                    } else {
                        if (!siteItem.visible_gyousya && isMotouke) {
                            val commonDay = view?.findViewById<View>(R.id.included_date_data)
                            commonDay?.findViewById<ImageView>(R.id.date_creator_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            val commonDay = view?.findViewById<View>(R.id.included_date_data)
                            commonDay?.findViewById<ImageView>(R.id.date_creator_visibility_icon)?.visibility = View.GONE
                        }
                    }
                }

                120 -> { // schedule_end_date
                    if (!siteItem.visible || !siteItem.visible_gyousya && !isMotouke) {
                        val commonDay = view?.findViewById<View>(R.id.included_date_data)
                        commonDay?.findViewById<LinearLayout>(R.id.date_schedule_end_container)?.visibility = View.GONE
                        commonDay?.findViewById<View>(R.id.date_schedule_end_line)?.visibility = View.GONE
                    } else {
                        if (!siteItem.visible_gyousya && isMotouke) {
                            val commonDay = view?.findViewById<View>(R.id.included_date_data)
                            commonDay?.findViewById<ImageView>(R.id.date_schedule_end_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            val commonDay = view?.findViewById<View>(R.id.included_date_data)
                            commonDay?.findViewById<ImageView>(R.id.date_schedule_end_visibility_icon)?.visibility = View.GONE
                        }
                    }
                }

                70 -> { //契約日 contract_date
                    if (!siteItem.visible || !siteItem.visible_gyousya && !isMotouke) {
                        val commonDay = view?.findViewById<View>(R.id.included_date_data)
                        commonDay?.findViewById<LinearLayout>(R.id.date_contract_container)?.visibility = View.GONE
                        commonDay?.findViewById<View>(R.id.date_contract_line)?.visibility = View.GONE
                    } else {
                        if (!siteItem.visible_gyousya && isMotouke) {
                            val commonDay = view?.findViewById<View>(R.id.included_date_data)
                            commonDay?.findViewById<ImageView>(R.id.date_contract_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            val commonDay = view?.findViewById<View>(R.id.included_date_data)
                            commonDay?.findViewById<ImageView>(R.id.date_contract_visibility_icon)?.visibility = View.GONE
                        }
                    }
                }
                90 -> { // 工事開始日 //start_date
                    if (!siteItem.visible || !siteItem.visible_gyousya && !isMotouke) {
                        val commonDay = view?.findViewById<View>(R.id.included_date_data)
                        commonDay?.findViewById<LinearLayout>(R.id.date_start_container)?.visibility = View.GONE
                        commonDay?.findViewById<View>(R.id.date_start_line)?.visibility = View.GONE
                    } else {
                        if (!siteItem.visible_gyousya && isMotouke) {
                            val commonDay = view?.findViewById<View>(R.id.included_date_data)
                            commonDay?.findViewById<ImageView>(R.id.date_start_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            val commonDay = view?.findViewById<View>(R.id.included_date_data)
                            commonDay?.findViewById<ImageView>(R.id.date_start_visibility_icon)?.visibility = View.GONE
                        }
                    }
                }
                60 -> { // 隠し項目
                    if (!siteItem.visible || !siteItem.visible_gyousya && !isMotouke) {
                        val commonDay = view?.findViewById<View>(R.id.included_common_data)
                        commonDay?.findViewById<LinearLayout>(R.id.common_hide_container)?.visibility = View.GONE
                        commonDay?.findViewById<View>(R.id.common_hide_line)?.visibility = View.GONE
                    } else {
                        if (!siteItem.visible_gyousya && isMotouke) {
                            val commonDay = view?.findViewById<View>(R.id.included_common_data)
                            commonDay?.findViewById<ImageView>(R.id.common_hide_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            val commonDay = view?.findViewById<View>(R.id.included_common_data)
                            commonDay?.findViewById<ImageView>(R.id.common_hide_visibility_icon)?.visibility = View.GONE
                        }
                    }
                }
                // For this type the whole included floor block is hidden, and there is no separate
                // divider line to hide.
                141 -> { // 階数
                    if (!siteItem.visible || !siteItem.visible_gyousya && !isMotouke) {
                        view?.findViewById<View>(R.id.included_floor)?.visibility = View.GONE
                    } else {
                        if (!siteItem.visible_gyousya && isMotouke) {
                            view?.findViewById<ImageView>(R.id.floor_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            view?.findViewById<ImageView>(R.id.floor_visibility_icon)?.visibility = View.GONE
                        }
                    }
                }
                100 -> { //工程終了日 end_date
                    if (!siteItem.visible || !siteItem.visible_gyousya && !isMotouke) {
                        val commonDay = view?.findViewById<View>(R.id.included_date_data)
                        commonDay?.findViewById<LinearLayout>(R.id.date_end_container)?.visibility = View.GONE
                        commonDay?.findViewById<View>(R.id.date_end_line)?.visibility = View.GONE
                    } else {
                        if (!siteItem.visible_gyousya && isMotouke) {
                            val commonDay = view?.findViewById<View>(R.id.included_date_data)
                            commonDay?.findViewById<ImageView>(R.id.date_end_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            val commonDay = view?.findViewById<View>(R.id.included_date_data)
                            commonDay?.findViewById<ImageView>(R.id.date_end_visibility_icon)?.visibility = View.GONE
                        }
                    }
                }

                // The weather and milestone rows are looked up directly from the fragment's root
                // view, not inside an include.
                130 -> { //天候
                    if (!siteItem.visible || !siteItem.visible_gyousya && !isMotouke) {
                        view?.findViewById<LinearLayout>(R.id.weather_container)?.visibility = View.GONE
                        view?.findViewById<View>(R.id.weather_line)?.visibility = View.GONE
                    } else {
                        if (!siteItem.visible_gyousya && isMotouke) {
                            view?.findViewById<ImageView>(R.id.weather_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            view?.findViewById<ImageView>(R.id.weather_visibility_icon)?.visibility = View.GONE
                        }
                    }
                }

                140 -> { //工程
                    if (!siteItem.visible || !siteItem.visible_gyousya && !isMotouke) {
                        view?.findViewById<LinearLayout>(R.id.milestone_container)?.visibility = View.GONE
                        view?.findViewById<View>(R.id.milestone_line)?.visibility = View.GONE
                    } else {
                        if (!siteItem.visible_gyousya && isMotouke) {
                            view?.findViewById<ImageView>(R.id.milestone_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            view?.findViewById<ImageView>(R.id.milestone_visibility_icon)?.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    companion object

}
