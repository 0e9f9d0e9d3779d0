/*
 * Shows one site image with its details and lets the user view it full screen, open it as a PDF,
 * share it through a download, or delete it. The image is either the exterior photo held in the
 * activity-scoped view model or a map file described by the fragment arguments, depending on the
 * "type" argument. onCreateView reads the arguments and gets the view model; onViewCreated calls
 * bindViews only when a cached "sites" config exists, and otherwise returns to the site list.
 * Sharing starts downloadFile, and the download result reaches downloadReceiver. Deleting edits
 * the cached owner's image lists in place, sends updateOwner, and restores the lists if the
 * request fails.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import io.reactivex.disposables.CompositeDisposable

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Owner
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseDownloadFragment
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment
import jp.evralin.dandoliworks.view.sites.photodetail.PhotoViewDialogFragment
import jp.evralin.dandoliworks.viewmodel.SiteViewModel as SiteInfoViewModel

class SitePhotoDetailFragment : BaseDownloadFragment() {

    /**
     * Taken from the activity's ViewModel store in onCreateView, so site and siteImage hold
     * whatever other screens put there; this fragment only reads them, apart from replacing the
     * site's owner after a delete.
     */
    private lateinit var siteInfoVm: SiteInfoViewModel
    /**
     * Assigned only in onViewCreated, before bindViews runs, because bindViews reads the
     * customer_info_edit role from it.
     */
    private lateinit var siteAppConfig: SitesAppConfigResponse

    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Stays -1 until onCreateView reads the "siteId" argument; deleteImage passes it to
     * updateOwner.
     */
    private var siteId: Int = -1
    /**
     * Only "exterior" and "mapImage" are handled. Any other value leaves the three fields below as
     * empty strings and skips the detail rows.
     */
    private var type: String? = ""

    /**
     * bindViews sets these from siteImage or from the arguments; the share, full-screen and PDF
     * handlers read them later.
     */
    private var fileName: String? = ""
    private var imageUri: String? = ""
    private var mimeType: String? = ""

    /**
     * Built in bindViews and handed to PhotoViewDialogFragment as its arguments.
     */
    lateinit var bundle: Bundle

    override fun getTitle(): String = "sites"
    override fun getDownloadReceiver(): BroadcastReceiver = downloadReceiver

    /**
     * Hides the blocking spinner, then looks up the download by getDownloadId(), which throws if
     * that id is null. A successful download is shared; any other status shows a failure toast and
     * logs the status and reason. If the query returns no row, only the spinner is hidden.
     */
    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            view?.findViewById<ProgressBar>(R.id.block_loading_bar)?.visibility = View.INVISIBLE
            val manager = downloadManager
            val query = DownloadManager.Query().setFilterById(getDownloadId()!!)
            val cursor = manager.query(query)
            if (cursor.moveToFirst()) {
                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    Toast.makeText(activity, R.string.download_complete_msg, Toast.LENGTH_SHORT).show()
                    shareDownloadedFile()
                } else {
                    Toast.makeText(activity, R.string.download_failed_msg, Toast.LENGTH_SHORT).show()
                    Log.e("Download failed", "Status : $status, Reason: ${cursor.getInt(cursor.getColumnIndex(
                            DownloadManager.COLUMN_REASON))}")
                }
            }
            // Reached on both the found and not-found paths, so the cursor is always closed.
            cursor.close()
        }
    }

    /**
     * Inflates into the activity's ActionMenuView, not into the given menu. It is cleared first so
     * items left by an earlier screen do not pile up.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu.clear()
        inflater.inflate(R.menu.back_action_menu, activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        activity!!.title = resources.getString(R.string.title_site_info)
        siteInfoVm = activity!!.run {
            ViewModelProviders.of(this).get(SiteInfoViewModel::class.java)
        }
        // Injection runs each time the view is created, on the same activity-scoped view model
        // instance.
        App.appComponent.inject(siteInfoVm)
        setHasOptionsMenu(true)
        // Clicks in the activity's menu view do not reach the fragment's options handling by
        // themselves, so they are forwarded to onOptionsItemSelected here.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view)
            .setOnMenuItemClickListener(object : ActionMenuView.OnMenuItemClickListener {
                override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                    return onOptionsItemSelected(menuItem)
                }
            })

        // arguments!! throws if the fragment was created without arguments; a missing "siteId" key
        // reads as 0.
        siteId = arguments!!.getInt("siteId")
        type = arguments!!.getString("type")

        return inflater.inflate(R.layout.site_customer_photo_detail_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing then disposing cancels running updateOwner calls; after dispose, anything added
        // to this container is disposed at once.
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.action_back_btn -> {
                activity!!.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a cached sites config, fall back to the site list
        when ((activity as MainActivity).getAppConfigViewModel().getCachedConfig("sites")) {
            // Pops the whole back stack, this fragment included, before showing a fresh site list.
            null -> {
                (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                (activity as MainActivity).showFragment(SiteListFragment())
            }
            else -> {
                // The lookup is repeated and cast; a cached value of another type would throw
                // ClassCastException here.
                siteAppConfig = (activity as MainActivity).getAppConfigViewModel()
                    .getCachedConfig("sites") as SitesAppConfigResponse
                bindViews()
            }
        }
    }

    private fun bindViews() {

        if (type == "exterior") {
            // The !! operators throw if the exterior image lacks any of these fields.
            fileName = siteInfoVm.siteImage.orig_src!!
            imageUri = siteInfoVm.siteImage.src!!
            mimeType = siteInfoVm.siteImage.mime_type!!
        } else if (type == "mapImage") {
            // Map file values come from the arguments and may be null if a key is missing.
            fileName = arguments!!.getString("fileName")
            imageUri = arguments!!.getString("imageUri")
            mimeType = arguments!!.getString("mimeType")
        }

        // A null site leaves the name view empty rather than failing.
        val site = siteInfoVm.site.value as Site?

        view?.findViewById<TextView>(R.id.site_name_view)?.text = site?.name

        // Hides the drawer button and locks the drawer closed while this detail screen is shown.
        activity?.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE
        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        if (type == "exterior") {
            view?.findViewById<TextView>(R.id.file_name)?.text = siteInfoVm.siteImage.orig_src
            view?.findViewById<TextView>(R.id.creator)?.text = siteInfoVm.siteImage.user_name
            view?.findViewById<TextView>(R.id.created_at)?.text = siteInfoVm.siteImage.created
            val shootingAt = siteInfoVm.siteImage.original_date
            // Without an original date, "-" is shown instead of a formatted date.
            if (shootingAt != null) {
                view?.findViewById<TextView>(R.id.shooting_at)?.text =
                    DateFormatUtil.formatDate(shootingAt, resources.getString(R.string.date_format_long))
            } else {view?.findViewById<TextView>(R.id.shooting_at)?.text = "-"}
            // Only an exact "application/pdf" match counts as a PDF; any other MIME type is loaded
            // as an image.
            showImage(imageUri, mimeType == "application/pdf")
        } else if (type == "mapImage") {
            view?.findViewById<TextView>(R.id.file_name)?.text = arguments!!.getString("fileName")
            // Map files have no shooter or creator data, so those rows are hidden.
            view?.findViewById<LinearLayout>(R.id.shooter_container)?.visibility = View.GONE
            showImage(imageUri, mimeType == "application/pdf")
            view?.findViewById<LinearLayout>(R.id.creator_container)?.visibility = View.INVISIBLE
        }
        bundle = Bundle().apply {  putString("imageUri", imageUri)
            putBoolean("isTemporary" , false)
        }
        // The !! throws if the role is null. When it is false, the delete button keeps its layout
        // visibility and has no handler.
        if (siteAppConfig.sites.roles.customer_info_edit!!) {
            view?.findViewById<LinearLayout>(R.id.delete_btn)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.delete_btn)?.setOnClickListener { showDeleteDialog(type!!) }
        }
        view?.findViewById<LinearLayout>(R.id.share_btn)?.visibility = View.VISIBLE
        // The outcome of this download is handled in downloadReceiver.
        requireView().findViewById<LinearLayout>(R.id.share_btn)!!.setOnClickListener {
            downloadFile(imageUri!!, fileName!!)
        }
        view?.findViewById<ImageView>(R.id.site_photo)?.setOnClickListener {
            val dialog = PhotoViewDialogFragment()
            dialog.arguments = bundle
            dialog.show(activity!!.supportFragmentManager, "photoView")
        }

        // Opens imageUri in whatever app handles ACTION_VIEW; this handler is set even for non-PDF
        // images.
        view?.findViewById<Button>(R.id.site_customer_pdf_button)?.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(imageUri))
            startActivity(intent)
        }
    }

    /**
     * PDFs only show the PDF container and hide the spinner. Other files are loaded by Glide with
     * caching turned off, so every visit fetches the file again. Both listener callbacks return
     * false, so Glide still sets the loaded image or the error drawable itself.
     */
    private fun showImage(url: String?, isPdf: Boolean) {
        view?.findViewById<ProgressBar>(R.id.media_loading)?.visibility = View.VISIBLE
        if (isPdf) {
            view?.findViewById<LinearLayout>(R.id.site_customer_pdf_continer)?.visibility = View.VISIBLE
            view?.findViewById<ProgressBar>(R.id.media_loading)?.visibility = View.GONE
        } else {
            GlideApp.with(activity!!)
                .load(url)
                .override(1000, 0)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        view?.findViewById<ProgressBar>(R.id.media_loading)?.visibility = View.INVISIBLE
                        view?.findViewById<ImageView>(R.id.site_photo)?.visibility = View.VISIBLE
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        view?.findViewById<ProgressBar>(R.id.media_loading)?.visibility = View.INVISIBLE
                        view?.findViewById<ImageView>(R.id.site_photo)?.visibility = View.VISIBLE
                        return false
                    }
                })
                .error(R.drawable.ic_broken_image)
                .into(requireView().findViewById<ImageView>(R.id.site_photo))
        }
    }

    /**
     * Colours the positive button after show(), because the button exists only once the dialog is
     * displayed.
     */
    private fun showDeleteDialog(imageType: String) {

                AlertDialog.Builder(activity!!)
                    .setTitle(resources.getString(R.string.dialog_delete_title))
                    .setMessage(resources.getString(R.string.dialog_delete_message))
                    .setPositiveButton(R.string.delete_positive_btn) { _, _ ->
                        deleteImage(imageType)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(resources,
                        R.color.DndHighLight, null))
    }

    /**
     * Changes the owner object held by the cached site directly, so the change is visible
     * elsewhere before the server confirms it.
     */
    private fun deleteImage(imageType: String) {
        view?.findViewById<ProgressBar>(R.id.block_loading_bar)?.visibility = View.VISIBLE
        val site = siteInfoVm.site.value!! as Site
        val owner = site.owner
        // Copies kept so a failed update puts the removed image back in the cached owner.
        val siteImages = owner.site_image?.toList()
        val mapFiles = owner.map_files?.toList()

        if (imageType == "exterior") {
            owner.site_image!!.remove(siteInfoVm.siteImage)
        } else if (imageType == "mapImage") {
               // Matches map files by the "id" argument. If several match, the last one is
               // removed; if none match, last() throws NoSuchElementException.
               val image = site.owner.map_files!!.filter { map -> map!!.id == arguments!!.getString("id") }.last()
               owner.map_files!!.remove(image)
        }
        // On success, the response data is turned into a JSON tree and parsed back as an Owner,
        // which replaces the site's owner. The done dialog then goes back when it is dismissed.
        val saveSiteOwnerTask = siteInfoVm.updateOwner(siteId , owner).subscribe(
            { responseDataWithError: ResponseDataWithError<Owner> ->
                val type = object : TypeToken<Owner>() {
                }.type
                val element: JsonElement = Gson().toJsonTree(responseDataWithError.data)
                val asJsonObject: JsonObject = element.asJsonObject
                val ownerResponse = Gson().fromJson<Owner>(asJsonObject, type)
                (siteInfoVm.site.value!! as Site).owner = ownerResponse
                view?.findViewById<ProgressBar>(R.id.block_loading_bar)?.visibility = View.INVISIBLE
                AlertDialog.Builder(context!!)
                    .setMessage(resources.getString(R.string.common_delete_completed))
                    .setOnDismissListener { activity?.onBackPressed() }
                    .show()
            },
            { error: Throwable ->
                owner.site_image?.run { clear(); addAll(siteImages!!) }
                // For example, if map_files was [A, B, C] and B was removed, giving [A, C], clear
                // and addAll bring it back to [A, B, C].
                owner.map_files?.run { clear(); addAll(mapFiles!!) }
                view?.findViewById<ProgressBar>(R.id.block_loading_bar)?.visibility = View.INVISIBLE
                printError(error)
            }
        )
        // Kept so that onDestroy can cancel the request if the fragment goes away first.
        compositeDisposable.add(saveSiteOwnerTask)
    }

}
