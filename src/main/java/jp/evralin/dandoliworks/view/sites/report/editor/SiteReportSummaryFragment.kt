/*
 * Shows a site's report summaries in a vertical list with pull-to-refresh, plus a floating action
 * menu for creating a new report. onCreateView reads the site id and name from the arguments,
 * binds the activity-scoped view model and wires the toolbar's action menu. onViewCreated then
 * either goes back to the site list when no "sites" config is cached, or fills the screen.
 * Summaries arrive from the view model as an Rx stream whose subscriptions are collected in
 * compositeDisposable and released in onDestroy. Selecting a summary or tapping the create button
 * puts siteId and siteName in a Bundle and hands a new fragment to MainActivity.showFragment,
 * while fabMenuOpen carries the menu state between click handlers and animation callbacks.
 */
package jp.evralin.dandoliworks.view.sites.report.editor

import androidx.fragment.app.FragmentManager
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.CompositeDisposable

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.binding.SiteReportBinding
import jp.evralin.dandoliworks.domain.models.SiteReportSummary
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.view.sites.report.SiteReportCreateFragment
import jp.evralin.dandoliworks.view.sites.report.adapter.SiteReportSummaryAdapter
import jp.evralin.dandoliworks.viewmodel.SiteReportSummaryViewModel

import kotlinx.android.synthetic.main.site_report_summary_fragment.*

class SiteReportSummaryFragment : BaseViewFragment() {
    private lateinit var binding: SiteReportBinding
    private lateinit var siteReportSummaryVm: SiteReportSummaryViewModel
    private lateinit var siteReportSummaryAdapter: SiteReportSummaryAdapter
    // Holds the last list delivered by loadSummaries; it is assigned and read only inside that
    // success callback.
    private lateinit var reportSummaryList: List<SiteReportSummary>
    // True while the add-report container is meant to be shown; toggled by the menu button and
    // reset by openReportEditor.
    private var fabMenuOpen = false
    // Stays -1 until onCreateView reads the "siteId" argument; Bundle.getInt gives 0 if the key is
    // absent.
    private var siteId: Int = -1
    private var siteName: String? = ""
    // Created on the first subscription; once onDestroy disposes it, RxJava disposes any
    // disposable added later right away.
    private val compositeDisposable by lazy { CompositeDisposable() }

    // Each call starts a fresh request and replaces the adapter's data on success; an error is
    // only printed, so the list already shown stays.
    private fun loadSummaries() {
        val disposable = siteReportSummaryVm.loadReportSummaries(siteId)
            .subscribe({ summaries ->
                reportSummaryList = summaries
                siteReportSummaryAdapter.setSummaries(reportSummaryList)
            }, { err ->
                printError(err)
            })
        compositeDisposable.add(disposable)
    }

