/*
 * Shows a single-choice list in a modal and returns the chosen item to the caller. onCreate reads
 * the "type" extra and picks one source for the list: a Selection list passed in the intent (site
 * type, status, office, zone), the view model (managers, sub-managers, casts) or the select
 * repository (offices and tags for workers). Each path marks the preselected id, if there is one,
 * and attaches the adapter. For the manager and cast paths the loaded list is kept in
 * originalList, and a search box filters it into the adapter. onClickSubmit reads the adapter's
 * selection and finishes with a result Bundle, while the close button cancels and onDestroy drops
 * pending loads.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.app.Activity
import android.os.Bundle
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.SelectRepository
import jp.evralin.dandoliworks.view.common.adapter.SelectListAdapter
import jp.evralin.dandoliworks.viewmodel.SiteViewModel

class RadioListActivity : AppCompatActivity() {

    /**
     * typeId, statusId, officeId, zoneId and tag hold the ids the caller had selected; each is
     * passed to appendItems for its own type so that row starts checked.
     */
    private var typeId: String? = ""
    private var statusId: String? = ""
    private var officeId: String? = ""
    /**
     * Chooses the list source in onCreate and the empty-selection rule in onClickSubmit; an absent
     * extra becomes "", which matches no branch and leaves the screen without a list.
     */
    private var type: String = ""
    private var zoneId: String? = ""
    private lateinit var siteInfoVm: SiteViewModel
    private var tag: String? = ""
    /**
     * -1 when the extra is missing; it is sent to loadUnCasts and copied unchanged into the result
     * Bundle.
     */
    private var castId: Int = -1
    /**
     * -1 when absent; used only as an argument to loadUnManagers and loadUnCasts.
     */
    private var siteId: Int = -1
    /**
     * Collects every load subscription so onDestroy can stop their callbacks from touching views
     * after the activity is gone.
     */
    private val loads = CompositeDisposable()

    /**
     * Built on first access, which happens only on the office and tag worker paths.
     */
    private val selectRepo: SelectRepository by lazy {
        RepositoryProvider(this).selectRepository()
    }
    private lateinit var radioListAdapter: SelectListAdapter
    /**
     * Holds whatever filterSelections last produced and is rebuilt on every query.
     */
    private lateinit var displayList: ArrayList<Selection>
    /**
     * The unfiltered items, set only on the UnManagers, UnSubManagers and UnCasts paths before
     * setupSearchView runs, so filtering never reads it uninitialized.
     */
    private lateinit var originalList: List<Selection>

    /**
     * Matches the keyword as a case-sensitive substring of the text or, when present, the company
     * name; for example "Ta" keeps "Tanaka" but "ta" drops it.
     */
    private fun filterSelections(keyword: String?) {
        // An empty keyword shows the whole list again
        val filtered = if (keyword != null && keyword != "") {
            this.originalList.filter { selection ->
                selection.text.contains(keyword)
                        || (selection.company_name != null && selection.company_name!!.contains(keyword))
            }
        } else {
            this.originalList
        }
        // ArrayList copies the result, so the adapter gets a new list on each call.
        this.displayList = ArrayList(filtered)
        radioListAdapter.replaceItems(this.displayList)
    }


    /**
     * Called after items are appended; attaches a vertical, non-reversed layout manager and the
     * shared adapter, and does nothing if the layout has no recycler.
     */
    private fun setupRecyclerView() {
        val recyclerLayoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        val listRecycler = this.findViewById<RecyclerView>(ViewIds.radio_list_recycler)
        listRecycler?.let {
            it.layoutManager = recyclerLayoutManager
            it.adapter = radioListAdapter
        }
    }

    private fun setupSearchView() {
        // The search wrapper is made visible only here, so types without search leave it as the
        // layout sets it.
        val searchWrapper = this.findViewById<FrameLayout>(ViewIds.radio_list_input_wrapper)
        searchWrapper?.visibility = View.VISIBLE

        val search = this.findViewById<SearchView>(ViewIds.radio_list_keyword_search)
       // Keeps the field expanded instead of collapsed to an icon; the search_plate background is
       // then set to transparent.
       search?.setIconifiedByDefault(false)
       search?.findViewById<View>(R.id.search_plate)?.setBackgroundColor(
            ContextCompat.getColor(this, android.R.color.transparent))
       // Drops focus so the field is not active when the list first appears.
       search?.clearFocus()
       search?.queryHint = this.resources.getString(R.string.common_search_user_name)
       search?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves the submit to SearchView's default handling after the list
            // has been filtered.
            override fun onQueryTextSubmit(query: String?): Boolean {
                this@RadioListActivity.filterSelections(query)
                return false
            }

            // Filters on every keystroke; clearing the text passes an empty string, which restores
            // originalList.
            override fun onQueryTextChange(newText: String?): Boolean {
                this@RadioListActivity.filterSelections(newText)
                return true
            }

        })
    }

    fun onClickSubmit(view: View) {
        // first holds the id and second the name that are written into the result.
        val selection = this.radioListAdapter.getSelection()

        val type = this.type
        // Only these five types treat an empty selection as a cancel; the other types return
        // RESULT_OK even when the id is null or empty.
        if (type == "UnManagers"
            || type == "UnSubManagers"
            || type == "office_id_un_worker"
            || type == "tag_id_un_worker"
            || type == "UnCasts") {
            // 選択されていない場合
            if (selection.first.isNullOrEmpty()) {
                // 選択していない場合は、変更せずに終了する
                this.setResult(Activity.RESULT_CANCELED)
                this.finish()
                return
            }
        }

        // The caller reads one Bundle under the "result" key, holding the id, the name and the
        // castId it passed in.
        val resultData = Bundle()
        resultData.putString("selectedId", selection.first)
        resultData.putString("selectedName", selection.second)
        resultData.putInt("castId", this.castId)
        val intent = Intent()
        intent.putExtra("result", resultData)

        this.setResult(Activity.RESULT_OK, intent)
        this.finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.radio_list_activity)

        siteInfoVm = ViewModelProviders.of(this).get(SiteViewModel::class.java)

        // DI設定
        val appComponent = App.getAppComponent()
        // Injection must happen before any branch below calls loadUnManagers or loadUnCasts.
        appComponent.inject(siteInfoVm)

        // Closing reports RESULT_CANCELED with no data, the same result as an empty submit on the
        // five checked types.
        val closeBtn = findViewById<LinearLayout>(ViewIds.close_modal_btn)
        closeBtn.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        typeId = intent.getStringExtra("typeId")
        statusId = intent.getStringExtra("statusId")
        officeId = intent.getStringExtra("officeId")
        type = intent.getStringExtra("type")
            ?: ""
        zoneId = intent.getStringExtra("zoneId")


        siteId = intent.getIntExtra("siteId", -1)
        tag = intent.getStringExtra("tag")
        castId = intent.getIntExtra("castId", -1)

        radioListAdapter = SelectListAdapter()
        // Site type, status and office read their items from the intent and mark typeId, statusId
        // or officeId; none of them sets originalList, so no search box is set up.
        if (type == SiteField.TYPE.key) {
            findViewById<TextView>(ViewIds.modal_title).text = resources.getString(R.string.title_site_info_edit)
            findViewById<TextView>(ViewIds.radio_list_type)?.text = resources.getString(R.string.site_info_type)

            // If the extra is missing, onCreate returns here and no adapter is attached.
            val siteType = intent.getParcelableArrayListExtra<Selection>("siteType")
                ?: return

            radioListAdapter.appendItems(siteType, typeId)
            setupRecyclerView()
        } else
        if (type == SiteField.STATUS.key) {
            findViewById<TextView>(ViewIds.modal_title).text = resources.getString(R.string.title_site_info_edit)
            findViewById<TextView>(ViewIds.radio_list_type)?.text = resources.getString(R.string.site_info_status)

            val siteType = intent.getParcelableArrayListExtra<Selection>("siteStatus")
                ?: return

            radioListAdapter.appendItems(siteType, statusId)
            setupRecyclerView()
        } else
        if (type == SiteField.OFFICE.key) {
            findViewById<TextView>(ViewIds.modal_title).text = resources.getString(R.string.title_site_info_edit)
            findViewById<TextView>(ViewIds.radio_list_type)?.text = resources.getString(R.string.site_info_office)

            val siteType = intent.getParcelableArrayListExtra<Selection>("office")
                ?: return

            radioListAdapter.appendItems(siteType, officeId)
            setupRecyclerView()
        } else if (type == "zone_id") {
            findViewById<TextView>(ViewIds.modal_title).text = resources.getString(R.string.title_site_customer)
            findViewById<TextView>(ViewIds.radio_list_type)?.text = resources.getString(R.string.site_customer_zone)

            val items = intent.getParcelableArrayListExtra<Selection>("zoneList")
                ?: return

           radioListAdapter.appendItems(items, zoneId)
            setupRecyclerView()
        } else if (type == "UnManagers") {
            findViewById<TextView>(ViewIds.modal_title)?.text = resources.getString(R.string.title_site_manager)
            findViewById<TextView>(ViewIds.radio_list_type)?.text = resources.getString(R.string.site_info_manager_zone)

            // The spinner stays visible until the load succeeds or fails.
            findViewById<ProgressBar>(ViewIds.radio_list_progress)?.visibility = View.VISIBLE

            // Search is set up only after the list arrives, because filterSelections reads
            // originalList.
            siteInfoVm
                .loadUnManagers(this.siteId)
                .subscribe( { response ->
                    radioListAdapter.appendItems(response, null)
                    this.originalList = response

                    findViewById<ProgressBar>(ViewIds.radio_list_progress)?.visibility = View.INVISIBLE
                    setupRecyclerView()
                    setupSearchView()
                }, { err ->
                    err.printStackTrace()
                    findViewById<ProgressBar>(ViewIds.radio_list_progress)?.visibility = View.INVISIBLE
                }).addTo(loads)
        } else if (type == "UnSubManagers") {
            findViewById<TextView>(ViewIds.modal_title)?.text = resources.getString(R.string.title_site_manager)
            findViewById<TextView>(ViewIds.radio_list_type)?.text = resources.getString(R.string.site_info_sub_manager_zone)

            findViewById<ProgressBar>(ViewIds.radio_list_progress)?.visibility = View.VISIBLE

            // Sub-managers use the same loadUnManagers call as managers; only the labels differ.
            siteInfoVm
                .loadUnManagers(this.siteId)
                .subscribe( { response ->
                    radioListAdapter.appendItems(response, null)
                    this.originalList = response

                    findViewById<ProgressBar>(ViewIds.radio_list_progress)?.visibility =  View.INVISIBLE
                    setupRecyclerView()
                    setupSearchView()
                }, { err ->
                    err.printStackTrace()
                    findViewById<ProgressBar>(ViewIds.radio_list_progress)?.visibility =  View.INVISIBLE
                }).addTo(loads)
        } else if (type == "office_id_un_worker") {
            findViewById<TextView>(ViewIds.modal_title)?.text = resources.getString(R.string.title_site_worker)
            findViewById<TextView>(ViewIds.radio_list_type)?.text = resources.getString(R.string.title_worker_search_office)

            findViewById<ProgressBar>(ViewIds.radio_list_progress)?.visibility = View.VISIBLE

            // The office list has no search box; officeId marks the current row.
            selectRepo
                .getOfficeList()
                .subscribe( { list ->
                    findViewById<ProgressBar>(ViewIds.radio_list_progress)?.visibility =  View.INVISIBLE
                    radioListAdapter.appendItems(list, officeId)
                    setupRecyclerView()
                }, { err ->
                    err.printStackTrace()
                    findViewById<ProgressBar>(ViewIds.radio_list_progress)?.visibility =  View.INVISIBLE
                }).addTo(loads)
        } else if (type == "tag_id_un_worker") {
            findViewById<TextView>(ViewIds.modal_title)?.text = resources.getString(R.string.title_site_worker)
            findViewById<TextView>(ViewIds.radio_list_type)?.text = resources.getString(R.string.title_worker_search_tag)

            findViewById<ProgressBar>(ViewIds.radio_list_progress)?.visibility = View.VISIBLE

            // Tags come from the repository, and tag marks the current row.
            selectRepo
                .getTags()
                .subscribe( { list ->
                    findViewById<ProgressBar>(ViewIds.radio_list_progress)?.visibility =  View.INVISIBLE
                    radioListAdapter.appendItems(list, tag)
                    setupRecyclerView()
                }, { err ->
                    err.printStackTrace()
                    findViewById<ProgressBar>(ViewIds.radio_list_progress)?.visibility =  View.INVISIBLE
                }).addTo(loads)
        } else if (type == "UnCasts") {
            findViewById<TextView>(ViewIds.modal_title)?.text = resources.getString(R.string.title_site_cast)
            findViewById<TextView>(ViewIds.radio_list_desc)?.text = resources.getString(R.string.site_cast_radio_desc)

            // The header text is a format string filled with the castName extra.
            findViewById<TextView>(ViewIds.radio_list_type)?.let {
                val text = this.resources.getString(R.string.site_un_cast_choose)
                val castName = intent.getStringExtra("castName")
                val title = String.format(text, castName)
                it.text = title
            }

            // No spinner is shown on this path; siteId and castId both go to loadUnCasts.
            siteInfoVm
                .loadUnCasts(this.siteId, this.castId, null)
                .subscribe({ response ->
                    radioListAdapter.setShowCompany(true)
                    radioListAdapter.appendItems(response.data, null)
                    this.originalList = response.data
                    setupRecyclerView()
                    setupSearchView()
                }, { err ->
                    err.printStackTrace()
                }).addTo(loads)
        }
    }

    override fun onDestroy() {
        // clear disposes the subscriptions so no load callback runs against destroyed views.
        loads.clear()
        super.onDestroy()
    }
}
