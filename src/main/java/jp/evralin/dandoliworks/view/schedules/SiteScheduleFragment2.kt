/*
 * Shows the people listed as Mitayo for one schedule, each with name, creation text and icon, in a
 * list. onCreateView takes the activity-scoped ScheduleViewModel, injects it and routes clicks on
 * the activity's ActionMenuView to this fragment. onViewCreated hides the drawer and edit
 * controls, reads the schedule id, subscribes to the model's Mitayo stream and builds a fresh
 * adapter for each emission. The subscription is kept in one field and disposed in both
 * onDestroyView and onDestroy.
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
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.Mitayo
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.ImageLoader
import jp.evralin.dandoliworks.viewmodel.ScheduleViewModel
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class SiteScheduleFragment2 : BaseViewFragment() {

    override fun getTitle(): String = "sites"

    /**
     * The context is used only to load icons, and onBindViewHolder asserts it is non-null.
     */
    class MitayoAdapter(private val context: Context?) : RecyclerView.Adapter<MitayoAdapter.MitayoViewHolder>() {

        private var items : List<Mitayo> = listOf()

        /**
         * Replaces the list without notifying observers, so it must run before the adapter is
         * attached, as onViewCreated does.
         */
        fun setData(list: List<Mitayo>) {
            items = list
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MitayoViewHolder {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.site_comment_mitayo_item, parent, false)

            return MitayoViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: MitayoViewHolder, position: Int) {
            val view = holder.view

            val mitayoName = view.findViewById<TextView>(ViewIds.mitayo_user_name)
            mitayoName?.let {view ->
                view.text = this.items[position].user_name
            }

            val mitayoCreated = view.findViewById<TextView>(ViewIds.mitayo_created)
            mitayoCreated?.let {view ->
                view.text = this.items[position].created
            }

            // Load the user's icon on the UI thread
            launch(UI){
                val url = this@MitayoAdapter.items[position].user_icon.media.src
                ImageLoader.loader.load(url, view.findViewById<ImageView>(ViewIds.mitayo_user_icon), context!!, null)
            }

        }

        class MitayoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        }
    }

    /**
     * Overwritten in onViewCreated. Bundle.getInt yields 0 for a missing key, and the value is
     * null only when there are no arguments.
     */
    private var scheduleId: Int? = -1

    private lateinit var scheduleViewModel: ScheduleViewModel
    private var disposable: Disposable? = null

    /**
     * The drawer is locked closed as well as its button being hidden, so it cannot be swiped open
     * from this screen either.
     */
    private fun hideToolbarControls (){
        activity!!.findViewById<TextView>(ViewIds.toolbar_edit_btn)?.apply {visibility = View.INVISIBLE}
        activity!!.findViewById<ImageButton>(ViewIds.drawer_btn)?.apply {visibility = View.INVISIBLE}
        activity!!.findViewById<DrawerLayout>(ViewIds.drawer_layout)?.apply {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu lives in the activity's ActionMenuView and not in the fragment's menu, so
        // earlier items are cleared first to keep them from piling up.
        activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view).menu.clear()
        inflater.inflate(R.menu.back_action_menu, activity!!.findViewById<ActionMenuView>(
            ViewIds.action_menu_view).menu)
        super.onCreateOptionsMenu(menu, inflater)

    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        activity!!.title = resources.getString(R.string.common_site_schedule)

        // Scoped to the activity, so the same instance is returned to every caller asking with
        // that activity. The inject call below runs on it each time a view is created.
        scheduleViewModel = ViewModelProviders.of(this.activity!!).get(ScheduleViewModel::class.java)
        App.appComponent.inject(scheduleViewModel)

        // Activity-level menu clicks bypass the usual fragment menu dispatch, so they are
        // forwarded here by hand.
        activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view).setOnMenuItemClickListener { onOptionsItemSelected(it) }

        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.site_comment_mitayo_list_fragment, container, false)
    }


    /**
     * Disposing an already disposed RxJava Disposable has no effect, so running both this and
     * onDestroyView is harmless.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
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



    /**
     * The drawer button is hidden again on each resume, because hideToolbarControls runs only when
     * the view is created.
     */
    override fun onResume() {
        super.onResume()
        activity?.findViewById<ImageButton>(ViewIds.drawer_btn)
            ?.apply { visibility = View.INVISIBLE }
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        hideToolbarControls()
        scheduleId = arguments?.getInt("scheduleId")

        // Each emission builds a new adapter and layout manager rather than updating the existing
        // one.
        disposable = scheduleViewModel.getMitayo(scheduleId!!).subscribe({ data ->
            this@SiteScheduleFragment2.view?.findViewById<RecyclerView>(ViewIds.mitayo_recycler)?.let { recyclerView ->
                recyclerView.setHasFixedSize(true)
                recyclerView.layoutManager = LinearLayoutManager(context)
                val adapter = MitayoAdapter(recyclerView.context)
                adapter.setData(data.data)

                recyclerView.adapter = adapter
            }

        }, {
                // Errors only reach printError, and the list stays empty.
                error -> printError(error)
        })
    }
}
