/*
 * Hosts the app's main screen: a drawer layout whose content frame swaps between fragments, plus
 * the upload queues, the connection state and the inspection actions that other screens call back
 * into. onCreate builds the view models, registers the LiveData observers and the connectivity
 * receiver, and subscribes to connectionSubject. The receiver's first broadcast reaches
 * getUserData, which loads user info, then site display items, then the profile. setProfile then
 * picks the first screen and calls showFragment. showFragment loads the screen's config and
 * navigation, rebuilds the drawer, and only then commits the fragment transaction. The flags
 * isConnected, isFragmentLoading and isDrawerOpen are shared between these paths, and every Rx
 * subscription except logout's goes into compositeDisposable.
 */
package jp.evralin.dandoliworks.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.binding.DrawerActivityBinding as MainActivityBinding
import jp.evralin.dandoliworks.domain.data.prefs.SitePhotoPreferences as TemporaryFilesStore
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences
import jp.evralin.dandoliworks.domain.models.NewProfile
import jp.evralin.dandoliworks.domain.models.SiteDocument
import jp.evralin.dandoliworks.domain.models.SitePhoto
import jp.evralin.dandoliworks.domain.models.User
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.abstracts.NetworkAccessException
import jp.evralin.dandoliworks.receiver.NetworkChangeReceiver
import jp.evralin.dandoliworks.view.auth.LoginActivity
import jp.evralin.dandoliworks.view.common.adapter.DrawerMenuAdapter
import jp.evralin.dandoliworks.view.common.adapter.PlaceListAdapter
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.dialog.NetworkErrorDialog
import jp.evralin.dandoliworks.view.common.helpers.ImageLoader
import jp.evralin.dandoliworks.view.common.helpers.VersionCheckHelper as VersionChecker
import jp.evralin.dandoliworks.view.file_managers.FileManagerFragment
import jp.evralin.dandoliworks.view.inspection.InspectionDetailFragment
import jp.evralin.dandoliworks.view.message.MessageListFragment
import jp.evralin.dandoliworks.view.notification.NotificationFragment
import jp.evralin.dandoliworks.view.placelog.PlaceLogFragment
import jp.evralin.dandoliworks.view.placemessage.PlaceMessageFragment
import jp.evralin.dandoliworks.view.settings.SettingsAccountFragment
import jp.evralin.dandoliworks.view.settings.SettingsFragment
import jp.evralin.dandoliworks.view.sites.document.SiteDocumentDetailFragment
import jp.evralin.dandoliworks.view.sites.list.SiteListEnterpriseFragment
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment2
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.view.sites.photodetail.SitePhotoDetailFragment
import jp.evralin.dandoliworks.view.sites.report.SiteReportCreateFragment
import jp.evralin.dandoliworks.view.sites.report.detail.SiteReportDetailFragment
import jp.evralin.dandoliworks.view.sites.report.editor.SiteReportFragment
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel
import jp.evralin.dandoliworks.viewmodel.EmptyViewModel
import jp.evralin.dandoliworks.viewmodel.InspectionViewModel
import jp.evralin.dandoliworks.viewmodel.PlaceLogViewModel
import jp.evralin.dandoliworks.viewmodel.ProfileViewModel
import jp.evralin.dandoliworks.viewmodel.SiteDocumentViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoUploadViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoViewModel2
import kotlinx.android.synthetic.main.main_activity.*
import kotlinx.android.synthetic.main.common_drawer_body.*
import kotlinx.android.synthetic.main.common_drawer_header.*
import kotlinx.android.synthetic.main.common_toolbar.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

/**
 * Every subscription added to compositeDisposable is released in onDestroy, so callbacks into
 * views stop once the activity is gone.
 */
class MainActivity : AppCompatActivity() {

    companion object

    /**
     * The receiver pushes true into this subject on every connectivity broadcast, whatever the
     * state; only the event matters, not the value. As a BehaviorSubject it replays the last
     * emission to a late subscriber. The onCreate subscription calls getUserData, which disposes
     * that subscription, so this path loads user data once.
     */
    private val connectionSubject = BehaviorSubject.create<Boolean>()
    /**
     * Filled from the profile LiveData each time the drawer opens.
     */
    private var profile: NewProfile? = null

    // ユーザー情報取得完了
    private var isUserLoaded = false

    /**
     * Toggled by the place-select cell and reset to false when the drawer closes, so the drawer
     * reopens on the menu rather than the place list.
     */
    private var isSwitchingPlace: Boolean = false
    /**
     * Kept in step by the drawer listener and by onBackPressed, so Back closes an open drawer
     * before it touches the back stack.
     */
    private var isDrawerOpen: Boolean = false

    /**
     * Set to true by DrawerNavigationListener before it opens a screen. It is cleared after
     * showFragment commits, or when the network error dialog is cancelled. While it is true,
     * further drawer menu taps are ignored, so one slow config load cannot stack two screens.
     */
    private var isFragmentLoading: Boolean = false

    // 現場・班リスト画面表示済み
    private var isSiteListLoaded: Boolean = false

    /**
     * Holds the last state reported by the receiver. getUserData fetches only when this is true. A
     * change from false to true also starts the pending photo and document uploads.
     */
    var isConnected: Boolean = false

    /**
     * disposed at the start of getUserData()
     */
    private var reconnectDisposable: Disposable? = null

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it must be initialised
     * before onDestroy can run.
     */
    private lateinit var networkChangeReceiver: NetworkChangeReceiver

    /**
     * Not added to compositeDisposable, so onDestroy leaves a logout request running.
     */
    private var logoutDisposable: Disposable? = null

