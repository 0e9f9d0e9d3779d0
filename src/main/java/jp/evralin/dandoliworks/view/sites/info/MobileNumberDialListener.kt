/*
 * Opens the dialer when clicked, prefilled with the number from the secret_mobil_number TextView
 * found under anchorView rather than in the clicked view.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import jp.evralin.dandoliworks.R.id as ViewIds

internal class MobileNumberDialListener(private val anchorView: View): View.OnClickListener {
    override fun onClick(view: View?) {
        val i = Intent()
        // The dialer only shows the number; the user must still place the call, so no call
        // permission is needed.
        i.action = Intent.ACTION_DIAL
        i.data = Uri.parse(
            "tel:" +
                    anchorView.findViewById<TextView>(ViewIds.secret_mobil_number).text
        )
        anchorView.context.startActivity(i)
    }
}
