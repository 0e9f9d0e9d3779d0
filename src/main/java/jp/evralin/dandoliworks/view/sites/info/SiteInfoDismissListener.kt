/*
 * Closes the dialog on any button press; the index i is ignored.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.content.DialogInterface

internal class SiteInfoDismissListener: DialogInterface.OnClickListener {
    override fun onClick(
        di: DialogInterface,
        i: Int
    ) {
        di.dismiss()
    }

}
