/*
 * Shows files as thumbnails and lets the user tap them to pick up to limit of them, numbered in
 * tap order. The click handler set up in onCreateViewHolder flips the item's selected flag,
 * records or drops its position in selectedIndexes, reports the count and asks for a rebind.
 * onBindViewHolder then draws the background, pick number and video duration from the item's
 * fields.
 */
package jp.evralin.dandoliworks.view.common.media.picker

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import jp.evralin.dandoliworks.view.common.media.model.ImageItem
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import java.io.File

class ImageListAdapter(
        context: Context,
        private val limit: Int,
        private val thumbnailSize: Int
) : RecyclerView.Adapter<ImageListAdapter.ViewHolder>() {

    interface ImageClickListener {
        fun onSelectedCountChanged(count: Int)
    }

    var listener: ImageClickListener? = null

    private var items: List<ImageItem> = mutableListOf()
    /**
     * Positions of picked items in tap order; an item's indexNo is its place here plus one, so
     * picking positions 5, 2 and 8 numbers them 1, 2 and 3.
     */
    private val selectedIndexes = mutableListOf<Int>()
    private val selectedDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.media_image_selected, null)
    private val unselectedDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.media_image_no_selected, null)


    class ViewHolder(val view: View): RecyclerView.ViewHolder(view)

    /**
     * Glide decodes the file at the item's path into a thumbnailSize square, center-cropped,
     * showing the placeholder until it is ready.
     */
    private fun loadThumbnail(itemView: View, position: Int) {
        GlideApp.with(itemView.context)
                .load(File(items[position].path))
                .override(thumbnailSize, thumbnailSize)
                .centerCrop()
                .placeholder(R.drawable.ic_dnd_72)
                .into(itemView.findViewById<ImageView>(ViewIds.list_thumbnail))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.media_image_picker_item, parent, false)
        val viewHolder = ViewHolder(view)

        viewHolder.view.setOnClickListener {
            // The position is read at click time because the item may have moved since binding;
            // NO_POSITION means the holder is being removed, so the tap is ignored.
            val position = viewHolder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            items[position].selected = !items[position].selected

            if (items[position].selected) {
                if (selectedIndexes.size < limit) {
                    // An equirectangular image can only be picked alone: once anything is picked,
                    // a tap is refused without a message if either the first pick or the tapped
                    // item is equirectangular.
                    if (selectedIndexes.size > 0 &&
                            (items[selectedIndexes[0]].equirectangular || items[position].equirectangular)) {
                        items[position].selected = false
                    } else {
                        selectedIndexes.add(position)
                        items[position].indexNo = (selectedIndexes.size)
                    }
                } else {
                    // At the limit the flip is undone and a toast shows the message with {LIMIT}
                    // replaced by the limit.
                    items[position].selected = false
                    var over_limit_msg =
                            view.resources.getString(R.string.image_picker_over_limit_msg)
                    over_limit_msg = over_limit_msg.replace("{LIMIT}",limit.toString())
                    Toast.makeText(view.context, over_limit_msg, Toast.LENGTH_SHORT).show()
                }
            } else {
                // Removes the position as a value, not as an index; the remaining picks are
                // renumbered and rebound, so after unpicking 2 from [5, 2, 8] item 8 shows 2.
                selectedIndexes.remove(position)
                selectedIndexes.forEachIndexed { index, i ->
                    items[i].indexNo = index+1
                    this.notifyItemChanged(i)
                }
            }

            // Called on every tap, also on refused ones where the count is unchanged.
            listener?.onSelectedCountChanged(selectedIndexes.size)

            notifyItemChanged(position)
        }

        return viewHolder
    }

    /**
     * Only the recorded order is cleared; the new items' selected and indexNo fields are drawn as
     * they come.
     */
    fun setItems(items: List<ImageItem>) {
        this.items = items
        selectedIndexes.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.view

        // コルーチンで非同期的にサムネイルを読む
        launch(UI) {
            loadThumbnail(itemView, position)
        }

        // Both branches set background and visibility because reused holders would otherwise keep
        // the previous item's look.
        if (items[position].selected) {
            // 選択状態の場合は選択中の背景と選択順を表示
            itemView.findViewById<ImageView>(ViewIds.list_thumbnail).background = selectedDrawable
            itemView.findViewById<TextView>(ViewIds.selected_no).apply {
                text = items[position].indexNo.toString()
                visibility = View.VISIBLE
            }
        } else {
            itemView.findViewById<ImageView>(ViewIds.list_thumbnail).background = unselectedDrawable
            itemView.findViewById<TextView>(ViewIds.selected_no).apply {
                visibility = View.INVISIBLE
            }
        }

        val videoLength = items[position].videoLength
        // Null or empty videoLength hides the label while keeping its space.
        if (videoLength.isNullOrEmpty()) {
            itemView.findViewById<TextView>(ViewIds.duration).visibility = View.INVISIBLE
        } else {
            itemView.findViewById<TextView>(ViewIds.duration).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.duration).text = items[position].videoLength
        }
    }

    /**
     * Paths come in list order, not in the order they were picked.
     */
    fun getSelectedPaths(): List<String> = items.filter { it.selected }.map { it.path }

    override fun getItemCount(): Int = items.size
}