    // The adapter must be created before setupAdapterListener sets its listener and before
    // loadSummaries passes it data, since both read the lateinit field.
    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        site_report_summary_list.layoutManager = layoutManager
        siteReportSummaryAdapter = SiteReportSummaryAdapter()
        site_report_summary_list.adapter = siteReportSummaryAdapter
        setupAdapterListener()
        setupSwipeRefresh()
        loadSummaries()
    }

    private fun setupAdapterListener() {
        siteReportSummaryAdapter.listener = object :
            SiteReportSummaryAdapter.OnSummarySelectedListener {
            override fun onSummarySelected(reportId: Int, name: String) {
                val args = Bundle().apply {
                    putInt("siteId", siteId)
                    putString("siteName", siteName)
                    putInt("reportId", reportId)
                }
                // SiteReportFragment gets the same site keys as the create screen plus the chosen
                // reportId.
                val fragment = SiteReportFragment().apply { arguments = args }
                (activity as MainActivity).showFragment(fragment)
            }
        }
    }

    private fun setupSwipeRefresh() {
        site_report_summary_list_swipe_container.setOnRefreshListener {
            // The spinner is stopped at once rather than when loading ends, so it never reflects
            // the request's progress.
            site_report_summary_list_swipe_container.isRefreshing = false
            loadSummaries()
        }
    }

    // Click handlers are attached only when the cached sites config grants
    // site_construction_report_edit; otherwise both buttons stay inert. The cast throws if the
    // cached value is not a SitesAppConfigResponse, and the !! throws if the flag is null.
    private fun setupFabMenu() {
        val sitesAppConfigResponse =
            (activity as MainActivity).appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse
        if (sitesAppConfigResponse.sites.roles.site_construction_report_edit!!) {
            siteReportSummaryVm.busy.set(true)
            fab_create_report?.apply {
                setOnClickListener {
                    openReportEditor()
                }
            }
            report_fab_menu?.apply {
                setOnClickListener {
                    // The flag is flipped before animating so that the close animation's end
                    // callback sees the current state.
                    if (!fabMenuOpen) {
                        fabMenuOpen = true
                        animateFabOpen()
                    } else {
                        fabMenuOpen = false
                        animateFabClose()
                    }
                }
            }
        }
    }

    // The container is made visible at alpha 0 first, so it fades in while sliding up 250px as the
    // menu button spins once clockwise. All three run together for 300 ms, and the icon becomes
    // ic_close at the end.
    private fun animateFabOpen() {
        val fabAnimation =
            ObjectAnimator.ofFloat(report_fab_menu, "rotation", 0F, 360F)
        fab_add_report_container?.visibility = View.VISIBLE
        fab_add_report_container?.alpha = 0f
        val translateAnim = ObjectAnimator.ofFloat(
            fab_add_report_container,
            "translationY", 250F, 0F
        )
        val alphaAnim =
            ObjectAnimator.ofFloat(fab_add_report_container, "alpha", 0f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.apply {
            duration = 300L
            playTogether(fabAnimation, translateAnim, alphaAnim)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    report_fab_menu?.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_close,
                            null
                        )
                    )
                }
            })
            start()
        }
    }

    // Mirrors animateFabOpen: the button spins counter-clockwise while the container slides down
    // 250px and fades out over 300 ms.
    private fun animateFabClose() {
        val fabAnimation =
            ObjectAnimator.ofFloat(report_fab_menu, "rotation", 0F, -360F)
        val translateAnim = ObjectAnimator.ofFloat(
            fab_add_report_container,
            "translationY", 0F, 250F
        )
        val alphaAnim =
            ObjectAnimator.ofFloat(fab_add_report_container, "alpha", 1f, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.apply {
            duration = 300L
            playTogether(fabAnimation, translateAnim, alphaAnim)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Rechecked at the end, so if the menu is reopened during the 300 ms close,
                    // the container is not hidden afterwards.
                    if (!fabMenuOpen) {
                        // INVISIBLE keeps the container's layout space, unlike GONE.
                        fab_add_report_container?.visibility = View.INVISIBLE
                    }
                    report_fab_menu?.apply {
                        setImageDrawable(
                            ResourcesCompat.getDrawable(
                                this@SiteReportSummaryFragment.resources,
                                R.drawable.ic_hamburger,
                                null
                            )
                        )
                    }
                }
            })
            start()
        }
    }


    private fun openReportEditor() {
        val args = Bundle().apply {
            putInt("siteId", siteId)
            putString("siteName", siteName)
        }
        val fragment = SiteReportCreateFragment().apply { arguments = args }
        // The menu is marked closed and its close animation started before switching fragments, so
        // the container ends up hidden.
        fabMenuOpen = false
        animateFabClose()
        (activity as MainActivity).showFragment(fragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.let {
            it.title = resources.getString(R.string.title_site_report_summary_list)
        }
        // arguments!! throws if the fragment was created without arguments; getString may return
        // null, hence the nullable siteName.
        siteId = arguments!!.getInt("siteId")
        siteName = arguments!!.getString("siteName")

        binding =
            DataBindingUtil.inflate(inflater, R.layout.site_report_summary_fragment, container, false)
        // Scoped to the activity, so the same instance is returned while the activity lives, even
        // across recreations of this fragment.
        siteReportSummaryVm = ViewModelProviders.of(activity!!).get(SiteReportSummaryViewModel::class.java)
        App.appComponent.inject(siteReportSummaryVm)
        binding.viewModel = siteReportSummaryVm
        binding.executePendingBindings()

        setHasOptionsMenu(true)
        // Clicks on the activity's ActionMenuView are routed to this fragment's
        // onOptionsItemSelected.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).setOnMenuItemClickListener {
            onOptionsItemSelected(it)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val mainActivity = activity as MainActivity
        // setupFabMenu needs the cached sites config, so without it the whole back stack is popped
        // and the site list is shown instead.
        if (null == mainActivity.appConfigViewModel.getCachedConfig("sites")) {
            mainActivity.backStackManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            mainActivity.showFragment(SiteListFragment3())
        } else {
            site_report_name_view.text = siteName
            setupRecyclerView()
            setupFabMenu()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears and inflates home_action_menu into the activity's ActionMenuView rather than into
        // the menu passed in.
        activity?.findViewById<ActionMenuView>(R.id.action_menu_view)?.menu?.clear()
        inflater.inflate(R.menu.home_action_menu, activity?.findViewById<ActionMenuView>(R.id.action_menu_view)?.menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button acts as a back press.
            R.id.action_home_btn -> {
                activity?.onBackPressed()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear drops current subscriptions, and dispose then marks the container unusable for
        // later additions.
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }

    override fun getTitle(): String {
        // Always returns the fixed string "sites".
        return "sites"
    }

    companion object {
    }
}
