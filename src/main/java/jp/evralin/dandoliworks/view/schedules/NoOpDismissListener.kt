/*
 * Dialog dismiss listener that does nothing, for callers that must supply one.
 */
package jp.evralin.dandoliworks.view.schedules

import android.content.DialogInterface

internal object NoOpDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        // Intentionally Empty.
    }
}
