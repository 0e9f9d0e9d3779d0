/*
 * Runs a screen for writing a comment on a site, choosing its recipients and attaching up to ten
 * photos, then sending it as a new comment or as an edit. The launch intent supplies the site id,
 * starting text, recipients, existing attachments and mode, and onActivityResult merges picker
 * results into selectedUsers and attachedFiles. Tapping send sets the saving flag, and
 * submitComment validates the input. It then uploads any local-path images through mediaVm and
 * saves through siteInfoVm. handleResponse reports the outcome and, on success, returns RESULT_OK
 * with recipients, text and mediaKey. Every Rx subscription goes into one CompositeDisposable,
 * which is disposed in onDestroy or when a cancel is confirmed.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.internal.LinkedTreeMap
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.AttachedFile
import jp.evralin.dandoliworks.domain.models.NewAttachedFile
import jp.evralin.dandoliworks.domain.models.NewComment
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError
import jp.evralin.dandoliworks.view.common.comment.adapter.CommentAdapter as SelectedUserAdapter
import jp.evralin.dandoliworks.view.common.helpers.KeyboardHelper
import jp.evralin.dandoliworks.view.common.helpers.MediaIntentHelper
import jp.evralin.dandoliworks.view.common.media.MediaImagePickerActivity
import jp.evralin.dandoliworks.view.common.userSelect.UserSelectActivity
import jp.evralin.dandoliworks.view.sites.info.adapters.CommentImageAdapter
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel as MediaViewModel
import jp.evralin.dandoliworks.viewmodel.SiteViewModel as SiteInfoViewModel

class SiteCommentActivity : AppCompatActivity() {

    /**
     * Both view models come from ViewModelProviders and then receive their dependencies through
     * App.appComponent.inject in onCreate, before any upload or save call uses them.
     */
    private lateinit var siteInfoVm: SiteInfoViewModel
    private lateinit var mediaVm: MediaViewModel

    /**
     * Stays -1 when the launch intent has no "siteId" extra; the value is passed unchanged to
     * UserSelectActivity and to every save request.
     */
    private var siteId = -1
    private var noUserSelection = false
    /**
     * Filled from the "comment" extra and copied into the editor once by restoreComment.
     * submitComment later stores the current editor text here before attachments are handled.
     */
    private var initialComment: String? = null

    private var commentId = ""
    private var userId = ""
    /**
     * Recipient ids as strings, rebuilt from selectedUsers on every submit. uploadMedia's callback
     * reads this field instead of recomputing it, so submitComment must run first.
     */
    private var toCrewIds: List<String>? = null
    /**
     * Replaced in setupUserList by the "selectedUserIds" extra and in onActivityResult code 1 by
     * the "userList" result, so it can hold null when an extra is absent.
     */
    private var selectedUsers: ArrayList<Selection>? = arrayListOf()
    private val selectedUserAdapter = SelectedUserAdapter()
    private lateinit var commentImageAdapter: CommentImageAdapter

    /**
     * Attachments passed in through "srcList"; setupPhotoList copies them into attachedFiles, and
     * this list is not changed afterwards.
     */
    private var sourceAttachedFiles: List<AttachedFile>? = null
    /**
     * Working attachment list shown by commentImageAdapter. An entry whose src starts with "http"
     * counts as uploaded; entries added from the camera or picker hold a local path. The count is
     * kept at 10 or less by refusing the picker at 10 and passing 10 minus the count as the picker
     * limit.
     */
    private var attachedFiles: MutableList<AttachedFile> = mutableListOf()

    /**
     * Only compared against MODE_NEW; any other value, including the -1 default, sends the comment
     * through updateComment with commentId.
     */
    private var mode = -1
    /**
     * True from the send tap until validation fails, a request errors or a request completes.
     * While true, the recipient, photo, image and send taps do nothing, and back asks for
     * confirmation.
     */
    private var saving = false

    /**
     * Created on first access; every upload and save subscription in this screen is added to it.
     */
    private val compositeDisposable by lazy {
        CompositeDisposableFactory.create()
    }

    companion object {
        const val MODE_NEW = 1001
    }

    /**
     * View models are injected before the extras are read, and the views are set up last.
     * setupPhotoList must run here because commentImageAdapter is lateinit and onActivityResult
     * uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comment_activity)

        siteInfoVm = ViewModelProviders.of(this).get(SiteInfoViewModel::class.java)
        mediaVm = ViewModelProviders.of(this).get(MediaViewModel::class.java)

        App.appComponent.inject(siteInfoVm)
        App.appComponent.inject(mediaVm)

        siteId = intent.getIntExtra("siteId", -1)
        noUserSelection = intent.getBooleanExtra("noUserSelection", false)
        initialComment = intent.getStringExtra("comment")

        commentId = intent.getStringExtra("commentId")
        userId = intent.getStringExtra("userId")
        sourceAttachedFiles = intent.getParcelableArrayListExtra<AttachedFile>("srcList")
        mode = intent.getIntExtra("mode", -1)

        // INVISIBLE rather than GONE, so the layout keeps the button's space.
        if (noUserSelection) {
            findView<Button>(R.id.select_user_btn)?.visibility = View.INVISIBLE
        }

        setupUserList()
        setupButtons()
        restoreComment()
        setupPhotoList()
    }

    /**
     * While a send is in flight the back key opens confirmCancel instead of closing the screen.
     */
    override fun onBackPressed() {
        if (isSaving()) {
            confirmCancel()
            return
        }

        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing stops pending upload or save callbacks from running against the destroyed
        // activity.
        compositeDisposable.dispose()
        compositeDisposable.clear()
    }

    /**
     * Result bundle holds the recipient list, the current editor text and the "mediaKey" extra
     * copied unchanged from the launch intent. It is called only from the success dialog's dismiss
     * listener.
     */
    private fun finishWithResult() {
        val handoverBundle = Bundle()
        handoverBundle.apply {
            putParcelableArrayList("userList", selectedUsers)
            putString("comment", findView<EditText>(R.id.comment_content)!!.text.toString())
            putString("mediaKey", intent.getStringExtra("mediaKey"))
        }
        val result = Intent().apply { putExtras(handoverBundle) }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    private fun setupUserList() {
        val layoutManager = LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false)
        // When the extra is absent this is null, the adapter is not given items, and selectedUsers
        // stays null until a user selection result arrives.
        selectedUsers = intent.getParcelableArrayListExtra("selectedUserIds")
        selectedUsers?.let { selectedUserAdapter.setItems(it) }

        findView<RecyclerView>(R.id.user_list)?.apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            adapter = selectedUserAdapter
        }
    }

    private fun setupButtons() {

        // 送信先選択ボタン
        findView<Button>(R.id.select_user_btn)?.setOnClickListener {
            if (isSaving()) return@setOnClickListener

            // Current recipients go out as an Int list of their ids. The chosen users come back in
            // onActivityResult under request code 1 as Selection objects.
            val intent = Intent(this, UserSelectActivity::class.java)
                    .apply {
                        putExtra("siteId", siteId)
                        putIntegerArrayListExtra("selectedUserIds", selectedUsers?.map { it.id }?.let { ArrayList<Int>(it) })
                    }
            startActivityForResult(intent, 1)
        }

        // 写真選択ボタン
        findView<FrameLayout>(R.id.select_photo_btn)?.setOnClickListener {
            if (isSaving()) return@setOnClickListener

            // At 10 attachments a dialog explains the limit instead of opening the photo
            // selection.
            if (attachedFiles.size >= 10) {
                AlertDialog.Builder(this)
                        .setMessage(resources.getString(R.string.comment_image_limit))
                        .setPositiveButton(resources.getString(R.string.common_ok), null)
                        .show()
            }
            else {
                KeyboardHelper.hideKeyboard(this, it)
                MediaIntentHelper.showPhotoSelectDialogForActivity(this, attachedFiles.size)
            }
        }

        // 送信ボタン
        findView<Button>(R.id.modal_send_btn)?.setOnClickListener {
            if (isSaving()) return@setOnClickListener

            // These UI changes come before submitComment. validateInput reverses them on bad
            // input, and otherwise resetSendingState, handleResponse and the onComplete step
            // reverse them.
            findView<EditText>(R.id.comment_content)?.isEnabled = false
            findView<ProgressBar>(R.id.comment_activity_progress)?.visibility = View.VISIBLE
            saving = true
            submitComment()
        }

        // 戻るボタン
        findView<Button>(R.id.modal_back_btn)?.setOnClickListener {
            // Matches onBackPressed: confirm while saving, otherwise finish with RESULT_CANCELED
            // and no data.
            if (isSaving()) {
                confirmCancel()
            }
            else {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }

    }

    private fun restoreComment() {
        // Clearing initialComment after the copy keeps a later call from overwriting text the user
        // has typed.
        initialComment?.also {
            findView<EditText>(R.id.comment_content)!!.setText(it, TextView.BufferType.EDITABLE)
            initialComment = null
        }
    }

    private fun setupPhotoList() {
        findView<FrameLayout>(R.id.select_photo_btn)?.visibility = View.VISIBLE
        commentImageAdapter = CommentImageAdapter()
        findView<RecyclerView>(R.id.photo_list)?.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SiteCommentActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = commentImageAdapter
        }

        // For example, three source files make the container visible, set the count label to 3 and
        // seed attachedFiles with a new mutable copy. Deleting images therefore leaves
        // sourceAttachedFiles unchanged.
        if (sourceAttachedFiles != null && sourceAttachedFiles!!.isNotEmpty()) {
            findView<LinearLayout>(R.id.photo_list_container)?.takeIf { it.visibility == View.GONE }?.run {
                findView<LinearLayout>(R.id.photo_list_container)?.visibility = View.VISIBLE
            }
            findView<TextView>(R.id.photo_entry)?.run {
                text = String.format(resources.getString(R.string.comment_image_entry), sourceAttachedFiles!!.size)
            }
            commentImageAdapter.setImages(sourceAttachedFiles!!)
            attachedFiles = sourceAttachedFiles!!.toMutableList()
        }

        // Tapping an image offers to delete it. Deleting refreshes the adapter and count label,
        // and it hides the container once the list is empty.
        commentImageAdapter.setImageClickListener(object : CommentImageAdapter.OnImageClickListener {
            override fun onImageClick(item: AttachedFile) {
                if (isSaving()) return

                AlertDialog.Builder(this@SiteCommentActivity)
                        .setMessage(resources.getString(R.string.comment_image_delete))
                        .setNegativeButton(resources.getString(R.string.cancel), null)
                        .setPositiveButton(resources.getString(R.string.detail_delete_label), { _, _ ->
                            attachedFiles.remove(item)
                            commentImageAdapter.setImages(attachedFiles)
                            // Below the cap the photo icon loses the gray filter that
                            // onActivityResult applies at 10.
                            if (attachedFiles.size < 10) {
                                findView<ImageView>(R.id.select_photo_image)?.clearColorFilter()
                            }

                            findView<TextView>(R.id.photo_entry)?.run {
                                text = String.format(resources.getString(R.string.comment_image_entry), attachedFiles.size)
                            }

                            if (attachedFiles.isEmpty()) {
                                findView<LinearLayout>(R.id.photo_list_container)?.visibility = View.GONE
                            }

                        })
                        .show().getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(ResourcesCompat.getColor(resources, R.color.DndHighLight, null))

            }

        })
    }

    /**
     * For example, the text "ok", one recipient with id 7, no attachments and MODE_NEW build
     * NewComment(siteId, "ok", ["7"], []) and go to saveNewComment. Any other mode sends the same
     * object to updateComment.
     */
    private fun submitComment() {
        toCrewIds = selectedUsers?.map { it.id.toString() }

        if (validateInput(findView<EditText>(R.id.comment_content)!!.text.toString(), toCrewIds)) {
            val newComment: NewComment

            // With no attachments the comment is sent with an empty attachment list.
            if (attachedFiles.isEmpty()) {
                val attachedFileList = mutableListOf<NewAttachedFile>()
                newComment = NewComment(siteId, findView<EditText>(R.id.comment_content)!!.text.toString(), toCrewIds, attachedFileList)

                if (mode == MODE_NEW) {
                    saveNewComment(newComment)
                    return
                }
            }
            else {
                // Stores the current editor text before attachments are checked for upload.
                initialComment = findView<EditText>(R.id.comment_content)!!.text.toString()

                // 未アップロード（ローカル）の画像があれば先にアップロードする
                attachedFiles.filter {
                    // A src starting with "http" counts as already uploaded. Any other src is a
                    // local path and must be uploaded before the comment can be saved.
                    !it.src!!.startsWith("http")
                }.map {
                    it.src
                }.takeIf {
                    it.isNotEmpty()
                }?.also {
                    @Suppress("UNCHECKED_CAST")
                    uploadMedia(it as ArrayList<String>)
                    // Because also is inline, this returns from submitComment itself. Saving then
                    // happens in uploadMedia's success callback, not below.
                    return
                }

                val attachedFileList = mutableListOf<NewAttachedFile>()

                // Reached only when every src starts with "http"; each entry needs non-null
                // orig_src, file_size and src.
                attachedFiles.forEach {
                    attachedFileList.add(NewAttachedFile(it.orig_src!!, it.file_size!!, it.src!!))
                }

                newComment = NewComment(siteId, findView<EditText>(R.id.comment_content)!!.text.toString(), toCrewIds, attachedFileList)

                if (mode == MODE_NEW) {
                    saveNewComment(newComment)
                    return
                }
            }

            // Reached from either branch whenever mode is not MODE_NEW.
            updateComment(newComment)
        }
    }

    /**
     * In the rebuilt list, existing "http" entries come first in their current order, followed by
     * the upload results in returned order. For example, [http A, local B, http C] becomes A, C,
     * then uploaded B. On error the stack trace is printed and the sending state is reset, so send
     * can be tapped again.
     */
    private fun uploadMedia(files: ArrayList<String>) {

        val mediaUploadDisposable = mediaVm.uploadOriginals(files).subscribe({
            val newAttachedFiles = mutableListOf<NewAttachedFile>()

            attachedFiles.forEach {
                if (it.src!!.startsWith("http")) {
                    newAttachedFiles.add(NewAttachedFile(it.orig_src!!, it.file_size!!, it.src!!))
                }
            }
            it.forEach {
                newAttachedFiles.add(NewAttachedFile(it.orig_src, it.size, it.src))
            }

            // Uses the toCrewIds computed by submitComment before the upload began.
            val newComment = NewComment(siteId, findView<EditText>(R.id.comment_content)!!.text.toString(), toCrewIds, newAttachedFiles)

            if (mode == MODE_NEW) {
                saveNewComment(newComment)
            }
            else {
                updateComment(newComment)
            }

        }, { e -> MediaUploadErrorHandler.accept(e); resetSendingState() })

        compositeDisposable.add(mediaUploadDisposable)
    }

    /**
     * Each emitted response goes to handleResponse. An error prints and resets the sending state,
     * while completion hides the progress bar and clears saving. On completion the editor's
     * enabled state stays as handleResponse left it.
     */
    private fun saveNewComment(newComment: NewComment) {
        val disposable = siteInfoVm.addComment(siteId, newComment).subscribe({
            handleResponse(it)
        },
                { e -> CommentSaveErrorHandler.accept(e); resetSendingState() },
                {
                    findView<ProgressBar>(R.id.comment_activity_progress)?.visibility = View.INVISIBLE
                    saving = false
                })

        compositeDisposable.add(disposable)
    }

    /**
     * Same flow as saveNewComment, but edits the existing comment identified by commentId.
     */
    private fun updateComment(newComment: NewComment) {
        val disposable = siteInfoVm.editComment(siteId, commentId, newComment).subscribe({
            handleResponse(it)
        },
                { e -> CommentUpdateErrorHandler.accept(e); resetSendingState() },
                {
                    findView<ProgressBar>(R.id.comment_activity_progress)?.visibility = View.INVISIBLE
                    saving = false
                })

        compositeDisposable.add(disposable)
    }

    /**
     * For example, empty text and no recipients join the validation_comment and validation_to
     * messages with a newline, while missing text alone shows only validation_comment. Text made
     * only of spaces is not equal to "" and passes. On failure the sending UI is undone and false
     * is returned, so submitComment stops.
     */
    private fun validateInput(content: String, to: List<String>?): Boolean {
        var validateMessage = ""

        if (content == "")
            validateMessage = resources.getString(R.string.validation_comment)

        if (to == null || to.isEmpty()) {
            if (validateMessage != "") {
                validateMessage = "$validateMessage\n"
            }

            validateMessage = "$validateMessage${resources.getString(R.string.validation_to)}"
        }

        if (validateMessage != "") {
            AlertDialog.Builder(this)
                    .setMessage(validateMessage)
                    .show()

            Log.w("Warning", validateMessage)
            findView<EditText>(R.id.comment_content)?.isEnabled = true
            findView<ProgressBar>(R.id.comment_activity_progress)?.visibility = View.INVISIBLE
            saving = false

            return false
        }

        return true
    }

    private fun handleResponse(res: ResponseDataWithError<*>) {
        // On success the server message, or the default save text, is shown. The result is
        // returned only when that dialog is dismissed, so the screen stays open until then.
        if (res.result) {

            AlertDialog.Builder(this@SiteCommentActivity)
                    .setMessage(res.message ?: this@SiteCommentActivity.resources.getString(R.string.common_save_completed))
                    .setOnDismissListener({
                        finishWithResult()
                    })
                    .show()
        }
        else {
            // Expects the errors field as a Gson LinkedTreeMap; any other type makes this cast
            // throw.
            val errors = res.errors as LinkedTreeMap<*, *>
            // A "to_crew_ids" error is shown in preference to a "content" error.
            val text = if (errors["to_crew_ids"] != null) {
                errors["to_crew_ids"] }
                else {
                errors["content"]
            }

            AlertDialog.Builder(this)
                    .setMessage(text.toString())
                    .show()

            Log.w("Warning", text.toString())
            // Only the editor is re-enabled here; the progress bar and the saving flag are cleared
            // by the request's onComplete step.
            findView<EditText>(R.id.comment_content)?.isEnabled = true
        }
    }

    private fun isSaving() = saving

    /**
     * Shared by the upload error handler and both save error handlers.
     */
    private fun resetSendingState() {
        findView<EditText>(R.id.comment_content)?.isEnabled = true
        findView<ProgressBar>(R.id.comment_activity_progress)?.visibility = View.INVISIBLE
        saving = false
    }

    /**
     * Confirming disposes all pending work, so no upload or save callback runs afterwards, and
     * then the screen closes with RESULT_CANCELED.
     */
    private fun confirmCancel() {
        AlertDialog.Builder(this)
                .setMessage("キャンセルしますか？")
                .setNegativeButton(resources.getString(R.string.cancel), CancelNoOpClickListener)
                .setPositiveButton(resources.getString(R.string.common_ok), { _, _ ->
                    compositeDisposable.dispose()
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                })
                .show()
    }

    /**
     * Returns a nullable view, so each caller picks ?. to skip a missing view or !! to require it.
     */
    private fun <T : View> findView(id: Int): T? = findViewById<T>(id)

    private object CompositeDisposableFactory {
        fun create(): CompositeDisposable {
            return CompositeDisposable()
        }
    }

    /**
     * This handler and the two below only print the stack trace; the lambda that calls each one
     * resets the UI itself.
     */
    private object MediaUploadErrorHandler: Consumer<Throwable> {
        override fun accept(e: Throwable) {
            printError(e)
        }

        fun printError(e: Throwable) {
            e.printStackTrace()
        }
    }

    private object CommentSaveErrorHandler: Consumer<Throwable> {
        override fun accept(e: Throwable) {
            printError(e)
        }

        fun printError(e: Throwable) {
            e.printStackTrace()
        }
    }

    private object CommentUpdateErrorHandler: Consumer<Throwable> {
        override fun accept(e: Throwable) {
            printError(e)
        }

        fun printError(e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Cancel just closes the dialog and leaves the send running.
     */
    private object CancelNoOpClickListener: DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            // NOOP
        }
    }

    /**
     * Any result other than RESULT_OK is ignored, leaving recipients and attachments unchanged;
     * the color filter update at the end is skipped too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            1 -> {
                // Replaces the whole recipient list with the users returned by UserSelectActivity.
                selectedUsers = data!!.getParcelableArrayListExtra("userList")
                selectedUserAdapter.setItems(selectedUsers!!)
            }
            2 -> {
                // Camera capture adds a single entry holding only the path from
                // MediaIntentHelper.currentPhotoPath. Every other field is empty or zero.
                attachedFiles.add(AttachedFile("", MediaIntentHelper.currentPhotoPath, "", "", "", "", false, 0, "", 0, 0, "", false))

                findView<LinearLayout>(R.id.photo_list_container)?.takeIf { it.visibility == View.GONE }?.run {
                    findView<LinearLayout>(R.id.photo_list_container)?.visibility = View.VISIBLE
                }
                findView<TextView>(R.id.photo_entry)?.run {
                    text = String.format(resources.getString(R.string.comment_image_entry), attachedFiles.size)
                }
                commentImageAdapter.setImages(attachedFiles)
            }
            3 -> {
                // Forwards the chosen name and path to MediaImagePickerActivity with the remaining
                // room and video excluded. For example, 7 attachments give a limit of 3. The
                // picked images come back under code 4.
                val name = data!!.getStringExtra("name")
                val path = data!!.getStringExtra("path")
                val intent = Intent(this, MediaImagePickerActivity::class.java)
                intent.apply {
                    putExtra("name", name)
                    putExtra("path", path)
                    putExtra("limit", (10 - attachedFiles.size))
                    putExtra("includeVideo", false)
                }
                startActivityForResult(intent, 4)
            }
            4 -> {
                // Each returned path becomes a local-path AttachedFile, so submitComment uploads
                // it before saving.
                val images = data!!.getStringArrayListExtra("images")
                images.forEach {
                    attachedFiles.add(AttachedFile("", it, "", "", "", "", false, 0, "", 0, 0, "", false))
                }

                findView<LinearLayout>(R.id.photo_list_container)?.takeIf { it.visibility == View.GONE }?.run {
                    findView<LinearLayout>(R.id.photo_list_container)?.visibility = View.VISIBLE
                }
                findView<TextView>(R.id.photo_entry)?.run {
                    text = String.format(resources.getString(R.string.comment_image_entry), attachedFiles.size)
                }
                commentImageAdapter.setImages(attachedFiles)
            }
        }

        // This runs after this result's items are added, so it sees the current count.
        if (attachedFiles.size >= 10) {
            // At 10 or more the photo icon is tinted gray; below that the tint is removed.
            findView<ImageView>(R.id.select_photo_image)?.setColorFilter(ResourcesCompat.getColor(resources, R.color.dndNormalGray, null))
        }
        else {
            findView<ImageView>(R.id.select_photo_image)?.clearColorFilter()
        }
    }
}
