/*
 * Builds the intents that start photo capture, video capture, the in-app gallery picker and the
 * system document picker, and shows the dialogs that let the user choose among them. Each show
 * function attaches a callback that launches the chosen intent from the given fragment or activity
 * with a fixed request code, so results arrive in that host's onActivityResult. The codes are 2
 * for photo capture, 3 for the gallery, 1 for video capture and 6 for file selection. Photo
 * capture writes to a new file whose path is kept in currentPhotoPath. isPanoramaImage separately
 * checks a photo's XMP metadata for an equirectangular projection.
 */
package jp.evralin.dandoliworks.view.common.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.adobe.internal.xmp.XMPException
import com.adobe.internal.xmp.properties.XMPPropertyInfo
import com.drew.imaging.ImageMetadataReader
import com.drew.imaging.ImageProcessingException
import com.drew.metadata.xmp.XmpDirectory
import jp.evralin.dandoliworks.view.common.media.MediaGalleryPickerActivity
import jp.evralin.dandoliworks.view.common.media.MediaSelectDialog
import jp.evralin.dandoliworks.view.common.media.MediaSelectSimpleDialog
import java.io.File
import java.io.IOException
import java.util.Calendar

/**
 * インテントのヘルパー
 */
class MediaIntentHelper {
    companion object {
        /**
         * Absolute path of the file most recently handed to the camera; each
         * createImageCaptureIntent call overwrites it, so it holds only the latest capture target.
         */
        var currentPhotoPath: String? = null

        fun createImageCaptureIntent(context: Context): Intent {
            // カメラアプリ起動インテント
            val now = Calendar.getInstance()
            // The name is the current epoch time in milliseconds plus .jpg, inside the app's
            // external files directory.
            val fileName = now.timeInMillis.toString()+".jpg"
            val file = File(context.getExternalFilesDir(null), fileName)

            currentPhotoPath = file.absolutePath

            file.parentFile.mkdirs()

            var photoUri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(context, "jp.evralin.dandoliworks.provider", file)
            } else {
                photoUri = Uri.fromFile(file)
            }

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The camera app writes the full image to this URI instead of returning it in the
            // result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            return intent
        }

        fun showPhotoSelectDialog(fragment: Fragment, selectedCount: Int = 0) {
            val photoSelectDialog = MediaSelectSimpleDialog()

            photoSelectDialog.listener = PhotoSelectFragmentCallback(photoSelectDialog, fragment, selectedCount)

            // If the fragment has no fragment manager, the dialog is not shown and nothing is
            // reported.
            fragment.fragmentManager?.let { photoSelectDialog.show(it, "PhotoSelectDialogFragment") }
        }

        fun showMediaSelectDialog(fragment: Fragment, title: String, canFileUpdate: Boolean = false) {
            val mediaSelectDialog = MediaSelectDialog()
            val dialogArgs = Bundle()
            // The title and the canFileUpdate flag are passed as fragment arguments under these
            // keys.
            dialogArgs.putString("mediaSelectDialogTitle", title)
            dialogArgs.putBoolean("canFileUpdate", canFileUpdate)
            mediaSelectDialog.arguments = dialogArgs

            mediaSelectDialog.listener = MediaSelectDialogCallback(mediaSelectDialog, fragment)

            fragment.fragmentManager?.let { mediaSelectDialog.show(it, "MediaSelectDialogFragment") }
        }

        fun showPhotoSelectDialogForActivity(activity: FragmentActivity, selectedCount: Int) {
            val photoSelectDialog = MediaSelectSimpleDialog()

            photoSelectDialog.listener = PhotoSelectActivityCallback(photoSelectDialog, activity, selectedCount)

            photoSelectDialog.show(activity.supportFragmentManager, "PhotoSelectDialogFragment")
        }

