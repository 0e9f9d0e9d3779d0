/*
 * Shows one photo or video at a time from a list passed in the launching intent, with its
 * metadata, and lets the user step through that list with previous and next buttons that wrap
 * around. onCreate copies the intent extras into fields, sets up and injects the view models,
 * starts loading app config and then calls setupViews. Each bind sets the text fields at once and
 * launches a UI coroutine that shows either a video frame, a Glide-loaded image or an
 * equirectangular panorama decoded on another coroutine. The back button and the back key both
 * finish with a canceled result that carries the list and paging extras back. All methods share
 * photos and position, so position must be a valid index before any bind.
 */
package jp.evralin.dandoliworks.view.sites.report

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.vr.sdk.widgets.common.TrackingSensorsHelper
import com.google.vr.sdk.widgets.pano.VrPanoramaView
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.io.FileInputStream
import java.net.URL
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.SitePhoto
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil
import jp.evralin.dandoliworks.view.sites.photodetail.PhotoViewDialogFragment
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoViewModel
import kotlinx.android.synthetic.main.site_report_photo_detail_list.*
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.isActive

class SiteReportPhotoViewActivity : AppCompatActivity() {
    private lateinit var siteReportPhotoVm: SitePhotoViewModel
    private lateinit var appConfigViewModel: AppConfigViewModel

    /**
     * Holds the UI coroutine started by the latest bind and is reassigned on every navigation.
     */
    private var mediaJob: Job? = null
    /**
     * Cancelled before each new panorama decode, so that an earlier photo's decode fails its
     * isActive check and does not replace the newer image.
     */
    private var panoramaJob: Job? = null
    private var isInspection = false
    private var siteId: Int = -1
    private var siteName: String? = ""
    private var statusId: Int = -1
    /**
     * Index into photos that every bind, click and media load reads; the -1 default applies only
     * when the intent has no position extra.
     */
    private var position = -1
    private var photoCategoryName: String? = ""
    private var photos: List<SitePhoto> = ArrayList()

    /**
     * Created lazily on first use in onCreate and disposed in onDestroy.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }

    private fun setupViews() {
        site_name_view?.text = siteName

        bindPhotoDetails()
        setupPhotoClickListener()
        setupBackButton()
    }

    /**
     * Media loading is deferred to a UI coroutine while the text fields are filled at once; the
     * video frame is hidden here and updateMediaViews may show it again.
     */
    private fun bindPhotoDetails() {
        val photo = photos[position]
        mediaJob = launch(UI) { updateMediaViews() }
        site_video_frame?.visibility = View.GONE

        file_name?.text = photo.media.orig_src
        file_desc?.text = photo.desc
        creator?.text = photo.created_crew_name
        created_at?.text = DateFormatUtil.formatter(photo.created, resources.getString(R.string.date_format_long))
        file_size?.text = photo.media.file_size
        // A null original_date shows "-" instead of a formatted date.
        shooting_at?.text =
                if (photo.original_date == null) {"-"} else {DateFormatUtil.formatter(photo.original_date, resources.getString(R.string.date_format_long))}
        site_photo_detail_message_view?.visibility = View.GONE
        // Editor and modification time are only filled in when the photo has a non-empty
        // modification time; otherwise they are cleared.
        if(!photo.modified.isNullOrEmpty()) {
            editor?.text = photo.modified_crew_name
            modified_at?.text = DateFormatUtil.formatter(photo.modified!!, resources.getString(R.string.date_format_long))
        } else {
            editor?.text = ""
            modified_at?.text = ""
        }
    }

    /**
     * A file_type containing "movie" shows the video frame and hides the image; any other type
     * does the reverse. panorama_view is only touched above API 18, the same gate loadMedia uses.
     */
    private fun updateMediaViews() {
        val isVideo = photos[position].media.file_type.contains("movie")
        site_video_frame.visibility = if (isVideo) View.VISIBLE else View.INVISIBLE
        site_photo.visibility = if (isVideo) View.INVISIBLE else View.VISIBLE
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // This reads media.is_equirectangular, while loadMedia chooses its branch from the
            // photo's own is_equirectangular.
            panorama_view.visibility = if (photos[position].media.is_equirectangular == true) View.VISIBLE else View.INVISIBLE
        }

