/*
 * Shows a site's photos in a three-column grid, lets the user pick some, and returns the choice to
 * the launching screen as an activity result. onCreate reads every setting and any already-loaded
 * photo page from the intent, then builds the adapter before the load, listener and observer steps
 * that use it. Photos move from SitePhotoViewModel.photos into the adapter through a LiveData
 * observer, and swipe-to-refresh clears the adapter and reloads through the view model. The select
 * button, the photo detail callback and the back button each finish the activity with their own
 * result bundle.
 */
package jp.evralin.dandoliworks.view.sites.report

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Media
import jp.evralin.dandoliworks.domain.models.MediaSelection
import jp.evralin.dandoliworks.domain.models.SitePhoto
import jp.evralin.dandoliworks.view.sites.report.adapter.SitePhotoPickerAdapter
import jp.evralin.dandoliworks.viewmodel.SitePhotoViewModel
import kotlinx.android.synthetic.main.site_report_photo_grid_activity.*

class SitePhotoPickerActivity : AppCompatActivity() {
    private lateinit var siteReportPhotoViewModel: SitePhotoViewModel
    private lateinit var sitePhotoGridAdapter: SitePhotoPickerAdapter

    private var listTotal: Int = 0
    private var currentPage: Int = 0
    private var photoList: List<SitePhoto>? = null

    // Grid positions restored from the "selectedImages" extra; they are pushed to the adapter
    // again on every non-null photos emission.
    private var selectedImages: MutableList<Int>? = null
    // Assigned only when the "selectedNoList" extra is present, yet setupViews reads it whenever
    // limit is above 1, so those callers must supply the extra or setupViews throws.
    private lateinit var selectedNoList: List<Int>

    private var siteId: Int = -1
    private var siteName: String? = ""
    private var statusId: Int = -1
    private var photoCategoryName: String? = ""
    private var limit: Int = 1
    private var fixedNo: Int = -1
    private var isInspection: Boolean = false