        class PhotoSelectFragmentCallback(
            private val dialog: MediaSelectSimpleDialog,
            private val fragment: Fragment,
            private val selectedCount: Int)
            : MediaSelectSimpleDialog.Listener {

            override fun onCancelled(dialog: DialogFragment) {}

            override fun onCameraSelected() {
                // カメラ起動
                dialog.dismiss()

                // context!! throws if the fragment is detached when the choice is made.
                val cameraCaptureIntent: Intent = MediaIntentHelper.createImageCaptureIntent(fragment.context!!)

                fragment.startActivityForResult(cameraCaptureIntent, 2)
            }

            override fun onGallerySelected() {
                // ギャラリー起動
                dialog.dismiss()

                val intent = Intent(fragment.context, MediaGalleryPickerActivity::class.java)
                // The picker's limit is the room left out of 10; for example, 3 already selected
                // gives 7.
                intent.putExtra("limit", 10 - selectedCount)

                fragment.startActivityForResult(intent, 3)
            }
        }

        private class PhotoSelectActivityCallback(
            private val dialog: MediaSelectSimpleDialog,
            private val activity: FragmentActivity,
            private val selectedCount: Int)
            : MediaSelectSimpleDialog.Listener {
            override fun onCancelled(dialog: DialogFragment) {}

            override fun onCameraSelected() {
                // カメラ起動
                dialog.dismiss()

                val cameraCaptureIntent = MediaIntentHelper.createImageCaptureIntent(activity)

                // ActivityCompat sends the result to the activity's onActivityResult with the same
                // request codes as the fragment version.
                ActivityCompat.startActivityForResult(activity, cameraCaptureIntent, 2, null)
            }

            override fun onGallerySelected() {
                // ギャラリー起動
                dialog.dismiss()

                val intent = Intent(activity, MediaGalleryPickerActivity::class.java)
                intent.putExtra("limit", 10 - selectedCount)

                ActivityCompat.startActivityForResult(activity, intent, 3, null)
            }
        }

        private class MediaSelectDialogCallback(
            private val dialog: MediaSelectDialog,
            private val fragment: Fragment
        ) :
            MediaSelectDialog.Listener {
            override fun onCancelled(dialog: DialogFragment) {}

            override fun onCameraSelected() {
                // カメラ起動
                dialog.dismiss()

                val cameraCaptureIntent: Intent = MediaIntentHelper.createImageCaptureIntent(fragment.context!!)

                fragment.startActivityForResult(cameraCaptureIntent, 2)
            }

            override fun onVideoSelected() {
                // ビデオカメラ起動
                dialog.dismiss()

                val videoCaptureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                // Quality 1 is MediaStore's high-quality setting.
                videoCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)

                fragment.startActivityForResult(videoCaptureIntent, 1)
            }

            override fun onGallerySelected() {
                // ギャラリー起動
                dialog.dismiss()

                val intent = Intent(fragment.context, MediaGalleryPickerActivity::class.java)
                // includeVideo lets the picker offer videos too; no limit is passed here, unlike
                // the photo-only callbacks.
                intent.putExtra("includeVideo", true)

                fragment.startActivityForResult(intent, 3)
            }

            override fun onFileSelected() {
                // ファイルを選択
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                // Matches every MIME type; CATEGORY_OPENABLE limits results to documents that can
                // be opened as streams.
                intent.type = "*" + "/" + "*"
                intent.addCategory(Intent.CATEGORY_OPENABLE)

                fragment.startActivityForResult(
                    Intent.createChooser(intent, "Open a file"),
                    6
                )
            }
        }

        /**
         * @param file 写真のファイル
         * @return Bool 判定結果
         */
        @Throws(XMPException::class, ImageProcessingException::class, IOException::class)
        fun isPanoramaImage(file: File): Boolean {
            // パノラマかどうか判定する
            val metadata = ImageMetadataReader.readMetadata(file)
            // Only XMP directories are checked, so an image with no XMP data returns false; read
            // failures propagate as the declared exceptions.
            val dirs = metadata.getDirectoriesOfType(XmpDirectory::class.java)
            for (dir in dirs) {
                val tags = dir.xmpMeta.iterator()

                while (tags.hasNext()) {
                    val tag = tags.next() as XMPPropertyInfo

                    // Returns true on the first GPano:ProjectionType property whose value is
                    // equirectangular; any other projection value keeps the scan going through the
                    // remaining properties and directories.
                    if (tag.path == "GPano:ProjectionType") {
                        val projectionType = tag.value

                        if (projectionType == "equirectangular") {
                            return true
                        }
                    }
                }
            }

            return false
        }
    }
}
