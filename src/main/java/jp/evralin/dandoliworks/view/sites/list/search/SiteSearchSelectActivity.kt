/*
 * Shows a searchable pick list built from Selection items passed in the launching intent, in
 * either single-choice or multiple-choice mode. onCreate reads the extras and fills filteredList
 * from originalList. setupRecyclerView then creates only the adapter that matches isMultiple, and
 * setupButtons and setupSearchView wire the controls. Each query change reruns filter, which
 * rebuilds filteredList from originalList and hands it to the active adapter, while checks are
 * written back into originalList so they survive refiltering. Submitting returns the chosen ids
 * through setResult.
 */
package jp.evralin.dandoliworks.view.sites.list.search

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
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.models.abstracts.ISelectableModel
import jp.evralin.dandoliworks.view.common.adapter.SelectListAdapter
import jp.evralin.dandoliworks.view.common.adapter.SelectableAdapter

class SiteSearchSelectActivity : AppCompatActivity() {
    /**
     * Read once in onCreate before any setup runs. It decides which of the two lateinit adapters
     * exists, so code using either adapter must stay behind this flag.
     */
    private var isMultiple = false
    private var hasSubtitle = false
    /**
     * Full list from the "list" extra. Its selected flags are kept in step with the check list so
     * choices persist while items are filtered out.
     */
    lateinit var originalList: ArrayList<Selection>
    /**
     * Starts as copy() results of originalList's items. After the first filter it holds
     * originalList's own elements.
     */
    private var filteredList = ArrayList<ISelectableModel>()
    /**
     * Stays -1 until read from the extras, then passed to SelectableAdapter as its item layout.
     */
    private var itemViewResourceId = -1

    private lateinit var checkListAdapter: SelectableAdapter

