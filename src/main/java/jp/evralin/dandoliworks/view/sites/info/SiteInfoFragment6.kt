/*
 * Lets the user edit a site's notice text and save it to the server. onCreateView reads the site
 * fields from the arguments and gets the activity-scoped view model. onViewCreated either sends
 * the user back to the site list or fills the editor from the arguments. onResume then registers a
 * one-shot observer on the model's site, swaps the toolbar buttons, locks the drawer and attaches
 * SaveNoticeListener, and onPause undoes that setup. Saving sends the text with sendMessage,
 * writes the returned site into the shared model and leaves the screen once the dialog is
 * dismissed.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.NewNotification
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.SiteViewModel as SiteInfoViewModel

class SiteInfoFragment6 : BaseViewFragment() {
    /**
     * Click handler for the toolbar button; as a nested class it reads and writes the fragment's
     * private saving, siteInfoVm and siteId.
     */
    class SaveNoticeListener(
            private val activity: FragmentActivity,
            private val fragment: SiteInfoFragment6
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            // The saving flag blocks repeated taps; it is cleared only on error, so after a
            // successful save later taps do nothing for this fragment instance.
            if (fragment.saving)
                return

            val progress = activity.findViewById<ProgressBar>(ViewIds.site_notice_edit_progress)
            progress?.visibility = View.VISIBLE
            fragment.saving = true
            val notification: String = activity.findViewById<EditText>(ViewIds.site_notice_edit_notice).text.toString()
            val newNotice = NewNotification(
                notification
            )
            // The returned site replaces the value in the activity-scoped model, so other
            // observers of that model see the new notice.
            fragment.siteInfoVm.sendMessage(fragment.siteId, newNotice)
                    .subscribe({ result: ListResponseData<Site> ->
                        val site = result.data
                        fragment.siteInfoVm.site.value = site
                        activity.findViewById<ProgressBar>(ViewIds.site_notice_edit_progress)?.visibility = View.INVISIBLE

                        // Dismissing the dialog calls onBackPressed, which is how the screen
                        // closes after a successful save.
                        AlertDialog.Builder(fragment.context!!)
                                .setMessage(activity.resources.getString(R.string.common_save_completed))
                                .setOnDismissListener { _ ->
                                    activity.onBackPressed()
                                }
                                .show()
                    }, { error: Throwable ->
                        activity.findViewById<ProgressBar>(ViewIds.site_notice_edit_progress)?.visibility = View.INVISIBLE
                        // Clearing the flag only on failure lets the user retry.
                        fragment.saving = false
                        fragment.printError(error)
                    })
        }
    }

    /**
     * The activity title is set separately in onCreateView.
     */
    override fun getTitle(): String {
        return "sites"
    }

    private lateinit var siteInfoVm: SiteInfoViewModel
    private lateinit var siteInfoObserver: Observer<Site>
    private var saving: Boolean = false
    /**
     * Stays -1 until onCreateView reads it from the arguments.
     */
    private var siteId: Int = -1
    private var siteName: String? = ""
    private var notification: String? = ""
    private var modified: String? = ""

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The activity's shared ActionMenuView is cleared first so items left by the previous
        // fragment don't pile up with the back item.
        val actionMenuView = activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view)
        actionMenuView.menu.clear()

        val actionMenu = activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view)
        inflater.inflate(R.menu.back_action_menu, actionMenu.menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        activity!!.title = resources.getString(R.string.title_site_info)

        // Scoping the model to the activity shares one SiteViewModel instance across its
        // fragments; injection must finish before the model is used.
        siteInfoVm = ViewModelProviders.of(activity!!).get(SiteInfoViewModel::class.java)
        App.getAppComponent().inject(siteInfoVm)

        // The fragment must be created with an arguments bundle; getInt returns 0 if "siteId" is
        // absent.
        siteId = arguments!!.getInt("siteId")
        siteName = arguments!!.getString("siteName")
        notification = arguments!!.getString("notification")
        modified = arguments!!.getString("modified")

        setHasOptionsMenu(true)
        // Clicks on the activity's own menu view are routed here, because that view is not this
        // fragment's options menu.
        activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view).setOnMenuItemClickListener {
            onOptionsItemSelected(it)
        }

        val view = inflater.inflate(R.layout.site_notice_edit_fragment, container, false)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_back_btn -> {
                // The keyboard is hidden before popping so it doesn't stay open over the previous
                // screen.
                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
                activity!!.supportFragmentManager.popBackStack()

                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()

        // onPause always follows onResume, so siteInfoObserver is initialized by the time it is
        // removed here.
        siteInfoVm.site.removeObserver(siteInfoObserver)

        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)

        // Restores the drawer button, edit button and drawer lock that onResume changed.
        activity?.findViewById<ImageButton>(ViewIds.drawer_btn)?.visibility = View.VISIBLE
        activity?.findViewById<TextView>(ViewIds.toolbar_edit_btn)?.visibility = View.INVISIBLE
        activity?.findViewById<DrawerLayout>(ViewIds.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun onResume() {
        super.onResume()

        // The observer removes itself on its first delivery, making it one-shot; writing the value
        // back afterwards cannot trigger it again.
        siteInfoObserver = Observer<Site> { result ->
            siteInfoVm.site.removeObserver(siteInfoObserver)
            siteInfoVm.site.value = result

            // result!! throws if the model holds a null site.
            view?.findViewById<EditText>(ViewIds.site_notice_edit_notice)?.setText(result!!.notification)
        }

        // With the activity as lifecycle owner, an existing site value is delivered once the
        // activity is active. Because onViewCreated runs first, the model's notification
        // overwrites the one taken from the arguments.
        siteInfoVm.site.observe(activity as MainActivity, siteInfoObserver)

        activity?.findViewById<ImageButton>(ViewIds.drawer_btn)?.visibility = View.INVISIBLE
        activity?.findViewById<TextView>(ViewIds.toolbar_edit_btn)?.visibility = View.VISIBLE
        // The edit button is relabeled and reused as the save trigger.
        activity?.findViewById<TextView>(ViewIds.toolbar_edit_btn)?.setText(activity!!.resources.getString(R.string.detail_share_label))
        activity?.findViewById<DrawerLayout>(ViewIds.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        activity?.findViewById<TextView>(ViewIds.toolbar_edit_btn)?.setOnClickListener(SaveNoticeListener(activity!!, fragment = this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null cached "sites" config resets navigation instead of showing the editor.
        val sites = (activity as MainActivity).getAppConfigViewModel().getCachedConfig("sites")
        // Without cached sites, clear the back stack and return to the site list
        if (sites == null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3())
        } else {
            // Only a non-empty notification argument is written into the editor; otherwise the
            // layout's initial text stays.
            if (!notification.isNullOrEmpty()) {
                view.findViewById<EditText>(ViewIds.site_notice_edit_notice)?.setText(this.notification)
            }
        }
    }
}
