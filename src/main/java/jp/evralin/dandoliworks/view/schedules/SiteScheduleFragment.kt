/*
 * Shows the list of mitayo entries for one site, each with user name, creation time and icon.
 * onCreateView takes the activity-scoped ScheduleViewModel and injects it, then onViewCreated
 * reads siteId from the arguments and subscribes to getChartMitayo, filling a RecyclerView through
 * MitayoAdapter. The fragment also swaps the toolbar to a back-only menu, hides the edit and
 * drawer buttons and locks the drawer closed. The single subscription is kept in disposable,
 * disposed before each resubscription and in onDestroy.
 */
package jp.evralin.dandoliworks.view.schedules

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Mitayo
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.ImageLoader
import jp.evralin.dandoliworks.viewmodel.ScheduleViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SiteScheduleFragment : BaseViewFragment() {
    override fun getTitle(): String = "sites"

    private lateinit var scheduleViewModel: ScheduleViewModel
    /**
     * The -1 default is replaced in onViewCreated; it becomes null when the fragment has no
     * arguments.
     */
    private var siteId: Int? = -1
    private var disposable: io.reactivex.disposables.Disposable? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The back menu is inflated into the activity's shared ActionMenuView, not into the passed
        // menu, so that view's old items are cleared first.
        activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view).menu.clear()
        inflater.inflate(R.menu.back_action_menu, activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view).menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity!!.title = resources.getString(R.string.common_site_schedule)
        // Scoped to the activity, so fragments in the same activity share this view model
        // instance.
        scheduleViewModel = ViewModelProviders.of(activity!!).get(ScheduleViewModel::class.java)

        // Dependencies are injected into the view model after it is obtained, before any of its
        // calls below.
        App.appComponent.inject(scheduleViewModel)

        // Clicks on the shared ActionMenuView are routed here, so the back item reaches
        // onOptionsItemSelected.
        activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view)
                .setOnMenuItemClickListener { onOptionsItemSelected(it) }

        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.site_comment_mitayo_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        hideHeaderControls()
        // Bundle.getInt yields 0 when the key is missing; with no arguments at all the value is
        // null and the !! below throws.
        siteId = arguments?.getInt("siteId")
        // Disposing any earlier subscription keeps a recreated view from holding two live
        // requests.
        disposable?.dispose()
        disposable = scheduleViewModel.getChartMitayo(siteId!!).subscribe({ sData ->
            this.view?.findViewById<RecyclerView>(ViewIds.mitayo_recycler)?.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(this@SiteScheduleFragment.context)
                // Items are set before the adapter is attached, so the first layout already sees
                // them without a change notification.
                adapter = MitayoAdapter(context).apply {
                    updateItems(sData.data)
                }
            }
        }, this::printError)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Back is delegated to the activity, and the event counts as handled.
            R.id.action_back_btn -> {
                activity?.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the subscription when the fragment itself is destroyed, cancelling any pending
        // result.
        disposable?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * メインのメニューにあるドロアーメニュー呼び出しボタンを非表示にする.
     */
    override fun onResume() {
        super.onResume()
        activity?.findViewById<ImageButton>(ViewIds.drawer_btn)?.visibility = View.INVISIBLE
    }

    /**
     * このフラグメントで不要なヘッダー部メニューを非表示にし、ドロアーをロックする.
     */
    private fun hideHeaderControls() {
        activity!!.findViewById<TextView>(ViewIds.toolbar_edit_btn)?.visibility = View.INVISIBLE
        activity!!.findViewById<ImageButton>(ViewIds.drawer_btn)?.visibility = View.INVISIBLE
        activity!!.findViewById<DrawerLayout>(ViewIds.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * Holds the mitayo list shown in the RecyclerView; updateItems replaces the list without
     * notifying observers, so callers must set it before layout or refresh themselves.
     */
    class MitayoAdapter(private val context: Context?) : RecyclerView.Adapter<MitayoAdapter.MitayoViewHolder>() {
        private var items: List<Mitayo> = listOf()

        fun updateItems(list: List<Mitayo>) {
            items = list
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MitayoViewHolder {
            return MitayoViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.site_comment_mitayo_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: MitayoViewHolder, position: Int) {
            holder.view.apply {
                findViewById<TextView>(ViewIds.mitayo_user_name)?.apply {
                    text = items[position].user_name
                }

                findViewById<TextView>(ViewIds.mitayo_created)?.apply {
                    text = items[position].created
                }

                // コルーチンの起動
                GlobalScope.launch(Dispatchers.Main) {
                    // The adapter's context must be non-null here or the !! throws.
                    ImageLoader.loader.load(items[position].user_icon.media.src, findViewById(ViewIds.mitayo_user_icon), this@MitayoAdapter.context!!, null)
                }
            }

        }

        /**
         * The count comes from the current list, so an empty list shows no rows.
         */
        override fun getItemCount() = items.size

        class MitayoViewHolder(val view: View) : RecyclerView.ViewHolder(view)
    }
}
