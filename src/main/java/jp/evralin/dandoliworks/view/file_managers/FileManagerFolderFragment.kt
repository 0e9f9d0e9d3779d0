/*
 * Shows one folder of a file manager: it reads a folder id from the arguments, asks the
 * activity-scoped FileManageViewModel for that folder, and fills the progress, path, comment,
 * limit and file list views from the result. onCreateView gets and injects both view models and
 * sets up the activity's action menu and drawer. onViewCreated checks for a cached config under
 * the title key before loading, and falls back to SiteListFragment3 without one. Tapping an entry
 * opens another instance of this fragment or a FileManageFragment for the tapped id. Subscriptions
 * collect in one CompositeDisposable that is disposed in onDestroy.
 */
package jp.evralin.dandoliworks.view.file_managers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.IdNameSet
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.file_managers.list.FileManagerAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.FileManageViewModel

class FileManagerFolderFragment : BaseViewFragment() {

    /**
     * Re-read on every load: null when the fragment has no arguments, -1 when the "fileId" key is
     * missing.
     */
    private var fileId: Int? = null
    private lateinit var fileManageVm: FileManageViewModel
    private lateinit var appConfigVm: AppConfigViewModel

    override fun getTitle(): String {
        return "filemanagers"
    }

    /**
     * Created lazily on first use; once disposed in onDestroy, RxJava disposes anything added to
     * it afterwards right away.
     */
    private val compositeDisposable by lazy {
        CompositeDisposable()
    }

