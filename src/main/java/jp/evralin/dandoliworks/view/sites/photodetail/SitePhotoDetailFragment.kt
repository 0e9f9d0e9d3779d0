/*
 * Shows one site photo or video in full with its details, and lets the user edit its comment,
 * delete it, download it or step to the neighbouring item in the list it was opened from.
 * onCreateView reads the site, photo, index and whole list from the arguments and gets the view
 * models. onViewCreated then needs the cached "sites" config; without it the back stack is cleared
 * and the site list is shown instead. With it, button visibility is set, checkStoragePermission
 * binds details, media and listeners, and observePhotos re-binds whenever the activity-scoped
 * photo list changes. A comment edit goes out to CommentActivity with request code 1 and comes
 * back through onActivityResult; subscriptions and the media job are torn down in onDestroy.
 */
package jp.evralin.dandoliworks.view.sites.photodetail

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.vr.sdk.widgets.common.TrackingSensorsHelper
import com.google.vr.sdk.widgets.pano.VrPanoramaView

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.net.URL

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.binding.PhotoDetailBinding
import jp.evralin.dandoliworks.domain.models.SitePhoto
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseDownloadFragment
import jp.evralin.dandoliworks.view.common.comment.CommentActivity
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import jp.evralin.dandoliworks.view.common.helpers.FullscreenVideoPlayer
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel as MediaViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoViewModel2 as ObserverViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoListViewModel
import jp.evralin.dandoliworks.viewmodel.SitePhotoUploadViewModel as UploadQueueViewModel
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel as UserViewModel
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil

/**
 * Download handling is shared with BaseDownloadFragment, which receives downloadReceiver through
 * getDownloadReceiver and supplies confirmDownload, getDownloadId and downloadManager.
 */
class SitePhotoDetailFragment : BaseDownloadFragment() {

    private lateinit var binding: PhotoDetailBinding
    /**
     * Fragment-scoped, so comment updates and deletes are tied to this screen only.
     */
    private lateinit var sitePhotoVm: SitePhotoListViewModel
    private lateinit var mediaVm: MediaViewModel
    /**
     * Activity-scoped, so the photo list and selected photo are shared with other screens of the
     * same activity.
     */
    private lateinit var observerVm: ObserverViewModel
    private lateinit var userVM: UserViewModel
    private lateinit var queueVm: UploadQueueViewModel
    private lateinit var siteAppConfig: SitesAppConfigResponse
    /**
     * The item on screen; replaced by setCurrentPhoto and edited in place by updateComment.
     */
    private lateinit var photo: SitePhoto
    /**
     * Holds only the most recent bindMediaView coroutine, because each checkStoragePermission call
     * overwrites it; onDestroy cancels that one.
     */
    private var job2: Job? = null
    /**
     * True when the media source is a local path starting with "/storage"; such items get no edit,
     * delete or share buttons and are loaded from a File.
     */
    private var isTemporary: Boolean = false
    private var siteId = -1
    private var statusId = -1
    private var siteName: String = ""
    /**
     * Index of photo inside dataList; bindNavigation and setCurrentPhoto depend on the two staying
     * in step.
     */
    private var position: Int = -1
    private lateinit var dataList: MutableList<SitePhoto>

    /**
     * Created on first use; every server call below is added here so onDestroy can dispose of it.
     */
    private val compositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Fires when a download finishes. It hides the blocking spinner and looks the download up by
     * getDownloadId(), which must be non-null here. A successful status toasts and shares the
     * file; any other status toasts failure and logs the status and reason codes. An empty cursor
     * does nothing except close.
     */
    private val downloadReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            view?.findViewById<ProgressBar>(R.id.block_loading_bar)?.visibility = View.INVISIBLE
            val query = DownloadManager.Query().setFilterById(getDownloadId()!!)
            val c = downloadManager.query(query)

