/*
 * Shows one site's comments in a list anchored to the bottom and lets the user add, edit and
 * delete comments, toggle mitayo on them, and page in older ones. onCreateView takes the
 * activity-scoped SiteViewModel and the siteId argument. onViewCreated then either returns to
 * SiteListFragment3 or reads the cached "sites" config and calls setupViews, which builds the
 * adapter and then loads page zero or rebinds the comments already held. Each request is an Rx
 * subscription added to one CompositeDisposable, which onDestroy disposes. Around each request,
 * the adapter's busy flag or actionInProgress is raised before the call and lowered in a callback.
 */
package jp.evralin.dandoliworks.view.sites.info

import androidx.fragment.app.FragmentManager
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.internal.LinkedTreeMap
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.AttachedFile
import jp.evralin.dandoliworks.domain.models.Comment
import jp.evralin.dandoliworks.domain.models.NameAndCompany
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.models.To
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.sites.info.adapters.SiteCommentAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment3
import jp.evralin.dandoliworks.viewmodel.SiteViewModel as SiteInfoViewModel

/**
 * Order matters: onCreateView sets siteInfoVm and siteId, onViewCreated sets siteConfig, and only
 * then does setupViews create commentAdapter, which every other method uses.
 */
class SiteCommentListFragment : BaseViewFragment() {

    companion object {
    }

    /**
     * It comes from ViewModelProviders.of(activity), so the instance, including its commentPage
     * and commentTotal, is shared with other fragments of the same activity.
     */
    private lateinit var siteInfoVm: SiteInfoViewModel
    /**
     * It stays null until onViewCreated finds a cached "sites" config; setupViews force-unwraps a
     * role flag from it.
     */
    private var siteConfig: SitesAppConfigResponse? = null
    /**
     * This is lateinit and assigned only in setupViews, so loading, deleting or toggling before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var commentAdapter: SiteCommentAdapter
    /**
     * It is recreated on every setupCommentList call; stackFromEnd makes a short list sit at the
     * bottom and a new list open at its newest end.
     */
    private lateinit var reverseLayoutManager: LinearLayoutManager
    /**
     * Allows one mitayo request at a time; cleared when the request completes or fails.
     */
    private var actionInProgress: Boolean = false

    /**
     * It stays -1 until onCreateView reads the required "siteId" argument.
     */
    private var siteId = -1

    /**
     * Only onCommentEdit sets it, but openCommentEditor sends it for both modes, so a new-comment
     * launch carries the last edited id, or "" if none.
     */
    private var selectedCommentId = ""

    /**
     * loadComments replaces this list and fetchOlderComments prepends to it. Because it is a
     * field, it survives view recreation, and setupViews reuses it when it is not empty.
     */
    private var comments = mutableListOf<Comment>()

    /**
     * The container is created on first use. After onDestroy disposes it, any subscription added
     * later is disposed at once instead of running.
     */
    private val compositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Asks before deleting. The positive button hands the id to fetchComments, which performs the
     * delete. The button colour is set after show() because AlertDialog.getButton returns null
     * before the dialog is shown.
     */
    private fun showDeleteConfirmation(commentId: String) {
        AlertDialog.Builder(context!!)
            .setMessage(resources.getString(R.string.site_info_manager_delete))
            .setPositiveButton(resources.getString(R.string.delete_positive_btn)) { dialog, _ ->
                dialog.dismiss()
                fetchComments(commentId)
            }
            .setNegativeButton(resources.getString(R.string.cancel), null)
            .show()
            .getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(ResourcesCompat.getColor(resources, R.color.DndHighLight, null))
    }