    private fun loadFileManage() {

        // Shown before the id is checked, so the early return for -1 or null leaves the spinner
        // visible.
        view?.findViewById<ProgressBar>(R.id.file_detail_progress)?.visibility = View.VISIBLE
        fileId = arguments?.getInt("fileId", -1)

        fileId?.let {

            // -1 is the default passed to getInt above, so a missing key makes no request.
            if (it == -1) {
                return@let
            }

            val disposable = fileManageVm.getFolder(it)
                .subscribe({
                    // The view model's refresh flag alone decides whether the searching message is
                    // shown.
                    if (fileManageVm.isRefreshRequested) {
                        view?.findViewById<TextView>(R.id.file_folder_searching_msg)?.visibility =
                            View.VISIBLE
                    } else {
                        view?.findViewById<TextView>(R.id.file_folder_searching_msg)?.visibility =
                            View.GONE
                    }

                    view?.findViewById<ProgressBar>(R.id.file_detail_progress)?.visibility =
                        View.GONE

                    // The root label comes first and the path names are appended, e.g. path
                    // [(1,"A"),(2,"B")] gives root label + "A / B".
                    view?.findViewById<TextView>(R.id.file_path)?.text =
                        resources.getString(R.string.file_root)

                    // Round-trips it.path through a Gson JSON tree to read it as a
                    // List<IdNameSet>, whatever its declared type is.
                    val idNameSets =
                        Gson().fromJson<List<IdNameSet>>(
                            Gson().toJsonTree(it.path),
                            object : TypeToken<List<IdNameSet>>() {}.type
                        )
                    view?.findViewById<TextView>(R.id.file_path)?.append(
                        idNameSets.joinToString(separator = " / ") { it.name }
                    )

                    // Null or empty files returns here, so the comment, limit and list views keep
                    // whatever the previous load left.
                    if (it.files.isNullOrEmpty()) {
                        view?.findViewById<TextView>(R.id.no_file)?.visibility =
                            View.VISIBLE
                        return@subscribe
                    }
                    view?.findViewById<TextView>(R.id.no_file)?.visibility = View.GONE

                    // Comment text is set only when non-null; otherwise the view is hidden.
                    it.comment?.let {
                        view?.findViewById<TextView>(R.id.file_comment)?.visibility =
                            View.VISIBLE
                        view?.findViewById<TextView>(R.id.file_comment)?.text =
                            it
                    } ?: run {
                        // 無いときだけ非表示にする
                        view?.findViewById<TextView>(R.id.file_comment)?.visibility =
                            View.GONE
                    }

                    if (it.have_limit) {
                        view?.findViewById<TextView>(R.id.file_limit)?.visibility =
                            View.VISIBLE
                    } else {
                        view?.findViewById<TextView>(R.id.file_limit)?.visibility =
                            View.GONE
                    }

                    // A new adapter and layout manager are attached on every emission.
                    val adapter = FileManagerAdapter()
                    view?.findViewById<RecyclerView>(R.id.file_recycler)?.apply {
                        this.adapter = adapter
                        this.layoutManager = LinearLayoutManager(this@FileManagerFolderFragment.activity, RecyclerView.VERTICAL, false)
                        this.setHasFixedSize(true)
                        // Guard keeps repeated loads on the same RecyclerView from stacking
                        // dividers.
                        if (this.itemDecorationCount == 0) {
                            this.addItemDecoration(DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL))
                        }
                    }
                    adapter.setItems(items = it.files)
                    adapter.setListener(object : FileManagerAdapter.OnItemClickListener {
                        override fun onItemClick(fileId: Int, isFolder: Boolean) {
                            // Folders push a nested instance of this fragment with the tapped id;
                            // the cast requires the host to be MainActivity.
                            if (isFolder) {
                                (activity as MainActivity).showFragment(FileManagerFolderFragment().apply {
                                    arguments = Bundle().apply {
                                        putInt("fileId", fileId)
                                    }
                                })
                            } else {
                                (activity as MainActivity).showFragment(FileManageFragment().apply {
                                    arguments = Bundle().apply {
                                        putInt("fileId", fileId)
                                    }
                                })
                            }
                        }

                        override fun onDisabledClick() {
                            // context!! throws if the fragment is detached when the disabled item
                            // is tapped.
                            AlertDialog.Builder(this@FileManagerFolderFragment.context!!)
                                .setTitle(resources.getString(R.string.file_auth_title))
                                .setMessage(resources.getString(R.string.file_auth_message))
                                .setPositiveButton(resources.getString(R.string.common_ok), null)
                                .show()
                        }

                    })

                }, {
                    // On error the spinner and the other views stay as they were.
                    printError(it)
                })
            compositeDisposable.add(disposable)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Items are inflated into the activity's ActionMenuView rather than the passed menu;
        // clearing first removes items left there by other fragments.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu.clear()
        inflater.inflate(R.menu.back_action_menu, activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.title = resources.getString(R.string.title_file_managers)
        // Scoped to the activity, so these instances are shared with other fragments in it; the
        // inject calls below must run before they are used.
        appConfigVm = ViewModelProviders.of(activity!!).get(AppConfigViewModel::class.java)
        fileManageVm = ViewModelProviders.of(activity!!).get(FileManageViewModel::class.java)
        App.appComponent.inject(this.appConfigVm)
        App.appComponent.inject(this.fileManageVm)
        setHasOptionsMenu(true)
        // Routes taps on the activity's action menu back into this fragment's
        // onOptionsItemSelected.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).setOnMenuItemClickListener { menuItem -> onOptionsItemSelected(menuItem) }
        activity?.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE
        // The drawer button is hidden and the drawer locked closed while this screen is shown.
        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        return inflater.inflate(R.layout.file_manager_folder_fragment, container, false)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposed in onDestroy, not onDestroyView, so a subscription can outlive the view; the
        // callbacks go through view?, so they do nothing once it is gone.
        compositeDisposable.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // Back delegates to the activity and the event counts as handled by the return true
            // below.
            R.id.action_back_btn -> {
                activity!!.onBackPressed()
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }

        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no cached config for "filemanagers", the whole back stack is popped, the site list
        // is shown, and loading is skipped.
        appConfigVm.getCachedConfig(getTitle()) ?: run {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3())
            return
        }

        loadFileManage()
    }

}
