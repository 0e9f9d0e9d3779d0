/*
 * Shows a paged list of workers not yet on a site, lets the user tick some of them, and sends the
 * chosen ids to the server with SiteRepository.addWorker. onCreate reads the site from the
 * launching intent, sets up the list and the buttons, and loads the first page. Scrolling near the
 * end loads more pages while fewer items are shown than the server total. A search screen returns
 * new filter values, which replace the list and start paging again at page 1. The loading flag
 * blocks the buttons while a request it marks is running, and one CompositeDisposable holds every
 * subscription until onDestroy.
 */
package jp.evralin.dandoliworks.view.sites.info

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.CrewIds
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.SiteRepository
import jp.evralin.dandoliworks.view.common.adapter.SelectableAdapter
import jp.evralin.dandoliworks.view.common.helpers.EndlessScrollListener

/**
 * The caller gets RESULT_OK only after the save-completed dialog is dismissed; every other exit
 * set here sends RESULT_CANCELED.
 */
class SiteInfoAddWorkerSelectActivity: AppCompatActivity() {

    private val siteRepo: SiteRepository by lazy { RepositoryProvider(this).siteRepository() }
    private val compositeDisposable by lazy { CompositeDisposable() }
    private lateinit var userListAdapter: SelectableAdapter
    /**
     * Set only by the submit button handler, right before submitSelectedWorkers reads it, so that
     * method must not be called from anywhere else first.
     */
    private lateinit var selectedUserIds: CrewIds
    /**
     * True while loadUnWorkers or a submit is running; all four button handlers do nothing while
     * it is set.
     */
    private var loading: Boolean = false
    /**
     * Collects rows across pages, and the whole list is handed to the adapter after each response.
     */
    private val selections: MutableList<Selection> = mutableListOf()
    /**
     * For the ids below, -1 and an empty string mean no value; officeId and tagId of -1 are sent
     * to the server as null.
     */
    private var siteId: Int = -1
    private var siteName: String = ""
    /**
     * Stays -1 until the first response gives the server's total count.
     */
    private var total: Int = -1
    /**
     * The page that the next request asks for; each successful response adds one.
     */
    private var page: Int = 1
    private var company: String = ""
    private var officeId: Int = -1
    private var officeName: String = ""
    private var tagId: Int = -1
    private var tagName: String = ""
    private var userName: String = ""
    private var userCode: String = ""

    private fun setupRecyclerView() {
        val layoutManager =LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        userListAdapter = SelectableAdapter(R.layout.site_search_manager_select_item)
        findViewById<RecyclerView>(ViewIds.un_worker_recycler)?.run {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            adapter = userListAdapter
            addOnScrollListener(EndlessScrollListener(layoutManager) {
                // Loads the next page only while the server has more rows. For example, with total
                // 45 and 40 items shown a scroll loads again; once all 45 are shown it stops.
                if (userListAdapter.itemCount < total) {
                    loadUnWorkers()
                }
            })
        }
    }

    private fun loadUnWorkers() {
        findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.VISIBLE
        loading = true
        // The office and tag filters use -1 as their unset value, and this call passes them as
        // null instead.
        siteRepo.getUnWorkers(
            siteId,
            company = company,
            name = userName,
            company_id = if (officeId != -1) officeId else null,
            tag_id = if (tagId != -1) tagId else null,
            s_code = userCode,
            page = page
        ).subscribe({
            total = it.config.total
            // After the first successful load page is 2, so the next scroll asks for the following
            // page.
            page++
            it.data.forEach { user ->
                selections.add(Selection(user.id.toInt(), user.name, user.company.name, false))
            }
            // Passes the whole list collected so far, not just the page that just arrived.
            userListAdapter.setItems(selections)
            findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.INVISIBLE
            // The empty view depends on the server total, not on how many rows the list holds.
            if (total == 0) {
                findViewById<TextView>(ViewIds.empty_view)?.visibility = View.VISIBLE
            } else {
                findViewById<TextView>(ViewIds.empty_view)?.visibility = View.INVISIBLE
            }
            loading = false
        }, {
            // On an error page stays the same, so the next scroll asks for the same page again.
            findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.INVISIBLE
            loading = false
            it.printStackTrace()
        })
            .addTo(compositeDisposable)
    }

    private fun setupButtons() {
        findViewById<Button>(ViewIds.un_worker_select_all_btn)?.setOnClickListener {
            if (!loading) {
                userListAdapter.setAllSelected(true)
            }
        }
        findViewById<Button>(ViewIds.un_worker_unselect_all_btn)?.setOnClickListener {
            if (!loading) {
                userListAdapter.setAllSelected(false)
            }
        }
        findViewById<Button>(ViewIds.un_worker_select_submit_btn)?.setOnClickListener {
            if (!loading) {
                // loading is set before the branch, so extra taps are ignored while the submit
                // runs.
                findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.VISIBLE
                loading = true
                // Collects the ids of the selected rows into the request body for addWorker.
                selectedUserIds = CrewIds(userListAdapter.selectedItems.map { x -> x.id })
                if (selectedUserIds.crew_ids.isNotEmpty()) {
                    submitSelectedWorkers()
                } else {
                    // With nothing selected the screen closes without a server call.
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }
        }
        findViewById<FloatingActionButton>(ViewIds.un_worker_floating_button)?.setOnClickListener {
            if (!loading) {
                openWorkerSearch()
            }
        }
    }

    private fun submitSelectedWorkers() {
        siteRepo.addWorker(siteId, selectedUserIds).subscribe({
            val builder = AlertDialog.Builder(this)
            val message: String
            val onDismissListener: DialogInterface.OnDismissListener
            // When result is true the screen stays open behind the dialog and closes with
            // RESULT_OK only when the dialog is dismissed.
            if (it.result) {
                findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.INVISIBLE
                loading = false
                message = resources.getString(R.string.common_save_completed)
                onDismissListener = DialogInterface.OnDismissListener { _ ->
                    setResult(RESULT_OK)
                    finish()
                }
            } else {
                findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.INVISIBLE
                // A false result shows the failed message, and dismissing the dialog closes the
                // screen as cancelled.
                message = resources.getString(R.string.common_save_failed)
                onDismissListener = DialogInterface.OnDismissListener { _ ->
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }
            builder.setMessage(message)
                .setOnDismissListener(onDismissListener)
                .show()
        }, {
            // A request error gets the same failed message as a false result, and the error is
            // printed when the dialog is dismissed.
            AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.common_save_failed))
                .setOnDismissListener { _ ->
                    setResult(RESULT_CANCELED)
                    it.printStackTrace()
                    finish()
                }
                .show()
        }).addTo(compositeDisposable)
    }

