/*
 * Shows one site's document categories in a searchable, pull-to-refresh list, and opens a document
 * list for the category the user taps. onCreateView reads siteId and siteName from the arguments,
 * inflates the binding and gets both view models from the activity. onViewCreated then wires up
 * the list, the search box and the observers, unless no cached "sites" config exists. In that case
 * it resets navigation to the site list instead. Loading starts in onStart, and results come back
 * through the categories LiveData, which fills the adapter and reapplies the current search text;
 * a true submitting flag on the observer view model also triggers a reload.
 */
package jp.evralin.dandoliworks.view.sites.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.binding.SiteDocumentListBinding as SiteDocumentCategoryFragmentBinding
import jp.evralin.dandoliworks.domain.data.prefs.SitePhotoPreferences
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.KeyboardHelper
import jp.evralin.dandoliworks.view.sites.documents2.SiteDocumentAdapter
import jp.evralin.dandoliworks.view.sites.document2.SiteDocumentListFragment
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment
import jp.evralin.dandoliworks.viewmodel.SitePhotoViewModel2 as ObserverViewModel
import jp.evralin.dandoliworks.viewmodel.SiteDocumentCategoryViewModel

class SiteDocumentCategoryFragment : BaseViewFragment() {

    /* For View Model */
    private var siteId = -1
    /**
     * Both values are replaced from the fragment arguments in onCreateView before any load runs.
     */
    private var siteName = ""

    private lateinit var binding: SiteDocumentCategoryFragmentBinding
    /**
     * Both view models are scoped to the activity, so other fragments of the same activity share
     * these instances and their LiveData.
     */
    private lateinit var siteDocumentCategoryVm: SiteDocumentCategoryViewModel
    private lateinit var observerVm: ObserverViewModel

    /** Adapter **/
    private lateinit var siteDocumentCategoryAdapter : SiteDocumentAdapter

    /**
     * Created on first use and disposed in onDestroy; each fetch subscription is added here.
     */
    private val compositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * The filtering message shows only for a non-empty query, while the empty view depends only on
     * the adapter's returned match count. For example, a query matching nothing shows both the
     * message and the empty view, and a null query with 3 categories hides both.
     */
    private fun updateFilteringMessage(query: String?) {
        val list = view!!.findViewById<TextView>(R.id.site_document_filtering_msg)

        if (query == null || query.isEmpty()) {
            list.visibility = View.GONE
        } else {
            list.visibility = View.VISIBLE
        }

        val count = siteDocumentCategoryAdapter.filterCategories(query)
        view!!.findViewById<TextView>(R.id.site_document_empty_view).visibility = if (count > 0) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Removing old observers first keeps repeated calls from stacking duplicate observers. Setting
     * the flag back to null means each true value triggers only one reload.
     */
    private fun observeObserverVm() {
        observerVm.getSubmitting().removeObservers(this)
        observerVm.getSubmitting().observe(this, Observer { processing ->
            if (processing != null && processing) {
                loadCategories()
                observerVm.setSubmitting(null)
            }
        })
    }
    /**
     * The adapter must be created here before observeCategories and setupAdapterClick, because
     * both dereference the lateinit adapter.
     */
    private fun setupRecyclerView(){
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.site_document_category_list).layoutManager = layoutManager

        siteDocumentCategoryAdapter = SiteDocumentAdapter()
        view!!.findViewById<RecyclerView>(R.id.site_document_category_list).adapter = siteDocumentCategoryAdapter

        observeCategories()
        setupAdapterClick()
        setupSwipeRefresh()
    }

    private fun loadCategories() {
        // The success callback is empty because the results reach the UI through the getCategories
        // LiveData observer; errors are only printed.
        val disposable = siteDocumentCategoryVm.fetchCategories(siteId).subscribe({}, {printError(it)})
        compositeDisposable.add(disposable)
    }

    private fun observeCategories() {
        siteDocumentCategoryVm.getCategories().removeObservers(this)
        siteDocumentCategoryVm.getCategories().observe(this, Observer { categories ->
            categories?.let{
                siteDocumentCategoryAdapter.setCategories(categories)
                // Reapplying the current search text keeps a freshly loaded list filtered the same
                // way as before the reload.
                val query = view!!.findViewById<SearchView>(R.id.site_document_category_keyword_search).query
                updateFilteringMessage(query.toString())
            }
        })
    }

