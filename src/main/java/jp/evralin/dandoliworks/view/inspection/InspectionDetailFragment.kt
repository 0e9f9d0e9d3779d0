/*
 * Shows one site inspection held in an activity-scoped InspectionViewModel and lets the user edit
 * its remarks and item results, attach or remove photos on an item, and move the inspection into
 * the apply, approve or remand fragments. initInspectionScreen fetches or observes the cached
 * inspection, and each non-null value rebuilds the header, item adapter, FAB menu and submit
 * button. Item edits arrive through the adapter's EventCallback and go out via updateInspection or
 * saveInspectionItems. Photo flows chain activities by request code in onActivityResult, with
 * mediaIntents and pendingRequest carrying picked media to applyPickedMedia; after a successful
 * document change the cache is set to null and the screen reloads.
 */
package jp.evralin.dandoliworks.view.inspection

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.util.Calendar
import java.util.UUID

import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.data.db.OriginalSitePhotoMultipleQueue
import jp.evralin.dandoliworks.domain.models.Inspection
import jp.evralin.dandoliworks.domain.models.InspectionItem
import jp.evralin.dandoliworks.domain.models.InspectionItemGroup
import jp.evralin.dandoliworks.domain.models.NewDocuments
import jp.evralin.dandoliworks.domain.models.NewInspectionItem
import jp.evralin.dandoliworks.domain.models.NewInspectionUploadDocuments
import jp.evralin.dandoliworks.domain.models.NewItem
import jp.evralin.dandoliworks.domain.models.NewMedia
import jp.evralin.dandoliworks.domain.models.NewSitePhoto
import jp.evralin.dandoliworks.domain.repositories.response.SiteInspectionApprovalStatus
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse
import jp.evralin.dandoliworks.http.HttpMethods
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel
import jp.evralin.dandoliworks.viewmodel.ApprovalStatus
import jp.evralin.dandoliworks.viewmodel.InspectionViewModel
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel as MediaViewModel
import jp.evralin.dandoliworks.viewmodel.CrewSwitchViewModel as UserViewModel
import jp.evralin.dandoliworks.view.MainActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.common.helpers.KeyboardHelper
import jp.evralin.dandoliworks.view.common.media.MediaGalleryPickerActivity
import jp.evralin.dandoliworks.view.common.media.PhotoMultiSelectDialog
import jp.evralin.dandoliworks.view.inspection.adapters.InspectionItemGroupAdapter
import jp.evralin.dandoliworks.view.sites.list.SiteListFragment
import jp.evralin.dandoliworks.view.sites.report.ReportMediaImagePickerActivity
import jp.evralin.dandoliworks.view.sites.report.SitePhotoCategoryListActivity
import jp.evralin.dandoliworks.view.sites.report.SitePhotoCategorySelectActivity
import jp.evralin.dandoliworks.view.sites.report.SitePhotoPickerActivity
import jp.evralin.dandoliworks.view.sites.report.SiteReportPhotoViewActivity

import kotlinx.android.synthetic.main.inspection_detail_fragment.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch

/**
 * The arguments bundle must be set before onCreateView, because it is read with arguments!!; a
 * missing siteId or siteInspectionId key reads as 0 and a missing siteName as null.
 * constructionName is never used here and is only forwarded to the next fragment through
 * buildArguments.
 */
class InspectionDetailFragment : BaseViewFragment() {
    override fun getTitle(): String? {
        return "sites"
    }

    /**
     * Tracks whether the FAB sub-buttons are shown, so that a tap on the menu FAB knows whether to
     * call showFabMenu or hideFabMenu. Navigation handlers, onValidate and the apply button reset
     * it so that the next tap opens the menu again.
     */
    private var menuOpen = false

    /**
     * Validation errors reported by the adapter through onValidate; onSave compares the first
     * value of each pair with the inspectionResultId it saves. The value is null before any
     * validation and again after a full save succeeds, and the current value is handed to every
     * setItem call.
     */
    private var validationErrors: MutableList<Pair<Int, String>>? = null
    /**
     * Replaced by a new instance on every setupRecycler call, so the FAB and submit handlers set
     * up in the same observer pass always use the adapter for the inspection that is currently
     * shown.
     */
    private lateinit var itemGroupAdapter: InspectionItemGroupAdapter
    /**
     * The inspection, app config and user view models are scoped to the activity, so the cached
     * inspection, loadStatus, isProcessing and isUploading outlive this fragment and are shared
     * with other fragments of the same activity; mediaViewModel is scoped to this fragment.
     */
    private lateinit var inspectionViewModel: InspectionViewModel
    private lateinit var appConfigViewModel: AppConfigViewModel
    private lateinit var mediaViewModel: MediaViewModel
    private lateinit var userVM: UserViewModel

    /**
     * The cached "sites" config, cast in onCreateView; its roles decide whether site photos may be
     * shown, added or deleted, and whether the adapter displays them.
     */
    private lateinit var siteAppConfig: SitesAppConfigResponse

    /**
     * Absolute path of the file that the camera writes to. It is set before the camera is launched
     * and read again in the request code 1 result handler and in applyPickedMedia.
     */
    private var capturedImagePath: String? = null

    /**
     * Request code of the media source whose result is waiting for a category: 1 after the camera,
     * 4 after the gallery image picker. applyPickedMedia branches on it and then resets it to -1.
     */
    private var pendingRequest: Int = -1
    /**
     * These stay -1 until onCreateView reads them from the arguments, and they are sent with every
     * request and forwarded to the next fragment.
     */
    private var siteId = -1
    private var siteName: String? = ""
    private var siteInspectionId = -1

    /**
     * The item that the photo actions apply to. onClickAddSubImage and deleteDocument set it, and
     * saveInspection, submitDocuments and the handlers for request codes 5 and 7 read its
     * documents, so one of the setters must have run before any of those readers.
     */
    lateinit var inspectionItem: InspectionItem

    /**
     * Title taken from the last inspection value observed, forwarded by buildArguments.
     */
    private var siteInspectionName: String? = ""

    /**
     * Media results keyed by a random UUID. The key is passed to SitePhotoCategorySelectActivity
     * as mediaKey and comes back in its request code 6 result, which lets applyPickedMedia find
     * the stored intent after the category is chosen.
     */
    private val mediaIntents = mutableMapOf<String, Intent?>()
    /**
     * applyPickedMedia fills one entry per key with an empty map in the camera case and removes it
     * together with the key.
     */
    private val mediaSelections = mutableMapOf<String, MutableMap<String, String>>()

    /**
     * Looked up by ApprovalStatus code as a list index, so the position of each status in this
     * list has to equal its code.
     */
    private var approvalStatuses: List<SiteInspectionApprovalStatus> = listOf()

    /**
     * Resolved on first use in saveInspection; the !! makes a missing user key throw at that
     * point.
     */
    private val userId by lazy {
        userVM.getUserKey()!!
    }

