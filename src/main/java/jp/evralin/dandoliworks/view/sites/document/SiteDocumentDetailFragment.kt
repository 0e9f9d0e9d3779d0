/*
 * Shows one site document, picked by index from a document list passed in the arguments: its
 * metadata, an image preview or PDF/share controls, previous/next navigation, sharing and
 * deletion. onCreateView reads the arguments and gets the activity-scoped SiteDocumentViewModel2.
 * onViewCreated then needs the cached "sites" app config, binds the local copy of the document,
 * fetches a fresh copy when the document is saved, and wires the buttons. Saved documents are
 * shared after a download that downloadReceiver completes, while documents with a negative id
 * (still being saved) share their local media file directly. Rx subscriptions live in
 * compositeDisposable until onDestroy.
 */
package jp.evralin.dandoliworks.view.sites.document

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.util.ArrayList

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Media
import jp.evralin.dandoliworks.domain.models.SiteDocument
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseDownloadFragment
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import jp.evralin.dandoliworks.view.sites.document.detail.PhotoViewDialogFragment
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.SiteDocumentViewModel2

class SiteDocumentDetailFragment : BaseDownloadFragment() {

    private lateinit var siteDocumentVm: SiteDocumentViewModel2
    /**
     * Set in onViewCreated before setupButtons runs; setupDeleteButton reads its
     * site_document_delete role, so the order of those two steps matters.
     */
    private lateinit var siteAppConfig: SitesAppConfigResponse

    private val compositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Stays -1 until onCreateView copies the "siteId" argument.
     */
    private var siteId: Int = -1
    private var statusId: Int = -1
    private var siteName: String? = ""
    /**
     * Index into documentList of the shown document, taken from the "documentPosition" argument;
     * almost every handler reads documentList[currentIndex].
     */
    private var currentIndex: Int = -1
    /**
     * Comes from the "documentList" parcelable array list, so at runtime it is an ArrayList;
     * openDocumentAt relies on that cast. A document id of -1 or below marks a document still
     * being saved.
     */
    private lateinit var documentList: List<SiteDocument>
    /**
     * Callback from openDocumentMedia that hides the caller's progress bar; reset to a no-op after
     * each run so it fires at most once.
     */
    private var hideAction : (() -> Unit) = {}

    override fun getTitle(): String {
        return "sites"
    }

    /**
     * Runs when the download broadcast arrives: it hides the loading bar, then looks up the
     * download by the stored id and shares the file on success or reports the status and reason on
     * failure.
     */
    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            view?.findViewById<FrameLayout>(R.id.block_loading_bar)?.visibility = View.INVISIBLE
            hideAction()
            // Cleared so a later broadcast does not run the same callback again.
            hideAction = {}

            // Uses !!, so a broadcast that arrives with no stored download id throws here.
            val query: DownloadManager.Query = DownloadManager.Query().setFilterById(getDownloadId()!!)
            val downloadManager = downloadManager
            val cursor: Cursor = downloadManager.query(query)

