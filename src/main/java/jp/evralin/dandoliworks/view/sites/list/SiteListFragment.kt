/*
 * Shows the recently viewed sites in a RecyclerView with pull-to-refresh. onCreateView inflates
 * the binding and gets three view models: a fragment-scoped site list model, plus activity-shared
 * observer and config models. It starts the first fetch only when no sites are held yet.
 * onViewCreated waits until the "sites" config is cached before setupSiteList builds the adapter
 * and wires up refresh, observation and selection. Fetched sites reach the adapter through the
 * sites LiveData, and every Rx subscription is added to disposables, which onDestroy clears.
 */
package jp.evralin.dandoliworks.view.sites.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.binding.SwipeListBinding
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment4
import jp.evralin.dandoliworks.view.sites.list.adapter.SiteListAdapter
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.SiteListViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoViewModel2 as ObserverViewModel

class SiteListFragment: BaseViewFragment() {
    private lateinit var binding: SwipeListBinding
    private lateinit var siteListAdapter: SiteListAdapter
    private lateinit var siteListVm: SiteListViewModel
    private lateinit var observerVm: ObserverViewModel
    private lateinit var appConfigVm: AppConfigViewModel
    /**
     * Assigned in onViewCreated before setupSiteList runs, and setupSiteSelection reads it.
     */
    private lateinit var siteAppConfig: SitesAppConfigResponse

    /**
     * Holds only the latest subscription; every subscription is also added to disposables.
     */
    private var subscription: Disposable? = null
    private val disposables = CompositeDisposable()

    override fun getTitle(): String = "sites"

    private fun setupSiteList() {
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.site_list).also {
            it.setHasFixedSize(true)
            it.layoutManager = layoutManager
        }
        // When the display items are null, nothing below runs. There is then no adapter, no
        // refresh listener, no observation of sites and no click handling.
        val list = this.appConfigVm.getSiteDisplayItems()
        if(list != null) {
            siteListAdapter = SiteListAdapter(list, null)
            view!!.findViewById<RecyclerView>(R.id.site_list).adapter = siteListAdapter
            setupSwipeRefresh()
            observeSites()
            setupSiteSelection()
        }

    }

    private fun setupSwipeRefresh() = view!!.findViewById<SwipeRefreshLayout>(R.id.site_list_swipe_container)
            .setOnRefreshListener { reloadSites() }

    private fun reloadSites() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.site_list_swipe_container).also {
            it.isRefreshing = false
        }
        // Guards against the loading observer from onCreateView calling this before setupSiteList
        // has created the adapter.
        if(!::siteListAdapter.isInitialized) return
        siteListAdapter.clear()
        siteListAdapter.notifyDataSetChanged()
        // The response itself is ignored here; new sites reach the adapter through the sites
        // observer in observeSites.
        subscription = siteListVm.resetAndFetchRecentSites().subscribe(ListResponseDiscard) {
            printError(it)
        }.also { disposables.add(it) }
    }

    private fun observeSites() {
        // Removing observers first keeps repeated setupSiteList calls, such as refreshing firing
        // true again, from stacking duplicate observers.
        siteListVm.sites.removeObservers(this)
        siteListVm.sites.observe(this, Observer { sites ->
            if(sites != null) {
                // Worked example: with 10 items already shown and 5 sites emitted, the notified
                // insertion covers positions 10 to 14.
                val startPosition = siteListAdapter.itemCount
                siteListAdapter.updateSites(sites, context!!)
                siteListAdapter.notifyItemRangeInserted(startPosition, sites.size)
            }
        })
    }


    private fun setupSiteSelection() {
        // Clicks are handled only when the sites config menus contain "photo"; otherwise no
        // listener is set and rows do nothing.
        if(siteAppConfig.sites.menus.contains("photo")) {
            siteListAdapter.setListener(object: SiteListAdapter.OnSiteClickListener {
                override fun onSiteClick(siteId: Int, siteName: String) {
                    // Fetches the site to learn its prime contract place. It then passes the place
                    // along with siteId and siteName to SiteInfoFragment4 through MainActivity.
                    subscription = siteListVm.fetchSite(siteId).subscribe({
                        observerVm.setLoading(true)
                        val bundle = Bundle().apply {
                            putInt("siteId", siteId)
                            putString("siteName", siteName)
                            putString("primePlace", it.data.prime_contract_place_id)
                        }
                        val fragment = SiteInfoFragment4()
                        fragment.arguments = bundle
                        (activity as MainActivity).showFragment(fragment)
                    }, {
                        printError(it)
                    }).also { disposables.add(it) }
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        binding = DataBindingUtil.inflate<SwipeListBinding>(inflater,
                R.layout.recently_viewd_site_list_fragment, container, false)

        // The view model is scoped to this fragment and is injected before the binding reads it.
        siteListVm = ViewModelProviders.of(this).get(SiteListViewModel::class.java).also { App.appComponent.inject(it) }
        binding.viewModel = siteListVm
        binding.executePendingBindings()

        // Activity scope lets this view model be shared with other fragments. Old observers are
        // removed before observing so they do not pile up.
        observerVm = ViewModelProviders.of(activity!!).get(ObserverViewModel::class.java).also {
            it.loading.removeObservers(this)
            // Any non-null loading value, true or false, triggers a reload.
            it.loading.observe(this, Observer { isFinished ->
                if(isFinished != null) {
                    reloadSites()
                }
            })
        }

        appConfigVm = ViewModelProviders.of(activity!!).get(AppConfigViewModel::class.java)

        // Fetches only when sites has no value, so a view model that already holds sites for this
        // fragment does not fetch again.
        if(siteListVm.sites.value == null) {
            subscription = siteListVm.fetchRecentSiteList().subscribe(ListResponseSink) {
                printError(it)
            }.also { disposables.add(it) }
        }

        return binding.root
    }


    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every tracked subscription and leaves the container usable.
        subscription?.dispose()
        disposables.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When the config is not cached yet, the list is set up only once refreshing turns true.
        // The cast then assumes the config has arrived, and it throws if it is still null.
        if(appConfigVm.getCachedConfig("sites") == null) {
            observerVm.refreshing.removeObservers(this)
            observerVm.refreshing.observe(this, Observer {
                if(it != null && it) {
                    siteAppConfig = appConfigVm.getCachedConfig("sites") as SitesAppConfigResponse
                    setupSiteList()
                }
            })
        } else {
            siteAppConfig = appConfigVm.getCachedConfig("sites") as SitesAppConfigResponse
            setupSiteList()
        }
    }


}