    /**
     * Subscriptions started in this fragment are added here so that onDestroy can dispose of them
     * when the fragment goes away.
     */
    private val compositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Runs from onViewCreated and again after each document change. It resets the processing and
     * menu flags, reloads the approval statuses, and then fetches when nothing is cached or the
     * cached id differs, otherwise it observes the cached value. For example, with cached id 12
     * and siteInspectionId 15 it fetches; with 15 and 15 it only observes.
     */
    private fun initInspectionScreen() {

        inspectionViewModel.isProcessing = false
        menuOpen = false

        approvalStatuses = appConfigViewModel.getSiteInspectionApprovalStatuses("sites")

        if (inspectionViewModel.inspection.value == null) {
            fetchInspection()
        } else if (inspectionViewModel.inspection.value!!.id != siteInspectionId) {
            fetchInspection()
        } else {
            observeInspectionChanges()
        }

        // The old observer is removed first because this method runs again after every upload or
        // delete, and each run would otherwise add one more loadStatus observer and trigger one
        // more fetch. A true value requests a reload, and fetchInspection sets it back to false on
        // success; a null value throws at reload!!.
        inspectionViewModel.loadStatus.removeObservers(this)
        inspectionViewModel.loadStatus.observe(this, Observer { reload ->
            if (reload!!) {
                fetchInspection()
            }
        })
    }

