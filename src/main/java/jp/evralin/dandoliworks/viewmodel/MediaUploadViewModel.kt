/*
 * Builds multipart uploads of local media files and sends them through the media repository, which
 * setRepositories must assign before either upload method runs. uploadOriginals sends each file
 * unchanged, with a MIME type taken from its extension. uploadResizedImages shrinks each local
 * image, turns it upright by its EXIF orientation and re-encodes it as JPEG into the cache
 * directory with the capture date copied over, then uploads those copies. Both methods put every
 * file into one request under the same form field.
 */
package jp.evralin.dandoliworks.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.AndroidViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import jp.evralin.dandoliworks.domain.models.NewMedia
import jp.evralin.dandoliworks.domain.repositories.MediaRepository
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.SitePhotoRepository
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class MediaUploadViewModel(application: Application) : AndroidViewModel(application) {

    private val cacheDirLazy = lazy {
        application.cacheDir.toString()
    }

    private val cacheDir by cacheDirLazy

    companion object {
        private val externalAppDir = "${Environment.getExternalStorageDirectory()}/sitework"

        /**
         * The type is chosen by the lowercased text after the last dot: jpg, jpeg, png and gif
         * give image types, and anything else gives video/<extension>, so "clip.MP4" gives
         * "video/mp4".
         */
        fun getMimeType(fileName: String): String {
            val extension = fileName.substringAfterLast(".").toLowerCase()

            return if (extension == "jpg" || extension == "jpeg") {
                "image/jpeg"
            } else if (extension == "png") {
                "image/png"
            } else if (extension == "gif") {
                "image/gif"
            } else {
                "video/$extension"
            }
        }
    }

    private lateinit var mediaRepo: MediaRepository

    private lateinit var sitePhotoRepository: SitePhotoRepository

    fun uploadOriginals(images: List<String>): io.reactivex.Observable<List<NewMedia>> {
        val postFiles = arrayListOf<MultipartBody.Part>()

        // Every image goes into the one request, each as its own "data[files][]" part.
        for (image in images) {
            val splitImages = image.substringBeforeLast("/") to image.substringAfterLast("/")
            val filePath = "${splitImages.first}/${splitImages.second}"

            val file = File(filePath)
            if (!file.exists()) {
                // A missing file throws before any request is built, instead of failing through
                // the returned Observable.
                throw Exception("Original file is not founded. $filePath")
            }

            val mimeType = getMimeType(filePath)

            postFiles.add(MultipartBody.Part.createFormData("data[files][]",
                    URLEncoder.encode(splitImages.second.substringAfterLast("/"), "UTF-8"),
                    RequestBody.create(MediaType.parse(mimeType), file)))
        }

        return mediaRepo.uploadMedia(postFiles)
    }

    fun getPathFromUri(uri: Uri): String {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // Returns the DATA column of the first row, or an empty string when the query returns no
        // cursor.
        return getApplication<Application>().contentResolver.query(uri, projection, null, null, null)?.use { cursor -> cursor.run {
            val columnIndex = getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            moveToFirst()
            val videoPath: String = getString(columnIndex)
            close()
            videoPath
        } } ?: ""
    }

    fun setRepositories(repositoryProvider: RepositoryProvider) {
        mediaRepo = repositoryProvider.mediaRepository()
        sitePhotoRepository = repositoryProvider.sitePhotoRepository()
    }

    private object BitmapRotator {
        fun rotate(source: Bitmap, angle: Float): Bitmap {
            val matrix = Matrix().apply {
                postRotate(angle)
            }

            return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        }
    }

    fun uploadResizedImages(images: List<String>): io.reactivex.Observable<List<NewMedia>> {
        val postFiles = ArrayList<MultipartBody.Part>()

        // Paths starting with "http" are skipped, so only local files are resized, and map is used
        // only to fill postFiles.
        images.filter { it.startsWith("http").not() }.map {
            if (!File(it).exists()) {
                throw Exception("Original files is not founded. $it")
            }

            val bitmap = BitmapFactory.decodeFile(it)

            val exifInterface = ExifInterface(it)

            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)

            val dateOriginal = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)

            // Integer division quarters each side, so for example 4000x3000 becomes 1000x750.
            val resizedImage = Bitmap.createScaledBitmap(bitmap, bitmap.width / 4, bitmap.height / 4, true)

            val outputStream = ByteArrayOutputStream()

            // Turn the image upright according to its EXIF orientation
            val rotatedImage: Bitmap = when (orientation) {
                // Only EXIF orientations 6, 3 and 8 are rotated, and normal or mirrored values
                // keep the scaled bitmap as it is.
                6 -> BitmapRotator.rotate(resizedImage, 90f)
                3 -> BitmapRotator.rotate(resizedImage, 180f)
                8 -> BitmapRotator.rotate(resizedImage, 270f)
                else -> resizedImage
            }

            rotatedImage.compress(Bitmap.CompressFormat.JPEG, 75, outputStream)

            val mimeType = "image/jpeg"
            val name = URLEncoder.encode(it.substringAfterLast("/"), "UTF-8")
            // The copy is named after the encoded source file name, so a cached file with the same
            // name is overwritten.
            val tmpFile = File(cacheDir, name)
            tmpFile.createNewFile()
            val fos = FileOutputStream(tmpFile)
            fos.write(outputStream.toByteArray())

            fos.flush()
            fos.close()

            // Bitmap.compress writes no EXIF data, so the capture date is copied back here, and
            // the orientation is not copied because the pixels are already upright.
            val tmpExifInterface = ExifInterface(tmpFile.path)
            tmpExifInterface.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateOriginal)
            tmpExifInterface.saveAttributes()

            postFiles.add(MultipartBody.Part.createFormData("data[files][]",
                    name,
                    RequestBody.create(MediaType.parse(mimeType), tmpFile)))
        }

        return mediaRepo.uploadMedia(postFiles)
    }
}
