/*
 * Lets the user pick crew members of one site from a searchable list and returns the picks to the
 * caller. onCreate reads the site id, preselected user ids and the all-checked flag from the
 * intent, builds the adapter and starts the load. The load keeps the raw crew list and a cleaned,
 * preselected copy, and searches rebuild the shown list from the two by shared index. Submit
 * returns the adapter's selected items under "userList" with RESULT_OK; close returns
 * RESULT_CANCELED.
 */
package jp.evralin.dandoliworks.view.common.userSelect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.SiteRepository
import jp.evralin.dandoliworks.view.common.adapter.SelectableAdapter

class UserSelectActivity : AppCompatActivity() {
    private val siteRepo: SiteRepository by lazy { RepositoryProvider(this).siteRepository() }

    private var siteId: Int = -1
    private var selectedUserIds = arrayListOf<Int>()
    private var allCheckedByDefault = false
    private lateinit var userListAdapter: SelectableAdapter
    private val compositeDisposable by lazy { CompositeDisposable() }
    /**
     * allUsers is the crew as the repository returned it; loadedUsers holds the same entries in
     * the same order, cleaned and with selection set, and filterUsers relies on that shared order.
     */
    private var allUsers: List<Selection> = listOf()
    private var filteredUsers: MutableList<Selection> = mutableListOf()
    private var loadedUsers: List<Selection> = listOf()

    /**
     * A null query shows the raw list; any other query keeps entries whose raw text contains it,
     * so the company name can match, and an empty string keeps every entry.
     */
    private fun filterUsers(query: String?) {
        if (query == null) {
            userListAdapter.setItems(allUsers)

            findViewById<TextView>(ViewIds.empty_view).visibility =
                    if (allUsers.isEmpty()) View.VISIBLE else View.INVISIBLE
        } else {
            filteredUsers = ArrayList()
            allUsers.indices.filter {
                allUsers[it].text.contains(query)
            }.forEach {
                // The entry at the same index in the cleaned list is shown, carrying the stripped
                // text and the selection set at load time.
                filteredUsers.add(loadedUsers[it])
            }
            findViewById<TextView>(ViewIds.empty_view).visibility =
                    if (filteredUsers.isEmpty()) View.VISIBLE else View.INVISIBLE
            userListAdapter.setItems(filteredUsers)
        }
    }

    /**
     * On failure only the progress bar is hidden and the stack trace printed, so the list stays
     * empty.
     */
    private fun loadUsers(selectAll: Boolean) {
        findViewById<ProgressBar>(ViewIds.user_list_loading_bar).visibility = View.VISIBLE
        val disposable = siteRepo.getSiteCrewList(siteId)
                .subscribe({
                    allUsers = it
                    if (selectAll) {
                        it.forEach {
                            filteredUsers.add(it.copy(
                                    id = it.id,
                                    text = it.text.replace(it.company_name + "　", ""),
                                    selected = true
                            ))
                        }
                    } else {
                        // Otherwise an entry starts selected only if its id is in selectedUserIds.
                        it.forEach {
                            filteredUsers.add(it.copy(
                                    id = it.id,
                                    text = it.text.replace(it.company_name + "　", ""),
                                    selected = selectedUserIds.contains(it.id)
                            ))
                        }
                    }
                    // Snapshot taken before filteredUsers goes to the adapter, so later searches
                    // rebuild from this load.
                    loadedUsers = filteredUsers.toList()
                    userListAdapter.setItems(filteredUsers)
                    findViewById<ProgressBar>(ViewIds.user_list_loading_bar).visibility =
                            View.INVISIBLE
                }, {
                    findViewById<ProgressBar>(ViewIds.user_list_loading_bar).visibility =
                            View.INVISIBLE
                    it.printStackTrace()
                })

        compositeDisposable.add(disposable)
    }

    private fun setupSearchView() {
        findViewById<SearchView>(ViewIds.user_search_keyword_filter).apply {
            // Keeps the query field expanded instead of collapsing to an icon.
            this.setIconifiedByDefault(false)
            findViewById<View>(R.id.search_plate)
                    .setBackgroundColor(ContextCompat.getColor(this@UserSelectActivity, android.R.color.transparent))
            findViewById<ImageView>(R.id.search_close_btn).setOnClickListener {
                this.setQuery(null, false)
            }
        }
        setupSearchListener()
    }

    private fun setupSearchListener() {
        findViewById<SearchView>(ViewIds.user_search_keyword_filter).setOnQueryTextListener(
                object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(p0: String?): Boolean {
                        filterUsers(p0)
                        findViewById<SearchView>(ViewIds.user_search_keyword_filter).clearFocus()
                        // After filtering and dropping focus, returning false leaves the submit to
                        // SearchView's own handling.
                        return false
                    }
                    override fun onQueryTextChange(p0: String?): Boolean {
                        filterUsers(p0)
                        return true
                    }
                }
        )
    }

    private fun setupRecyclerView() {
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        userListAdapter = SelectableAdapter(R.layout.site_search_manager_select_item)
        findViewById<RecyclerView>(ViewIds.user_list).apply {
            this.setHasFixedSize(true)
            this.layoutManager = mLayoutManager
            this.adapter = userListAdapter
        }
    }

    private fun setupButtons() {
        findViewById<Button>(ViewIds.user_select_all_btn).setOnClickListener {
            userListAdapter.setAllSelected(true)
        }
        findViewById<Button>(ViewIds.user_unselect_all_btn).setOnClickListener {
            userListAdapter.setAllSelected(false)
        }
        findViewById<Button>(ViewIds.user_select_submit_btn).setOnClickListener {
            returnSelection()
        }
    }

    private fun returnSelection() {
        // The cast throws unless getSelectedItems returns an ArrayList.
        val userList = userListAdapter.getSelectedItems() as ArrayList<Selection>
        val bundle = Bundle()
        bundle.putParcelableArrayList("userList", userList)
        val intent = Intent()
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_select_activity)
        // A missing siteId stays -1 and is passed to the repository as is.
        siteId = this.intent.getIntExtra("siteId", -1)

        if (intent.getIntegerArrayListExtra("selectedUserIds") != null)
            selectedUserIds = intent.getIntegerArrayListExtra("selectedUserIds")

        allCheckedByDefault = this.intent.getBooleanExtra("allCheckedByDefault", false)
        // Select-all applies only when the caller asked for it and preselected nobody; otherwise
        // only the passed ids start checked.
        val selectAll = allCheckedByDefault && selectedUserIds.isEmpty()
        findViewById<TextView>(ViewIds.modal_title).text = resources.getString(R.string.title_user_select)

        // The adapter must exist before loadUsers, whose success handler hands it the list.
        setupRecyclerView()
        loadUsers(selectAll)
        setupButtons()
        setupSearchView()

        findViewById<LinearLayout>(ViewIds.close_modal_btn).setOnClickListener { v ->
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the load stops its handlers from touching this activity's views after it is
        // destroyed.
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }
}
