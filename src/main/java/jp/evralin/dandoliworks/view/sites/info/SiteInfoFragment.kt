/*
 * Shows the list of Mitayo entries for one comment, whose id arrives in the fragment arguments
 * under "commentId". onCreateView must run first: it fetches the activity-scoped view model,
 * injects it and hooks the activity's action menu to this fragment. onViewCreated then either
 * sends the user back to the site list when no "sites" config is cached, or subscribes to the view
 * model's loadMitayo stream. Each emission builds a new SiteCommentAdapter and attaches it to the
 * recycler. The subscription is kept in disposable and disposed in onDestroy.
 */
package jp.evralin.dandoliworks.view.sites.info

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
import jp.evralin.dandoliworks.viewmodel.SiteViewModel as SiteInfoViewModel
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class SiteInfoFragment : BaseViewFragment() {

    override fun getTitle() = "sites"

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The back menu goes into the activity's shared ActionMenuView, not the passed menu, so
        // its old items are cleared first to avoid stacking entries from earlier fragments.
        activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view).menu.clear()
        inflater.inflate(R.menu.back_action_menu, activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view).menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    private var disposable: Disposable? = null
    private lateinit var siteInfoVm: SiteInfoViewModel
    /**
     * Overwritten from the arguments in onViewCreated before it is used.
     */
    private var commentId: String? = ""

    override fun onDestroy() {
        super.onDestroy()
        // Disposed here rather than in onDestroyView, so the subscription outlives the view; the
        // success handler uses a safe call on view for that reason.
        disposable?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_back_btn -> {
                activity!!.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Hidden on every resume, so returning from another screen also keeps the drawer button
        // hidden.
        activity?.findViewById<ImageButton>(ViewIds.drawer_btn)?.visibility = View.INVISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a cached "sites" config, fall back to the site list
        if ((activity as MainActivity).getAppConfigViewModel().getCachedConfig("sites") == null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3())
        } else {
            commentId = arguments?.getString("commentId")
            // The arguments must contain "commentId"; with it absent, the non-null assertion
            // throws here.
            disposable = siteInfoVm.loadMitayo(commentId!!)
                    .subscribe({ mitayo ->
                        this@SiteInfoFragment.view?.findViewById<RecyclerView>(ViewIds.mitayo_recycler)?.let { recycler ->
                            recycler.setHasFixedSize(true)
                            recycler.layoutManager = LinearLayoutManager(context)
                            // A fresh adapter is made for each emission, so a second emission
                            // replaces the list instead of appending to it.
                            val adapter = SiteCommentAdapter(recycler.context)
                            // The items are set before the adapter is attached, so the recycler
                            // reads the full list when it first lays out.
                            adapter.setItems(mitayo)
                            run {
                                recycler.adapter = adapter
                            }
                        }
                    }, { e ->
                        printError(e)
                    })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity!!.title = resources.getString(R.string.title_site_info)
        // Scoped to the activity, so fragments in the same activity share one view model instance;
        // this assignment must happen before onViewCreated reads siteInfoVm.
        siteInfoVm = ViewModelProviders.of(activity!!).get(SiteInfoViewModel::class.java)
        App.appComponent.inject(siteInfoVm)
        // Clicks on the activity's ActionMenuView are sent to onOptionsItemSelected, where the
        // back item calls the activity's onBackPressed.
        activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view).setOnMenuItemClickListener { item ->
            onOptionsItemSelected(item)
        }
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.site_comment_mitayo_list_fragment, container, false)
    }

    class SiteCommentAdapter(private val context: Context?) : RecyclerView.Adapter<SiteCommentAdapter.ItemViewHolder>() {
        private var items: List<Mitayo> = emptyList()

        /**
         * Replaces the list without notifying the recycler, so calling it after attachment would
         * not refresh rows.
         */
        fun setItems(items: List<Mitayo>) {
            this.items = items
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.site_comment_mitayo_item, parent, false)
            return ItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.rootView.findViewById<TextView>(ViewIds.mitayo_user_name)?.text = items[position].user_name
            holder.rootView.findViewById<TextView>(ViewIds.mitayo_created)?.text = items[position].created

            // The icon load runs on the UI dispatcher, and context must be non-null for the loader
            // call.
            launch(UI) {
                val url = items[position].user_icon.media.src
                val imageView = holder.rootView.findViewById<ImageView>(ViewIds.mitayo_user_icon)
                ImageLoader.loader.load(url, imageView, context!!, null)
            }
        }

        override fun getItemCount(): Int = items.size
        class ItemViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)
    }
}
