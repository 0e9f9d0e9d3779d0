/*
 * Shows a list of place messages, but only when the activity-scoped app config has a cached
 * "sites" entry; without one it clears the back stack and shows the site list instead. Otherwise
 * it subscribes to the place-message fetch, and the success callback builds the adapter, sets up
 * the RecyclerView and fills it. Tapping a row opens a detail fragment carrying the row position.
 * The toolbar's action menu view belongs to the activity, so this fragment replaces its items with
 * a back action and routes their clicks to its own handler.
 */
package jp.evralin.dandoliworks.view.placemessage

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
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.placemessage.adapter.PlaceMessageAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.PlaceMessageViewModel

class PlaceMessageFragment : BaseViewFragment() {
    /**
     * Both view models come from the activity's provider, so they are shared with other fragments
     * of the same activity rather than owned by this fragment.
     */
    private lateinit var appConfigVm: AppConfigViewModel
    private lateinit var placeMessageViewModel: PlaceMessageViewModel
    /**
     * Assigned only inside the fetch success callback, so it is not initialised before data
     * arrives or on the redirect path.
     */
    private lateinit var placeMessageAdapter: PlaceMessageAdapter
    /**
     * Held so onDestroy can end the fetch subscription; it stays null when the config check
     * redirects.
     */
    private var disposable: Disposable? = null
    override fun getTitle(): String = "sites"
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Cleared first because the action menu view lives in the activity and may still hold
        // items from the previous screen; without this the back action would be added beside them.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu.clear()
        inflater.inflate(R.menu.back_action_menu, activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.action_back_btn -> {
                activity!!.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        appConfigVm =
            ViewModelProviders.of(activity!!).get(AppConfigViewModel::class.java)
        placeMessageViewModel =
            ViewModelProviders.of(activity!!).get(PlaceMessageViewModel::class.java)
        // Injection runs against the shared activity-scoped instance each time a view is created.
        App.appComponent.inject(placeMessageViewModel)
        setHasOptionsMenu(true)
        activity?.apply {
            title = resources.getString(R.string.title_place_message)
            // Hiding the drawer button and locking the drawer closed leaves the back action as the
            // way out of this screen.
            findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE
            findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
        // Clicks on the activity-level menu view are forwarded to this fragment's
        // onOptionsItemSelected, where the back item triggers the activity's back press.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view)
            .setOnMenuItemClickListener { item -> onOptionsItemSelected(item) }
        return inflater.inflate(R.layout.place_message_list_fragment, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // POP_BACK_STACK_INCLUSIVE with a null name pops every entry, so the site list becomes the
        // only screen; nothing is fetched on this path.
        if (appConfigVm.getCachedConfig("sites") == null) {
            (activity as MainActivity).let {
                it.backStackManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                it.showFragment(SiteListFragment3())
            }
        } else {
            // Each emission builds a new adapter and listener, attaches them to the list and then
            // replaces the items with data.data.
            disposable = placeMessageViewModel.fetchPlaceMessages()
                .subscribe({ data ->
                    placeMessageAdapter = PlaceMessageAdapter()
                    placeMessageAdapter.setListener(object: PlaceMessageAdapter.OnPlaceMessageClickListener {
                        override fun onPlaceMessageClick(position: Int) {
                            (activity as MainActivity).let {
                                val detailFragment = PlaceMessageDetailFragment()
                                val bundle = Bundle()
                                // The detail fragment receives only the tapped index under
                                // "position", not the message itself.
                                bundle.putInt("position", position)
                                detailFragment.arguments = bundle
                                it.showFragment(detailFragment)
                            }
                        }
                    })
                    this@PlaceMessageFragment.view!!.findViewById<RecyclerView>(R.id.place_message_list)!!.apply {
                        setHasFixedSize(true)
                        layoutManager = LinearLayoutManager(context)
                        adapter = placeMessageAdapter
                        addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
                    }
                    placeMessageAdapter.setItems(data.data)
                }, { t -> printError(t) })
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Null-safe because the redirect path never creates a subscription.
        disposable?.dispose()
    }
}
