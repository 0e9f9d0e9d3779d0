/*
 * Shows the images from one MediaStore bucket, named by the "path" extra, in a three-column grid
 * and returns the user's picks to the caller. onCreate reads the extras first, because
 * setupRecyclerView uses limit, fixedNo and selectedNoList to build the adapter. A coroutine on
 * the UI thread calls loadImages, which queries off the main thread, and then hands the items to
 * the adapter. The continue button reads the adapter's selections into the result. onDestroy
 * cancels the load.
 */
package jp.evralin.dandoliworks.view.sites.report

import android.app.Activity
import android.content.Intent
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
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.view.common.media.model.ImageItem
import jp.evralin.dandoliworks.view.sites.report.adapter.MediaPickerAdapter
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext
import java.io.File
import android.graphics.Point

class ReportMediaImagePickerActivity: AppCompatActivity() {

    /**
     * Bucket display name used as the query filter; it is empty when the extra is missing.
     */
    private var path = ""
    private lateinit var imageListAdapter: MediaPickerAdapter
    private var selectedNoList: List<Int>? = null
    /**
     * fixedNo and limit fall back to -1 when their extras are absent; a limit of exactly 1
     * switches both the adapter mode and the result format.
     */
    private var fixedNo = -1
    private var limit = -1
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.media_image_picker_activity)

        val title = findViewById<TextView>(ViewIds.modal_title)
        title.text = intent.getStringExtra("name")
        path = intent.getStringExtra("path") ?: ""
        selectedNoList = intent.getIntegerArrayListExtra("selectedNoList")?.toList()
        fixedNo = intent.getIntExtra("fixedNo", -1)
        limit = intent.getIntExtra("limit", -1)


        setupRecyclerView()
        setupButtons()
    }

    private fun setupButtons() {
        val backBtn = findViewById<Button>(ViewIds.modal_back_btn)
        backBtn.setOnClickListener{
            finish()
        }

        val continueBtn = findViewById<Button>(ViewIds.modal_continue_btn)
        continueBtn.setOnClickListener{
            val idPaths = imageListAdapter.getSelectedIdPaths()
            val paths = imageListAdapter.getSelectedPaths()
            val bundle = Bundle()
            // The result key "images" holds a serialized list of maps from getSelectedIdPaths
            // unless limit is 1, when it holds a plain string list of paths, so the caller must
            // read it the same way.
            if(limit != 1) {
                bundle.putSerializable("images", idPaths as ArrayList<Map<Int?, String?>>)
            }else {

                bundle.putStringArrayList("images", paths as ArrayList<String>)
            }
            val outintent = Intent()
            outintent.putExtras(bundle)
            // The result code depends only on idPaths, even when limit is 1 and paths is what gets
            // sent; the bundle is attached either way.
            setResult(if(idPaths.isNotEmpty()) RESULT_OK else Activity.RESULT_CANCELED, outintent)
            finish()
        }

    }

    private fun setupRecyclerView() {
        // Each of the three columns gets a third of the display width, for example 1080 px gives
        // 360 px thumbnails.
        val thumbnailWidth = getDisplayWidth() / 3
        val layoutManager = GridLayoutManager(this, 3)

        // In single-pick mode no preselection list is passed; fixedNo is passed instead.
        imageListAdapter = if(limit != 1) {
            MediaPickerAdapter(this, thumbnailWidth, selectedNoList, limit = limit)
        }else {
            MediaPickerAdapter(this, thumbnailWidth, null, fixedNo, limit)
        }

        val listView = findViewById<RecyclerView>(ViewIds.media_image_list)
        with(listView) {
            this.layoutManager = layoutManager
            hasFixedSize()
            adapter = imageListAdapter
        }

        // Starts on the UI thread, suspends while loadImages works on CommonPool, then resumes on
        // the UI thread to call setItems; the Job is kept so onDestroy can cancel it.
        loadJob = launch(UI) {
            val items = loadImages(target = path)
            imageListAdapter.setItems(items)
        }

        // Clears the bitmap of each recycled holder so it does not keep the old image in memory.
        listView.setRecyclerListener(ThumbnailRecycleCleaner)
    }

    override fun onDestroy() {
        loadJob?.cancel()
        super.onDestroy()
    }

    private fun getDisplayWidth(): Int {
        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay

        val size = Point()
        display.getSize(size)
        return size.x
    }

    /**
     * Holds no state, so one shared instance serves every holder.
     */
    private object ThumbnailRecycleCleaner : RecyclerView.RecyclerListener {
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            holder.itemView.findViewById<ImageView>(R.id.list_thumbnail).setImageBitmap(null)
        }
    }

    /**
     * Reads only the DATA column, filtered by bucket name and sorted newest first by DATE_ADDED.
     */
    internal suspend fun loadImages(target: String): List<ImageItem> {
        return withContext(CommonPool) {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val columns = arrayOf(MediaStore.Images.Media.DATA)
            val items: MutableList<ImageItem> = mutableListOf()

            contentResolver.query(
                uri, columns,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME.plus(" =?"),
                arrayOf(target),
                MediaStore.Images.Media.DATE_ADDED.plus(" DESC")
            )?.let {
                while (it.moveToNext()) {
                    val path = it.getString(it.getColumnIndex(columns[0]))
                    when {
                        !File(path).exists() -> { continue } // 存在しないファイルは除外
                        // The duplicate check scans the whole list for each row, so the cost grows
                        // with the square of the row count.
                        items.any { item -> item.path == path } ->  { continue } // 重複したファイルは除外
                        path.endsWith("mp3") -> { continue } // 音声ファイルは除外
                        else -> items.add(ImageItem(path, false, null, null, false))
                    }
                }
                // The cursor is closed only when the query returned one; a null cursor leaves
                // items empty.
                it.close()
            }

            items
        }
    }
}
