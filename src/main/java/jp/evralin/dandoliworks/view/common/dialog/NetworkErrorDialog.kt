package jp.evralin.dandoliworks.view.common.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import jp.evralin.dandoliworks.R

/**
 * The dialog shown when a request fails for want of a network: "retry" calls the retry listener,
 * "cancel" the cancel listener. Listeners stay set until replaced.
 */
object NetworkErrorDialog {
    interface RetryListener {
        fun onRetry()
    }

    interface CancelListener {
        fun onCancel()
    }

    private var retryListener: RetryListener? = null
    private var cancelListener: CancelListener? = null

    fun setRetryListener(listener: RetryListener) {
        retryListener = listener
    }

    fun setCancelListener(listener: CancelListener) {
        cancelListener = listener
    }

    fun show(context: Context) {
        AlertDialog.Builder(context)
            .setMessage(R.string.network_error_dialog_message)
            .setCancelable(false)
            .setPositiveButton(R.string.common_retry) { _, _ -> retryListener?.onRetry() }
            .setNegativeButton(R.string.cancel) { _, _ -> cancelListener?.onCancel() }
            .show()
    }
}
