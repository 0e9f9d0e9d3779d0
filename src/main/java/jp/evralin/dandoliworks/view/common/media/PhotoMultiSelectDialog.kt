/*
 * Shows a photo-source picker with photo, gallery and optional camera options under a caller-set
 * title, and passes the tapped option to a Listener. cameraVisible and title are read only in
 * onCreateDialog, so they must be set before the dialog is shown. Only storage and camera are
 * cached and requested; onCreate checks and prompts, and a camera or gallery tap re-checks when
 * its cache is not granted. The photo option forwards with no check.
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

class PhotoMultiSelectDialog : DialogFragment() {
    /**
     * onCancelled receives this fragment; no selection dismisses the dialog.
     */
    interface Listener {
        fun onPhotoSelected()
        fun onCancelled(dialog: DialogFragment)
        fun onCameraSelected()
        fun onGallerySelected()
    }

    var listener: Listener? = null
    /**
     * Defaults to hidden; changing it after the dialog is built has no effect.
     */
    var cameraVisible: Boolean = false
    /**
     * The default empty string blanks the title text from the layout.
     */
    var title: String = ""

    private fun openPhoto() {
        // Forwards without any permission check.
        listener?.onPhotoSelected()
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

    /**
     * -1 equals PERMISSION_DENIED, so guarded taps request until a check runs; grants made in the
     * prompt are picked up on the next tap's refresh, not in onRequestPermissionsResult.
     */
    private var storagePermission = -1
    private var cameraPermission = -1

    // Refreshes the cached permission states and asks for any that are missing.
    private fun requestMissingPermissions() {
        storagePermission =
            ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE)
        cameraPermission =
            ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA)
        // Example: storage denied, camera granted gives [READ_EXTERNAL_STORAGE]; both granted
        // gives an empty list and no prompt.
        val permissions = mutableListOf<String>()
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA)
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
        val builder = AlertDialog.Builder(activity!!)
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.dialog_photo_multi_select, null)
        builder.setView(view)
            .setNegativeButton(R.string.cancel) { _, _ ->
                listener?.onCancelled(this)
            }
        view.findViewById<LinearLayout>(R.id.photo).setOnClickListener { openPhoto() }
        // Hiding the camera row later keeps this listener, but a gone view cannot be tapped.
        view.findViewById<LinearLayout>(R.id.camera).setOnClickListener { openCamera() }
        view.findViewById<LinearLayout>(R.id.gallery).setOnClickListener { openGallery() }
        val cameraMenu = view.findViewById<LinearLayout>(R.id.camera)
        // GONE also removes the row's space from the layout.
        cameraMenu.visibility = if (cameraVisible) View.VISIBLE else View.GONE
        val dialogTitle = view.findViewById<TextView>(R.id.dialog_title)
        dialogTitle.text = title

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
        // Re-queries the system rather than reading grantResults, and shows one toast at most,
        // camera before storage.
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
