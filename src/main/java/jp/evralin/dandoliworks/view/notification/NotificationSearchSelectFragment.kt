/*
 * Lets the user pick one notification search filter: either a function, fetched through
 * NotificationViewModel, or a read/unread status built locally. The "type" argument decides which.
 * onViewCreated copies the whole search state from the arguments into fields, fills the list, and
 * wires the submit button. On submit, the button packs the state, with only the edited filter
 * changed and page reset to 0, into an Intent for the target fragment's onActivityResult, then
 * pops the back stack. While resumed, the drawer button is hidden and the drawer is locked;
 * onPause undoes both.
 */
package jp.evralin.dandoliworks.view.notification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.ActionMenuView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.notification.adapter.SelectionAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.NotificationViewModel

class NotificationSearchSelectFragment : BaseViewFragment() {
    private lateinit var appConfigViewModel: AppConfigViewModel
    private lateinit var notificationViewModel: NotificationViewModel

    /**
     * onViewCreated also uses this string as the key for the cached config lookup, so changing it
     * changes which config gates the screen.
     */
    override fun getTitle(): String {
        return "notifications"
    }

    /**
     * These fields hold the caller's search state. It is passed back in full, so the target can
     * rebuild its search. -1 in functionId and sortPosition is used as the "nothing chosen" value.
     */
    private var page = 0
    private var sortString: String? = null
    private var sortPosition = -1
    private var keyword: String? = null
    private var functionId = -1
    private var functionName: String? = null
    private var statusIdList = mutableListOf<Int>()
    private var statusName: String? = null
    private var from: String? = null
    private var to: String? = null

    private lateinit var notificationSearchSelectAdapter: SelectionAdapter

    private val compositeDisposable by lazy { CompositeDisposable() }

