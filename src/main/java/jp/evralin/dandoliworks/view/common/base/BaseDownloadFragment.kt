/*
 * Downloads files through the system DownloadManager for subclassing fragments and can share the
 * newest result. downloadFile and confirmDownload first store themselves in retryAfterGrant, then
 * check storage permission. When the permission is missing they stop, and
 * onRequestPermissionsResult reruns the stored call after a grant. Otherwise the completion
 * receiver is registered once, the progress bar is shown and a request is enqueued into public
 * Downloads, with its id kept in downloadId.
 */
package jp.evralin.dandoliworks.view.common.base

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Media
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File

abstract class BaseDownloadFragment : BaseViewFragment() {

    /**
     * Guards against registering the completion receiver twice, and tells onDestroy whether there
     * is anything to unregister.
     */
    private var receiverRegistered = false

    /**
     * Id of the last enqueued request; each enqueue overwrites it, so getDownloadId and
     * shareDownloadedFile only see the newest download.
     */
    private var downloadId: Long? = null

    /**
     * Built on first use, which also creates the acme folder in external storage if it is absent;
     * it needs an attached fragment, since a null context cannot be cast.
     */
    protected val downloadManager: DownloadManager by lazy {
        val path: String = Environment.getExternalStorageDirectory().toString() + "/acme"
        val file = File(path)
        if (!file.exists()) {
            file.mkdir()
        }
        context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    /**
     * Set by confirmDownload before enqueueDownload reads its original_src and orig_src.
     */
    lateinit var media: Media

    private var job: Job? = null

    /** What onRequestPermissionsResult runs again after a grant: the download last asked for. */
    private var retryAfterGrant: (() -> Unit)? = null

    /**
     * Must return the same instance on every call, because onDestroy unregisters whatever this
     * returns rather than a stored reference.
     */
    abstract fun getDownloadReceiver(): BroadcastReceiver

    protected fun downloadFile(src: String, fileName: String) {
        // Recorded before the permission check so a later grant repeats this exact request.
        retryAfterGrant = { downloadFile(src, fileName) }
        if (checkStoragePermission()) {
            if (!receiverRegistered) {
                activity?.registerReceiver(
                    getDownloadReceiver(),
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                )
                receiverRegistered = true
            }
            showProgressBar()
            val request = DownloadManager.Request(Uri.parse(src))
            request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
            ).setAllowedOverRoaming(false).setTitle("Acme download media")
                .setDescription("Downloaded from AcmeSuite")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            downloadId = downloadManager.enqueue(request)
        }
    }

    protected fun confirmDownload(media: Media) {
        this.media = media
        // Captures this media so a grant retries the confirmation, dialog included.
        retryAfterGrant = { confirmDownload(media) }
        if (checkStoragePermission()) {
            // Large files ask the user for confirmation before downloading
            if (media.byte_size >= 100000000) {
                // The threshold is inclusive: a file of 150,000,000 bytes or exactly 100,000,000
                // bytes shows the dialog, while 5,000,000 bytes enqueues at once.
                val builder = AlertDialog.Builder(context!!)
                builder.setTitle(resources.getString(R.string.alert_download_title))
                    .setMessage(resources.getString(R.string.alert_download_message))
                    .setPositiveButton(R.string.download) { _, _ ->
                        job = GlobalScope.launch(Dispatchers.Main) { enqueueDownload() }
                    }.setNegativeButton(R.string.cancel, null).show()
            } else {
                job = GlobalScope.launch(Dispatchers.Main) { enqueueDownload() }
            }
        }
    }

    private fun enqueueDownload() {
        if (!receiverRegistered) {
            activity?.registerReceiver(
                getDownloadReceiver(),
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
            receiverRegistered = true
        }
        showProgressBar()
        val request = DownloadManager.Request(Uri.parse(media.original_src))
        request.setAllowedNetworkTypes(
            DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
        ).setAllowedOverRoaming(false).setTitle("Acme download media")
            .setDescription("Downloaded from AcmeSuite")
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, media.orig_src)
        downloadId = downloadManager.enqueue(request)
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is already granted; the request code is never checked
     * in onRequestPermissionsResult.
     */
    private fun checkStoragePermission(): Boolean {
        return if ((ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )) != PackageManager.PERMISSION_GRANTED
        ) {
            // Returns false for now. The answer arrives in onRequestPermissionsResult, which
            // reruns the asked-for download on a grant.
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1
            )
            false
        } else true
    }

    protected fun getDownloadId(): Long? {
        return downloadId
    }

    protected fun shareDownloadedFile() {
        downloadId?.let {
            val downloadedMimeType: String? = downloadManager.getMimeTypeForDownloadedFile(it)
            // Shares only when the download has a non-empty MIME type; otherwise, or with no
            // download id, the call does nothing.
            if (downloadedMimeType?.isNotEmpty() == true) {
                val fileUri: Uri? = downloadManager.getUriForDownloadedFile(it)
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
                shareIntent.type = downloadedMimeType
                startActivity(shareIntent)
            }
        }
    }

    /**
     * Subclasses may override this; this version does nothing when the view or bar is missing.
     */
    open fun showProgressBar() {
        view?.findViewById<ProgressBar>(R.id.block_loading_bar)?.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
        if (receiverRegistered) {
            // Skipped if no download was ever started, since unregistering an unknown receiver
            // throws.
            activity?.unregisterReceiver(getDownloadReceiver())
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first result is checked, matching the single permission requested; a denial
        // leaves retryAfterGrant set but unused.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            retryAfterGrant?.invoke()
        }
    }
}
