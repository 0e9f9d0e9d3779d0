/*
 * Shows a paged, searchable list of sites with a horizontal status filter, keyword search, an
 * advanced search screen and swipe refresh, and opens a site's info screen on tap. onCreateView
 * gets the view models and picks dashboard or whole-list mode from the arguments. onViewCreated
 * waits for the cached "sites" config, then setupSearchView builds the status list, the site list,
 * the listeners and the query hint. Status changes, keyword submit, the close button, swipe and
 * search results all call emitSearchQuery, which debounces them into one reset-and-fetch.
 * `disposable` holds the latest list fetch, `compositeDisposable` holds the debounce and
 * site-detail subscriptions, and viewCache holds view lookups until the view is destroyed.
 */
package jp.evralin.dandoliworks.view.sites.list

import android.annotation.SuppressLint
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
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.binding.BaseSiteListBinding
import jp.evralin.dandoliworks.domain.models.SiteStatus
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.EndlessScrollListener
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment4
import jp.evralin.dandoliworks.view.sites.list.adapter.SiteListAdapter
import jp.evralin.dandoliworks.view.sites.list.adapter.SiteSelectAdapter
import jp.evralin.dandoliworks.view.sites.list.search.SiteSearchActivity
import jp.evralin.dandoliworks.view.sites.list.search.b.SiteSearchCondition
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoViewModel2 as ObserverViewModel
import jp.evralin.dandoliworks.viewmodel.SiteListViewModel
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel as UserViewModel

/**
 * Dashboard mode is the default and also applies when there are no arguments; it shows only the
 * first three configured statuses and hides advanced search. Arguments without an "isDashboard"
 * key read as false, so they select whole-list mode, which adds the options menu, the title and
 * the advanced search button.
 */
class SiteListFragment2: BaseViewFragment() {

    private lateinit var binding: BaseSiteListBinding
    private lateinit var siteListVm: SiteListViewModel
    private lateinit var observerVm: ObserverViewModel
    private lateinit var appConfigVm: AppConfigViewModel
    /**
     * Assigned in onViewCreated before setupSearchView runs; setupStatusList, openSiteSearch and
     * setupSiteClickListener read it, so calling them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var siteAppConfig: SitesAppConfigResponse
    /**
     * Assigned in setupSiteList; loadNextPage and the debounce's doOnNext use it, so they need
     * setupSiteList to have reached that assignment.
     */
    private lateinit var siteListAdapter: SiteListAdapter
    private lateinit var userVM: UserViewModel
    private lateinit var siteStatusAdapter: SiteSelectAdapter
    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * Latest site-list fetch; each fetch overwrites it, and only the debounce path disposes the
     * previous one before replacing it.
     */
    private var disposable: Disposable? = null
    /**
     * Created on the first emitSearchQuery; the pushed value is always true and serves only as a
     * trigger.
     */
    private var querySubject: io.reactivex.subjects.BehaviorSubject<Boolean>? = null
    private var isDashboard: Boolean = true
    /**
     * These four labels go to the search screen; in whole-list mode setupSearchView replaces them
     * with configured names for item types 20, 50, 90 and 100.
     */
    private var originalKind: String? = ""
    private var originalOffice: String? = "担当営業所"
    private var originalStart: String? = "着工予定日"
    private var originalEnd : String? = "完工予定日"

    // ビューId格納Map
    private var viewCache: HashMap<Int, View>? = null

    /**
     * ビューの検索
     */
    override fun findViewById2(i: Int): View? {
        // まずはnullであればHashMapを作成してください。
        if (viewCache == null) {
            // Created on first use so clearViews can run safely before any lookup.
            viewCache = HashMap()
        }
        // 指定されたレイアウトIDで検索します
        var v = viewCache!![i]
        // まだなければ、直接viewから取得し、その後再検索に備えて格納します。
        if (v == null) {
            // Returns null without caching when the fragment has no view; callers cast the result
            // to a non-null type, so they must run only while the view exists.
            val cacheView = view ?: return null
            v = cacheView.findViewById(i)
            // A null from findViewById is stored too, but a stored null looks like a miss, so that
            // id is searched again next time.
            viewCache!![i] = v
        }
        return v
    }