    /**
     * Calls markMitayoDone for one comment. On a true result the adapter flips the item at
     * position; it does not reload the list.
     */
    private fun sendMitayo(commentId: String, position: Int) {
        actionInProgress = true

        view?.findViewById<ProgressBar>(R.id.comment_mitayo_progress)?.isVisible = true
        val disposableSendMitayo = siteInfoVm.markMitayoDone(commentId)
            .subscribe(
                {
                    // When the server answers with result false, only its message is shown and the
                    // adapter is left as it was.
                    if (!it.result) {
                        AlertDialog.Builder(context!!)
                            .setMessage(it.message)
                            .show()
                    } else {
                        commentAdapter.toggleMitayo(position)
                    }
                },
                {
                    // actionInProgress is lowered only here or in the completion callback, so
                    // further mitayo taps are ignored until one of them runs.
                    printError(it)
                    actionInProgress = false
                    view?.findViewById<ProgressBar>(R.id.comment_mitayo_progress)?.isInvisible = true
                },
                {
                    actionInProgress = false
                    view?.findViewById<ProgressBar>(R.id.comment_mitayo_progress)?.isInvisible = true
                }
            )
        compositeDisposable.add(disposableSendMitayo)
    }

    /**
     * Launches SiteCommentActivity, with mode 1001 from the add button and 1002 from edit.
     * onActivityResult does not look at the request code; it reloads on any RESULT_OK that carries
     * data.
     */
    private fun openCommentEditor(comment: String, selection: ArrayList<Selection>?, srcList: ArrayList<AttachedFile>?, mode: Int) {
        var intent = Intent(activity, SiteCommentActivity::class.java)
        intent.putExtra("siteId", siteId)
        intent.putExtra("noUserSelection", false)
        intent.putExtra("comment", comment)
        intent.putExtra("commentId", selectedCommentId)
        intent.putParcelableArrayListExtra("selectedUserIds", selection)
        intent.putExtra("mode", mode)
        val mainActivity = activity as MainActivity
        // The user key comes from the host MainActivity; the cast throws if the fragment sits in
        // any other activity.
        intent.putExtra("userId", mainActivity.userViewModel.getUserKey())
        intent.putExtra("srcList", srcList)
        // The mode doubles as the request code.
        startActivityForResult(intent, mode)
    }

    /**
     * Turns each recipient into a NameAndCompany. The company name may be null when a recipient
     * has no company.
     */
    private fun showCommentToAllDialog(toList: List<To>) {
        var nameAndCompany = arrayListOf<NameAndCompany>();
        toList.map { list ->
            nameAndCompany.add(
                NameAndCompany(
                    list.name,
                    list.company?.name
                )
            )
        }
        val bundle = Bundle()
        bundle.putParcelableArrayList(
            "nameAndCompany", ArrayList(nameAndCompany)
        )
        // The dialog receives the list through its arguments bundle and is shown on the activity's
        // fragment manager.
        CommentToAllDialog().apply {
            arguments = bundle
        }.show(activity!!.supportFragmentManager, "SiteCommentToAllDialogFragment")
    }

    /**
     * On failure the message is the "to_crew_ids" error if present, else "content". If neither key
     * exists, the text is the string "null". On success, the list reloads only once the message
     * dialog is dismissed.
     */
    private fun handleCommentResponse(it: ResponseDataWithError<*>) {
        // The error branch also runs when the fragment is detached, even for a true result.
        if (!it.result || activity == null) {
            var error = ((it.errors as LinkedTreeMap<String, String>).get("to_crew_ids")
                ?: (it.errors as LinkedTreeMap<String, String>).get("content")).toString()
            AlertDialog.Builder(context!!)
                .setMessage(error)
                .show()
            printError(Throwable(error))
        } else {
            AlertDialog.Builder(context!!)
                .setMessage(it.message)
                .setOnDismissListener {
                    loadComments()
                }
                .show()
        }
    }

