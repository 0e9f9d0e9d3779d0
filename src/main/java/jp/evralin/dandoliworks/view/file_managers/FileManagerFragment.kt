/*
 * Shows a file list fetched through the activity-scoped FileManageViewModel and fetches it again
 * whenever a search returns a condition. onViewCreated wires the search button and starts the
 * first load. onActivityResult stores the returned condition on the view model and loads again.
 * Each load shows the progress bar, and showFiles hides it, builds a new adapter and routes row
 * clicks to a folder or file screen by id, or to a permission dialog. Every subscription goes into
 * one CompositeDisposable, which is disposed in onDestroy.
 */
package jp.evralin.dandoliworks.view.file_managers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.FileManage
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.file_managers.list.FileManagerAdapter
import jp.evralin.dandoliworks.view.file_managers.search.FileManagerSearchActivity
import jp.evralin.dandoliworks.viewmodel.FileManageViewModel

/**
 * The drawer's file manager: the entries at the root of the current place, or with a condition
 * from FileManagerSearchActivity (the search button) the matching files. Folders open
 * FileManagerFolderFragment, files FileManageFragment.
 */
class FileManagerFragment : BaseViewFragment() {

    /**
     * Taken from the activity's ViewModelProviders, so searchCondition and isRefreshRequested live
     * as long as the activity, not just this fragment's view.
     */
    private lateinit var fileManageVm: FileManageViewModel

    /**
     * Created lazily on the first add, and shared by every load this fragment starts.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }

    override fun getTitle(): String = "filemanagers"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.title = resources.getString(R.string.title_file_managers)
        // activity!! throws if the fragment is not attached when the view is created.
        fileManageVm = ViewModelProviders.of(activity!!).get(FileManageViewModel::class.java)
        App.appComponent.inject(fileManageVm)
        return inflater.inflate(R.layout.file_manager_folder_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val searchButton = view.findViewById<FloatingActionButton>(R.id.file_search_btn)
        searchButton.visibility = View.VISIBLE
        searchButton.setOnClickListener {
            val intent = Intent(activity, FileManagerSearchActivity::class.java)
            // The current condition goes along as preCondition, so the search screen receives what
            // is in force now.
            intent.putExtra("preCondition", fileManageVm.searchCondition)
            startActivityForResult(intent, SEARCH_REQUEST)
        }
        loadFiles()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled search or another request code leaves both the condition and the shown list
        // as they were.
        if (requestCode != SEARCH_REQUEST || resultCode != Activity.RESULT_OK) return
        // If the intent, its "result" bundle or the "condition" parcelable is missing, the safe
        // calls yield null, and the condition is set to null before the reload.
        fileManageVm.searchCondition = data?.getBundleExtra("result")?.getParcelable("condition")
        loadFiles()
    }

    private fun loadFiles() {
        // view is null once the view is destroyed, and the safe calls then skip the progress bar.
        view?.findViewById<ProgressBar>(R.id.file_detail_progress)?.visibility = View.VISIBLE
        compositeDisposable.add(fileManageVm.getFileList().subscribe({ showFiles(it) }, { printError(it) }))
    }

    private fun showFiles(files: List<FileManage>) {
        // A list that arrives after the view is gone is dropped.
        val view = view ?: return
        view.findViewById<ProgressBar>(R.id.file_detail_progress).visibility = View.GONE
        // The searching message follows the view model's isRefreshRequested flag as it stands when
        // the list arrives.
        view.findViewById<TextView>(R.id.file_folder_searching_msg).visibility =
            if (fileManageVm.isRefreshRequested) View.VISIBLE else View.GONE
        // The path label always shows the root text here, whatever condition produced the list.
        view.findViewById<TextView>(R.id.file_path).text = resources.getString(R.string.file_root)
        view.findViewById<TextView>(R.id.no_file).visibility = if (files.isEmpty()) View.VISIBLE else View.GONE
        // Each load builds a fresh adapter and layout manager, which replace those of the previous
        // load.
        val adapter = FileManagerAdapter()
        view.findViewById<RecyclerView>(R.id.file_recycler).apply {
            this.adapter = adapter
            this.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        adapter.setItems(files)
        adapter.setListener(object : FileManagerAdapter.OnItemClickListener {
            override fun onItemClick(fileId: Int, isFolder: Boolean) {
                val fragment = if (isFolder) FileManagerFolderFragment() else FileManageFragment()
                // The target screen gets the entry's id under "fileId", whether it is a folder or
                // a file.
                fragment.arguments = Bundle().apply { putInt("fileId", fileId) }
                (activity as MainActivity).showFragment(fragment)
            }

            override fun onDisabledClick() {
                // context!! requires the fragment to still be attached when a dimmed row is
                // tapped.
                AlertDialog.Builder(context!!)
                    .setTitle(resources.getString(R.string.file_auth_title))
                    .setMessage(resources.getString(R.string.file_auth_message))
                    .setPositiveButton(resources.getString(R.string.common_ok), null)
                    .show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    companion object {
        /**
         * Matched in onActivityResult so that only results from this search launch change the
         * condition.
         */
        private const val SEARCH_REQUEST = 1
    }
}