    override fun getTitle(): String? {
        return "sites"
    }

    /**
     * viewからレイアウト検索時のキャッシュを削除
     */
    override fun clearViews() {
        // Called from onDestroyView.
        viewCache?.clear()
    }

    // 引数で渡された元請拠点
    private val primePlace: String?
        get() = arguments?.getString("primePlace")

    companion object

    /**
     * 検索ビューのセットアップ
     */
    @SuppressLint("RestrictedApi")
    private fun setupSearchView() {
        // Status list first, then site list: both depend on siteAppConfig, and setupSiteList
        // installs the adapter that later listeners use.
        setupStatusList()
        setupSiteList()
        (findViewById2(ViewIds.site_list_keyword_search) as SearchView).setIconifiedByDefault(false)
        // Makes the search plate background transparent so the field has no underline.
        val searchPlate = (findViewById2(ViewIds.site_list_keyword_search) as SearchView).findViewById<View>(R.id.search_plate)
        searchPlate.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
        (findViewById2(ViewIds.site_list_keyword_search) as SearchView).clearFocus()
        setupSearchCloseButton()
        setupQueryListener()
        // Builds the hint from visible display items. Example in dashboard mode: type 10 "A" and
        // type 170 "B" give "A、B、", and the trailing "、" is stripped to "A、B".
        var title = ""
        if (isDashboard) {
            (findViewById2(ViewIds.advanced_search_btn) as FloatingActionButton).visibility = View.GONE
            (findViewById2(ViewIds.site_list_keyword_search) as SearchView).queryHint = getString(R.string.site_list_keyword_search_hint_dashboard)
            // Each early return below leaves the hint already set: the dashboard hint string here,
            // or the layout's hint in whole-list mode.
            appConfigVm.loadAppConfig("sites", primePlace)
            if (!siteAppConfig.site_display_edit_option) return
            title = ""
            val siteDisplayItems = appConfigVm.getSiteDisplayItems(primePlace) ?: return
            for (siteDisplayItem in siteDisplayItems) {
                // Hidden items add nothing to the hint.
                if (!siteDisplayItem.visible) continue
                when (siteDisplayItem.site_item_type) {
                    10 -> title += siteDisplayItem.name + "、"
                    170 -> title += siteDisplayItem.name + "、"
                    190 -> title += "都道府県"
                }
            }
            if (title.isEmpty()) return
            // Only one trailing "、" is removed; a title ending in "都道府県" is kept as it is.
            if (title.substring(title.length - 1, title.length) == "、") {
                title = title.substring(0, title.length - 1)
            }
        } else {
            (findViewById2(ViewIds.advanced_search_btn) as FloatingActionButton).setOnClickListener {
                val activityMain= requireActivity() as MainActivity
                if (activityMain.isConnected) {
                    openSiteSearch()
                }
            }
            appConfigVm.loadAppConfig("sites", primePlace)
            if (!siteAppConfig.site_display_edit_option) return
            title = ""
            val siteDisplayItems = appConfigVm.getSiteDisplayItems(primePlace) ?: return
            for (siteDisplayItem in siteDisplayItems) {
                if (!siteDisplayItem.visible) continue
                when (siteDisplayItem.site_item_type) {
                    // In whole-list mode type 10 also adds "担当者". Types 20 to 100 add nothing to
                    // the hint; they only rename labels passed to the search screen.
                    10 -> title += siteDisplayItem.name + "、担当者、"
                    20 -> originalKind = siteDisplayItem.name
                    50 -> originalOffice = siteDisplayItem.name
                    90 -> originalStart = siteDisplayItem.name
                    100 -> originalEnd = siteDisplayItem.name
                    170 -> title += siteDisplayItem.name + "、"
                    190 -> title += "都道府県"
                }
            }
            if (title.isEmpty()) return
            if (title.substring(title.length - 1, title.length) == "、") {
                title = title.substring(0, title.length - 1)
            }
        }
        (findViewById2(ViewIds.site_list_keyword_search) as SearchView).queryHint = title
    }