    private fun setupSwipeRefresh() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.site_document_category_list_swipe_container)
                .setOnRefreshListener {
                    // The spinner is stopped at once instead of when the fetch completes.
                    view!!.findViewById<SwipeRefreshLayout>(R.id.site_document_category_list_swipe_container).isRefreshing = false
                    loadCategories()
                }
    }

    private fun setupSearchClear() {
        // This replaces the SearchView's own close button behaviour.
        val closeBtn = view!!.findViewById<SearchView>(R.id.site_document_category_keyword_search).findViewById<ImageView>(R.id.search_close_btn)
        closeBtn.setOnClickListener {
            val searchView = view!!.findViewById<SearchView>(R.id.site_document_category_keyword_search) as SearchView
            // Clearing focus also hides the keyboard through the focus listener set in
            // setupSearchListeners.
            searchView.setQuery(null, true)
            searchView.clearFocus()
        }
    }

    private fun setupSearchListeners() {
        // Get notified as user types or changes the filter string
        view!!.findViewById<SearchView>(R.id.site_document_category_keyword_search)
                .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(s: String?): Boolean {
                        // Returning false leaves the SearchView's default submit handling in
                        // place, while text changes are reported as handled.
                        updateFilteringMessage(s)
                        return false
                    }

                    override fun onQueryTextChange(s: String?): Boolean {
                        updateFilteringMessage(s)
                        return true
                    }
                })

        // Hide the keyboard when the search view loses focus
        view!!.findViewById<SearchView>(R.id.site_document_category_keyword_search).setOnQueryTextFocusChangeListener { view: View, hasFocus: Boolean ->
            if (!hasFocus) {
                KeyboardHelper.hideKeyboard(activity as MainActivity, view)
            }
        }
    }

    private fun setupAdapterClick() {
        // Each tap passes the current site and the tapped category to a new
        // SiteDocumentListFragment under four argument keys.
        siteDocumentCategoryAdapter.listener = object : SiteDocumentAdapter.OnCategoryClickListener {
            override fun onCategoryClick(categoryId: Int, categoryName: String) {
                val bundle = Bundle()
                bundle.putInt("siteId", siteId)
                bundle.putString("siteName", siteName)
                bundle.putInt("documentCategoryId", categoryId)
                bundle.putString("documentCategoryName", categoryName)
                val fragment = SiteDocumentListFragment()
                fragment.arguments = bundle
                (activity as MainActivity).showFragment(fragment)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloading here runs every time the fragment starts, including on return from the
        // document list.
        loadCategories()
    }

    override fun getTitle(): String? {
        return "sites"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // The home action button behaves like the back button.
            R.id.action_home_btn ->  {
                activity?.onBackPressed()
                return true
            }
            else -> {

            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        // The menu is inflated into the activity's shared ActionMenuView rather than the menu
        // passed in, so that view is cleared first to avoid duplicate items.
        activity?.findViewById<ActionMenuView>(R.id.action_menu_view)?.menu?.clear()
        val actionMenu = activity?.findViewById<ActionMenuView>(R.id.action_menu_view)?.menu
        inflater.inflate(R.menu.home_action_menu, actionMenu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.title = resources.getString(R.string.title_site_document_list)

        // The arguments must exist, or the !! throws; a missing "siteId" key reads as 0.
        siteId = arguments!!.getInt("siteId")
        siteName = arguments!!.getString("siteName")

        /** Bind to xml **/
        binding = DataBindingUtil.inflate(inflater, R.layout.site_document_category_fragment, container, false)

        siteDocumentCategoryVm = ViewModelProviders.of(activity!!).get(SiteDocumentCategoryViewModel::class.java)
        observerVm = ViewModelProviders.of(activity!!).get(ObserverViewModel::class.java)

        // Dependencies are injected into the view model before it is bound to the layout.
        App.appComponent.inject(siteDocumentCategoryVm)

        binding.viewModel = siteDocumentCategoryVm

        binding.executePendingBindings()

        setHasOptionsMenu(true)
        // Clicks on the activity's action menu view are routed to this fragment's
        // onOptionsItemSelected.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).setOnMenuItemClickListener { menuItem ->
            onOptionsItemSelected(menuItem)
        }
        /* Return root */
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The composite is cleared and then disposed, which ends any fetch still in flight when
        // the fragment is destroyed.
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }

    override fun onDestroyView() { super.onDestroyView() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no cached "sites" config, the whole back stack is popped and the site list is
        // shown; the return skips all setup below.
        if ((activity as MainActivity).getAppConfigViewModel().getCachedConfig("sites") == null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment())
            return
        }

        view!!.findViewById<TextView>(R.id.site_document_name_view).text = siteName

        view!!.findViewById<SearchView>(R.id.site_document_category_keyword_search).setIconifiedByDefault(false)

        val searchPlate = view!!.findViewById<SearchView>(R.id.site_document_category_keyword_search).findViewById(R.id.search_plate) as View
        // Making the search plate transparent removes its default background.
        searchPlate.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.transparent))

        view!!.findViewById<SearchView>(R.id.site_document_category_keyword_search).clearFocus()

        setupRecyclerView()
        setupSearchListeners()
        setupSearchClear()
        // The adapter receives the temporary document list stored in preferences.
        siteDocumentCategoryAdapter.documents = SitePhotoPreferences.getTemporaryDocumentList(context!!)
        observeObserverVm()
    }
}
