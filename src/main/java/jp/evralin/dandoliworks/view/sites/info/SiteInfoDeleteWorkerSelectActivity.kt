/*
 * Lets the user pick workers of one site from a paged list and delete them from that site, then
 * returns the outcome to the screen that launched it. onCreate reads the site and user context
 * from the launching intent, builds the list, loads the first page and wires the buttons.
 * Scrolling near the end appends further pages to the shared selections list, and isLoading keeps
 * the buttons inert while a request runs. When isMotouke is true a search screen can be opened,
 * and the filters it returns restart paging from page one. Submitting asks for confirmation and
 * calls the repository delete, then finishes with RESULT_OK and a byMyself flag, or with
 * RESULT_CANCELED on an empty selection or a failed delete.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.CrewIds
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.models.Worker
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.SiteRepository
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError
import jp.evralin.dandoliworks.view.common.adapter.SelectableAdapter
import jp.evralin.dandoliworks.view.common.helpers.EndlessScrollListener

class SiteInfoDeleteWorkerSelectActivity : AppCompatActivity() {
    private lateinit var userListAdapter: SelectableAdapter
    private lateinit var  selectedUserIds: CrewIds
    /**
     * True only when the current user's own crew id is among the ids being deleted and isMotouke
     * is false; it is handed back to the caller as the byMyself extra.
     */
    private var deletedByMyself: Boolean = false
    /**
     * Set while a fetch or a delete is in flight; all four button handlers ignore taps while it is
     * true.
     */
    private var isLoading: Boolean = false
    /**
     * Backing list for the adapter: paging appends to it and a new search clears it, so it holds
     * every row loaded under the current filters.
     */
    private var selections: MutableList<Selection> = mutableListOf()

    private var siteId: Int = -1
    private var siteName: String = ""
    /**
     * Nullable because fetchWorkers replaces it with null when isMotouke is true, which leaves the
     * company id out of the worker request.
     */
    private var companyId: Int? = -1
    private var isMotouke: Boolean = true
    private var currentCrewId: Int = -1

    /**
     * Stays -1 until the first response arrives, so the scroll check itemCount < totalCount (for
     * example 0 < -1) is false and no second page is requested before the first one returns.
     */
    private var totalCount: Int = -1
    /**
     * Number of the next page to request; each successful load increments it, and a new search
     * resets it to 1.
     */
    private var page: Int = 1
    /**
     * Built lazily, so the provider receives the activity only when the first request is made from
     * onCreate, not while the activity is being constructed.
     */
    private val siteRepo: SiteRepository by lazy {
        val repositoryProvider = RepositoryProvider(this)
        repositoryProvider.siteRepository()
    }
    private val compositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Must run before fetchWorkers, because the fetch callbacks call setItems on the lateinit
     * userListAdapter.
     */
    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        userListAdapter = SelectableAdapter(R.layout.site_search_manager_select_item)
        findViewById<RecyclerView>(ViewIds.un_worker_recycler)?.apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            adapter = userListAdapter
            addOnScrollListener(
                EndlessScrollListener(layoutManager) {
                    // More pages load only while fewer rows are shown than the server's total:
                    // with 20 shown of 45 the next page is fetched, with 45 of 45 nothing happens.
                    if (userListAdapter.itemCount < totalCount) {
                        fetchWorkers()
                    }
                }
            )
        }
    }

    /**
     * Requests the page numbered by page with the current filters and appends the results, so the
     * list grows across calls rather than being replaced.
     */
    private fun fetchWorkers() {
        findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.VISIBLE
        isLoading = true

        // With isMotouke true the company id is cleared for this call and every later one, so the
        // request carries no company restriction.
        if (isMotouke) {
         companyId = null
        }
        compositeDisposable.add(
            siteRepo.getWorkers(siteId, if(officeId != -1) officeId else null, if(tagId != -1) tagId else null, company, companyId = companyId, name = workerName, userCode = userCode, page = page)
            .subscribe({ response: ListResponseData<ArrayList<Worker>> ->
                totalCount = response.config.total
                page++

                for (worker in response.data) {
                    // Worker ids arrive as strings and are parsed to Int for Selection; every new
                    // row starts unselected.
                    selections.add(
                        Selection(
                            Integer.parseInt(worker.id), worker.name, worker.company.name, false
                        )
                    )
                }
                // The whole accumulated list is passed to the adapter, not only the newly loaded
                // page.
                userListAdapter.setItems(selections)

                findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.INVISIBLE
                // The empty view shows only when the overall total is 0; a later page with no rows
                // keeps it hidden as long as the total is above zero.
                if (totalCount == 0) {
                    findViewById<TextView>(ViewIds.empty_view)?.visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(ViewIds.empty_view)?.visibility = View.INVISIBLE
                }
                isLoading = false
            }, { e: Throwable ->
                findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.INVISIBLE
                isLoading = false
                // On failure page is not advanced, so the next scroll to the end requests the same
                // page again.
                e.printStackTrace()
            })
        )
    }

    private var company: String = ""
    private var officeId: Int = -1
    private var officeName: String = ""
    private var tagId: Int = -1
    private var tagName: String = ""
    private var workerName: String = ""
    private var userCode: String = ""

    private fun setupButtons() {
        findViewById<Button>(ViewIds.un_worker_select_all_btn)?.setOnClickListener {
            if (!isLoading) {
                userListAdapter.setAllSelected(true)
            }
        }
        findViewById<Button>(ViewIds.un_worker_unselect_all_btn)?.setOnClickListener {
            if (!isLoading) {
                userListAdapter.setAllSelected(false)
            }
        }
        findViewById<Button>(ViewIds.un_worker_select_submit_btn)?.setOnClickListener {
            if (!isLoading) {
                val selectedIds = mutableListOf<Int>()
                val selectedItems = userListAdapter.selectedItems
                // Collects the ids of the rows the adapter reports as selected, in the adapter's
                // order.
                selectedItems.map {
                    val item = it
                    selectedIds.add(item.id)
                }
                selectedUserIds = CrewIds(selectedIds)

                // 自身の削除かの判定
                deletedByMyself = selectedUserIds.crew_ids.contains(currentCrewId) && !isMotouke

                // ユーザーが選択された場合
                if (selectedUserIds.crew_ids.size != 0) {
                    // A non-empty selection first asks for confirmation, and the delete runs only
                    // from the positive button, after the progress bar is shown and isLoading
                    // blocks further taps. The positive button is recoloured on the dialog
                    // returned by show(), since its buttons exist only once the dialog has been
                    // shown.
                    AlertDialog.Builder(this, R.style.AlertDialogStyle)
                        .setMessage(resources.getString(R.string.site_info_manager_delete))
                        .setPositiveButton(R.string.delete_positive_btn) { _, _ ->
                            findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.VISIBLE
                            isLoading = true
                            deleteWorkers()
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                            ResourcesCompat.getColor(resources, R.color.DndHighLight, null)
                        )
                } else {
                    // Submitting with nothing selected closes the screen without making any
                    // change.
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
        }
        // The search button is hidden unless isMotouke is true, so only in that case can the
        // filters change.
        if (!isMotouke) {
            findViewById<FloatingActionButton>(ViewIds.un_worker_floating_button)?.hide()
        } else {
            findViewById<FloatingActionButton>(ViewIds.un_worker_floating_button)?.setOnClickListener {
                if (!isLoading) {
                    openWorkerSearch()
                }
            }
        }
    }

    /**
     * Sends selectedUserIds, so it may run only after the submit handler has set that lateinit
     * field.
     */
    private fun deleteWorkers() {
        compositeDisposable.add(
            siteRepo.deleteWorkers(siteId, selectedUserIds).subscribe({ response: ResponseDataWithError<Any> ->
                if (response.result) {
                    findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.INVISIBLE
                    isLoading = false
                    // The success message comes from the response, and finishing waits until the
                    // user dismisses it.
                    AlertDialog.Builder(this)
                        .setMessage(response.message)
                        .setOnDismissListener {
                            // The extra is added to the activity's own launching intent, so the
                            // caller gets its original extras back together with byMyself.
                            intent.putExtra("byMyself", deletedByMyself)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }.show()
                } else {
                    findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.INVISIBLE
                    // A response with result false also ends the screen, once the generic failure
                    // message has been dismissed.
                    AlertDialog.Builder(this)
                        .setMessage(resources.getString(R.string.common_delete_failed))
                        .setOnDismissListener {
                            setResult(Activity.RESULT_CANCELED)
                            finish()
                        }.show()
                }
            }, { e: Throwable ->
                AlertDialog.Builder(this)
                    .setMessage(resources.getString(R.string.common_delete_failed))
                    .setOnDismissListener {
                        // A thrown error is handled like a refused delete, except that the stack
                        // trace is printed when the dialog is dismissed.
                        setResult(Activity.RESULT_CANCELED)
                        e.printStackTrace()
                        finish()
                    }.show()
            })
        )
    }

    /**
     * Passes the current filters so the search screen can start from them; request code 601 ties
     * the reply to onActivityResult.
     */
    private fun openWorkerSearch() {
        val intent = Intent(this, SiteInfoWorkerSearchActivity::class.java)
        intent.putExtra("siteId", siteId)
        intent.putExtra("siteName", siteName)
        intent.putExtra("company", company)
        intent.putExtra("officeId", officeId)
        intent.putExtra("officeName", officeName)
        intent.putExtra("tagId", tagId)
        intent.putExtra("tagName", tagName)
        intent.putExtra("name", workerName)
        startActivityForResult(intent, 601)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Results that were cancelled or carry no data leave the filters and the list unchanged.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            when (requestCode) {
                601 -> {
                    company = intent.getStringExtra("company")
                    officeId = intent.getIntExtra("officeId", -1)
                    // A name is read only when a matching id was chosen; an id of -1 means no
                    // office or tag, and the name then becomes empty.
                    officeName = if (officeId != -1) intent.getStringExtra("officeName") else ""
                    tagId = intent.getIntExtra("tagId", -1)
                    tagName = if (tagId != -1) intent.getStringExtra("tagName") else ""
                    workerName = intent.getStringExtra("name")
                    userCode = intent.getStringExtra("userCode")
                    // New filters restart paging at the first page.
                    page = 1

                    findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.VISIBLE
                    // Loads the first page for the new filters. Its success handler clears
                    // selections before adding rows, so rows loaded under earlier filters are
                    // replaced rather than extended. Unlike fetchWorkers, this call passes no
                    // companyId argument.
                    compositeDisposable.add(
                        siteRepo.getWorkers(siteId, if(officeId != -1) officeId else null, if(tagId != -1) tagId else null, company, name = workerName, userCode = userCode, page = page)
                            .subscribe({ response: ListResponseData<ArrayList<Worker>> ->
                                selections.clear()
                                totalCount = response.config.total
                                page++

                                for (worker in response.data) {
                                    selections.add(
                                        Selection(
                                            Integer.parseInt(worker.id), worker.name, worker.company.name, false
                                        )
                                    )
                                }
                                userListAdapter.setItems(selections)

                                findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.INVISIBLE
                            }, { e: Throwable ->
                                findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.INVISIBLE
                                e.printStackTrace()
                                // Paging restarts from the first page, so the list no longer
                                // matches it and is emptied.
                                selections.clear()
                                userListAdapter.setItems(selections)
                            })
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.site_info_un_worker_select_activity)

        // The extras are read before fetchWorkers and setupButtons, which depend on siteId,
        // companyId and isMotouke.
        siteId = intent.getIntExtra("siteId", -1)
        siteName = intent.getStringExtra("siteName")
        companyId = intent.getIntExtra("companyId", -1)
        isMotouke = intent.getBooleanExtra("isMotouke", true)
        currentCrewId = intent.getIntExtra("currentCrewId", -1)

        findViewById<TextView>(ViewIds.un_worker_site_name_view)?.text = siteName
        findViewById<TextView>(ViewIds.modal_title)?.text = resources.getString(R.string.common_worker)
        findViewById<TextView>(ViewIds.un_worker_title).text = resources.getString(R.string.site_info_worker_delete)

        setupRecyclerView()
        fetchWorkers()
        setupButtons()

        // Closing the modal returns RESULT_CANCELED without deleting anything.
        findViewById<LinearLayout>(ViewIds.close_modal_btn).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the pending requests keeps their callbacks from touching views after the
        // activity is destroyed.
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }
}
