/*
 * Shows one site's workers as a paged, searchable list and opens separate screens to add, remove
 * or filter workers. Worker data, paging counters and filter values live in the activity-scoped
 * site view model; the fragment keeps a local copy of the loaded rows and the filter values it
 * last used. onViewCreated must find a cached "sites" config before setUpViews runs, and
 * setUpViews builds the list before wiring search, refresh and the edit buttons. Results from the
 * add, remove and filter screens come back through onActivityResult, which resets the list and
 * reloads it from the first page.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Worker
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.EndlessScrollListener
import jp.evralin.dandoliworks.view.sites.info.adapters.WorkerAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.SiteViewModel as SiteInfoViewModel

/**
 * Fragment whose edit controls appear only when the cached site config grants site_worker_edit.
 */
class SiteWorkerListFragment : BaseViewFragment() {
    override fun getTitle(): String {
        return "sites"
    }

    /**
     * Set only in onViewCreated; if no cached config exists, the fragment navigates away before
     * this is read.
     */
    private lateinit var siteAppConfig: SitesAppConfigResponse

    /**
     * Rows loaded so far, in load order; each page is appended here and the whole list is handed
     * to the adapter again.
     */
    private lateinit var workerList: MutableList<Worker>
    /**
     * Starts at -1 and is replaced from the arguments in onCreateView.
     */
    private var siteId = -1
    /**
     * Null means no office filter; the search screen returns -1 for that case, and
     * onActivityResult turns it into null.
     */
    private var officeId: Int? = null
    private var tagId: Int? = null
    private var siteName: String? = ""
    private var company = ""
    private var officeName = ""
    private var tagName = ""
    /**
     * Last search text, from either the inline SearchView or the search screen, so the search
     * screen opens prefilled.
     */
    private var searchName = ""
    private var userCode = ""

    private lateinit var workerAllAdapter: WorkerAdapter

    /**
     * Holds only the latest load; it is disposed on reset, on query submit and in onDestroy.
     */
    private var loadDisposable: Disposable? = null

    private lateinit var siteInfoVm: SiteInfoViewModel

    /**
     * The view model comes from the activity, so its worker list and filters are shared with other
     * fragments of that activity. A missing arguments bundle throws here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity!!.setTitle(resources.getString(R.string.title_site_worker))
        siteInfoVm = ViewModelProviders.of(activity!!).get(SiteInfoViewModel::class.java)
        App.appComponent.inject(siteInfoVm)

        siteId = arguments!!.getInt("siteId")
        siteName = arguments!!.getString("siteName")

        // The activity's ActionMenuView is outside the fragment's own menu, so its clicks are
        // routed by hand to onOptionsItemSelected.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).setOnMenuItemClickListener { menuItem -> onOptionsItemSelected(menuItem) }
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.site_info_worker_list_fragment, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The back menu is inflated into the activity's ActionMenuView, not into the menu passed
        // in; clearing it first stops items from earlier fragments from building up.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu.clear()
        inflater.inflate(R.menu.back_action_menu, activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending load from updating views after the fragment is gone.
        loadDisposable?.dispose()
    }

    private fun setUpViews() {

        // The list must exist first: the refresh and search handlers clear workerList and the
        // adapter.
        initWorkerList()
        setUpSearch()

        activity?.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE
        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // A pull-to-refresh drops every loaded row and loads the first page again.
        view?.findViewById<SwipeRefreshLayout>(R.id.worker_swipe_refresher)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                resetWorkers()
                loadWorkersPage()
            }
        })

        // The !! throws if the config leaves this role unset; when it is false, the bottom buttons
        // keep their layout visibility and have no listeners.
        if (siteAppConfig.sites.roles.site_worker_edit!!) {
            view?.findViewById<LinearLayout>(R.id.worker_bottom_navigation)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.worker_add_button).setOnClickListener {
                val intent = Intent(activity, SiteInfoAddWorkerSelectActivity::class.java)
                intent.putExtra("siteId", siteId)
                intent.putExtra("siteName", siteName)
                // Request codes 400, 600 and 500 are matched in onActivityResult.
                startActivityForResult(intent, 400)
            }
            val currentCrewId = (activity as MainActivity).getUserViewModel().getCurrentCrewId()
            // Stays -1 if no crew matches; if several match, the last one's company_id wins. It is
            // read once here and captured by the delete button's listener.
            var companyId = -1
            (activity as MainActivity).getProfileViewModel().getCrews().filter {
                it.crew_id == currentCrewId
            }.map {
                companyId = it.company_id
            }
            requireView().findViewById<Button>(R.id.worker_delete_button).setOnClickListener {
                val intent = Intent(activity, SiteInfoDeleteWorkerSelectActivity::class.java)
                intent.putExtra("siteId", siteId)
                intent.putExtra("siteName", siteName)
                intent.putExtra("companyId", companyId)
                intent.putExtra("isMotouke", (activity as MainActivity).getUserViewModel().isMotouke.value)
                intent.putExtra("currentCrewId", currentCrewId)

                startActivityForResult(intent, 600)
            }
        }
    }

    /**
     * Seeds the list from the view model's workers, which must be non-null or the !! throws.
     */
    private fun initWorkerList() {
        requireView().findViewById<TextView>(R.id.site_worker_site_name_view)!!.text = arguments!!.getString("siteName")

        workerAllAdapter = WorkerAdapter(context!!)
        workerList = siteInfoVm.workers.value!!.toMutableList()
        // Only shows the empty label; it is hidden later only after a successful load returns
        // rows.
        if (workerList.size == 0) {
            view?.findViewById<TextView>(R.id.worker_no_data)?.visibility = View.VISIBLE
        }
        workerAllAdapter.setWorkers(workerList)

        val workerLayoutManager = LinearLayoutManager(context)
        view?.findViewById<RecyclerView>(R.id.worker_all_recycler)?.apply {
            setHasFixedSize(true)
            layoutManager = workerLayoutManager
            adapter = workerAllAdapter
            // Drops earlier listeners so repeated set-ups don't trigger duplicate page loads.
            clearOnScrollListeners()
            // 末尾までスクロールされ、まだ全件読み込んでいなければ次のページを読み込む
            addOnScrollListener(EndlessScrollListener(workerLayoutManager) {
                // For example, with 20 rows shown and a total of 45 another page loads; at 45 of
                // 45 scrolling does nothing.
                if (workerAllAdapter.itemCount < siteInfoVm.workerTotal.get()!!) {
                    loadWorkersPage()
                }
            })
        }

    }