        media_loading.visibility = View.VISIBLE
        loadMedia()
    }

    private fun loadMedia() {
        val photo = photos[position]
        panorama_message.visibility = View.GONE
        if(photo.is_equirectangular == true) {
            val trackingSensorsHelper = TrackingSensorsHelper(getPackageManager())
            // Tracking counts as supported if real sensors are present or the testing flag for the
            // stereo button is set.
            val isTrackingSupported = trackingSensorsHelper.areTrackingSensorsAvailable() || trackingSensorsHelper.showStereoModeButtonForTesting()
            // For example, on API 18 the message is shown, and because 18 is not above
            // JELLY_BEAN_MR2 the Glide branch below loads the photo as a flat image.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !isTrackingSupported) {
                panorama_message.visibility = View.VISIBLE
            }
        }
        if(photo.is_equirectangular == true && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            panorama_view.visibility = View.VISIBLE
            site_photo.visibility = View.INVISIBLE
            val options = VrPanoramaView.Options()
            panoramaJob?.cancel()
            // Opening a file or URL stream cannot run on the UI thread, so the decode runs in a
            // separate coroutine.
            panoramaJob = launch {
                try {
                    val uri = photo.media.src
                    // Paths under /storage are local files; anything else is fetched as a URL
                    val bitmap = if(uri.indexOf("/storage") == 0) {
                        FileInputStream(File(uri)).use { BitmapFactory.decodeStream(it) }
                    } else {
                        URL(uri).openStream().use { BitmapFactory.decodeStream(it) }
                    }
                    if (isActive) {
                        panorama_view.loadImageFromBitmap(bitmap, options)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            site_photo.visibility = View.VISIBLE
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                panorama_view.visibility = View.INVISIBLE
            }

            // Loads into site_photo with a 1000-pixel override width, automatic disk caching, a
            // cross-fade and the splash drawable as placeholder.
            GlideApp.with(this)
                    .load(photos[position].media.src)
                    .override(1000, 0)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.ic_splash)
                    .into(site_photo)
        }
        // The spinner is hidden as soon as the loads are started, not when they complete.
        media_loading.visibility = View.INVISIBLE
    }

    private fun setupPhotoClickListener() {
        setupNavigationButtons()

        // A tap opens the full-size dialog with the current source and isTemporary set to false.
        site_photo?.setOnClickListener {
            val bundle = Bundle().apply {
                putString("imageUri", photos[position].media.src)
                putBoolean("isTemporary", false)
            }
            val photoViewDialog = PhotoViewDialogFragment()
            photoViewDialog.arguments = bundle
            photoViewDialog.show(supportFragmentManager, "photoView")
        }
    }

    private fun setupNavigationButtons() {
        previous_button?.setOnClickListener {
            position = computePreviousIndex()
            bindPhotoDetails()
        }

        next_button?.setOnClickListener {
            position = computeNextIndex()
            bindPhotoDetails()
        }
    }

    /**
     * Wraps to the last item. With 5 photos, position 0 gives 4.
     */
    private fun computePreviousIndex(): Int {
        if (position == 0)
            return (photos.size - 1)

        return position - 1
    }

    /**
     * Wraps to the first item. With 5 photos, position 4 gives 5 >= 5, so the result is 0.
     */
    private fun computeNextIndex(): Int {
        if ((position + 1) >= photos.size)
            return 0

        return position + 1
    }

    /**
     * Finishes with RESULT_CANCELED but still returns statusId, category, list and paging data.
     * currentPage, listTotal and selectedImages are passed through unchanged from the launching
     * intent. The cast works because photos holds the ArrayList read from the intent or the
     * initial ArrayList.
     */
    private fun setupBackButton() {
        modal_back_btn?.setOnClickListener {
            val intent = Intent()
            intent.putExtra("statusId", statusId)
            intent.putExtra("photoCategoryName", photoCategoryName)
            intent.putExtra("currentPage", getIntent().getIntExtra("currentPage", 0))
            intent.putExtra("listTotal", getIntent().getIntExtra("listTotal", 0))
            intent.putParcelableArrayListExtra("dataList", photos as ArrayList<SitePhoto>)
            intent.putIntegerArrayListExtra("selectedImages", getIntent().getIntegerArrayListExtra("selectedImages"))

            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }
    }

    /**
     * The extras must be read before setupViews, because binding indexes photos by position. The
     * view models must be injected before loadAppConfig is called on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.site_report_photo_detail_list)

        isInspection = getIntent().getBooleanExtra("is_inspection", false)
        val titleString = resources.getString(if(isInspection){R.string.title_site_inspection} else R.string.title_site_report)
        modal_title?.text = titleString
        siteId = getIntent().getIntExtra("siteId", -1)
        siteName = getIntent().getStringExtra("siteName")
        statusId = getIntent().getIntExtra("statusId", -1)
        photoCategoryName = getIntent().getStringExtra("photoCategoryName")
        position = getIntent().getIntExtra("position", -1)
        photos = getIntent().getParcelableArrayListExtra<SitePhoto>("dataList")

        siteReportPhotoVm = ViewModelProviders.of(this).get(SitePhotoViewModel::class.java)
        appConfigViewModel = ViewModelProviders.of(this).get(AppConfigViewModel::class.java)
        App.appComponent.inject(siteReportPhotoVm)
        App.appComponent.inject(appConfigViewModel)

        // The config result is not used on this screen, and errors are only printed.
        val disposable = appConfigViewModel.loadAppConfig("sites")
                .subscribe({},
                        { e -> e.printStackTrace() })
        compositeDisposable.add(disposable)

        setupViews()
    }

    /**
     * Clearing disposes the pending subscriptions, and dispose then rejects any later additions.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }

    /**
     * The back key builds the same result as modal_back_btn and then still passes the event to
     * super, after finish has already been requested.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                val intent = Intent()
                intent.putExtra("statusId", statusId)
                intent.putExtra("photoCategoryName", photoCategoryName)
                intent.putExtra("currentPage", getIntent().getIntExtra("currentPage", 0))
                intent.putExtra("listTotal", getIntent().getIntExtra("listTotal", 0))
                intent.putParcelableArrayListExtra("dataList", photos as ArrayList<SitePhoto>)
                intent.putIntegerArrayListExtra("selectedImages", getIntent().getIntegerArrayListExtra("selectedImages"))

                setResult(Activity.RESULT_CANCELED, intent)
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
