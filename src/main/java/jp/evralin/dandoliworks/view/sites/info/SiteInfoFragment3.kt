package jp.evralin.dandoliworks.view.sites.info

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.NewMedia
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.domain.models.SiteImage
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.sites.info.adapters.SiteImageAdapter
import jp.evralin.dandoliworks.view.sites.info.adapters.SiteInfoMemberAdapter
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel
import jp.evralin.dandoliworks.viewmodel.SiteViewModel

class SiteInfoFragment3 : BaseViewFragment() {

    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    private lateinit var siteAppConfig: SitesAppConfigResponse

    private lateinit var siteInfo: Site
    private lateinit var siteInfoVm: SiteViewModel
    private lateinit var siteImageAdapter: SiteImageAdapter

    private lateinit var appConfigVm: AppConfigViewModel

    private var castsLoaded = false
    private var configLoaded = false
    private var dataLoaded = false

    private lateinit var userVm: CrewSwitchViewModel

    private lateinit var managerAdapter: SiteInfoMemberAdapter

    private var isEditing: Boolean = false

    companion object

    private var siteId: Int = -1
    private var authToken: String? = null
    private var primePlace: String? = null

    private lateinit var repository: MediaUploadViewModel

    /**
     * Shows the exterior spinner, then adds one SiteImage per emitted list, taken from that list's
     * first item. An empty list makes first() throw, and a null site_image makes !! throw.
     */
    private fun loadExteriorMedia(call: io.reactivex.Observable<List<NewMedia>>) {
        requireView().findViewById<ProgressBar>(R.id.exterior_progress).visibility = View.VISIBLE
        compositeDisposable.add(call.subscribe(
            {
                siteInfo.owner.site_image!!.add(
                    SiteImage(exterior = it.first().src)
                )
            },
            { printError(it) },
            {
                // Only completion sets this flag and calls loadOwner. The error path prints the
                // failure and leaves both untouched.
                configLoaded = true
                loadOwner()
            }
        ))
    }

    private var siteObserver: Observer<Site>? = null

    private fun observeSiteInfo() {
        // Runs on every emission of site, so all binding below is repeated each time the site
        // changes.
        siteObserver = Observer<Site> {
            // A null emission throws here before any view is touched.
            siteInfo = it!!

            bindSiteHeader()

            // siteAppConfig must be assigned before the first emission, or this lateinit read
            // throws.
            if (siteAppConfig.site_display_edit_option) {
                view?.findViewById<View>(R.id.included_customer_data)?.run {
                    findViewById<LinearLayout>(R.id.secret_original_option_off_container)?.visibility =
                        View.GONE
                }

                bindSiteItems()
                updateSiteVisibility()
                bindEditOptionItems()
                bindEditOptionVisibility()

                // Refreshes only when isMotouke is exactly false; a null or true value skips it.
                // The other branch always refreshes.
                if (userVm.isMotouke.value == false) refreshData()
            } else {
                view?.findViewById<View>(R.id.included_customer_data)?.findViewById<LinearLayout>(
                    R.id.secret_original_option_on_container
                )?.visibility = View.GONE

                // In this branch the "on" container is always hidden, but the "off" container is
                // hidden only when isMotouke is exactly false.
                if (userVm.isMotouke.value == false) view?.findViewById<View>(R.id.included_customer_data)?.run {
                    findViewById<LinearLayout>(R.id.secret_original_option_off_container)?.visibility =
                        View.GONE
                }
                refreshData()
            }

            applyItemVisibility()
            setupCustomerOptions()
            loadManagers()
            loadWorkers()
            setupActions()
            applyStatusColor()
            bindCustomerInfo()

            // activity!! throws if the fragment is detached when an emission arrives.
            activity!!.findViewById<ImageButton>(R.id.drawer_btn)?.visibility =
                View.VISIBLE

            activity!!.findViewById<DrawerLayout>(R.id.drawer_layout)?.apply {
                setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }

            // The spinner is hidden and the scroll view shown only after every bind step above has
            // run.
            view?.findViewById<ProgressBar>(R.id.site_info_progress)?.visibility =
                View.GONE
            view?.findViewById<NestedScrollView>(R.id.site_info_scroll)?.visibility =
                View.VISIBLE
        }
        // The activity, not this fragment, is the lifecycle owner, so emissions can arrive after
        // this fragment's view is gone; that is why the observer reaches views through view?. The
        // cast throws if the host is not MainActivity.
        siteInfoVm.site.observe(activity as MainActivity, siteObserver!!)
    }

