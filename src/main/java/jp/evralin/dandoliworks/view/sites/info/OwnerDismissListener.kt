/*
 * Dialog button listener that dismisses the dialog, whichever button index arrives.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.content.DialogInterface

internal class OwnerDismissListener: DialogInterface.OnClickListener {
    override fun onClick(
        di: DialogInterface,
        i: Int
    ) {
        di.dismiss()
    }

}
