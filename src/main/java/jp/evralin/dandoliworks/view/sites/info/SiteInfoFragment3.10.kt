package jp.evralin.dandoliworks.view.sites.info

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.ActionMenuView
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
import jp.evralin.dandoliworks.domain.models.Owner
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.domain.models.SiteCast
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.MediaIntentHelper
import jp.evralin.dandoliworks.view.common.media.MediaImagePickerActivity
import jp.evralin.dandoliworks.view.sites.info.adapters.SiteCastAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel as MediaViewModel
import jp.evralin.dandoliworks.viewmodel.SiteViewModel as SiteInfoViewModel
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel as UserViewModel

class SiteInfoFragment3 : BaseViewFragment() {
    /**
     * Cached app config for sites.
     */
    private var siteAppConfig : SitesAppConfigResponse? = null
    private lateinit var siteInfoVm : SiteInfoViewModel
    private lateinit var appConfigVm : AppConfigViewModel
    private lateinit var mediaVm : MediaViewModel
    private lateinit var userVm : UserViewModel

    private var siteObserver: Observer<Site>? = null

    private var hasEditPermission = false
    private var isEditing : Boolean = false
    private var mapLoaded = false
    private var exteriorLoaded = false

    /**
     * Currently viewing site info.
     */
    private lateinit var siteInfo : Site

    /**
     * Authorization token from the auth repository.
     */
    private var authToken : String? = null

    /**
     * The name of the prime place.
     * Set from the bundle property.
     */
    private var primePlace : String? = null

    /**
     * Views found by id, cached until the view is destroyed.
     */
    private var viewCache : HashMap<Int, View?>? = null

    private val compositeDisposable : CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * The id of the current site.
     * Set from the bundle property.
     */
    private var siteId = -1