    private fun setupSearchCloseButton() {
        val closeButton: ImageView = (findViewById2(ViewIds.site_list_keyword_search) as SearchView).findViewById(R.id.search_close_btn)
        // Clears the text, but starts a new search only if the view model still had a keyword, so
        // closing an already empty field doesn't refetch.
        closeButton.setOnClickListener {
            (findViewById2(ViewIds.site_list_keyword_search) as SearchView).setQuery(null, false)
            val keyword = siteListVm.getKeyword()
            if (keyword != null) {
                siteListVm.setKeyword(null)
                emitSearchQuery()
            }
        }
    }

    private fun setupQueryListener() {
        (findViewById2(ViewIds.site_list_keyword_search) as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false lets SearchView go on with its default submit handling after the
                // keyword is applied and the search is triggered.
                siteListVm.applyKeyword(query)
                (findViewById2(ViewIds.site_list_keyword_search) as SearchView).clearFocus()
                emitSearchQuery()
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Typing only records the keyword; a fetch starts only on submit.
                siteListVm.applyKeyword(newText)
                return true
            }
        })
    }

    /**
     * 検索画面に遷移
     */
    private fun openSiteSearch() {
        var officeEnabled = true
        var officeEyeBallEnabled: Boolean
        var startEnabled = true
        var startEyeBallEnabled: Boolean
        var endEnabled = true
        var endEyeBallEnabled: Boolean
        val activityMain = requireActivity() as MainActivity
        // Both flags use !!, so the activity's user view model must already hold values or this
        // throws.
        val isMotouke = activityMain.userVm.isMotouke.value!!
        val activityMain2 = requireActivity() as MainActivity
        val isGyosha = activityMain2.userVm.isGyousya.get()!!
        // For this user the eyeball toggles start off; they stay off unless a display item of type
        // 50, 90 or 100 turns them on.
        if (isGyosha) {
            officeEyeBallEnabled = false
            startEyeBallEnabled = false
            endEyeBallEnabled = false
        } else {
            officeEyeBallEnabled = true
            startEyeBallEnabled = true
            endEyeBallEnabled = true
        }
        // Without display items the search screen is not opened.
        val siteDisplayItems = appConfigVm.getSiteDisplayItems(primePlace) ?: return
        siteDisplayItems.forEach {
            when(it.site_item_type) {
                //50,90,100はここで設定
                50 ->
                    if (it.visible && (it.visible_gyousya || isMotouke)) {
                        officeEyeBallEnabled = if (!it.visible_gyousya) isMotouke else false
                        officeEnabled = true
                    } else {
                        officeEyeBallEnabled = false
                        officeEnabled = false
                    }
                90 ->
                    if (it.visible && (it.visible_gyousya || isMotouke)) {
                        startEyeBallEnabled = if (!it.visible_gyousya) isMotouke else false
                        startEnabled = true
                    } else {
                        startEyeBallEnabled = false
                        startEnabled = false
                    }
                100 ->
                    if (it.visible && (it.visible_gyousya || isMotouke)) {
                        endEyeBallEnabled = if (!it.visible_gyousya) isMotouke else false
                        endEnabled = true
                    } else {
                        endEyeBallEnabled = false
                        endEnabled = false
                    }
            }
        }
        val bundle = Bundle()
        bundle.putParcelableArrayList("siteType", siteAppConfig.siteType)
        bundle.putParcelableArrayList("siteStatus", siteListVm.getStatuses())
        bundle.putParcelable("preCondition", siteListVm.getSearchCondition())
        // The current search text goes along, so the search screen starts from what is typed.
        bundle.putString("keyword", (findViewById2(ViewIds.site_list_keyword_search) as SearchView).query.toString())
        bundle.putString("originalKind", originalKind)
        bundle.putString("originalOffice", originalOffice)
        bundle.putString("originalStart", originalStart)
        bundle.putString("originalEnd", originalEnd)
        bundle.putBoolean("showOffice", officeEnabled)
        bundle.putBoolean("showOfficeEyeball", officeEyeBallEnabled)
        bundle.putBoolean("showStart", startEnabled)
        bundle.putBoolean("showStartEyeball", startEyeBallEnabled)
        bundle.putBoolean("showEnd", endEnabled)
        bundle.putBoolean("showEndEyeball", endEyeBallEnabled)
        val intent = Intent(requireActivity(), SiteSearchActivity::class.java)
        intent.putExtras(bundle)
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1)
    }

    /**
     * 現場状態のセットアップ
     */
    private fun setupStatusList() {
        val layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        (findViewById2(ViewIds.site_status_list) as RecyclerView).layoutManager = layoutManager
        siteStatusAdapter = SiteSelectAdapter(true)
        (findViewById2(ViewIds.site_status_list) as RecyclerView).adapter = siteStatusAdapter
        // 指定の状態
        if (siteListVm.getStatuses() == null) {
            if (isDashboard) {
                val list = ArrayList<SiteStatus>()
                for (i in 0..2) {
                    list.add(siteAppConfig.siteStatus[i])
                }
                siteListVm.setStatuses(list)
            } else {
                siteListVm.setStatuses(siteAppConfig.siteStatus)
            }
        }
        val ids = siteListVm.getStatuses()!!
        siteStatusAdapter.addItems(ids)
        // Everything is selected first; observeSiteList then applies any selection the view model
        // already holds.
        siteStatusAdapter.selectAll()
        observeSiteList()
        setupStatusClickListener()
    }

    /**
     * 選択された現場状態の監視
     */
    private fun observeSiteList() {
        // Removing first keeps one observer when setup runs again, for example on a later
        // refreshing emission.
        siteListVm.getSelectedIds().removeObservers(this)
        siteListVm.getSelectedIds().observe(this, Observer {
            it?.let { ids -> siteStatusAdapter.setSelectedIds(ids) }
        })
    }

    private fun setupStatusClickListener() {
        siteStatusAdapter.setListener(object: SiteSelectAdapter.SelectionListener {
            override fun onSelectionChanged(ids: List<Int>) {
                (findViewById2(ViewIds.site_list_keyword_search) as SearchView).clearFocus()
                // Stores the new selection and starts a debounced reload instead of fetching
                // directly.
                siteListVm.updateSelectedIds(ids)
                emitSearchQuery()
            }
        })
    }

    /**
     * 현장 리스트의 설정(전체현장으로 이동시 데이터를 처음부터 가져오기)
     */
    private fun setupSiteList() {
        if (!this.isDashboard) {
            // Whole-list mode always starts from the first page when its view is built.
            disposable = siteListVm.resetAndFetchSiteList(primePlace).subscribe({ }, {
                printError(it)
            })
        }
        val primePlace = primePlace
        val siteDisplayItems = appConfigVm.getSiteDisplayItems(primePlace)
        // Without display items the list can't be rendered, so the activity is recreated and setup
        // stops here.
        if (siteDisplayItems == null) {
            (requireActivity() as MainActivity).recreate()
            return
        }
        if (siteDisplayItems != null) {
            // Fetches only when nothing is loaded, so a rebuilt view reuses the sites the view
            // model already holds.
            if (siteListVm.getSites().value == null) {
                disposable = siteListVm.fetchSiteList(primePlace).subscribe({ }, {
                    printError(it)
                })
            }
            val activity: Context? = getActivity()
            val linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            (findViewById2(ViewIds.site_list) as RecyclerView).apply {
                setHasFixedSize(true)
                layoutManager = linearLayoutManager
                // Clears old scroll listeners so repeated setup doesn't stack several paging
                // triggers.
                clearOnScrollListeners()
                addOnScrollListener(EndlessScrollListener(linearLayoutManager) {
                    loadNextPage()
                })
            }
            if (siteDisplayItems == null) {
                (requireActivity() as MainActivity).recreate()
                return
            }
            // currentCrew uses !!, so a crew must be set before the list is built.
            siteListAdapter = SiteListAdapter(siteDisplayItems, userVM.currentCrew!!).also {
                (findViewById2(ViewIds.site_list) as RecyclerView).adapter = it
            }
            setupSwipeRefresh()
            observeSites()
            setupSiteClickListener()
        }
    }

    /**
     * 새로고침 기능의 추가
     */
    private fun setupSwipeRefresh() {
        (findViewById2(ViewIds.site_list_swipe_container) as SwipeRefreshLayout).setOnRefreshListener {
            (findViewById2(ViewIds.site_list_swipe_container) as SwipeRefreshLayout).isRefreshing = false
            emitSearchQuery()
        }
    }

    /**
     * 현장 정보의 옵저버
     */
    private fun observeSites() {
        siteListVm.getSites().removeObservers(this)
        // Each new site list replaces the adapter's contents.
        siteListVm.getSites().observe(this, Observer {
            it?.let { sites ->
                siteListAdapter.updateSites(sites, requireContext())
            }
        })
    }

    /**
     * 현장의 클릭 이벤트
     */
    private fun setupSiteClickListener() {
        // Taps are handled only when the config's menus contain "photo"; otherwise there is no
        // click listener.
        if (siteAppConfig.sites.menus.contains("photo")) {
            siteListAdapter.setListener(object: SiteListAdapter.OnSiteClickListener {
                override fun onSiteClick(id: Int, title: String) {
                    (findViewById2(ViewIds.site_list_keyword_search) as SearchView).clearFocus()
                    // Fetches the site first so the info screen gets the prime_contract_place_id
                    // from the response, not this fragment's primePlace, and sets refreshing
                    // before showing it.
                    val disposable = siteListVm.fetchSite(id).subscribe({
                        observerVm.setRefreshing(true)
                        val bundle = Bundle().apply {
                            putInt("siteId", id)
                            putString("siteName", title)
                            putString("primePlace", it.data.prime_contract_place_id)
                        }
                        val siteInfoFragment = SiteInfoFragment4().apply {
                            this.arguments = bundle
                        }
                        (requireActivity() as MainActivity).showFragment(siteInfoFragment)
                    }, {
                        printError(it)
                    })
                    // Kept in compositeDisposable so onDestroy ends a fetch still in progress.
                    this@SiteListFragment2.compositeDisposable.add(disposable)
                }
            })
        }
    }

    /**
     * 다음 페이지 가져오기
     */
    private fun loadNextPage() {
        val primPlace = primePlace
        val itemCount = siteListAdapter.itemCount
        // Pages only while fewer items are shown than the total: 20 of 45 fetches more, 45 of 45
        // does nothing. totalCount uses !!, so it must be set first.
        val count = siteListVm.totalCount.get()!!
        if (itemCount < count) {
            disposable = siteListVm.fetchSiteList(primPlace).subscribe({ }, {
                printError(it)
            })
        }
    }

    /**
     * 검색할 때 디바운스 처리 추가
     */
    private fun emitSearchQuery() {
        // The subject and its subscription are made once, on the first trigger.
        if (this.querySubject == null) {
            setupSearchDebounce()
        }
        this.querySubject?.onNext(true)
    }

    private fun setupSearchDebounce() {
        this.querySubject = io.reactivex.subjects.BehaviorSubject.create()
        // Triggers less than 500 ms apart merge: three status taps 200 ms apart give one reload
        // 500 ms after the last. The adapter is cleared on the main thread just before that
        // reload.
        val compositeDisposable = this.querySubject!!.debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .doOnNext {
                siteListAdapter.clear()
            }
            .subscribe({
                // Ends the previous list fetch so an older request doesn't keep running beside the
                // reset.
                disposable?.dispose()
                val primePlace = primePlace
                disposable = siteListVm.resetAndFetchSiteList(primePlace).subscribe({ }, {
                    printError(it)
                })
            },{
                printError(it)
            })
        // The local name shadows the field, so `this.` is needed here; the field keeps the
        // subscription until onDestroy.
        this.compositeDisposable.add(compositeDisposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without a "condition" parcelable in the "result" bundle are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val conBundle = data?.getBundleExtra("result")
            val condition = conBundle?.getParcelable<SiteSearchCondition>("condition")
            if (condition != null) {
                (findViewById2(ViewIds.site_list_keyword_search) as SearchView).setQuery(condition.keyword, false)
                siteListVm.applySearchCondition(condition)
                emitSearchQuery()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        activity?.run {
            // The menu goes into the activity's ActionMenuView, not the passed menu; it is cleared
            // first so repeated calls don't duplicate items.
            findViewById<ActionMenuView>(ViewIds.action_menu_view)?.apply {
                // 既存のメニューをクリア
                this.menu?.clear()
            }
        }
        val toolbarMenu = activity?.findViewById<ActionMenuView>(ViewIds.action_menu_view)?.menu
        inflater.inflate(R.menu.home_action_menu, toolbarMenu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.site_list_fragment, container, false)
        // siteListVm belongs to this fragment; the other three view models belong to the activity
        // and are shared with other screens.
        siteListVm = ViewModelProviders.of(this).get(SiteListViewModel::class.java)
        App.appComponent.inject(this.siteListVm)
        observerVm = ViewModelProviders.of(requireActivity()).get(ObserverViewModel::class.java)
        appConfigVm = ViewModelProviders.of(requireActivity()).get(AppConfigViewModel::class.java)
        userVM = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)
        binding.viewModel = siteListVm
        binding.executePendingBindings()
        // Whole-list mode also resets dashboard state in the view model and enables the options
        // menu.
        if (arguments != null && !(arguments?.getBoolean("isDashboard"))!!) {
                isDashboard = false
                siteListVm.clearDashboard()
                setHasOptionsMenu(true)
                requireActivity().title = getString(R.string.title_whole_site)
        }
        // ドロワーボタンを表示
        requireActivity().findViewById<ImageButton>(ViewIds.drawer_btn)?.visibility = View.VISIBLE
        // The !! needs action_menu_view in the activity layout; its item taps go to
        // onOptionsItemSelected.
        requireActivity().findViewById<ActionMenuView>(ViewIds.action_menu_view)!!.setOnMenuItemClickListener { item ->
            onOptionsItemSelected(item)
        }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        // The subscriptions are cleared and then the container is disposed, so nothing can be
        // added to it later.
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views so a new view's lookups start fresh.
        clearViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_home_btn -> {
                (requireActivity() as MainActivity).showFragment(SiteListFragment3())
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Existence is checked without primePlace, but the config is then read with primePlace.
        val siteList = appConfigVm.getCachedConfig("sites")
        // 設定が未取得の場合、更新を待って画面を構築
        if (siteList == null) {
            observerVm.refreshing.removeObservers(this)
            // Each true emission rebuilds the search view and lists from the config cached at that
            // time.
            observerVm.refreshing.observe(this, Observer { refreshing ->
                if (refreshing != null && refreshing) {
                    siteAppConfig = appConfigVm.getCachedConfig("sites", primePlace) as SitesAppConfigResponse
                    setupSearchView()
                }
            })
        } else {
            //通常
            siteAppConfig = appConfigVm.getCachedConfig("sites", primePlace) as SitesAppConfigResponse
            setupSearchView()
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        val actionMenuView = activity?.findViewById<ActionMenuView>(ViewIds.action_menu_view)
        // Shows the home button only while this fragment's menu is visible.
        actionMenuView?.menu?.findItem(R.id.action_home_btn)?.isVisible = menuVisible
    }

}

/** The home screen: the site list in dashboard mode (no arguments). */
typealias SiteListFragment3 = SiteListFragment2