    /**
     * Loads one page for the view model's current site and filters and appends it to the list. No
     * page number is passed here; paging state is left to the view model.
     */
    private fun loadWorkersPage() {
        view?.findViewById<ProgressBar>(R.id.worker_progress)?.visibility = View.VISIBLE

        // Uses the id of the site held in the view model, not the siteId argument.
        loadDisposable = siteInfoVm.loadWorkers(siteInfoVm.site.value!!.id)
                .subscribe(Consumer {
                    workerList.addAll(it.data)
                    workerAllAdapter.setWorkers(workerList)
                    if (workerList.size != 0) {
                        view?.findViewById<TextView>(R.id.worker_no_data)?.visibility = View.INVISIBLE
                    } else {
                        view?.findViewById<TextView>(R.id.worker_no_data)?.visibility = View.VISIBLE
                    }
                    view?.findViewById<ProgressBar>(R.id.worker_progress)?.visibility = View.INVISIBLE
                }, Consumer {
                    printError(it)
                    view?.findViewById<ProgressBar>(R.id.worker_progress)?.visibility = View.INVISIBLE
                })
    }

    /**
     * Clears every layer of list state so the next load starts from page 0.
     */
    private fun resetWorkers() {
        // The swipe spinner is stopped at once; the worker_progress bar shows the reload instead.
        view?.findViewById<SwipeRefreshLayout>(R.id.worker_swipe_refresher)?.isRefreshing = false
        // Disposing before clearing keeps a late reply from an old query from being appended to
        // the emptied list.
        loadDisposable?.dispose()
        siteInfoVm.workerPage = 0
        siteInfoVm.workers.value = mutableListOf()
        workerList.clear()
        workerAllAdapter.clear()
    }

