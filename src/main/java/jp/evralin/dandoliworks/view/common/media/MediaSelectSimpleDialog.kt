/*
 * Offers only camera and gallery, reusing the media-select layout with the video row hidden, and
 * forwards the chosen option to a caller-supplied Listener. Permission states are cached and
 * filled by requestMissingPermissions from onCreate and from any guarded tap whose cache is not
 * granted. A camera tap dismisses the dialog before notifying, while a gallery tap leaves it open
 * for the listener to handle. Audio is requested only when camera or storage is also missing.
 */
package jp.evralin.dandoliworks.view.common.media

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import jp.evralin.dandoliworks.R

class MediaSelectSimpleDialog : DialogFragment() {
    /**
     * onCancelled receives this fragment; no callback is offered for video.
     */
    interface Listener {
        fun onCancelled(dialog: DialogFragment)
        fun onCameraSelected()
        fun onGallerySelected()
    }

    var listener: Listener? = null

    private fun openCamera() {
        when {
            cameraPermission == PackageManager.PERMISSION_GRANTED -> {
                // Dismissing first means the listener runs with the dialog already closing.
                dismiss()
                listener?.onCameraSelected()
            }
            else -> requestMissingPermissions()
        }
    }

    private fun openGallery() {
        when {
            // Unlike camera, the dialog is not dismissed here.
            storagePermission == PackageManager.PERMISSION_GRANTED -> listener?.onGallerySelected()
            else -> requestMissingPermissions()
        }
    }

    /**
     * -1 equals PERMISSION_DENIED, so the first guarded tap before any check requests; the caches
     * are refreshed only in requestMissingPermissions.
     */
    private var cameraPermission = -1
    private var storagePermission = -1
    private var audioPermission = -1

    // Refreshes the cached permission states and asks for any that are missing.
    private fun requestMissingPermissions() {
        // activity!! throws if the fragment is not attached to an activity.
        storagePermission =
            ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE)
        cameraPermission =
            ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA)
        audioPermission =
            ContextCompat.checkSelfPermission(activity!!, Manifest.permission.RECORD_AUDIO)
        // Example: storage and camera granted, audio denied gives an empty list and no prompt;
        // with camera also denied the list becomes [CAMERA, RECORD_AUDIO].
        val permissions = mutableListOf<String>()
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA)
        }
        // Audio is requested only alongside a missing camera or storage grant.
        if (audioPermission != PackageManager.PERMISSION_GRANTED && permissions.isNotEmpty()) {
            permissions.add(Manifest.permission.RECORD_AUDIO)
        }
        if (permissions.isNotEmpty()) {
            requestPermissions(permissions.toTypedArray(), 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestMissingPermissions()
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Built on the activity, so this throws if it is called while detached.
        val builder = AlertDialog.Builder(activity!!)
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.dialog_media_select, null)
        builder.setView(view)
            .setNegativeButton(R.string.cancel) { _, _ ->
                listener?.onCancelled(this)
            }
        val videoLayout = view.findViewById<LinearLayout>(R.id.video)
        // The video row is hidden and given no click listener, so only camera and gallery respond.
        videoLayout.visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.camera).setOnClickListener { openCamera() }
        view.findViewById<LinearLayout>(R.id.gallery).setOnClickListener { openGallery() }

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
        // Ignores requestCode and grantResults and re-queries the system, toasting for camera
        // first, then storage, at most once.
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) !=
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
