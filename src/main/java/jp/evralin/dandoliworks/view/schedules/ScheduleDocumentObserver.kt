/*
 * Reloads a schedule's documents the first time a Boolean LiveData changes, ignoring the emitted
 * value. It shows the document progress bar, calls loadDocuments, stores the returned list in
 * scheduleData, then asks the fragment to redraw the documents and rebind the upload button.
 */
package jp.evralin.dandoliworks.view.schedules

import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.ScheduleData

internal class ScheduleDocumentObserver(
    private val liveData: LiveData<Boolean>,
    private val fragment: ScheduleDetailFragment,
    private val scheduleData: ScheduleData
) : Observer<Boolean> {
    override fun onChanged(aBoolean: Boolean?) {
        fragment.view
            ?.findViewById<ProgressBar>(ViewIds.doc_progress)?.visibility = View.VISIBLE
        // Adding the subscription to the fragment's compositeDisposable ties its lifetime to
        // whatever disposes that container.
        fragment.compositeDisposable.add(fragment.scheduleViewModel
            .loadDocuments(scheduleData.id)
            .subscribe({ data ->
                scheduleData.site_schedule_document = data.data.toMutableList()
                fragment.showDocuments(scheduleData)
                fragment.bindDocUploadButton()
            }, { error -> fragment.printError(error) })
        )
        // 一度だけ処理するため監視を解除する
        fragment.activity?.let { liveData.removeObservers(it) } ?: liveData.removeObserver(this)
    }
}
