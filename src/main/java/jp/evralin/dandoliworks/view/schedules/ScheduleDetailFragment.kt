/*
 * Shows and edits one schedule item, found by its list position in the activity-scoped
 * ScheduleViewModel. Its own fields come straight from the stored ScheduleData, while the family,
 * before/after and inspection lists are fetched by scheduleId and put into their adapters when
 * each request succeeds. A tap on an edit control copies the item into the shared view model's
 * form fields and opens another fragment in ScheduleActivity with siteId and position. A design
 * document is picked with the system file picker, uploaded, posted to the schedule, then reloaded
 * through an observer on the view model's loading LiveData.
 */
package jp.evralin.dandoliworks.view.schedules

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.FamilyList
import jp.evralin.dandoliworks.domain.models.NewDocComment
import jp.evralin.dandoliworks.domain.models.NewSiteScheduleDocument
import jp.evralin.dandoliworks.domain.models.ScheduleData
import jp.evralin.dandoliworks.view.ScheduleActivity
import jp.evralin.dandoliworks.view.common.base.BaseViewFragment
import jp.evralin.dandoliworks.view.schedules.adapters.AfterAdapter
import jp.evralin.dandoliworks.view.schedules.adapters.CrewAdapter
import jp.evralin.dandoliworks.view.schedules.adapters.FamilyAdapter
import jp.evralin.dandoliworks.view.schedules.adapters.PartnerAdapter
import jp.evralin.dandoliworks.view.schedules.adapters.ScheduleDocAdapter
import jp.evralin.dandoliworks.view.schedules.adapters.ScheduleSheetAdapter
import jp.evralin.dandoliworks.viewmodel.MediaUploadViewModel
import jp.evralin.dandoliworks.viewmodel.ScheduleViewModel

/**
 * One schedule item of the chart (the "position" argument indexes the activity's schedule list):
 * its status and confirmation, crews and partners (each opening its selection screen), family,
 * before/after items, linked inspections, design documents and the seen mark.
 */
class ScheduleDetailFragment : BaseViewFragment() {
    override fun getTitle(): String = "sites"