    /**
     * Sends deleteComment for the given id. The progress bar and busy flag are cleared only on
     * completion, not on error.
     */
    private fun fetchComments(commentId: String) {
        view?.findViewById<ProgressBar>(R.id.comment_progress)?.isVisible = true
        // busy stays set until the completion callback.
        commentAdapter.busy = true

        val disposableCommentsResponse =
            siteInfoVm.deleteComment(
                siteId,
                commentId
            )
                .subscribe(
                    {
                        // Both the failure alert and the reload-on-dismiss are handled there.
                        handleCommentResponse(it)
                    },
                    {
                        printError(it)
                    },
                    {
                        view?.findViewById<ProgressBar>(R.id.comment_progress)?.isInvisible = true
                        commentAdapter.busy = false
                    }
                )
        compositeDisposable.add(disposableCommentsResponse)
    }

    /**
     * This mirrors sendMitayo but calls releaseMitayo, and on a true result flips the same adapter
     * position.
     */
    private fun cancelMitayoRequest(
        commentId: String,
        position: Int
    ) {
        actionInProgress = true

        view?.findViewById<ProgressBar>(R.id.comment_mitayo_progress)?.isVisible = true
        val disposableCancelMitayo =
            siteInfoVm.releaseMitayo(commentId)
                .subscribe(
                    {
                        if (!it.result) {
                            AlertDialog.Builder(context!!)
                                .setMessage(it.message)
                                .show()
                        } else {
                            commentAdapter.toggleMitayo(position)
                        }
                    },
                    {
                        printError(it)
                        actionInProgress = false
                        view?.findViewById<ProgressBar>(R.id.comment_mitayo_progress)?.isInvisible = true
                    },
                    {
                        actionInProgress = false
                        view?.findViewById<ProgressBar>(R.id.comment_mitayo_progress)?.isInvisible = true
                    }
                )
        compositeDisposable.add(disposableCancelMitayo)
    }

    /**
     * Opens a SiteInfoFragment through MainActivity.showFragment, passing the comment id as its
     * "commentId" argument.
     */
    private fun showCommentActionDialog(commentId: String) {
        val mainActivity = activity as MainActivity
        val siteInfoFragment = SiteInfoFragment()
        val bundle = Bundle()
        bundle.putString(
            "commentId",
            commentId
        )
        siteInfoFragment.arguments = bundle
        mainActivity.showFragment(siteInfoFragment)
    }

    /**
     * Force-unwraps the user key, the profile and the comment-add role, so any of them being null
     * throws here.
     */
    @SuppressLint("RestrictedApi")
    private fun setupViews() {
        val appContext = context
        val mainActivity = activity as MainActivity
        val userId = mainActivity.userViewModel.getUserKey()!!
        val fragmentManager = mainActivity.supportFragmentManager
        val myProfile = mainActivity.profileViewModel.getProfile()!!
        val myProfileImageUrl = myProfile.media?.src

        // The adapter receives the user id and own profile image URL, plus the activity's fragment
        // manager.
        commentAdapter = SiteCommentAdapter(
            appContext,
            userId,
            fragmentManager,
            myProfileImageUrl
        )

        // After the view is recreated, for example on returning from the back stack, the kept list
        // is rebound without a new request.
        if (comments.isEmpty()) {
            reloadComments()
        } else {
            setupCommentList()
        }

        // The add button is wired only when the site config grants site_comment_add; otherwise it
        // is hidden entirely.
        if (siteConfig?.sites?.roles?.site_comment_add!!) {
            view?.findViewById<FloatingActionButton>(R.id.comment_add_button)?.run {
                setOnClickListener {
                    openCommentEditor("", null, null, 1001)
                }
            }
        } else {
            view?.findViewById<FloatingActionButton>(R.id.comment_add_button)?.isGone =
                true
        }

        // Pulling to refresh fetches an older page; it does not reload the list.
        view?.findViewById<SwipeRefreshLayout>(R.id.comment_swipe_refresher)?.run {
            setOnRefreshListener {
                fetchOlderComments()
            }
        }
    }

    /**
     * This is only a delegate; the initial load and the post-edit reload run the same code.
     */
    private fun reloadComments() {
        loadComments()
    }

