/*
 * RecyclerView adapter that lists site schedule documents, each row showing a thumbnail, a name
 * and a comment. setItems replaces the adapter's list and refreshes it. onCreateViewHolder
 * inflates a row and sends taps to the listener by adapter position. onBindViewHolder fills the
 * texts at once and queues the thumbnail load on the main dispatcher, dropping it if the item at
 * that position has been replaced by then. Glide loads one of three sources: a local thumbnail
 * file for local images, a fixed drawable for other local files, or the remote thumb_src.
 */
package jp.evralin.dandoliworks.view.schedules.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.SiteScheduleDocument
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.util.ArrayList

class ScheduleDocAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** 現場ドキュメント一覧 */
    private var items: MutableList<SiteScheduleDocument> = ArrayList()

    private var listener: OnItemClickListener? = null
    /**
     * Holds only the most recently launched thumbnail coroutine; every bind overwrites it.
     */
    private var job: Job? = null

    /**
     * サムネイルのGlide表示処理
     * @param holder 現場ドキュメントのViewHolder
     * @param position リスト上の位置
     */
    private fun loadThumbnail(holder: DocViewHolder, position: Int) {
        try {
            val fileImage = if (items[position].media.src.indexOf("/storage") == 0) {
                if (items[position].media.file_type == "image") {
                    GlideApp.with(context).load(File(items[position].media.thumb_src))
                } else {
                    // Local files that are not images get a fixed drawable instead of a thumbnail.
                    GlideApp.with(context).load(R.drawable.other)
                }
            } else {
                GlideApp.with(context).load(items[position].media.thumb_src)
            }

            // Every branch shares the same 80x80 resize, cross-fade and center crop before going
            // into the row's image view.
            fileImage
                .override(80, 80)
                .transition(DrawableTransitionOptions.withCrossFade()).centerCrop()
                .into(holder.itemView.findViewById<ImageView>(R.id.doc_image))
        } catch (e: Exception) {
            // Failures are logged, not thrown, so one bad item does not stop the row from binding.
            Log.e("Error in adapter", e.message)
        }
    }

    /**
     * リストのタップ処理設定
     * @param listener OnItemClickListener 設定するリスナー
     */
    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    /**
     * リストのタップ処理取得
     * @return OnItemClickListener 設定済みのリスナー
     */
    fun getListener() : OnItemClickListener? {
        return listener
    }

    /**
     * 現場ドキュメント一覧設定
     * @param itemList 現場ドキュメント一覧
     */
    fun setItems(itemList: List<SiteScheduleDocument>) {
        // Entries are copied into the adapter's own list, so later changes to itemList itself do
        // not reach the adapter.
        items.clear()
        items.addAll(itemList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createHolder only ever returns DocViewHolder.
        bindDocument(holder as DocViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * ViewHolderの作成
     * @param parent 親リスト
     * @param viewType 一覧タイプ
     * @return DocViewHolder 現場ドキュメントの項目1つのViewHolder
     */
    fun createHolder(parent: ViewGroup, viewType: Int): DocViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.schedule_doc_item, parent, false)
        val holder = DocViewHolder(itemView)
        holder.itemView.setOnClickListener {
            // Position is read at click time, so it reflects the row's current place and may be
            // RecyclerView.NO_POSITION (-1); the listener receives it unchanged.
            val position = holder.adapterPosition
            try {
                listener?.onItemClick(position)
            } catch (e: ArrayIndexOutOfBoundsException) {
                e.printStackTrace()
            }
        }
        return holder
    }

    /**
     * 現場ドキュメント表示設定
     * @param holder DocViewHolder
     * @param position リスト上の位置
     */
    fun bindDocument(holder: DocViewHolder, position: Int) {
        // Keeps a reference to the item bound now, for the identity check in the coroutine.
        val boundItem = items[position]
        job = GlobalScope.launch(context = Dispatchers.Main) {
            // The coroutine runs after this method returns, so the list may have changed. Example:
            // item A is bound at 3, then setItems puts B at 3 before the coroutine runs; the ===
            // check fails and no thumbnail is loaded.
            if (items.getOrNull(position) === boundItem) {
                loadThumbnail(holder, position)
            }
        }

        when(val titleView = holder.itemView.findViewById<TextView>(R.id.doc_name)){
            null -> {}
            else -> {
                // A null orig_src shows as an empty title.
                titleView.text = items[position].media.orig_src ?: ""
            }
        }

        when(val descriptionView = holder.itemView.findViewById<TextView>(R.id.doc_desc)){
            null -> {}
            else -> {
                // Both a null and an empty comment show the no-comment string resource.
                descriptionView.text = if (items[position].comment.isNullOrEmpty()){
                    holder.itemView.resources.getString(R.string.photo_list_no_comment)
                } else{
                    items[position].comment
                }
            }
        }
    }

    /**
     * リストの項目クリック時のコールバッククラス
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * 現場ドキュメントリストの項目ViewHolder
     */
    class DocViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