    /**
     * Empty until readDeviceId fills it. It stays empty if phone permission is denied or the OS
     * version yields no id, and loadPlaces sends it either way.
     */
    private var deviceId: String = ""

    /**
     * Assigned in onCreate; reading one before that throws UninitializedPropertyAccessException.
     */
    lateinit var userVm: CrewSwitchViewModel
    lateinit var profileVm: ProfileViewModel
    lateinit var appConfigVm: AppConfigViewModel

    // Other screens reach the view models, the fragment manager and the network state by these names.
    val appConfigViewModel: AppConfigViewModel
        @JvmName("appConfigViewModel") get() = appConfigVm
    fun getAppConfigViewModel(): AppConfigViewModel = appConfigVm
    val userViewModel: CrewSwitchViewModel
        @JvmName("userViewModel") get() = userVm
    fun getUserViewModel(): CrewSwitchViewModel = userVm
    val profileViewModel: ProfileViewModel
        @JvmName("profileViewModel") get() = profileVm
    fun getProfileViewModel(): ProfileViewModel = profileVm
    val backStackManager: FragmentManager
        get() = supportFragmentManager
    /**
     * Returns the state cached from the last broadcast, not a fresh query of the connectivity
     * service.
     */
    fun isNetworkAvailable(): Boolean = isConnected

    private lateinit var binding: MainActivityBinding
    private lateinit var observerVm: SitePhotoViewModel2
    private lateinit var queueVm: SitePhotoUploadViewModel
    private lateinit var siteViewModel: EmptyViewModel
    private lateinit var siteDocumentQueueVm: SiteDocumentViewModel
    private lateinit var inspectionVm: InspectionViewModel
    private lateinit var placeLogVm: PlaceLogViewModel
    private lateinit var placeListAdapter: PlaceListAdapter
    private lateinit var drawerListAdapter: DrawerMenuAdapter
    /**
     * The fragment most recently requested through showFragment. It is restored from saved state
     * in onCreate. When showFragment is called with no argument it reopens this fragment, or
     * SiteListFragment3 if this is null.
     */
    private var currentFragment: BaseViewFragment? = null
    /**
     * Created on first use. After onDestroy disposes it, any disposable added later is disposed at
     * once by RxJava.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }
    /**
     * Crew info from profileVm. setProfile reads only its "level" and "role" keys.
     */
    private var userInfo: Map<String, String> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before any layout is inflated so that vector drawables referenced from
        // resources can load on older versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        binding = DataBindingUtil.setContentView(this, R.layout.main_activity)
        // Scoping each view model to this activity means fragments that ask this activity for the
        // same class get the same instance, and the instances survive configuration changes.
        userVm = ViewModelProviders.of(this).get(CrewSwitchViewModel::class.java)
        appConfigVm = ViewModelProviders.of(this).get(AppConfigViewModel::class.java)
        observerVm = ViewModelProviders.of(this).get(SitePhotoViewModel2::class.java)
        queueVm = ViewModelProviders.of(this).get(SitePhotoUploadViewModel::class.java)
        siteViewModel = ViewModelProviders.of(this).get(EmptyViewModel::class.java)
        siteDocumentQueueVm = ViewModelProviders.of(this).get(SiteDocumentViewModel::class.java)
        profileVm = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        inspectionVm = ViewModelProviders.of(this).get(InspectionViewModel::class.java)
        placeLogVm = ViewModelProviders.of(this).get(PlaceLogViewModel::class.java)
        App.appComponent.inject(appConfigVm)
        App.appComponent.inject(userVm)
        App.appComponent.inject(queueVm)
        App.appComponent.inject(siteDocumentQueueVm)
        App.appComponent.inject(profileVm)
        App.appComponent.inject(inspectionVm)
        App.appComponent.inject(placeLogVm)
        // executePendingBindings applies the userVm bindings at once instead of on the next frame.
        binding.state = userVm
        binding.executePendingBindings()

