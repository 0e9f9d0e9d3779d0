/*
 * Drives a paged notification list. onViewCreated sets up the adapter, an endless-scroll listener
 * that asks for the next page, and the buttons. loadNotifications fetches one page through
 * NotificationViewModel, which keeps the accumulated list and the total, and then hands the whole
 * list to the adapter. The search conditions live in fields, go to NotificationSearchFragment as
 * arguments and are copied back in onActivityResult. openLink picks the destination from
 * substrings of the link URL and fetches the site, plus the photo or document where needed, before
 * showing the screen. One CompositeDisposable holds every request and is disposed in onDestroy.
 */
package jp.evralin.dandoliworks.view.notification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Notification
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.ScheduleActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.EndlessScrollListener
import jp.evralin.dandoliworks.view.inspection.InspectionListFragment
import jp.evralin.dandoliworks.view.notification.adapter.NotificationAdapter
import jp.evralin.dandoliworks.view.placemessage.PlaceMessageDetailFragment
import jp.evralin.dandoliworks.view.sites.category.SiteDocumentCategoryFragment
import jp.evralin.dandoliworks.view.sites.document.SiteDocumentDetailFragment
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment4
import jp.evralin.dandoliworks.view.sites.photocategory.SitePhotoCategoryFragment
import jp.evralin.dandoliworks.view.sites.photodetail.SitePhotoDetailFragment
import jp.evralin.dandoliworks.viewmodel.NotificationViewModel
import jp.evralin.dandoliworks.viewmodel.PlaceMessageViewModel
import jp.evralin.dandoliworks.viewmodel.SiteDocumentViewModel2
import jp.evralin.dandoliworks.viewmodel.SiteListViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoListViewModel

/**
 * The notification list (the drawer's "notifications"): NotificationAdapter's rows, marking one or
 * all read through NotificationViewModel, the linked screen of a row, and the search screen, whose
 * conditions come back through onActivityResult and are sent with every page.
 */
class NotificationFragment : BaseViewFragment() {

    /** The screens a notification's link_url can name; NotificationAdapter shows the check button for these. */
    enum class NotificationLinkType(val label: String) {
        /**
         * Each label is matched as a substring of the link URL, not as a whole path segment.
         */
        SCHEDULES("schedules"),
        PHOTOS("photos"),
        PLACE_MESSAGES("place_messages"),
        DOCUMENTS("documents"),
        INFO("info"),
        INSPECTION("inspections")
    }

    companion object {
        /**
         * The search screen's result arrives in onActivityResult under this code.
         */
        private const val SEARCH_REQUEST = 113
    }

    /**
     * All five view models are activity-scoped, so their loaded data outlives this fragment's
     * view.
     */
    private lateinit var notificationVm: NotificationViewModel
    private lateinit var siteListVm: SiteListViewModel
    private lateinit var sitePhotoVm: SitePhotoListViewModel
    private lateinit var siteDocumentVm: SiteDocumentViewModel2
    private lateinit var placeMessageVm: PlaceMessageViewModel
    /**
     * Created with the fragment, so the same adapter and its expandedStates serve every view this
     * fragment creates.
     */
    private val notificationAdapter = NotificationAdapter()
    private val compositeDisposable by lazy { CompositeDisposable() }

    // The search conditions, as NotificationSearchFragment returns them.
    private var page = 1
    private var sortString: String? = null
    /**
     * sortPosition is only passed to and from the search screen; fetchNotifications receives
     * sortString instead.
     */
    private var sortPosition = 0
    private var keyword: String? = null
    /**
     * -1 is both the starting value and the fallback when the result carries no functionId.
     */
    private var functionId = -1
    /**
     * functionName and statusName, like sortPosition, are only passed back and forth with the
     * search screen and are not sent with a page request.
     */
    private var functionName: String? = null
    private var statusIdList: List<Int> = ArrayList()
    private var statusName: String? = null
    private var from: String? = null
    private var to: String? = null

