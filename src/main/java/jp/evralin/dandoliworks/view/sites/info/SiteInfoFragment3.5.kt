package jp.evralin.dandoliworks.view.sites.info

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel

/** 現場情報を表示するフラグメント */
class SiteInfoFragment3 : BaseViewFragment() {
    /**
     * The disposable is created only on first access.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }

    private lateinit var userVm: CrewSwitchViewModel
    private lateinit var appConfigVm: AppConfigViewModel

    /**
     * This must be assigned before refreshData runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var siteInfo: Site

    companion object

    /**
     * Every branch sets all six containers and lines, so the result never depends on what an
     * earlier call showed. This needs the view to exist, currentCrew to be non-null and siteInfo
     * to be assigned, or it throws.
     */
    private fun refreshData() {
        /* 現場追加情報表示 */

        /* 企業種別が"3"のとき */
        if (userVm.currentCrew!!.enterprise_type == "3") {

            /* 現場情報に元請現場名と元請事業所名が存在する場合 */
            if (siteInfo.prime_contract_place_name != null && siteInfo.prime_contract_office_name != null) {
                // The prime rows show only when both prime names are non-null. If either is null,
                // the whole prime section is hidden, not just the missing row. An empty string
                // still counts as present.
                view!!.findViewById<LinearLayout>(R.id.prime_contract_place_container).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.prime_contract_office_container).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.common_prime_contract_place_line).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.common_prime_contract_office_line).visibility = View.VISIBLE

                // In this branch the subcontract row is always hidden, even when
                // subcontract_place_name is set.
                view!!.findViewById<LinearLayout>(R.id.subcontract_place_container).visibility = View.GONE
                view!!.findViewById<View>(R.id.common_subcontract_place_line).visibility = View.GONE

                view!!.findViewById<TextView>(R.id.prime_contract_place_name).text = siteInfo.prime_contract_place_name
                view!!.findViewById<TextView>(R.id.prime_contract_office_name).text = siteInfo.prime_contract_office_name

            } else {
                /* 現場情報に元請現場名または元請事業所名が存在しないとき */
                view!!.findViewById<LinearLayout>(R.id.prime_contract_place_container).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.prime_contract_office_container).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.subcontract_place_container).visibility = View.GONE

                view!!.findViewById<View>(R.id.common_prime_contract_place_line).visibility = View.GONE
                view!!.findViewById<View>(R.id.common_prime_contract_office_line).visibility = View.GONE
                view!!.findViewById<View>(R.id.common_subcontract_place_line).visibility = View.GONE
            }
        } else if (userVm.currentCrew!!.enterprise_type == "2") {
            /* 企業種別が"2"のとき */

            /* 現場情報に下請現場名が存在する場合 */
            if (siteInfo.subcontract_place_name != null) {
                view!!.findViewById<LinearLayout>(R.id.subcontract_place_container).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.common_subcontract_place_line).visibility = View.VISIBLE

                // The prime rows stay hidden here even when prime names are set.
                view!!.findViewById<LinearLayout>(R.id.prime_contract_place_container).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.prime_contract_office_container).visibility = View.GONE
                view!!.findViewById<View>(R.id.common_prime_contract_place_line).visibility = View.GONE
                view!!.findViewById<View>(R.id.common_prime_contract_office_line).visibility = View.GONE

                view!!.findViewById<TextView>(R.id.subcontract_place_name).text = siteInfo.subcontract_place_name
            } else {
                /* 現場情報に下請現場名が存在しないとき */
                view!!.findViewById<LinearLayout>(R.id.prime_contract_place_container).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.prime_contract_office_container).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.subcontract_place_container).visibility = View.GONE

                view!!.findViewById<View>(R.id.common_prime_contract_place_line).visibility = View.GONE
                view!!.findViewById<View>(R.id.common_prime_contract_office_line).visibility = View.GONE
                view!!.findViewById<View>(R.id.common_subcontract_place_line).visibility = View.GONE
            }

        } else {
            /* その他の企業種別のときは非表示 */
            view!!.findViewById<LinearLayout>(R.id.prime_contract_place_container).visibility = View.GONE
            // This branch runs for any enterprise_type other than exactly "3" or "2", including
            // null.
            view!!.findViewById<LinearLayout>(R.id.prime_contract_office_container).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.subcontract_place_container).visibility = View.GONE

            view!!.findViewById<View>(R.id.common_prime_contract_place_line).visibility = View.GONE
            view!!.findViewById<View>(R.id.common_prime_contract_office_line).visibility = View.GONE
            view!!.findViewById<View>(R.id.common_subcontract_place_line).visibility = View.GONE
        }
    }
}
