/*
 * Builds the menu screen for one site, whose id, name and primePlace arrive as fragment arguments
 * in onCreateView. onViewCreated first checks the cached "sites" config, then loads the site
 * through an Rx stream. Once the stream completes, a one-shot LiveData observer stores the notice
 * text and fills in the notice and info tiles. Config roles decide which other tiles are shown.
 * Each tile opens another fragment through MainActivity.showFragment with a Bundle carrying the
 * site id and name, and the schedule tile starts ScheduleActivity instead. The observer is dropped
 * in onPause, and the subscription and layout listener are released in onDestroy.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.ActionMenuView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import io.reactivex.disposables.Disposable

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.ScheduleActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.inspection.InspectionListFragment
import jp.evralin.dandoliworks.view.sites.category.SiteDocumentCategoryFragment
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.view.sites.photocategory.SitePhotoCategoryFragment
import jp.evralin.dandoliworks.view.sites.report.editor.SiteReportSummaryFragment
import jp.evralin.dandoliworks.viewmodel.InspectionViewModel
import jp.evralin.dandoliworks.viewmodel.SiteViewModel as SiteInfoViewModel

/**
 * Depends on onCreateView running before onViewCreated, because siteId, siteName and the view
 * models are only set there.
 */
class SiteInfoFragment4: BaseViewFragment() {
    /**
     * Scoped to the activity, so other fragments of MainActivity share this instance and its site
     * LiveData.
     */
    private             lateinit    var     siteInfoVm:                 SiteInfoViewModel
    /**
     * Also activity-scoped; its inspectionData is reset to null every time this fragment's view is
     * created.
     */
    private             lateinit    var     inspectionViewModel:        InspectionViewModel
    /**
     * Stays null until the load stream completes, so onPause has nothing to remove before then.
     */
    private                         var     siteObserver:               Observer<Site>? = null
    private                         var     site:                       Site? = null
    private                         var     subscription:               Disposable? = null
    /**
     * Holds -1 until onCreateView reads the "siteId" argument.
     */
    private                         var     siteId:                     Int = -1
    private                         var     siteName:                   String? = ""
    /**
     * Stays empty until a site is observed; a null or empty value shows site_message_none instead.
     */
    private                         var     notification:               String? = ""
    private                         var     modified:                   String = ""
    private                         var     primePlace:                 String? = null
    /**
     * Kept so onDestroy can unregister the listener; it is set in the same call that assigns
     * globalLayoutListener.
     */
    private                         var     noticeTreeObserver:         ViewTreeObserver? = null
    private                 lateinit    var     globalLayoutListener:   ViewTreeObserver.OnGlobalLayoutListener




