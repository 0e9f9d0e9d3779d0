/*
 * Shows one image attached to a site comment and lets the user open it full size or delete it.
 * onCreateView reads the attachment list, the recipients, the comment text and ids, and the
 * selected position from the arguments. It also takes over the activity's action menu and locks
 * the drawer. onViewCreated needs the cached "sites" app config; without it the back stack is
 * cleared and the site list is shown instead. Deleting runs from a tap, through a confirmation
 * dialog, to submitImageDeletion, which builds a NewComment with the image left out. deleteComment
 * then sends it through the activity-scoped SiteViewModel, with isDeleting guarding against repeat
 * requests.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.AttachedFile
import jp.evralin.dandoliworks.domain.models.NewAttachedFile
import jp.evralin.dandoliworks.domain.models.NewComment
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment
import jp.evralin.dandoliworks.view.sites.photodetail.PhotoViewDialogFragment
import jp.evralin.dandoliworks.viewmodel.SiteViewModel
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class SiteCommentImageFragment : BaseViewFragment() {

    /**
     * Lazy, so onDestroy creates an empty one just to dispose it if no request was ever made.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }
    private var attachedFiles: MutableList<AttachedFile>? = null
    private var recipients: MutableList<String>? = null
    /**
     * Set by setupListeners to the UI coroutine that loads the image, and cancelled in onDestroy.
     */
    private var job: Job? = null
    private lateinit var siteInfoVm: SiteViewModel
    private lateinit var siteAppConfig: SitesAppConfigResponse
    /**
     * These defaults are overwritten in onCreateView; Bundle.getInt gives 0, not -1, when a key is
     * absent, and position indexes attachedFiles.
     */
    private var siteId = -1
    private var commentId: String? = ""
    private var comment: String? = ""
    private var position = -1

    /**
     * Set true when a deletion is submitted and reset only on error, so after a success the delete
     * button stays inert until the screen is left.
     */
    private var isDeleting = false

    override fun getTitle(): String = "sites"

    /**
     * Disposing stops the pending editComment subscription, so its callbacks cannot touch this
     * fragment after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()

        compositeDisposable.run {
            clear()
            dispose()
        }
        job?.cancel()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The back menu goes into the activity's shared ActionMenuView, not the menu passed in, so
        // that view is cleared first to drop items left by the previous screen.
        val actionMenuView =
            activity!!.findViewById<ActionMenuView>(ViewIds.action_menu_view)
        actionMenuView.menu.clear()

        activity!!.findViewById<androidx.appcompat.widget.ActionMenuView>(ViewIds.action_menu_view)
            .run {
                inflater.inflate(R.menu.back_action_menu, this.menu)
            }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Also reached from the ActionMenuView click listener set in onCreateView, because items in
     * that view do not go through the fragment's menu callbacks.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_back_btn -> {
                activity!!.onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.title = resources.getString(R.string.common_add_image)
        // arguments!! throws if the fragment was created without arguments; each value is read
        // under the key the caller used.
        attachedFiles = arguments!!.getParcelableArrayList("attachedList")
        recipients = arguments!!.getStringArrayList("toList")
        commentId = arguments!!.getString("commentId")
        comment = arguments!!.getString("comment")
        position = arguments!!.getInt("position")
        siteId = arguments!!.getInt("siteId")

        // Scoped to the activity, so the same view model instance is shared with other fragments
        // of that activity.
        siteInfoVm = ViewModelProviders.of(activity!!).get(SiteViewModel::class.java)
        App.appComponent.inject(siteInfoVm)

        setHasOptionsMenu(true)
        activity?.findViewById<ActionMenuView>(ViewIds.action_menu_view)?.run {

            setOnMenuItemClickListener {
                onOptionsItemSelected(it)
            }
        }

        // The drawer button is hidden and the drawer locked closed while this screen is shown;
        // nothing in this class restores them.
        activity?.findViewById<ImageButton>(ViewIds.drawer_btn)?.run {
            visibility = View.INVISIBLE
        }

        activity?.findViewById<DrawerLayout>(ViewIds.drawer_layout)?.run {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }

        return inflater.inflate(
            R.layout.site_comment_image_detail_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When the config is missing, nothing below runs, so no listeners are set and
        // siteAppConfig stays uninitialised.
        if ((activity as MainActivity).appConfigViewModel.getCachedConfig("sites") == null) {
            (activity as MainActivity).supportFragmentManager
                .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).showFragment(
                SiteListFragment()
            )
        } else {
            siteAppConfig = (activity as MainActivity).appConfigViewModel
                .getCachedConfig("sites") as SitesAppConfigResponse

            // siteAppConfig must be assigned first, since updateDeleteButtonVisibility reads the
            // lateinit field.
            updateDeleteButtonVisibility()
            setupListeners()
        }
    }

    /**
     * Deleting an image is an edit of the whole comment with siteId and commentId. On success,
     * dismissing the dialog navigates back. On error the trace is printed, the message is shown
     * and the deletion can be tried again.
     */
    private fun deleteComment(comment: NewComment) {
        compositeDisposable.add(
            siteInfoVm
                .editComment(siteId, commentId!!, comment)
                .subscribe({
                    // The shared list, which the comment list shows again on return, loses the
                    // entry only once the server has accepted the edit.
                    attachedFiles!!.removeAt(position)
                    AlertDialog.Builder(context!!)
                        .setMessage(resources.getString(R.string.common_delete_completed))
                        .setPositiveButton(resources.getString(R.string.common_ok), null)
                        .setOnDismissListener(DialogInterface.OnDismissListener {
                            // Runs on any dismissal, whether by OK or by cancelling the dialog, so
                            // success always leads back.
                            activity!!.onBackPressed()
                        })
                        .show()
                }, {
                    it.printStackTrace()
                    // Cleared so the user can try the deletion again.
                    isDeleting = false
                    (findViewById(ViewIds.progress) as ProgressBar?)?.run {
                        visibility = View.INVISIBLE
                    }
                    // The error dialog is skipped if the fragment has already lost its context.
                    context?.let { ctx ->
                        AlertDialog.Builder(ctx)
                            .setMessage(it.localizedMessage ?: it.toString())
                            .setPositiveButton(resources.getString(R.string.common_ok), null)
                            .show()
                    }
                }, {
                    (findViewById(ViewIds.progress) as ProgressBar?)?.run {
                        // Completion callback: hides the spinner once the request stream ends.
                        visibility = View.INVISIBLE
                    }
                })
        )
    }

    private fun setupListeners() {
        // The Glide request is started on the UI dispatcher; job lets onDestroy cancel it if it
        // has not run yet.
        job = launch(UI) {
            loadImage()
        }

        (findViewById(ViewIds.delete_btn) as LinearLayout?)?.setOnClickListener {
            // Taps while offline are ignored with no message.
            if (!(activity as MainActivity).isConnected) {
                return@setOnClickListener
            }

            // Ignored while a deletion request is in flight.
            if (isDeleting) return@setOnClickListener

            showDeleteDialog()
        }

        (findViewById(ViewIds.comment_image) as ImageView?)?.setOnClickListener {
            val bundle = Bundle().apply {
                // The viewer gets the image at the current position; isTemporary false marks it as
                // an already uploaded file.
                this.putString("imageUri", attachedFiles!![position].src)
                this.putBoolean("isTemporary", false)
            }
            val photoDialog = PhotoViewDialogFragment()
            photoDialog.arguments = bundle
            photoDialog.show(activity!!.supportFragmentManager, "photoView")
        }
    }

    private fun updateDeleteButtonVisibility() {
        // The site_comment_add role decides whether delete is offered; the !! throws if the config
        // leaves that role null.
        val canEditComment = siteAppConfig.sites.roles.site_comment_add!!

        (findViewById(ViewIds.delete_btn) as LinearLayout?)?.run {
            visibility = if (canEditComment)
                View.VISIBLE
            else
                View.INVISIBLE
        }
    }

    /**
     * The spinner is hidden as soon as the Glide request is issued, because into() returns before
     * the image has loaded.
     */
    private fun loadImage() {
        GlideApp
            .with(activity!!)
            .loadUrl(attachedFiles!![position].src)
            .override(1000, 0)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
            .placeholder(R.drawable.ic_splash)
            .into(findViewById(ViewIds.comment_image) as ImageView)
        (findViewById(ViewIds.progress) as ProgressBar?)?.run {
            visibility = View.GONE
        }
    }

    private fun showDeleteDialog() {
        val builder = AlertDialog.Builder(context!!)
        builder
            .setTitle(resources.getString(R.string.dialog_delete_title))
            .setMessage(resources.getString(R.string.dialog_delete_message))
            .setPositiveButton(R.string.delete_positive_btn,
                DialogInterface.OnClickListener { _, _ ->
                    submitImageDeletion()
                })
            .setNegativeButton(R.string.cancel, null)
        // The positive button can only be fetched after show(), which is why the tint is applied
        // to the returned dialog.
        val dialog: AlertDialog? = builder.show()

        dialog?.run {
            getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                setTextColor(ResourcesCompat.getColor(resources, R.color.DndHighLight, null))
            }
        }
    }

    // Removes the selected image by resubmitting the comment with the remaining attachments.
    private fun submitImageDeletion() {
        // Set before the request is built so a second tap on delete is ignored straight away.
        isDeleting = true
        (findViewById(ViewIds.progress) as ProgressBar?)?.run {
            visibility = View.VISIBLE
        }
        // Stays empty when the deleted image was the only attachment, so the edit is sent with no
        // attachments.
        val newAttachedFiles = mutableListOf<NewAttachedFile>()

        // The entry is left out of a copy so the request carries only the remaining attachments;
        // the shared list is changed in deleteComment only after the server accepts the edit.
        val remainingFiles = attachedFiles!!.filterIndexed { index, _ -> index != position }

        if (remainingFiles.isNotEmpty()) {
            // map is used only for its side effect. With three files and position 1, indexes 0 and
            // 2 become two NewAttachedFile entries. Any null orig_src, file_size or src throws
            // here before a request is sent.
            remainingFiles.map {
                newAttachedFiles.add(
                    NewAttachedFile(
                        it.orig_src!!,
                        it.file_size!!,
                        it.src!!
                    )
                )
            }
        }

        // The comment text and recipients are resent unchanged, so the edit only replaces the
        // attachment list; comment!! throws if the text argument was absent.
        deleteComment(
            NewComment(
                siteId,
                comment!!,
                recipients,
                newAttachedFiles
            )
        )
    }

    /**
     * Called from onDestroyView so views from a destroyed layout are not handed back after the
     * view is recreated.
     */
    override fun clearViews() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViews()
    }

    // Cache of views found in this fragment's layout, keyed by id.
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns null without caching when the fragment has no view yet. Ids that are not found are
     * stored as null, and since a null entry counts as a miss, they are looked up again on every
     * call.
     */
    fun findViewById(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()

        var view: View? = viewCache!![id]

        if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }

        return view
    }
}