    private fun openWorkerSearch() {
        val intent = Intent(this, SiteInfoWorkerSearchActivity::class.java)
        // The current filter values go out under these keys, and onActivityResult reads the new
        // values back under the same keys.
        intent.putExtra("siteId", this.siteId)
        intent.putExtra("siteName", this.siteName)
        intent.putExtra("company", this.company)
        intent.putExtra("officeId", this.officeId)
        intent.putExtra("officeName", this.officeName)
        intent.putExtra("tagId", this.tagId)
        intent.putExtra("tagName", this.tagName)
        intent.putExtra("name", this.userName)
        intent.putExtra("userCode", this.userCode)
        // 401 is the request code that onActivityResult looks for.
        startActivityForResult(intent, 401)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled result, or one without data, leaves the filters and the list as they were.
        if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                401 -> {
                    company = data.getStringExtra("company")
                    officeId = data.getIntExtra("officeId", -1)
                    // The office name is kept only when an office id came back; otherwise it is
                    // reset to an empty string.
                    officeName = if (officeId != -1) {
                        data.getStringExtra("officeName")
                    } else {
                        ""
                    }
                    tagId = data.getIntExtra("tagId", -1)
                    tagName = if (tagId != -1) {
                        data.getStringExtra("tagName")
                    } else {
                        ""
                    }
                    userName = data.getStringExtra("name")
                    userCode = data.getStringExtra("userCode")
                    // Starting again from page 1 makes the request fetch the first page of the new
                    // filter; a successful response then sets page to 2.
                    page = 1
                    findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.VISIBLE
                    // Same -1 to null mapping as in loadUnWorkers.
                    val searchCompanyId: Int? = if (officeId != -1) {
                        officeId
                    } else {
                        null
                    }
                    val searchTagId: Int? = if (tagId != -1) {
                        tagId
                    } else {
                        null
                    }
                    // This request runs here instead of through loadUnWorkers, so it leaves the
                    // loading flag unchanged.
                    siteRepo.getUnWorkers(
                        siteId,
                        company = company,
                        name = userName,
                        company_id = searchCompanyId,
                        tag_id = searchTagId,
                        s_code = userCode,
                        page = page
                    )
                        .subscribe(
                            {
                                // Cleared only when the filtered response arrives, so the old list
                                // stays visible while the search runs.
                                selections.clear()
                                total = it.config.total
                                page++
                                it.data.forEach { user ->
                                    selections.add(Selection(user.id.toInt(), user.name, user.company.name, false))
                                }
                                userListAdapter.setItems(selections)
                                findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.INVISIBLE
                                if (total == 0) {
                                    findViewById<TextView>(ViewIds.empty_view)?.visibility = View.VISIBLE
                                } else {
                                    findViewById<TextView>(ViewIds.empty_view)?.visibility = View.INVISIBLE
                                }
                            },
                            {
                                // Paging restarts from the first page, so the list no longer
                                // matches it and is emptied.
                                selections.clear()
                                // The adapter is given the emptied list, so no old rows remain on
                                // screen.
                                userListAdapter.setItems(selections)
                                findViewById<ProgressBar>(ViewIds.un_worker_progress)?.visibility = View.INVISIBLE
                                it.printStackTrace()
                            }
                        ).addTo(compositeDisposable)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.site_info_un_worker_select_activity)
        intent.let {
            // siteId stays -1 if the launching intent did not supply it.
            siteId = it.getIntExtra("siteId", -1)
            siteName = it.getStringExtra("siteName")
            findViewById<TextView>(ViewIds.un_worker_site_name_view)?.text = siteName
        }
        findViewById<TextView>(ViewIds.modal_title)?.text = resources.getString(R.string.common_worker)
        findViewById<TextView>(ViewIds.un_worker_title).text = resources.getString(R.string.site_info_worker_add)
        // Must run before loadUnWorkers, because the response handler calls
        // userListAdapter.setItems and the lateinit adapter has to be set up first.
        setupRecyclerView()
        loadUnWorkers()
        setupButtons()
        // Closing the modal always reports RESULT_CANCELED, whatever was selected.
        findViewById<LinearLayout>(ViewIds.close_modal_btn).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the container stops any pending response from reaching handlers that would
        // touch this destroyed activity's views.
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }

    companion object
}