    /**
     * Runs both after a successful load and in the error path, so the info tile works even when
     * loading failed.
     */
    private fun bindInfoContainer() {
        val loading: ProgressBar? = view?.findViewById(R.id.site_info_progress)
        loading?.visibility = View.INVISIBLE
        val container: LinearLayout? = view?.findViewById(R.id.site_info_container)
        // The Bundle is built at click time, so it carries whatever siteId, siteName and
        // primePlace hold then.
        container?.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("siteId", this.siteId)
            bundle.putString("siteName", this.siteName)
            bundle.putString("primePlace", this.primePlace)
            // Inside apply, this is the new fragment, so the outer activity must be reached
            // through this@SiteInfoFragment4.
            SiteInfoFragment5().apply {
                arguments = bundle
                (this@SiteInfoFragment4.activity as MainActivity).showFragment(this)
            }
        }
    }

    /**
     * Called only from the site observer, after notification and modified have been copied from
     * the loaded Site.
     */
    private fun bindNotice() {
        val loading: ProgressBar? = view?.findViewById(R.id.site_notice_progress)
        loading?.visibility = View.INVISIBLE

        val siteNameLabel: TextView? = view?.findViewById(R.id.site_name_view)
        siteNameLabel?.text = this.siteName
        val notice: TextView? = view?.findViewById(R.id.site_notice)
        if (this.notification.isNullOrEmpty()) {
            notice?.text = resources.getString(R.string.site_message_none)
        } else {
            notice?.text = this.notification
        }
        val noticeButton: Button? = view?.findViewById(R.id.site_notice_button)
        // The detail screen gets the full notification field, because the five-line cut below only
        // changes the TextView's text.
        noticeButton?.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("siteId", this.siteId)
            bundle.putString("siteName", this.siteName)
            bundle.putString("notification", this.notification)
            bundle.putString("modified", this.modified)
            SiteNoticeDetailFragment().apply {
                arguments = bundle
                (this@SiteInfoFragment4.activity as MainActivity).showFragment(this)
            }
        }

        val noticeLabel: TextView? = view?.findViewById(R.id.site_notice)
        this.noticeTreeObserver = noticeLabel?.viewTreeObserver
        // Once laid out, cut the notice down to five lines followed by "..."
        this.globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // getLineEnd(4) gives the offset just past the fifth line. If that is 200, characters
            // 0 to 196 are kept and "..." is added, so the dots take the place of the last three
            // characters.
            if (view?.findViewById<TextView>(R.id.site_notice) != null && view?.findViewById<TextView>(R.id.site_notice)!!.lineCount > 5) {
                val line5_end = view?.findViewById<TextView>(R.id.site_notice)?.layout?.getLineEnd(4)
                val text5row = view?.findViewById<TextView>(R.id.site_notice)?.text?.subSequence(0, line5_end!! - 3)
                val text = "$text5row..."
                view?.findViewById<TextView>(R.id.site_notice)?.text = text

            }
            (view?.findViewById(R.id.site_notice) as? TextView)?.viewTreeObserver?.removeOnGlobalLayoutListener(this.globalLayoutListener)
        }
        this.noticeTreeObserver?.addOnGlobalLayoutListener(this.globalLayoutListener)
    }

    override fun getTitle(): String {
        return "sites"
    }

    /**
     * Fills the activity's ActionMenuView rather than the menu passed in: it clears that menu and
     * inflates back_action_menu into it.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val menu2: ActionMenuView? = activity?.findViewById(R.id.action_menu_view)
        if (menu2 != null) {
            val menu3: Menu? = menu2.menu
            menu3?.clear()
        }
        val menu4: Menu? = activity?.findViewById<ActionMenuView>(R.id.action_menu_view)?.menu
        inflater.inflate(R.menu.back_action_menu, menu4)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup ?, savedInstanceState: Bundle?): View? {
        activity!!.title = resources.getString(R.string.title_site)
        // The view model is fetched before it is injected, so its dependencies are in place before
        // loadSite is called in onViewCreated.
        this.siteInfoVm = ViewModelProviders.of(activity!!).get(SiteInfoViewModel::class.java)
        App.appComponent.inject(this.siteInfoVm)
        setHasOptionsMenu(true)
        // The back item lives in the activity's view, not in this fragment's menu, so its clicks
        // have to be routed here by hand.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).setOnMenuItemClickListener {
            onOptionsItemSelected(it)
        }
        // Throws if the fragment was shown without arguments.
        this.siteId = arguments!!.getInt("siteId")
        this.siteName = arguments!!.getString("siteName")
        this.primePlace = arguments!!.getString("primePlace")
        this.inspectionViewModel = ViewModelProviders.of(activity!!).get(InspectionViewModel::class.java)
        // Because the view model is activity-scoped, this clears the value for every screen that
        // reads it.
        this.inspectionViewModel.inspectionData.value = null
        return inflater.inflate(R.layout.site_info_main_menu_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the load's callbacks from reaching this fragment once it is destroyed.
        this.subscription?.dispose()
        // The safe call skips evaluating the lateinit listener when bindNotice never ran.
        this.noticeTreeObserver?.removeOnGlobalLayoutListener(this.globalLayoutListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Hands the back item to the activity and reports it handled; any other id goes to the
            // superclass.
            R.id.action_back_btn -> activity?.onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // The observer's owner is the activity, not this fragment, so it has to be removed by hand
        // if it has not fired yet.
        this.siteObserver?.let { this.siteInfoVm.site.removeObserver(it) }
    }

    override fun onResume() {
        super.onResume()
        activity?.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a cached config, go back to the site list
        if ((activity as MainActivity).appConfigViewModel.getCachedConfig("sites") == null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3())
            // Skips the site load and all tile binding.
            return
        }
        // onNext writes the data into the shared LiveData, and onComplete attaches the observer
        // afterwards. Since LiveData hands its latest value to a new active observer, the observer
        // receives that data.
        this.subscription = this.siteInfoVm.loadSite(this.siteId).subscribe({ x: ListResponseData<Site> ->
            this.siteInfoVm.site.value = x.data
        }, { err: Throwable ->
            printError(err)
            // bindNotice is not called on error, so the notice keeps its layout text while the
            // info tile is still bound.
            view?.findViewById<ProgressBar>(R.id.site_notice_progress)?.visibility = View.INVISIBLE
            bindInfoContainer()
        }, {
            this.siteObserver = object: Observer<Site> {
                override fun onChanged(t: Site?) {
                    // The observer removes itself first, so it handles exactly one value per
                    // registration.
                    this@SiteInfoFragment4.siteInfoVm.site.removeObserver(this@SiteInfoFragment4.siteObserver!!)
                    // Throws if the LiveData holds null.
                    this@SiteInfoFragment4.site = t!!
                    this@SiteInfoFragment4.notification = t.notification
                    this@SiteInfoFragment4.modified = t.modified
                    bindNotice()
                    bindInfoContainer()
                }
            }
            this.siteInfoVm.site.observe(activity as MainActivity, this.siteObserver!!)
        })

        // The photo tile is always bound, whatever the config says.
        val photoContainer: LinearLayout = requireView().findViewById(R.id.site_photo_container)
        photoContainer.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("siteId", this.siteId)
            bundle.putString("siteName", this.siteName)
            SitePhotoCategoryFragment().apply {
                arguments = bundle
                (this@SiteInfoFragment4.activity as MainActivity).showFragment(this)
            }
        }
        val siteAppConfig: SitesAppConfigResponse = (activity as MainActivity).appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse
        // The non-null assertion throws if the role is missing. True shows and binds the document
        // tile; false hides it with GONE.
        if (siteAppConfig.sites.roles.site_document_show!!) {
            val documentContainer: LinearLayout = requireView().findViewById(R.id.site_document_container)
            documentContainer.visibility = View.VISIBLE
            documentContainer.setOnClickListener(View.OnClickListener {
                val bundle = Bundle()
                bundle.putInt("siteId", this.siteId)
                bundle.putString("siteName", this.siteName)
                SiteDocumentCategoryFragment().apply {
                    arguments = bundle
                    (this@SiteInfoFragment4.activity as MainActivity).showFragment(this)
                }
            })
        } else {
            val documentContainer: LinearLayout = requireView().findViewById(R.id.site_document_container)
            documentContainer.visibility = View.GONE
        }

        val siteAppConfig2: SitesAppConfigResponse = (activity as MainActivity).appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse
        // Follows the same rule as the document tile, here for site_construction_report_show.
        if (siteAppConfig2.sites.roles.site_construction_report_show!!) {
            val reportContainer: LinearLayout = requireView().findViewById(R.id.report_container)
            reportContainer.visibility = View.VISIBLE
            reportContainer.setOnClickListener(View.OnClickListener {
                val bundle = Bundle()
                bundle.putInt("siteId", this.siteId)
                bundle.putString("siteName", this.siteName)
                SiteReportSummaryFragment().apply {
                    arguments = bundle
                    (this@SiteInfoFragment4.activity as MainActivity).showFragment(this)
                }
            })
        } else {
            val reportContainer: LinearLayout = requireView().findViewById(R.id.report_container)
            reportContainer.visibility = View.GONE
        }
        val siteAppConfig3: SitesAppConfigResponse = (activity as MainActivity).appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse
        // frame3 is shown only when inspection_option and roles.inspection are both true; for
        // example, option true with role false hides it.
        if (!(siteAppConfig3.inspection_option && ((activity as MainActivity).appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse).sites.roles.inspection!!)) {
            requireView().findViewById<FrameLayout>(R.id.frame3)?.visibility = View.GONE
        } else {
            requireView().findViewById<FrameLayout>(R.id.frame3)?.visibility = View.VISIBLE
        }

        // The listener is bound even when frame3 has been hidden.
        val checkSheetContainer: LinearLayout? = requireView().findViewById(R.id.check_sheet_container)
        checkSheetContainer?.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("siteId", this.siteId)
            bundle.putString("siteName", this.siteName)
            InspectionListFragment().apply {
                arguments = bundle
                (this@SiteInfoFragment4.activity as MainActivity).showFragment(this)
            }
        }
        val scheduleAppConfig: SitesAppConfigResponse = (activity as MainActivity).appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse
        // A schedule_option of 0 or 3 hides frame4. Any other value, such as 1, leaves frame4 as
        // laid out and binds its cell.
        if (scheduleAppConfig.schedule_option == 0 || ((activity as MainActivity).appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse).schedule_option == 3) {
            requireView().findViewById<FrameLayout>(R.id.frame4)?.visibility = View.GONE
        } else {
            val cellContainer: LinearLayout? = requireView().findViewById(R.id.cell_container)
            cellContainer?.setOnClickListener {
                // Opens a separate activity rather than a fragment, passing the site id and name
                // as intent extras.
                val intent = Intent(context, ScheduleActivity::class.java)
                intent.putExtra("siteId", this.siteId)
                intent.putExtra("siteName", this.siteName)
                startActivity(intent)
            }
        }
    }
}
