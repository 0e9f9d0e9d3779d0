/*
 * Drives the screen that shows one site report and edits its numbered detail rows, including
 * attaching photos to rows by their number. After the view is created it reads the report through
 * the activity-scoped SiteReportViewModel, fills ReportDetailAdapter, and keeps the local
 * `report.details` list in step with the adapter on every change. Drag sorting, adding a row and
 * attaching photos all call the view model, and all are refused while its `inProcess` flag is
 * true. Photos arrive along two routes through chained activity results. Gallery images are queued
 * for background upload, and their finished uploads return through the upload view model's
 * `photoList`. Site photos come back as MediaSelection lists. Both routes end in
 * `processMediaStack`, which saves one detail at a time.
 */
package jp.evralin.dandoliworks.view.sites.report.editor

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.databinding.DataBindingUtil
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.disposables.CompositeDisposable

import java.net.URLEncoder
import java.util.Stack
import java.util.UUID

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.binding.SiteBindingBase
import jp.evralin.dandoliworks.domain.models.MediaSelection
import jp.evralin.dandoliworks.domain.models.NewReportDetail
import jp.evralin.dandoliworks.domain.models.Report
import jp.evralin.dandoliworks.domain.models.ReportDetail
import jp.evralin.dandoliworks.domain.models.SitePhoto
import jp.evralin.dandoliworks.domain.models.UpdReportDetail
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.media.MediaGalleryPickerActivity
import jp.evralin.dandoliworks.view.common.media.PhotoMultiSelectDialog
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.view.sites.report.ReportMediaImagePickerActivity
import jp.evralin.dandoliworks.view.sites.report.SitePhotoCategoryListActivity
import jp.evralin.dandoliworks.view.sites.report.SitePhotoCategorySelectActivity
import jp.evralin.dandoliworks.view.sites.report.SitePhotoPickerActivity
import jp.evralin.dandoliworks.view.sites.report.SiteReportPhotoViewActivity
import jp.evralin.dandoliworks.view.sites.report.detail.SiteReportDetailFragment
import jp.evralin.dandoliworks.view.sites.report.adapter.ReportDetailAdapter
import jp.evralin.dandoliworks.viewmodel.SitePhotoUploadViewModel as QueueViewModel
import jp.evralin.dandoliworks.viewmodel.SiteReportViewModel
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel as UserViewModel

class SiteReportFragment : BaseViewFragment() {
    companion object {
    }

    private lateinit var binding: SiteBindingBase
    private lateinit var siteReportViewModel: SiteReportViewModel
    private lateinit var queueViewModel: QueueViewModel
    private lateinit var userViewModel: UserViewModel
    private lateinit var siteReportAdapter: ReportDetailAdapter
    private lateinit var report: Report

    /**
     * Both ids stay at -1 until `onCreateView` reads them from the fragment arguments.
     */
    private var siteId: Int = -1
    private var siteName: String = ""
    private var reportId: Int = -1

    /**
     * Resolved on first use, the first upload submission; `!!` throws if the crew view model has
     * no user key at that point.
     */
    private val userId: String by lazy {
        userViewModel.getUserKey()!!
    }

    /**
     * Both flags are filled by `loadRoles` from the cached app config, and `setupDragSort` and
     * `onPhotoSelected` read them afterwards.
     */
    private var canEditReport: Boolean = false
    private var canDownloadPhotos: Boolean = false

    /**
     * Holds 4 between the image-picker result and the category-select result; `submitMediaQueue`
     * only proceeds when it still holds 4 and resets it to -1 afterwards.
     */
    private var pendingRequestCode: Int = -1
    /**
     * Picker result intents, each stored under a random UUID key that travels to
     * SitePhotoCategorySelectActivity and back, so the result for request 6 can find the images
     * chosen at request 4.
     */
    private val pendingMediaIntents: MutableMap<String, Intent?> = mutableMapOf()
    private val pendingMediaInfos: MutableMap<String, MutableMap<String, String>> = mutableMapOf()
    /**
     * Maps a URL-encoded file name to its target row number and EXIF time. It is filled in
     * `submitMediaQueue`, emptied when the gallery is opened, and drained by `buildMediaStack`
     * when uploaded photos come back.
     */
    private val mediaInfoByUrl: MutableMap<String, MediaInfo> = mutableMapOf()
    /**
     * Upload results are ignored until `loadReport` succeeds once, because `processSitePhotos`
     * reads `report`, which is lateinit.
     */
    private var isReportLoaded: Boolean = false

