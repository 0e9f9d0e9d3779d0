/*
 * Shows one site's photo categories in a list that can be searched and sorted, and opens the photo
 * list for a category when it is tapped. onCreateView reads siteId and siteName from the arguments
 * and gets two view models scoped to the activity. onViewCreated either sends the user back to the
 * site list or wires up the search box, recycler view, observers and sort row, in that order.
 * onStart, pull-to-refresh, a new sort choice and changed photos of this site all call
 * loadCategories, and the categoryList observer puts the results on screen.
 */
package jp.evralin.dandoliworks.view.sites.photocategory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.binding.SearchListBinding
import jp.evralin.dandoliworks.domain.data.prefs.SitePhotoPreferences
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment
import jp.evralin.dandoliworks.view.sites.photo.SitePhotoListFragment
import jp.evralin.dandoliworks.view.sites.photocategory2.SitePhotoCategoryAdapter
import jp.evralin.dandoliworks.view.sites.sortselection.SortSelectionActivity
import jp.evralin.dandoliworks.viewmodel.SitePhotoViewModel2 as ObserverViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoCategoryViewModel
import kotlinx.android.synthetic.main.site_photo_category_fragment.*

class SitePhotoCategoryFragment: BaseViewFragment() {
    private lateinit var binding: SearchListBinding
    private lateinit var sitePhotoCategoryVm: SitePhotoCategoryViewModel
    private lateinit var observerVm: ObserverViewModel
    private lateinit var sitePhotoCategoryAdapter : SitePhotoCategoryAdapter
    // Holds every loadCategories subscription; onDestroy clears and disposes it, so loads still
    // running stop with the fragment.
    private val compositeDisposable by lazy { CompositeDisposable() }

    // Stays -1 until onCreateView reads it from the arguments; the observers compare photo site
    // ids against it.
    private var siteId = -1
    private var siteName = ""

    // orEmpty treats a null query as empty, which hides the message. The adapter's filter returns
    // the number of matching rows, and a result of 0 shows empty_view.
    private fun updateFilterState(query: String?) {
        // filter
        filtering_msg.visibility = if (query.orEmpty().isNotEmpty()) { View.VISIBLE } else { View.GONE }
        val count = sitePhotoCategoryAdapter.filter(query)
        empty_view.visibility = if (count>0) View.INVISIBLE else View.VISIBLE
    }

    // The stream's values are ignored here; the list comes from the categoryList observer. Errors
    // go to printError, and the subscription is kept so it can be disposed.
    private fun loadCategories() {
        val disposable = sitePhotoCategoryVm.loadCategories(siteId)
                .subscribe({}, {printError(it)})
        compositeDisposable.add(disposable)
    }

    // Must run before anything that touches sitePhotoCategoryAdapter (a lateinit), including the
    // thumbnail assignment in onViewCreated and the observers registered below.
    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        site_photo_category_list.layoutManager = layoutManager
        sitePhotoCategoryAdapter = SitePhotoCategoryAdapter()
        site_photo_category_list.adapter = sitePhotoCategoryAdapter

        observeCategories()
        setupCategoryListener()
        setupSwipeRefresh()

