/*
 * Opens the phone dialer with the number read, at click time, from anchorView's
 * secret_mobil_number TextView; the clicked view argument is ignored.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import jp.evralin.dandoliworks.R.id as ViewIds

internal class MobileDialListener(private val anchorView: View): View.OnClickListener {
    override fun onClick(view: View?) {
        val i = Intent()
        // ACTION_DIAL only fills in the dialer and places no call, so no call permission is
        // required.
        i.action = Intent.ACTION_DIAL
        i.data = Uri.parse(
            "tel:" +
                    anchorView.findViewById<TextView>(ViewIds.secret_mobil_number).text
        )
        anchorView.context.startActivity(i)
    }
}
