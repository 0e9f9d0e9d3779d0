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
        val single: b.a.l<ResponseData<Any>>
        val onSuccess: b.a.d.f<ResponseData<Any>>
        val onError: b.a.d.f<Throwable>
        val onFinally: b.a.d.a

        // isReady marks a request in flight. Clicks are ignored in both branches while it is set,
        // so one tap cannot send two requests.
        if (fragment.isMitayoDone) {
            if (fragment.isReady) {
                return
            }
            fragment.isReady = true
            single = fragment.scheduleViewModel.releaseMitayo(fragment.scheduleId)

            onSuccess = b.a.d.f {
                // Count and state change only after the server reports success. On error the label
                // and icon stay as they were.
                fragment.mitayoCount--
                fragment.isMitayoDone = false
                fragment.view?.findViewById<TextView>(ViewIds.mitayo_count)?.text =
                        String.format(rootView.resources.getString(R.string.common_mitayo), fragment.mitayoCount)
                // The gray tint marks the released state. Clearing the filter shows the done
                // state.
                fragment.view?.findViewById<ImageView>(ViewIds.mitayo)?.setColorFilter(ContextCompat.getColor(rootView.context!!, R.color.dndNormalGray))
            }

            onError = b.a.d.f { error ->
                fragment.printError(error)
            }

            // Clears the in-flight flag when this callback runs, so the next click is accepted.
            onFinally = b.a.d.a {
                fragment.isReady = false
            }
        } else {
            if (fragment.isReady) {
                return
            }

            fragment.isReady = true
            single = fragment.scheduleViewModel.setMitayo(fragment.scheduleId)

            onSuccess = b.a.d.f {
                fragment.mitayoCount++
                fragment.isMitayoDone = true
                fragment.view?.findViewById<TextView>(ViewIds.mitayo_count)?.text =
                        String.format(rootView.resources.getString(R.string.common_mitayo), fragment.mitayoCount)
                fragment.view?.findViewById<ImageView>(ViewIds.mitayo)?.colorFilter = null
            }

            onError = b.a.d.f { error ->
                fragment.printError(error)
            }

            onFinally = b.a.d.a {
                fragment.isReady = false
            }
        }
        single.subscribe(onSuccess, onError, onFinally)
    }
}
