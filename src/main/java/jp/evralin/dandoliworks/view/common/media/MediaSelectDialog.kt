/*
 * Shows a picker dialog with video, camera, gallery and, when allowed, file options, and passes
 * the tapped option to a caller-supplied Listener. Camera, storage and audio permission results
 * are cached in three fields, which requestMissingPermissions fills from onCreate and again
 * whenever a guarded option finds its cache not granted. A tap therefore either forwards to the
 * listener or re-checks and prompts, and no selection dismisses the dialog. After the system
 * prompt returns, a toast names camera or storage if still denied.
 */
package jp.evralin.dandoliworks.view.common.media

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import jp.evralin.dandoliworks.R

class MediaSelectDialog : DialogFragment() {
    /**
     * Implemented by the caller; onCancelled receives this fragment, and every other callback
     * fires only after the permissions that option needs are cached as granted.
     */
    interface Listener {
        fun onVideoSelected()
        fun onCancelled(dialog: DialogFragment)
        fun onCameraSelected()
        fun onGallerySelected()
        fun onFileSelected()
    }

    /**
     * Must be assigned before the user taps; while null, taps are dropped, though permission
     * checks still run.
     */
    var listener: Listener? = null

    private fun openVideo() {
        when {
            // Video needs both camera and audio; if either cache is not granted, the tap only
            // re-checks and requests.
            cameraPermission == PackageManager.PERMISSION_GRANTED && audioPermission == PackageManager.PERMISSION_GRANTED -> listener?.onVideoSelected()
            else -> requestMissingPermissions()
        }
    }

    private fun openCamera() {
        when {
            cameraPermission == PackageManager.PERMISSION_GRANTED -> listener?.onCameraSelected()
            else -> requestMissingPermissions()
        }
    }

    private fun openGallery() {
        when {
            storagePermission == PackageManager.PERMISSION_GRANTED -> listener?.onGallerySelected()
            else -> requestMissingPermissions()
        }
    }

    private fun openFile() {
        // File selection needs no permission check.
        listener?.onFileSelected()
    }

    /**
     * These start at -1, which equals PackageManager.PERMISSION_DENIED, so guarded taps take the
     * request branch until a check runs. onRequestPermissionsResult does not update them, so after
     * granting in the prompt, the next tap only refreshes them and the tap after that opens the
     * option.
     */
    private var cameraPermission = -1
    private var storagePermission = -1
    private var audioPermission = -1

    // Refreshes the cached permission states and asks for any that are missing.
    private fun requestMissingPermissions() {
        // context!! throws if the fragment is not attached.
        storagePermission =
            ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE)
        cameraPermission =
            ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA)
        audioPermission =
            ContextCompat.checkSelfPermission(context!!, Manifest.permission.RECORD_AUDIO)
        // Example: storage granted, camera and audio denied gives [CAMERA, RECORD_AUDIO]; every
        // missing permission is requested, not just those the tapped option needs.
        val permissions = mutableListOf<String>()
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA)
        }
        if (audioPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO)
        }
        // When everything is granted, nothing is requested. Otherwise the missing ones are
        // requested while the dialog stays open.
        if (permissions.isNotEmpty()) {
            // Request code 1 is not inspected by onRequestPermissionsResult.
            requestPermissions(permissions.toTypedArray(), 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the dialog view exists, so the first prompt can appear as soon as the
        // fragment is created.
        requestMissingPermissions()
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.dialog_media_select, null)

        // With no arguments or no such key, the title text stays as inflated.
        val title = arguments?.getString("mediaSelectDialogTitle")
        title?.let {
            view.findViewById<TextView>(R.id.media_select_title)?.text = it
        }

        // A missing key yields false; the row is only ever made visible here, never hidden, so
        // otherwise its visibility comes from the layout.
        val canFileUpdate = arguments?.getBoolean("canFileUpdate") ?: false
        if (canFileUpdate) {
            view.findViewById<LinearLayout>(R.id.file)?.visibility = View.VISIBLE
        }

        // AlertDialog closes itself after the negative button, so onCancelled runs as the dialog
        // is going away.
        builder.setView(view)
            .setNegativeButton(R.string.cancel) { _, _ ->
                listener?.onCancelled(this)
            }

        view.findViewById<LinearLayout>(R.id.video).setOnClickListener { openVideo() }
        view.findViewById<LinearLayout>(R.id.camera).setOnClickListener { openCamera() }
        view.findViewById<LinearLayout>(R.id.gallery).setOnClickListener { openGallery() }
        // The listener is set even when the file row is not shown.
        view.findViewById<LinearLayout>(R.id.file).setOnClickListener { openFile() }

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Re-queries the system instead of reading grantResults, ignores requestCode, and shows at
        // most one toast, with camera checked before storage; audio is not checked here.
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            Toast.makeText(activity, resources.getString(R.string.alert_permission_camera), Toast.LENGTH_SHORT)
                .show()
            return
        }
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            Toast.makeText(activity, resources.getString(R.string.alert_permission_storage), Toast.LENGTH_SHORT)
                .show()
            return
        }
    }

    companion object
}