    /**
     * Binds the cached inspection to the screen. Each non-null value redraws the header, status
     * and remarks and then recreates the adapter, FAB menu and submit button, so any assignment to
     * inspection.value elsewhere rebuilds the whole screen.
     */
    private fun observeInspectionChanges() {
        // Removed first for the same reason as loadStatus: this is called from
        // initInspectionScreen and from every successful fetch.
        inspectionViewModel.inspection.removeObservers(this)
        inspectionViewModel.inspection.observe(this, Observer { inspection ->
            if (inspection != null) {
                inspection_detail_progress?.visibility = View.GONE

                inspection_detail_site_name?.text = siteName
                inspection_name?.text = inspection.title

                siteInspectionName = inspection.title

                val approvalStatusId = inspection.approval_status

                // Only these four codes change the text and colour; any other approval_status
                // leaves the status text and dot as they were.
                when (approvalStatusId) {
                    ApprovalStatus.UN_APPLIED.code -> {
                        inspection_status_text?.text = approvalStatuses[ApprovalStatus.UN_APPLIED.code].name
                        inspection_status_dot.setColorFilter(ContextCompat.getColor(context!!, ApprovalStatus.UN_APPLIED.colorRes))
                    }
                    ApprovalStatus.APPLYING.code -> {
                        inspection_status_text?.text = approvalStatuses[ApprovalStatus.APPLYING.code].name
                        inspection_status_dot.setColorFilter(ContextCompat.getColor(context!!, ApprovalStatus.APPLYING.colorRes))
                    }
                    ApprovalStatus.APPROVED.code -> {
                        inspection_status_text?.text = approvalStatuses[ApprovalStatus.APPROVED.code].name
                        inspection_status_dot.setColorFilter(ContextCompat.getColor(context!!, ApprovalStatus.APPROVED.colorRes))
                    }
                    ApprovalStatus.REMAND.code -> {
                        inspection_status_text?.text = approvalStatuses[ApprovalStatus.REMAND.code].name
                        inspection_status_dot.setColorFilter(ContextCompat.getColor(context!!, ApprovalStatus.REMAND.colorRes))
                    }
                }

                inspection_special_text?.text = inspection.note

                // A null comment is shown as an empty field.
                inspection_detail_remarks_text?.setText(inspection.comment ?: "")

                // canApply decides whether the remarks can be edited. When it is false the box is
                // greyed out and disabled, and neither the save listener nor the background tap
                // handler below is attached.
                if (!inspectionViewModel.canApply) {
                    inspection_detail_remarks_linear?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.dndLightGray, null))
                    inspection_detail_remarks_text?.isEnabled = false
                } else {
                    inspection_detail_remarks_linear?.setBackgroundColor(Color.WHITE)
                    inspection_detail_remarks_text?.isEnabled = true

                    // Remarks are saved when the keyboard closes after the field has gained focus,
                    // not on each keystroke. When the network is unavailable nothing is sent, and
                    // the text stays on screen only.
                    inspection_detail_remarks_text?.setOnFocusChangeListener { remarksView, hasFocus ->
                        if (hasFocus) {
                            KeyboardHelper.observeKeyboardVisibility(object : KeyboardHelper.KeyboardVisibilityListener {
                                override fun onVisibilityChanged(visible: Boolean) {
                                    if (!visible) {
                                        val remarkStr = (remarksView as EditText).text.toString()
                                        // A NewInspectionItem with null items carries only the
                                        // remark text.
                                        val item = NewInspectionItem(remarkStr, null)

                                        if ((activity as MainActivity).isNetworkAvailable()) {
                                            showProgressAsync()

                                            val d = inspectionViewModel
                                                    .updateInspection(siteId, siteInspectionId, item)
                                                    .subscribe({
                                                        // The response data goes through a Gson tree to
                                                        // become an Inspection; assigning it to the LiveData
                                                        // runs this observer again and rebuilds the screen.
                                                        inspectionViewModel.inspection.value = Gson().fromJson(Gson().toJsonTree(it.data), Inspection::class.java)
                                                    }, { throwable ->
                                                        printError(throwable)
                                                        hideProgressAsync()
                                                    }) {
                                                        hideProgressAsync()
                                                    }
                                            compositeDisposable.add(d)
                                        }
                                    }
                                }
                            }, remarksView)
                        }
                    }

                    // A tap on the background takes focus away from the remarks field and hides
                    // the keyboard, which lets the visibility listener above receive visible ==
                    // false and save.
                    inspection_detail_linear?.setOnClickListener {
                        inspection_detail_linear?.requestFocus()
                        KeyboardHelper.hideKeyboard(activity as MainActivity, view)
                    }
                }

                // The status row opens InspectionApplyFragment with type -1, because
                // buildArguments is called without an expected status.
                inspection_apply_status_container?.setOnClickListener {
                    menuOpen = false
                    KeyboardHelper.hideKeyboard(activity as MainActivity, view!!)
                    (activity as MainActivity).replaceFragment(InspectionApplyFragment().apply {
                        arguments = buildArguments()
                    })
                }

                // These are rebuilt on every value because their visibility and handlers depend on
                // canApply, canApprove and canCancel, and the adapter needs the new inspection.
                setupRecycler()
                setupFabButtons()
                setupSubmit()
            }
        })
    }

    /**
     * Loads the inspection into the view model. On success it clears loadStatus and starts
     * observing, so when nothing was cached the observer attaches only after the first fetch.
     * Errors are only printed.
     */
    private fun fetchInspection() {
        val d = inspectionViewModel.fetchInspection(siteId, siteInspectionId)
                .subscribe({
                    inspectionViewModel.loadStatus.value = false
                    observeInspectionChanges()
                }, {
                    printError(it)
                })
        compositeDisposable.add(d)
    }

    /**
     * Arguments shared by the apply and flow fragments. expectedNextStatusId is stored under
     * "type" and is -1 when the caller gives none; the approve button, for example, passes
     * ApprovalStatus.APPROVED.code.
     */
    private fun buildArguments(expectedNextStatusId: Int = -1): Bundle {
        return Bundle().apply {
            putInt("siteId", siteId)
            putString("siteName", siteName)
            putInt("siteInspectionId", siteInspectionId)
            putInt("type", expectedNextStatusId)
            putString("constructionName", arguments?.getString("constructionName"))
            putString("siteInspectionName", siteInspectionName)
        }
    }

    /**
     * The menu FAB is shown when the user may apply, approve or cancel. Otherwise it is set
     * INVISIBLE, so it still takes its layout space.
     */
    @SuppressLint("RestrictedApi")
    private fun setupFabButtons() {
        if (inspectionViewModel.canApply
                || inspectionViewModel.canApprove
                || inspectionViewModel.canCancel) {

            inspection_fab_menu?.visibility = View.VISIBLE
        } else {

            inspection_fab_menu?.visibility = View.INVISIBLE
        }

        inspection_fab_menu?.setOnClickListener {
            // While the adapter reports the keyboard as open, a tap only moves focus to the FAB
            // and closes the keyboard; the menu toggles on a later tap.
            if (this.itemGroupAdapter.isKeyboardVisible()) {
                this.focusView(it)
                KeyboardHelper.hideKeyboard(activity as MainActivity, this.view!!)
            } else {
                if (!this.menuOpen) {
                    this.menuOpen = true
                    this.showFabMenu()
                } else {
                    this.menuOpen = false
                    this.hideFabMenu()
                }
            }
        }

        // Apply sends no request itself. checkSendData reports back through the EventCallback set
        // in setupRecycler, and isProcessing together with the disabled buttons blocks a second
        // tap until onValidate enables them again.
        inspection_fab_apply?.setOnClickListener {
            if (this.inspectionViewModel.isProcessing) {
                return@setOnClickListener
            }
            this.inspectionViewModel.isProcessing = true

            inspection_fab_apply?.isEnabled = false
            inspection_fab_menu?.isEnabled = false
            inspection_submit_button?.isEnabled = false
            this.itemGroupAdapter.checkSendData(context!!)
        }

        // Approval opens InspectionFlowFragment expecting APPROVED; offline, the tap only closes
        // the menu state and the keyboard.
        inspection_fab_approval?.setOnClickListener {
            this.menuOpen = false
            KeyboardHelper.hideKeyboard(activity as MainActivity, view!!)
            if ((activity as MainActivity).isNetworkAvailable()) {

                (activity as MainActivity).replaceFragment(InspectionFlowFragment().apply {
                    arguments = buildArguments(ApprovalStatus.APPROVED.code)
                })
            }
        }

        // Remand works the same way as approval but expects REMAND.
        inspection_fab_remand?.setOnClickListener {
            this.menuOpen = false
            KeyboardHelper.hideKeyboard(activity as MainActivity, view!!)
            if ((activity as MainActivity).isNetworkAvailable()) {

                (activity as MainActivity).replaceFragment(InspectionFlowFragment().apply {
                    arguments = buildArguments(ApprovalStatus.REMAND.code)
                })
            }
        }
    }

    /**
     * Creates a fresh adapter for the current inspection; canApply and isSitePhotoShow are fixed
     * when the adapter is constructed.
     */
    private fun setupRecycler() {
        val isShow = siteAppConfig.sites.roles.isSitePhotoShow
        itemGroupAdapter = InspectionItemGroupAdapter(this.inspectionViewModel.canApply, isShow)
        inspection_detail_recycler?.adapter = itemGroupAdapter
        inspection_detail_recycler?.layoutManager = LinearLayoutManager(context)

        inspection_detail_recycler.stopScroll()

        // setupRecycler is only called from the observer after its non-null check, so the value is
        // non-null here.
        itemGroupAdapter.setItem(inspectionViewModel.inspection.value!!, this.validationErrors, 1)

        if (inspectionViewModel.inspection.value != null) {
            itemGroupAdapter.setEventCallback(object : InspectionItemGroupAdapter.EventCallback {
                // Saves one edited item at once, together with the current remarks text, and does
                // nothing while another request is in progress. On success it drops this item's
                // validation error, if there is one, and refills the adapter from the response
                // without touching the LiveData, so the header and buttons are not rebuilt.
                override fun onSave(groupId: Int, inspectionResultId: Int, checked: Boolean?, valueText: String?, isDone: Boolean?,
                                    inputDate: String?, enabledDocuments: Boolean?, enabledDescription: Boolean?, description: String?) {
                    if (inspectionViewModel.isProcessing)
                        return

                    showProgressAsync()

                    with (ArrayList<NewItem>()) {
                        add(NewItem(inspectionResultId, valueText, description, checked, isDone, inputDate, enabledDocuments, enabledDescription))

                        val item = NewInspectionItem(inspection_detail_remarks_text?.text.toString(), this)


                        val d = inspectionViewModel
                                .updateInspection(siteId, siteInspectionId, item)
                                .subscribe({ response ->
                                    if (validationErrors != null && validationErrors!!.isNotEmpty()) {
                                        for (validation in validationErrors!!) {
                                            // Inside with(ArrayList), first() is the single
                                            // NewItem built above, so its id is the inspectionResultId
                                            // passed to onSave.
                                            if (validation.first == first().id) {
                                                validationErrors!!.remove(validation)
                                                break
                                            }
                                        }
                                    }
                                    itemGroupAdapter.setItem(Gson().fromJson(Gson().toJsonTree(response.data), Inspection::class.java), validationErrors, 1)
                                }, { exception ->
                                    printError(exception)
                                    hideProgressAsync()
                                }
                                ) {
                                    hideProgressAsync()
                                }
                        compositeDisposable.add(d)

                    }
                }

                // Receives the adapter's validation errors and keeps them for the next setItem. It
                // then hides progress, enables the three buttons again and closes the FAB menu if
                // it is open.
                override fun onValidate(errorList: List<Pair<Int, String>>) {
                    this@InspectionDetailFragment.validationErrors = errorList.toMutableList()

                    hideProgressAsync()

                    inspection_fab_menu?.isEnabled = true
                    inspection_submit_button?.isEnabled = true
                    inspection_fab_apply?.isEnabled = true

                    if (menuOpen) {
                        this@InspectionDetailFragment.menuOpen = false
                        hideFabMenu()
                    }
                }

                // Remembers which item the photo is for before the source dialog opens, because
                // the later result handlers read inspectionItem.
                override fun onClickAddSubImage(item: InspectionItem) {
                    if (inspectionViewModel.isProcessing)
                        return
                    inspectionItem = item
                    showPhotoDialog()
                }

                // The delete runs only after the user confirms, and the indices are forwarded in
                // the same order deleteDocument takes them.
                override fun onDeleteSubImage(documentIndex: Int, itemIndex: Int, groupIndex: Int) {
                    if (inspectionViewModel.isProcessing)
                        return

                    AlertDialog.Builder(context!!)
                            .setMessage(resources.getString(R.string.inspection_dell_sub_image_title))
                            .setNegativeButton(resources.getString(R.string.cancel), null)
                            .setPositiveButton(resources.getString(R.string.common_ok)) { _, _ ->
                                deleteDocument(documentIndex, itemIndex, groupIndex)
                            }
                            .create().show()
                }

                override fun clearFocus(view: View) {
                    KeyboardHelper.hideKeyboard(activity!!, view)
                }

                override fun onKeyboardVisible(visible: Boolean) {
                }

                // Collects the results of every item for saveInspectionItems. An empty value is
                // sent as null, checked is sent only for value_type 0, and a null is_done becomes
                // false. For example, an item with value "" and value_type 1 is sent with value
                // null and checked null.
                override fun onCreateSendDataCallback(groupList: List<InspectionItemGroup>) {
                    with(ArrayList<NewItem>()) {
                        for (inspectionItemGroup in groupList) {
                            inspectionItemGroup.SiteInspectionItem!!.map {
                                add(NewItem(it.id, if (it.value == "") null else it.value, it.description,
                                        if (it.value_type == 0) it.checked else null, it.is_done ?: false, it.input_date, it.enabled_documents, it.enabled_description))

                            }
                        }
                        val item = NewInspectionItem(inspection_detail_remarks_text?.text.toString(), this)

                        val d = inspectionViewModel
                                .saveInspectionItems(siteId, siteInspectionId, item)
                                .subscribe({
                                    // A false result keeps the user on this screen and shows the
                                    // server message. A true result clears the validation errors,
                                    // caches the returned inspection and opens the flow fragment
                                    // expecting APPLYING.
                                    if(!it.result){
                                        hideProgressAsync()

                                        AlertDialog.Builder(context!!)
                                                .setMessage(it.message)
                                                .show()
                                    }else{
                                        validationErrors = null
                                        val inspectionType = object : TypeToken<Inspection>() {}.type
                                        // asJsonObject requires the response data to serialise to
                                        // a JSON object; Gson throws for any other kind of
                                        // element.
                                        val inspection = Gson().fromJson<Inspection>(Gson().toJsonTree(it.data).asJsonObject, inspectionType)

                                        inspectionViewModel.inspection.value = inspection

                                        KeyboardHelper.hideKeyboard(activity as MainActivity, view!!)

                                        (activity as MainActivity).replaceFragment(InspectionFlowFragment().apply {
                                            arguments = buildArguments(ApprovalStatus.APPLYING.code)
                                        })
                                    }

                                }) { exception ->
                                    printError(exception)
                                    hideProgressAsync()
                                }
                        compositeDisposable.add(d)
                    }
                }
            })
        }
    }

    /**
     * 写真追加
     */
    private fun showPhotoDialog() {
        // Offers three sources for the item's photo: the gallery (request 3), the camera (request
        // 1) and existing site photos (request 5). Each source first checks the role it needs and
        // shows an error dialog instead when the role is missing.
        val photoMultiSelectDialogFragment = PhotoMultiSelectDialog()
        photoMultiSelectDialogFragment.listener = (object : PhotoMultiSelectDialog.Listener {
            override fun onGallerySelected() {
                photoMultiSelectDialogFragment.dismiss()
                if (!siteAppConfig.sites.roles.isSitePhotoAdd) {
                    context?.let {
                        AlertDialog.Builder(it)
                                .setMessage(resources.getString(R.string.error_report_site_photo_no_add_role))
                                .show()
                    }
                } else {
                    val intent = Intent(activity, MediaGalleryPickerActivity::class.java)
                    // The gallery may return up to ten images, but the
                    // ReportMediaImagePickerActivity step that follows is limited to one.
                    intent.putExtra("limit", 10)
                    intent.putExtra("includeVideo", false)
                    startActivityForResult(intent, 3)
                }
            }

            override fun onCameraSelected() {
                context?.let { context ->

                    photoMultiSelectDialogFragment.dismiss()
                    if (!siteAppConfig.sites.roles.isSitePhotoAdd) {
                        AlertDialog.Builder(context)
                                .setMessage(resources.getString(R.string.error_report_site_photo_no_add_role))
                                .show()
                    } else {
                        // The file name is the current time in milliseconds followed by .jpg,
                        // inside the app's external files directory; the mkdirs call makes sure
                        // that directory exists before the camera writes to it.
                        val timestamp = Calendar.getInstance().timeInMillis
                        val imagePath = "$timestamp" + ".jpg"
                        val file = File(context.getExternalFilesDir(null), imagePath)
                        capturedImagePath = file.absolutePath

                        file.parentFile.mkdirs()

                        val uri =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    FileProvider.getUriForFile(context, "jp.evralin.dandoliworks.provider", file)
                                else
                                    Uri.fromFile(file)

                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        // The read grant lets the camera app access the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivityForResult(intent, 1)
                    }
                }
            }

            override fun onPhotoSelected() {
                photoMultiSelectDialogFragment.dismiss()

                inspectionItem.documents
                if (!siteAppConfig.sites.roles.isSitePhotoShow) {
                    context?.let {
                        AlertDialog.Builder(it)
                                .setMessage(resources.getString(R.string.error_report_site_photo_no_show_role))
                                .show()
                    }
                } else {
                    val intent = Intent(activity, SitePhotoCategoryListActivity::class.java)
                    intent.putExtra("siteId", siteId)
                    intent.putExtra("siteName", siteName)
                    intent.putExtra("is_inspection", true)
                    // The chosen category comes back as request code 5 and leads to the site photo
                    // picker.
                    startActivityForResult(intent, 5)
                }
            }

            override fun onCancelled(dialog: DialogFragment) {

            }
        })

        // Shows the camera option and the single-photo title before the dialog opens.
        photoMultiSelectDialogFragment.cameraVisible = true
        val title = resources.getString(R.string.photo_multi_selection_single_title)
        photoMultiSelectDialogFragment.title = title

        photoMultiSelectDialogFragment.show(activity!!.supportFragmentManager, "PhotoMultiSelectDialogFragment")
    }

    /**
     * The indices locate the document within an item within a group of the cached inspection.
     * Callers pass them as (documentIndex, itemIndex, groupIndex).
     */
    private fun deleteDocument(documentIndex: Int, itemIndex: Int, groupIndex: Int) {

        // Removes the document from the cached inspection first and then sends the remaining
        // attachment ids as the item's new list. On failure the removed document is put back at
        // its old index; on success the screen reloads from the server.
        showProgressAsync()

        val groups = inspectionViewModel.inspection.value!!.site_inspection_item_groups!!
        inspectionItem = groups[groupIndex].SiteInspectionItem!![itemIndex]

        val sub = inspectionItem.documents!![documentIndex]
        if (sub != null) {
            // Site photos also need isSitePhotoDelete; without it an error dialog is shown,
            // progress is hidden and the list is left unchanged.
            if (sub.media.isSItePhoto()) {
                if (!siteAppConfig.sites.roles.isSitePhotoDelete) {
                    context?.let {
                        AlertDialog.Builder(it)
                                .setMessage(resources.getString(R.string.error_report_site_photo_no_delete_role))
                                .show()
                    }
                    hideProgressAsync()
                    return
                }
            }
            inspectionItem.documents!!.removeAt(documentIndex)
            val fileNames = ArrayList<String>()
            val docs = ArrayList<NewDocuments>()

            // Null entries are skipped. For example, with attachments [5, 8, 9] and documentIndex
            // 1, the request sends [5, 9].
            for (document in inspectionItem.documents!!) {
                if (document != null) {
                    val fileName = document.media.src.split("/").last()
                    if (fileName.indexOf("?") != -1) {
                        fileName.substring(0, fileName.indexOf("?"))
                    }
                    docs.add(NewDocuments(document.attachment_id))
                }
            }

            val documents = NewInspectionUploadDocuments(inspectionItem.id, docs)

            val d = inspectionViewModel
                    .uploadInspectionDocuments(siteId, siteInspectionId, documents)
                    .subscribe({
                        // Setting the cache to null makes initInspectionScreen fetch again instead
                        // of reusing the stale inspection.
                        inspectionViewModel.inspection.value = null
                        initInspectionScreen()
                    }, {
                        printError(it)
                        groups[groupIndex].SiteInspectionItem!![itemIndex].documents!!.add(documentIndex, sub)
                        hideProgressAsync()
                    }
                    ) {
                        hideProgressAsync()
                    }
            compositeDisposable.add(d)
        }
    }

    /**
     * Animates out the sub-buttons for the first permission that holds, checked in the order
     * apply, approve, cancel, over 300 ms. The menu FAB turns by -360 degrees and gets the send
     * icon back when the animation ends. The order matches showFabMenu, so the containers that
     * were shown are the ones hidden.
     */
    private fun hideFabMenu() {
        when {

            this.inspectionViewModel.canApply -> {
                val translationApply = ObjectAnimator.ofFloat(fab_container_apply, "translationY", 0f, 250f)
                val alphaApply = ObjectAnimator.ofFloat(fab_container_apply, "alpha", 1f, 0f)
                val rotation = ObjectAnimator.ofFloat(inspection_fab_menu, "rotation", 0f, -360f)

                val animatorSet = AnimatorSet()
                animatorSet.duration = 300
                animatorSet.playTogether(translationApply, alphaApply, rotation)
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        inspection_fab_menu?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_send, null))
                    }
                })
                animatorSet.start()
            }

            this.inspectionViewModel.canApprove -> {
                // Approvers have two containers: approve moves 400 px and remand 250 px, the same
                // offsets showFabMenu starts them from.
                val translationApproval = ObjectAnimator.ofFloat(fab_container_approve, "translationY", 0f, 400f)
                val alphaApproval = ObjectAnimator.ofFloat(fab_container_approve, "alpha", 1f, 0f)
                val rotation = ObjectAnimator.ofFloat(inspection_fab_menu, "rotation", 0f, -360f)
                val translationRemand = ObjectAnimator.ofFloat(fab_container_remand, "translationY", 0f, 250f)
                val alphaRemand = ObjectAnimator.ofFloat(fab_container_remand, "alpha", 1f, 0f)

                val animatorSet = AnimatorSet()
                animatorSet.duration = 300
                animatorSet.playTogether(translationApproval, alphaApproval, rotation, translationRemand, alphaRemand)
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        inspection_fab_menu?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_send, null))
                    }
                })
                animatorSet.start()
            }

            this.inspectionViewModel.canCancel -> {
                val translationRemand = ObjectAnimator.ofFloat(fab_container_remand, "translationY", 0f, 250f)
                val alphaRemand = ObjectAnimator.ofFloat(fab_container_remand, "alpha", 1f, 0f)
                val rotation = ObjectAnimator.ofFloat(inspection_fab_menu, "rotation", 0f, -360f)

                val animatorSet = AnimatorSet()
                animatorSet.duration = 300
                animatorSet.playTogether(translationRemand, alphaRemand, rotation)
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        inspection_fab_menu?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_send, null))
                    }
                })
                animatorSet.start()
            }
        }
    }

    /**
     * Makes the containers for the first matching permission visible at alpha 0, then slides them
     * from their offset to 0 while they fade in. When the 300 ms animation ends the menu icon
     * becomes the close icon.
     */
    private fun showFabMenu() {
        when {
            this.inspectionViewModel.canApply -> {
                fab_container_apply?.visibility = View.VISIBLE
                fab_container_apply?.alpha = 0f

                val translationApply = ObjectAnimator.ofFloat(fab_container_apply, "translationY", 250f, 0f)
                val alphaApply = ObjectAnimator.ofFloat(fab_container_apply, "alpha", 0f, 1f)
                val rotation = ObjectAnimator.ofFloat(inspection_fab_menu, "rotation", 0f, 360f)

                val animatorSet = AnimatorSet()
                animatorSet.duration = 300
                animatorSet.playTogether(translationApply, alphaApply, rotation)
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        inspection_fab_menu?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_close, null))
                    }
                })
                animatorSet.start()
            }
            this.inspectionViewModel.canApprove -> {
                fab_container_approve.visibility = View.VISIBLE
                fab_container_approve.alpha = 0f

                val translationApproval = ObjectAnimator.ofFloat(fab_container_approve, "translationY", 400f, 0f)
                val alphaApproval = ObjectAnimator.ofFloat(fab_container_approve, "alpha", 0f, 1f)
                val rotation = ObjectAnimator.ofFloat(inspection_fab_menu, "rotation", 0f, 360f)

                fab_container_remand.visibility = View.VISIBLE
                fab_container_remand.alpha = 0f

                val translationRemand = ObjectAnimator.ofFloat(fab_container_remand, "translationY", 250f, 0f)
                val alphaRemand = ObjectAnimator.ofFloat(fab_container_remand, "alpha", 0f, 1f)

                val animatorSet = AnimatorSet()
                animatorSet.duration = 300
                animatorSet.playTogether(translationApproval, alphaApproval, rotation, translationRemand, alphaRemand)
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        inspection_fab_menu?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_close, null))
                    }
                })
                animatorSet.start()
            }
            this.inspectionViewModel.canCancel -> {
                fab_container_remand.visibility = View.VISIBLE
                fab_container_remand.alpha = 0f

                val translationRemand = ObjectAnimator.ofFloat(fab_container_remand, "translationY", 250f, 0f)
                val alphaRemand = ObjectAnimator.ofFloat(fab_container_remand, "alpha", 0f, 1f)
                val rotation = ObjectAnimator.ofFloat(inspection_fab_menu, "rotation", 0f, 360f)

                val animatorSet = AnimatorSet()
                animatorSet.duration = 300
                animatorSet.playTogether(translationRemand, alphaRemand, rotation)
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        inspection_fab_menu?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_close, null))
                    }
                })
                animatorSet.start()
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Reads the arguments and the view models on every view creation, because the fields are
        // set again if the view is recreated.
        activity?.setTitle(resources.getString(R.string.title_inspections))

        siteId = arguments!!.getInt("siteId")
        siteName = arguments!!.getString("siteName")
        siteInspectionId = arguments!!.getInt("siteInspectionId")

        inspectionViewModel = ViewModelProviders.of(activity!!).get(InspectionViewModel::class.java)
        appConfigViewModel = ViewModelProviders.of(activity!!).get(AppConfigViewModel::class.java)
        mediaViewModel = ViewModelProviders.of(this).get(MediaViewModel::class.java)
        userVM = ViewModelProviders.of(activity!!).get(UserViewModel::class.java)
        siteAppConfig = (activity as MainActivity).appConfigViewModel.getCachedConfig("sites") as SitesAppConfigResponse


        // The view models get their dependencies injected after they are obtained, before any
        // request is made from this fragment.
        App.appComponent.inject(inspectionViewModel)
        App.appComponent.inject(mediaViewModel)

        setHasOptionsMenu(true)
        // The back button sits in the activity's ActionMenuView, not in the fragment menu, so its
        // clicks are sent to this fragment's onOptionsItemSelected here.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).setOnMenuItemClickListener { item ->
            onOptionsItemSelected(item)
        }

        return inflater.inflate(R.layout.inspection_detail_fragment, container, false)
    }

    /**
     * The back item closes the keyboard first and then hands over to the activity's back handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_back_btn -> {
                KeyboardHelper.hideKeyboard(activity as MainActivity, view!!)
                activity!!.onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflates the back menu into the activity's ActionMenuView, clearing it first so the
        // items do not pile up each time the menu is created.
        activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu.clear()
        inflater.inflate(R.menu.back_action_menu, activity!!.findViewById<ActionMenuView>(R.id.action_menu_view).menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onResume() {
        super.onResume()

        // ADJUST_PAN shifts the window when the keyboard opens instead of resizing the layout.
        activity?.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )

        // The drawer button is shown, while the drawer itself stays locked closed on this screen.
        activity?.findViewById<ImageButton>(R.id.drawer_btn)?.visibility = View.VISIBLE
        activity?.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Without a cached "sites" config the whole back stack is popped and the site list is
        // shown instead of this screen.
        val config = (activity as MainActivity).appConfigViewModel.getCachedConfig("sites")
        if (config == null) {
            (activity as MainActivity).supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            (activity as MainActivity).replaceFragment(SiteListFragment())
        } else {
            initInspectionScreen()
        }
    }

    companion object {
    }

    /**
     * Making the view focusable in touch mode lets requestFocus take focus away from an EditText.
     */
    private fun focusView(view: View) {
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
    }

    /**
     * Gives the bottom button one role, checked in the order approve, cancel, apply, which differs
     * from the FAB menu order; with none of the three the button is hidden. For example, with
     * canApply and canApprove both true, the FAB shows the apply container while this button shows
     * approval.
     */
    private fun setupSubmit() {
        when {

            this.inspectionViewModel.canApprove -> {
                inspection_submit_button?.text = resources.getString(R.string.inspection_approval)
                inspection_submit_button?.setBackgroundResource(R.drawable.btn_green)
                inspection_submit_button?.setOnClickListener {
                    this.menuOpen = false
                    KeyboardHelper.hideKeyboard(activity as MainActivity, view!!)
                    if ((activity as MainActivity).isNetworkAvailable()) {

                        (activity as MainActivity).replaceFragment(InspectionFlowFragment().apply {
                            arguments = buildArguments(ApprovalStatus.APPROVED.code)
                        })
                    }
                }
            }

            this.inspectionViewModel.canCancel -> {
                inspection_submit_button?.text = resources.getString(R.string.inspection_remand)
                inspection_submit_button?.setBackgroundResource(R.drawable.btn_pink_selector)
                inspection_submit_button?.setOnClickListener {
                    this.menuOpen = false
                    KeyboardHelper.hideKeyboard(activity as MainActivity, view!!)
                    if ((activity as MainActivity).isNetworkAvailable()) {

                        (activity as MainActivity).replaceFragment(InspectionFlowFragment().apply {
                            arguments = buildArguments(ApprovalStatus.REMAND.code)
                        })
                    }
                }
            }

            // Applying behaves like the apply FAB but also shows progress and closes the menu
            // before validation starts.
            this.inspectionViewModel.canApply -> {
                inspection_submit_button?.text = resources.getString(R.string.inspection_apply)
                inspection_submit_button?.setBackgroundResource(R.drawable.btn_primary)
                inspection_submit_button?.setOnClickListener {
                    if (this.inspectionViewModel.isProcessing)
                        return@setOnClickListener
                    inspection_fab_menu?.isEnabled = false
                    inspection_submit_button?.isEnabled = false

                    showProgressAsync()
                    if (menuOpen) {
                        this.menuOpen = false
                        hideFabMenu()
                    }

                    itemGroupAdapter.checkSendData(context!!)
                }
            }

            else -> inspection_submit_button?.visibility = View.GONE
        }
    }

    /**
     * The flag and the progress view change inside a UI coroutine, so isProcessing may only become
     * true after this call has returned.
     */
    private fun showProgressAsync() {
        launch(UI) {
            this@InspectionDetailFragment.inspectionViewModel.isProcessing = true

            inspection_detail_progress?.visibility = View.VISIBLE
        }
    }

    /**
     * Like showProgressAsync, the reset happens in a UI coroutine, possibly after the caller has
     * continued.
     */
    private fun hideProgressAsync() {
        launch(UI) {
            this@InspectionDetailFragment.inspectionViewModel.isProcessing = false

            inspection_detail_progress?.visibility = View.GONE
        }
    }

    /**
     * Called with the key returned by category selection and the chosen category id. For the
     * camera it uploads capturedImagePath; after the gallery picker it uploads the "images" list
     * stored under the key. A key whose stored intent is null uploads nothing, and the key and
     * pendingRequest are then cleared.
     */
    private fun applyPickedMedia(key: String, selectedId: Int) {
        if (mediaIntents[key] != null) {
            when (pendingRequest) {
                1 -> {
                    mediaSelections[key] = mutableMapOf()
                    uploadPhotos(arrayListOf(capturedImagePath!!), selectedId)
                }

                4 -> {
                    val images = mediaIntents[key]!!.getStringArrayListExtra("images")
                    // A missing or empty list returns here without starting an upload.
                    if (images == null || images.isEmpty()) {
                        return
                    }
                    uploadPhotos(images, selectedId)
                }
            }
        }

        pendingRequest = -1
        mediaIntents.remove(key)
        mediaSelections.remove(key)
    }

    /**
     * Does nothing while an upload is running. Otherwise the paths in userIds go to saveInspection
     * in a UI coroutine, with the category id as the status and empty lists that collect the new
     * media and documents.
     */
    private fun uploadPhotos(userIds: ArrayList<String>, selectedId: Int) {
        val context = context ?: return
        var inspectionMedia: NewMedia? = null
        val medias = arrayListOf<NewMedia>()
        val fileNames = arrayListOf<NewMedia>()
        if (inspectionViewModel.isUploading) {
            return
        }
        launch(UI) {
            saveInspection(userIds, selectedId, medias, mutableListOf(), context)
        }
    }

    /**
     * Chains four steps: prepare the files, upload them as a queued site photo, register the
     * result as a site photo under the category, then attach it together with the item's existing
     * attachments. Every error callback clears isUploading, hides progress and reloads the screen
     * once the message dialog is dismissed.
     */
    private suspend fun saveInspection(paths: ArrayList<String>, status:Int, photos: MutableList<NewMedia>,
                                       documents: MutableList<NewDocuments>, context: Context) {
        inspectionViewModel.isUploading = true
        showProgressAsync()
        // prepareMediaFiles runs in async on the default coroutine pool, and await resumes this
        // function on the UI thread.
        val mediaFuture = async {
            inspectionViewModel.prepareMediaFiles(paths)
        }
        val mediaPaths = mediaFuture.await()
        // This queue object feeds uploadQueuedMedia directly; its comment, statusId and toCrewIds
        // are read back below to build the site photo.
        val queue = OriginalSitePhotoMultipleQueue(0, userId, siteId, null, status,
        "", "", HttpMethods.HttpMethod.POST.code, mediaPaths, null, 0, 0x601, null)
        val disposable = inspectionViewModel.uploadQueuedMedia(
            queue
        ).subscribe({ list ->
            list.forEach {
                photos.add(NewMedia(it.orig_src, it.size, it.src, "", "", "", it.is_equirectangular))
            }
            val image = list[0]
            val photo = NewMedia(image.orig_src, image.size, image.src, "", "", "", image.is_equirectangular)
            val joinedList = queue.toCrewIds
            // toCrewIds is split on commas, so "3,7" becomes [3, 7]; a null or empty string sends
            // null crew ids.
            val crewIds: List<Int>? = if (!joinedList.isNullOrEmpty()) {
                joinedList.split(",").map { it.toInt() }
            } else {
                null
            }
            // Each uploaded media gets the queue comment as its description.
            list.forEach {
                it.desc = queue.comment
            }
            val newSitePhoto = NewSitePhoto(queue.comment, queue.statusId, list, false, crewIds)
            inspectionViewModel.uploadSitePhoto(
                siteId, newSitePhoto
            ).subscribe({ list2 ->
                    if (photo != null) {
                        // The first site photo returned supplies the new document id, which goes
                        // into the list before the item's existing attachments.
                        val siteImage = list2[0]
                        siteImage.toString()
                        val document = NewDocuments(
                            siteImage.id
                        )
                        documents.add(document)
                    }
                    // A null entry among the item's documents ends this callback before the
                    // inspection documents are sent.
                    val documentList = inspectionItem.documents!!
                    documentList.forEach {
                        if (it != null) {
                            val originalFileName = it.media.src.split("/").last().run {
                                if (indexOf("?") == -1) this else substring(0, indexOf("?"))
                            }
                            val document = NewDocuments(
                                it.attachment_id
                            )
                            documents.add(document)
                        } else {
                            // A null entry ends this callback, so the inspection documents are not
                            // saved; the upload flag and progress are reset first.
                            inspectionViewModel.isUploading = false
                            hideProgressAsync()
                            return@subscribe
                        }
                    }
                    val sendInspection = NewInspectionUploadDocuments(inspectionItem.id, documents)
                    inspectionViewModel.uploadInspectionDocuments(
                        siteId, siteInspectionId, sendInspection
                    ).subscribe({
                            // Success and failure both end with a reload from the server; a false
                            // result first shows the message and reloads when the dialog is
                            // dismissed.
                            if (it.result) {
                                inspectionViewModel.isUploading = false
                                hideProgressAsync()
                                inspectionViewModel.inspection.value = null
                                initInspectionScreen()
                            } else {
                                AlertDialog.Builder(context)
                                    .setMessage(it.message)
                                    .setOnDismissListener {
                                        inspectionViewModel.isUploading = false
                                        hideProgressAsync()
                                        inspectionViewModel.inspection.value = null
                                        initInspectionScreen()
                                    }.show()
                            }
                        }, {
                            inspectionViewModel.isUploading = false
                            hideProgressAsync()
                            AlertDialog.Builder(context)
                                .setMessage(it.message)
                                .setOnDismissListener {
                                    inspectionViewModel.inspection.value = null
                                    initInspectionScreen()
                                }.show()
                        }
                        )
                }, {
                    inspectionViewModel.isUploading = false
                    hideProgressAsync()
                    AlertDialog.Builder(context)
                        .setMessage(it.message)
                        .setOnDismissListener {
                            inspectionViewModel.inspection.value = null
                            initInspectionScreen()
                        }.show()
                }
                )
        }, {
            inspectionViewModel.isUploading = false
            hideProgressAsync()
            AlertDialog.Builder(context)
                .setMessage(it.message)
                .setOnDismissListener {
                    inspectionViewModel.inspection.value = null
                    initInspectionScreen()
                }.show()
        }
        )
        compositeDisposable.add(disposable)
    }

    private fun submitDocuments(attachmentId: Int) {
        // Attaches an existing site photo chosen in the picker. Its attachment id goes first,
        // followed by the item's current attachments; for example, picking 12 for an item holding
        // 5 and 8 sends [12, 5, 8].
        showProgressAsync()

        val docs = ArrayList<NewDocuments>()

        context?.let { context ->

            if (inspectionViewModel.isUploading) {
                return
            }
            inspectionViewModel.isUploading = true

            docs.add(NewDocuments(attachmentId))

            for (document in inspectionItem.documents!!) {
                // A null document stops the request before anything is sent.
                if (document == null) {
                    inspectionViewModel.isUploading = false
                    hideProgressAsync()
                    return
                }
                val fileName = document.media.src.split("/").last()
                if (fileName.indexOf("?") != -1) {
                    fileName.substring(0, fileName.indexOf("?"))
                }
                docs.add(NewDocuments(document.attachment_id))
            }

            val documents = NewInspectionUploadDocuments(inspectionItem.id, docs)


            val d = inspectionViewModel
                    .uploadInspectionDocuments(siteId, siteInspectionId, documents)
                    .subscribe({ response ->
                        if (response.result) {
                            inspectionViewModel.isUploading = false
                            inspectionViewModel.inspection.value = null
                            initInspectionScreen()
                        } else {
                            inspectionViewModel.isUploading = false

                            AlertDialog.Builder(context)
                                    .setMessage(response.message)
                                    .setOnDismissListener {
                                        inspectionViewModel.inspection.value = null

                                        initInspectionScreen()
                                    }
                                    .show()
                        }
                    }, {
                        inspectionViewModel.isUploading = false

                        hideProgressAsync()

                        AlertDialog.Builder(context)
                                .setMessage(it.message)
                                .setOnDismissListener {
                                    inspectionViewModel.inspection.value = null

                                    initInspectionScreen()
                                }
                                .show()
                    })
            compositeDisposable.add(d)
        }
    }


    override fun onDestroy() {
        super.onDestroy()

        // clear drops the pending subscriptions, and dispose also makes later add calls dispose
        // what they are given.
        with(compositeDisposable) {
            clear()
            dispose()
        }
    }

    /**
     * Drives the photo flows by request code: 1 camera, 3 gallery, 4 gallery image picker, 6
     * category selection, 5 site photo category, 2 site photo picker, 7 photo detail view. The
     * when handles only RESULT_OK results; after it, a picker result that is not OK goes back to
     * the category list, and a detail view result that is not OK but carries data reopens the
     * picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    // The captured path is stored under a new key before category selection is
                    // requested with that key.
                    pendingRequest = requestCode
                    val key = UUID.randomUUID().toString()
                    mediaIntents[key] = Intent().putExtra(Intent.EXTRA_TEXT, capturedImagePath)
                    val intent = Intent(activity, SitePhotoCategorySelectActivity::class.java)
                    intent.putExtra("siteId", siteId)
                    intent.putExtra("mediaKey", key)
                    startActivityForResult(intent, 6)
                }

                2 -> if (data != null) {
                    // The picker can ask for a detail view; otherwise only the first id in
                    // site_photo_ids is attached.
                    val showPhotoDetail = data.getBooleanExtra("showPhotoDetail", false)
                    if (showPhotoDetail) {
                        val intent = Intent(activity, SiteReportPhotoViewActivity::class.java)
                        intent.putExtra("siteId", siteId)
                        intent.putExtra("siteName", siteName)
                        intent.putExtra("statusId", data.getIntExtra("statusId", -1))
                        intent.putExtra("photoCategoryName", data.getStringExtra("photoCategoryName"))

                        intent.putExtra("position", data.getIntExtra("position", -1))
                        intent.putExtra("currentPage", data.getIntExtra("currentPage", 0))
                        intent.putExtra("listTotal", data.getIntExtra("listTotal", 0))

                        intent.putParcelableArrayListExtra("dataList", data.getParcelableArrayListExtra<Parcelable>("dataList"))
                        intent.putIntegerArrayListExtra("selectedImages", data.getIntegerArrayListExtra("selectedImages"))
                        intent.putExtra("is_inspection", true)
                        startActivityForResult(intent, 7)
                        return
                    }

                    val integerArrayListExtra = data.getIntegerArrayListExtra("site_photo_ids")
                    integerArrayListExtra?.let {
                        if (integerArrayListExtra.isNotEmpty()) {
                            val attachmentId = integerArrayListExtra[0]

                            submitDocuments(attachmentId)
                        }
                    }
                }

                // The gallery result is kept under its own key, and its name and path open an
                // image picker limited to one image.
                3 -> data?.let { intent1 ->
                    val key = UUID.randomUUID().toString()
                    mediaIntents[key] = intent1

                    pendingRequest = requestCode

                    val intent = Intent(activity, ReportMediaImagePickerActivity::class.java)
                    intent.putExtra("name", intent1.getStringExtra("name"))
                    intent.putExtra("path", intent1.getStringExtra("path"))
                    intent.putExtra("limit", 1)
                    intent.putExtra("fixedNo", 1)
                    startActivityForResult(intent, 4)
                }

                4 -> {
                    val key = UUID.randomUUID().toString()
                    pendingRequest = requestCode
                    // data may be null here; applyPickedMedia then finds nothing stored under the
                    // key and only clears it.
                    mediaIntents[key] = data

                    val intent = Intent(activity, SitePhotoCategorySelectActivity::class.java)
                    intent.putExtra("siteId", siteId)
                    intent.putExtra("mediaKey", key)
                    startActivityForResult(intent, 6)
                }

                5 -> if (data != null) {
                    // The item's current attachment ids are passed to the picker together with the
                    // category that was chosen.
                    val upLoadattachment_id = ArrayList<Int>()
                    for (item in inspectionItem.documents!!) {
                        item?.let {
                            upLoadattachment_id.add(item.attachment_id)
                        }
                    }
                    val intent = Intent(activity, SitePhotoPickerActivity::class.java)
                    intent.putExtra("siteId", siteId)
                    intent.putExtra("siteName", siteName)
                    intent.putExtra("statusId", data.getIntExtra("statusId", -1))
                    intent.putExtra("photoCategoryName", data.getStringExtra("photoCategoryName"))
                    intent.putExtra("limit", 1)
                    intent.putExtra("fixedNo", 1)
                    intent.putIntegerArrayListExtra("upLoadattachment_id", upLoadattachment_id)
                    intent.putExtra("is_inspection", true)
                    startActivityForResult(intent, 2)
                }

                6 -> data?.let {
                    // selectedId defaults to 0, and a result without mediaKey is ignored.
                    val selectedId = it.getIntExtra("selectedId", 0)
                    it.getStringExtra("mediaKey")?.let { key ->
                        applyPickedMedia(key, selectedId)
                    }
                }
            }
            return
        }

        // A picker closed without OK sends the user back to the category list.
        if (requestCode == 2) {
            val intent = Intent(activity, SitePhotoCategoryListActivity::class.java)
            intent.putExtra("siteId", siteId)
            intent.putExtra("siteName", siteName)
            intent.putExtra("is_inspection", true)
            startActivityForResult(intent, 5)
            return
        }

        if (requestCode != 7 || data == null) return

        // The detail view returns to the picker with the same category extras and the item's
        // current attachment ids.
        val upLoadattachment_id = ArrayList<Int>()
        for (item in inspectionItem.documents!!) {
            item?.let {
                upLoadattachment_id.add(item.attachment_id)
            }
        }
        val intent = Intent(activity, SitePhotoPickerActivity::class.java)
        intent.putExtra("siteId", siteId)
        intent.putExtra("siteName", siteName)
        intent.putExtra("statusId", data.getIntExtra("statusId", -1))
        intent.putExtra("photoCategoryName", data.getStringExtra("photoCategoryName"))
        intent.putExtra("limit", 1)
        intent.putExtra("fixedNo", 1)
        intent.putIntegerArrayListExtra("upLoadattachment_id", upLoadattachment_id)
        intent.putExtra("is_inspection", true)
        startActivityForResult(intent, 2)
    }

}
