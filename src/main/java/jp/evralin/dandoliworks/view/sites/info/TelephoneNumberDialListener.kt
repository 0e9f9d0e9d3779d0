/*
 * Prefills the dialer with the number in the secret_telephone_number TextView under anchorView;
 * the clicked view passed in is unused.
 */
package jp.evralin.dandoliworks.view.sites.info

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import jp.evralin.dandoliworks.R.id as ViewIds

internal class TelephoneNumberDialListener(private val anchorView: View): View.OnClickListener {
    override fun onClick(view: View?) {
        val i = Intent()
        // Dialing is left to the user; this action only shows the number and needs no call
        // permission.
        i.action = Intent.ACTION_DIAL
        i.data = Uri.parse(
            "tel:" +
                    anchorView.findViewById<TextView>(ViewIds.secret_telephone_number).text
        )
        anchorView.context.startActivity(i)
    }
}