    private val compositeDisposable by lazy { CompositeDisposable() }
    // Filled from the "upLoadattachment_id" extra and handed to the adapter on each photos
    // emission.
    private val upLoadAttachmentIds = arrayListOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.site_report_photo_grid_activity)
        siteId = intent.getIntExtra("siteId", -1)
        siteName = intent.getStringExtra("siteName")
        statusId = intent.getIntExtra("statusId", -1)
        photoCategoryName = intent.getStringExtra("photoCategoryName")
        // An absent extra yields 0, not the field's default of 1. The value picks the adapter mode
        // (above 1 versus otherwise) and, separately, the result format (exactly 1 versus
        // otherwise), so 0 gets the single-mode adapter but returns getSelections.
        limit = intent.getIntExtra("limit", 0)
        intent.getIntegerArrayListExtra ("selectedNoList")?.let { selectedNoList = it.toList() }
        fixedNo = intent.getIntExtra("fixedNo", -1)
        val upLoadattachment = intent.getIntegerArrayListExtra("upLoadattachment_id")
        upLoadattachment?.let { upLoadAttachmentIds.addAll(it) }
        isInspection = intent.getBooleanExtra("is_inspection", false)
        val modalTitle =  when (isInspection) {
            true -> R.string.title_site_inspection
            false -> R.string.title_site_report
        }
        val title = resources.getString(modalTitle)
        modal_title.text = title
        listTotal = intent.getIntExtra("listTotal", 0)
        currentPage = intent.getIntExtra("currentPage", 0)
        photoList = intent.getParcelableArrayListExtra("dataList")
        selectedImages = intent.getIntegerArrayListExtra("selectedImages")
        // The injector fills the view model's members before any of the setup calls below use it.
        siteReportPhotoViewModel = ViewModelProviders.of(this).get(SitePhotoViewModel::class.java)
        App.appComponent.inject(siteReportPhotoViewModel)

        // setupViews must run first because it creates sitePhotoGridAdapter, which the later calls
        // use.
        setupViews()
        loadInitialPhotos()
        setupListeners()
        observePhotos()
        setupCloseButton()
    }

    // Display width in pixels, divided by the three grid columns to size thumbnails.
    private fun getScreenWidth(): Int {
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        return size.x
    }

    private fun observePhotos() {
        val photos = siteReportPhotoViewModel.photos
        // Dropping earlier observers stops the adapter being updated twice if this method runs
        // again.
        photos.removeObservers(this)
        photos.observe(this, Observer { dataList ->
            if (dataList == null) return@Observer
            // Selections and attachment ids are set before setItems, so the new items are bound
            // with them already in place.
            selectedImages?.let {
                sitePhotoGridAdapter.setSelectedPositions(it)
            }
            sitePhotoGridAdapter.setAttachmentIds(upLoadAttachmentIds)
            sitePhotoGridAdapter.setItems(dataList)
        })
    }

    private fun setupCloseButton() {
        modal_back_btn?.setOnClickListener {
            val res = Intent()
            // Cancels with an empty intent, so the caller gets no extras.
            setResult (Activity.RESULT_CANCELED , res)
            finish()
        }
    }

    private fun setupViews() {
        site_name_view.text = siteName
        site_report_photo_category_label.text = photoCategoryName

        // For example, a 1080 px wide display gives 360 px thumbnails, one per column.
        var imageViewWidth = getScreenWidth() / 3
        var layoutManager = GridLayoutManager(this, 3)

        // When limit is above 1, the adapter receives the reserved indexes. Otherwise it receives
        // no reserved indexes but gets fixedNo and limit as caps.
        sitePhotoGridAdapter = when (limit > 1) {
            true -> { SitePhotoPickerAdapter(
                    context = this,
                    thumbnailSize = imageViewWidth,
                    reservedIndexes = selectedNoList
            ) }
            false -> { SitePhotoPickerAdapter(
                    context = this,
                    thumbnailSize = imageViewWidth,
                    reservedIndexes = null,
                    fixedLimit = fixedNo,
                    limit = limit
            ) }
        }
        site_photo_grid?.let {
            it.adapter = sitePhotoGridAdapter
            it.layoutManager = layoutManager
        }
    }

    private fun loadInitialPhotos() {
        // Reuse the list handed over by the caller instead of fetching the first page again
        photoList?.let {
            // Hands the caller's total, page and list to the view model, so the grid starts from
            // the data passed in.
            siteReportPhotoViewModel.onPhotosLoaded(listTotal, currentPage, it)
        } ?: run {
            progressBar.visibility = View.VISIBLE
            // The first load asks for page 1 explicitly, whereas fetchPhotos relies on loadPhotos'
            // own default.
            val getPhotoDisposable = siteReportPhotoViewModel.loadPhotos(siteId, statusId, 1).subscribe(
                    {
                        // The emitted value is ignored; the grid changes only through the photos
                        // observer.
                        progressBar.visibility = View.GONE
                    },
                    { error ->
                        progressBar.visibility = View.GONE
                        showFetchFailedToast()
                    }
            )
            // Kept so onDestroy can cancel the request if the screen closes while loading.
            compositeDisposable.add(getPhotoDisposable)
        }
    }

    private fun showFetchFailedToast() {
        Toast.makeText(this, resources.getText(R.string.error_report_fetch_site_photo_failed), Toast.LENGTH_SHORT).show()
    }

    private fun fetchPhotos() {
        // Emptying the adapter and its index counter first means the reload starts from the first
        // item instead of appending.
        sitePhotoGridAdapter.clear()
        sitePhotoGridAdapter.resetNextIndex()

        progressBar.visibility = View.VISIBLE
        val getPhotoDisposable = siteReportPhotoViewModel.loadPhotos(siteId, statusId).subscribe(
                {
                    progressBar.visibility = View.GONE
                },
                { error ->
                    progressBar.visibility = View.GONE
                    showFetchFailedToast()
                }
        )
        compositeDisposable.add(getPhotoDisposable)
    }

    private fun setupSelectButton() {
        select_photo_button?.setOnClickListener {
            val res = Bundle()
            if (isInspection) {
                // Inspection callers receive photo ids, not media objects.
                val data: ArrayList<Int?> = sitePhotoGridAdapter.getSelectedIds() as ArrayList<Int?>
                res.putIntegerArrayList("site_photo_ids", data)
            } else {
                when (limit != 1) {
                    // Multi-pick returns MediaSelection objects, while a limit of exactly 1
                    // returns the selected Media.
                    true -> {res.putParcelableArrayList("images", sitePhotoGridAdapter.getSelections() as ArrayList<MediaSelection>)}
                    false -> {res.putParcelableArrayList("images", sitePhotoGridAdapter.getSelectedMedia() as ArrayList<Media?>)}
                }
            }
            val resIntent = Intent()
            resIntent.putExtras(res)
            setResult (Activity.RESULT_OK , resIntent)
            finish()
        }
    }

    private fun setupSwipeRefresh() {
        site_photo_grid_swipe_container?.setOnRefreshListener {
            // The pull indicator is cleared at once; progressBar shows the reload instead.
            site_photo_grid_swipe_container?.isRefreshing = false
            fetchPhotos()
        }
    }

    private fun setupListeners() {
        setupSelectButton()
        setupAdapterCallbacks()
        setupSwipeRefresh()
    }

    private fun setupAdapterCallbacks() {
        sitePhotoGridAdapter.listener = object : SitePhotoPickerAdapter.Listener {
            override fun onSelectionChanged(count: Int) {
                // The select bar is visible only while at least one photo is chosen.
                select_photo_button_area?.visibility = when (count > 0) {
                    true -> View.VISIBLE
                    false -> View.GONE
                }
            }
            // Instead of opening a detail screen here, this returns RESULT_OK with
            // "showPhotoDetail" and the same keys onCreate reads, so the caller holds enough state
            // to open the picker again.
            override fun onDetailClicked(index: Int) {
                val res = Bundle()
                res.putBoolean("showPhotoDetail", true)
                res.putInt("siteId", siteId)
                res.putString("siteName", siteName)
                res.putInt("statusId", statusId)
                res.putString("photoCategoryName", photoCategoryName)
                res.putInt("position", index)
                // Page and total come from the view model, so they include any pages loaded since
                // launch.
                res.putInt("currentPage", siteReportPhotoViewModel.page)
                res.putInt("listTotal", siteReportPhotoViewModel.total2)

                val photoList: ArrayList<SitePhoto>? = siteReportPhotoViewModel.photos.value as ArrayList<SitePhoto>
                res.putParcelableArrayList("dataList", photoList)
                res.putIntegerArrayList("selectedImages", sitePhotoGridAdapter.getSelectedPositionList() as ArrayList<Int>)
                val resIntent = Intent()
                resIntent.putExtras(res)
                setResult (Activity.RESULT_OK , resIntent)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the view model's page counter to 0, the same value onCreate falls back to when
        // "currentPage" is absent.
        siteReportPhotoViewModel.page = 0
        // Clearing cancels pending loads; disposing also makes later additions get disposed
        // immediately.
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }
}
