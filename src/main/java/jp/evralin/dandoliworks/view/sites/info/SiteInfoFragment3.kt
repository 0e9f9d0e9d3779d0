/*
 * Shows one site's details: header fields, dates, floors, customer contact data, map files,
 * exterior images, original items, managers, workers and casts. onViewCreated reads the cached
 * sites config, then observeSiteInfo registers an observer on the shared site LiveData. Each Site
 * it receives is stored in siteInfo and drives the bind, visibility and load methods in a fixed
 * order. Row visibility comes from appConfigVm's display items for primePlace combined with
 * userVm.isMotouke, and the role flags in the config decide which edit buttons appear. Network
 * work runs as Rx subscriptions kept in compositeDisposable, and the loaded flags those
 * subscriptions set gate the edit buttons. Views are looked up through an id cache that is cleared
 * when the view is destroyed.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import java.util.HashMap
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.Floor
import jp.evralin.dandoliworks.domain.models.MapFile
import jp.evralin.dandoliworks.domain.models.NewMedia
import jp.evralin.dandoliworks.domain.models.OriginalItem
import jp.evralin.dandoliworks.domain.models.Owner
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.domain.models.SiteCast
import jp.evralin.dandoliworks.domain.models.SiteImage
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil
import jp.evralin.dandoliworks.view.common.helpers.MediaIntentHelper
import jp.evralin.dandoliworks.view.common.media.MediaImagePickerActivity
import jp.evralin.dandoliworks.view.sites.info.adapters.FloorAdapter
import jp.evralin.dandoliworks.view.sites.info.adapters.MapFileAdapter
import jp.evralin.dandoliworks.view.sites.info.adapters.MemberAdapter
import jp.evralin.dandoliworks.view.sites.info.adapters.OriginalItemAdapter
import jp.evralin.dandoliworks.view.sites.info.adapters.SiteCastAdapter
import jp.evralin.dandoliworks.view.sites.info.adapters.SiteImageAdapter
import jp.evralin.dandoliworks.view.sites.info.adapters.SiteInfoMemberAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel as UserViewModel
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel as MediaViewModel
import jp.evralin.dandoliworks.viewmodel.SiteViewModel
import jp.evralin.dandoliworks.viewmodel.SiteViewModel as SiteInfoViewModel
import kotlinx.coroutines.experimental.launch

/**
 * 現場情報を表示するフラグメント
 *
 * Fragment showing one site's details. bindSiteHeader reads siteInfo and siteAppConfig, so both
 * must be assigned before it runs. It also needs the fragment's view to exist, because requireView
 * throws otherwise.
 *
 * Site info screen whose rows are shown, hidden or flagged for the current user, based on the site
 * display settings from appConfigVm.
 *
 * Binds the owner's contact details, the map files, the exterior images and the customer's
 * original site items of the site info screen.
 */
class SiteInfoFragment3 : BaseViewFragment() {

    /**
     * Holds the Rx subscriptions for the loads and uploads. It is created on first use and
     * disposed only in onDestroy, so callbacks can still arrive after onDestroyView; that is why
     * most of them look views up with null-safe calls.
     */
    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Cached app config for sites.
     */
    private lateinit var siteAppConfig: SitesAppConfigResponse

    /**
     * Currently viewing site info.
     * This must be assigned before refreshData runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var siteInfo: Site
    /**
     * Activity-scoped view model shared with the other site screens. It holds the site LiveData
     * observed here, and it receives mapFile or siteImage just before the photo detail screen
     * opens.
     */
    private lateinit var siteInfoVm: SiteViewModel
    /**
     * Built in setupExteriorImages. loadOwner later pushes the updated owner's images into it, so
     * setupExteriorImages must have run before an owner update succeeds.
     */
    private lateinit var siteImageAdapter: SiteImageAdapter

    /**
     * Source of the cached sites config and of the per-place display items read by bindSiteItems,
     * updateSiteVisibility and applyItemVisibility.
     */
    private lateinit var appConfigVm: AppConfigViewModel
    /**
     * Uploads the picked or captured photos in onActivityResult; the Observable it returns is what
     * loadExteriorMedia subscribes to.
     */
    private lateinit var mediaVm : MediaViewModel

    /**
     * Set only by a successful cast load. Until then the casts edit button ignores clicks.
     */
    private var castsLoaded = false
    /**
     * True from the completion of an exterior upload stream until loadOwner's update completes or
     * fails. While it is true, the exterior adapter's add and image clicks do nothing.
     */
    private var configLoaded = false
    private var dataLoaded = false

    /**
     * Set after the first manager result, empty or not. An error never sets it, so the manager
     * edit button then stays inert.
     */
    private var managersLoaded = false
    /**
     * Set after the first worker result, empty or not. It gates the worker edit button the same
     * way managersLoaded gates the manager button.
     */
    private var workersLoaded = false

    private var isEdited: Boolean = false
    private var ownerLoaded: Boolean = false
    private var hasEditPermission = false
    private var mapLoaded = false
    private var exteriorLoaded = false

    /**
     * Supplies isMotouke and currentCrew. The visibility methods read isMotouke with !!, so it
     * must hold a value before a site arrives. refreshData reads currentCrew's enterprise_type
     * with !!.
     */
    private lateinit var userVm: CrewSwitchViewModel

    /**
     * Replaced on each non-empty manager result. It stays uninitialised while every result is
     * empty.
     */
    private lateinit var managerAdapter: SiteInfoMemberAdapter

    private var isEditing: Boolean = false

    companion object {
        /**
         * Cap on how many workers go into the horizontal list. The adapter receives the real total
         * separately through workerCount.
         */
        private const val LIMIT_TEN = 10
    }

    /**
     * The id of the current site.
     * Set from the bundle property.
     * Stays -1 until a site is assigned; loads before then query with -1.
     * -1 is what the detail screen receives when no site id has been set.
     */
    private var siteId: Int = -1
    /**
     * Authorization token from the auth repository.
     */
    private var authToken: String? = null
    /**
     * The name of the prime place.
     * Set from the bundle property.
     * This is passed as is, null included, to getSiteDisplayItems to choose which display settings
     * apply.
     */
    private var primePlace: String? = null

    private lateinit var repository: MediaUploadViewModel

    /**
     * Views found by id, cached until the view is destroyed.
     */
    private var viewCache : HashMap<Int, View?>? = null

    /**
     * Shows the exterior progress bar and subscribes to an upload Observable. Each emitted list
     * adds one SiteImage, built from that list's first media, to the owner's site_image list;
     * first() throws on an empty list, and site_image must be non-null. Errors are only printed.
     * On completion it sets configLoaded and calls loadOwner, whose success callback hides the
     * progress bar and refreshes the adapter.
     */
    private fun loadExteriorMedia(call: io.reactivex.Observable<List<NewMedia>>) {
        requireView().findViewById<ProgressBar>(R.id.exterior_progress).visibility = View.VISIBLE
        compositeDisposable.add(call.subscribe(
            {
                // Only src, thumb_src, orig_src, desc and size are copied from the media; every
                // other SiteImage field is null.
                siteInfo.owner.site_image!!.add(
                    it.first().let { m -> SiteImage(null, m.src, m.thumb_src, null, m.orig_src, m.desc, null, null, m.size, null, null, null, null, null, null, null) }
                )
            },
            { printError(it) },
            {
                // Marks the owner update as pending before loadOwner starts, so adapter clicks are
                // ignored until loadOwner's completion or error handler clears the flag.
                configLoaded = true
                loadOwner()
            }
        ))
    }