    private lateinit var radioListAdapter: SelectListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.site_search_select_activity)

        findViewById<TextView?>(ViewIds.modal_title)?.text = intent.extras!!.getString("title")
        itemViewResourceId = intent.extras!!.getInt("itemViewResourceId")
        // A missing "list" extra throws here, so onCreate does not finish.
        originalList = intent.extras!!.getParcelableArrayList("list")
            ?: throw TypeCastException("null cannot be cast to non-null type kotlin.collections.ArrayList<jp.evralin.dandoliworks.domain.models.Selection> /* = java.util.ArrayList<jp.evralin.dandoliworks.domain.models.Selection> */")
        isMultiple = intent.extras!!.getBoolean("isMultiple")
        hasSubtitle = intent.extras!!.getBoolean("hasSubtitle")
        // Must run before setupRecyclerView, which reads filteredList for the first display and
        // preselection.
        originalList.forEach {
            filteredList.add(
                it.copy(it.id, it.text, it.company_name, it.selected)
            )
        }
        // Closing returns RESULT_CANCELED with no result data.
        findViewById<LinearLayout?>(ViewIds.close_modal_btn)?.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        findViewById<SearchView?>(ViewIds.site_search_keyword_filter)?.setIconifiedByDefault(false)
        findViewById<SearchView?>(ViewIds.site_search_keyword_filter)?.queryHint =
            intent.extras!!.getString("hint")
        findViewById<SearchView?>(ViewIds.site_search_keyword_filter)
            ?.findViewById<View?>(R.id.search_plate)
            ?.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))

        // Runs before the other setup calls so the adapter used by filter and the button handlers
        // is already initialized.
        setupRecyclerView()
        setupButtons()
        setupSearchView()
    }

    private fun filter(filterText: String?) {
        // filterText null チェックを行い、nullだった場合はフィルタリングしない
        val filtered =
            if (filterText != null && filterText != "") originalList.filter {
                it.text.contains(
                    filterText
                ) || it.company_name?.contains(
                    filterText
                ) == true
            } else originalList

        filteredList = ArrayList(filtered)
        // The empty view is shown only when no item matches.
        findViewById<TextView>(ViewIds.empty_view).visibility =
            if (filteredList.isNotEmpty()) View.INVISIBLE else View.VISIBLE
        if (isMultiple) {
            checkListAdapter.setItems(this.filteredList)
            // The listener is attached again after filtering. It copies each check back
            // to originalList so checks survive the next filter. The `!!` throws if the id is not
            // in originalList, and duplicate ids update only the first match.
            checkListAdapter.setListener(object : SelectableAdapter.SelectionListener {
                override fun onSelectionChanged(id: Int, isSelected: Boolean) {
                    originalList.find { it.id == id }!!.selected = isSelected
                }
            })
        } else {
            // Single mode only replaces the items and does not repeat the preselection done in
            // setupRecyclerView.
            radioListAdapter.setItems(this.filteredList)
        }
    }

    private fun setupSearchView() {
        this.findViewById<SearchView?>(ViewIds.site_search_keyword_filter)
            ?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Submit returns false, leaving default SearchView handling, while changes return
                // true. Both filter the same way.
                override fun onQueryTextSubmit(filterText: String?): Boolean {
                    filter(filterText)
                    return false
                }

                override fun onQueryTextChange(filterText: String?): Boolean {
                    filter(filterText)
                    return true
                }
            })
    }

    private fun setupButtons() {
        if (!isMultiple) {
            // In single mode the all-select buttons are hidden, because their handlers use
            // checkListAdapter, which is created only in multiple mode.
            this.findViewById<Button?>(ViewIds.site_search_select_all_btn)?.visibility = View.GONE
            this.findViewById<Button?>(ViewIds.site_search_unselect_all_btn)?.visibility = View.GONE
        }

        //すべてを選択ボタンを押したときの処理
        this.findViewById<Button?>(ViewIds.site_search_select_all_btn)?.setOnClickListener {
            checkListAdapter.setAllSelected(true)
            // Only the currently shown items change. If a filter shows 2 of 5 items, only those 2
            // become selected in originalList. Ids absent from originalList are skipped.
            filteredList.forEach { item -> originalList.find { it.id == item.id }?.selected = true }
        }
        //すべてを解除ボタンを押したときの処理
        this.findViewById<Button?>(ViewIds.site_search_unselect_all_btn)?.setOnClickListener {
            checkListAdapter.setAllSelected(false)
            filteredList.forEach { item -> originalList.find { it.id == item.id }?.selected = false }
        }
        //決定ボタンを押したときの処理
        this.findViewById<Button?>(ViewIds.site_search_select_submit_btn)
            ?.setOnClickListener { submitResult() }
    }

    private fun setupRecyclerView() {
        // Vertical list, not reversed.
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        findViewById<RecyclerView?>(ViewIds.site_search_selection_view)?.apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
        }

        if (!isMultiple) {
            radioListAdapter = SelectListAdapter().apply {
                setShowCompany(hasSubtitle)
            }

            this.findViewById<RecyclerView?>(ViewIds.site_search_selection_view)
                ?.adapter = radioListAdapter

            val selectedData =
                filteredList.find { it.selected }?.id ?: -1

            if (selectedData != -1) {
                // The id is passed as a string so the adapter can mark it as the current choice.
                radioListAdapter.appendItems(filteredList, selectedData.toString())
            } else {
                radioListAdapter.setItems(filteredList)
            }
        } else {
            checkListAdapter = SelectableAdapter(itemViewResourceId)
            this.findViewById<RecyclerView?>(ViewIds.site_search_selection_view)
                ?.adapter = checkListAdapter

            checkListAdapter.setItems(filteredList)
            // Copies each check back to originalList so checks made before the first filter survive it.
            checkListAdapter.setListener(object : SelectableAdapter.SelectionListener {
                override fun onSelectionChanged(id: Int, isSelected: Boolean) {
                    originalList.find { it.id == id }!!.selected = isSelected
                }
            })
        }
    }

    private fun submitResult() {
        if (isMultiple) {
            // Ids of the adapter's selectedItems go back under "selectedIds".
            val result = checkListAdapter.selectedItems
                .map { it.id }

            val bundle = Bundle().apply {
                putIntegerArrayList("selectedIds", ArrayList(result))
            }

            val intent = Intent().apply {
                putExtras(bundle)
            }
            setResult(RESULT_OK, intent)
        } else {
            // The adapter's selection holds the id as a string. It is converted back to Int and
            // returned under "selectedId", or -1 when nothing is chosen.
            val result = radioListAdapter.selection.first?.toInt() ?: -1

            val bundle = Bundle().apply {
                putInt("selectedId", result)
            }

            val intent = Intent().apply {
                putExtras(bundle)
            }
            setResult(RESULT_OK, intent)
        }

        // Runs after setResult in both modes so the caller receives the result.
        finish()
    }

}
