/*
 * Lists one site's inspections in a paged RecyclerView and opens a detail screen when a row is
 * tapped. Both view models are scoped to the activity, so loaded inspections outlive this
 * fragment's view and are fetched only when none are held yet. Each load goes through
 * fetchInspections, whose handler shows only the empty message. The rows reach the adapter solely
 * through InspectionsObserver watching inspectionData. Loads are started by swipe-to-refresh, by
 * scrolling while items remain unloaded, and by saveStatus turning true. onViewCreated returns to
 * the site list instead of wiring views when no "sites" config is cached.
 */
package jp.evralin.dandoliworks.view.inspection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.reactivex.disposables.Disposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.Inspection
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.EndlessScrollListener
import jp.evralin.dandoliworks.view.inspection.adapters.InspectionAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.InspectionViewModel

class InspectionListFragment : BaseViewFragment() {
    private lateinit var inspectionViewModel: InspectionViewModel
    private lateinit var appConfigViewModel: AppConfigViewModel
    private lateinit var inspectionAdapter: InspectionAdapter
    /**
     * Keeps only the latest fetch's subscription; each fetch replaces it and onDestroy disposes
     * whatever it holds then.
     */
    private var subscription: Disposable? = null
    /**
     * Stays -1 until onCreateView reads the "siteId" argument, which comes back as 0 if that key
     * is absent.
     */
    private var siteId: Int = -1
    private var siteName: String? = ""

    override fun getTitle(): String {
        return "sites"
    }

    private fun setupViews() {
        requireView().findViewById<TextView>(ViewIds.inspection_list_site_name)?.text = this.siteName
        this.inspectionAdapter = InspectionAdapter()

        val layoutManager = LinearLayoutManager(this.context)

        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.inspection_list_recycler)
        recyclerView?.let {
            it.adapter = this.inspectionAdapter
            it.layoutManager = layoutManager
            it.setHasFixedSize(true)
            it.clearOnScrollListeners()
            it.addOnScrollListener(EndlessScrollListener(layoutManager) {
                // Another page is requested only while fewer items are shown than totalCount, e.g.
                // 20 of 45 fetches more but 45 of 45 does not. The progress bar shown here is
                // hidden again by InspectionsObserver once data arrives.
                if (this.inspectionAdapter.itemList.size < this.inspectionViewModel.totalCount.get()!!) {
                    this.view?.findViewById<ProgressBar>(ViewIds.inspection_list_progress)?.visibility = View.VISIBLE
                    this.fetchInspections()
                }
            })
            it.addItemDecoration(DividerItemDecoration(it.context!!, DividerItemDecoration.VERTICAL))
        }