    /**
     * Load the casts of the current site.
     */
    private fun loadCasts() {
        (findViewById(ViewIds.casts_data_progress) as ProgressBar?)?.visibility = View.VISIBLE

        // Sets the un-cast page back to 0 before a fresh cast load.
        siteInfoVm.setUnCastPage(0)
        compositeDisposable.add(
            siteInfoVm.loadSiteCasts(siteId)
                .subscribe(
                    { response : ListResponseData<List<SiteCast>> ->
                        (findViewById(ViewIds.casts_data_progress) as ProgressBar?)?.visibility = View.INVISIBLE


                        // With no casts, the "none" text is shown and the recycler keeps whatever
                        // adapter it already had.
                        if (response.data.isNotEmpty()) {
                            (findViewById(ViewIds.casts_data_none) as TextView?)?.visibility = View.INVISIBLE
                            val castAdapter = SiteCastAdapter(context)
                            castAdapter.setCasts(response.data)

                            (findViewById(ViewIds.casts_recycler) as RecyclerView?)?.run {
                                setHasFixedSize(true)
                                // Casts scroll sideways in a single row.
                                layoutManager = LinearLayoutManager(this@SiteInfoFragment3.context).apply { orientation = LinearLayoutManager.HORIZONTAL }

                                adapter = castAdapter

                                isFocusable = false
                            }
                        } else {
                            (findViewById(ViewIds.casts_data_progress) as ProgressBar?)?.visibility = View.INVISIBLE
                            (findViewById(ViewIds.casts_data_none) as TextView?)?.visibility = View.VISIBLE
                        }

                        // Set after any successful response, empty or not. The error path leaves
                        // it unchanged.
                        mapLoaded = true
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
        // Needs the fragment to be attached, or context!! throws.
        authToken = RepositoryProvider(context!!).authRepository().ielecoToken()
    }

    /**
     * Update the owner of the current site.
     * The site images of the updated owner are shown in the fragment.
     */
    private fun loadOwner() {
        compositeDisposable.add(
            siteInfoVm.updateOwner(siteId, siteInfo.owner)
                .subscribe(
                    {
                        response: ResponseDataWithError<Owner> ->
                        (findViewById(ViewIds.exterior_progress) as ProgressBar).visibility = View.INVISIBLE


                        if (!response.result) {
                            AlertDialog.Builder(context)
                                .setMessage(response.message)
                                .setPositiveButton(resources.getString(R.string.common_ok)) { _, _ -> }
                                .show()
                        } else {
                            val type = object : TypeToken<Owner>() { }.type
                            // response.data is written to a JSON tree and read back as Owner.
                            // asJsonObject throws if data does not serialize to a JSON object, for
                            // example when it is null.
                            val ownerJson = Gson().toJsonTree(response.data)
                            val ownerJsonObj = ownerJson.asJsonObject

                            val ownerResponse = Gson().fromJson<Owner>(ownerJsonObj, type)


                            // This changes the site object in place instead of setting a new
                            // value, so LiveData observers are not notified. It needs a site to be
                            // already loaded.
                            siteInfoVm.getSite().value!!.owner = ownerResponse
                            siteImageAdapter.setImages(ownerResponse.site_image!!.toList())
                        }
                    },{
                        error: Throwable ->
                        printError(error)
                    },{
                        // Runs on completion, after the success callback.
                        exteriorLoaded = false
                    })
        )
    }

    /**
     * Find a view by id, caching the result.
     */
    override fun findViewById(id: Int): View? {
        // Views are cached per id until onDestroyView; a stale entry would point into a destroyed
        // view hierarchy, so the cache must be cleared whenever the view is torn down.
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var cachedView = viewCache!![id]
        // A null entry is looked up again on every call, so a missing id is never cached as
        // absent.
        if (cachedView == null) {
            // Before onCreateView or after onDestroyView there is no root view; null is returned
            // and nothing is cached.
            val rootView = view ?: return null
            cachedView = rootView.findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    /**
     * Forget all cached views.
     */
    override fun clearViewCache() {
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
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Code 3 chains into the image picker, whose result comes back as code 4.
                3 -> {
                    if (data == null) return
                    val name = data.getStringExtra("name")
                    val path = data.getStringExtra("path")

                    val intent = Intent(activity, MediaImagePickerActivity::class.java)
                    intent.putExtra("name", name)
                    intent.putExtra("path", path)
                    // Limits the picker to a single image.
                    intent.putExtra("limit", 1)
                    startActivityForResult(intent, 4)
                    return
                }
                4 -> {
                    if (data == null) return
                    // An empty selection uploads nothing.
                    if (data.getStringArrayListExtra("images").isEmpty()) return

                    val images = data.getStringArrayListExtra("images")
                    loadExteriorMedia(mediaVm.uploadOriginals(images))
                }
                2 -> {
                    // Code 2 uploads the photo at MediaIntentHelper.currentPhotoPath, which must
                    // be set before this result arrives.
                    loadExteriorMedia(mediaVm.uploadOriginals(listOf(MediaIntentHelper.currentPhotoPath!!)))
                }
            }
        }
    }

    /**
     * Add buttons to the action bar/app bar.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val amv: ActionMenuView = activity!!.findViewById(ViewIds.action_menu_view)
        // The ActionMenuView belongs to the activity and is shared, so it is cleared first;
        // otherwise items from earlier menus would pile up with the back menu.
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
        App.appComponent.inject(mediaVm)
        App.appComponent.inject(userVm)

        // Save the selected site id and primary (prime) place
        siteId      = arguments!!.getInt("siteId")
        // The fragment must be created with arguments. A missing "siteId" key gives 0 from getInt,
        // not the field's default of -1.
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
        super.onDestroy()
        // Subscriptions are kept until the fragment itself is destroyed, so their callbacks can
        // run while no view exists; the nullable casts there then find nothing to update.
        compositeDisposable.dispose()
        compositeDisposable.clear()
    }

    /**
     * Clear the cached views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view and get a new one, so the cached views must be dropped
        // here.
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
        super.onPause()

        // Release the observer upon leaving this fragment.
        if (siteObserver != null) {
            // The site LiveData is observed with the activity as LifecycleOwner, so the
            // observation would outlive this fragment unless it is removed here.
            siteInfoVm.getSite().removeObserver(siteObserver!!)
        }
    }

    override fun onResume() {
        super.onResume()
        // Only load site info if there is no site observer.
        if (siteObserver == null) {
            // Loads the site and stores it in the shared LiveData before observing it.
            compositeDisposable.add(
                siteInfoVm.loadSite(siteId)
                    .subscribe(
                        { response : ListResponseData<Site> ->
                            siteInfoVm.getSite().value = response.data

                            // Observe the LiveData, passing in this activity as the LifecycleOwner and the observer.
                            siteInfoVm.getSite()
                                .observe(activity as MainActivity, siteObserver!!)
                        },
                        { error : Throwable ->
                            printError(error)
                        }
                    )
            )
        }
    }

    /**
     * Go back to the site list when there is no cached site config,
     * otherwise start the site observation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a cached "sites" config, the whole back stack is popped and the site list is
        // shown in place of this screen.
        if (appConfigVm.getCachedConfig("sites")==null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3(), primePlace)
        } else {
            // Only reached when the cached value is non-null; the cast assumes it is a
            // SitesAppConfigResponse.
            siteAppConfig    = appConfigVm.getCachedConfig("sites") as SitesAppConfigResponse
            observeSiteInfo()
        }
    }

    companion object
}
