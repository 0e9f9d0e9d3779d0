/*
 * Shows the content of one message from the activity-scoped message view model, picked by the
 * "position" argument. onCreateView gets the two view models shared with the activity and reads
 * the position. It shows the message's display date in the sub toolbar title in place of the main
 * title, and forwards action menu clicks to onOptionsItemSelected. onViewCreated checks the cached
 * "sites" config: without it, the back stack is cleared and the site list is shown; with it, the
 * message HTML is loaded into a WebView. onDestroy swaps the two titles back.
 */
package jp.evralin.dandoliworks.view.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.widget.ActionMenuView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.EvralinMessageViewModel

class MessageDetailFragment : BaseViewFragment() {

    override fun getTitle(): String = "sites"

    /**
     * Activity-scoped, so it holds the same evralinMessages list that the list screen filled.
     */
    private lateinit var evralinMessageVm: EvralinMessageViewModel

    private lateinit var appConfigVm: AppConfigViewModel

    /**
     * Index into evralinMessages, taken from the "position" argument. It is -1 when the key is
     * missing and null when there are no arguments.
     */
    private var messagePosition: Int? = -1

    private var scale: Float? = 0F

    @Suppress("DEPRECATION")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Items go into the activity's ActionMenuView, not the passed menu. Clearing it first
        // drops items left by the previous screen, so only the back action remains.
        val actionMenuView = activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view)
        actionMenuView.menu.clear()
        val actionMenu = activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view)
        inflater.inflate(R.menu.back_action_menu, actionMenu.menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // ViewModelProviders.of(activity) ties the instances to the activity, so they outlive this
        // fragment and are shared with other fragments of the same activity.
        appConfigVm = ViewModelProviders.of(activity!!).get(AppConfigViewModel::class.java)
        evralinMessageVm = ViewModelProviders.of(activity!!)
            .get(EvralinMessageViewModel::class.java)

        App.appComponent.inject(evralinMessageVm)

        messagePosition = arguments?.getInt("position", -1)

        // -1 means no position was passed, so the activity is asked to go back.
        when (messagePosition) {
            -1 -> {
                activity?.onBackPressed()
            }
        }

        val mainTitle = activity?.findViewById<TextView>(ViewIds.main_toolbar_title)
        val subTitle = activity?.findViewById<TextView>(ViewIds.sub_toolbar_title)

        // The date replaces the main title while this screen is open; onDestroy reverses both
        // visibilities.
        mainTitle?.visibility = View.GONE
        subTitle?.visibility = View.VISIBLE
        subTitle?. let {
            it.text = evralinMessageVm.evralinMessages[messagePosition!!].displayDate
        }

        setHasOptionsMenu(true)
        // Clicks on the activity-level menu are forwarded here so the back item is handled by this
        // fragment.
        activity!!
            .findViewById<ActionMenuView>(ViewIds.action_menu_view)
            .setOnMenuItemClickListener { menuItem -> this.onOptionsItemSelected(menuItem) }
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        return inflater.inflate(R.layout.evralin_message_detail_fragment, container, false)
    }

    @Suppress("DEPRECATION")
    override fun onDestroy() {
        super.onDestroy()
        val mainTitle = activity?.findViewById<TextView>(ViewIds.main_toolbar_title)
        val subTitle = activity?.findViewById<TextView>(ViewIds.sub_toolbar_title)

        // Restores the toolbar to how it was before onCreateView hid the main title.
        mainTitle?.visibility = View.VISIBLE
        subTitle?.visibility  = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Suppress("DEPRECATION")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // onBackPressed returns Unit; run { true } turns that into true, so the click counts
            // as handled.
            R.id.action_back_btn -> return this.activity!!.onBackPressed().run { true }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no cached "sites" config, popping with a null name and POP_BACK_STACK_INCLUSIVE
        // removes every back stack entry, and the site list is shown instead of the message.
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
                // "%" is replaced before "#", so the "%" added by the "#" step is not escaped a
                // second time: "<p>100% #1</p>" becomes "<p>100%25 %231</p>".
                requireView()
                    .findViewById<WebView>(ViewIds.evralin_message_ditail)
                    .apply {
                        // The content string is HTML and is loaded with no base URL; "%" and "#"
                        // are escaped, as loadData reads the data as URL-encoded.
                        loadData(
                            evralinMessageVm.evralinMessages[messagePosition!!].content.replace("%", "%25").replace("#", "%23"),
                            "text/html; charset=UTF-8",
                            null
                        )
                    }
            }
        }
    }
}