    override fun getTitle(): String = "notifications"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.title = resources.getString(R.string.notification)
        // requireActivity throws if the fragment is detached; every view model here comes from the
        // same activity store.
        notificationVm = ViewModelProviders.of(requireActivity()).get(NotificationViewModel::class.java)
        siteListVm = ViewModelProviders.of(requireActivity()).get(SiteListViewModel::class.java)
        sitePhotoVm = ViewModelProviders.of(requireActivity()).get(SitePhotoListViewModel::class.java)
        siteDocumentVm = ViewModelProviders.of(requireActivity()).get(SiteDocumentViewModel2::class.java)
        placeMessageVm = ViewModelProviders.of(requireActivity()).get(PlaceMessageViewModel::class.java)
        // Each view model is injected before any request runs; the injection repeats on every view
        // creation.
        App.appComponent.inject(notificationVm)
        App.appComponent.inject(siteListVm)
        App.appComponent.inject(sitePhotoVm)
        App.appComponent.inject(siteDocumentVm)
        App.appComponent.inject(placeMessageVm)
        return inflater.inflate(R.layout.notification_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter needs a list before the first layout; the rows come with the first page.
        notificationAdapter.setItems(ArrayList(), 0)
        val layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.notification_list).apply {
            this.layoutManager = layoutManager
            adapter = notificationAdapter
            addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
            // The next page is asked for only while the server reports more than is loaded.
            addOnScrollListener(EndlessScrollListener(layoutManager) {
                // Example: with 40 loaded and a total of 45, page + 1 is requested; at 45 of 45
                // scrolling asks for nothing.
                if (notificationVm.getNotifications().size < notificationVm.getTotal()) loadNotifications(page + 1)
            })
        }
        notificationAdapter.setListener(object : NotificationAdapter.OnNotificationActionListener {
            override fun onReadClicked(notificationId: Int, position: Int) {
                compositeDisposable.add(notificationVm.markNotificationRead(notificationId).subscribe({
                    // Only the tapped row is redrawn, and only after the server call succeeds.
                    notificationAdapter.notifyItemChanged(position)
                }, { printError(it) }))
            }

            override fun onLinkClicked(notification: Notification) {
                openLink(notification)
            }
        })
        view.findViewById<Button>(R.id.notification_search_button).setOnClickListener { openSearch() }
        view.findViewById<Button>(R.id.notification_all_read_button).setOnClickListener {
            // After all are marked read, the list is fetched again from page 1 so every row shows
            // the change.
            compositeDisposable.add(notificationVm.markAllAsRead().subscribe({ loadNotifications(1) }, { printError(it) }))
        }
        // Each view creation starts again from page 1, clearing the view model's list.
        loadNotifications(1)
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the conditions are stored here; the next loadNotifications call sends them. A
        // cancel or a missing intent keeps the previous conditions.
        if (requestCode == SEARCH_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            sortString = data.getStringExtra("sortString")
            sortPosition = data.getIntExtra("sortPosition", 0)
            keyword = data.getStringExtra("keyword")
            functionId = data.getIntExtra("functionId", -1)
            functionName = data.getStringExtra("functionName")
            // A missing array becomes an empty list.
            statusIdList = data.getIntArrayExtra("statusIdList")?.toList() ?: ArrayList()
            statusName = data.getStringExtra("statusName")
            from = data.getStringExtra("from")
            to = data.getStringExtra("to")
        }
    }

    /** Page 1 starts the list anew; later pages are appended by the view model. */
    private fun loadNotifications(page: Int) {
        // Recorded before the request so that the error handler can see whether a later call has
        // moved page since.
        this.page = page
        if (page == 1) {
            // Clears both the view model's list and the adapter's expanded rows, so old expansion
            // states are not applied to new rows at the same positions.
            notificationVm.setNotifications(ArrayList())
            notificationAdapter.expandedStates.clear()
        }
        view?.findViewById<ProgressBar>(R.id.notification_progress)?.visibility = View.VISIBLE
        compositeDisposable.add(notificationVm.fetchNotifications(page, sortString, keyword, functionId, statusIdList, from, to)
            .subscribe({
                // A notification of another place gets no check button.
                val placeId = (activity as MainActivity).userVm.currentCrew?.place_id?.toIntOrNull() ?: 0
                notificationAdapter.setItems(notificationVm.getNotifications(), placeId)
            }, {
                printError(it)
                // A failed page is asked for again on the next scroll.
                if (this.page == page) this.page = page - 1
                view?.findViewById<ProgressBar>(R.id.notification_progress)?.visibility = View.GONE
            }, {
                // The progress bar is hidden on completion; the success handler leaves it alone.
                view?.findViewById<ProgressBar>(R.id.notification_progress)?.visibility = View.GONE
            }))
    }

    private fun openSearch() {
        val fragment = NotificationSearchFragment()
        fragment.arguments = Bundle().apply {
            putInt("page", 0)
            putString("sortString", sortString)
            putInt("sortPosition", sortPosition)
            putString("keyword", keyword)
            putInt("functionId", functionId)
            putString("functionName", functionName)
            // A Bundle holds an IntArray, not a List, so the ids are converted here and read back
            // with getIntArrayExtra.
            putIntArray("statusIdList", statusIdList.toIntArray())
            putString("statusName", statusName)
            putString("from", from)
            putString("to", to)
        }
        // The search fragment is given this fragment as its target with SEARCH_REQUEST, matching
        // the check in onActivityResult.
        fragment.setTargetFragment(this, SEARCH_REQUEST)
        (activity as MainActivity).showFragment(fragment)
    }

    private fun siteArguments(site: Site) = Bundle().apply {
        putInt("siteId", site.id)
        putString("siteName", site.name)
    }

    /** Opens the screen the link names, for the notification's site (or its place message). */
    private fun openLink(notification: Notification) {
        // A notification without a link opens nothing.
        val link = notification.linkUrl ?: return
        val mainActivity = activity as MainActivity
        val photoId = notification.mobileSearch?.photoId
        val docId = notification.mobileSearch?.docId
        // Place messages are tested first, and every later test is also a substring test, so a URL
        // holding several labels goes to its first match in this order.
        if (link.contains(NotificationLinkType.PLACE_MESSAGES.label)) {
            // The last path segment is taken as the message id; a non-number gives null, which
            // matches no message, so nothing opens.
            val id = link.substringAfterLast('/').toIntOrNull()
            compositeDisposable.add(placeMessageVm.fetchPlaceMessages().subscribe({
                // The detail screen takes the message's position in the fetched list, not its id.
                val idx = it.data.indexOfFirst { message -> message.id == id }
                if (idx != -1) {
                    mainActivity.showFragment(PlaceMessageDetailFragment().apply { arguments = Bundle().apply { putInt("position", idx) } })
                }
            }, { printError(it) }))
        } else if (link.contains(NotificationLinkType.PHOTOS.label) && photoId != null) {
            // zip emits only when both the site and the photo have arrived; if either fails,
            // printError runs and no screen opens.
            compositeDisposable.add(Observables.zip(siteListVm.fetchSite(notification.siteId), sitePhotoVm.getPhotoDetail(notification.siteId, photoId))
                .subscribe({ (site, photo) ->
                    mainActivity.showFragment(SitePhotoDetailFragment().apply {
                        arguments = siteArguments(site.data).apply {
                            putInt("statusId", photo.data.status_id)
                            putParcelable("photo", photo.data)
                            putInt("position", -1)
                            // The detail receives a one-item list that holds just this photo.
                            putParcelableArrayList("dataList", arrayListOf(photo.data))
                        }
                    })
                }, { printError(it) }))
        } else if (link.contains(NotificationLinkType.DOCUMENTS.label) && docId != null) {
            // Same pattern as the photo branch: site and document together, and a failure of
            // either shows nothing.
            compositeDisposable.add(Observables.zip(siteListVm.fetchSite(notification.siteId), siteDocumentVm.fetchDocument(notification.siteId, docId))
                .subscribe({ (site, document) ->
                    mainActivity.showFragment(SiteDocumentDetailFragment().apply {
                        arguments = siteArguments(site.data).apply {
                            // The document is position 0 of a one-item list.
                            putInt("documentPosition", 0)
                            putParcelableArrayList("documentList", arrayListOf(document))
                        }
                    })
                }, { printError(it) }))
        } else {
            compositeDisposable.add(siteListVm.fetchSite(notification.siteId).subscribe({
                val site = it.data
                // The when has no else branch, so a link matching none of the labels fetches the
                // site and then opens nothing.
                when {
                    link.contains(NotificationLinkType.SCHEDULES.label) ->
                        startActivity(Intent(context, ScheduleActivity::class.java).putExtra("siteId", site.id).putExtra("siteName", site.name))
                    link.contains(NotificationLinkType.PHOTOS.label) ->
                        mainActivity.showFragment(SitePhotoCategoryFragment().apply { arguments = siteArguments(site) })
                    link.contains(NotificationLinkType.DOCUMENTS.label) ->
                        mainActivity.showFragment(SiteDocumentCategoryFragment().apply { arguments = siteArguments(site) })
                    link.contains(NotificationLinkType.INFO.label) ->
                        mainActivity.showFragment(SiteInfoFragment4().apply {
                            // The info screen also needs the site's prime_contract_place_id, which
                            // the other screens do not receive.
                            arguments = siteArguments(site).apply { putString("primePlace", site.prime_contract_place_id) }
                        })
                    link.contains(NotificationLinkType.INSPECTION.label) ->
                        mainActivity.showFragment(InspectionListFragment().apply { arguments = siteArguments(site) })
                }
            }, { printError(it) }))
        }
    }
}
