/*
 * Shows a scrolling list of place log entries and, when one is tapped, opens the matching
 * schedule, photo, message, document or info screen. All view models are taken from the host
 * activity, so the loaded logs and their counters in PlaceLogViewModel outlive this fragment's
 * view. The first load happens in onViewCreated, later pages are fetched by an endless scroll
 * listener and appended to the adapter, and taps go through loadLogDetail. Every Rx subscription
 * is collected in one CompositeDisposable that is disposed in onDestroy, just before the place log
 * view model is reset.
 */
package jp.evralin.dandoliworks.view.placelog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.widget.ActionMenuView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.ScheduleActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.EndlessScrollListener
import jp.evralin.dandoliworks.view.placelog2.PlaceLogAdapter
import jp.evralin.dandoliworks.view.placemessage.PlaceMessageDetailFragment
import jp.evralin.dandoliworks.view.sites.category.SiteDocumentCategoryFragment
import jp.evralin.dandoliworks.view.sites.document.SiteDocumentDetailFragment
import jp.evralin.dandoliworks.view.sites.info.SiteInfoFragment4
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment
import jp.evralin.dandoliworks.view.sites.photocategory.SitePhotoCategoryFragment
import jp.evralin.dandoliworks.view.sites.photodetail.SitePhotoDetailFragment
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.PlaceLogViewModel
import jp.evralin.dandoliworks.viewmodel.PlaceMessageViewModel
import jp.evralin.dandoliworks.viewmodel.SiteDocumentViewModel2
import jp.evralin.dandoliworks.viewmodel.SitePhotoListViewModel
import jp.evralin.dandoliworks.viewmodel.SiteListViewModel

class PlaceLogFragment : BaseViewFragment() {
  companion object {}