    lateinit var scheduleViewModel: ScheduleViewModel
    private lateinit var mediaViewModel: MediaUploadViewModel
    /**
     * Holds every subscription made here; once onDestroy disposes it, RxJava disposes anything
     * added later at once.
     */
    val compositeDisposable = CompositeDisposable()
    /**
     * Stays -1 until onViewCreated copies the item's id, so the loads and document calls run only
     * after that.
     */
    var scheduleId = -1
    /**
     * Copied from the item; when false the mitayo icon is tinted gray. The fragment itself is
     * passed to MitayoToggleClickListener.
     */
    var isMitayoDone = false
    var mitayoCount = 0
    /** A seen-mark request is in flight. */
    var isReady = false
    private var siteId = -1
    private var position = -1
    private lateinit var docAdapter: ScheduleDocAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.title = resources.getString(R.string.common_site_schedule)
        // Needs "siteId" and "position" arguments; Bundle.getInt gives 0 for a missing key.
        siteId = arguments!!.getInt("siteId")
        position = arguments!!.getInt("position")
        // Scoped to the activity, so the schedule list and form state set here are shared with the
        // editor fragments it opens.
        scheduleViewModel = ViewModelProviders.of(activity!!).get(ScheduleViewModel::class.java)
        App.appComponent.inject(scheduleViewModel)
        // Scoped to this fragment only; it is used for uploads.
        mediaViewModel = ViewModelProviders.of(this).get(MediaUploadViewModel::class.java)
        App.appComponent.inject(mediaViewModel)
        return inflater.inflate(R.layout.schedule_detail_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Requires the schedule list to be loaded and position in range, or this throws.
        val data = scheduleViewModel.scheduleData.value!!.schedules[position]
        scheduleId = data.id
        isMitayoDone = data.is_mitayo_done
        // A null count is shown as 0.
        mitayoCount = data.mitayo_count ?: 0

        view.findViewById<TextView>(R.id.schedule_detail_name).text = data.name
        view.findViewById<TextView>(R.id.schedule_detail_status).apply {
            text = data.status_name
            // One radio-list screen serves both status and confirmation; the "type" argument picks
            // which, e.g. "status" here and "confirm" below.
            setOnClickListener { openEditor(ScheduleRadioListFragment2(), data) { putString("type", "status") } }
        }
        view.findViewById<TextView>(R.id.schedule_detail_confirm).apply {
            text = data.confirm_status_name
            setOnClickListener { openEditor(ScheduleRadioListFragment2(), data) { putString("type", "confirm") } }
        }

        list<CrewAdapter>(view, R.id.schedule_detail_crews, CrewAdapter().apply { setCrews(data.crews) })
        view.findViewById<TextView>(R.id.schedule_detail_crew_edit).setOnClickListener {
            openEditor(CrewRadioListFragment(), data) {
                putString("type", "crews")
                // The term starts and ends go as two parallel arrays: index i of each comes from
                // the same term. Null partners become an empty id array.
                putIntArray("selectedIds", data.crews.map { it.crew_id }.toIntArray())
                putStringArray("terms_starts", data.terms.map { it.start_at }.toTypedArray())
                putStringArray("terms_ends", data.terms.map { it.end_at }.toTypedArray())
                putIntArray("partners_ids", (data.partners ?: mutableListOf()).map { it.partner_id }.toIntArray())
            }
        }
        list<PartnerAdapter>(view, R.id.schedule_detail_partners, PartnerAdapter().apply { setPartners(data.partners ?: mutableListOf()) })
        view.findViewById<TextView>(R.id.schedule_detail_partner_edit).setOnClickListener {
            openEditor(PartnerSelectFragment(), data) {
                putString("type", "partners")
                putIntArray("selectedIds", (data.partners ?: mutableListOf()).map { it.partner_id }.toIntArray())
            }
        }

        val familyAdapter = list(view, R.id.schedule_detail_family, FamilyAdapter())
        // The family payload is turned back into a JSON tree and read as FamilyList, so the
        // adapter gets the parents first, then the children, in one list.
        compositeDisposable.add(scheduleViewModel.loadFamily(scheduleId).subscribe({ family ->
            val families = Gson().fromJson<FamilyList>(Gson().toJsonTree(family.data), FamilyListTypeToken().type)
            familyAdapter.setFamilies(families.parentInfo + families.childrenInfo)
        }, { printError(it) }))
        val beforeAdapter = list(view, R.id.schedule_detail_before, AfterAdapter())
        val afterAdapter = list(view, R.id.schedule_detail_after, AfterAdapter())
        // Before and after share one request and one adapter type, split by the beforeInfo and
        // afterInfo fields.
        compositeDisposable.add(scheduleViewModel.loadBeforeAfter(scheduleId).subscribe({
            beforeAdapter.setAfters(it.beforeInfo)
            afterAdapter.setAfters(it.afterInfo)
        }, { printError(it) }))
        val sheetAdapter = list(view, R.id.schedule_detail_inspections, ScheduleSheetAdapter())
        // The click listener is set only after load, with the loaded list, so rows are not
        // clickable before then.
        compositeDisposable.add(scheduleViewModel.loadInspections(scheduleId, siteId).subscribe({
            sheetAdapter.setInspections(it)
            sheetAdapter.setListener(InspectionItemClickListener(view, this, it, data))
        }, { printError(it) }))

        // docAdapter must be set here, before showDocuments runs, because it is lateinit.
        docAdapter = list(view, R.id.doc_recycler, ScheduleDocAdapter(context!!))
        docAdapter.setListener(object : ScheduleDocAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // A negative position, such as RecyclerView.NO_POSITION, is ignored.
                if (position >= 0) onDocumentClick(data, position)
            }
        })
        // The first document list comes from the stored item, not from a request.
        showDocuments(data)
        bindDocUploadButton()

        view.findViewById<ImageView>(R.id.mitayo).apply {
            if (!isMitayoDone) setColorFilter(ContextCompat.getColor(context, R.color.dndNormalGray))
            setOnClickListener(MitayoToggleClickListener(view, this@ScheduleDetailFragment))
        }
        view.findViewById<TextView>(R.id.mitayo_count).apply {
            // The count is put into the common_mitayo format string.
            text = String.format(resources.getString(R.string.common_mitayo), mitayoCount)
            setOnClickListener {
                (activity as ScheduleActivity).showFragment(SiteScheduleFragment2().apply {
                    arguments = Bundle().apply { putInt("scheduleId", scheduleId) }
                })
            }
        }
    }

    /**
     * Gives the RecyclerView a vertical linear layout and the adapter, then returns the same
     * adapter typed as passed, so callers keep its concrete type.
     */
    private fun <A : RecyclerView.Adapter<*>> list(view: View, id: Int, adapter: A): A {
        view.findViewById<RecyclerView>(id).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        return adapter
    }

    /** Opens an edit screen of this item with the view model's form state taken from it. */
    private fun openEditor(fragment: BaseViewFragment, data: ScheduleData, args: Bundle.() -> Unit) {
        // reset runs first; setting the fields before it would let reset clear them. A null detail
        // becomes an empty comment.
        scheduleViewModel.reset()
        scheduleViewModel.name = data.name
        scheduleViewModel.comment = data.detail ?: ""
        scheduleViewModel.status = data.status
        scheduleViewModel.confirmStatus = data.confirm_status
        scheduleViewModel.statusFilter = data.color
        scheduleViewModel.terms = data.terms
        // siteId and position are always put first, then the caller's keys, which can overwrite
        // them.
        fragment.arguments = Bundle().apply {
            putInt("siteId", siteId)
            putInt("position", position)
            args()
        }
        (activity as ScheduleActivity).showFragment(fragment)
    }

    /**
     * The view lookups are null-safe, but docAdapter is not: calling this before onViewCreated
     * throws. A null document list shows the empty label.
     */
    fun showDocuments(scheduleData: ScheduleData) {
        view?.findViewById<ProgressBar>(R.id.doc_progress)?.visibility = View.GONE
        val documents = scheduleData.site_schedule_document ?: mutableListOf()
        docAdapter.setItems(documents)
        view?.findViewById<TextView>(R.id.doc_empty)?.visibility = if (documents.isEmpty()) View.VISIBLE else View.GONE
    }

    fun bindDocUploadButton() {
        view?.findViewById<TextView>(R.id.doc_upload_button)?.setOnClickListener {
            // Any MIME type, limited to openable content; the picked item returns in
            // onActivityResult under REQUEST_DOCUMENT.
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(intent, REQUEST_DOCUMENT)
        }
    }

    /** Reloads the documents once the view model reports the change just made. */
    private fun reloadDocuments(data: ScheduleData) {
        // The observer is tied to the activity's lifecycle, not this fragment's view, and gets the
        // LiveData itself, this fragment and the item.
        scheduleViewModel.loading.observe(activity!!, ScheduleDocumentObserver(scheduleViewModel.loading, this, data))
    }

    private fun onDocumentClick(data: ScheduleData, index: Int) {
        // index is a row of the document adapter, which showDocuments filled from this list.
        val document = data.site_schedule_document!![index]
        AlertDialog.Builder(context!!)
            .setItems(arrayOf(getString(R.string.schedule_doc_comment_edit), getString(R.string.schedule_doc_delete))) { _, which ->
                if (which == 0) editComment(data, document.id, document.comment) else deleteDocument(data, document.id)
            }
            .show()
    }

    private fun editComment(data: ScheduleData, documentId: Int, comment: String?) {
        // Prefilled with the current comment; null becomes empty.
        val input = EditText(context).apply { setText(comment ?: "") }
        AlertDialog.Builder(context!!)
            .setTitle(R.string.common_comment)
            .setView(input)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.common_ok) { _, _ ->
                compositeDisposable.add(scheduleViewModel.putDocComment(scheduleId, mutableListOf(NewDocComment(documentId, input.text.toString())))
                    .subscribe({ reloadDocuments(data) }, { printError(it) }))
            }
            .show()
    }

    private fun deleteDocument(data: ScheduleData, documentId: Int) {
        AlertDialog.Builder(context!!)
            .setMessage(R.string.schedule_doc_delete_confirm)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.common_ok) { _, _ ->
                compositeDisposable.add(scheduleViewModel.deleteDocument(documentId, scheduleId).subscribe({
                    // Only deletion sets loading to true before the observer is registered.
                    scheduleViewModel.loading.value = true
                    reloadDocuments(data)
                }, { printError(it) }))
            }
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes and a cancelled picker are ignored.
        if (requestCode != REQUEST_DOCUMENT || resultCode != Activity.RESULT_OK) return
        // A result without an intent or URI does nothing.
        val uri = data?.data ?: return
        // A file URI gives its path directly; other schemes go through getPathFromUri.
        val path = if (uri.scheme == "file") uri.path!! else mediaViewModel.getPathFromUri(uri)
        // The item is read again from the view model at result time.
        val schedule = scheduleViewModel.scheduleData.value!!.schedules[position]
        // The progress bar stays visible until showDocuments hides it.
        view?.findViewById<ProgressBar>(R.id.doc_progress)?.visibility = View.VISIBLE
        // The upload result feeds postDocument through flatMap, so the document is posted only
        // after the upload succeeds.
        compositeDisposable.add(mediaViewModel.uploadOriginals(listOf(path))
            .flatMap { scheduleViewModel.postDocument(scheduleId, NewSiteScheduleDocument(scheduleId, it)) }
            .subscribe({ reloadDocuments(schedule) }, { printError(it) }))
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    companion object {
        /**
         * Request code matched in onActivityResult for the document picker.
         */
        private const val REQUEST_DOCUMENT = 1
    }
}