    /**
     * Kept so onPause can remove it and onResume can attach it again. It is registered with the
     * activity as lifecycle owner, so nothing detaches it automatically when this fragment stops.
     */
    private var siteObserver: Observer<Site>? = null

    /**
     * Builds the observer that rebinds the whole screen for each Site and registers it. It needs
     * siteAppConfig from onViewCreated and an existing view. site_display_edit_option chooses
     * which original-option container is hidden, and whether relabelling, updateSiteVisibility,
     * the customer original items and the casts run at all. Without that option the casts never
     * load, so castsLoaded stays false. After that the shared binding steps run, the drawer is
     * unlocked and the progress bar gives way to the scroll view.
     */
    private fun observeSiteInfo() {
        siteObserver = Observer<Site> {
            // siteInfo must be assigned first, because every bind and load below reads it.
            siteInfo = it!!

            // Runs before updateSiteVisibility. When schedule_option is not 0, bindSiteHeader
            // makes the schedule, weather and milestone rows VISIBLE; the later pass then hides
            // the rows that the display settings exclude. Swapping the order would undo that
            // hiding.
            bindSiteHeader()

            // With the option on, the "off" container is hidden and the label and visibility
            // passes run. With it off, the "on" container is hidden instead.
            if (siteAppConfig.site_display_edit_option) {
                view?.findViewById<View>(R.id.included_customer_data)?.run {
                    findViewById<LinearLayout>(R.id.secret_original_option_off_container)?.visibility =
                        View.GONE
                }

                bindSiteItems()
                updateSiteVisibility()
                loadSiteData()
                loadCasts()

                // In this branch the contract-place rows are refreshed only when isMotouke is
                // exactly false; a null value skips the refresh as well.
                if (userVm.isMotouke.value == false) refreshData()
            } else {
                view?.findViewById<View>(R.id.included_customer_data)?.findViewById<LinearLayout>(
                    R.id.secret_original_option_on_container
                )?.visibility = View.GONE

                // In this branch refreshData always runs. Users whose isMotouke is false also lose
                // the "off" container, so they see neither container.
                if (userVm.isMotouke.value == false) view?.findViewById<View>(R.id.included_customer_data)?.run {
                    findViewById<LinearLayout>(R.id.secret_original_option_off_container)?.visibility =
                        View.GONE
                }
                refreshData()
            }

            // These steps run in both branches. applyItemVisibility runs a second time at the end
            // of bindCustomerInfo.
            applyItemVisibility()
            setupCustomerOptions()
            // The manager and worker loads restart for every Site the observer receives, and each
            // result replaces the adapter.
            loadManagers()
            loadWorkers()
            setupActions()
            applyStatusColor()
            bindCustomerInfo()

            // Shows the activity's drawer button and unlocks its drawer once the site is bound.
            activity!!.findViewById<ImageButton>(R.id.drawer_btn)?.visibility =
                View.VISIBLE

            activity!!.findViewById<DrawerLayout>(R.id.drawer_layout)?.apply {
                setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }

            // The content appears only after all the synchronous binding above has finished; the
            // asynchronous loads fill their own sections later.
            view?.findViewById<ProgressBar>(R.id.site_info_progress)?.visibility =
                View.GONE
            view?.findViewById<NestedScrollView>(R.id.site_info_scroll)?.visibility =
                View.VISIBLE
        }
        // The activity, not the fragment, is the lifecycle owner here, which is why onPause
        // removes this observer explicitly.
        siteInfoVm.site.observe(activity as MainActivity, siteObserver!!)
    }