        observeSitePhotos()
    }

    private fun observeSitePhotos() = observerVm.run {
        // These LiveData objects live in activity-scoped view models and are observed with the
        // fragment as owner, so old observers are removed first to avoid duplicate callbacks when
        // the view is set up again.
        photos.removeObservers(this@SitePhotoCategoryFragment)
        photos.observe(this@SitePhotoCategoryFragment, Observer {
            if (it != null) {
                // 一度だけ
                val found = it.firstOrNull { item -> item.site_id == siteId }
                if (found != null) {
                    // Drops the temporary thumbnails before the reload.
                    sitePhotoCategoryAdapter.sitePhotos = null
                    loadCategories()
                }
                // Resetting the shared value to null makes the null guard skip it next time, so
                // each change is handled once.
                observerVm.setPhotos(null)
            }
        })
    }

    private fun observeCategories() = sitePhotoCategoryVm.run {
        categoryList.removeObservers(this@SitePhotoCategoryFragment)
        categoryList.observe(this@SitePhotoCategoryFragment, Observer {
            if (it != null) {
                sitePhotoCategoryAdapter.setCategories(it)
                // Reapplies the search box's current text, so an active filter survives each
                // reload.
                updateFilterState(site_category_keyword_search.query.toString())
            }
        })
    }

    private fun showSort() {
        // Chooses the ascending or descending format string from sortAscending and fills in
        // sortLabel.
        site_photo_category_sort.text = getString(if (sitePhotoCategoryVm.sortAscending.get()!!) R.string.photo_category_sort_ascending
            else R.string.photo_category_sort_descending, sitePhotoCategoryVm.sortLabel.get())
    }

    private fun setupSortRow() {
        showSort()
        site_photo_category_sort.setOnClickListener {
            val intent = Intent(activity, SortSelectionActivity::class.java)
            intent.putParcelableArrayListExtra("list", ArrayList((SitePhotoCategoryViewModel.Companion).sortOptions)) // (): the Java field, not the class
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(intent, 1)
        }
    }

    private fun setupCategoryListener() {
        sitePhotoCategoryAdapter.listener = object:SitePhotoCategoryAdapter.CategorySelectListener {
            override fun onCategorySelected(statusId: Int, categoryName: String) {
                // Clears search focus before moving on to the next screen.
                site_category_keyword_search.clearFocus()

                val bundle = Bundle()
                // These keys are what SitePhotoListFragment receives as its arguments.
                bundle.putInt("siteId" , siteId)
                bundle.putString("siteName" , siteName)
                bundle.putInt("statusId", statusId)
                bundle.putString("category", categoryName)

                val control = SitePhotoListFragment()
                control.arguments = bundle
                (activity as MainActivity).showFragment(control)
            }
        }
    }

    private fun setupSwipeRefresh() {
        site_photo_category_list_swipe_container.setOnRefreshListener {
            // The indicator is switched off at once, so the reload runs without a spinner.
            site_photo_category_list_swipe_container.isRefreshing = false
            loadCategories()
        }
    }

    private fun setupSearchClose() {
        site_category_keyword_search.findViewById<ImageView>(R.id.search_close_btn).setOnClickListener {
            // Clearing the text goes through the query listener, which resets the filter and hides
            // the filtering message.
            site_category_keyword_search.setQuery(null, true)
            site_category_keyword_search.clearFocus()
        }
    }

    private fun setupSearchQueryListener() {
        site_category_keyword_search.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                updateFilterState(query)
                // Returning false on submit leaves the SearchView's default submit handling in
                // place; on change, returning true marks the change as handled.
                return false
            }
            override fun onQueryTextChange(query: String?): Boolean {
                updateFilterState(query)
                return true
            }
        })
    }
    override fun getTitle(): String {
        return "sites"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the sort selection screen (request 1) that were confirmed with
        // RESULT_OK are used.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val result = data?.getBundleExtra("result")
            val selectedId = result?.getInt("selectedId")
            // Applies the chosen option, then refreshes the sort label and reloads so the list
            // matches it.
            sitePhotoCategoryVm.selectSortOption(selectedId!!)
            showSort()
            loadCategories()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears the activity's own ActionMenuView and inflates into it, instead of using the menu
        // passed in.
        activity?.findViewById<ActionMenuView>(R.id.action_menu_view)?.menu?.clear()
        val addMenu = activity?.findViewById<ActionMenuView>(R.id.action_menu_view)?.menu
        inflater.inflate(R.menu.home_action_menu, addMenu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        activity?.title = resources.getString(R.string.title_site_photo_list)
        // The arguments must contain siteId and siteName; they are read before any view setup.
        siteId = arguments!!.getInt("siteId")
        siteName = arguments!!.getString("siteName")

        binding = DataBindingUtil.inflate(inflater, R.layout.site_photo_category_fragment, container, false)
        // Scoped to the activity, so this state is shared with other fragments of the same
        // activity.
        sitePhotoCategoryVm = ViewModelProviders.of(activity!!).get(SitePhotoCategoryViewModel::class.java)

        // reloads the categories when photos of this site change
        observerVm = ViewModelProviders.of(activity!!).get(ObserverViewModel::class.java)

        // Dependencies are injected before the view model is bound to the layout.
        App.appComponent.inject(sitePhotoCategoryVm)
        binding.viewModel = sitePhotoCategoryVm
        binding.executePendingBindings()

        setHasOptionsMenu(true)

        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).run {
            // Sends clicks on the activity's action menu to this fragment's onOptionsItemSelected.
            setOnMenuItemClickListener {
                onOptionsItemSelected(it)
            }
        }

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear cancels the current subscriptions; dispose also makes the container reject any
        // added later.
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home button behaves like the back button.
            R.id.action_home_btn -> {
                activity?.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads every time the fragment becomes visible, not only the first time.
        loadCategories()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val mainActivity = (activity as MainActivity)
        val cacheConfig = mainActivity.appConfigViewModel.getCachedConfig("sites")
        // With no cached "sites" config, the whole back stack is popped and the site list is
        // shown. Returning early skips all setup, so the adapter is never created in that case.
        if (cacheConfig == null) {
            mainActivity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            mainActivity.showFragment(SiteListFragment())
            return
        }

        site_name_view.text = siteName

        // search box expanded by default, without focus
        site_category_keyword_search.apply {
            // Keeps the search box expanded, and the search plate's background is made
            // transparent.
            setIconifiedByDefault(false)
            findViewById<View>(R.id.search_plate).apply {
                setBackgroundColor(ContextCompat.getColor(this@SitePhotoCategoryFragment.context!!,android.R.color.transparent))
            }
            clearFocus()
        }

        // Adapter and observers first, then the listeners and sort row that rely on them.
        setupRecyclerView()
        setupSearchQueryListener()
        setupSearchClose()
        setupSortRow()

        // Temporary thumbnails are shown right away; observeSitePhotos sets them to null again
        // when this site's photos change.
        val thumbnails = SitePhotoPreferences.getTemporaryThumbnails(context!!)
        sitePhotoCategoryAdapter.sitePhotos = thumbnails
    }

    companion object {
    }
}