    /**
     * Resets commentPage to 0 before requesting, so the view model returns the first page. On
     * success the whole list is replaced and rebound.
     */
    private fun loadComments() {
        commentAdapter.clearComments()

        view?.findViewById<ProgressBar>(R.id.comment_progress)?.isVisible = true
        commentAdapter.busy = true
        siteInfoVm.commentPage = 0
        val disposableGetComments = siteInfoVm.loadComments(siteId)
            .subscribe(
                {
                    if (it.result) {
                        comments = it.data
                        setupCommentList()
                    }
                    // busy is cleared on any response, success or not, but an error leaves it set
                    // and the progress bar visible.
                    commentAdapter.busy = false
                },
                {
                    printError(it)
                }
            )
        compositeDisposable.add(disposableGetComments)
    }

    /**
     * Rebinds the RecyclerView each call. When the list is empty it only shows comment_none, so no
     * listener or data is given to the adapter.
     */
    private fun setupCommentList() {

        view?.findViewById<ProgressBar>(R.id.comment_progress)?.isInvisible = true
        view?.findViewById<RecyclerView>(R.id.comment_recycler)?.run {
            reverseLayoutManager = LinearLayoutManager(this@SiteCommentListFragment.context)
            reverseLayoutManager.stackFromEnd = true
            setHasFixedSize(true)
            layoutManager = reverseLayoutManager
            adapter = commentAdapter
        }
        if (comments.size == 0) {
            view?.findViewById<TextView>(R.id.comment_none)?.isVisible = true
        } else {
            view?.findViewById<TextView>(R.id.comment_none)?.isInvisible = true
            // The adapter receives the same list object that fetchOlderComments later grows.
            commentAdapter.setComments(comments)
            // The callbacks read the comments field when they are invoked, so after a reload they
            // index into the new list.
            commentAdapter.listener = object : SiteCommentAdapter.CommentActionListener {
                override fun onCommentDelete(deleteCommentId: String) {
                    showDeleteConfirmation(deleteCommentId)
                }

                override fun onCommentEdit(
                    commentId: String,
                    comment: String,
                    selection: ArrayList<Selection>,
                    srcList: ArrayList<AttachedFile>
                ) {
                    selectedCommentId = commentId
                    openCommentEditor(comment, selection, srcList, 1002)
                }

                // The adapter's add callback leads to releaseMitayo and its remove callback to
                // markMitayoDone. Both are skipped while actionInProgress is set.
                override fun onMitayoAdd(commentId: String, position: Int) {
                    if (!actionInProgress) {
                        cancelMitayoRequest(commentId, position)
                    }
                }

                override fun onMitayoRemove(commentId: String, position: Int) {
                    if (!actionInProgress) {
                        sendMitayo(commentId, position)
                    }
                }

                override fun onMitayoCountClick(commentId: String) {
                    showCommentActionDialog(commentId)
                }

                override fun onToAllClick(toList: List<To>) {
                    showCommentToAllDialog(toList)
                }

                override fun onAttachedImageClick(imageIndex: Int, commentPosition: Int) {
                    // Gathers the id of every recipient of the tapped comment; the image viewer
                    // receives them as "toList".
                    var userIdsForThisComment = arrayListOf<String>()

                    comments[commentPosition].to.map { crew ->
                        userIdsForThisComment.add(crew.id)
                    }

                    SiteCommentImageFragment().apply {
                        val bundle = Bundle()
                        bundle.putInt("siteId", siteId)
                        bundle.putParcelableArrayList(
                            "attachedList",
                            comments[commentPosition].attached_files as java.util.ArrayList<AttachedFile>
                        )
                        bundle.putStringArrayList(
                            "toList",
                            java.util.ArrayList(userIdsForThisComment)
                        )
                        bundle.putString(
                            "commentId",
                            comments[commentPosition].id
                        )
                        bundle.putString(
                            "comment",
                            comments[commentPosition].content
                        )
                        // "position" is the tapped image's index within the comment, not the
                        // comment's position in the list.
                        bundle.putInt(
                            "position",
                            imageIndex
                        )
                        arguments = bundle
                    }.also {
                        val mainActivity = activity as MainActivity
                        mainActivity.showFragment(it)
                    }
                }
            }
        }
    }