    /**
     * Sets every per-row flag icon to GONE: the common and date icons, weather, milestone and
     * floor, the customer contact icons, and the map, exterior and wantedly icons.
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

    // 現場項目を表示
    private fun bindSiteItems() {
        // Replaces row labels with the names from the display items for primePlace; a null list
        // leaves the layout's labels. map is used only for its side effect, and its result is
        // discarded.
        val siteDisplayItems = appConfigVm.getSiteDisplayItems(primePlace)
        // ラベルを現場項目名に変更
        siteDisplayItems?.map {

            // Each listed site_item_type code picks one TextView, an unlisted code yields null,
            // and the safe call then skips it. For example, an item of type 90 named N sets
            // date_start_label to N.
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

    // Binds the header, date, schedule, weather, milestone, TKS and floor sections
    // of the site info screen to their views.
    private fun bindSiteHeader() {

        //common_data
        val includedCommonData = requireView().findViewById<View>(ViewIds.included_common_data)
        // Views are found with requireView, so this throws when the fragment has no view. The site
        // name is set without a fallback, while the other common fields fall back to
        // common_no_data.
        val commonSiteName = includedCommonData.findViewById<TextView>(ViewIds.common_site_name)
        commonSiteName.text = siteInfo.name//現場名

        val commonDataType = includedCommonData.findViewById<TextView>(ViewIds.common_data_type)
        commonDataType.text = siteInfo.type_name ?: includedCommonData.resources.getString(R.string.common_no_data) //種別名

        val commonDataOffice = includedCommonData.findViewById<TextView>(ViewIds.common_data_office)
        commonDataOffice.text =
            siteInfo.office_name ?: includedCommonData.resources.getString(R.string.common_no_data) //営業所名

        val commonDataStatus = includedCommonData.findViewById<TextView>(ViewIds.common_data_status)
        commonDataStatus.text = siteInfo.status_name ?: includedCommonData.resources.getString(R.string.common_no_data)

        // closed chooses between the site_info_close and site_info_open strings for the public
        // state text.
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
        // All dates use the format_kanji pattern from resources. A null date shows common_no_data
        // and never reaches DateFormatUtil.
        val includedDateData = requireView().findViewById<View>(ViewIds.included_date_data)
        val dateDataContract =
            includedDateData.findViewById<TextView>(ViewIds.date_data_contract)
        dateDataContract.text = siteInfo.contract_date?.let {
            DateFormatUtil
                .formatDate(it, displayingFormat)
        } ?: includedDateData.resources.getString(R.string.common_no_data)//契約日

        val dateDataStart = includedDateData.findViewById<TextView>(ViewIds.date_data_start)
        dateDataStart.text =
            siteInfo.construction_date?.let {
                DateFormatUtil
                    .formatDate(it, displayingFormat)
            } ?: includedDateData.resources.getString(R.string.common_no_data)//着工日

        val dateDataEnd = includedDateData.findViewById<TextView>(ViewIds.date_data_end)
        dateDataEnd.text =
            siteInfo.complete_date?.let {
                DateFormatUtil
                    .formatDate(it, displayingFormat)
            } ?: includedDateData.resources.getString(R.string.common_no_data)//竣工日

        //schedule option
        if (siteAppConfig.schedule_option == 0) { // hide
            //予定
            includedDateData.findViewById<LinearLayout>(ViewIds.date_schedule_start_container)?.visibility =
                View.GONE
            // In the schedule_option 0 case, both schedule rows with their lines are hidden, and
            // so are the weather and milestone rows. Any other value shows all of them and fills
            // in their text.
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

            val dateDataScheduleStart =
                includedDateData.findViewById<TextView>(ViewIds.date_data_schedule_start)
            dateDataScheduleStart.text = siteInfo.schedule_start_date?.let {
                DateFormatUtil
                    .formatDate(it, displayingFormat)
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
                        .formatDate(it, displayingFormat)
                } ?: includedDateData.resources.getString(R.string.common_no_data)
            //天気
            requireView().findViewById<LinearLayout>(ViewIds.weather_container)?.visibility =
                View.VISIBLE
            requireView().findViewById<View>(ViewIds.weather_line)?.visibility = View.VISIBLE

            // The weather row shows siteInfo.pref_name, or common_no_data when it is null.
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
        // The creator text is filled whichever branch ran, even if updateSiteVisibility hides its
        // row later.
        val commonDataCreator = includedDateData.findViewById<TextView>(ViewIds.common_data_creator)
        commonDataCreator.text =
            siteInfo.created_user_name ?: includedDateData.resources.getString(R.string.common_no_data)

        //TKS構成
        if (siteAppConfig.tks_api_option) {
            // The TKS rows are only switched to VISIBLE here. With tks_api_option false they keep
            // the visibility they already had.
            includedDateData.findViewById<View>(ViewIds.tks_line)?.visibility = View.VISIBLE
            includedDateData.findViewById<LinearLayout>(ViewIds.tks_container)?.visibility =
                View.VISIBLE
            val tksType = includedDateData.findViewById<TextView>(ViewIds.tks_type)
            tksType?.text = siteInfo.tks_construction_type
        }

        /*設定階情報が存在する時のみ表示*/
        val floors: List<Floor>? = siteInfo.floors
        // A null floors list hides the whole floor section. An empty, non-null list still shows
        // the section, with no rows.
        if (floors != null) {
            requireView().findViewById<View>(ViewIds.included_floor)?.visibility = View.VISIBLE

            // A new FloorAdapter is attached every time a Site is delivered.
            val floorAdapter = FloorAdapter()
            floorAdapter.setFloors(floors)

            requireView().findViewById<View>(
                ViewIds.included_floor
            )?.findViewById<RecyclerView>(ViewIds.floor_recycler)?.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(this@SiteInfoFragment3.context)
                adapter = floorAdapter
                isFocusable = false
            }
        } else {
            requireView().findViewById<View>(ViewIds.included_floor)?.visibility = View.GONE
        }


        // The area is written first and the unit appended after it, so a floor_area of 120.5 shows
        // as 120.5 followed by the common_square_metre string. A null floor_sum leaves the text as
        // it was.
        val floorSum = siteInfo.floor_sum
        if (floorSum != null) {
            requireView()
                .findViewById<View>(ViewIds.included_floor)
                ?.findViewById<TextView>(ViewIds.floor_sum_area)
                ?.apply {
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

    // Hides the rows that are not shown to this user and marks the rows that only the prime contractor sees.
    private fun updateSiteVisibility() {
        // isMotouke is read with !!, so a null value throws. In the checks below, && binds tighter
        // than ||, so a row is hidden when its item is off, or when it is hidden from gyousya and
        // the user is not motouke. Otherwise the flag icon shows only to motouke users, for items
        // hidden from gyousya.
        val isMotouke = userVm.isMotouke.value!!
        appConfigVm.getSiteDisplayItems(primePlace)?.map { siteItem ->

            when (siteItem.site_item_type) {

                // Example for type 110 with visible true and visible_gyousya false: a non-motouke
                // user loses the schedule start row and its line, while a motouke user keeps the
                // row and also sees date_schedule_start_visibility_icon.
                110 -> { //工程開始予定 schedule_start_date
                    if (!siteItem.visible || !siteItem.visible_gyousya && !isMotouke) {
                        val commonDay = view?.findViewById<View>(R.id.included_date_data)
                        commonDay?.findViewById<LinearLayout>(R.id.date_schedule_start_container)?.visibility = View.GONE
                        commonDay?.findViewById<View>(R.id.date_schedule_start_line)?.visibility = View.GONE
                    } else {
                        if (!siteItem.visible_gyousya && isMotouke) {
                            val commonDay = view?.findViewById<View>(R.id.included_date_data)
                            commonDay?.findViewById<ImageView>(R.id.date_schedule_start_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            val commonDay = view?.findViewById<View>(R.id.included_date_data)
                            commonDay?.findViewById<ImageView>(R.id.date_schedule_start_visibility_icon)?.visibility = View.GONE
                        }
                    }
                }

                // Types with no case here, such as 10, are left alone by this pass.
                20 -> {
                    if (!siteItem.visible || !siteItem.visible_gyousya && !isMotouke) {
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

                50 -> { // 営業所
                    if (!siteItem.visible || !siteItem.visible_gyousya && !isMotouke) {
                        val commonDay = view?.findViewById<View>(R.id.included_common_data)
                        commonDay?.findViewById<LinearLayout>(R.id.common_office_container)?.visibility = View.GONE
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
                // For floors the whole included_floor block is hidden, overriding the VISIBLE that
                // bindSiteHeader sets when floors exist.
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

                // Like the other cases, weather and milestone can only be hidden or flagged here,
                // never shown again, so this pass adds to what schedule_option already hid.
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

    /**
     * Chooses between the prime contract place and office rows and the subcontract place row,
     * based on the current crew's enterprise_type. Type "3" with both prime names present shows
     * the two prime rows. Type "2" with a subcontract name shows the subcontract row. Every other
     * case hides all three rows and their lines. It uses view!! and currentCrew!!, so both must
     * exist.
     */
    private fun refreshData() {
        /* 現場追加情報表示 */

        /* 企業種別が"3"のとき */
        if (userVm.currentCrew!!.enterprise_type == "3") {

            /* 現場情報に元請現場名と元請事業所名が存在する場合 */
            if (siteInfo.prime_contract_place_name != null && siteInfo.prime_contract_office_name != null) {
                // Both names must be non-null; if either is null, both prime rows are hidden.
                view!!.findViewById<LinearLayout>(R.id.prime_contract_place_container).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.prime_contract_office_container).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.common_prime_contract_place_line).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.common_prime_contract_office_line).visibility = View.VISIBLE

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
            view!!.findViewById<LinearLayout>(R.id.prime_contract_office_container).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.subcontract_place_container).visibility = View.GONE

            view!!.findViewById<View>(R.id.common_prime_contract_place_line).visibility = View.GONE
            view!!.findViewById<View>(R.id.common_prime_contract_office_line).visibility = View.GONE
            view!!.findViewById<View>(R.id.common_subcontract_place_line).visibility = View.GONE
        }
    }

    // フィールド表示設定を適用
    private fun applyItemVisibility() {
        // Applies the display items for the customer, map, exterior and wantedly rows, where a row
        // is visible when the item's visible flag is set and either the user is motouke or
        // visible_gyousya is set. Hidden rows go GONE, and visible rows hidden from gyousya show
        // their flag icon to motouke users. Because this only ever hides rows, the second run
        // after bindCustomerInfo cannot bring any back.
        val isMotouke = userVm.isMotouke.value!!
        // 顧客名・顧客名カナのどちらもまだ非表示になっていないか
        var otherNameVisible = true
    // 項目マップを取得
        val itemMap = appConfigVm.getSiteDisplayItems(primePlace)
        // otherNameVisible becomes false once the first of types 170 and 180 is hidden. If the
        // other one is hidden too, customer_name_container goes as well. With only 180 hidden, the
        // container stays and still shows the name.
        itemMap?.forEach { item ->
            val isVisible = item.visible && (if (isMotouke) true else item.visible_gyousya)
            when (item.site_item_type) {
                170 -> {
                    // << 顧客名
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.customer_name_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.customer_name_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        // Only the name text is hidden; its flag icon keeps whatever state it had.
                        findViewById<View>(R.id.included_customer_data)
                            ?.findViewById<TextView>(R.id.customer_name)?.visibility = View.GONE
                        // 顧客名カナも非表示なら親レイアウトも非表示化
                        if (!otherNameVisible) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<LinearLayout>(R.id.customer_name_container)?.visibility = View.GONE
                        }
                        otherNameVisible = false
                    }
                }
                180 -> {
                    // << 顧客名カナ
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.customer_name_kana_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.customer_name_kana_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        findViewById<View>(R.id.included_customer_data)
                            ?.findViewById<TextView>(R.id.customer_name_kana)?.visibility = View.GONE
                        findViewById<View>(R.id.included_customer_data)
                            ?.findViewById<ImageView>(R.id.customer_name_kana_visibility_icon)?.visibility = View.GONE
                        // 顧客名も非表示なら親レイアウトも非表示化
                        if (!otherNameVisible) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<LinearLayout>(R.id.customer_name_container)?.visibility = View.GONE
                        }
                        otherNameVisible = false
                    }
                }
                190 -> {
                    // << 住所
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.address_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.address_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        // A hidden address removes the map button and its line. The address text
                        // itself stays.
                        findViewById<View>(R.id.included_customer_data)?.run { findViewById<FrameLayout>(R.id.common_data_map_button)?.visibility = View.GONE
                            findViewById<View>(R.id.common_data_map_line)?.visibility = View.GONE }
                    }
                }
                200 -> {
                    // << 地図
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<ImageView>(R.id.map_image_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(R.id.map_image_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        // A hidden map removes both its container and the spacer below it.
                        findViewById<LinearLayout>(R.id.map_data_container)?.visibility = View.GONE
                        findViewById<View>(R.id.map_data_spacer)?.visibility = View.GONE
                    }
                }
                220 -> {
                    // << 本社TEL
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.tel_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.tel_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        // The outer tel_container goes only if the mobile inner container is
                        // already GONE. Whichever of types 220 and 240 comes second in the list
                        // hides it, so either order ends with the outer container hidden.
                        findViewById<View>(R.id.included_customer_data)?.run { findViewById<LinearLayout>(R.id.tel_inner_container)?.visibility = View.GONE
                            // 本社TELが非表示で、かつ携帯TEL(モバイル)も非表示の場合は、外枠を非表示
                            findViewById<LinearLayout>(R.id.mobil_inner_container)?.let { mobil ->
                                if (mobil.visibility == View.GONE) {
                                    findViewById<LinearLayout>(R.id.tel_container)?.visibility = View.GONE
                                }
                            } }
                    }
                }
                230 -> {
                    // << FAX
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.fax_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.fax_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        findViewById<View>(R.id.included_customer_data)
                            ?.findViewById<LinearLayout>(R.id.fax_container)?.visibility = View.GONE
                    }
                }
                240 -> {
                    // << 携帯TEL(モバイル)
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.mobile_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.mobile_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        // Mirrors the 220 case, with the roles of tel and mobile swapped.
                        findViewById<View>(R.id.included_customer_data)?.run { findViewById<LinearLayout>(R.id.mobil_inner_container)?.visibility = View.GONE
                            // 携帯TEL(モバイル)が非表示で、かつ本社TELも非表示の場合は、外枠を非表示
                            findViewById<LinearLayout>(R.id.tel_inner_container)?.let { tel ->
                                if (tel.visibility == View.GONE) {
                                    findViewById<LinearLayout>(R.id.tel_container)?.visibility = View.GONE
                                }
                            } }
                    }
                }
                210 -> {
                    // << Email
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.mail_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.included_customer_data)
                                ?.findViewById<ImageView>(R.id.mail_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        findViewById<View>(R.id.included_customer_data)
                            ?.findViewById<LinearLayout>(R.id.mail_container)?.visibility = View.GONE
                    }
                }
                250 -> {
                    // << 外観画像
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<ImageView>(R.id.exterior_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(R.id.exterior_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.exterior_data_container)?.visibility = View.GONE
                        // スペーサーも非表示に
                        findViewById<View>(R.id.exterior_data_spacer)?.visibility = View.GONE
                    }
                }
                260 -> {
                    // << Wantedly
                    if (isVisible) {
                        // 元請の場合、業者に非公開の項目にフラグを表示
                        if (!item.visible_gyousya && isMotouke) {
                            findViewById<ImageView>(R.id.wantedly_visibility_icon)?.visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(R.id.wantedly_visibility_icon)?.visibility = View.GONE
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.wantedly_data_container)?.visibility = View.GONE
                    }
                }
                else -> { }
            }
        }
    }

    /** オリジナル項目 */
    private fun setupCustomerOptions() {

        // A site with no general original items returns here and leaves the recycler untouched.
        // Motouke users get every item whose visible flag is set; other users get only items that
        // are also visible_gyousya.
        if (siteInfo.general_original_site_display_items.isEmpty()) return

        var isMotouke = userVm.isMotouke.value!!
        val visibleItems = mutableListOf<OriginalItem>()
        siteInfo.general_original_site_display_items.forEach { item ->
            val isVisible = if (isMotouke) {
                item.visible
            } else {
                item.visible && item.visible_gyousya
            }
            if (isVisible) {
                visibleItems.add(item)
            }
        }
        // The adapter is told isMotouke as well, and the filtered list may be empty.
        val adapter = OriginalItemAdapter(isMotouke)
        findViewById<RecyclerView>(R.id.original_recycler)?.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SiteInfoFragment3.context)
            this.adapter = adapter
        }
        adapter.setItems(visibleItems)
    }

    /**
     * Loads the managers for siteId. A non-empty result goes into a new SiteInfoMemberAdapter
     * shown as a horizontal list; an empty result shows manager_data_none. Errors are only
     * printed, which leaves the progress bar visible and managersLoaded false.
     */
    private fun loadManagers() {
        view?.findViewById<ProgressBar>(R.id.manager_data_progress)?.visibility =
            ProgressBar.VISIBLE

        val d = siteInfoVm.loadManagers(siteId)
            .subscribe({
                view?.findViewById<ProgressBar>(R.id.manager_data_progress)?.visibility =
                    ProgressBar.INVISIBLE

                // The progress bar is already INVISIBLE by this point, so the empty branch only
                // needs the none text.
                if (it.isNotEmpty()) {
                    managerAdapter = SiteInfoMemberAdapter(view?.context)
                    managerAdapter.setMembers(it)
                    view?.findViewById<RecyclerView>(R.id.manager_recycler)?.run {
                        setHasFixedSize(true)
                        layoutManager = LinearLayoutManager(this@SiteInfoFragment3.context).also {
                            it.orientation = LinearLayoutManager.HORIZONTAL
                        }
                        adapter = managerAdapter
                        isFocusable = false
                    }
                } else {
                    view?.findViewById<ProgressBar>(R.id.manager_data_progress)?.visibility =
                        ProgressBar.INVISIBLE
                    view?.findViewById<TextView>(R.id.manager_data_none)?.visibility =
                        TextView.VISIBLE
                }
                managersLoaded = true
            }, { printError(it) })

        compositeDisposable.add(d)
    }

    /**
     * Loads the first page of workers for siteId and shows a horizontal preview. An empty result
     * shows worker_data_none; errors are only printed, and workersLoaded stays false.
     */
    private fun loadWorkers() {
        view?.findViewById<ProgressBar>(R.id.worker_data_progress)?.visibility =
            ProgressBar.VISIBLE

        // Resets the shared paging and query before the load, so it always starts from page 0 with
        // no filter, whatever another screen last left there.
        siteInfoVm.workerPage = 0
        siteInfoVm.workerQuery = null
        val d = siteInfoVm.loadWorkers(siteId).subscribe({
            view?.findViewById<ProgressBar>(R.id.worker_data_progress)?.visibility =
                ProgressBar.INVISIBLE
            // A non-empty result is published to siteInfoVm.workers and cut to LIMIT_TEN entries,
            // and workerCount is set from config.total. Example: a page of 25 with a total of 40
            // shows 10 workers and a count of 40.
            if (it.data.isNotEmpty()) {
                view?.findViewById<TextView>(R.id.worker_data_none)?.visibility =
                    TextView.INVISIBLE

                siteInfoVm.workers.value = it.data

                val newAdapter = MemberAdapter(context)
                // Only the first LIMIT_TEN workers are shown; the total is passed separately
                newAdapter.setWorkers(if (it.data.size >= LIMIT_TEN) it.data.subList(0, LIMIT_TEN) else it.data)
                newAdapter.workerCount = it.config.total

                view?.findViewById<RecyclerView>(R.id.worker_recycler)?.run {
                    setHasFixedSize(true)
                    layoutManager = LinearLayoutManager(this@SiteInfoFragment3.context).also { llm ->
                        llm.orientation = LinearLayoutManager.HORIZONTAL
                    }
                    adapter = newAdapter
                    isFocusable = false
                }
                // The adapter's last-item click opens SiteWorkerListFragment for this site, the
                // same screen the worker edit button opens.
                newAdapter.listener = object : MemberAdapter.OnLastItemClickListener {
                    override fun onLastItemClick() {
                        (activity as MainActivity).showFragment(SiteWorkerListFragment().apply {
                            arguments = Bundle().apply {
                                putInt("siteId", siteId)
                                putString("siteName", siteInfo.name)
                            }
                        })
                    }
                }
            } else {
                view?.findViewById<ProgressBar>(R.id.worker_data_progress)?.visibility =
                    ProgressBar.INVISIBLE
                view?.findViewById<TextView>(R.id.worker_data_none)?.visibility =
                    TextView.VISIBLE
            }
            workersLoaded = true
        }, { printError(it) })

        compositeDisposable.add(d)
    }

    /**
     * Wires the buttons according to the role flags in siteAppConfig.sites.roles. Each flag is
     * read with !!, so a null flag throws. Allowed actions get click listeners, and denied site,
     * customer and casts actions are made INVISIBLE. The manager and worker buttons are only made
     * VISIBLE when allowed; otherwise they keep the visibility they already had.
     */
    private fun setupActions() {
        if (siteAppConfig.sites.roles.site_info_edit!!) {
            requireView().findViewById<View>(ViewIds.included_common_data).apply {
                this.findViewById<Button>(ViewIds.common_data_button).apply {
                    setOnClickListener {
                        Bundle().apply {
                            putInt("siteId", siteId)
                            putString("siteName", siteInfo.name)
                            // primePlace is passed both inside the bundle and as the second
                            // argument to showFragment.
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
                    visibility = View.INVISIBLE
                }
            }
        }
        //マップ表示
        if ((!siteInfo.owner.s_lat.isNullOrEmpty() && !siteInfo.owner.s_lng.isNullOrEmpty())) {
            // The map button is wired only when both s_lat and s_lng are non-empty; otherwise
            // site_info_map_container is made INVISIBLE.
            requireView().findViewById<View>(ViewIds.included_customer_data).apply {
                findViewById<FrameLayout>(ViewIds.common_data_map_button).apply {
                    setOnClickListener {
                        // Example: s_lat 35.1 and s_lng 139.2 give geo:35.1,139.2?q=35.1,139.2.
                        // The intent is restricted to the maps app package.
                        val mapUri = Uri.parse(
                            "geo:" + siteInfo.owner.s_lat + "," + siteInfo.owner.s_lng + "?q=" + siteInfo.owner.s_lat + "," + siteInfo.owner.s_lng
                        )
                        Intent(Intent.ACTION_VIEW, mapUri).apply {
                            this.setPackage("com.google.android.apps.maps")
                        }.also {
                            // If no activity can handle the restricted intent, an OK-only dialog
                            // with site_info_no_google_map is shown instead.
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
        // With customer_info_edit set, the customer edit button opens SiteCustomerEditFragment
        // with the site id and name; without it, the button is made INVISIBLE.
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
        // site_manager_add controls both this manager button and the casts button further down.
        if (siteAppConfig.sites.roles.site_manager_add!!) {
            //作業責任者マネージャー
            view?.findViewById<Button>(ViewIds.manager_edit_button)
                ?.visibility = View.VISIBLE
            view?.findViewById<Button>(ViewIds.manager_edit_button)?.setOnClickListener {
                // The click does nothing until the managers have loaded.
                if (managersLoaded)
                    (activity as MainActivity).showFragment(SiteManagerFragment())
            }
        }
        if (siteAppConfig.sites.roles.site_worker_edit!!) {
            //作業員割り当て
            view?.findViewById<Button>(ViewIds.worker_edit_button)
                ?.visibility = View.VISIBLE
            view?.findViewById<Button>(ViewIds.worker_edit_button)?.setOnClickListener {
                // The click does nothing until the workers have loaded.
                if (workersLoaded)
                    (activity as MainActivity).showFragment(
                        SiteWorkerListFragment().apply {
                            arguments= Bundle().apply {
                                putInt("siteId", this@SiteInfoFragment3.siteId)
                                putString("siteName", this@SiteInfoFragment3.siteInfo.name)
                            }
                    })
            }
        }
        // The casts button opens SiteInfoFragment2 only once castsLoaded is true. Casts load only
        // in the edit-option branch of the observer, so in the other branch the click does
        // nothing.
        if (siteAppConfig.sites.roles.site_manager_add!!) {
            view?.findViewById<Button>(ViewIds.casts_edit_button)
                ?.visibility = View.VISIBLE
            view?.findViewById<Button>(ViewIds.casts_edit_button)?.setOnClickListener {
                // The click does nothing until the casts have loaded.
                if (castsLoaded)
                    (activity as MainActivity).showFragment(SiteInfoFragment2())
            }
        } else {
            view?.findViewById<Button>(ViewIds.casts_edit_button)?.visibility = View.INVISIBLE
        }
        //IERECO
        requireView().findViewById<Button>(ViewIds.iereco_button)
            .setOnClickListener {
                // A BehaviorSubject replays its latest value, so the subscriber below still
                // receives true even if the coroutine emits before subscribe is reached.
                val tokenReady = io.reactivex.subjects.BehaviorSubject.create<Boolean>()
                // A null launch intent means the package is not installed; the dialog's OK button
                // then opens the package's store page.
                val intent = context!!.packageManager.getLaunchIntentForPackage("com.dandoliworks.dandoliieleco")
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
                        // The token is fetched inside the coroutine started by launch and stored
                        // in authToken before true is emitted, so the deep link below reads the
                        // fetched value.
                        fetchAuthToken()
                        tokenReady.onNext(true)
                    }
                    // Only a true value opens the app. Errors go to printError instead of
                    // launching.
                    tokenReady.subscribe({
                        if (it) {
                            val uri = Uri.parse("ieleco://" + siteId + "?token=" + authToken)
                            val ielecoIntent = Intent(Intent.ACTION_VIEW, uri)
                            ielecoIntent.setPackage("com.dandoliworks.dandoliieleco")
                            ielecoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(ielecoIntent)
                        }
                    }, {
                        printError(it)
                    })
                }
            }
    }


    /**
     * Maps status_id "1" to "5" onto siteStatus1 to siteStatus5 and any other value onto
     * siteStatus6, stores the colour on siteInfo.statusColor, and then tints the status dot with
     * it. context!! requires an attached fragment.
     */
    private fun applyStatusColor() {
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
        requireView().findViewById<View>(ViewIds.included_common_data).findViewById<ImageView>(ViewIds.common_data_status_dot)
            .setColorFilter(ContextCompat.getColor(context!!, siteInfo.statusColor))
    }

    /**
     * Fills the postal code, address, names and request, runs the contact, map file and exterior
     * image setups, and then applies applyItemVisibility again, so the display settings take
     * effect after those sections are filled.
     */
    private fun bindCustomerInfo() {
        val customerData = requireView().findViewById<View>(ViewIds.included_customer_data)
        customerData.apply {
            // Missing parts become empty strings, so post1 123 with a null post2 shows 〒123-.
            val post = "〒${siteInfo.owner.post1 ?: ""}-${siteInfo.owner.post2 ?: ""}"
            this.findViewById<TextView>(ViewIds.common_data_post)?.apply { text = post }
            //住所
            val address = "${siteInfo.owner.zone_name ?: ""}${siteInfo.owner.city ?: ""}${siteInfo.owner.address1 ?: ""}${siteInfo.owner.address2 ?: ""}"
            // The address joins zone_name, city, address1 and address2 with no separators; if all
            // four are null the text is empty.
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

        bindCustomerInfo2()
        setupMapFiles()
        setupExteriorImages()
        applyItemVisibility()

        // As in bindSiteHeader, the TKS customer rows are only switched on here, never hidden.
        if (siteAppConfig.tks_api_option) {
            view?.findViewById<View>(ViewIds.tks_customer_line)?.visibility=View.VISIBLE
            view?.findViewById<LinearLayout>(ViewIds.tks_customer_container)?.visibility=View.VISIBLE
            view?.findViewById<TextView>(ViewIds.tks_customer_code)?.text = siteInfo.owner.tks_customer_code
        }
    }

    /**
     * Fills both copies of each contact field (email, tel, fax and mobile) inside
     * included_customer_data. The local val view shadows the fragment's view property within this
     * method.
     */
    private fun bindCustomerInfo2() {
        val view = requireView().findViewById<View>(ViewIds.included_customer_data)

        val email = view.findViewById<TextView>(ViewIds.email)
        email?.text = siteInfo.owner.email ?: view.resources.getString(R.string.common_no_data)

        val email2 = view.findViewById<TextView>(ViewIds.email2)
        email2?.text = siteInfo.owner.email ?: view.resources.getString(R.string.common_no_data)

        val telText: String
        // All three tel parts must be non-null for the dial listeners to be attached; otherwise
        // both icons switch to ic_tel_off and no listener is set here. Example: tel1 03, tel2 1234
        // and tel3 null show 03-1234-.
        if ((siteInfo.owner.tel1 != null) && (siteInfo.owner.tel2 != null) && (siteInfo.owner.tel3 != null)) {
            telText = "${siteInfo.owner.tel1}-${siteInfo.owner.tel2}-${siteInfo.owner.tel3}"
            view.findViewById<ImageView>(ViewIds.secret_tel_image)?.setOnClickListener(TelephoneDialListener(view))
            view.findViewById<ImageView>(ViewIds.secret_tel_image2)?.setOnClickListener(TelephoneNumberDialListener(view))
        } else {
            telText = (siteInfo.owner.tel1 ?: "") + "-" + (siteInfo.owner.tel2 ?: "") + "-" + (siteInfo.owner.tel3 ?: "")
            view.findViewById<ImageView>(ViewIds.secret_tel_image)?.setImageResource(R.drawable.ic_tel_off)
            view.findViewById<ImageView>(ViewIds.secret_tel_image2)?.setImageResource(R.drawable.ic_tel_off)
        }

        view.findViewById<TextView>(ViewIds.secret_telephone_number)?.text = telText
        view.findViewById<TextView>(ViewIds.secret_telephone_number2)?.text = telText

        // Fax is always joined with dashes and has no dial action; three null parts show --.
        val remTextText = (siteInfo.owner.fax1 ?: "") + "-" + (siteInfo.owner.fax2 ?: "") + "-" + (siteInfo.owner.fax3 ?: "")
        view.findViewById<TextView>(ViewIds.fax)?.text = remTextText
        view.findViewById<TextView>(ViewIds.fax2)?.text = remTextText

        val mobileText: String
        // Mobile follows the same rule as tel, but these image lookups are not null-safe, so both
        // mobile icons must exist in the layout.
        if ((siteInfo.owner.mobile1 != null) && (siteInfo.owner.mobile2 != null) && (siteInfo.owner.mobile3 != null)) {
            mobileText = "${siteInfo.owner.mobile1}-${siteInfo.owner.mobile2}-${siteInfo.owner.mobile3}"
            view.findViewById<ImageView>(ViewIds.secret_mobil_image).setOnClickListener(MobileDialListener(view))
            view.findViewById<ImageView>(ViewIds.secret_mobil_image2).setOnClickListener(MobileNumberDialListener(view))
        } else {
            mobileText = (siteInfo.owner.mobile1 ?: "") + "-" + (siteInfo.owner.mobile2 ?: "") + "-" + (siteInfo.owner.mobile3
                    ?: "")
            view.findViewById<ImageView>(ViewIds.secret_mobil_image).setImageResource(R.drawable.ic_tel_off)
            view.findViewById<ImageView>(ViewIds.secret_mobil_image2).setImageResource(R.drawable.ic_tel_off)
        }

        view.findViewById<TextView>(ViewIds.secret_mobil_number)?.text = mobileText
        view.findViewById<TextView>(ViewIds.secret_mobil_number2)?.text = mobileText
    }

    // Shows the map files, or the map_empty text when there are none
    private fun setupMapFiles() {
        //map_files
        if (this.siteInfo.owner.map_files != null) {
            // context!! and map_files!! need an attached fragment and the list checked above. An
            // empty non-null list binds an empty recycler and does not show map_empty.
            val mapFileAdapter = MapFileAdapter(context!!)
            mapFileAdapter.setItems(this.siteInfo.owner.map_files!!)
            val mapFileRecycler = requireView().findViewById<RecyclerView>(ViewIds.map_recycler)
            mapFileRecycler.setHasFixedSize(true)
            val mapFileLayoutManager = LinearLayoutManager(context)
            mapFileLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            mapFileRecycler.layoutManager = mapFileLayoutManager
            mapFileRecycler.adapter = mapFileAdapter
            mapFileRecycler.isFocusable = false

            mapFileAdapter.listener = object : MapFileAdapter.OnMapFileClickListener {
                override fun onMapFileClicked(mapFile: MapFile) {
                    // The clicked file is stored on the shared view model, and the same values are
                    // put in the bundle, before SitePhotoDetailFragment opens.
                    siteInfoVm.mapFile = mapFile

                    val fragment = SitePhotoDetailFragment()
                    val b = Bundle()
                    b.putInt("siteId", siteId)
                    b.putString("type", "mapImage")
                    b.putString("fileName", mapFile.orig_src)
                    b.putString("imageUri", mapFile.src)
                    b.putString("mimeType", mapFile.mime_type)
                    b.putString("id", mapFile.id)
                    fragment.arguments = b

                    (activity as MainActivity).showFragment(fragment)
                }
            }
        } else {
            val mapFileEmptyText = requireView().findViewById<TextView>(ViewIds.map_empty)
            mapFileEmptyText.visibility = TextView.VISIBLE
        }
    }

    // Shows the exterior images, or the exterior_empty text when there are none and they cannot be edited
    private fun setupExteriorImages() {
        // customer_info_edit sets the adapter's edit flag and also decides whether an empty list
        // still shows the recycler. site_image!! requires a non-null list.
        siteImageAdapter = SiteImageAdapter(context!!, siteAppConfig.sites.roles.customer_info_edit!!)
        //if the user doesn't have edit permission, and there are no images: show a label to notify the user
        if (!siteAppConfig.sites.roles.customer_info_edit!! && (siteInfo.owner.site_image!!.isEmpty())) {
            view?.findViewById<RecyclerView>(ViewIds.exterior_recycler)?.visibility = View.INVISIBLE
            view?.findViewById<TextView>(ViewIds.exterior_empty)?.visibility = View.VISIBLE
        } else {
            siteImageAdapter.setImages(siteInfo.owner.site_image!!)
            val imageRecycler = view?.findViewById<RecyclerView>(ViewIds.exterior_recycler)
            if (imageRecycler != null) {
                imageRecycler.setHasFixedSize(true)
                val siteLayoutManager = LinearLayoutManager(context)
                siteLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                imageRecycler.layoutManager = siteLayoutManager
                imageRecycler.adapter = siteImageAdapter
                imageRecycler.isFocusable = false
            }
            siteImageAdapter.listener = object : SiteImageAdapter.OnImageActionListener {
                override fun onAddClick() {
                    // Clicks are ignored while configLoaded is true, from the completion of an
                    // upload stream until the owner update ends.
                    if (!configLoaded) {
                        MediaIntentHelper.showPhotoSelectDialog(this@SiteInfoFragment3)
                    }
                }

                override fun onImageClick(siteImage: SiteImage) {
                    if (!configLoaded) {
                        // The image is stored on the shared view model before the detail screen
                        // opens, alongside the values in the bundle.
                        siteInfoVm.siteImage = siteImage

                        val fragment = SitePhotoDetailFragment()
                        val b = Bundle()
                        b.putInt("siteId", siteId)
                        b.putString("type", "exterior")
                        b.putString("fileName", siteImage.orig_src)
                        b.putString("imageUri", siteImage.src)
                        b.putString("mimeType", siteImage.mime_type)
                        b.putString("created", siteImage.created)
                        b.putString("creatorName", siteImage.user_name)
                        fragment.arguments = b

                        (activity as MainActivity).showFragment(fragment)
                    }
                }
            }
        }
    }

    /**
     * Applies the same visibility filter as setupCustomerOptions to the owner's customer original
     * items and binds them to customer_original_recycler. It makes no request, and it runs only in
     * the edit-option branch of the observer.
     */
    private fun loadSiteData() {
        if (siteInfo.owner.customer_original_site_display_items.isEmpty()) return
        val isMotouke = userVm.isMotouke.value!!
        var items = mutableListOf<OriginalItem>()
        siteInfo.owner.customer_original_site_display_items.forEach {
            val condition = if (isMotouke) it.visible else it.visible && it.visible_gyousya
            if (condition) items.add(it)
        }

        val adapter = OriginalItemAdapter(isMotouke)
        adapter.setItems(items)
        val recycler = view?.findViewById<RecyclerView>(ViewIds.customer_original_recycler)
        recycler?.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SiteInfoFragment3.context)
            this.adapter = adapter
        }
    }

    /**
     * Load the casts of the current site.
     */
    private fun loadCasts() {
        (findViewById(ViewIds.casts_data_progress) as ProgressBar?)?.visibility = View.VISIBLE

        // Resets unCastPage so the load starts from the first page. Both an empty result and an
        // error show casts_data_none.
        siteInfoVm.unCastPage = 0
        compositeDisposable.add(
            siteInfoVm.loadSiteCasts(siteId)
                .subscribe(
                    { response : ListResponseData<List<SiteCast>> ->
                        (findViewById(ViewIds.casts_data_progress) as ProgressBar?)?.visibility = View.INVISIBLE


                        // A non-empty result hides the none text and shows the casts in a
                        // horizontal list with a new SiteCastAdapter.
                        if (response.data.isNotEmpty()) {
                            (findViewById(ViewIds.casts_data_none) as TextView?)?.visibility = View.INVISIBLE
                            val castAdapter = SiteCastAdapter(context)
                            castAdapter.setCasts(response.data)

                            (findViewById(ViewIds.casts_recycler) as RecyclerView?)?.run {
                                setHasFixedSize(true)
                                layoutManager = LinearLayoutManager(this@SiteInfoFragment3.context).apply { orientation = LinearLayoutManager.HORIZONTAL }

                                adapter = castAdapter

                                isFocusable = false
                            }
                        } else {
                            (findViewById(ViewIds.casts_data_progress) as ProgressBar?)?.visibility = View.INVISIBLE
                            (findViewById(ViewIds.casts_data_none) as TextView?)?.visibility = View.VISIBLE
                        }

                        // Only the success path sets castsLoaded, so after an error the casts edit
                        // button stays inert.
                        castsLoaded = true
                    },
                    { error : Throwable ->
                        (findViewById(ViewIds.casts_data_progress) as ProgressBar?)?.visibility = View.INVISIBLE
                        (findViewById(ViewIds.casts_data_none) as TextView?)?.visibility = View.VISIBLE

                        printError(error)
                    }
                )
        )
    }

    /**
     * Fetch the auth token from the repository.
     */
    private fun fetchAuthToken() {
        // Called from the coroutine started by the iereco button. context!! requires the fragment
        // to be attached while it runs.
        authToken = RepositoryProvider(context!!).authRepository().ielecoToken()
    }

    /**
     * Update the owner of the current site.
     * The site images of the updated owner are shown in the fragment.
     */
    private fun loadOwner() {
        // Sends siteInfo.owner for siteId. The success callback hides the exterior progress
        // whatever the result. A false result shows response.message in a dialog; otherwise the
        // returned owner replaces the one on the LiveData's current site, and its images go into
        // siteImageAdapter. Errors are only printed.
        compositeDisposable.add(
            siteInfoVm.updateOwner(siteId, siteInfo.owner)
                .subscribe(
                    {
                        response: ResponseDataWithError<Owner> ->
                        (findViewById<ProgressBar>(ViewIds.exterior_progress) as ProgressBar).visibility = View.INVISIBLE


                        if (!response.result) {
                            AlertDialog.Builder(context)
                                .setMessage(response.message)
                                .setPositiveButton(resources.getString(R.string.common_ok)) { _, _ -> }
                                .show()
                        } else {
                            // Serialising response.data into a Gson tree and reading it back with
                            // the TypeToken builds a fresh Owner object.
                            val type = object : TypeToken<Owner>() { }.type
                            val ownerJson = Gson().toJsonTree(response.data)
                            val ownerJsonObj = ownerJson.asJsonObject

                            val ownerResponse = Gson().fromJson<Owner>(ownerJsonObj, type)


                            // Assigns owner on the object the LiveData already holds, without
                            // setting a new value, so observers are not notified. value!! requires
                            // a site to be loaded.
                            siteInfoVm.site.value!!.owner = ownerResponse
                            siteImageAdapter.setImages(ownerResponse.site_image!!.toList())
                        }
                    },{
                        error: Throwable ->
                        printError(error)
                        // Clearing the flag on error makes the exterior adapter's clicks work
                        // again.
                        configLoaded = false
                    },{
                        // Runs on completion, after the success callback: the image actions
                        // that the upload locked work again.
                        configLoaded = false
                    })
        )
    }

    /**
     * Find a view by id, caching the result.
     */
    fun <T : View> findViewById(id: Int): T? {
        // Creates the cache on first use. A null lookup is stored but still reads as a miss, so a
        // missing id is searched again on every call. Returns null when the fragment has no view.
        // The cast to T is unchecked, so a wrong type fails only where the result is used.
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var cachedView = viewCache!![id]
        if (cachedView == null) {
            val rootView = view ?: return null
            cachedView = rootView.findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView as T?
    }

    /**
     * Forget all cached views.
     */
    fun clearViewCache() {
        // Called from onDestroyView so that views from the old hierarchy are never returned after
        // the view is recreated.
        viewCache?.clear()
    }

    override fun getTitle(): String {
        return "sites"
    }

    /**
     * Receive and handle results for this fragment.
     * The photo at the media helper's current path (2) or the images picked
     * in the MediaImagePickerActivity (4) are uploaded to the server.
     * A result with a name and path (3) starts the MediaImagePickerActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled. Code 3 forwards the name and path to the picker with
        // a limit of 1 and waits for code 4, which uploads the returned images. Code 2 uploads the
        // file at MediaIntentHelper.currentPhotoPath, which must be non-null.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                3 -> {
                    if (data == null) return
                    val name = data.getStringExtra("name")
                    val path = data.getStringExtra("path")

                    val intent = Intent(activity, MediaImagePickerActivity::class.java)
                    intent.putExtra("name", name)
                    intent.putExtra("path", path)
                    intent.putExtra("limit", 1)
                    startActivityForResult(intent, 4)
                    return
                }
                4 -> {
                    if (data == null) return
                    // An empty image list stops here without starting an upload.
                    if (data.getStringArrayListExtra("images").isEmpty()) return

                    val images = data.getStringArrayListExtra("images")
                    loadExteriorMedia(mediaVm.uploadOriginals(images))
                }
                2 -> {
                    // A single captured photo goes through the same upload and owner-update path
                    // as the picked images.
                    loadExteriorMedia(mediaVm.uploadOriginals(listOf(MediaIntentHelper.currentPhotoPath!!)))
                }
            }
        }
    }

    /**
     * Add buttons to the action bar/app bar.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears the activity's ActionMenuView, not the menu passed in, and inflates
        // back_action_menu into it, so only the back item shows there.
        val amv: ActionMenuView = activity!!.findViewById(ViewIds.action_menu_view)
        amv.menu.clear()

        // inflate new menu
        val amv2: ActionMenuView = activity!!.findViewById(ViewIds.action_menu_view)
        inflater.inflate(R.menu.back_action_menu, amv2.menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Inflate the view of the fragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Show the keyboard and resize the window to fit it.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Set the title once this fragment is shown.
        activity!!.setTitle(resources.getString(R.string.title_site_info))

        // Model for holding site info
        siteInfoVm = ViewModelProviders.of(activity!!).get(SiteInfoViewModel::class.java)

        // Model for image uploads
        mediaVm = ViewModelProviders.of(activity!!).get(MediaViewModel::class.java)

        // Model for holding user info
        userVm = ViewModelProviders.of(activity!!).get(UserViewModel::class.java)

        // Model for holding config info
        appConfigVm = ViewModelProviders.of(activity!!).get(AppConfigViewModel::class.java)

        // Inject all the repositories needed in the view models
        App.appComponent.inject(siteInfoVm)
        // The instances injected here are activity-scoped, so other fragments of MainActivity
        // share the same injected view models.
        App.appComponent.inject(mediaVm)
        App.appComponent.inject(userVm)

        // Save the selected site id and primary (prime) place
        siteId      = arguments!!.getInt("siteId")
        // getString returns null when primePlace is absent. The null is kept and passed on to the
        // display-item lookups and to showFragment.
        primePlace  = arguments!!.getString("primePlace")

        // Register the event listener for the action menu buttons.
        activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view).setOnMenuItemClickListener(ActionMenuView.OnMenuItemClickListener { menuItem -> onOptionsItemSelected(menuItem) })

        // Set to true or the menu item in the top bar will not be shown.
        setHasOptionsMenu(true)

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.site_info_fragment, container, false)
    }

    /**
     * Stop all ongoing disposables.
     */
    override fun onDestroy() {
        // Disposing ends every subscription, and a disposed container also disposes any
        // subscription added to it later.
        super.onDestroy()
        compositeDisposable.dispose()
        compositeDisposable.clear()
    }

    /**
     * Clear the cached views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Views of the destroyed hierarchy must not stay in the cache.
        clearViewCache()
    }

    /**
     * Manage action item clicks.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.action_back_btn -> {
                activity!!.onBackPressed()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        // The observer's lifecycle owner is the activity, which stays active after this fragment
        // pauses, so the observer is removed by hand here.
        super.onPause()

        // Release the observer upon leaving this fragment.
        if (siteObserver != null) {
            siteInfoVm.site.removeObserver(siteObserver!!)
        }
    }

    override fun onResume() {
        // onViewCreated normally sets siteObserver before this runs, so the else branch attaches
        // it again. The load branch fetches the site, stores it in the LiveData, and attaches an
        // observer only if one exists by then.
        super.onResume()
        // Only load site info if there is no site observer.
        if (siteObserver == null) {
            // The subscription is kept in compositeDisposable, so it ends in onDestroy.
            compositeDisposable.add(
                siteInfoVm.loadSite(siteId)
                    .subscribe(
                        { response : ListResponseData<Site> ->
                            siteInfoVm.site.value = response.data

                            // Observe the LiveData, passing in this activity as the LifecycleOwner and the observer.
                            siteObserver?.let {
                                siteInfoVm.site
                                    .observe(activity as MainActivity, it)
                            }
                        },
                        { error : Throwable ->
                            printError(error)
                        }
                    )
            )
        } else {
            // Register the observer again after it was removed in onPause.
            siteInfoVm.site.observe(activity as MainActivity, siteObserver!!)
        }
    }

    /**
     * Go back to the site list when there is no cached site config,
     * otherwise start the site observation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a cached sites config, the whole back stack is popped, the site list is shown,
        // and siteInfo is never bound. With one, siteAppConfig is assigned before observeSiteInfo
        // runs, because its observer reads it.
        if (appConfigVm.getCachedConfig("sites")==null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3(), primePlace)
        } else {
            siteAppConfig    = appConfigVm.getCachedConfig("sites") as SitesAppConfigResponse
            observeSiteInfo()
        }
    }
}
