/*
 * Lists messages fetched through the activity-scoped message view model and opens
 * MessageDetailFragment for a tapped row. onCreateView gets the shared view models, sets the
 * activity title, hides the drawer button, locks the drawer closed and forwards action menu clicks
 * to onOptionsItemSelected. onViewCreated has two paths. With no cached "sites" config, it clears
 * the back stack and shows the site list. Otherwise it subscribes to fetchEvralinMessages and, on
 * each result, builds the adapter, sets up the RecyclerView and fills it. The subscription is kept
 * in a field so that onDestroy can dispose of it.
 */
package jp.evralin.dandoliworks.view.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.appcompat.widget.ActionMenuView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.Disposable

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.message.adapter.MessageListAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.EvralinMessageViewModel

class MessageListFragment : BaseViewFragment() {

    override fun getTitle(): String = "sites"

    /**
     * Activity-scoped: this screen calls fetchEvralinMessages on it, and MessageDetailFragment
     * later reads evralinMessages from the same instance.
     */
    private lateinit var evralinMessageVm: EvralinMessageViewModel

    /**
     * Assigned only inside the fetch success callback, so it stays uninitialised until the first
     * result arrives.
     */
    private lateinit var evralinMessageAdapter: MessageListAdapter

    private lateinit var appConfigVm: AppConfigViewModel

    /**
     * Handle for the fetch; it stays null if onViewCreated takes the no-config path.
     */
    private var subscription: Disposable? = null

    @Suppress("DEPRECATION")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Replaces whatever the previous screen put in the activity's shared ActionMenuView with
        // just the back action.
        val actionMenuView = activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view)
        actionMenuView.menu.clear()
        val actionMenu = activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view)
        inflater.inflate(R.menu.back_action_menu, actionMenu.menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        appConfigVm = ViewModelProviders.of(activity!!).get(AppConfigViewModel::class.java)
        evralinMessageVm = ViewModelProviders.of(activity!!)
            .get(EvralinMessageViewModel::class.java)

        App.appComponent.inject(evralinMessageVm)

        setHasOptionsMenu(true)
        // While the list is shown, the drawer button is hidden and the drawer cannot be opened by
        // swiping.
        activity?.let { it ->
            it.title = it.resources.getString(R.string.title_place_message)
            it.findViewById<ImageButton>(ViewIds.drawer_btn)?.visibility = View.INVISIBLE
            it.findViewById<DrawerLayout>(ViewIds.drawer_layout)
                ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
        // Clicks on the activity-level menu are forwarded here so the back item is handled by this
        // fragment.
        activity!!
            .findViewById<ActionMenuView>(ViewIds.action_menu_view)
            .setOnMenuItemClickListener { menuItem -> this.onOptionsItemSelected(menuItem) }
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        return inflater.inflate(R.layout.evralin_message_list_fragment, container, false)
    }

    @Suppress("DEPRECATION")
    override fun onDestroy() {
        super.onDestroy()
        // Stops the fetch if it is still running, so its callbacks no longer reach this fragment.
        subscription?.let { it ->
            it.dispose()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Suppress("DEPRECATION")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // onBackPressed returns Unit; run { true } reports the back click as handled.
            R.id.action_back_btn -> return this.activity!!.onBackPressed().run { true }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same guard as on the detail screen: with no cached "sites" config, the whole back
        // stack is popped and the site list replaces this screen.
        val config  = appConfigVm.getCachedConfig("sites")

        when (config) {
            null -> {
                val activity = activity as MainActivity
                activity
                    .supportFragmentManager
                    .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                val fragment =
                    SiteListFragment3()
                activity.showFragment(fragment)
            }
            else -> {
                // Each success builds a new adapter, attaches it and then hands it result.data.
                // Errors only go to printError, so the list stays empty.
                subscription = evralinMessageVm
                    .fetchEvralinMessages()
                    .subscribe(
                        { result ->

                            evralinMessageAdapter = MessageListAdapter()
                            // Taps are reported by adapter position, which is passed on unchanged
                            // as the detail screen's index.
                            evralinMessageAdapter.setListener(object : MessageListAdapter.OnItemClickListener{
                                override fun onItemClick(position: Int) {
                                    // The detail screen reads evralinMessages[position] from the
                                    // shared view model. This index must therefore match that
                                    // list's order.
                                    val activity = activity as MainActivity
                                    (activity)
                                        .showFragment(
                                            MessageDetailFragment().apply {
                                                // "position" is the key MessageDetailFragment reads
                                                // with getInt, so a tap on row 3 opens
                                                // evralinMessages[3].
                                                arguments = Bundle().apply {
                                                    putInt("position", position)
                                                }
                                            }
                                        )
                                }
                            })

                            requireView()
                                .findViewById<RecyclerView>(ViewIds.evralin_message_recycler)
                                .apply {
                                    // setHasFixedSize tells RecyclerView that adapter changes do
                                    // not alter its own size, so it can skip a full relayout.
                                    setHasFixedSize(true)
                                    layoutManager = LinearLayoutManager(this@MessageListFragment.context)
                                    adapter = evralinMessageAdapter
                                    // Draws a line between rows, matching the vertical orientation
                                    // of the layout manager.
                                    addItemDecoration(
                                        DividerItemDecoration(
                                            this@MessageListFragment.context,
                                            DividerItemDecoration.VERTICAL
                                        )
                                    )
                                }
                            // Items are set after the adapter is attached to the RecyclerView, so
                            // the rows show up as soon as the data arrives.
                            evralinMessageAdapter.setItems(result.data)

                        },
                        { error ->
                            printError(error)
                        }
                    )
            }
        }
    }
}