            if (c.moveToFirst()) {
                val columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val status = c.getInt(columnIndex)
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    Toast.makeText(activity, R.string.download_complete_msg, Toast.LENGTH_SHORT).show()
                    shareDownloadedFile()
                } else {
                    Toast.makeText(activity, R.string.download_failed_msg, Toast.LENGTH_SHORT).show()
                    Log.e("Download failed", "Status : $status, Reason: ${c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON))}")
                }
            }
            c.close()
        }
    }

    /**
     * Saves an edited comment on the server with the blocking spinner shown. On a true result it
     * copies the server's comment, modified time and editor into photo, flags it as updated, and
     * pushes it to the shared view model. It then re-binds only the description and modified rows.
     * A false result toasts the server message when there is one. The spinner is hidden on
     * success, on failure and on error alike.
     */
    private fun updateComment(comment: String) {
        requireView().findViewById<ProgressBar>(R.id.block_loading_bar).visibility = View.VISIBLE
        compositeDisposable.add(sitePhotoVm.updateComment(siteId, photo.id, comment).subscribe({
            if (it.result) {
                photo.desc = it.data.comment
                photo.modified = it.data.modified
                photo.modified_crew_id = it.data.modified_crew_id
                photo.modified_crew_name = it.data.modified_user_name
                photo.is_upd = true
                observerVm.setSelectedPhoto(photo)
                bindDescriptionView()
                bindModifiedView()
            } else {
                if (!it.message.isNullOrEmpty()) {
                    Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
                }
            }
            requireView().findViewById<ProgressBar>(R.id.block_loading_bar).visibility = View.INVISIBLE
        }, {
            requireView().findViewById<ProgressBar>(R.id.block_loading_bar).visibility = View.INVISIBLE
            printError(it)
        }))

    }

    override fun getDownloadReceiver(): BroadcastReceiver {
        return downloadReceiver
    }

    /**
     * Request code 1 matches openCommentScreen; only an OK result with data is applied, so a
     * cancelled edit leaves the comment untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            if (requestCode == 1) {
                val comment = intent.getStringExtra("comment")
                updateComment(comment)
            }
        }
    }

    /**
     * The items go into the activity's own ActionMenuView rather than the menu passed in. Clearing
     * it first keeps items from an earlier screen from piling up.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu.clear()
        inflater.inflate(R.menu.back_action_menu, activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun getTitle(): String {
        return "sites"
    }

    /**
     * Every argument is read with !!, so the caller must supply the same keys that showPhotoAt
     * puts in its bundle.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.title = resources.getString(R.string.title_site_photo_list)

        siteId = arguments!!.getInt("siteId")
        statusId = arguments!!.getInt("statusId")
        siteName = arguments!!.getString("siteName")
        photo = arguments!!.getParcelable("photo")!!
        position = arguments!!.getInt("position")
        dataList = arguments!!.getParcelableArrayList<SitePhoto>("dataList")!!

        // Example: "/storage/emulated/0/a.jpg" gives index 0 and so true; an http URL gives a
        // non-zero or -1 index and so false.
        isTemporary = photo.media.src.indexOf("/storage") == 0

        binding = DataBindingUtil.inflate(inflater, R.layout.site_photo_detail_fragment, container, false)
        sitePhotoVm = ViewModelProviders.of(this).get<SitePhotoListViewModel>(SitePhotoListViewModel::class.java)
        mediaVm = ViewModelProviders.of(this).get<MediaViewModel>(MediaViewModel::class.java)
        observerVm = ViewModelProviders.of(activity!!).get<ObserverViewModel>(ObserverViewModel::class.java)
        userVM = ViewModelProviders.of(activity!!).get<UserViewModel>(UserViewModel::class.java)
        queueVm = ViewModelProviders.of(activity!!).get<UploadQueueViewModel>(UploadQueueViewModel::class.java)

        // Dependencies are injected into the view model instances after they are obtained and
        // before any of their calls are made.
        App.appComponent.inject(sitePhotoVm)
        App.appComponent.inject(mediaVm)

        //Needed for appbar
        setHasOptionsMenu(true)
        // The action menu lives in the activity, so its clicks are routed by hand to
        // onOptionsItemSelected. The drawer button is hidden and the drawer locked closed while
        // this screen shows.
        activity?.findViewById<ActionMenuView>(R.id.action_menu_view)
            ?.setOnMenuItemClickListener(ActionMenuView.OnMenuItemClickListener { item -> onOptionsItemSelected(item) })
        activity?.findViewById<ImageButton>(R.id.drawer_btn)
            ?.setVisibility(View.INVISIBLE)
        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)
            ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        return binding.root
    }

    /**
     * Clearing and disposing stops pending server callbacks from touching a dead view. The media
     * coroutine is cancelled, and the shared video player is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.let {
            it.clear()
            it.dispose()
        }
        job2?.cancel()

        FullscreenVideoPlayer.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_back_btn) {
            activity!!.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * updateButtonVisibility must run after siteAppConfig is set. It must also run before
     * checkStoragePermission, whose status-410 rule then hides the edit button again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if ((activity as MainActivity).appConfigViewModel.getCachedConfig("sites") == null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment())
        } else {
            siteAppConfig = (activity as MainActivity).appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse
            updateButtonVisibility()
            checkStoragePermission()
            observePhotos()
        }
    }

    /**
     * Removing earlier observers first keeps repeated calls from stacking callbacks. Only the
     * entry with the same id as photo is used; if that id is no longer in the list, nothing is
     * re-bound.
     */
    private fun observePhotos() {
        val photos = observerVm.getPhotos()
        photos.removeObservers(this)
        photos.observe(this, Observer {
            it?.let { list ->
                val target = list.filter {
                    it.id == photo.id
                }
                if (target.isNotEmpty()) {
                    setCurrentPhoto(target[0])
                    view?.findViewById<ProgressBar>(R.id.block_loading_bar)?.visibility = View.INVISIBLE
                }
            }

        })
    }

    /**
     * Writing the new item back into dataList lets the next and previous bundles carry the updated
     * data. checkStoragePermission then re-binds details, reloads the media and resets every
     * listener.
     */
    private fun setCurrentPhoto(newPhoto: SitePhoto) {
        photo = newPhoto
        dataList[position] = newPhoto

        checkStoragePermission()
    }

    /**
     * Edit and delete need the matching role, a non-temporary item, and either an isMotouke user
     * or a user whose crew id created the photo. When the role is off or the item is temporary,
     * the button is left at its layout default. isMotouke must already hold a value. Share needs
     * only the download role and a non-temporary item.
     */
    private fun updateButtonVisibility() {
        if (siteAppConfig.sites.roles.site_photo_edit == true && !isTemporary) {
            if (userVM.isMotouke.value!! || (!userVM.isMotouke.value!! && photo.created_crew_id == userVM.getCurrentCrewId())) {
                requireView().findViewById<LinearLayout>(R.id.edit_btn)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.edit_btn)?.visibility = View.INVISIBLE
            }
        }
        if (siteAppConfig.sites.roles.site_photo_delete == true && !isTemporary) {
            if (userVM.isMotouke.value!! || (!userVM.isMotouke.value!! && photo.created_crew_id == userVM.getCurrentCrewId())) {
                requireView().findViewById<LinearLayout>(R.id.delete_btn)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.delete_btn)?.visibility = View.INVISIBLE
            }
        }
        if (siteAppConfig.sites.roles.site_photo_download == true) {
            if (!isTemporary) {
                requireView().findViewById<LinearLayout>(R.id.share_btn).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Despite its name, this binds the whole screen: site name, details, media (in a UI coroutine
     * kept in job2), the three action buttons, navigation and the tap-to-zoom photo. It runs again
     * on every list update.
     */
    private fun checkStoragePermission() {
        requireView().findViewById<TextView>(R.id.site_name_view).text = siteName
        bindDetails()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requireView().findViewById<VrPanoramaView>(R.id.panorama_view).setInfoButtonEnabled(false)
        }
        job2 = launch(UI) {
            bindMediaView()
        }
        // The edit button is hidden for site status 410
        if (statusId == 410) {
            requireView().findViewById<LinearLayout>(R.id.edit_btn)?.visibility = View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.edit_btn).setOnClickListener {
            // The action buttons do nothing while the activity reports no connection.
            if ((activity as MainActivity).isConnected) {
                openCommentScreen()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.delete_btn).setOnClickListener {
            if ((activity as MainActivity).isConnected) {
                showDeleteDialog()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.share_btn).setOnClickListener {
            if ((activity as MainActivity).isConnected) {
                confirmDownload(photo.media)
            }
        }
        bindNavigation()

        // Passes the source and isTemporary so the zoom dialog can load a URL or a local file in
        // the same way as loadImage.
        requireView().findViewById<ImageView>(R.id.site_photo).setOnClickListener {
            val args = Bundle()
            args.putString("imageUri", photo.media.src)
            args.putBoolean("isTemporary", isTemporary)
            val dialog = PhotoViewDialogFragment()
            dialog.arguments = args
            dialog.show(activity!!.supportFragmentManager, "photoView")
        }
    }

    /**
     * A file_type containing "movie" selects the video frame, and anything else the still image.
     * The panorama view follows media.is_equirectangular. The media spinner is shown here;
     * loadImage hides it at its end, and video hides it on the first rendered frame.
     */
    private fun bindMediaView() {
        val isMovie = photo.media.file_type.contains("movie")
        requireView().findViewById<FrameLayout>(R.id.site_video_frame).visibility =
            if ((isMovie)) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.site_photo).visibility =
            if ((isMovie)) View.INVISIBLE else View.VISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requireView().findViewById<VrPanoramaView>(R.id.panorama_view).visibility =
                if (photo.media.is_equirectangular == true) View.VISIBLE else View.INVISIBLE
        }

        requireView().findViewById<ProgressBar>(R.id.media_loading).visibility = View.VISIBLE

        if (photo.media.file_type.contains("movie")) {
            playVideo()
        } else {
            loadImage()
        }
    }

    /**
     * The panorama message appears for equirectangular photos when the device is below KITKAT or
     * reports no tracking sensors. The stereo-button testing flag counts as sensor support. This
     * method reads photo.is_equirectangular, while bindMediaView reads
     * photo.media.is_equirectangular.
     */
    private fun loadImage() {
        requireView().findViewById<TextView>(R.id.panorama_message).visibility = View.GONE
        if (photo.is_equirectangular == true) {
            val mPackageManager = context!!.packageManager
            val trackingSensorsHelper = TrackingSensorsHelper(mPackageManager)

            val isTrackingSupported = trackingSensorsHelper.areTrackingSensorsAvailable() ||
                    trackingSensorsHelper.showStereoModeButtonForTesting()
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !isTrackingSupported) {
                requireView().findViewById<TextView>(R.id.panorama_message).visibility = View.VISIBLE
            }
        }

        if (photo.is_equirectangular == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requireView().findViewById<VrPanoramaView>(R.id.panorama_view).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.site_photo).visibility = View.INVISIBLE
            val options = VrPanoramaView.Options()
            // The bitmap is read and decoded inside async, away from the UI thread, then handed to
            // the panorama view back on UI. view?. skips the load if the view has gone meanwhile,
            // and any read or decode exception is only logged.
            launch(UI) {
                try {
                    val bitmap: Bitmap = async {
                        if (photo.media.src.indexOf("/storage") == 0) {
                            val file = File(photo.media.src)
                            FileInputStream(file).use { BitmapFactory.decodeStream(it) }
                        } else {
                            val imageUrl = URL(photo.media.src)
                            val inputStream: InputStream = imageUrl.openStream()
                            inputStream.use { BitmapFactory.decodeStream(it) }
                        }
                    }.await()

                    view?.findViewById<VrPanoramaView>(R.id.panorama_view)?.loadImageFromBitmap(bitmap, options)
                } catch (e: Exception) {
                    printError(e)
                }
            }
        } else {
            // Temporary items load from a File and others from the URL string. The same Glide
            // request then gets a fixed override size, automatic disk caching, a cross-fade and
            // the splash placeholder.
            val imageRequest = if (isTemporary) {
                GlideApp.with(activity!!).load(File(photo.media.src))
            } else {
                GlideApp.with(activity!!).load(photo.media.src)
            }
            requireView().findViewById<ImageView>(R.id.site_photo).visibility = View.VISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                requireView().findViewById<VrPanoramaView>(R.id.panorama_view).visibility = View.INVISIBLE
            }
            imageRequest.override(1000, 0)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.ic_splash)
                .into(requireView().findViewById<ImageView>(R.id.site_photo))
        }
        // This hides the spinner as soon as loading has been started, not when the image or bitmap
        // arrives, because both loads above finish asynchronously.
        requireView().findViewById<ProgressBar>(R.id.media_loading).visibility = View.INVISIBLE
    }

    /**
     * FullscreenVideoPlayer is used as a single shared object. The listener set after play turns
     * its orientation requests into the activity's requested orientation and hides the spinner on
     * the first ready frame.
     */
    private fun playVideo() {
        FullscreenVideoPlayer.play(
            context!!,
            requireView().findViewById<SimpleExoPlayerView>(R.id.site_video),
            photo.media.src,
            requireView().findViewById<FrameLayout>(R.id.site_video_frame)
        )
        FullscreenVideoPlayer.listener = object : FullscreenVideoPlayer.PlayerStateListener {
            override fun onOrientationChanged(orientation: Int) {
                activity!!.requestedOrientation = orientation
            }

            override fun onFirstFrameRendered(ready: Boolean) {
                if (ready) {
                    view?.findViewById<ProgressBar>(R.id.media_loading)?.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * A missing original_date shows "-". The message row follows the photo's own is_temporary
     * flag, not the path-based isTemporary field.
     */
    private fun bindDetails() {
        requireView().findViewById<TextView>(R.id.file_name).text = photo.media.orig_src
        requireView().findViewById<TextView>(R.id.creator).text = photo.created_crew_name
        requireView().findViewById<TextView>(R.id.created_at).text =
            DateFormatUtil.convert(photo.created, resources.getString(R.string.date_format_long))
        requireView().findViewById<TextView>(R.id.file_size).text = photo.media.file_size
        requireView().findViewById<TextView>(R.id.shooting_at).text = if (photo.original_date == null) "-" else
            DateFormatUtil.convert(photo.original_date!!, resources.getString(R.string.date_format_long))
        requireView().findViewById<TextView>(R.id.site_photo_detail_message_view).visibility =
            if (photo.is_temporary == true) View.VISIBLE else View.GONE
        bindDescriptionView()
        bindModifiedView()
    }

    private fun bindDescriptionView() {
        requireView().findViewById<TextView>(R.id.file_desc).text = photo.desc
        // Linkify.ALL makes web addresses, emails, phone numbers and map addresses in the comment
        // tappable; it must follow the text assignment.
        Linkify.addLinks(requireView().findViewById<TextView>(R.id.file_desc), Linkify.ALL)
    }

    private fun bindModifiedView() {
        // With no modified time, the editor and modified-at rows keep whatever they already show.
        if (!photo.modified.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.editor).text = photo.modified_crew_name
            requireView().findViewById<TextView>(R.id.modified_at).text =
                DateFormatUtil.convert(photo.modified!!, resources.getString(R.string.date_format_long))
        }
    }

    /**
     * Both buttons wrap around the list. With 4 items, position 0 gives previous -1, which becomes
     * 3; position 3 gives next 4, which equals the size and becomes 0.
     */
    private fun bindNavigation() {
        val previous = position - 1
        var next = position + 1
        requireView().findViewById<ImageView>(R.id.previous_button).setOnClickListener {
            var prevIndex = previous
            if (prevIndex == -1) {
                prevIndex = dataList.size - 1
            }
            showPhotoAt(prevIndex)
        }
        requireView().findViewById<ImageView>(R.id.next_button).setOnClickListener {
            if (next == dataList.size) {
                next = 0
            }
            showPhotoAt(next)
        }
    }

    /**
     * Opens a new instance of this fragment for dataList[index], with the same argument keys that
     * onCreateView reads. The cast holds because dataList came from getParcelableArrayList.
     */
    private fun showPhotoAt(index: Int) {
        val args = Bundle()
        args.putInt("siteId", siteId)
        args.putInt("statusId", statusId)
        args.putString("siteName", siteName)
        args.putParcelable("photo", dataList[index])
        args.putInt("position", index)
        args.putParcelableArrayList("dataList", dataList as ArrayList<SitePhoto>)

        val f = SitePhotoDetailFragment()
        f.arguments = args
        (activity as MainActivity).showFragment(f)
    }

    /**
     * Request code 1 is the one onActivityResult checks. The current comment is passed in so the
     * editor opens with it.
     */
    private fun openCommentScreen() {
        val intent = Intent(activity, CommentActivity::class.java)
        intent.putExtra("siteId", siteId)
        intent.putExtra("noUserSelection", true)
        intent.putExtra("comment", photo.desc)
        startActivityForResult(intent, 1)
    }

    /**
     * Only the positive button deletes; cancel just closes. The positive button is tinted after
     * show() because its Button exists only once the dialog is shown.
     */
    private fun showDeleteDialog() {
        val alertDialog = AlertDialog.Builder(context!!)
            .setTitle(resources.getString(R.string.dialog_delete_title))
            .setMessage(resources.getString(R.string.dialog_delete_message))
            .setPositiveButton(R.string.delete_positive_btn
            ) { dialog, which ->
                deleteCurrentPhoto()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()

        val okButton = alertDialog?.getButton(DialogInterface.BUTTON_POSITIVE)
        okButton?.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.DndHighLight, null
            )
        )
    }

    /**
     * setPhotoCount runs for every completed response, whether or not result is true. Only a true
     * result leaves the screen through onBackPressed; otherwise the server message, if any, is
     * toasted.
     */
    private fun deleteCurrentPhoto() {
        view?.findViewById<ProgressBar>(R.id.block_loading_bar)?.visibility = View.VISIBLE
        compositeDisposable.add(sitePhotoVm.deletePhoto(siteId, photo.id).subscribe({
            observerVm.setPhotoCount(photo.id)
            view?.findViewById<ProgressBar>(R.id.block_loading_bar)?.visibility = View.INVISIBLE
            if (it.result) {
                activity!!.onBackPressed()
            } else {
                if (!it.message.isNullOrEmpty()) {
                    Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
                }
            }
        }, {
            view?.findViewById<ProgressBar>(R.id.block_loading_bar)?.visibility = View.INVISIBLE
            printError(it)
        }))
    }

    companion object {}
}