    /**
     * Hides every per-field visibility icon in the common, date and customer sections and the
     * standalone rows. Views that cannot be found are skipped, and nothing happens when the view
     * is null.
     */
    private fun hideVisibilityIcons() {
        view?.findViewById<View>(R.id.included_common_data)
            ?.findViewById<ImageView>(R.id.common_hide_visibility_icon)?.visibility = View.GONE
        view?.findViewById<View>(R.id.included_common_data)
            ?.findViewById<ImageView>(R.id.common_kind_visibility_icon)?.visibility = View.GONE
        view?.findViewById<View>(R.id.included_common_data)
            ?.findViewById<ImageView>(R.id.common_office_visibility_icon)?.visibility = View.GONE
        view?.findViewById<View>(R.id.included_common_data)
            ?.findViewById<ImageView>(R.id.common_number_visibility_icon)?.visibility = View.GONE

        view?.findViewById<View>(R.id.included_date_data)
            ?.findViewById<ImageView>(R.id.date_contract_visibility_icon)?.visibility =
            View.GONE
        view?.findViewById<View>(R.id.included_date_data)
            ?.findViewById<ImageView>(R.id.date_start_visibility_icon)?.visibility = View.GONE
        view?.findViewById<View>(R.id.included_date_data)
            ?.findViewById<ImageView>(R.id.date_end_visibility_icon)?.visibility = View.GONE
        view?.findViewById<View>(R.id.included_date_data)
            ?.findViewById<ImageView>(R.id.date_schedule_start_visibility_icon)?.visibility =
            View.GONE
        view?.findViewById<View>(R.id.included_date_data)
            ?.findViewById<ImageView>(R.id.date_schedule_end_visibility_icon)?.visibility =
            View.GONE
        view?.findViewById<View>(R.id.included_date_data)
            ?.findViewById<ImageView>(R.id.date_creator_visibility_icon)?.visibility = View.GONE

        view?.findViewById<ImageView>(R.id.weather_visibility_icon)?.visibility =
            View.GONE
        view?.findViewById<ImageView>(R.id.milestone_visibility_icon)?.visibility =
            View.GONE
        view?.findViewById<ImageView>(R.id.floor_visibility_icon)?.visibility =
            View.GONE

        view?.findViewById<View>(R.id.included_customer_data)
            ?.findViewById<ImageView>(R.id.customer_name_visibility_icon)?.visibility = View.GONE
        view?.findViewById<View>(R.id.included_customer_data)
            ?.findViewById<ImageView>(R.id.customer_name_kana_visibility_icon)?.visibility =
            View.GONE
        view?.findViewById<View>(R.id.included_customer_data)
            ?.findViewById<ImageView>(R.id.address_visibility_icon)?.visibility = View.GONE
        view?.findViewById<View>(R.id.included_customer_data)
            ?.findViewById<ImageView>(R.id.mail_visibility_icon)?.visibility = View.GONE
        view?.findViewById<View>(R.id.included_customer_data)
            ?.findViewById<ImageView>(R.id.tel_visibility_icon)?.visibility = View.GONE
        view?.findViewById<View>(R.id.included_customer_data)
            ?.findViewById<ImageView>(R.id.mobile_visibility_icon)?.visibility = View.GONE
        view?.findViewById<View>(R.id.included_customer_data)
            ?.findViewById<ImageView>(R.id.fax_visibility_icon)?.visibility = View.GONE

        view?.findViewById<ImageView>(R.id.map_image_visibility_icon)?.visibility =
            View.GONE
        view?.findViewById<ImageView>(R.id.exterior_visibility_icon)?.visibility =
            View.GONE
        view?.findViewById<ImageView>(R.id.wantedly_visibility_icon)?.visibility =
            View.GONE
    }
}
