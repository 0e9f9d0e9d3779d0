package jp.evralin.dandoliworks.view.common.helpers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonParser
import jp.evralin.dandoliworks.App
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * App version check: the API server's "app_version" answer holds the lowest versionCode that may
 * still run (minimum_app_version, RouteActivity's gate) and the newest one (latest_app_version,
 * offered by MainActivity). A fetch gives null when the server cannot be reached or answers
 * otherwise; the callers then show createErrorDialog and try again.
 */
object VersionCheckHelper {
    fun fetchMinimumVersion(): Deferred<Int?> = fetch("minimum_app_version")

    fun fetchLatestVersion(): Deferred<Int?> = fetch("latest_app_version")

    private fun fetch(field: String): Deferred<Int?> = GlobalScope.async {
        try {
            val request = Request.Builder().url(RepositoryProvider.baseUrl(App.getInstance()) + "app_version").build()
            OkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) null
                else JsonParser.parseString(response.body()!!.string()).asJsonObject.get(field)?.asInt
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun createErrorDialog(activity: Activity): AlertDialog =
        AlertDialog.Builder(activity)
            .setMessage(R.string.version_check_error_msg)
            .setPositiveButton(R.string.common_retry, null)
            .create()

    /** Offers the update in the store; the screen that asked decides whether the app goes on. */
    fun showUpdateDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.version_update_msg)
            .setPositiveButton(R.string.version_update) { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
