/*
 * Lets the user choose up to a limit of files from one bucket in a three-column grid and returns
 * their paths. onCreate reads "name" (title only), "path" (the bucket display name to query) and
 * "limit" (default 10), then sets the title, builds the grid and wires the buttons. setupImageList
 * launches loadImages, which queries MediaStore on IO. The adapter reports selection counts back
 * into the "name(count/limit)" title. Continue returns the selected paths under "images", and
 * onDestroy cancels the load.
 */
package jp.evralin.dandoliworks.view.common.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.provider.MediaStore
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.view.common.helpers.MediaIntentHelper
import jp.evralin.dandoliworks.view.common.media.model.ImageItem
import jp.evralin.dandoliworks.view.common.media.picker.ImageListAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class MediaImagePickerActivity : AppCompatActivity() {

  private lateinit var imageListAdapter: ImageListAdapter
  private var pickedName = ""
  private var pickedPath = ""
  private var limit = 10
  private var loadJob: Job? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.media_image_picker_activity)

    pickedName = intent.getStringExtra("name") ?: ""
    // Despite its name, this value is bound as the BUCKET_DISPLAY_NAME selection argument in
    // loadImages.
    pickedPath = intent.getStringExtra("path") ?: ""
    // Passed to the adapter and shown as the title's denominator.
    limit = intent.getIntExtra("limit", 10)

    setTitleCount()
    setupImageList()
    setupButtons()
  }

  override fun onDestroy() {
    loadJob?.cancel()
    loadJob = null
    super.onDestroy()
  }

  private fun setTitleCount(count: Int = 0) {
    // For example, name "Camera", count 2 and limit 10 give "Camera(2/10)". The default of 0 draws
    // the title before anything is selected.
    findViewById<TextView>(R.id.modal_title).text = "$pickedName($count/$limit)"
  }

  private fun setupButtons() {
    findViewById<Button>(R.id.modal_back_btn).setOnClickListener {
      finish()
    }

    findViewById<Button>(R.id.modal_continue_btn).setOnClickListener {
      val imagePaths = imageListAdapter.getSelectedPaths()
      val intent = Intent().apply {
        putStringArrayListExtra("images", ArrayList(imagePaths))
      }
      // With nothing selected the result is RESULT_CANCELED, but the intent still carries an empty
      // "images" list.
      setResult(if (imagePaths.isNotEmpty()) Activity.RESULT_OK else Activity.RESULT_CANCELED, intent)
      finish()
    }
  }

  private fun setupImageList() {
    // Each cell is a third of the screen width to match the 3-span grid. For example, 1080 px
    // gives 360.
    val width = getScreenWidth() / 3
    val layoutManager = GridLayoutManager(this@MediaImagePickerActivity, 3)
    imageListAdapter = ImageListAdapter(this@MediaImagePickerActivity, limit, width)

    findViewById<RecyclerView>(R.id.media_image_list).apply {
      this.layoutManager = layoutManager
      hasFixedSize()
      adapter = imageListAdapter
    }

    // Runs on Main so setItems touches the adapter on the UI thread. "includeVideo" is read from
    // this activity's own intent.
    loadJob = GlobalScope.launch(Dispatchers.Main) {
      imageListAdapter.setItems(loadImages(pickedPath, intent.getBooleanExtra("includeVideo", false)))
    }

    findViewById<RecyclerView>(R.id.media_image_list).setRecyclerListener(ThumbnailRecycledListener)

    imageListAdapter.listener = object : ImageListAdapter.ImageClickListener {
      // The adapter calls this whenever its selection count changes, so the title tracks the
      // selection.
      override fun onSelectedCountChanged(count: Int) {
        setTitleCount(count)
      }
    }
  }

  private fun getScreenWidth(): Int {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val size = Point()
    wm.defaultDisplay.getSize(size)
    return size.x
  }

  /**
   * Returns the bucket's files newest first. It drops missing files, duplicate paths and paths
   * ending in "mp3", and adds a video length and a panorama flag to each item.
   */
  suspend fun loadImages(bucketName: String, includeVideo: Boolean): List<ImageItem> {
    return withContext(Dispatchers.IO) {
      var external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
      var projection = arrayOf(MediaStore.Images.Media.DATA)
      // The bucket name is bound through "?", so it is never concatenated into the SQL.
      var selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?"
      if (includeVideo) {
        external = MediaStore.Files.getContentUri("external")
        projection = arrayOf(MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DURATION)
        // AND binds tighter than OR in SQL. Without the parentheses, any video from any bucket
        // would match.
        selection = MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " =? AND (${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} OR ${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO})"
      }
      val sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC"
      val imageList = ArrayList<ImageItem>()
      val cursor = contentResolver.query(external, projection, selection, arrayOf(bucketName), sortOrder)
      cursor?.let {
        // Checking isActive lets a cancellation from onDestroy stop the scan between rows instead
        // of after the whole cursor.
        while (isActive && cursor.moveToNext()) {
          val path = cursor.getString(cursor.getColumnIndex(projection[0]))
          var videoLength = ""
          if (includeVideo) {
            val mimeType = cursor.getString(cursor.getColumnIndex(projection[1]))
            // DURATION is in milliseconds. For example, 125000 gives second 125 % 60 = 5 and
            // minute 2, so the length is "02:05". Minutes are taken modulo 60.
            val duration = cursor.getLong(cursor.getColumnIndex(projection[2]))
            // Only rows whose MIME type starts with "video" get a length. Images keep the blank
            // videoLength.
            if (mimeType.startsWith("video")) {
              val second = duration / 1000 % 60
              val minute = duration / (1000 * 60) % 60
              videoLength = String.format("%02d:%02d", minute, second)
            }
          }
          val file = File(path)
          if (file.exists()) {
            // Deduplication by path is a linear scan over the items collected so far.
            val gotIt = imageList.firstOrNull { it.path == path }
            if (gotIt == null) {
              if (!path.endsWith("mp3")) {
                // Only jpg, jpeg, png and gif files go through MediaIntentHelper.isPanoramaImage,
                // compared case-insensitively. Every other extension is marked not equirectangular.
                val equirectangular = when (path.substringAfterLast(".").toLowerCase()) {
                  "jpg", "jpeg", "png", "gif" -> MediaIntentHelper.isPanoramaImage(file)
                  else -> false
                }
                imageList.add(
                  ImageItem(
                    path,
                    false,
                    null,
                    videoLength,
                    equirectangular
                  )
                )
              }
            }
          }
        }
        cursor.close()
      }
      imageList
    }
  }

  // Releases the thumbnail bitmap when a row is recycled
  object ThumbnailRecycledListener : RecyclerView.RecyclerListener {
    /**
     * Every row in this list must contain a list_thumbnail ImageView. Otherwise findViewById
     * yields null and setImageBitmap throws.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
      holder.itemView.findViewById<ImageView>(R.id.list_thumbnail).setImageBitmap(null)
    }
  }
}
