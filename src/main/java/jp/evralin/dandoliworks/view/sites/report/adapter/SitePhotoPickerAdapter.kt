/*
 * Shows site photos as a grid of thumbnails and lets the user pick photos, numbering each pick in
 * the order it was made. Each tap flips an item's selected flag, records its position in
 * selectedPositions and takes a number from nextIndex(), which skips reserved numbers or always
 * returns fixedLimit when one is given. Photos whose ids are in attachmentIds are marked as
 * already uploaded and cannot be toggled. setAttachmentIds and setSelectedPositions must run
 * before setItems, because setItems reads both lists when it builds the items and numbers the
 * preselected positions.
 */
package jp.evralin.dandoliworks.view.sites.report.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.Media
import jp.evralin.dandoliworks.domain.models.MediaSelection
import jp.evralin.dandoliworks.domain.models.SitePhoto
import jp.evralin.dandoliworks.domain.models.SitePhotoSelectionItem
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * fixedLimit makes every pick get that same number, limit caps how many photos can be picked, and
 * reservedIndexes lists numbers that sequential numbering skips.
 */
class SitePhotoPickerAdapter(
    context: Context,
    private val thumbnailSize: Int,
    reservedIndexes: List<Int>? = null,
    private val fixedLimit: Int? = null,
    private val limit: Int? = null
) : RecyclerView.Adapter<SitePhotoPickerAdapter.PhotoViewHolder>() {

    /**
     * onSelectionChanged receives selectedPositions.size after each accepted tap, and
     * onDetailClicked receives the holder's adapter position when the detail banner is tapped.
     */
    interface Listener {
        fun onSelectionChanged(count: Int)
        fun onDetailClicked(position: Int)
    }

    /**
     * Item order matches the list passed to setItems, so positions in selectedPositions index
     * straight into this list.
     */
    private var items: MutableList<SitePhotoSelectionItem> = mutableListOf()
    private var selectedPositions: MutableList<Int> = mutableListOf()

    private val selectedDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.media_image_selected, null)
    private val unselectedDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.media_image_no_selected, null)

    var listener: Listener? = null

    private val attachmentIds = ArrayList<Int>()
    /**
     * A null argument gives an empty set, so no number is skipped.
     */
    private var reservedIndexes: Set<Int> = reservedIndexes?.toSet() ?: mutableSetOf()
    /**
     * Holds the last number handed out and starts at 0, so the first sequential number is 1 unless
     * 1 is reserved.
     */
    private var nextIndex : Int = 0

    fun setAttachmentIds(attachmentIdList: ArrayList<Int>) {
        attachmentIds.clear()
        attachmentIds.addAll(attachmentIdList)
    }

    /**
     * The counter is not reset here, so preselected positions keep counting from wherever
     * nextIndex stands.
     */
    fun setItems(items: List<SitePhoto>) {
        this.items = items.map { photo ->
            SitePhotoSelectionItem(
                id = photo.id,
                media = photo.media,
                isInspectionUp = containsAttachmentId(photo.id)
            )
        }.toMutableList()
        assignSelectionIndexes()
        notifyDataSetChanged()
    }

    private fun containsAttachmentId(id: Int): Boolean = attachmentIds.contains(id)

    /**
     * The adapter keeps this same list object and later adds positions to it and removes them from
     * it.
     */
    fun setSelectedPositions(images: MutableList<Int>) {
        selectedPositions = images
    }

    /**
     * Results follow item order, not pick order; getSelections is the one sorted by pick number.
     */
    fun getSelectedMedia(): List<Media?> = items.filter { it.selected }.map { it.media }

    fun getSelectedIds(): List<Int> = items.filter { it.selected }.map { it.id }

    /**
     * The !! holds because every place in this adapter that sets selected to true also assigns
     * indexNo.
     */
    fun getSelections(): List<MediaSelection> {
        return items
            .filter { it.selected }
            .sortedBy { it.indexNo }
            .map { MediaSelection(it.indexNo!!, it.media) }
    }

    /**
     * Returns the live list, not a snapshot.
     */
    fun getSelectedPositionList(): List<Int> {
        return selectedPositions
    }

    fun resetNextIndex() {
        nextIndex = 0
    }

    /**
     * Only items are emptied; selectedPositions and the counter keep their values.
     */
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * With reserved {1, 2} and the counter at 0, the loop tries 1 and 2 and returns 3. The
     * fixedLimit branch leaves the counter unchanged.
     */
    private fun nextIndex(): Int {
        if (fixedLimit != null) return fixedLimit
        do {
            nextIndex++
        } while (reservedIndexes.contains(nextIndex))
        return nextIndex
    }

    /**
     * Numbers follow the order of selectedPositions, so positions [5, 2] give item 5 the number 1
     * and item 2 the number 2. A position outside items throws.
     */
    private fun assignSelectionIndexes() {
        for (selectedPosition in selectedPositions) {
            items[selectedPosition].indexNo = nextIndex()
            items[selectedPosition].selected = true
            notifyItemChanged(selectedPosition)
        }
    }

    /**
     * Loads thumb_src scaled to a thumbnailSize square, caches the source data on disk, and shows
     * the placeholder while loading.
     */
    private fun loadThumbnail(itemView: View, position: Int) {
        val media = items[position].media
        GlideApp.with(itemView.context)
            .load(media?.thumb_src)
            .override(thumbnailSize, thumbnailSize)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .transition(DrawableTransitionOptions.withCrossFade())
            .dontAnimate()
            .placeholder(R.drawable.ic_dnd_72)
            .into(itemView.findViewById<ImageView>(ViewIds.list_thumbnail))
    }

    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.site_photo_image_picker_item, parent, false)
        val holder = PhotoViewHolder(view)

        /**
         * The banner is optional in the layout, so the click hook is attached only when the view
         * exists.
         */
        view.findViewById<TextView?>(ViewIds.detail_banner)?.let {
            it.setOnClickListener {
                listener?.onDetailClicked(holder.adapterPosition)
            }
        }

        /**
         * A tap either picks the photo, which adds its position and takes the next number, or
         * unpicks it. Unpicking removes the position by value, resets the counter and renumbers
         * the remaining picks in pick order, so picks [4, 1, 7] numbered 1, 2, 3 become [4, 7]
         * numbered 1, 2 when item 1 is unpicked.
         */
        holder.itemView.setOnClickListener {

            // The position is read at click time, so it follows any moves made after the holder
            // was created.
            val position = holder.adapterPosition

            // ポジションに当たる写真の selectedの状態を反転させる
            items[position].selected = !items[position].selected

            // 撮影アップロード済みの写真はタップできないようにする
            if (items[position].isInspectionUp) {
                // 反転した selectedの状態を元に戻す
                items[position].selected = !items[position].selected
                // The flag has already been flipped back, so an uploaded photo leaves both the
                // selection and the listener untouched.
                val uploadedMessage = view.resources.getString(R.string.image_picker_uploaded_msg)
                Toast.makeText(
                    view.context,
                    uploadedMessage,
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            // 写真に対してselectedが入っていたら
            if (items[position].selected) {
                // 選択済みの枚数が制限可能枚数に達しているかを確認
                if (limit != null && selectedPositions.size >= limit) {
                    // 該当写真のselectedを取り消す
                    items[position].selected = false
                    // 制限可能枚数を超えているので、トーストを表示
                    val overLimitMessage = view.resources.getString(R.string.image_picker_over_limit_msg)
                    // The check happens before the position is added, so with limit 3 and three
                    // picks the fourth tap is refused. The {LIMIT} placeholder is matched
                    // case-sensitively.
                    val finalMessage = overLimitMessage.replace("{LIMIT}", limit.toString(), false)
                    Toast.makeText(
                        view.context,
                        finalMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // 制限可能枚数未満の場合は該当写真のポジションをselectedPositionsリストに入れる
                    selectedPositions.add(position)
                    // 該当の写真にnextIndexを設定する
                    items[position].indexNo = nextIndex()
                }
            } else {
                // 該当の写真のselectedが入っていない場合
                // 該当写真のポジションをselectedPositionsリストから消す
                selectedPositions.remove(position)

                /* タグの付け替え
                 残りの選択済み写真に、選択順に従ってnextIndexを振り直す
                */

                // まずはnextIndexを0に戻すが、これはnextIndexの使いまわしに必要
                resetNextIndex()
                // すべての選択されているポジションをループ、そしてselectedに属性を持っているほうにnextIndexを付け替える
                // マッピングしてnextIndexのリプレース
                for (i in selectedPositions) {
                    // selected属性を持っている写真のポジションを使ってnextIndexを設定する
                    items[i].indexNo = nextIndex()
                    // 表示を更新するために使う
                    notifyItemChanged(i)
                }
            }

            // リスナー経由で選択された写真の数を渡す
            listener?.onSelectionChanged(selectedPositions.size)
            // データリロード
            notifyItemChanged(position)
        }

        return holder
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {

        // The item view itself is passed on, and loadThumbnail takes its context from it.
        val context = holder.itemView
        // The load is posted to the main thread, so it runs after this bind call returns, using
        // the position captured here.
        GlobalScope.launch (Dispatchers.Main) {
            // サムネイルの呼び出し
            loadThumbnail(context, position)
        }

        // コンテンツのバインディング
        val thumbnail = holder.itemView.findViewById<ImageView>(ViewIds.list_thumbnail)
        // 選択した順番を表示するためのview
        val selectedNo = holder.itemView.findViewById<TextView>(ViewIds.selected_no)
        // 写真に対してセレクトがかかっているか
        // 選択した順番を表示する処理
        if (items[position].selected) {
            // This frame and the one in the else branch are overwritten below; this branch matters
            // only for the order number and its visibility.
            thumbnail.background = selectedDrawable
            // 選択した順番を表示
            selectedNo.text = items[position].indexNo.toString()
            // テキストを表示の状態にする
            selectedNo.visibility = View.VISIBLE
        } else {
            thumbnail.background = unselectedDrawable
            // テキストを表示しない
            selectedNo.visibility = View.INVISIBLE
        }

        // This assignment decides the final frame. Uploaded photos always show the selected frame,
        // selected photos show the selected frame, and every other photo shows the unselected one.
        thumbnail.background = if (items[position].isInspectionUp || items[position].selected)
            selectedDrawable
        else
            unselectedDrawable

    }

    /**
     * The count follows items only, so after clear it is 0 even while selectedPositions still
     * holds entries.
     */
    override fun getItemCount(): Int {
        return items.size
    }

}
