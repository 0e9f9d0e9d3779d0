/*
 * Shows one site's name and notice taken from its arguments, then replaces the notice with the one
 * from the activity-scoped view model's site LiveData while resumed. onCreateView reads the
 * arguments and wires the activity's ActionMenuView. onViewCreated then needs a cached "sites" app
 * config: without one it resets to the site list, and with one it binds the views. onResume
 * attaches a one-shot site observer and onPause detaches it. The config's site_message_edit role
 * decides whether the button opens SiteInfoFragment6 or is hidden.
 */
package jp.evralin.dandoliworks.view.sites.info

import androidx.fragment.app.FragmentManager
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.viewmodel.SiteViewModel as SiteInfoViewModel
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment

/**
 * Shows one site's notice; edit access passes the same four argument keys to the notice editor,
 * SiteInfoFragment6.
 */
class SiteNoticeDetailFragment : BaseViewFragment() {
    /**
     * Set from arguments in onCreateView; Bundle.getInt gives 0, not -1, when "siteId" is missing.
     */
    private var siteId: Int = -1
    private var siteName: String? = ""
    /**
     * Starts as the argument value and is overwritten by the observed site's notification, which
     * the edit button then passes on.
     */
    private var notification: String? = ""
    private var modified: String? = ""

    override fun getTitle(): String {
        return "sites"
    }

    /**
     * Assigned only when onViewCreated finds a cached "sites" config; bindNotice, its only reader,
     * runs only then.
     */
    private lateinit var siteAppConfig: SitesAppConfigResponse
    private lateinit var siteInfoVm: SiteInfoViewModel
    private lateinit var siteInfoObserver: Observer<Site>

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The ActionMenuView belongs to the activity, so it is cleared first to drop any existing
        // items before the back menu is inflated into it.
        activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view).menu.clear()

        activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view).let {
            inflater.inflate(
                R.menu.back_action_menu, it.menu
            )
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity!!.title = resources.getString(R.string.title_site_info)

        siteInfoVm =
            ViewModelProviders.of(activity!!).get(SiteInfoViewModel::class.java)
        // Scoped to the activity, so any fragment asking with this activity gets this same view
        // model and its site LiveData.
        App.appComponent.inject(this.siteInfoVm)

        arguments!!.also { // Fragment の初期化用引数を読み込む
            siteId = it.getInt("siteId") // siteId の設定
            siteName = it.getString("siteName") // siteName の設定
            notification = it.getString("notification") // notification の設定
            modified = it.getString("modified") // modified の設定
        }
        // Without this the options-menu callback above is not invoked for this fragment.
        setHasOptionsMenu(true)

        // ActionMenuView のリスナーセット
        activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view)
            .setOnMenuItemClickListener { item ->
                onOptionsItemSelected(item)
            }
        return inflater.inflate(R.layout.site_notice_detail_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_back_btn -> {
                // 戻るボタンが押されたら
                activity!!.supportFragmentManager.popBackStack()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        activity?.findViewById<ImageButton>(ViewIds.drawer_btn)?.visibility =
            View.INVISIBLE
        activity?.findViewById<DrawerLayout>(ViewIds.drawer_layout)
            ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

        // Handles one emission per resume: it unregisters itself before setValue writes the same
        // site back, so that write cannot dispatch into it again.
        siteInfoObserver = Observer {
            this.siteInfoVm.site.removeObserver(this.siteInfoObserver)
            this.siteInfoVm.site.setValue(it)
            this.notification = it?.notification
            // A null site or an empty notice shows site_message_none instead of a blank view.
            if(this.notification.isNullOrEmpty()) {
                view?.findViewById<TextView>(ViewIds.site_notice_detail_notice)?.text = resources.getString(R.string.site_message_none)
            }else {
                view?.findViewById<TextView>(ViewIds.site_notice_detail_notice)?.text = it!!.notification
            }
        }
        // The activity is the lifecycle owner, so the observer would outlive this fragment's view;
        // onPause removes it explicitly.
        this.siteInfoVm.site.observe(activity as MainActivity, this.siteInfoObserver)

    }

    override fun onPause() {
        super.onPause()
        this.siteInfoVm.site.removeObserver(this.siteInfoObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no cached "sites" config the whole back stack is cleared and the site list shown;
        // siteAppConfig stays unset and bindNotice is skipped.
        if((activity as MainActivity).appConfigViewModel.getCachedConfig("sites") == null){
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment())
        }else {
            siteAppConfig =
                (activity as MainActivity).appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse

            bindNotice()
        }
    }

    /**
     * Runs in onViewCreated, before onResume's observer, so it first shows the argument values,
     * which the observer may then replace.
     */
    private fun bindNotice() {
        view?.findViewById<TextView>(ViewIds.site_notice_detail_site_name)?.also {
            it.text = this.siteName
        }
        if(this.notification.isNullOrEmpty()) {
            view?.findViewById<TextView>(ViewIds.site_notice_detail_notice)?.also {
                it.text = resources.getString(R.string.site_message_none)
            }
        }else{
            view?.findViewById<TextView>(ViewIds.site_notice_detail_notice)?.also {
                it.text = this.notification
            }
        }
        // The role flag must be non-null here; true wires the button to the editor, false hides it
        // with INVISIBLE, which keeps its layout space.
        if(siteAppConfig.sites.roles.site_message_edit!!) {
            view?.findViewById<Button>(ViewIds.site_notice_detail_button)?.also {
                it.setOnClickListener {
                    (activity as MainActivity).also {
                        it.showFragment(
                            SiteInfoFragment6().also {
                                it.arguments = Bundle().also {
                                    it.putInt("siteId", this.siteId)
                                    it.putString("siteName", this.siteName)
                                    it.putString("notification", this.notification)
                                    it.putString("modified", this.modified)
                                }
                            }
                        )
                    }
                }
            }
        }else{
            view?.findViewById<Button>(ViewIds.site_notice_detail_button)?.also {
                it.visibility = View.INVISIBLE
            }
        }
    }
}