    /**
     * Holds every view-model subscription this fragment makes; it is disposed only in `onDestroy`,
     * so a callback can still run after the view is destroyed.
     */
    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    override fun getTitle(): String {
        return "sites"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // `arguments!!` throws if the fragment was shown without arguments; the caller must supply
        // siteId, siteName and reportId.
        siteId = arguments!!.getInt("siteId")
        siteName = arguments!!.getString("siteName")
        reportId = arguments!!.getInt("reportId")

        binding = DataBindingUtil.inflate(inflater, R.layout.site_report_fragment, container, false)
        // The view models are scoped to the activity, so other fragments in the same activity that
        // ask for them this way get the same instances, including the shared `inProcess` flag.
        siteReportViewModel = ViewModelProviders.of(activity!!).get(SiteReportViewModel::class.java)
        queueViewModel = ViewModelProviders.of(activity!!).get(QueueViewModel::class.java)
        userViewModel = ViewModelProviders.of(activity!!).get(UserViewModel::class.java)
        // The view model gets its dependencies injected here, before any of its network methods
        // are subscribed in `setupViews`.
        App.appComponent.inject(siteReportViewModel)
        binding.setViewModel(siteReportViewModel)
        binding.executePendingBindings()

        setHasOptionsMenu(true)
        // Item clicks on the activity's ActionMenuView are sent to `onOptionsItemSelected`, so the
        // back and home buttons there follow the same in-process rule as the options menu.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).setOnMenuItemClickListener(object : ActionMenuView.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                return onOptionsItemSelected(item)
            }
        })
        val drawerButton = activity?.findViewById<ImageButton>(R.id.drawer_btn)
        drawerButton?.visibility = View.VISIBLE

        return binding.root
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // Without a cached "sites" config the screen cannot read permissions, so the whole back
        // stack is popped and the site list is shown instead of this report.
        val appConfig = (activity as MainActivity).appConfigViewModel.getCachedConfig("sites")
        if (appConfig == null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3())
        } else {
            this.view?.findViewById<TextView>(R.id.site_report_name_view)?.setText(siteName)
            setupBackKeyListener(view)
            setupViews()
        }
    }

    // The back key is ignored while a request is in process
    private fun setupBackKeyListener(view: View) {
        // Key events reach only the focused view, so the root is made focusable and takes focus;
        // if a child view takes focus, this listener no longer sees the back key.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Every key event is consumed. The back action fires only on release, never on
                // press, and not while a request is in process.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        // `!!` throws if `inProcess` has never been given a value; the same holds
                        // for every other read of this flag in the fragment.
                        val inProcess = siteReportViewModel.inProcess.value!!
                        if (inProcess) return true

                        activity!!.onBackPressed()
                    }
                }
                return true
            }
        })
    }

    /**
     * The adapter must exist before `loadRoles`, which sets its `editable` flag, and the listeners
     * and observers are in place before `loadReport` starts the first request.
     */
    private fun setupViews() {
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        siteReportAdapter = ReportDetailAdapter()
        view?.findViewById<RecyclerView>(R.id.site_report_detail_list)?.let {
            it.layoutManager = layoutManager
            it.adapter = siteReportAdapter
        }

        loadRoles()
        setupListeners()
        observeViewModels()
        loadReport()
    }

    // 権限取得
    private fun loadRoles() {
        val appConfig = (activity as MainActivity).appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse
        val roles = appConfig.sites.roles
        // `!!` throws if the role field is missing. Photo download needs both the all-select role
        // and the download role; if the first is false, the second is not read.
        canEditReport = roles.site_construction_report_edit!!
        // 工事写真
        canDownloadPhotos = if (roles.site_photo_allselect!!) roles.site_photo_download!! else false
        siteReportViewModel.canEdit.set(canEditReport)
        siteReportAdapter.editable = canEditReport
    }

    private fun setupListeners() {
        setupCloseButton()
        setupDragSort()
        setupAdapterCallbacks()
        setupUploadButton()
    }

    private fun setupCloseButton() {
        view?.findViewById<TextView>(R.id.header_close_view)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Each tap flips the view model's `detailCollapsed` between true and false; the
                // cast throws if the field holds null.
                val status = siteReportViewModel.detailCollapsed.get() as Boolean
                siteReportViewModel.detailCollapsed.set(!status)
            }
        })
    }

    private fun setupDragSort() {
        // Read-only users get no ItemTouchHelper, so their rows cannot be dragged at all.
        if (!canEditReport) return

        // Up and down drags are enabled. LEFT is passed as a swipe direction, but `getSwipeDirs`
        // returns 0 for every row, so no row can be swiped and `onSwiped` never has work to do.
        val swipeDragCallback = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return 0
            }

            override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val fromPos = source.adapterPosition
                val toPos = target.adapterPosition

                // A move is refused during a request, and also when the adapter's `canSwap`
                // rejects the pair; returning false keeps the row in place.
                val inProcess = siteReportViewModel.inProcess.value!!
                if (inProcess) return false

                if (!siteReportAdapter.canSwap(fromPos, toPos)) return false

                // The local list, the adapter's notification and the adapter's own data are all
                // moved for the same pair. This keeps `report.details` index-aligned with the
                // adapter, which `getConstructionName2` and `processMediaStack` rely on.
                moveReportDetail(fromPos, toPos)
                siteReportAdapter.notifyItemMoved(fromPos, toPos)
                siteReportAdapter.moveDetail(fromPos, toPos)

                return true
            }

            // Runs once when the drag gesture ends and sends the full id order from the adapter in
            // a single call, rather than one call per intermediate move.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)

                setInProcess(true)
                compositeDisposable.add(
                    siteReportViewModel.changeDetailOrder(siteId, reportId, siteReportAdapter.getDetailIds())
                        .subscribe(
                            { result ->
                                setInProcess(false)
                                // If the server refuses the new order, the dialog reloads the
                                // report when dismissed, which discards the local order. On
                                // success the adapter only renumbers its rows, with no reload.
                                if (!result.result) {
                                    AlertDialog.Builder(context!!)
                                        .setMessage(resources.getString(R.string.error_report_detail_sort_failed))
                                        .setOnDismissListener(DialogInterface.OnDismissListener { loadReport() })
                                        .show()
                                } else {
                                    siteReportAdapter.renumberOrdinals()
                                }
                            },
                            {
                                setInProcess(false)
                                printError(it)
                            }
                        )
                )
            }
        }

        val itemTouchHelper = ItemTouchHelper(swipeDragCallback)
        itemTouchHelper.attachToRecyclerView(
            view?.findViewById<RecyclerView>(R.id.site_report_detail_list)
        )
    }

    private fun setupAdapterCallbacks() {
        siteReportAdapter.listener = object : ReportDetailAdapter.ReportDetailListener {
            override fun onItemClick(position: Int) {
                val inProcess = siteReportViewModel.inProcess.value!!
                if (inProcess) return

                val detailFragment = SiteReportDetailFragment()
                val arguments = Bundle()
                arguments.putInt("siteId", siteId)
                arguments.putString("siteName", siteName)
                arguments.putInt("reportId", reportId)
                arguments.putInt("reportPosition", position)
                // The cast throws unless `details` is a real ArrayList. The detail screen receives
                // the whole list and the tapped position.
                arguments.putParcelableArrayList("reportDetailList", report.details as ArrayList<ReportDetail>)
                detailFragment.setArguments(arguments)
                (activity as MainActivity).showFragment(detailFragment)
            }

            override fun onAddClick(ordinal: Int) {
                val inProcess = siteReportViewModel.inProcess.value!!
                if (inProcess) return

                setInProcess(true)
                // The new row copies the construction name of the row whose add button was tapped
                // (see `getConstructionName2`). The adapter's row count goes in the same slot that
                // `processMediaStack` fills with the ordinal.
                val newDetail = NewReportDetail(siteId, reportId, getConstructionName2(ordinal), null, null, siteReportAdapter.getRowCount())

                compositeDisposable.add(
                    siteReportViewModel.createReportDetail(newDetail)
                        .subscribe(
                            { result ->
                                if (!result.result) {
                                    setInProcess(false)
                                    AlertDialog.Builder(context!!)
                                        .setMessage(resources.getString(R.string.error_report_detail_create_failed))
                                        .setOnDismissListener(DialogInterface.OnDismissListener { loadReport() })
                                        .show()
                                } else {
                                    setInProcess(false)
                                    // `result.data` is turned into a JSON tree and then read back
                                    // as a ReportDetail, which converts whatever generic structure
                                    // the response holds into the typed model.
                                    val gsonResult = Gson().toJsonTree(result.data)
                                    val obj = gsonResult.asJsonObject
                                    val reportDetail = Gson().fromJson<ReportDetail>(obj, object: TypeToken<ReportDetail>(){}.type)
                                    siteReportAdapter.addDetail(reportDetail)
                                    // The created row is appended to both the adapter and the
                                    // local list, so they stay the same length.
                                    report.details.add(reportDetail)
                                }
                            },
                            {
                                setInProcess(false)
                                printError(it)
                            }
                        )
                )
            }
        }
    }

    private fun setupUploadButton() {
        view?.findViewById<FloatingActionButton>(R.id.upload_report_photo_btn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val inProcess = siteReportViewModel.inProcess.value!!
                if (inProcess) return

                showPhotoSelectDialog()
            }
        })
    }

    private fun observeViewModels() {
        // Receives the finished uploads from the background queue that `submitMediaQueue` fills.
        queueViewModel.photoList.observe(this, object : Observer<List<SitePhoto>?> {
            override fun onChanged(photoList: List<SitePhoto>?) {
                if (photoList == null) return
                if (!isReportLoaded) return

                // Both values are cleared before processing. That way a list LiveData still holds
                // is not handled again when the view is recreated; the null this sends back to
                // `onChanged` is dropped by the check above.
                queueViewModel.uploadedPhoto.value = null
                queueViewModel.photoList.value = null

                processSitePhotos(photoList)
            }
        })
        siteReportViewModel.inProcess.observe(this, object : Observer<Boolean?> {
            override fun onChanged(inProcess: Boolean?) {
                if (inProcess == null) return

                // The drawer button is disabled for as long as any request is marked in process.
                activity?.findViewById<ImageButton>(R.id.drawer_btn)?.isEnabled = !inProcess
            }
        })
    }

    private fun loadReport() {
        setInProcess(true)
        compositeDisposable.add(
            siteReportViewModel.getReport(siteId, reportId)
                .subscribe(
                    { report ->
                        setInProcess(false)

                        // This is the only place `report` is assigned, and the first success opens
                        // the upload observer through `isReportLoaded`. A reload after a failure
                        // dialog replaces the whole local list.
                        this.report = report
                        this.isReportLoaded = true

                        siteReportAdapter.label = siteName
                        bindReport(this.report)
                        siteReportAdapter.setDetails(report.details)
                    },
                    {
                        setInProcess(false)
                        printError(it)
                    }
                )
        )
    }

    /**
     * Collects the ordinals of rows that already have media. The pickers receive them as
     * `selectedNoList`, so they know which numbers are taken.
     */
    private fun getSelectedOrdinals(): List<Int> {
        val selectedOrdinals = mutableListOf<Int>()
        for (detail in report.details) {
            if (detail.media != null) {
                selectedOrdinals.add(detail.ordinal)
                Log.v("選択済番号", detail.ordinal.toString())
            }
        }
        return selectedOrdinals
    }

    private fun showPhotoSelectDialog() {
        val photoDialog = PhotoMultiSelectDialog()
        photoDialog.listener = object : PhotoMultiSelectDialog.Listener {
            override fun onCameraSelected() {
            }

            override fun onGallerySelected() {
                // A new gallery round starts with an empty map, so uploads that come back later
                // can only match files picked from this point on.
                mediaInfoByUrl.clear()
                photoDialog.dismiss()
                val intent = Intent(activity, MediaGalleryPickerActivity::class.java)
                // The gallery returns at most one image (request 3); its name and path are then
                // handed to the numbering picker in `onActivityResult`.
                intent.putExtra("limit", 1)
                intent.putExtra("includeVideo", false)
                startActivityForResult(intent, 3)
            }

            override fun onPhotoSelected() {
                photoDialog.dismiss()
                // Without download rights the user gets an error dialog, and the site photo
                // category list (request 5) is not opened.
                if (!canDownloadPhotos) {
                    val alertDialog = AlertDialog.Builder(context!!)
                    alertDialog.setMessage(resources.getString(R.string.error_report_site_photo_no_show_role))
                    alertDialog.show()
                    return
                } else {
                    var intent = Intent(activity, SitePhotoCategoryListActivity::class.java)
                    intent.putExtra("siteId", siteId)
                    intent.putExtra("siteName", siteName)
                    startActivityForResult(intent, 5)
                }
            }

            override fun onCancelled(targetFragment: DialogFragment) {

            }
        }

        // Only the gallery and site-photo choices are shown; the camera option is hidden.
        photoDialog.cameraVisible = false
        photoDialog.title = resources.getString(R.string.photo_multi_selection_title)
        photoDialog.show(activity!!.supportFragmentManager, "PhotoMultiSelectDialogFragment")
    }

    /**
     * Request codes form chains. In the gallery chain, 3 leads to 4, which leads to 6 and then
     * `submitMediaQueue`. In the site-photo chain, 5 leads to 1, which either applies the
     * selections or shows a photo through 7, and 7 returns to 1. Cancelling 1 reopens the category
     * list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var intent: Intent? = null
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    if (data == null) return
                    // The picker can ask to view a photo full size instead of returning a
                    // selection. Its paging state and selected images are forwarded so the viewer
                    // can return to the same place (see request 7 below).
                    if (data.getBooleanExtra("showPhotoDetail", false)) {
                        intent = Intent(activity, SiteReportPhotoViewActivity::class.java)
                        intent.putExtra("siteId", siteId)
                        intent.putExtra("siteName", siteName)
                        intent.putExtra("statusId", data.getIntExtra("statusId", -1))
                        intent.putExtra("photoCategoryName", data.getStringExtra("photoCategoryName"))
                        intent.putExtra("position", data.getIntExtra("position", -1))
                        intent.putExtra("currentPage", data.getIntExtra("currentPage", 0))
                        intent.putExtra("listTotal", data.getIntExtra("listTotal", 0))
                        intent.putParcelableArrayListExtra("dataList", data.getParcelableArrayListExtra<SitePhoto>("dataList"))
                        intent.putIntegerArrayListExtra("selectedImages", data.getIntegerArrayListExtra("selectedImages"))
                        startActivityForResult(intent, 7)
                        return
                    }
                    // Each MediaSelection pairs a row number (`indexNo`) with a photo. An empty or
                    // missing list changes nothing.
                    val selections = data.getParcelableArrayListExtra<MediaSelection>("images")
                    if (selections != null && selections.isNotEmpty()) {
                        processMediaSelections(selections)
                    }
                }
                3 -> {
                    if (data == null) return
                    // The single gallery image becomes input to the numbering picker, which may
                    // number up to 10 photos and is told which row numbers already have media.
                    intent = Intent(activity, ReportMediaImagePickerActivity::class.java)
                    intent.putExtra(
                        "name",
                        data.getStringExtra("name")
                    )
                    intent.putExtra(
                        "path",
                        data.getStringExtra("path")
                    )
                    intent.putExtra(
                        "limit",
                        10
                    )
                    intent.putIntegerArrayListExtra(
                        "selectedNoList",
                        ArrayList(getSelectedOrdinals())
                    )
                    startActivityForResult(intent, 4)
                }
                4 -> {
                    // The picker's result is kept under a fresh UUID. Only the key goes to the
                    // category screen, which must hand it back for request 6 to find the images.
                    val mediaKey = UUID.randomUUID().toString()
                    pendingMediaIntents.put(mediaKey, data)
                    pendingRequestCode = requestCode

                    intent = Intent(activity, SitePhotoCategorySelectActivity::class.java)
                    intent.putExtra("siteId", siteId)
                    intent.putExtra("mediaKey", mediaKey)
                    startActivityForResult(intent, 6)
                }
                5 -> {
                    // The chosen category id and name are forwarded, so the picker shows photos of
                    // that category.
                    if (data == null) return
                    intent = Intent(activity, SitePhotoPickerActivity::class.java)
                    intent.putExtra("siteId", siteId)
                    intent.putExtra("siteName", siteName)
                    intent.putExtra("statusId", data!!.getIntExtra("statusId", -1))
                    intent.putExtra("photoCategoryName", data!!.getStringExtra("photoCategoryName"))
                    val nos = ArrayList<Int>(getSelectedOrdinals())
                    intent.putIntegerArrayListExtra("selectedNoList", nos)
                    // Above 1 the picker numbers several photos (the same limit as the gallery's picker).
                    intent.putExtra("limit", 10)
                    startActivityForResult(intent, 1)
                }
                6 -> {
                    if (data == null) return
                    // The category screen returns its choice as `selectedId`, which becomes the
                    // upload's site status id; 0 is used when it is absent. `inProcess` is set
                    // before the queue call, and `submitMediaQueue` clears it on every path that
                    // does not upload.
                    val statusId = data!!.getIntExtra("selectedId", 0)
                    setInProcess(true)

                    data?.let {
                        val mediaKey = it.getStringExtra("mediaKey")
                        if (mediaKey != null) {
                            submitMediaQueue(mediaKey, statusId)
                        }
                    }
                }
            }
        } else {
            when (requestCode) {
                // Backing out of the site-photo picker, with any non-OK result, returns the user
                // to the category list instead of the report.
                1 -> {
                    intent = Intent(activity, SitePhotoCategoryListActivity::class.java)
                    intent.putExtra("siteId", siteId)
                    intent.putExtra("siteName", siteName)
                    startActivityForResult(intent, 5)
                }
                // The photo viewer is handled here for any non-OK result, which includes leaving
                // it with back. It reopens the picker with the same page, list and selection it
                // had before the viewer was shown.
                7 -> {
                    if (data == null) return
                    intent = Intent(activity, SitePhotoPickerActivity::class.java)
                    intent.putExtra("siteId", siteId)
                    intent.putExtra("siteName", siteName)
                    intent.putExtra("statusId", data.getIntExtra("statusId", -1))
                    intent.putExtra("photoCategoryName", data.getStringExtra("photoCategoryName"))
                    intent.putExtra("currentPage", data.getIntExtra("currentPage", 0))
                    intent.putExtra("listTotal", data.getIntExtra("listTotal", 0))
                    intent.putParcelableArrayListExtra("dataList", data.getParcelableArrayListExtra<SitePhoto>("dataList") as ArrayList<SitePhoto>)
                    intent.putIntegerArrayListExtra("selectedImages", data.getIntegerArrayListExtra("selectedImages"))
                    val nos = ArrayList<Int>(getSelectedOrdinals())
                    intent.putIntegerArrayListExtra("selectedNoList", nos)
                    // Above 1 the picker numbers several photos (the same limit as the gallery's picker).
                    intent.putExtra("limit", 10)
                    startActivityForResult(intent, 1)
                }
            }
        }
    }

    private fun getConstructionName2(ordinal: Int): String {
        // Ordinals are 1-based. With 3 details, ordinal 2 returns `details[1].constructionName`,
        // while 0 or 4 return "".
        if (ordinal > 0 && ordinal <= report.details.size) {
            return report!!.details[ordinal - 1].constructionName
        } else {
            return ""
        }
    }

    private fun addMediaDetails(lastOrdinal: Int, selections: ArrayList<MediaSelection>) {
        for (selection in selections) {
            val no = selection.indexNo
            // Only numbers past the current row count get placeholder rows with id -1 that carry
            // the photo. With 3 rows, selections numbered 2, 4 and 5 add placeholders for 4 and 5,
            // and row 2 is updated later instead.
            if (no > 0 && no > lastOrdinal) {
                val newDetail = ReportDetail(
                    -1,
                    reportId,
                    "",
                    no,
                    "",
                    "",
                    "",
                    false,
                    selection.media
                )
                siteReportAdapter.addTemporaryDetail(newDetail)
                report.details.add(newDetail)
            }
        }
    }

    // 選択された写真をバックグラウンドの写真アップロードキューへ追加する
    private fun submitMediaQueue(mediaKey: String, siteStatusId: Int) {
        // Proceeds only when the stored intent exists and the chain passed through request 4.
        // Otherwise the in-process flag is cleared and nothing is uploaded.
        if (pendingMediaIntents[mediaKey] != null && pendingRequestCode == 4) {
            val data = pendingMediaIntents[mediaKey]!!

            // The picker returns a list of maps from row number to local file path. An empty list
            // ends the chain without uploading and clears the pending entries.
            val images = data.getSerializableExtra("images") as ArrayList<Map<Int, String>>
            if (images.isEmpty()) {
                setInProcess(false)
                pendingRequestCode = -1
                pendingMediaIntents.remove(mediaKey)
                pendingMediaInfos.remove(mediaKey)
                return
            }

            val photos = ArrayList<String>()
            images.forEach { image ->
                image.forEach { (key, value) ->
                    photos.add(value)
                    val mediaInfo = MediaInfo()
                    mediaInfo.takenTime = formatDateTime(value)

                    // The map key is the URL-encoded last path segment. `buildMediaStack` later
                    // looks this key up by `orig_src`, so an upload only matches a row when the
                    // two strings are equal.
                    val fileName = URLEncoder.encode(value.substringAfterLast("/"), "UTF-8")
                    mediaInfo.position = key
                    mediaInfoByUrl.put(fileName, mediaInfo)
                }
            }

            // The uploads run in the background and leave `inProcess` true. Results arrive later
            // through the `photoList` observer, and `processMediaStack` clears the flag when it
            // finishes.
            queueViewModel.uploadMediaInBackground(photos, userId, siteId, siteStatusId)
        } else {
            setInProcess(false)
        }

        // Pending state is cleared after both branches, so a stored intent is used at most once.
        pendingRequestCode = -1
        pendingMediaIntents.remove(mediaKey)
        pendingMediaInfos.remove(mediaKey)
    }

    private fun formatDateTime(v: String?): String {
        if (v == null) return ""
        // The EXIF DateTime tag uses colons in both the date and the time. Only the date part's
        // colons become hyphens, and the time after the space is kept as is.
        val exif = ExifInterface(v)
        return exif.getAttribute(ExifInterface.TAG_DATETIME)?.let {
            val splits = it.split(" ")
            // This `return` leaves the whole function; the `run` block supplies "" when the file
            // has no DateTime tag.
            return splits[0].replace(":", "-") + " " + splits[1]
        } ?: run { "" }
    }

    // 現場写真のアップロードキュー処理
    private fun processSitePhotos(photoList: List<SitePhoto>) {
        // This is read before placeholders are appended, so lastOrdinal counts only saved details.
        // The last detail, if any, supplies the construction name for created rows.
        val lastOrdinal = report.details!!.size
        val constructionName = report.details.lastOrNull()?.constructionName ?: ""
        // Placeholders for numbers past the current row count are appended first. This works
        // because `buildMediaStack`, which removes matched entries from the map, runs after it.
        appendMediaDetailsAfter(lastOrdinal)
        processMediaStack(buildMediaStack(photoList), lastOrdinal, constructionName)
    }

    /**
     * Per-file data kept between queuing an upload and handling its result: `position` is the row
     * number the photo should go to, and `takenTime` is the EXIF time formatted by
     * `formatDateTime`.
     */
    class MediaInfo(
        var name: String = "",
        var position: Int = 0,
        var takenTime: String = ""
    )

    /**
     * Turns uploaded photos back into row assignments. Photos whose `orig_src` has no entry in
     * `mediaInfoByUrl` are skipped, and each matched entry is removed so it is used only once.
     */
    private fun buildMediaStack(photoList: List<SitePhoto>): Stack<MediaSelection> {
        val selections = mutableListOf<MediaSelection>()

        photoList.forEach { photo ->
            val mediaUrl = photo.media!!.orig_src
            val info = mediaInfoByUrl[mediaUrl]

            if (info != null) {
                val mediaSelection = MediaSelection(info.position, photo.media)
                selections.add(mediaSelection)
                mediaInfoByUrl.remove(mediaUrl)
            }
        }

        /**
         * The comparator sorts by descending number, and Stack pops from the end. For numbers 2, 5
         * and 3, the stack holds [5, 3, 2] and they are saved in the order 2, 3, 5.
         */
        val sortedSelections = selections.sortedWith(MediaSelectionIndexComparator())
        val stack = Stack<MediaSelection>()
        stack.addAll(sortedSelections)

        return stack
    }

    private fun appendMediaDetailsAfter(lastOrdinal: Int) {
        for (entry in mediaInfoByUrl) {
            val info = entry.value
            // Same rule as `addMediaDetails`, but the placeholders carry no media, since the
            // uploaded photo is attached when its row is created.
            if (info.position > 0 && info.position > lastOrdinal) {
                val newDetail = ReportDetail(
                    -1,
                    reportId,
                    "",
                    info.position,
                    "",
                    "",
                    "",
                    false,
                    null
                )
                siteReportAdapter.addTemporaryDetail(newDetail)
                report.details.add(newDetail)
            }
        }
    }

    // 写真レポート明細更新キュー処理
    private fun processMediaSelections(selections: ArrayList<MediaSelection>) {
        setInProcess(true)

        // 最後の明細から工事名を取得
        val constructionName = report.details.lastOrNull()?.constructionName ?: ""
        // 選択リストの最大ordinalから不足している明細を追加
        val lastOrdinal = report.details!!.size
        // The row count is read before placeholders are added, so `processMediaStack` updates
        // numbers up to this count and creates the numbers after it.
        val position = lastOrdinal
        addMediaDetails(lastOrdinal, selections)

        // Sorted by descending number so that pops from the stack handle the lowest number first
        // (see `buildMediaStack`).
        val sortedSelections = selections.sortedWith(MediaSelectionSortComparator())
        val stack = Stack<MediaSelection>()
        stack.addAll(sortedSelections)

        processMediaStack(stack, position, constructionName)
    }

    // 写真レポート非同期保存
    private fun processMediaStack(stack: Stack<MediaSelection>, lastOrdinal: Int, constructionName: String) {
        // The chain ends when the stack is empty, and only then is `inProcess` cleared; it is also
        // cleared on the first failure. Until then, every edit on the screen is refused.
        if (stack.empty()) {
            setInProcess(false)
            return
        }

        val selection = stack.pop()
        val ordinal = selection.indexNo
        val media = selection.media

        // Numbers up to `lastOrdinal` are rows that existed before this run and are updated in
        // place at index `ordinal - 1`; higher numbers are created on the server.
        val direction = ordinal <= 0 || ordinal <= lastOrdinal

        if (direction) {
            // The update copies every field of the existing row and replaces only its media.
            val item = report.details!![ordinal - 1]
            val updReportDetail = UpdReportDetail(
                siteId,
                reportId,
                item.id,
                item.ordinal,
                item.constructionName,
                item.takenDate,
                item.text,
                media
            )
            // Each save subscribes to the next one only after the previous success, so the details
            // are saved one at a time in stack order and the chain stops at the first failure.
            compositeDisposable.add(
                siteReportViewModel.updateReportDetail(updReportDetail)
                    .subscribe(
                        { result ->
                            if (result.result) {
                                val gsonResult = Gson().toJsonTree(result.data)
                                val obj = gsonResult.asJsonObject
                                val modifiedReportDetail = Gson().fromJson<ReportDetail>(obj, object: TypeToken<ReportDetail>(){}.type)
                                // The server's copy replaces the row at the same index in both the
                                // adapter and the local list.
                                siteReportAdapter.updateDetail(modifiedReportDetail, ordinal - 1)
                                report.details!![ordinal - 1] = modifiedReportDetail
                                processMediaStack(stack, lastOrdinal, constructionName)
                            } else {
                                setInProcess(false)
                                AlertDialog.Builder(context!!)
                                    .setMessage(resources.getString(R.string.error_report_detail_update_failed))
                                    .show()
                            }
                        },
                        {
                            setInProcess(false)
                            printError(it)
                        }
                    )
            )
        } else {
            // New rows take the construction name of the last detail that existed before the run,
            // and they carry the selection's number as their ordinal.
            val newReportDetail = NewReportDetail(
                siteId,
                reportId,
                constructionName,
                null,
                media,
                ordinal
            )
            compositeDisposable.add(
                siteReportViewModel.createReportDetail(newReportDetail)
                    .subscribe(
                        { result ->
                            if (result.result) {
                                val gsonResult = Gson().toJsonTree(result.data)
                                val obj = gsonResult.asJsonObject
                                val createdReportDetail = Gson().fromJson<ReportDetail>(obj, object: TypeToken<ReportDetail>(){}.type)
                                // The created row replaces the placeholder at index `ordinal - 1`.
                                // This assumes the placeholder for that number sits at that index,
                                // which holds when new numbers follow on from the old row count
                                // without gaps.
                                siteReportAdapter.replaceDetail(createdReportDetail, createdReportDetail.ordinal - 1)
                                report.details!![createdReportDetail.ordinal - 1] = createdReportDetail
                                processMediaStack(stack, lastOrdinal, constructionName)
                            } else {
                                setInProcess(false)
                                // A failed create reloads the report after the dialog is
                                // dismissed, discarding any placeholders still shown. A failed
                                // update shows its dialog without reloading.
                                AlertDialog.Builder(context!!)
                                    .setMessage(resources.getString(R.string.error_report_detail_create_failed))
                                    .setOnDismissListener(DialogInterface.OnDismissListener { loadReport() })
                                    .show()
                            }
                        },
                        {
                            setInProcess(false)
                            printError(it)
                        }
                    )
            )
        }
    }

    private fun moveReportDetail(fromPosition: Int, toPosition: Int) {
        // Removes the row, then reinserts it at the target index. From 0 to 2, [A, B, C] becomes
        // [B, C] and then [B, C, A], which matches RecyclerView's `notifyItemMoved` for adjacent
        // steps.
        val detail = report.details!![fromPosition]
        report.details!!.removeAt(fromPosition)
        report.details!!.add(toPosition, detail)
    }

    private fun bindReport(report: Report?) {
        activity?.title = report!!.name
        view?.findViewById<TextView>(R.id.site_name)?.text = siteName
        val format = resources.getString(R.string.format_include_time)
        // The header date shows the report's `modified` time, not its creation time, formatted
        // with the time-inclusive pattern.
        view?.findViewById<TextView>(R.id.site_report_created)?.text = DateFormatUtil.format(report!!.modified, format)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Both back and home simply call `onBackPressed`; while a request is in process they
            // consume the click without doing anything.
            R.id.action_back_btn -> {
                val inProcess = siteReportViewModel.inProcess.value!!
                if (inProcess) return true

                activity!!.onBackPressed()
                true
            }
            R.id.action_home_btn -> {
                // 更新中は処理を実行しない
                val inProcess = siteReportViewModel.inProcess.value!!
                if (inProcess) return true

                activity?.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing here, rather than in `onDestroyView`, lets requests finish while only the view
        // is gone. Their callbacks may then touch views or `context!!` after the view is
        // destroyed.
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // The activity's own ActionMenuView is cleared and filled with the home menu, instead of
        // the `menu` passed in, so the buttons appear in the activity's toolbar.
        activity?.findViewById<ActionMenuView?>(R.id.action_menu_view)?.menu?.clear()
        menuInflater.inflate(R.menu.home_action_menu, activity?.findViewById<ActionMenuView?>(R.id.action_menu_view)?.menu)

        super.onCreateOptionsMenu(menu, menuInflater)
    }

    /**
     * Every request path sets this flag true before starting and false on completion or error. The
     * observer in `observeViewModels` and the guards on back, drag, add, tap and upload all read
     * it.
     */
    private fun setInProcess(inProcess: Boolean) {
        siteReportViewModel.inProcess.value = inProcess
    }

    /**
     * Orders by descending `indexNo`, which makes the stack in `processMediaSelections` pop the
     * lowest number first. The cast throws if T is not a MediaSelection.
     */
    private class MediaSelectionSortComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int = compareValues((b as MediaSelection).indexNo, (a as MediaSelection).indexNo)
    }

    /**
     * Uses the same descending `indexNo` order as MediaSelectionSortComparator; `buildMediaStack`
     * uses it for the upload route.
     */
    private class MediaSelectionIndexComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int = compareValues((b as MediaSelection).indexNo, (a as MediaSelection).indexNo)
    }
}
