/*
 * Shows a vertical list of media buckets and returns the one the user taps to the caller. onCreate
 * passes the "includeVideo" extra to populateGallery. populateGallery wires a ThumbnailAdapter,
 * starts loadBuckets in a coroutine, and sets a click listener that puts the tapped bucket into
 * the result. loadBuckets queries MediaStore on the IO dispatcher and keeps one entry per bucket
 * name. The job is cancelled in onDestroy.
 */
package jp.evralin.dandoliworks.view.common.media

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.view.common.media.model.GalleryItem
import jp.evralin.dandoliworks.view.common.media.picker.ThumbnailAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class MediaGalleryPickerActivity : AppCompatActivity() {
  /**
   * Holds the coroutine that fills the adapter. Cancelling it in onDestroy makes the pending
   * withContext throw, so setItems is never called on a destroyed activity.
   */
  private var loadJob: Job? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.media_gallery_picker_activity)
    findViewById<TextView>(R.id.modal_title).text = resources.getString(R.string.common_photo)

    // A missing extra reads as false, so only the Images table is queried.
    populateGallery(intent.getBooleanExtra("includeVideo", false))
    findViewById<Button>(R.id.modal_back_btn).setOnClickListener {
      finish()
    }
  }

  override fun onDestroy() {
    loadJob?.cancel()
    super.onDestroy()
  }

  private fun populateGallery(includeVideo: Boolean) {
    val layoutManager = LinearLayoutManager(this@MediaGalleryPickerActivity, LinearLayoutManager.VERTICAL, false)
    findViewById<RecyclerView>(R.id.media_gallery_list).layoutManager = layoutManager

    val adapter = ThumbnailAdapter()
    findViewById<RecyclerView>(R.id.media_gallery_list).adapter = adapter

    // Launched on Main so setItems runs on the UI thread. The query itself moves to IO inside
    // loadBuckets.
    loadJob = GlobalScope.launch(Dispatchers.Main) {
      adapter.setItems(loadBuckets(includeVideo))
    }

    adapter.listener = object : ThumbnailAdapter.OnThumbnailClickListener {
      // The tapped bucket comes back as "name" and "path" extras, the same keys
      // MediaImagePickerActivity reads from its own intent.
      override fun onThumbnailClick(name: String, path: String) {
        val intent = Intent().apply {
          putExtra("name", name)
          putExtra("path", path)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
      }
    }
  }

  /**
   * Builds one GalleryItem per bucket display name, using that bucket's newest existing file as
   * its cover path.
   */
  suspend fun loadBuckets(includeVideo: Boolean): List<GalleryItem> {
    return withContext(Dispatchers.IO) {
      var external: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
      var projection = arrayOf(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA)
      var selection: String? = null
      // With video, the generic Files table is queried and filtered to image or video media types.
      // Otherwise the Images table is read with no filter.
      if (includeVideo) {
        external = MediaStore.Files.getContentUri("external")
        projection = arrayOf(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.DATA)
        selection = "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} OR ${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}"
      }
      // Rows come newest first, so the first row kept for each bucket is its most recent file.
      val sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC"
      val imageList = ArrayList<GalleryItem>()
      val cursor = contentResolver.query(external, projection, selection, null, sortOrder)
      cursor?.let {
        while (cursor.moveToNext()) {
          var bucketName = cursor.getString(cursor.getColumnIndex(projection[0]))
          if (bucketName == "0") {
            bucketName = resources.getString(R.string.common_camera_role)
          }
          // The bucket's display name is what the image picker queries by
          val bucketPath = cursor.getString(cursor.getColumnIndex(projection[0]))
          var firstImage = cursor.getString(cursor.getColumnIndex(projection[1]))
          if (firstImage.endsWith(resources.getString(R.string.extension_mp3))) {
            firstImage = ""
          }
          // Rows whose file is gone from disk are skipped. A bucket appears only if at least one
          // of its files exists.
          if (File(firstImage).exists()) {
            // Deduplication is a linear scan on the possibly renamed name. For example, two rows
            // in bucket "A" in date order: the first adds "A" and the second is ignored.
            val gotIt = imageList.firstOrNull { it.name == bucketName }
            if (gotIt == null) {
              imageList.add(
                GalleryItem(
                  bucketName,
                  bucketPath,
                  firstImage
                )
              )
            }
          }
        }
        cursor.close()
      }
      imageList
    }
  }

}
