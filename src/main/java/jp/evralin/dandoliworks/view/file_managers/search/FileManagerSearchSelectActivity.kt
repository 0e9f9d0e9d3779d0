/*
 * Shows a searchable pick list built from the launching Intent's extras ("title", "hint", "list",
 * "type") and returns the user's choice as an activity result. When "type" equals
 * FilterType.CREATOR.code, the list is single-choice and uses SelectListAdapter; otherwise it is
 * multi-choice and uses SelectableAdapter. Each search rebuilds filteredList from originalList and
 * hands it to the active adapter. Ticks are copied onto originalList by id, so they survive later
 * filtering. onCreate must read the type before setupRecyclerView, because that call creates the
 * adapter that filterList and submitResult use later.
 */
package jp.evralin.dandoliworks.view.file_managers.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R as ViewIds
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.models.abstracts.ISelectableModel
import jp.evralin.dandoliworks.view.common.adapter.SelectListAdapter
import jp.evralin.dandoliworks.view.common.adapter.SelectableAdapter
import jp.evralin.dandoliworks.viewmodel.FilterType

class FileManagerSearchSelectActivity : AppCompatActivity() {
    private lateinit var checkListAdapter: SelectableAdapter
    private lateinit var radioListAdapter: SelectListAdapter
    /**
     * Holds the Selection objects from the "list" extra. Filtering always starts from this list,
     * and multi-choice ticks are written back onto these objects by matching id.
     */
    private lateinit var originalList: ArrayList<Selection>
    /**
     * Holds the items currently shown. It starts as copies of originalList, and after any search
     * it holds originalList's own objects.
     */
    private var filteredList: ArrayList<ISelectableModel> = arrayListOf()
    /**
     * Stays -1 until onCreate reads the "type" extra. Every mode branch compares it with
     * FilterType.CREATOR.code.
     */
    private var selectionType: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.file_manager_search_select_activity)

        // Get data passed from the calling activity
        findViewById<TextView>(ViewIds.id.modal_title).apply {
            this.text = intent.extras!!.getString("title")
        }

      // The "list" extra is required here, and a missing extras Bundle throws at the !! operator.
      originalList =
          intent.extras!!.getParcelableArrayList<Selection>("list") as ArrayList<Selection>


      // The first display holds copies; ticks on them are written back to originalList by id.
      originalList.forEach {
        filteredList.add(
            it.copy(
                id = it.id,
                text = it.text,
                company_name = it.company_name,
                selected = it.selected
            )
        )
      }

      // Closing the modal returns RESULT_CANCELED with no data.
      findViewById<LinearLayout>(ViewIds.id.close_modal_btn)?.setOnClickListener {
        this.setResult(Activity.RESULT_CANCELED)
        this.finish()
      }

        // Turning off iconified mode keeps the search field expanded, and the plate background
        // below is set to transparent.
        findViewById<SearchView>(ViewIds.id.file_manager_search_keyword_filter).setIconifiedByDefault(false)
        findViewById<SearchView>(ViewIds.id.file_manager_search_keyword_filter).apply {
            this.queryHint = intent.extras!!.getString("hint")
            findViewById<View>(R.id.search_plate).apply {
                setBackgroundColor(
                    ContextCompat.getColor(
                        this@FileManagerSearchSelectActivity,
                        android.R.color.transparent
                    )
                )
            }
        }

        selectionType = intent.extras!!.getInt("type")
        // Single-choice mode hides the select-all and unselect-all buttons, whose handlers use
        // checkListAdapter, which is only created in multi-choice mode.
        if (selectionType == FilterType.CREATOR.code) {
            findViewById<Button>(ViewIds.id.file_manager_search_select_all_btn)?.visibility = View.GONE
            findViewById<Button>(ViewIds.id.file_manager_search_unselect_all_btn)?.visibility = View.GONE
        }

        // The order of these calls matters. setupRecyclerView needs selectionType and the filled
        // filteredList, and the handlers set up next rely on the adapter it creates.
        setupRecyclerView()
        setupButtons()
        setupSearchListener()
    }

    private fun filterList(keyword: String?) {
        // Matching is a case-sensitive substring test on text. For example, the keyword "abc"
        // keeps "abc1" but drops "ABC2". A null or empty keyword shows the whole originalList
        // again.
        val filteredItems: List<Selection> = if (keyword != null && keyword != "") {
            originalList.filter { it.text.contains(keyword) }
        } else {
            originalList
        }

        filteredList = ArrayList<ISelectableModel>(filteredItems)
        findViewById<TextView>(ViewIds.id.empty_view).apply {
            // Using INVISIBLE rather than GONE keeps the empty label's layout space.
            this.visibility = if (filteredList.isEmpty()) View.VISIBLE else View.INVISIBLE
        }

        if (selectionType == FilterType.CREATOR.code) {
            radioListAdapter.setItems(filteredList)
        } else {
            checkListAdapter.setItems(filteredList)
            // The tick listener is set again after each filter, and it writes each tick onto the
            // originalList object with the same id.
            checkListAdapter.listener = object : SelectableAdapter.SelectionListener {
                override fun onSelectionChanged(itemId: Int, isSelected: Boolean) {
                    val selection = originalList.find { it.id == itemId }
                    selection!!.selected = isSelected
                }
            }
        }
    }

    private fun setupSearchListener() {
        findViewById<SearchView>(ViewIds.id.file_manager_search_keyword_filter).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(keyword: String?): Boolean {
                filterList(keyword)
                // Returning false lets SearchView run its default submit action, while
                // onQueryTextChange returns true to mark the change as handled.
                return false
            }

            override fun onQueryTextChange(keyword: String?): Boolean {
                filterList(keyword)
                return true
            }
        })
    }

    private fun setupButtons() {
        findViewById<Button>(ViewIds.id.file_manager_search_select_all_btn).setOnClickListener {
            checkListAdapter.setAllSelected(true)
            // Only the visible, filtered items are marked in originalList, so hidden items keep
            // their state.
            filteredList.forEach { item -> originalList.find { it.id == item.id }?.selected = true }
        }

        findViewById<Button>(ViewIds.id.file_manager_search_unselect_all_btn).setOnClickListener {
            checkListAdapter.setAllSelected(false)
            filteredList.forEach { item -> originalList.find { it.id == item.id }?.selected = false }
        }

        findViewById<Button>(ViewIds.id.file_manager_search_select_submit_btn).setOnClickListener {
            submitResult()
        }
    }

    private fun setupRecyclerView() {
        val rl = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val rv = findViewById<RecyclerView>(ViewIds.id.file_manager_search_selection_view)
        rv.setHasFixedSize(true)
        rv.layoutManager = rl

        // Determine whether to show a radio list or checkbox list
        if (selectionType == FilterType.CREATOR.code) {
            radioListAdapter = SelectListAdapter()
            rv.adapter = radioListAdapter

            // find the first selected item and keep its id
            var currentSelectedItem: String? = null
            // The first selected item becomes the preset radio choice. For example, ids 3
            // (unselected), 7 and 9 (both selected) give "7". With nothing selected, the value
            // stays null.
            for (item in filteredList) {
                if (item.selected) {
                    currentSelectedItem = item.id.toString()
                    break
                }
            }

            // set selected value
            radioListAdapter.appendItems(filteredList, currentSelectedItem)
        } else {
            checkListAdapter = SelectableAdapter(R.layout.common_select_item)
            rv.adapter = checkListAdapter
            checkListAdapter.setItems(filteredList)
            checkListAdapter.listener = object : SelectableAdapter.SelectionListener {
                override fun onSelectionChanged(itemId: Int, isSelected: Boolean) {
                    // If no item in originalList has this id, the safe call skips the update.
                    originalList.find { it.id == itemId }?.selected = isSelected
                }
            }
        }
    }

    private fun submitResult() {
        // Prepare result data
        val result = Intent()
        var extras: Bundle? = null

        if (selectionType == FilterType.CREATOR.code) {
            // selection.first is the chosen id as a string. With no choice, the result is
            // RESULT_OK with no extras.
            if (radioListAdapter.selection.first.isNullOrEmpty()) {
                this.setResult(RESULT_OK)
            } else {
                extras = Bundle()

                // The string id is parsed back to an Int, so "12" becomes selectedId 12, and its
                // display text is sent as selectedName.
                extras.putInt("selectedId", radioListAdapter.selection.first!!.toInt())
                extras.putString("selectedName", radioListAdapter.selection.second)

                this.setResult(RESULT_OK, result.putExtras(extras))
            }
        } else {
            // The returned ids come from the adapter's selectedItems. An empty set gives RESULT_OK
            // with no "selectedIds" extra.
            if (checkListAdapter.selectedItems.isEmpty()) {
                this.setResult(RESULT_OK)
            } else {
                extras = Bundle()
                extras.putIntegerArrayList("selectedIds",
                    ArrayList(checkListAdapter.selectedItems.map { it.id })
                )

                this.setResult(RESULT_OK, result.putExtras(extras))
            }
        }

        finish()

    }
}
