/*
 * Toggles the current user's mitayo mark on a schedule when clicked, reading and writing state
 * kept on ScheduleDetailFragment. When isMitayoDone is set it calls releaseMitayo, otherwise
 * setMitayo. On success it adjusts mitayoCount, copies the new flag and count into the matching
 * schedule in the view model's scheduleData, and refreshes the count label and icon tint. The
 * fragment's isReady flag acts as an in-flight guard: it is raised before each request and cleared
 * when the request ends either way.
 */
package jp.evralin.dandoliworks.view.schedules

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData

internal class MitayoToggleClickListener(
        private val rootView: View,
        private val fragment: ScheduleDetailFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val single: io.reactivex.Observable<ResponseData<Any>>
        val onSuccess: io.reactivex.functions.Consumer<ResponseData<Any>>
        val onError: io.reactivex.functions.Consumer<Throwable>
        val onFinally: io.reactivex.functions.Action

        if (fragment.isMitayoDone) {
            // isReady still true means an earlier request has not finished, so the tap is dropped
            // instead of sending a second request.
            if (fragment.isReady) {
                return
            }
            fragment.isReady = true
            single = fragment.scheduleViewModel.releaseMitayo(fragment.scheduleId)

            onSuccess = io.reactivex.functions.Consumer {
                // For example a count of 3 becomes 2, and the label below is rebuilt from
                // common_mitayo with 2.
                fragment.mitayoCount--
                fragment.isMitayoDone = false
                // Keeps the cached schedule in step so screens reading scheduleData see the new
                // state; if no schedule has this id, nothing there changes.
                fragment.scheduleViewModel.scheduleData.value?.schedules?.firstOrNull { it.id == fragment.scheduleId }?.apply { is_mitayo_done = false; mitayo_count = fragment.mitayoCount }
                fragment.view?.findViewById<TextView>(ViewIds.mitayo_count)?.text =
                        String.format(rootView.resources.getString(R.string.common_mitayo), fragment.mitayoCount)
                // The gray tint marks the icon as not done; the set branch removes it again.
                fragment.view?.findViewById<ImageView>(ViewIds.mitayo)?.setColorFilter(ContextCompat.getColor(rootView.context!!, R.color.dndNormalGray))
            }

            onError = io.reactivex.functions.Consumer { error ->
                fragment.printError(error)
            }

            onFinally = io.reactivex.functions.Action {
                fragment.isReady = false
            }
        } else {
            if (fragment.isReady) {
                return
            }

            fragment.isReady = true
            single = fragment.scheduleViewModel.setMitayo(fragment.scheduleId)

            onSuccess = io.reactivex.functions.Consumer {
                // For example a count of 2 becomes 3 and is written into the cached schedule and
                // the label.
                fragment.mitayoCount++
                fragment.isMitayoDone = true
                fragment.scheduleViewModel.scheduleData.value?.schedules?.firstOrNull { it.id == fragment.scheduleId }?.apply { is_mitayo_done = true; mitayo_count = fragment.mitayoCount }
                fragment.view?.findViewById<TextView>(ViewIds.mitayo_count)?.text =
                        String.format(rootView.resources.getString(R.string.common_mitayo), fragment.mitayoCount)
                fragment.view?.findViewById<ImageView>(ViewIds.mitayo)?.colorFilter = null
            }

            onError = io.reactivex.functions.Consumer { error ->
                fragment.printError(error)
            }

            onFinally = io.reactivex.functions.Action {
                fragment.isReady = false
            }
        }
        // onSuccess runs for each emitted response. On error, RxJava calls the error consumer
        // instead of onComplete, so that consumer runs onFinally itself. onFinally also serves as
        // the completion action, so isReady is cleared whichever way the stream ends.
        single.subscribe(onSuccess, io.reactivex.functions.Consumer { error -> onError.accept(error); onFinally.run() }, onFinally)
    }
}
