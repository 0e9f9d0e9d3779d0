package jp.evralin.dandoliworks.view.sites.info

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import kotlinx.coroutines.experimental.launch

class SiteInfoFragment3 : BaseViewFragment() {

    companion object{
    }


    private var siteId: Int = -1
    private var isEdited: Boolean = false
    private var castsLoaded: Boolean = false
    private var ownerLoaded: Boolean = false
    private var hasEditPermission: Boolean = false
    private var repository: RepositoryProvider? = null
    private lateinit var siteAppConfig: SitesAppConfigResponse
    private lateinit var siteInfo: Site
    private lateinit var primePlace: String
    private lateinit var siteObserver: Observer<Site>
    private val compositeDisposable by lazy { CompositeDisposable() }

    private fun setupActions() {
        // Each role flag must be non-null in the config, because the !! throws otherwise.
        if (siteAppConfig.sites.roles.site_info_edit!!) {
            requireView().findViewById<View>(ViewIds.included_common_data).apply {
                this.findViewById<Button>(ViewIds.common_data_button).apply {
                    setOnClickListener {
                        Bundle().apply {
                            putInt("siteId", siteId)
                            putString("siteName", siteInfo.name)
                            putString("primePlace",primePlace)
                        }.also {
                            (activity as MainActivity).showFragment(
                                SiteInfoEditFragment().apply { arguments = it },
                                primePlace
                            )
                        }
                    }
                }
            }
        } else {
            requireView().findViewById<View>(ViewIds.included_common_data).apply {
                this.findViewById<Button>(ViewIds.common_data_button).apply {
                    // INVISIBLE keeps the button's space in the layout, so the surrounding rows do
                    // not shift.
                    visibility = View.INVISIBLE
                }
            }
        }
        //マップ表示
        if ((!siteInfo.owner.s_lat.isNullOrEmpty() && !siteInfo.owner.s_lng.isNullOrEmpty())) {
            // The map button gets a click handler only when both s_lat and s_lng are non-empty.
            // Otherwise the map container is hidden.
            requireView().findViewById<View>(ViewIds.included_customer_data).apply {
                findViewById<FrameLayout>(ViewIds.common_data_map_button).apply {
                    setOnClickListener {
                        // The coordinates are repeated in q so the map drops a pin on them. For
                        // lat 35.68 and lng 139.76 this gives "geo:35.68,139.76?q=35.68,139.76".
                        val mapUri = Uri.parse(
                            "geo:" + siteInfo.owner.s_lat + "," + siteInfo.owner.s_lng + "?q=" + siteInfo.owner.s_lat + "," + siteInfo.owner.s_lng
                        )
                        Intent(Intent.ACTION_VIEW, mapUri).apply {
                            this.setPackage("com.google.android.apps.maps")
                        }.also {
                            // setPackage limits the intent to that one maps app. If it is not
                            // installed nothing resolves, and a dialog is shown instead of
                            // starting the activity.
                            if (it.resolveActivity(activity!!.packageManager) != null) {
                                startActivity(it)
                            } else {
                                AlertDialog.Builder(this@SiteInfoFragment3.context)
                                    .setMessage(this@SiteInfoFragment3.resources.getString(R.string.site_info_no_google_map))
                                    .setPositiveButton(this@SiteInfoFragment3.resources.getString(R.string.common_ok)) { _, _ -> }
                                    .show()
                            }
                        }
                    }
                }
            }
        } else {
            requireView().findViewById<View>(ViewIds.included_customer_data).apply {
                this.findViewById<LinearLayout>(ViewIds.site_info_map_container)?.apply {
                    visibility = View.INVISIBLE
                }
            }
        }
        if (siteAppConfig.sites.roles.customer_info_edit!!) {
            //顧客情報更新
            requireView().findViewById<View>(ViewIds.included_customer_data).apply {
                this.findViewById<Button>(ViewIds.customer_edit_button).apply {
                    setOnClickListener {
                        Bundle().apply {
                            putInt("siteId", this@SiteInfoFragment3.siteId)
                            putString("siteName", siteInfo.name)
                        }.also { bundle ->
                            (activity as MainActivity).showFragment(
                                SiteCustomerEditFragment().apply { arguments = bundle }
                            )
                        }
                    }
                }
            }
        } else {
            requireView().findViewById<View>(ViewIds.included_customer_data).apply {
                this.findViewById<Button>(ViewIds.customer_edit_button).apply {
                    visibility = View.INVISIBLE
                }
            }
        }
        // No else branch here: when the role is off, the button's visibility is left as the layout
        // sets it.
        if (siteAppConfig.sites.roles.site_manager_add!!) {
            //作業責任者マネージャー
            view?.findViewById<Button>(ViewIds.manager_edit_button)
                ?.visibility = View.VISIBLE
            view?.findViewById<Button>(ViewIds.manager_edit_button)?.setOnClickListener {
                // The click does nothing while hasEditPermission is false.
                if (hasEditPermission)
                    (activity as MainActivity).showFragment(SiteManagerFragment())
            }
        }
        if (siteAppConfig.sites.roles.site_worker_edit!!) {
            //作業員割り当て
            view?.findViewById<Button>(ViewIds.worker_edit_button)
                ?.visibility = View.VISIBLE
            view?.findViewById<Button>(ViewIds.worker_edit_button)?.setOnClickListener {
                // The click does nothing until castsLoaded is true.
                if (castsLoaded)
                    (activity as MainActivity).showFragment(
                        SiteWorkerListFragment().apply {
                            arguments= Bundle().apply {
                                putInt("siteId", this@SiteInfoFragment3.siteId)
                                putString("siteName", this@SiteInfoFragment3.siteInfo.name)
                            }
                    })
            }
        }
        // The casts button is gated by site_manager_add, the same role that gates the manager
        // button.
        if (siteAppConfig.sites.roles.site_manager_add!!) {
            view?.findViewById<Button>(ViewIds.casts_edit_button)
                ?.visibility = View.VISIBLE
            view?.findViewById<Button>(ViewIds.casts_edit_button)?.setOnClickListener {
                // The click does nothing until ownerLoaded is true.
                if (ownerLoaded)
                    (activity as MainActivity).showFragment(SiteInfoFragment2())
            }
        } else {
            view?.findViewById<Button>(ViewIds.casts_edit_button)?.visibility = View.INVISIBLE
        }
        //IERECO
        requireView().findViewById<Button>(ViewIds.iereco_button)
            .setOnClickListener {
                val tokenReady = io.reactivex.subjects.BehaviorSubject.create<Boolean>()
                val intent = context!!.packageManager.getLaunchIntentForPackage("com.dandoliworks.dandoliieleco")
                // A null launch intent means the package has no launchable activity here, so the
                // dialog's OK button opens its store page instead.
                if (intent==null) {
                    AlertDialog.Builder(context)
                        .setMessage(resources.getString(R.string.site_info_no_iereco))
                        .setPositiveButton(
                            resources.getString(R.string.common_ok),
                            DialogInterface.OnClickListener { _, _ ->
                                val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.dandoliworks.dandoliieleco")
                                val intent2 = Intent(Intent.ACTION_VIEW, uri)
                                startActivity(intent2)
                            })
                        .show()
                } else {
                    // トークン取得後にIERECOアプリを起動する
                    launch {
                        // The fetch must finish before onNext(true), so the subscriber below never
                        // builds the URI before the token fetch completes.
                        fetchAuthToken()
                        tokenReady.onNext(true)
                    }
                    // Only a true value opens the app. Errors go to handleError instead of
                    // launching.
                    tokenReady.subscribe({
                        if (it) {
                            val uri = Uri.parse("ieleco://" + siteId + "?token=" + getAuthToken())
                            val ielecoIntent = Intent(Intent.ACTION_VIEW, uri)
                            ielecoIntent.setPackage("com.dandoliworks.dandoliieleco")
                            // The app is started in its own task rather than on this activity's
                            // back stack.
                            ielecoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(ielecoIntent)
                        }
                    }, {
                        handleError(it)
                    })
                }
            }
    }