    /**
     * Stops the swipe spinner at once and shows the progress bar instead. It relies on
     * siteInfoVm.loadComments using the view model's current commentPage, which this method does
     * not reset.
     */
    private fun fetchOlderComments() {

        view?.findViewById<ProgressBar>(R.id.comment_progress)?.isVisible = true
        view?.findViewById<SwipeRefreshLayout>(R.id.comment_swipe_refresher)?.isRefreshing =
            false

        commentAdapter.busy = true

        val totalCommentCount = siteInfoVm.commentTotal.get()!!
        // A request is made only while the reported total is at least the number held; otherwise
        // the progress bar stays visible and busy stays set.
        if (totalCommentCount >= comments.size) {
            val currentCommentCount = comments.size
            val disposableMoreComments = siteInfoVm.loadComments(siteId)
                .subscribe(
                    {
                        if (it.result) {
                            // Older comments go to the top; keep the previously first comment in view.
                            comments.addAll(0, it.data)
                            commentAdapter.setComments(comments)
                            view?.findViewById<ProgressBar>(R.id.comment_progress)?.isInvisible =
                                true
                            view?.findViewById<RecyclerView>(R.id.comment_recycler)?.run {
                                // For example, with 20 comments held and 10 older ones returned,
                                // the list becomes 30 and the view scrolls to index 10, the
                                // previously first comment.
                                scrollToPosition(comments.size - currentCommentCount)
                            }
                        }
                        commentAdapter.busy = false
                    },
                    {
                        printError(it)
                    }
                )
            compositeDisposable.add(disposableMoreComments)
        }
    }

    override fun getTitle(): String {
        return "sites"
    }

    /**
     * If the cached "sites" config is gone, the back stack is cleared and the site list shown.
     * Otherwise a successful editor result triggers a full reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val mainActivity = activity as MainActivity
        if (mainActivity.appConfigViewModel.getCachedConfig("sites") == null) {
            mainActivity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            mainActivity.showFragment(SiteListFragment3())
        } else {
            if (resultCode == Activity.RESULT_OK && data != null) {
                loadComments()
            }
        }
    }

    /**
     * Inflates the back menu into the activity's ActionMenuView, clearing it first, instead of
     * into the menu passed in.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).getMenu().clear()
        inflater.inflate(
            R.menu.back_action_menu,
            activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).getMenu()
        )
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity!!.setTitle(resources.getString(R.string.title_site_info))

        // Injection runs on the shared view model each time a view is created.
        siteInfoVm = ViewModelProviders.of(activity!!)
            .get(SiteInfoViewModel::class.java).apply {
                App.appComponent.inject(this)
            }

        // Taps on that shared menu view come back to this fragment's onOptionsItemSelected.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view)
            .setOnMenuItemClickListener { onOptionsItemSelected(it) }
        setHasOptionsMenu(true)

        // This throws if the fragment was created without arguments.
        siteId = arguments!!.getInt("siteId")

        return inflater.inflate(
            R.layout.site_comment_list_fragment,
            container, false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels every pending request, so no callback can touch the fragment after it
        // is destroyed.
        compositeDisposable.dispose()
        compositeDisposable.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The back action simply delegates to the activity's back handling.
            R.id.action_back_btn -> {
                activity!!.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Makes the same cached-config check as onActivityResult. Only when the config exists is
     * siteConfig stored and setupViews run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val mainActivity = activity as MainActivity
        if (mainActivity.appConfigViewModel.getCachedConfig("sites") == null) {
            mainActivity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            mainActivity.showFragment(SiteListFragment3())
        } else {
            siteConfig =
                mainActivity.appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse

            setupViews()
        }
    }
}