        // Dropping earlier observers first means each new view gets a single InspectionsObserver
        // tied to this fragment's lifecycle.
        this.inspectionViewModel.inspectionData.removeObservers(this)
        this.inspectionViewModel.inspectionData.observe(this, InspectionsObserver())

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.inspection_refresher).setOnRefreshListener {
            // The swipe spinner is dismissed at once and the progress bar stands in for it.
            // Clearing the adapter and resetting the view model makes the next fetch start from
            // the beginning, not continue paging.
            this.view?.findViewById<SwipeRefreshLayout>(ViewIds.inspection_refresher)?.isRefreshing = false
            this.view?.findViewById<TextView>(ViewIds.inspection_empty)?.visibility = View.GONE
            this.view?.findViewById<ProgressBar>(ViewIds.inspection_list_progress)?.visibility = View.VISIBLE
            this.inspectionAdapter.clearInspectionData()
            this.inspectionViewModel.reset()
            this.fetchInspections()
        }
    }

    private inner class InspectionsObserver : Observer<List<Inspection>> {
        override fun onChanged(data: List<Inspection>?) {
            this.applyInspections(data)
        }

        /**
         * A null list is ignored, so the progress bar stays visible in that case.
         */
        private fun applyInspections(data: List<Inspection>?) {

            // 一覧データと承認状態を更新
            data?.let {

                this@InspectionListFragment.inspectionAdapter.setInspectionData(it)

                // Approval statuses are taken from the cached "sites" config each time the list
                // changes.
                this@InspectionListFragment.inspectionAdapter.setApprovalStatus(this@InspectionListFragment.appConfigViewModel.getSiteInspectionApprovalStatuses("sites"))
                // The listener is rebuilt on every change, so position indexes into the newest
                // list captured as it.
                this@InspectionListFragment.inspectionAdapter.listener = object : InspectionAdapter.Listener {
                    override fun onClick(position: Int) {
                        val activity = this@InspectionListFragment.activity as MainActivity

                        // Taps do nothing while the activity reports no connection.
                        if (activity.isConnected) {
                            val bundle = Bundle().apply {
                                putInt("siteId", siteId)
                                putString("siteName", siteName)
                                putInt("siteInspectionId", it[position].id)
                                putString("constructionName", it[position].site_schedule_name)
                            }

                            val fragment = InspectionDetailFragment().apply {
                                arguments = bundle
                            }
                            activity.showFragment(fragment)
                        }
                    }
                }

                this@InspectionListFragment.view?.findViewById<ProgressBar>(ViewIds.inspection_list_progress)?.visibility = View.GONE
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The back menu goes into the activity's action menu view, not the menu passed in.
        // Clearing it first keeps items from earlier screens from piling up.
        val actionBar = activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view)
        actionBar.menu.clear()

        val actionMenuView = activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view)
        inflater.inflate(R.menu.back_action_menu, actionMenuView.menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.getActivity()?.title = resources.getString(R.string.title_inspections_list)

        this.siteId = arguments!!.getInt("siteId")
        this.siteName = arguments!!.getString("siteName")

        // Both view models are shared with the activity, and the inspection view model is injected
        // again on every onCreateView.
        this.inspectionViewModel = ViewModelProviders.of(activity!!).get(InspectionViewModel::class.java)
        this.appConfigViewModel = ViewModelProviders.of(activity!!).get(AppConfigViewModel::class.java)
        App.getAppComponent().inject(this.inspectionViewModel)

        setHasOptionsMenu(true)
        // Clicks on the activity's action menu are routed here so the back item pops the fragment
        // back stack.
        activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view).setOnMenuItemClickListener{item ->  this.onOptionsItemSelected(item) }

        // A fetch runs only when no list is held yet, so returning from the detail screen reuses
        // the loaded list.
        if (this.inspectionViewModel.inspectionData.value == null) {
            this.inspectionViewModel.reset()
            this.fetchInspections()
        }

        this.inspectionViewModel.saveStatus.removeObservers(this)
        this.inspectionViewModel.saveStatus.observe(this, Observer {

            // A null value would throw here, because the non-null assertion is applied before the
            // check. Setting false before refetching stops a later reattached observer from
            // reloading again for the same save.
            if (it!!) {
                // 保存後にリストを更新する

                this.inspectionViewModel.saveStatus.value = false

                // データを再取得
                this.inspectionViewModel.reset()
                this.fetchInspections()
            }
        })

        return inflater.inflate(R.layout.inspection_list_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the pending fetch from calling back into the destroyed fragment.
        this.subscription?.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_back_btn -> {
                activity!!.supportFragmentManager.popBackStack()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Pan mode moves the window to keep the focused field visible instead of resizing this
        // layout.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        activity?.findViewById<ImageButton>(ViewIds.drawer_btn)?.visibility = View.VISIBLE
        // The drawer is reopened for use here, in case a previous screen hid the button or locked
        // it.
        activity?.findViewById<DrawerLayout>(ViewIds.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val appConfigViewModel = (this.activity as MainActivity).appConfigViewModel
        // Without the cached "sites" config, approval statuses cannot be read. The whole back
        // stack is popped and the site list shown, and setupViews is skipped.
        if (appConfigViewModel.getCachedConfig("sites") == null) {
            // バックスタックをすべてPopして、現場リストにもどる
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

            val fragment = SiteListFragment3()
            (activity as MainActivity).showFragment(fragment)
        }
        else {
            this.setupViews()
        }
    }

    private fun fetchInspections() {
        // The fetch is for this site only. Failures are passed to printError and leave the list
        // unchanged.
        this.subscription = this.inspectionViewModel.fetchInspections(this.siteId).subscribe({
                data: ListResponseData<List<Inspection>> ->
                if (data.result) {
                    // A total of 0 reveals the empty message. Refresh hides it again before its
                    // next fetch.
                    if (data.config.total == 0) this.view?.findViewById<TextView>(ViewIds.inspection_empty)?.visibility = View.VISIBLE

                    // データを取得後は、データ再取得条件を解除
                    this.inspectionViewModel.saveStatus.value = false
                }
        } /* success */) { this.printError(it) } /* failure */
    }
}