    private fun applyStatusColor() {
        // Status ids "1" to "5" each get their own colour. Any other value falls through to
        // siteStatus6.
        when (siteInfo.status_id) {
            "1" -> siteInfo.statusColor = R.color.siteStatus1
            "2" -> siteInfo.statusColor = R.color.siteStatus2
            "3" -> siteInfo.statusColor = R.color.siteStatus3
            "4" -> siteInfo.statusColor = R.color.siteStatus4
            "5" -> siteInfo.statusColor = R.color.siteStatus5
            else -> {
                siteInfo.statusColor = R.color.siteStatus6
            }
        }
        // The chosen colour is stored on siteInfo and then applied to the status dot as a colour
        // filter.
        requireView().findViewById<View>(ViewIds.included_common_data).findViewById<ImageView>(ViewIds.common_data_status_dot)
            .setColorFilter(ContextCompat.getColor(context!!, siteInfo.statusColor))
    }

    private fun bindCustomerInfo() {
        val customerData = requireView().findViewById<View>(ViewIds.included_customer_data)
        customerData.apply {
            val post = "〒${siteInfo.owner.post1 ?: ""}-${siteInfo.owner.post2 ?: ""}"
            // Missing parts become empty strings. Post1 "123" and post2 "4567" give "〒123-4567",
            // and both null give "〒-".
            this.findViewById<TextView>(ViewIds.common_data_post)?.apply { text = post }
            //住所
            val address = "${siteInfo.owner.zone_name ?: ""}${siteInfo.owner.city ?: ""}${siteInfo.owner.address1 ?: ""}${siteInfo.owner.address2 ?: ""}"
            // Address parts are joined with no separator, and null parts are dropped as empty
            // strings.
            this.findViewById<TextView>(ViewIds.common_data_address)?.apply { text = address }
            //顧客名
            this.findViewById<TextView>(ViewIds.customer_name)?.text =
                siteInfo.owner.name ?: resources.getString(R.string.common_no_data)
            //フリガナ
            this.findViewById<TextView>(ViewIds.customer_name_kana)?.text =
                siteInfo.owner.name_kana ?: resources.getString(R.string.common_no_data)
        }
        //要望
        view?.findViewById<TextView>(ViewIds.customer_wanted)?.apply { text=siteInfo.owner.customer_request ?: customerData.resources.getString(R.string.empty_list_label) }
        requireView().findViewById<TextView>(ViewIds.customer_wanted).isEnabled=false
        requireView().findViewById<TextView>(ViewIds.customer_wanted).isEnabled=true

        // These run after the base customer fields above are bound.
        bindCustomerInfo2()
        setupMapFiles()
        setupExteriorImages()
        applyItemVisibility()

        // The TKS row is only ever made visible here and is never hidden when the option is off.
        if (siteAppConfig.tks_api_option) {
            view?.findViewById<View>(ViewIds.tks_customer_line)?.visibility=View.VISIBLE
            view?.findViewById<LinearLayout>(ViewIds.tks_customer_container)?.visibility=View.VISIBLE
            view?.findViewById<TextView>(ViewIds.tks_customer_code)?.text = siteInfo.owner.tks_customer_code
        }
    }
}
