/*
 * Shows the details of one managed file whose id comes from the "fileId" argument. onCreateView
 * gets the activity-scoped view models and injects them. onViewCreated then either sends the user
 * back to the site list, when no config is cached for this screen's title, or calls loadFile.
 * loadFile fetches the file and fills the text fields, the media preview and the mitayo toggle, in
 * that order. Subscriptions are collected in compositeDisposable and cleared in onDestroy, where
 * the shared video player is also released. Downloads started through confirmDownload end in
 * downloadReceiver, which hides the progress view and shares the file when the download succeeds.
 */
package jp.evralin.dandoliworks.view.file_managers

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.disposables.CompositeDisposable

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.FileManage
import jp.evralin.dandoliworks.domain.models.IdNameSet
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseDownloadFragment
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil
import jp.evralin.dandoliworks.view.common.helpers.FullscreenVideoPlayer
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.view.sites.photodetail.PhotoViewDialogFragment
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.FileManageViewModel

import kotlinx.android.synthetic.main.file_manager_file_fragment.*

class FileManageFragment : BaseDownloadFragment() {

    // Holds every subscription made by loadFile and the mitayo clicks; clear() in onDestroy
    // disposes them all at once.
    private val compositeDisposable by lazy { CompositeDisposable() }

    // Both view models are assigned in onCreateView from the activity's provider, so they are
    // shared with other fragments of the same activity; reading either one earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var appConfigVm: AppConfigViewModel
    private lateinit var fileManageVm: FileManageViewModel

    // Set by loadFile. It is null when the fragment has no arguments and -1 when the "fileId" key
    // is absent.
    private var fileId: Int? = null

    // True while an add or remove request is running, so that repeated taps are ignored. Both the
    // success and error callbacks reset it.
    private var isMitayoPending = false
    // Only used to choose the icon's initial tint in bindMitayo; the click handler asks
    // fileManageVm instead.
    private var isMitayoDone = false

    // bindMitayo's counterpart onViewCreated reads this through the Kotlin property `title` as the
    // key for the cached config lookup.
    override fun getTitle(): String
        = "filemanagers"