    /**
     * Keeps the search field always expanded, removes the plate background and clears focus so the
     * keyboard does not open on entry.
     */
    private fun setUpSearch() {
        requireView().findViewById<SearchView>(R.id.site_worker_keyword_search)!!.setIconifiedByDefault(false)
        requireView().findViewById<SearchView>(R.id.site_worker_keyword_search)!!.findViewById<View>(R.id.search_plate).setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.transparent))
        requireView().findViewById<SearchView>(R.id.site_worker_keyword_search)!!.clearFocus()

        requireView().findViewById<SearchView>(R.id.site_worker_keyword_search)!!.apply {
            queryHint = resources.getString(R.string.common_search_user_name)
            setOnQueryTextListener(object : SearchView.OnQueryTextListener{
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Resets like resetWorkers but leaves the adapter alone; the adapter gets the
                    // new rows when loadWorkersPage succeeds.
                    siteInfoVm.workerQuery = query
                    searchName = query ?: ""
                    loadDisposable?.dispose()
                    siteInfoVm.workerPage = 0
                    siteInfoVm.workers.value = mutableListOf()
                    workerList.clear()
                    loadWorkersPage()
                    // Returning false leaves the SearchView's own submit handling in place.
                    return false
                }

                // Typing only records the query; nothing loads until submit or another reload.
                override fun onQueryTextChange(newText: String?): Boolean {
                    siteInfoVm.workerQuery = newText
                    searchName = newText ?: ""
                    return true
                }
            })
        }

        // Sends the current filter values so the search screen opens with them filled in; officeId
        // and tagId may be null.
        view?.findViewById<FloatingActionButton>(R.id.worker_search_button)?.setOnClickListener {
            val intent = Intent(context, SiteInfoWorkerSearchActivity::class.java)
            intent.putExtra("siteId", siteId)
            intent.putExtra("siteName", siteName)
            intent.putExtra("company", company)
            intent.putExtra("officeId", officeId)
            intent.putExtra("officeName", officeName)
            intent.putExtra("tagId", tagId)
            intent.putExtra("tagName", tagName)
            intent.putExtra("name", searchName)
            intent.putExtra("userCode", userCode)
            startActivityForResult(intent, 500)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a cached "sites" config the whole back stack is cleared and the site list shown,
        // and setUpViews never runs.
        if ((activity as MainActivity).getAppConfigViewModel().getCachedConfig("sites") == null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3())
            return
        }
        siteAppConfig = (activity as MainActivity).getAppConfigViewModel().getCachedConfig("sites") as SitesAppConfigResponse
        setUpViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Cancelled or failed child screens change nothing.
        if (resultCode != Activity.RESULT_OK) { return }
        if ((activity as MainActivity).getAppConfigViewModel().getCachedConfig("sites") == null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3())
            return
        }
        // A null worker list falls back to the site list as well.
        if (siteInfoVm.workers.value == null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3())
            return
        }

        when (requestCode) {
            400 -> { // 作業員登録後
                resetWorkers()
                loadWorkersPage()
            }

            600 -> { // 作業員解除後
                // "byMyself" true sends the user back to the site list and restores the drawer
                // button and drawer lock that setUpViews had changed.
                if (data != null && data.getBooleanExtra("byMyself", false)) {
                    (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    (activity as MainActivity).showFragment(SiteListFragment3())
                    activity?.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.VISIBLE
                    activity?.findViewById<TextView>(R.id.toolbar_edit_btn)?.visibility = View.INVISIBLE
                    activity?.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                } else {
                    resetWorkers()
                    loadWorkersPage()
                }
            }

            500 -> { // 作業員 検索画面で、OKが押下された時
                if (data != null) {
                    // The view model's filters reach GET sites/{site_id}/workers as workerType ->
                    // office_id, workerStatus -> tag_id, workerCategory -> company, workerQuery ->
                    // name and workerSortKey -> user_code.
                    company = data.getStringExtra("company") ?: ""
                    siteInfoVm.workerCategory = company
                    // -1 from the search screen means no office. For example, 12 gives officeId 12
                    // and reads officeName, while a missing extra gives null and an empty name.
                    officeId = if (data.getIntExtra("officeId", -1) == -1) { null } else { data.getIntExtra("officeId", -1) }
                    siteInfoVm.workerType = officeId
                    officeId?.let {
                        officeName = data.getStringExtra("officeName") ?: ""
                    } ?: run {
                        officeName = ""
                    }
                    tagId = if (data.getIntExtra("tagId", -1) == -1) { null } else { data.getIntExtra("tagId", -1) }
                    siteInfoVm.workerStatus = tagId
                    tagId?.let {
                        tagName = data.getStringExtra("tagName") ?: ""
                    } ?: run { tagName = "" }
                    searchName = data.getStringExtra("name") ?: ""
                    siteInfoVm.workerQuery = searchName
                    userCode = data.getStringExtra("userCode") ?: ""
                    siteInfoVm.workerSortKey = userCode
                    // All filters are copied into the view model before the reset, so the first
                    // new page uses them.
                    resetWorkers()
                    loadWorkersPage()
                }
            }
            else -> {
            }
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_back_btn -> {
                // Hides the keyboard for whatever view has focus; with nothing focused the token
                // is null. Then only the top back-stack entry is popped.
                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
                activity!!.supportFragmentManager.popBackStack()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }

    }

    companion object {
    }
}