    /**
     * Builds a new adapter on each call. The submit handlers read
     * notificationSearchSelectAdapter.items, so this must run before their listeners are set, as
     * both branches do.
     */
    private fun setupRecycler(list: List<Selection>, type: String) {
        notificationSearchSelectAdapter = SelectionAdapter(type).apply {
            items = list
        }

        val recyclerView = view?.findViewById<RecyclerView>(R.id.notification_search_select_recycler)
        recyclerView?.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = notificationSearchSelectAdapter
            addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))
        }
    }

    /**
     * Builds id 0 (unread) and id 1 (read), both selected by default. Only when exactly one status
     * id was passed is the selection narrowed. For example, statusIdList [1] gives unread off and
     * read on; an empty list or [0, 1] leaves both on.
     */
    private fun createStatusSelections(): List<Selection> {
        val selections = listOf(
            Selection(0, resources.getString(R.string.notification_unread), null, true),
            Selection(1, resources.getString(R.string.notification_read), null, true)
        )
        if (statusIdList.size == 1) {
            for (selection in selections) {
                selection.selected = selection.id == statusIdList.first()
            }
        }
        return selections
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both view models are scoped to the activity, so other fragments in the same activity get
        // the same instances. activity!! throws if the fragment is not attached.
        appConfigViewModel = ViewModelProviders.of(activity!!).get(
            AppConfigViewModel::class.java
        )
        notificationViewModel =
            ViewModelProviders.of(activity!!).get(NotificationViewModel::class.java)
        // The view model is injected here, before onViewCreated calls fetchFunctions on it.
        App.appComponent.inject(notificationViewModel)

        setHasOptionsMenu(true)
        // The menu is inflated into the activity's ActionMenuView rather than the fragment's own
        // menu. So this listener forwards its clicks to this fragment's onOptionsItemSelected.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view)
            .setOnMenuItemClickListener { menuItem: MenuItem ->
                return@setOnMenuItemClickListener this@NotificationSearchSelectFragment.onOptionsItemSelected(
                    menuItem
                )
            }

        return inflater.inflate(
            R.layout.notification_search_select_fragment,
            container, false
        )
    }

    private fun restoreToolbar() {
        val activity = activity ?: return

        activity.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.toolbar_edit_btn)?.visibility = View.INVISIBLE
        activity.findViewById<DrawerLayout>(R.id.drawer_layout)
            ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears the shared ActionMenuView first, so items left by the previous screen do not stay
        // next to the back action.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu.clear()
        inflater.inflate(
            R.menu.back_action_menu,
            activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu
        )
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The back action item behaves like the system back press. Every other item falls through
        // to the default handling.
        if (item.itemId == R.id.action_back_btn) {
            activity!!.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the fetchFunctions subscription that the "function" branch adds to this
        // container.
        compositeDisposable.dispose()
    }

    override fun onResume() {
        super.onResume()

        // While this screen is visible, the drawer cannot be opened by button or swipe.
        // restoreToolbar in onPause makes it usable again.
        activity?.let { activity ->
            activity.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE
            activity.findViewById<DrawerLayout>(R.id.drawer_layout)
                ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    override fun onPause() {
        super.onPause()
        restoreToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a cached config for this screen, fall back to the site list
        if (appConfigViewModel.getCachedConfig(getTitle()) == null) {
            // Pops the whole back stack inclusively, so the site list is the only screen left. The
            // return skips argument reading and list setup.
            val activity = activity as MainActivity
            activity.supportFragmentManager
                .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            activity.showFragment(SiteListFragment3())
            return
        }

        // Bundle.getInt returns 0 for a missing key, so an absent functionId or sortPosition
        // becomes 0 rather than -1.
        arguments?.apply {
            page = getInt("page")
            sortString = getString("sortString")
            sortPosition = getInt("sortPosition")
            keyword = getString("keyword")
            functionId = getInt("functionId")
            functionName = getString("functionName")
            // Copied into a mutable list so the status submit handler can clear and refill it in
            // place.
            statusIdList = getIntArray("statusIdList")?.toMutableList() ?: mutableListOf()
            statusName = getString("statusName")
            from = getString("from")
            to = getString("to")
        }

        // Any other or missing type matches no case, so no list is shown and no submit listener is
        // set.
        when (arguments?.getString("type")) {
            "function" -> {
                activity?.title = resources.getString(R.string.function)
                notificationViewModel.fetchFunctions()
                    .subscribe({ data ->
                        if (data.result) {
                            // Preselects the fetched function whose id matches the incoming
                            // functionId. With -1 or an unknown id, nothing starts selected.
                            data.data.filter { it.id == functionId }
                                .forEach {
                                    it.selected = true
                                }

                            // show the selections
                            setupRecycler(data.data, "function")

                            // The listener is attached only after a successful fetch, so the
                            // button does nothing from this fragment until data arrives.
                            view.findViewById<Button>(R.id.notification_search_select_submit_button)
                                ?.setOnClickListener(View.OnClickListener {
                                    // set the selections
                                    notificationSearchSelectAdapter.items.filter { it.selected }
                                        .apply {
                                            // Only the first selected item is used, even if more
                                            // than one is selected. With none selected, the
                                            // function filter is reset to -1 and null.
                                            if (isNotEmpty()) {
                                                functionId = this.first().id
                                                functionName = this.first().text
                                            } else {
                                                functionId = -1
                                                functionName = null
                                            }
                                        }

                                    // pass back the results
                                    targetFragment?.apply {
                                        // Every search field goes back, not just the edited one.
                                        // page is forced to 0 so the caller's results start from
                                        // the first page under the new filter.
                                        val intent = Intent()
                                        intent.putExtra("page", 0)
                                        intent.putExtra("sortString", sortString)
                                        intent.putExtra("sortPosition", sortPosition)
                                        intent.putExtra("keyword", keyword)
                                        intent.putExtra("functionId", functionId)
                                        intent.putExtra("functionName", functionName)
                                        intent.putExtra("statusIdList", statusIdList.toIntArray())
                                        intent.putExtra("statusName", statusName)
                                        intent.putExtra("from", from)
                                        intent.putExtra("to", to)
                                        // The result is delivered by calling the target's
                                        // onActivityResult directly with this fragment's
                                        // targetRequestCode, and then this screen leaves. Without
                                        // a target fragment, nothing is sent and the screen stays
                                        // open.
                                        onActivityResult(
                                            this@NotificationSearchSelectFragment.targetRequestCode,
                                            Activity.RESULT_OK,
                                            intent
                                        )
                                        fragmentManager!!.popBackStack()
                                    }
                                })
                        } else {
                            // request failed
                            targetFragment?.apply {
                                // When the response's result flag is false, the caller gets
                                // RESULT_CANCELED with no data and this screen closes without
                                // showing a list.
                                onActivityResult(
                                    this@NotificationSearchSelectFragment.targetRequestCode,
                                    Activity.RESULT_CANCELED,
                                    null
                                )
                                fragmentManager!!.popBackStack()
                            }
                        }
                    }, { error ->
                        printError(error)
                    }).addTo(compositeDisposable)
            }
            "status" -> {
                activity?.title = resources.getString(R.string.status)

                // show the selections
                setupRecycler(createStatusSelections(), "status")

                view.findViewById<Button>(R.id.notification_search_select_submit_button)
                    ?.setOnClickListener {
                        notificationSearchSelectAdapter.items.apply {
                            // set the selections
                            statusIdList.clear()
                            forEach {
                                if (it.selected) {
                                    statusIdList.add(it.id)
                                }
                            }

                            statusName = if (statusIdList.size == 1) {
                                // Safe to call first here, because exactly one selected item
                                // exists when the list size is 1.
                                first { it.selected }.text
                            } else {
                                resources.getString(R.string.notification_read_unread)
                            }
                        }

                        // pass back the results
                        targetFragment?.apply {
                            val intent = Intent()
                            intent.putExtra("page", 0)
                            intent.putExtra("sortString", sortString)
                            intent.putExtra("sortPosition", sortPosition)
                            intent.putExtra("keyword", keyword)
                            intent.putExtra("functionId", functionId)
                            intent.putExtra("functionName", functionName)
                            intent.putExtra("statusIdList", statusIdList.toIntArray())
                            intent.putExtra("statusName", statusName)
                            intent.putExtra("from", from)
                            intent.putExtra("to", to)
                            // Same hand-off as the function branch. Only statusIdList and
                            // statusName can differ from the incoming arguments.
                            onActivityResult(
                                this@NotificationSearchSelectFragment.targetRequestCode,
                                Activity.RESULT_OK,
                                intent
                            )
                            fragmentManager!!.popBackStack()
                        }
                    }
            }
            else -> {
            }
        }
    }
}
