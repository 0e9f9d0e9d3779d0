/*
 * Controls app entry based on a minimum app version. Tokens passed in the launch intent are stored
 * first. The fetched minimum versionCode then decides what happens next: an error dialog that
 * retries, an update dialog, or a move to the login or main screen. Routing, followed by finish(),
 * happens only when the installed versionCode is at least the minimum.
 */
package jp.evralin.dandoliworks.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences
import jp.evralin.dandoliworks.view.auth.LoginActivity
import jp.evralin.dandoliworks.view.common.helpers.VersionCheckHelper
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class RouteActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val idToken = intent.getStringExtra("id_token")
        val refreshToken = intent.getStringExtra("refresh_token")

        // refreshToken may be null here, and only a non-null id token triggers the save.
        if (idToken != null) {
            TokenPreferences.saveTokens(this, idToken, refreshToken)
        }

        checkVersion()
    }

    private fun checkVersion() {
        val data = VersionCheckHelper.fetchMinimumVersion()
        launch(UI) {
            val minVersion = data.await()
            // A null minimum means no version could be fetched, so the check repeats every time
            // the error dialog is dismissed.
            if (minVersion == null) {
                VersionCheckHelper.createErrorDialog(this@RouteActivity).apply {
                    // Check again once the dialog is closed
                    setOnDismissListener {
                        checkVersion()
                    }
                }.show()
            } else if (packageManager.getPackageInfo(packageName, 0).versionCode < minVersion) {
                VersionCheckHelper.showUpdateDialog(this@RouteActivity)
            } else if (packageManager.getPackageInfo(packageName, 0).versionCode >= minVersion) {
                routeToNextScreen()
            }
        }
    }

    private fun routeToNextScreen() {
        // A missing access token sends the user to login, and any stored token goes to the main
        // screen.
        val intent = if (TokenPreferences.getAccessToken(this@RouteActivity) == null) {
            Intent(this, LoginActivity::class.java)
        } else {
            Intent(this, MainActivity::class.java)
        }
        startActivity(intent)
        finish()
    }
}