            // An empty cursor (the download entry no longer exists) shows no message at all.
            if (cursor.moveToFirst()) {
                val status: Int = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    Toast.makeText(activity, R.string.download_complete_msg, Toast.LENGTH_SHORT).show()
                    shareDownloadedFile2()
                } else {
                    Toast.makeText(activity, R.string.download_failed_msg, Toast.LENGTH_SHORT).show()
                    Log.e("Download failed", "Status : $status, Reason: ${cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))}")
                }
            }
            cursor.close()
        }
    }

    /**
     * Hands the receiver to BaseDownloadFragment, which owns the download handling around it.
     */
    override fun getDownloadReceiver(): BroadcastReceiver {
        return downloadReceiver
    }

    /**
     * First, local-only bind from the argument list; passes showContent = true, so the content
     * area is filled here only for unsaved documents.
     */
    private fun bindSiteAndDocument() {
        requireView().findViewById<TextView>(R.id.site_name_view)
            .text = siteName
        // bind main view
        bindDocument(documentList[currentIndex], true)
    }

    /**
     * Fills the metadata fields. The content area is shown when showContent is false (the
     * fetched-document path) or when the id is negative. For example, bindSiteAndDocument with id
     * 42 skips it and leaves it to fetchDocument, while id -1 shows it at once.
     */
    private fun bindDocument(document: SiteDocument, showContent: Boolean = false) {
        requireView().findViewById<TextView>(R.id.file_name)
            .text = document.media.orig_src

        requireView().findViewById<TextView>(R.id.file_desc)
            .text = document.media.desc

        requireView().findViewById<TextView>(R.id.registerer)
            .text = document.created_user_name

        // One date pattern is shared by the created and modified dates.
        val formatPat = resources.getString(R.string.date_format_long)

        requireView().findViewById<TextView>(R.id.register_date)
            .text = DateFormatUtil.formatDate(document.created, formatPat)

        requireView().findViewById<TextView>(R.id.editor)
            .text = document.modified_user_name

        requireView().findViewById<TextView>(R.id.edit_date)
            .text = DateFormatUtil.formatDate(document.modified, formatPat)

        requireView().findViewById<TextView>(R.id.file_size)
            .text = document.media.file_size


        if (!showContent || document.id < 0) {
            // document under save
            showDocumentContent(document)
        }
    }

    /**
     * Picks the content area from media.file_type: "image" loads the picture, "pdf" shows the PDF
     * button, and any other type shows the share button.
     */
    private fun showDocumentContent(document: SiteDocument) {
        when (document.media.file_type) {
            "image" -> {
                showImageDetail(document.media.src)
            }
            "pdf" -> {
                showPdfView()
            }
            else -> {
                showShareView()
            }
        }
    }

    /**
     * Opens another document by pushing a new instance of this fragment through
     * MainActivity.showFragment with the same site and list, rather than rebinding this one.
     */
    private fun openDocumentAt(index: Int) {
        val bundle = Bundle()
        bundle.putInt("siteId", siteId)
        bundle.putString("siteName", siteName)
        bundle.putInt("documentPosition", index)
        bundle.putParcelableArrayList("documentList", documentList as ArrayList<SiteDocument>)
        val fragment = SiteDocumentDetailFragment()
        fragment.arguments = bundle
        (activity as MainActivity).showFragment(fragment)
    }

    /**
     * Reloads the current document from the view model and rebinds it with showContent false, so
     * the content area is drawn from the server copy; on error the failure view replaces the
     * content.
     */
    private fun fetchDocument() {
        compositeDisposable.add(siteDocumentVm.fetchDocument(siteId, documentList[currentIndex].id)
            .subscribe ({ document ->
                bindDocument(document)
            },{
                showFetchFailedView()
                printError(it)
            }))
    }

    /**
     * Requires siteAppConfig to be set, because setupDeleteButton reads it.
     */
    private fun setupButtons() {
        setupNavigationButtons()
        setupImagePreview()
        setupShareButton()
        setupPdfButton()
        setupDeleteButton()
    }

    private fun shareMedia(media: Media) {
        val fileType: String = if (media.file_type == "image") {
            "image/*"
        } else {
            "video/*"
        }
        val uri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context!!, "jp.evralin.dandoliworks.provider", File(media.src))
        } else {
            uri = Uri.fromFile(File(media.src))
        }
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = fileType
        startActivity(shareIntent)
    }

    /**
     * Shares the finished download, using the MIME type and URI that DownloadManager reports.
     * Nothing happens when the type is null or empty.
     */
    private fun shareDownloadedFile2() {
        if (getDownloadId() != null) {
            val type: String? = downloadManager.getMimeTypeForDownloadedFile(getDownloadId()!!)

            if ( !type.isNullOrEmpty()) {
                val uri: Uri? = downloadManager.getUriForDownloadedFile(getDownloadId()!!)

                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_STREAM, uri)
                    setType(type)
                }
                // Checks that some app can take ACTION_SEND for this type before starting it;
                // otherwise a centered toast is shown.
                if (shareIntent.resolveActivity(activity!!.packageManager) != null) {
                    startActivity(shareIntent)
                } else {
                    val toast: Toast = Toast.makeText(context, R.string.document_cannot_share, Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            }
        }
    }

    /**
     * Shows the blocking loading bar for the duration of the request. On success it goes back via
     * onBackPressed, leaving this screen.
     */
    private fun deleteDocument() {
        view?.findViewById<FrameLayout>(R.id.block_loading_bar)?.visibility = View.VISIBLE
        compositeDisposable.add(siteDocumentVm.deleteDocument(siteId, documentList[currentIndex].id
        )
            .subscribe({
                view?.findViewById<FrameLayout>(R.id.block_loading_bar)?.visibility = View.INVISIBLE
                if(it.result) {
                    activity!!.onBackPressed()
                }
                else {
                    // A failed result with an empty or null message gives no feedback beyond the
                    // hidden loading bar.
                    if (!it.message.isNullOrEmpty()) {
                        Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }, {
                view?.findViewById<FrameLayout>(R.id.block_loading_bar)?.visibility = View.INVISIBLE
                printError(it)
            }))
    }

    /**
     * Entry point for callers outside this fragment; hideProgressBar must be safe to call either
     * at once or later from the receiver.
     */
    fun openDocumentMedia(hideProgressBar: () -> Unit) {
        // hideAction is kept until the download broadcast arrives. For an unsaved document, or
        // while offline, it runs at once, because no download is started.
        hideAction = hideProgressBar
        val document = documentList[currentIndex]
        if (document.id < 0) {
            // document under save
            shareMedia(document.media)
            hideAction()
            hideAction = {}
        }
        else {
            if ((activity as MainActivity).isConnected) {
                confirmDownload(document.media)
            } else {
                hideAction()
                hideAction = {}
            }
        }

    }

    /**
     * clear() disposes the running subscriptions, and dispose() makes any later add() dispose its
     * argument at once.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }

    /**
     * Does nothing at all, not even attaching the click listener, when isMotouke or the delete
     * role is null.
     */
    private fun setupDeleteButton() {

        val isMotouke = (activity as MainActivity).userViewModel.isMotouke.value
        if (isMotouke != null) {
            val canDelete = siteAppConfig.sites.roles.site_document_delete
            if (canDelete != null) {
                // getUserKey is a string and is parsed with toInt, so it must be numeric when
                // present.
                val userId = (activity as MainActivity).userViewModel.getUserKey()?.toInt()
                val creatorId = documentList[currentIndex].created_user_id
                // Motouke users with the delete role can delete any document,
                // other users only the documents they created
                if (documentList[currentIndex].id != -1) {
                    // Example: a non-Motouke user with key "12", canDelete true, and a document
                    // created by user 12 gets the footer; the same user on a document created by 7
                    // does not.
                    if (isMotouke && canDelete || !isMotouke && canDelete && userId != null && userId == creatorId) {
                        view?.findViewById<LinearLayout>(R.id.footer)?.visibility = View.VISIBLE
                    } else {
                        view?.findViewById<LinearLayout>(R.id.footer)?.visibility = View.GONE
                    }
                } else {
                    view?.findViewById<LinearLayout>(R.id.footer)?.visibility = View.GONE
                }
                view?.findViewById<LinearLayout>(R.id.delete_btn)?.setOnClickListener {
                    val alertDialog = AlertDialog.Builder(context!!)
                        .setTitle(resources.getString(R.string.dialog_delete_title))
                        .setMessage(resources.getString(R.string.dialog_delete_message))
                        .setPositiveButton(R.string.delete_positive_btn, DialogInterface.OnClickListener { _, _ ->
                            deleteDocument()
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show()

                    // The button only exists after show(), so its color is set afterward.
                    alertDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(ResourcesCompat.getColor(resources, R.color.DndHighLight, null))
                }
            }
        }



    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        (activity)?.setTitle(resources.getString(R.string.title_site_document_list))
        // All arguments are required; arguments!! throws if the fragment was created without a
        // bundle.
        siteId = arguments!!.getInt("siteId")
        siteName = arguments!!.getString("siteName")
        statusId = arguments!!.getInt("statusId")
        siteName = arguments!!.getString("siteName")
        currentIndex = arguments!!.getInt("documentPosition")
        documentList = arguments!!.getParcelableArrayList<SiteDocument>("documentList")!!

        val view = inflater.inflate(R.layout.site_document_detail_fragment, container, false)

        siteDocumentVm = ViewModelProviders.of(activity!!).get(SiteDocumentViewModel2::class.java)
        // The view model is shared with the activity and injected here before any call to
        // fetchDocument or deleteDocument.
        App.appComponent.inject(siteDocumentVm)

        // Remember to InflateMenu in onCreateOptionsMenu
        setHasOptionsMenu(true)

        (activity)?.findViewById<ActionMenuView>(R.id.action_menu_view)?.setOnMenuItemClickListener(
            ActionMenuView.OnMenuItemClickListener { item ->
                // Handle menu item click events
                onOptionsItemSelected(item)
            })

        // Hide Drawer toggle button
        (activity)?.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.INVISIBLE
        // Disable Drawer
        (activity)?.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode( DrawerLayout.LOCK_MODE_LOCKED_CLOSED )

        // The layout is only inflated here; binding waits for onViewCreated, where requireView()
        // is usable.
        return view
    }

    /**
     * Handles the back item both from the system menu and from the activity's ActionMenuView
     * listener set in onCreateView.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.action_back_btn -> {
                activity!!.onBackPressed()
                return true
            } else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Inflates into the activity's ActionMenuView, not into the menu passed in; that menu is
     * cleared first so items from the previous screen do not pile up.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        (activity!!.findViewById<ActionMenuView>(R.id.action_menu_view)).menu.clear()
        val actionMenuView = (activity!!.findViewById<ActionMenuView>(R.id.action_menu_view))
        var mMenu = actionMenuView.getMenu()
        inflater.inflate(R.menu.back_action_menu, mMenu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Without a cached "sites" config, the whole back stack is cleared and the site list is
        // shown; nothing is bound and siteAppConfig stays unset.
        if ((activity as MainActivity).appConfigViewModel.getCachedConfig("sites") == null ) {
            // Go back to site list fragment
            (activity as MainActivity).supportFragmentManager
                .popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(SiteListFragment3())
        } else {
            siteAppConfig = (activity as MainActivity).appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse
            bindSiteAndDocument()
            // start async data load
            if (documentList[currentIndex].id != -1) {
                fetchDocument()
            }
            setupButtons()
        }
    }

    /**
     * Navigation wraps around. For example, with 5 documents, previous from index 0 opens 4 and
     * next from index 4 opens 0.
     */
    private fun setupNavigationButtons() {
        val previousIndex = currentIndex - 1
        val nextIndex = currentIndex + 1

        requireView().findViewById<ImageView>(R.id.previous_button).setOnClickListener {
            var count = previousIndex
            if (previousIndex == -1) {
                count = documentList.size - 1
            }
            openDocumentAt(count)
        }

        requireView().findViewById<ImageView>(R.id.next_button).setOnClickListener {
            var count = nextIndex
            if (nextIndex == documentList.size) {
                count = 0
            }

            openDocumentAt(count)
        }
    }

    /**
     * Opens the full-size viewer with the media source and MIME type; this fragment is set as its
     * target fragment.
     */
    private fun setupImagePreview() {
        requireView().findViewById<ImageView>(R.id.site_document_detail_image).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("imageUri", documentList[currentIndex].media.src)
            bundle.putString("documentMimeType", documentList[currentIndex].media.mime_type)
            val dialog = PhotoViewDialogFragment()
            dialog.arguments = bundle
            dialog.setTargetFragment(this, 0)
            dialog.show(activity!!.supportFragmentManager, "documentDialogPhotoView")
        }
    }

    /**
     * Does nothing while offline. Unsaved documents share the local file, and saved ones go
     * through confirmDownload, which feeds the download receiver.
     */
    private fun setupShareButton() {
        requireView().findViewById<Button>(R.id.site_document_share_button).setOnClickListener {

            if ((activity as MainActivity).isConnected) {
                if (documentList[currentIndex].id < 0) {
                    // document under save, share only media
                    shareMedia(documentList[currentIndex].media)
                }
                else {
                    confirmDownload(documentList[currentIndex].media)
                }
            }
        }
    }

    /**
     * Hands media.src to any app that handles ACTION_VIEW for that URI.
     */
    private fun setupPdfButton() {
        requireView().findViewById<Button>(R.id.site_document_pdf_button).setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_VIEW, Uri.parse(documentList[currentIndex].media.src))
            startActivity(shareIntent)
        }
    }

    private fun showImageDetail(src: String) {
        requireView().findViewById<ImageView>(R.id.site_document_detail_image).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.site_document_detail_text_frame).visibility = View.GONE

        // Loads the source into the detail image, showing the splash drawable until it arrives and
        // cross-fading in the result.
        GlideApp.with(activity!!)
            .load(src)
            .override(1000, 0)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
            .transition(DrawableTransitionOptions.withCrossFade())
            .placeholder(R.drawable.ic_splash)
            .into(requireView().findViewById<ImageView>(R.id.site_document_detail_image))


    }

    private fun showPdfView() {
        requireView().findViewById<ImageView>(R.id.site_document_detail_image).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.site_document_detail_text_frame).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.site_document_pdf_button).visibility = View.VISIBLE
    }

    private fun showShareView() {
        requireView().findViewById<ImageView>(R.id.site_document_detail_image).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.site_document_detail_text_frame).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.site_document_share_button).visibility = View.VISIBLE
    }

    /**
     * Shown when fetchDocument fails; hides the normal text and shows the failure message in the
     * text frame.
     */
    private fun showFetchFailedView() {
        requireView().findViewById<ImageView>(R.id.site_document_detail_image).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.site_document_detail_text_frame).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.site_document_detail_text).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.site_document_fetch_failed).visibility = View.VISIBLE
    }

    /**
     * Called around downloads; downloadReceiver hides the same bar when the broadcast arrives.
     */
    override fun showProgressBar() {
        view?.findViewById<FrameLayout>(R.id.block_loading_bar)?.visibility = View.VISIBLE
    }


}