    // Handed to the base class through getDownloadReceiver. It looks up the download by the id
    // from getDownloadId(); if that id is null, the !! throws.
    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            val manager = downloadManager
            val c = manager.query(DownloadManager.Query().setFilterById(getDownloadId()!!))
            // moveToFirst is false when DownloadManager has no row for the id; nothing is shown
            // then, but the cursor is still closed below.
            if (c.moveToFirst()) {
                // The progress view is hidden whenever a row is found, whatever its status.
                file_progress?.visibility = View.GONE

                val columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val status = c.getInt(columnIndex)
                // Every status other than STATUS_SUCCESSFUL, including pending or running, takes
                // the failure branch.
                when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        Toast.makeText(activity, R.string.download_complete_msg, Toast.LENGTH_SHORT).show()
                        // Sharing happens only after a successful download, so both the share
                        // button and the other-file button end here.
                        shareDownloadedFile()
                    }
                    else -> {
                        Toast.makeText(activity, R.string.download_failed_msg, Toast.LENGTH_SHORT).show()
                        val reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON))
                        Log.e("Download failed", "Status : $status, Reason: $reason")
                    }
                }
            }
            c.close()
        }
    }

    override fun getDownloadReceiver(): BroadcastReceiver = downloadReceiver

    private fun displayFile(fileManage: FileManage) {
        // The path line starts with the root label and has the directory names appended to it,
        // with no separator added between them.
        file_path?.text = resources.getString(R.string.file_root)

        val token = object : TypeToken<List<IdNameSet>>() {}.type
        // Round-trips fileManage.path through a Gson tree to get a typed List<IdNameSet>. For
        // example, dirs named "A" and "B" append "A / B".
        val dirs = Gson().fromJson<List<IdNameSet>>(Gson().toJsonTree(fileManage.path), token)
        file_path?.append(dirs.joinToString(" / ") { it.name })

        file_name?.text = fileManage.name
        // Only null hides the description; an empty string still leaves the view visible.
        if (fileManage.comment == null) {
            file_desc?.visibility = View.GONE
        } else {
            file_desc?.visibility = View.VISIBLE
            file_desc?.text = fileManage.comment
        }

        // A null or empty category shows the placeholder label in gray.
        if (fileManage.file_category_name.isNullOrEmpty()) {
            category_text?.text = resources.getString(R.string.empty_list_label)
            category_text?.setTextColor(
                ContextCompat.getColor(context!!, R.color.dndNormalGray)
            )
        } else {
            category_text?.text = fileManage.file_category_name
        }

        // With no tags the placeholder is shown in gray; otherwise the names are joined with a
        // bare comma, for example "a,b".
        if (fileManage.tags.isEmpty()) {
            tag_text?.text = resources.getString(R.string.empty_list_label)
            tag_text?.setTextColor(
                ContextCompat.getColor(context!!, R.color.dndNormalGray)
            )
        } else {
            tag_text?.text = fileManage.tags.joinToString(",") { it.name }
        }

        creator_text?.text = fileManage.created_crew_info
        created_text?.text = DateFormatUtil.formatDate(
            fileManage.created,
            resources.getString(R.string.format_kanji_include_time)
        )
        modifier_text?.text = fileManage.modified_crew_info
        modified_text?.text = DateFormatUtil.formatDate(
            fileManage.modified,
            resources.getString(R.string.format_kanji_include_time)
        )

        // With no media, the size text is left empty. Unlike bindMedia, this method has
        // no early return for a missing media.
        size_text?.text = fileManage.media?.file_size
    }

    private fun bindMedia(fileManage: FileManage) {
        // With no media there is no preview, and share_button gets no click listener.
        if (fileManage.media == null) return

        // Each branch makes exactly one of the photo, video and other views visible, based on the
        // file_type string.
        when (fileManage.file_type) {
            "movie" -> {
                file_photo?.visibility = View.GONE
                file_video?.visibility = View.VISIBLE
                file_other?.visibility = View.GONE

                FullscreenVideoPlayer.play(
                    context!!,
                    file_video,
                    fileManage.media.src,
                    file_video_frame
                )
                // FullscreenVideoPlayer holds a single listener, so assigning it here replaces any
                // listener set before.
                FullscreenVideoPlayer.listener = object : FullscreenVideoPlayer.PlayerStateListener {
                    override fun onOrientationChanged(orientation: Int) {
                        // Applies the orientation the player asks for to the whole activity.
                        activity!!.requestedOrientation = orientation
                    }

                    override fun onFirstFrameRendered(isRendered: Boolean) {
                        // The progress view is hidden only once the first frame is rendered, and
                        // it is hidden as INVISIBLE rather than GONE.
                        if (isRendered) file_progress?.visibility = View.INVISIBLE
                    }
                }
            }
            "image" -> {
                file_photo?.visibility = View.VISIBLE
                file_video?.visibility = View.GONE
                file_other?.visibility = View.GONE

                GlideApp.with(activity!!)
                    .load(fileManage.media.src)
                    .override(1000, 0)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.ic_splash)
                    .into(file_photo)

                // Tapping the image opens PhotoViewDialogFragment with the same src under
                // "imageUri" and "isTemporary" set to false.
                file_photo?.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("imageUri", fileManage.media.src)
                    bundle.putBoolean("isTemporary", false)
                    val dialog = PhotoViewDialogFragment()
                    dialog.arguments = bundle
                    dialog.show(activity!!.supportFragmentManager, "photoView")
                }
            }
            "pdf" -> {
                file_photo?.visibility = View.GONE
                file_video?.visibility = View.GONE
                file_other?.visibility = View.VISIBLE

                file_other_button?.text = resources.getString(R.string.common_pdf_button)
                file_other_button?.setOnClickListener {
                    // PDFs are not downloaded; the src URI is handed to whatever app handles
                    // ACTION_VIEW.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fileManage.media.src))
                    startActivity(intent)
                }
            }
            else -> {
                file_photo?.visibility = View.GONE
                file_video?.visibility = View.GONE
                file_other?.visibility = View.VISIBLE

                file_other_button?.text = resources.getString(R.string.common_other_button)
                file_other_button?.setOnClickListener {
                    // The progress view shown here is hidden by downloadReceiver when the download
                    // ends.
                    file_progress?.visibility = View.VISIBLE
                    confirmDownload(fileManage.media)
                }
            }
        }

        // Every media type gets the same download-then-share path on the share button.
        share_button?.setOnClickListener {
            file_progress?.visibility = View.VISIBLE
            confirmDownload(fileManage.media)
        }
    }

    private fun bindMitayo(fileManage: FileManage) {
        mitayo_icon_frame?.setOnClickListener {
            // Taps are ignored while a request is in flight.
            if (isMitayoPending) return@setOnClickListener

            // The current state comes from fileManageVm.isMitayoDone(), not from the isMitayoDone
            // field.
            if (fileManageVm.isMitayoDone()) {
                isMitayoPending = true
                compositeDisposable.add(
                    fileManageVm.removeMitayo(fileManage.original_id).subscribe({
                        if (it.result) {
                            mitayo?.setColorFilter(
                                ContextCompat.getColor(context!!, R.color.dndNormalGray)
                            )
                            mitayo_count?.text = String.format(
                                resources.getString(R.string.common_mitayo),
                                fileManageVm.getMitayoCount()
                            )
                        }
                        isMitayoPending = false
                    }, {
                        printError(it)
                        isMitayoPending = false
                    })
                )
            } else {
                isMitayoPending = true
                compositeDisposable.add(
                    fileManageVm.addMitayo(fileManage.original_id).subscribe({
                        if (it.result) {
                            // Clearing the filter shows the icon in its full color, which marks
                            // the mitayo as done.
                            mitayo?.colorFilter = null
                            mitayo_count?.text = String.format(
                                resources.getString(R.string.common_mitayo),
                                fileManageVm.getMitayoCount()
                            )
                        }
                        isMitayoPending = false
                    }, {
                        printError(it)
                        isMitayoPending = false
                    })
                )
            }
        }

        isMitayoDone = fileManage.is_mitayo_done
        // The gray tint is applied only when the mitayo is not done; otherwise the drawable keeps
        // its own color.
        if (!isMitayoDone) {
            mitayo?.setColorFilter(
                ContextCompat.getColor(context!!, R.color.dndNormalGray)
            )
        }
        mitayo?.visibility = View.VISIBLE
        mitayo_count?.text =
            String.format(resources.getString(R.string.common_mitayo), fileManage.mitayo_count)

        // Tapping the count opens MitayoFileManagerFragment for this file.
        mitayo_count?.setOnClickListener {
            val mainActivity = activity as MainActivity
            val fragment = MitayoFileManagerFragment()
            val bundle = Bundle()
            // The file's original_id is passed as an Int under "originalId".
            bundle.putInt("originalId", fileManage.original_id)
            fragment.arguments = bundle
            mainActivity.showFragment(fragment)
        }
    }

    // The progress view stays visible when the id is missing, when the result is null, or when the
    // request fails.
    fun loadFile() {
        file_progress?.visibility = View.VISIBLE

        // Uses -1 as the default, so a missing key makes no request.
        fileId = arguments?.getInt("fileId", -1)
        if (fileId != null && fileId != -1) {
            compositeDisposable.add(
                fileManageVm.getFileDetails(fileId!!).subscribe({
                    if (it == null) return@subscribe

                    file_progress?.visibility = View.GONE
                    // The three binders run in a fixed order on the same result: text fields, then
                    // media, then mitayo.
                    displayFile(it)
                    bindMedia(it)
                    bindMitayo(it)
                }, {
                    // Errors are only passed to printError; the screen is left with its progress
                    // view showing.
                    printError(it)
                })
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The back menu is inflated into the activity's ActionMenuView after clearing it, not into
        // the menu passed in.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu.clear()
        inflater.inflate(R.menu.back_action_menu, activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.title = resources.getString(R.string.title_file_managers)

        // The view models are taken from the activity's provider and are injected on every view
        // creation.
        appConfigVm = ViewModelProviders.of(activity!!).get(AppConfigViewModel::class.java)
        fileManageVm = ViewModelProviders.of(activity!!).get(FileManageViewModel::class.java)
        App.appComponent.inject(appConfigVm)
        App.appComponent.inject(fileManageVm)

        setHasOptionsMenu(true)
        // Clicks on the activity's ActionMenuView are routed to onOptionsItemSelected below.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).setOnMenuItemClickListener {
            onOptionsItemSelected(it)
        }
        // Hides the drawer button and locks the drawer closed while this screen is shown.
        activity?.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE
        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)
            ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        return inflater.inflate(R.layout.file_manager_file_fragment, container, false)
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
        // Releases the shared video player after the subscriptions are cleared.
        FullscreenVideoPlayer.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_back_btn -> {
            // The back item behaves like the system back key.
            activity!!.onBackPressed()
            true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a cached config, clear the back stack and return to the site list
        if (appConfigVm.getCachedConfig(title) == null) {
            val mainActivity = activity as MainActivity
            // Passing null with POP_BACK_STACK_INCLUSIVE pops every back stack entry before the
            // site list is shown.
            mainActivity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            mainActivity.showFragment(SiteListFragment3())
        } else {
            // The file is loaded only when a config is cached for "filemanagers".
            loadFile()
        }
    }
}
