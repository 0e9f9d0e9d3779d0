/*
 * Opens the dialer with the number read from anchorView's secret_telephone_number TextView when
 * clicked.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import jp.evralin.dandoliworks.R.id as ViewIds

internal class TelephoneDialListener(private val anchorView: View): View.OnClickListener {
    override fun onClick(view: View?) {
        val i = Intent()
        // ACTION_DIAL only prefills the dialer without placing the call, so no call permission is
        // required.
        i.action = Intent.ACTION_DIAL
        i.data = Uri.parse(
            "tel:" +
                    anchorView.findViewById<TextView>(ViewIds.secret_telephone_number).text
        )
        anchorView.context.startActivity(i)
    }
}
