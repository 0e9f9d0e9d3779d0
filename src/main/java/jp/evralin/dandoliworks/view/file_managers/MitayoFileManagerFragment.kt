/*
 * Shows the list of Mitayo entries for the id passed in the fragment's arguments. onCreateView
 * gets the activity-scoped FileManageViewModel, injects it, and sends the activity's action menu
 * clicks to this fragment. onViewCreated then checks the cached "sites" config. If it is missing,
 * it resets navigation to the site list. Otherwise it subscribes to getMitayoList and fills a
 * RecyclerView through MitayoAdapter. The subscription is disposed in onDestroy, and the view
 * cache is cleared in onDestroyView.
 */
package jp.evralin.dandoliworks.view.file_managers

import androidx.fragment.app.FragmentManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.ActionMenuView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.Disposable

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.Mitayo
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.ImageLoader
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.FileManageViewModel

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class MitayoFileManagerFragment : BaseViewFragment() {

    override fun getTitle(): String
        = "filemanagers"
    private lateinit var fileManageVM: FileManageViewModel
    private var disposable : Disposable? = null
    /**
     * Holds -1 until onViewCreated reads the "originalId" argument, which also falls back to -1
     * when the key is absent.
     */
    private var originalId : Int? = -1
    /**
     * Created on first lookup and cleared with the view, so views from a destroyed root are not
     * returned later.
     */
    private var viewCache: HashMap<Int, View>? = null

    // Looks up a view of the fragment's root view and caches it by id
    override fun findViewById2(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        val view = viewCache!![id]
        if (view == null) {
            // Before the view exists or after it is gone, returns null and caches nothing.
            val createdView = getView() ?: return null
            val foundView = createdView.findViewById<View>(id)
            viewCache!![id] = foundView
            return foundView
        }
        return view
    }

    override fun clearViews() {
        viewCache?.clear()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Items go into the activity's ActionMenuView, not the passed menu. Clearing it first
        // stops a repeated call from adding the back item twice.
        activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view).menu.clear()
        inflater.inflate(R.menu.back_action_menu, activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view).menu)

        super.onCreateOptionsMenu(menu, inflater)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        activity!!.setTitle(resources.getString(R.string.site_comment_mitayo_title))

        // Scoped to the activity, so the same instance is shared with any other fragment of that
        // activity that asks for it.
        fileManageVM = ViewModelProviders.of(activity!!).get(FileManageViewModel::class.java)

        App.appComponent.inject(fileManageVM)

        // Clicks on the activity's menu view would not reach this fragment otherwise, because the
        // items were inflated there.
        activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view).setOnMenuItemClickListener { onOptionsItemSelected(it) }

        // Without this flag, onCreateOptionsMenu is never called and the back item never appears.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.file_manager_mitayo_list_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the list subscription, so its callback no longer runs for a destroyed fragment.
        disposable?.dispose()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        this.clearViews()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_back_btn -> {
                    activity!!.onBackPressed()
                return true
            }
            else ->
            return  super.onOptionsItemSelected(item)
        }
    }
    override fun onResume() {
        super.onResume()

        // INVISIBLE hides the drawer button but keeps its layout space.
        activity?.findViewById<ImageButton>(ViewIds.drawer_btn)?.visibility = View.INVISIBLE
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val config = (activity as MainActivity).appConfigViewModel.getCachedConfig("sites")

        // Passing a null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so the
        // site list becomes the only screen.
        if (config == null) {
            (activity as MainActivity).backStackManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).run {
                showFragment(SiteListFragment3())
            }
        } else {
            originalId = arguments?.getInt("originalId", -1)
            disposable = fileManageVM.getMitayoList(originalId!!)
            .subscribe({
                // If the view is already gone, findViewById2 yields null and the result is
                // dropped.
                findViewById2(ViewIds.mitayo_recycler).apply {
                    if (this != null) {
                        val mitayoRecycler = this as RecyclerView
                        mitayoRecycler.setHasFixedSize(true)
                        mitayoRecycler.layoutManager = LinearLayoutManager(this@MitayoFileManagerFragment.context)
                        (MitayoAdapter(mitayoRecycler.context)).run {
                            setItems(it.data)
                            mitayoRecycler.adapter = this
                        }
                    }
                }
            }, {
                printError(it)
            })
        }
    }
    class MitayoAdapter(private val context: Context?) : RecyclerView.Adapter<MitayoAdapter.MitayoViewHolder>() {

        /**
         * Empty until setItems is called, so a new adapter reports zero rows.
         */
        private var items : List<Mitayo> = emptyList()

        class MitayoViewHolder(val rootView: View)  : RecyclerView.ViewHolder(rootView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MitayoViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.site_comment_mitayo_item, parent, false)
            return MitayoViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: MitayoViewHolder, position: Int) {
            with(holder.rootView) {
                findViewById<TextView>(ViewIds.mitayo_user_name)?.apply {
                    text = items[position].user_name
                }
                findViewById<TextView>(ViewIds.mitayo_created)?.apply {
                    text = items[position].created
                }
                // The user icon is loaded on the UI dispatcher
                launch(UI) {
                    val img = findViewById<ImageView>(ViewIds.mitayo_user_icon)
                    ImageLoader.loader.load(items[position].user_icon.media.src, img, this@MitayoAdapter.context!!, null)
                }
            }
        }
        /**
         * Replaces the list without notifying observers. Here it is only called before the adapter
         * is attached, so the first layout reads the new items.
         */
        fun setItems(items : List<Mitayo>) {
            this.items = items
        }
    }
}