        // Created empty here and handed to the place RecyclerView in setupPlaceList. getUserData
        // fills it with the crew list once user info arrives.
        placeListAdapter = PlaceListAdapter()

        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
            it.setDisplayHomeAsUpEnabled(false)
            it.setHomeButtonEnabled(false)
        }

        // After recreation, restoring currentFragment lets the no-argument showFragment reopen the
        // same screen rather than the site list. The cast throws if the saved fragment is not a
        // BaseViewFragment.
        if (savedInstanceState != null) {
            val fragment = supportFragmentManager.getFragment(savedInstanceState, "currentFragment")
            if (fragment != null) {
                currentFragment = fragment as BaseViewFragment
            }
        }
        // These observers are registered before the network receiver, because the first connected
        // broadcast can start uploads whose LiveData changes they must see.
        observeUnreadCount()
        observeAvatar()
        observeSitePhotoQueue()
        observeQueueStatus()
        observeUploadedPhoto()
        observeDocumentQueue()
        observeDocumentQueueStatus()
        observeDocumentUpload()

        registerNetworkReceiver()

        // デバイストークンを登録する
        RepositoryProvider(this).authRepository().addDeviceToken()

        // The first receiver broadcast after onCreate reaches this subscriber and starts the user
        // data load.
        reconnectDisposable = connectionSubject.subscribe {
            getUserData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerReceiver in registerNetworkReceiver; leaving a receiver registered
        // past destroy leaks the activity.
        unregisterReceiver(networkChangeReceiver)
        compositeDisposable.let {
            it.clear()
            it.dispose()
        }
        // The same thumbnail cleanup runs in logout and after each photo queue update.
        TemporaryFilesStore.clearTemporaryThumbnails(this)
    }

    override fun onResume() {
        super.onResume()
        // The check runs on every resume, so returning from the store or the update dialog checks
        // the version again.
        checkAppVersion()
    }

    /**
     * putFragment is called only when the fragment is added, because FragmentManager throws
     * IllegalStateException for a fragment it does not currently hold.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (currentFragment != null) {
            if (currentFragment!!.isAdded) {
                supportFragmentManager.putFragment(outState, "currentFragment", currentFragment!!)
            }
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Back is handled in this order: close the drawer if open; pop if more than one entry is
     * stacked; finish if exactly one entry remains and the top is an InspectionDetailFragment or a
     * SiteListFragment3. In any other case Back does nothing. Since showFragment stacks every new
     * screen, the first screen shown is entry 1.
     */
    override fun onBackPressed() {
        if (isDrawerOpen) {
            isDrawerOpen = false
            drawer_layout.closeDrawers()
            return
        }
        // The toolbar menu is cleared before popping, so the previous screen's action items do not
        // remain on the screen being returned to.
        if (supportFragmentManager.backStackEntryCount > 1) {
            clearMenu()
            super.onBackPressed()
            return
        }

        if (supportFragmentManager.backStackEntryCount == 1) {
            if (supportFragmentManager.fragments.lastOrNull() is InspectionDetailFragment) {
                finish()
                return
            } else if (supportFragmentManager.fragments.lastOrNull() is SiteListFragment3) {
                finish()
            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 1 is the one requestPhonePermission uses. On a grant, readDeviceId loads
        // places once the id is read. On a denial, places load right away with deviceId still
        // empty.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 許可を得られた
            readDeviceId()
        } else if (requestCode == 1) {
            // 許可を得られない
            loadPlaces()
        }
    }

    /**
     * Routes titles to the custom toolbar TextView, because the action bar's own title is turned
     * off in onCreate.
     */
    override fun setTitle(title: CharSequence?) {
        main_toolbar_title.text = title
    }

    /**
     * The button is disabled to block repeat taps; getUserData re-enables it only if the device is
     * still offline. The View argument is not read, and the network retry passes null.
     */
    fun onClickReConnectButton(view: View?) {
        re_connect_button?.isEnabled = false
        getUserData()
    }

    /**
     * Each inspection action below runs one inspectionVm call. On success it shows the server's
     * message for 5000 ms; when result is false it shows the common failure text. Errors are only
     * printed.
     */
    fun approveInspection(siteId: Int, inspectionId: Int) {
        compositeDisposable.add(inspectionVm.applyInspection(siteId, inspectionId).subscribe({
            if (it.result) {
                showInspectionApproveMessage(it.message, 5000L)
            } else {
                showInspectionApproveMessage(resources.getString(R.string.common_failed), 5000L)
            }
        }, { it.printStackTrace() }))
    }

    /**
     * Uses inspectionVm.cancelInspection with the reject reason.
     */
    fun rejectInspection(siteId: Int, inspectionId: Int, rejectReason: String?) {
        compositeDisposable.add(inspectionVm.cancelInspection(siteId, inspectionId, rejectReason).subscribe({
            if (it.result) {
                showInspectionApproveMessage(it.message, 5000L)
            } else {
                showInspectionApproveMessage(resources.getString(R.string.common_failed), 5000L)
            }
        }, { it.printStackTrace() }))
    }

    /**
     * Uses inspectionVm.approveInspection, passing the comment.
     */
    fun submitInspection(siteId: Int, inspectionId: Int, comment: String?) {
        compositeDisposable.add(inspectionVm.approveInspection(siteId, inspectionId, comment).subscribe({
            if (it.result) {
                showInspectionApproveMessage(it.message, 5000L)
            } else {
                showInspectionApproveMessage(resources.getString(R.string.common_failed), 5000L)
            }
        }, { it.printStackTrace() }))
    }

    fun cancelInspection(siteId: Int, inspectionId: Int, cancelReason: String) {
        compositeDisposable.add(inspectionVm.cancelInspection(siteId, inspectionId, cancelReason).subscribe({
            if (it.result) {
                showInspectionApproveMessage(it.message, 5000L)
            } else {
                showInspectionApproveMessage(resources.getString(R.string.common_failed), 5000L)
            }
        }, { it.printStackTrace() }))
    }

    /**
     * Same as showFragment with no previous fragment name.
     */
    fun replaceFragment(fragment: BaseViewFragment) = showFragment(fragment)

    /**
     * Same as logout with an empty reason extra.
     */
    fun logout2() = logout()

    /**
     * Logout is refused while the photo upload queue reports loading. Otherwise the session ends
     * on the server, stored tokens and thumbnails are cleared, and LoginActivity starts with
     * NEW_TASK and CLEAR_TOP. The reason travels in the "logout" extra, for example
     * "failedGetUserInfo" from getUserData. If the server call fails, the error is printed and the
     * user stays logged in.
     */
    fun logout(logoutString: String = "") {
        if (queueVm.loading.value == true) {
            Toast.makeText(this, R.string.logout_while_processing_msg, Toast.LENGTH_SHORT).show()
        } else {
            logoutDisposable = RepositoryProvider(this).authRepository().logout()
                    .subscribe({
                        TokenPreferences.clear(this, null, null)
                        val intent = Intent(this, LoginActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.putExtra("logout", logoutString)
                        TemporaryFilesStore.clearTemporaryThumbnails(this)
                        startActivity(intent)
                    }) { error -> error.printStackTrace() }
        }
    }

    private fun getUserData() {
        // Disposing first stops later connectivity broadcasts from calling this again; after this,
        // retries come only from the reconnect button and the error dialog.
        reconnectDisposable?.dispose()
        if (isConnected) {
            val userObservable = userVm.fetchUserInfo()
            val siteListObservable = appConfigVm.fetchSiteDisplayItems()
            // flatMap subscribes to siteListObservable once for each user info item. The crew list
            // is filled and the offline banner hidden before the site items load. Each site item
            // then starts profile loading, and setProfile's navigation follows from that. So the
            // first screen appears only after all three loads succeed.
            compositeDisposable.add(userObservable
                    .flatMap {
                        placeListAdapter.setItems(userVm.getCrewList())
                        disconnect_container?.visibility = View.GONE
                        siteListObservable
                    }
                    .subscribe({
                        observeProfile()
                        // Place details load only when the current crew has a place id.
                        userVm.currentCrew?.place_id?.let {
                            appConfigVm.loadPlaceDetails(it)
                        }
                    }, { e ->
                        if (e is NetworkAccessException) {
                            showGlobalMessage(resources.getString(R.string.network_error_msg))
                            NetworkErrorDialog.setRetryListener(object : NetworkErrorDialog.RetryListener {
                                override fun onRetry() {
                                    if (isConnected) {
                                        onClickReConnectButton(null)
                                    } else {
                                        NetworkErrorDialog.show(this@MainActivity)
                                    }
                                }
                            })
                            NetworkErrorDialog.show(this)
                        } else {
                            e.printStackTrace()
                            logout("failedGetUserInfo")
                        }
                    }, {
                        // isUserLoaded becomes true only when the whole chain completes;
                        // showSettings and the account area stay inert until then.
                        isUserLoaded = true
                    }))
        } else {
            // Offline: show the disconnect panel and let the reconnect button call this method
            // again.
            disconnect_container?.visibility = View.VISIBLE
            re_connect_button?.isEnabled = true
        }
    }

    private fun observeProfile() {
        // setProfile runs for every profile the call emits, and each run navigates again.
        compositeDisposable.add(profileVm.fetchProfile().subscribe({

            setProfile(it)

        }, { it.printStackTrace() }))
    }

    /**
     * Publishes the profile, builds the role line for the drawer, then picks the first screen. For
     * example, a level of "3" with role "Foreman" gives the gyousha label followed by the role2
     * format applied to "Foreman". An unknown level gives an empty prefix, and a null role uses
     * the null-role text whatever the level.
     */
    private fun setProfile(p: NewProfile) {
        profileVm.getProfileData().postValue(p)
        userInfo = profileVm.getCrewInfo(userVm.getCurrentCrewId())
        val level = when (userInfo["level"]) {
            "2" -> getString(R.string.role_motouke)
            "3" -> getString(R.string.role_gyousha)
            "4" -> getString(R.string.role_magouke)
            else -> ""
        }
        val role = if (userInfo["role"] == null)
            getString(R.string.settings_account_role_null)
        else
            level + String.format(getString(R.string.settings_account_role2), userInfo["role"])
        this.account_level.text = role
        // -1 marks an intent with no siteId. With a siteId, for example 12, the inspection detail
        // opens with the site name, inspection id, position and construction name copied from the
        // intent. Missing int extras arrive as -1, and missing strings as null.
        val siteId = intent.getIntExtra("siteId", -1)
        if (siteId != -1) {
            val args = Bundle().apply {
                putInt("siteId", siteId)
                putString("siteName", intent.getStringExtra("siteName"))
                putInt("siteInspectionId", intent.getIntExtra("siteInspectionId", -1))
                putInt("position", intent.getIntExtra("position", -1))
                putString("constructionName", intent.getStringExtra("constructionName"))
            }
            val detailFragment = InspectionDetailFragment()
            detailFragment.arguments = args
            showFragment(detailFragment)
        } else {
            // Without a site, showFragment reopens currentFragment or falls back to the site list.
            showFragment()
        }
    }

    /**
     * Called from loadAppConfig each time a screen's config and navigation arrive, so the drawer
     * is rebuilt from the newest config on every navigation.
     */
    private fun setupDrawer() {
        setupDrawerButton()
        setupNavigation()
        setupDrawerMenu()
        setupPlaceList()
    }

    @SuppressLint("CheckResult")
    private fun setupDrawerButton() {
        // The drawer opens only once some fragment is on the back stack, so it stays shut until
        // the first screen has loaded. Opening resets the panel to the menu and refreshes the
        // unread count in the background; the adapter gets the new count when the fetch emits.
        drawer_btn?.setOnClickListener {
            if (supportFragmentManager.backStackEntryCount != 0) {
                if (drawer_layout.isDrawerOpen(navi_view)) {
                    drawer_layout.closeDrawer(navi_view)
                } else {
                    switchPlaceView(false)
                    userVm.fetchUnreadCount().subscribe {
                        val unReadCount = userVm.getUnreadCount().get() ?: ""
                        drawerListAdapter.setUnreadCount(unReadCount)
                    }
                    drawer_layout.openDrawer(navi_view)
                }
            }
        }
    }

    private fun setupNavigation() {

        // Toggles the place list unless the current crew id is exactly -1; a null id also toggles.
        navi_place_select_cell.setOnClickListener {
            val crewId = userVm.getCurrentCrewId()
            if (crewId == null || crewId != -1) {
                isSwitchingPlace = !isSwitchingPlace
                switchPlaceView(isSwitchingPlace, animate = true)
            }

        }

        navi_close_switching_place.setOnClickListener {
            isSwitchingPlace = false
            switchPlaceView(false, animate = true)
        }

        // Closes the drawer, then goes through the permission check. Whether permission is granted
        // or denied, loadPlaces ends up sending the selected place.
        navi_switch_switching_place.setOnClickListener {

            drawer_layout.closeDrawer(navi_view)
            requestPhonePermission()
        }


        // Any item in the footer menu opens settings.
        navi_main_menu_footer.setNavigationItemSelectedListener {
            showSettings()
            drawer_layout.closeDrawers()
            true
        }

        drawer_layout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerClosed(drawerView: View) {
                isSwitchingPlace = false
                this@MainActivity.isDrawerOpen = false
            }

            override fun onDrawerOpened(drawerView: View) {
                this@MainActivity.isDrawerOpen = true
                // Hides the soft keyboard, which would otherwise stay over the drawer.
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(drawer_btn?.windowToken, 0)
                // LiveData delivers its current value to a new observer synchronously when this
                // activity is at least started. Adding and then removing the observer therefore
                // fills the header once from the latest profile, and leaves it unchanged if no
                // profile has been posted yet.
                val observer = Observer<NewProfile> { profile ->
                    this@MainActivity.profile = profile!!
                    // Last name and first name are joined with no separator.
                    navi_user_name.text = profile.user_last_name + profile.user_first_name
                    navi_user_email.text = profile.user_email
                    navi_user_id.text = String.format(getString(R.string.navi_id), profile.user_id)
                }
                profileVm.getProfileData().observe(this@MainActivity, observer)
                profileVm.getProfileData().removeObserver(observer)
            }
        })

        account_aria.setOnClickListener {
            drawer_layout.closeDrawers()
            // Taps do nothing until both user info and the profile have loaded. The crew id below
            // is asserted non-null, so that call throws if no crew is set.
            if (!isUserLoaded || !profileVm.isLoaded()) {
                return@setOnClickListener
            }
            val fragment = SettingsAccountFragment()
            val args = Bundle()
            args.putInt("currentCrewId", userVm.getCurrentCrewId()!!)
            fragment.arguments = args
            showFragment(fragment)
        }

        evralin_message_button?.setOnClickListener {
            showFragment(MessageListFragment())
        }
    }

    private fun setupPlaceList() {
        // Reuses the adapter created in onCreate, so crew items set earlier by getUserData appear
        // without another setItems call.
        val placeListLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        navi_place_list.setHasFixedSize(true)
        navi_place_list.layoutManager = placeListLayoutManager
        navi_place_list.adapter = placeListAdapter
    }

    private fun loadPlaces() {
        // The selected place id and deviceId go to the view model. Both handlers are empty, so a
        // failure here leaves no trace on the screen.
        val disposable = userVm.getPlaces(placeListAdapter.getSelectedId(), deviceId, this)
                .subscribe({}) {}
        disposable.addTo(compositeDisposable)

    }

    private fun requestPhonePermission() {
        // Request code 1 must match the check in onRequestPermissionsResult.
        val perm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        val perms = arrayOf(Manifest.permission.READ_PHONE_STATE)
        if (perm == PackageManager.PERMISSION_GRANTED) {
            // 許可を得ているときの処理
            readDeviceId()
        } else {
            // 許可を求める
            ActivityCompat.requestPermissions(this, perms, 1)
        }
    }

    /**
     * Below API 26 deviceId is used. From 26 through 29 an empty id is sent. Above 29 imei is
     * used when readable, otherwise an empty id. In every case places load afterwards.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    private fun readDeviceId() {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            deviceId = telephonyManager.deviceId ?: ""
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            deviceId = ""
        } else {
            // On these versions reading the IMEI without privileged permission throws
            // SecurityException, which is caught here and becomes an empty id.
            deviceId = try {
                telephonyManager.imei ?: ""
            } catch (e: SecurityException) {
                ""
            }
        }
        loadPlaces()
    }

    private fun setupDrawerMenu() {
        // Reads the unread count, the gyousha flag and the place name at build time. The gyousha
        // flag is asserted non-null, and the place name falls back to the generic place message
        // title. The adapter and its listener are built anew on each call.
        val unReadCount: String = userVm.getUnreadCount().get() ?: ""
        val isGyosha = userVm.getIsGyousya().get()!!
        val messageFromName: String = userVm.getPlaceName()
                ?: navi_main_menu.resources.getString(R.string.title_place_message)

        drawerListAdapter = DrawerMenuAdapter()
        drawerListAdapter.updateMenu(appConfigVm.hasFileManagers(), messageFromName, unReadCount, isGyosha)
        // The unread count is passed as the listener's first constructor argument.
        drawerListAdapter.setListener(DrawerNavigationListener(unReadCount, this, messageFromName, appConfigVm.hasFileManagers()))
        navi_main_menu.adapter = drawerListAdapter
        navi_main_menu.setHasFixedSize(true)
        navi_main_menu.layoutManager = LinearLayoutManager(this)
    }

    /**
     * If settings is already on top, this only closes the drawer. Otherwise it opens settings once
     * user info and the profile have loaded, and does nothing before that.
     */
    private fun showSettings() {
        if (supportFragmentManager.fragments.lastOrNull() is SettingsFragment) {
            drawer_layout.closeDrawers()
        } else if (isUserLoaded) {
            if (profileVm.isLoaded()) {
                val fragment = SettingsFragment()
                val args = Bundle()
                args.putInt("currentCrewId", userVm.getCurrentCrewId()!!)
                fragment.arguments = args
                showFragment(fragment)
            }
        }
    }


    private fun clearMenu() {
        // Called before a new screen is pushed and before Back pops, so menu items from the screen
        // being left do not carry over.
        action_menu_view.menu.clear()
    }


    /**
     * バージョンチェックを行う
     */
    private fun checkAppVersion() {
        // The fetch starts before the coroutine and is awaited on the UI dispatcher. Null means
        // the fetch failed: the error dialog is shown, and dismissing it checks again, repeating
        // until a version arrives. For example, an installed versionCode of 41 against a latest of
        // 42 shows the update dialog, while an equal code shows nothing.
        val latestVersion = VersionChecker.fetchLatestVersion()
        launch(UI) {
            val lastAppVersionCode = latestVersion.await()
            if (lastAppVersionCode == null) {
                VersionChecker.createErrorDialog(this@MainActivity).apply {
                    setOnDismissListener { checkAppVersion() }
                    show()
                }
            } else if (packageManager.getPackageInfo(packageName, 0).versionCode < lastAppVersionCode) {
                VersionChecker.showUpdateDialog(this@MainActivity)
            }
        }
    }

    private fun loadAppConfig(screenName: String, prevFragmentName: String?): Observable<Boolean> {
        // The loading flag is cleared only when the config emits. On an error it stays set until
        // the dialog's cancel listener resets it.
        userVm.getIsLoading().set(true)
        val appConfigObservable = appConfigVm.loadAppConfig(screenName, prevFragmentName).flatMap {
            userVm.getIsLoading().set(false)
            observerVm.setRefreshing(true)
            Observable.just(it)
        }
        // zip waits for both the config and the navigation items; an error from either reaches
        // showFragment's error handler. The drawer is rebuilt once per pair, and the config value
        // is passed on.
        return Observables.zip(appConfigObservable, appConfigVm.loadNavigates()) { t1, _ ->
            setupDrawer()
            t1
        }
    }

    private fun switchPlaceView(isSwitching: Boolean, animate: Boolean = false) {
        // Selects the current crew in the place list before showing it, so the highlighted row
        // matches the active crew.
        userVm.getCurrentCrewId()?.let {
            placeListAdapter.selectById(it)
        }

        // When showing the list, the slide-in starts and the containers swap right away.
        if (isSwitching) {
            val mSlideAnimation: Animation = AnimationUtils.loadAnimation(this, R.anim.place_select_animation)
            navi_switching_place_container.startAnimation(mSlideAnimation)
            navi_switching_place_container.visibility = if (isSwitching) View.VISIBLE else View.INVISIBLE
            navi_main_menu_container.visibility = if (isSwitching) View.INVISIBLE else View.VISIBLE
        } else {
            // When hiding with animation, the place panel slides out, and the menu container
            // becomes visible only when the animation ends, so the two panels do not overlap
            // mid-slide. Without animation both change at once.
            if (animate) {
                val mSlideAnimation: Animation = AnimationUtils.loadAnimation(this, R.anim.place_select_animation_reverse)
                mSlideAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {

                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        navi_main_menu_container.visibility = if (isSwitching) View.INVISIBLE else View.VISIBLE
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }
                })
                navi_switching_place_container.startAnimation(mSlideAnimation)
                navi_switching_place_container.visibility = if (isSwitching) View.VISIBLE else View.INVISIBLE

            } else {
                navi_switching_place_container.visibility = if (isSwitching) View.VISIBLE else View.INVISIBLE
                navi_main_menu_container.visibility = if (isSwitching) View.INVISIBLE else View.VISIBLE
            }

        }
    }

    private fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.BOTTOM, 0, 0)
        }.show()
    }

    /**
     * Slides the banner in with the given text. After time milliseconds it slides out and is
     * hidden. The delayed callback keeps a reference to the activity until it runs.
     */
    private fun showInspectionApproveMessage(text: String?, time: Long) {
        inspection_approve_msg?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.place_select_animation))
        inspection_approve_msg?.visibility = View.VISIBLE
        inspection_approve_msg?.text = text

        Handler().postDelayed({
            inspection_approve_msg?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.place_select_animation_reverse))
            inspection_approve_msg?.visibility = View.GONE
        }, time)
    }

    /**
     * time is in seconds: the default 10 hides the message after 10000 ms. A value of zero or less
     * leaves it shown until something else hides it.
     */
    private fun showGlobalMessage(text: String, time: Long = 10) {
        global_msg.text = text
        global_msg.visibility = View.VISIBLE

        if (time > 0) {
            Handler().postDelayed({
                global_msg.text = null
                global_msg.visibility = View.GONE
            }, time * 1000)
        }
    }

    /**
     * The target is chosen in this order: the fragment passed in; otherwise the remembered
     * currentFragment; otherwise a new SiteListFragment3. Its getTitle() names the screen whose
     * config is loaded. The transaction runs only after that load succeeds.
     */
    fun showFragment(fragment: BaseViewFragment? = null, prevFragmentName: String? = null) {
        if (fragment != null) {
            currentFragment = fragment
        } else if (currentFragment == null) {
            currentFragment = SiteListFragment3()
        }

        compositeDisposable.add(loadAppConfig(currentFragment!!.getTitle(), prevFragmentName).subscribe({
            val lastFragment = supportFragmentManager.fragments.lastOrNull()
            val transaction = supportFragmentManager.beginTransaction()
            // The three detail screens switch with no slide animation; every other screen slides
            // in from the right.
            if (currentFragment !is SitePhotoDetailFragment
                    && currentFragment !is SiteDocumentDetailFragment
                    && currentFragment !is SiteReportDetailFragment) {
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right)
            }
            transaction.replace(R.id.content_frame, currentFragment!!)
            // Re-showing the fragment already on top only re-commits the replace, without a new
            // back stack entry or a menu reset.
            if (lastFragment != currentFragment) {
                clearMenu()
                transaction.addToBackStack(null)
                // Moving from one detail screen to another of the same kind pops the previous
                // entry before the new one is added, so Back from the second detail skips the
                // first. Moving from report creation to the report editor pops the creation screen
                // in the same way. Pending removes and pops run before the replace, in the order
                // they were queued.
                if (lastFragment is SitePhotoDetailFragment && currentFragment is SitePhotoDetailFragment
                        || lastFragment is SiteDocumentDetailFragment && currentFragment is SiteDocumentDetailFragment
                        || lastFragment is SiteReportDetailFragment && currentFragment is SiteReportDetailFragment) {
                    supportFragmentManager.beginTransaction().remove(currentFragment!!).commit()
                    supportFragmentManager.popBackStack()
                } else if (lastFragment is SiteReportCreateFragment && currentFragment is SiteReportFragment) {
                    supportFragmentManager.beginTransaction().remove(lastFragment).commit()
                    supportFragmentManager.popBackStack()
                }
            }
            // The config load may finish after onSaveInstanceState, where a plain commit would
            // throw; commitAllowingStateLoss avoids that. The drawer is unlocked and the loading
            // flag cleared here, undoing what DrawerNavigationListener set before navigating.
            transaction.commitAllowingStateLoss()
            isFragmentLoading = false
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            if (currentFragment is SiteListFragment3) {
                isSiteListLoaded = true
            }
        }, { e ->
            if (e is NetworkAccessException) {
                // Retry calls showFragment again with the original argument. Since currentFragment
                // was already set above, a null argument retries the same screen. Cancel resets
                // the loading flags and unlocks the drawer.
                NetworkErrorDialog.setRetryListener(object : NetworkErrorDialog.RetryListener {
                    override fun onRetry() {
                        showFragment(fragment)
                    }
                })
                NetworkErrorDialog.setCancelListener(object : NetworkErrorDialog.CancelListener {
                    override fun onCancel() {
                        userVm.getIsLoading().set(false)
                        isFragmentLoading = false
                        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    }
                })
                NetworkErrorDialog.show(this)
                showGlobalMessage(resources.getString(R.string.network_error_msg))
            } else {
                e.printStackTrace()
                // Any failure other than a network error logs the user out.
                logout()
            }
        }))
    }

    private fun navigateToRoute() {
        // NO_HISTORY drops RouteActivity from the task once the user leaves it.
        val intent = Intent(this, RouteActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        startActivity(intent)
    }

    private fun observeSitePhotoQueue() {
        val sitePhotos = queueVm.sitePhotos
        // Removing this activity's earlier observers first keeps a repeat call from registering a
        // second observer.
        sitePhotos.removeObservers(this)
        sitePhotos.observe(this, Observer<List<SitePhoto>> {
            // A non-null queue list is handed to the photo view model, and the temporary
            // thumbnails are then cleared.
            if (it != null) {
                observerVm.setPhotos(it)
                TemporaryFilesStore.clearTemporaryThumbnails(this)
            }
        })
    }

    private fun observeQueueStatus() {
        val loading = queueVm.loading
        loading.removeObservers(this)
        loading.observe(this, Observer<Boolean> {
            // The banner shows only for an exact true value; false or null hides it.
            site_photo_uploading_msg.visibility = if (it == true) View.VISIBLE else View.GONE
        })

        val errorMessage = queueVm.errorMessage
        errorMessage.removeObservers(this)
        errorMessage.observe(this, Observer<String> {
            showToast(it)
        })

        val successMessage = queueVm.successMessage
        successMessage.removeObservers(this)
        successMessage.observe(this, Observer<String> {
            showToast(it)
        })
    }

    private fun observeUploadedPhoto() {
        queueVm.uploadedPhoto.observe(this, Observer<SitePhoto> {
            // Clears the temporary thumbnails after each photo upload.
            if (it != null) TemporaryFilesStore.clearTemporaryThumbnails(this)
        })
    }

    private fun observeDocumentQueue() {
        val documents = siteDocumentQueueVm.documents
        documents.removeObservers(this)
        documents.observe(this, Observer<List<SiteDocument>?> {
            // A non-null document list marks the photo view model as submitting and clears the
            // temporary document list.
            if (it != null) {
                observerVm.setSubmitting(true)
                TemporaryFilesStore.clearTemporaryDocumentList(this)
            }
        })
    }

    private fun observeDocumentQueueStatus() {
        val uploading = siteDocumentQueueVm.loading
        uploading.removeObservers(this)
        uploading.observe(this, Observer<Boolean> {
            site_document_uploading_msg.visibility = if (it == true) View.VISIBLE else View.GONE
        })

        val errorMessage = siteDocumentQueueVm.errorMessage
        errorMessage.removeObservers(this)
        errorMessage.observe(this, Observer<String?> {
            showToast(it!!)
        })

        val successMessage = siteDocumentQueueVm.successMessage
        successMessage.removeObservers(this)
        successMessage.observe(this, Observer<String?> {
            showToast(it!!)
        })
    }

    private fun observeDocumentUpload() {
        siteDocumentQueueVm.latestDocument.observe(this, Observer<SiteDocument> {
            // Removes only the temporary entries that match the uploaded file; each document must
            // carry media.orig_src.
            if (it != null) TemporaryFilesStore.removeTemporaryDocumentsByFile(this, it.media.orig_src!!)
        })
    }

    private fun observeAvatar() {
        val avatarUrl = profileVm.getAvatarUrl()
        avatarUrl.removeObservers(this)
        avatarUrl.observe(this, Observer<String> { url ->
            if (url != null && url.isNotEmpty()) {
                launch(UI) {
                    ImageLoader.loader.load(url, navi_user_avatar, this@MainActivity, null)
                }
            }
        })
    }


    private fun observeUnreadCount() {
        val isMotouke = userVm.getIsMotouke()
        isMotouke.removeObservers(this)
        // Every value the motouke flag emits, true or false, opens RouteActivity.
        isMotouke.observe(this, Observer<Boolean> {

            navigateToRoute()
        })
    }

    private fun registerNetworkReceiver() {
        val intentFilter = IntentFilter()
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state
        // right away. That first delivery starts the first user data load through
        // connectionSubject.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        networkChangeReceiver = NetworkChangeReceiver()
        networkChangeReceiver.setListener(object : NetworkChangeReceiver.Listener {
            override fun onChanged(networkInfo: NetworkInfo?) {
                if (networkInfo != null && networkInfo.isConnected) {
                    // isConnected starts false, so launching while online counts as a change to
                    // online. Pending uploads start, then the flag is set, then the subject emits,
                    // and getUserData sees isConnected as true.
                    if (!isConnected) {
                        uploadPendingPhotos()
                        uploadPendingDocuments()
                        isConnected = true
                    }
                } else {
                    isConnected = false
                }
                connectionSubject.onNext(true)
            }
        })
        this.registerReceiver(networkChangeReceiver, intentFilter)
    }

    private fun uploadPendingPhotos() {
        // Does nothing while the user key is unknown; the upload starts only on a later change to
        // online.
        if (userVm.getUserKey() != null) {
            queueVm.loadOriginalSitePhotos(userVm.getUserKey()!!)
        }
    }

    private fun uploadPendingDocuments() {
        if (userVm.getUserKey() != null) {
            siteDocumentQueueVm.loadDocuments(userVm.getUserKey()!!)
        }

    }

    /**
     * ErrorPrintConsumer, ErrorStackConsumer, ErrorLogConsumer, StackTraceConsumer and
     * ThrowableConsumer each just print the throwable's stack trace.
     */
    object ErrorPrintConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    object ErrorStackConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    object ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Logs a fixed debug message under the "logout" tag and drops the throwable.
     */
    object LogoutErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.d("logout", "エラー")
        }
    }

    object StackTraceConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    object ThrowableConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Maps the drawer menu's type strings to screens. Taps are ignored when the crew id is exactly
     * -1 or while a screen is loading. Each branch that opens a fragment sets isFragmentLoading,
     * locks the drawer closed and closes it; showFragment unlocks it afterwards. The schedule and
     * store branches open a web page in an external viewer instead. Unknown types are ignored.
     */
    class DrawerNavigationListener(private val tag: String,
                                   private val activity: MainActivity,
                                   private val label: String,
                                   private val isEnterprise: Boolean?) : DrawerMenuAdapter.MenuItemListener {
        override fun onItemClick(type: String) {
            val userCode = activity.getUserViewModel().getCurrentCrewId()

            if (userCode != null && userCode == -1) {
                return
            }

            if (activity.isFragmentLoading) {
                return
            }

            val target: BaseViewFragment = when (type) {
                "home" -> {
                    val fragments = activity.supportFragmentManager.fragments
                    // A SiteListFragment3 on top counts as home unless its arguments set
                    // isDashboard to false. With null arguments the comparison is null != false,
                    // which is true, so the drawer just closes.
                    if (fragments.last() is SiteListFragment3 && fragments.last().arguments?.getBoolean("isDashboard", true) != false) {
                        activity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                        return
                    }
                    activity.isFragmentLoading = true
                    activity.apply {
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    }
                     SiteListFragment3()
                }
                "sites" -> {
                    val fragments = activity.supportFragmentManager.fragments
                    if (fragments.last() is SiteListFragment2 && fragments.last().arguments?.getBoolean("isDashboard", true) == false) {
                        activity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                        return
                    }

                    // With no current crew the tap is ignored before any loading flag is set.
                    val crew = activity.getUserViewModel().currentCrew ?: return

                    // Contract places get the enterprise list. Other places get SiteListFragment2
                    // with isDashboard false, which is the case the check above looks for to avoid
                    // reopening the same list.
                    val type = if (crew.isContractPlace()) {
                        SiteListEnterpriseFragment()
                    } else {
                        SiteListFragment2().apply {
                            arguments = Bundle().apply {
                                putBoolean("isDashboard", false)
                            }
                        }
                    }

                    activity.isFragmentLoading = true
                    activity.apply {
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    }
                    activity.showFragment(type)
                    return
                }
                "notifications" -> {
                    activity.isFragmentLoading = true
                    activity.apply {
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    }
                     NotificationFragment()
                }
                "placeLogs" -> {
                    activity.isFragmentLoading = true
                    activity.apply {
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    }
                     PlaceLogFragment()
                }
                "schedule" -> {
                    activity.apply {
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    }
                    val webpage = Uri.parse("https://www.sitework.example/myprofile/schedules")
                    val intent = Intent(Intent.ACTION_VIEW, webpage)
                    activity.startActivity(intent)
                    return
                }
                "placeMessages" -> {
                    activity.isFragmentLoading = true
                    activity.apply {
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    }
                     PlaceMessageFragment()
                }
                "fileManagers" -> {
                    activity.isFragmentLoading = true
                    activity.apply {
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    }
                     FileManagerFragment()
                }
                "evralinStore" -> {
                    activity.apply {
                        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    }
                    val webpage = Uri.parse("https://store.sitework.example/")
                    val intent = Intent(Intent.ACTION_VIEW, webpage)
                    activity.startActivity(intent)
                    return
                }
                else -> {
                    return
                }
            }
            activity.showFragment(target)
        }
    }

    /**
     * Accepts a User and does nothing with it.
     */
    object UserReceivedConsumer : Consumer<User> {
        override fun accept(user: User) {
        }
    }

    /**
     * Each invoke returns a new, empty CompositeDisposable.
     */
    object CompositeDisposableFactory : () -> io.reactivex.disposables.CompositeDisposable {
        override fun invoke(): io.reactivex.disposables.CompositeDisposable = io.reactivex.disposables.CompositeDisposable()
    }
}