  private lateinit var placeLogVm: PlaceLogViewModel
  private lateinit var placeLogAdapter: PlaceLogAdapter
  private lateinit var siteListVm: SiteListViewModel
  private lateinit var sitePhotoVm: SitePhotoListViewModel
  private lateinit var siteDocumentVm: SiteDocumentViewModel2
  private lateinit var placeMessageVm: PlaceMessageViewModel
  private lateinit var appConfigVm: AppConfigViewModel
  /**
   * Collects every fetch subscription made by this fragment; it is disposed only in onDestroy, and
   * the success and error callbacks reach the layout through view?, so they do nothing once the
   * view is gone.
   */
  private val compositeDisposable by lazy {
    CompositeDisposable()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Activity scope means each call returns the same view model instance to any fragment of this
    // activity, so fetched state is kept when this fragment's view is rebuilt.
    appConfigVm = ViewModelProviders.of(activity!!)[AppConfigViewModel::class.java]
    placeLogVm = ViewModelProviders.of(activity!!)[PlaceLogViewModel::class.java]
    siteListVm = ViewModelProviders.of(activity!!)[SiteListViewModel::class.java]
    sitePhotoVm = ViewModelProviders.of(activity!!)[SitePhotoListViewModel::class.java]
    siteDocumentVm = ViewModelProviders.of(activity!!)[SiteDocumentViewModel2::class.java]
    placeMessageVm = ViewModelProviders.of(activity!!)[PlaceMessageViewModel::class.java]

    // Inject viewModel dependencies.
    App.appComponent.inject(placeLogVm)
    // Injection is repeated every time the view is created, on the same activity-scoped instances.
    App.appComponent.inject(siteListVm)
    App.appComponent.inject(sitePhotoVm)
    App.appComponent.inject(siteDocumentVm)
    App.appComponent.inject(placeMessageVm)

    // Set fragment options menu.
    setHasOptionsMenu(true)

    // Set up views.
    activity?.let {
      it.title = it.resources.getString(R.string.title_place_log)
      // The drawer button is hidden and the drawer locked closed; nothing in this fragment undoes
      // either.
      it.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE
      it.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    // The options menu is inflated into the activity's own ActionMenuView rather than the
    // framework menu, so its clicks have to be routed here by hand.
    activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).setOnMenuItemClickListener {
      onOptionsItemSelected(it)
    }

    return inflater.inflate(R.layout.place_log_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // With no cached "sites" config, passing null with POP_BACK_STACK_INCLUSIVE pops the whole
    // back stack before the site list is shown.
    if (appConfigVm.getCachedConfig("sites") == null) {
      val mainActivity = activity as MainActivity
      mainActivity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
      mainActivity.showFragment(SiteListFragment())
    } else {
      view.findViewById<ProgressBar>(R.id.place_log_progress)?.visibility = View.VISIBLE

      // There are three cases: if totalCount is null, the list is built from whatever the view
      // model already holds; if it is -1, one page is fetched first; any other value reuses the
      // held logs without a fetch.
      placeLogVm.totalCount.get()?.let {
        if (it != -1) {
          setupRecyclerView()
        } else {
          compositeDisposable.add(
            placeLogVm.fetchPlaceLogs()
            .subscribe({
              setupRecyclerView()
            }, {
              // On a failed first fetch the spinner is hidden and the list is never set up.
              view?.findViewById<ProgressBar>(R.id.place_log_progress)?.visibility = View.GONE
              printError(it)
            })
          )
        }
      } ?: run {
        setupRecyclerView()
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Disposing before reset stops pending fetch callbacks from touching the view model after it
    // is reset.
    compositeDisposable.dispose()
    placeLogVm.reset()
  }

  /**
   * Builds a new adapter on every call and stores it in the field, because loadPlaceLogs appends
   * pages to that field. The adapter is seeded with the view model's current logs.
   */
  private fun setupRecyclerView() {
    view?.findViewById<ProgressBar>(R.id.place_log_progress)?.visibility = View.GONE

    val placeLogAdapter = PlaceLogAdapter().also {
      this.placeLogAdapter = it
    }

    val layoutManager = LinearLayoutManager(context)

    // The listener calls loadPlaceLogs when scrolling nears the end, which fetches the next page.
    val scrollListener = EndlessScrollListener(layoutManager) {
      loadPlaceLogs()
    }

    view?.findViewById<RecyclerView>(R.id.place_log_list)?.let {
      it.setHasFixedSize(true)
      it.layoutManager = layoutManager
      it.adapter = placeLogAdapter
      it.addItemDecoration(DividerItemDecoration(it.context, LinearLayoutManager.VERTICAL))
      // This is a one-time snapshot: later pages reach the adapter only through addItems.
      placeLogAdapter.setItems(placeLogVm.getPlaceLogs())
      // Clearing first keeps a second setup on the same RecyclerView from stacking two scroll
      // listeners that would each trigger fetches.
      it.clearOnScrollListeners()
      it.addOnScrollListener(scrollListener)
    }

    // Each click forwards the item id, its log type string and an optional public id to
    // loadLogDetail.
    placeLogAdapter.listener = object : PlaceLogAdapter.ItemClickListener {
      override fun onItemClick(id: Int, logType: String, publicId: Int?) {
        loadLogDetail(id, logType, publicId)
      }
    }
  }

  /**
   * Shows the spinner and appends each emitted page's data to the current adapter. The spinner is
   * hidden on error or on completion, but not on each emission.
   */
  private fun loadPlaceLogs() {
    view?.findViewById<ProgressBar>(R.id.place_log_progress)?.visibility = View.VISIBLE

    compositeDisposable.add(
      placeLogVm.fetchPlaceLogs().subscribe({ logs ->
        placeLogAdapter.addItems(logs.data)
      }, {
        view?.findViewById<ProgressBar>(R.id.place_log_progress)?.visibility = View.GONE
        printError(it)
      }, {
        view?.findViewById<ProgressBar>(R.id.place_log_progress)?.visibility = View.GONE
      })
    )
  }

  /**
   * The menu passed in is left untouched: the activity's ActionMenuView is cleared and refilled
   * with only the back action.
   */
  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    // Appends options menu items for this fragment.
    val menuView = activity!!.findViewById<ActionMenuView>(R.id.action_menu_view)
    menuView.menu.clear()

    val actionMenuView = activity!!.findViewById<ActionMenuView>(R.id.action_menu_view)
    inflater.inflate(R.menu.back_action_menu, actionMenuView.menu)
    super.onCreateOptionsMenu(menu, inflater)
  }

  /**
   * The back action is delegated to the activity's back handling; any other item falls through to
   * the base class.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.action_back_btn -> {
        activity!!.onBackPressed()
        return true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun getTitle(): String {
    return "sites"
  }

  /**
   * Dispatches on the log type string compared with PlaceLogKind values; a type matching none of
   * them does nothing. For most kinds id is used as a site id, but for place messages it is a
   * message id.
   */
  private fun loadLogDetail(id: Int, logType: String, publicId: Int?) {
    if (logType == PlaceLogAdapter.PlaceLogKind.SCHEDULES.value) {
      // Schedules open as a separate activity, carrying the site's id and name from the fetched
      // site rather than the raw id.
      compositeDisposable.add(siteListVm.fetchSite(id).subscribe({ data ->
        val intent = Intent(context, ScheduleActivity::class.java)
        intent.putExtra("siteId", data.data.id)
        intent.putExtra("siteName", data.data.name)
        this.startActivity(intent)
      }, {
        printError(it)
      }))
    } else if (logType == PlaceLogAdapter.PlaceLogKind.PHOTOS.value) {
      // Without a public id, only the site's photo category screen can be opened.
      if (publicId == null) {
        compositeDisposable.add(siteListVm.fetchSite(id).subscribe({ data ->
          val frag = SitePhotoCategoryFragment()
          val bundle = Bundle()
          bundle.putInt("siteId", data.data.id)
          bundle.putString("siteName", data.data.name)
          frag.arguments = bundle
          (activity as MainActivity).showFragment(frag)
        }, {
          printError(it)
        }))
      } else {
        // zip emits once both the site and the photo detail have arrived, paired as (site, photo);
        // an error from either goes to the error handler.
        compositeDisposable.add(
          Observables.zip(
            siteListVm.fetchSite(id),
            sitePhotoVm.getPhotoDetail(id, publicId),
            { site, photo ->
              site to photo
            }
          ).subscribe({

            // A photo response without data falls back to the category screen for that site.
            if (it.second.data == null) {
              val frag = SitePhotoCategoryFragment()
              val bundle = Bundle()
              bundle.putInt("siteId", it.first.data.id)
              bundle.putString("siteName", it.first.data.name)
              frag.arguments = bundle
              (activity as MainActivity).showFragment(frag)
              return@subscribe
            }

            val frag = SitePhotoDetailFragment()

            val bundle = Bundle()
            // The site id comes from the photo's own site_id, while the name comes from the site
            // response.
            bundle.putInt("siteId", it.second.data.site_id)
            bundle.putInt("statusId", it.second.data.status_id)
            bundle.putString("siteName", it.first.data.name)
            bundle.putParcelable("photo", it.second.data)
            // The detail screen gets a one-item list holding just this photo, with position -1.
            bundle.putInt("position", -1)
            bundle.putParcelableArrayList("dataList", arrayListOf(it.second.data))

            frag.arguments = bundle

            (activity as MainActivity).showFragment(frag)
          }, {
            printError(it)
          })
        )
      }
    } else if (logType == PlaceLogAdapter.PlaceLogKind.PLACE_MESSAGES.value) {
      compositeDisposable.add(placeMessageVm.fetchPlaceMessages().subscribe({
        // All place messages are fetched to find the tapped message's index, which the detail
        // screen receives as "position"; for example, a tapped id found third in the list gives
        // position 2.
        val idx = it.data.indexOfFirst { message -> message.id == id }

        // No message with this id means no navigation and no error shown.
        if (idx == -1) {
          return@subscribe
        }

        val frag = PlaceMessageDetailFragment()
        val bundle = Bundle()
        bundle.putInt("position", idx)
        frag.arguments = bundle
        (activity as MainActivity).showFragment(frag)
      }, {
        printError(it)
      }))
    } else if (logType == PlaceLogAdapter.PlaceLogKind.DOCUMENTS.value) {
      if (publicId == null) {
        compositeDisposable.add(siteListVm.fetchSite(id).subscribe({ data ->
          val frag = SiteDocumentCategoryFragment()
          val bundle = Bundle()
          bundle.putInt("siteId", data.data.id)
          bundle.putString("siteName", data.data.name)
          frag.arguments = bundle
          (activity as MainActivity).showFragment(frag)
        }, {
          printError(it)
        }))
      } else {
        compositeDisposable.add(
          Observables.zip(
            siteListVm.fetchSite(id),
            siteDocumentVm.fetchDocument(id, publicId),
            { site, document ->
              site to document
            }
          ).subscribe({
            val frag = SiteDocumentDetailFragment()
            val bundle = Bundle()
            bundle.putInt("siteId", it.first.data.id)
            bundle.putString("siteName", it.first.data.name)
            // Position 0 points at the only entry in the one-item document list built below.
            bundle.putInt("documentPosition", 0)
            bundle.putParcelableArrayList("documentList", arrayListOf(it.second))
            frag.arguments = bundle
            (activity as MainActivity).showFragment(frag)
          }, {
            printError(it)
          })
        )
      }
    } else if (logType == PlaceLogAdapter.PlaceLogKind.INFO.value) {
      compositeDisposable.add(siteListVm.fetchSite(id).subscribe({ data ->
        val frag = SiteInfoFragment4()
        val bundle = Bundle()
        bundle.putInt("siteId", data.data.id)
        bundle.putString("siteName", data.data.name)
        // The site's prime_contract_place_id string is passed on under the "primePlace" key.
        bundle.putString("primePlace", data.data.prime_contract_place_id)
        frag.arguments = bundle
        (activity as MainActivity).showFragment(frag)
      }, {
        printError(it)
      }))
    }
  }
}
