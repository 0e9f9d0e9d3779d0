/*
 * Backs a grid of image thumbnails in which the user taps items to select or deselect them, and
 * each selected item shows an assigned number. A click listener flips the item's isSelected flag,
 * records its position in selectedPositions and gives it a number from a counter that skips
 * numbers listed in usedNumbers. When an item is deselected, the remaining selections are numbered
 * again in the order they were picked. Callers load data with setItems and read the result back
 * with getSelectedPaths or getSelectedIdPaths.
 */
package jp.evralin.dandoliworks.view.sites.report.adapter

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
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import jp.evralin.dandoliworks.view.common.media.model.ImageItem
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import java.io.File

/**
 * A non-null fixedNumber makes every selected item get that same number. A non-null limit caps how
 * many items can be selected at once.
 */
class MediaPickerAdapter(context: Context, private val thumbnailSize: Int, usedNumbers: List<Int>? = null, private val fixedNumber: Int? = null, private val limit: Int? = null) : RecyclerView.Adapter<MediaPickerAdapter.ItemViewHolder>() {

    /**
     * Last number handed out. The next call to takeNextNumber starts counting from the value after
     * it.
     */
    private var nextNumber = 0
    private var items: List<ImageItem> = ArrayList()
    /**
     * Adapter positions in the order they were selected. Numbers are reassigned in this order.
     */
    private var selectedPositions: MutableList<Int> = ArrayList()
    private var selectedDrawable: Drawable? = ResourcesCompat.getDrawable(context.resources, R.drawable.media_image_selected, null)
    private var unselectedDrawable: Drawable? = ResourcesCompat.getDrawable(context.resources, R.drawable.media_image_no_selected, null)

    /**
     * Numbers that takeNextNumber must skip, copied from the constructor argument when one is
     * given.
     */
    private var usedNumbers: Set<Int> = mutableSetOf()

    init {
        usedNumbers?.let { this.usedNumbers = it.toSet() }
    }


    // ヘルパー
    private fun loadThumbnail(view: View, position: Int) {
        view.also { it ->
            GlideApp.with(it.context)
                    .load(File(items[position].path))
                    .override(thumbnailSize, thumbnailSize)
                    .centerCrop()
                    .placeholder(R.drawable.ic_dnd_72)
                    .into(it.findViewById<ImageView>(ViewIds.list_thumbnail))
        }
    }

    private fun takeNextNumber(): Int {
        fixedNumber?.let {
            return@takeNextNumber it
        }
        // Increments until it reaches a number that is not used. For example, with usedNumbers {1,
        // 2} and nextNumber 0, the loop tries 1 and 2, then returns 3.
        do {
            nextNumber++
        } while (usedNumbers.contains(nextNumber))
        return nextNumber
    }

    private fun resetCounter() {
        nextNumber = 0
    }

    fun getSelectedPaths(): List<String> {
        return items.asSequence().filter { it.isSelected }.map { it.path }.toList()
    }

    fun getSelectedIdPaths(): List<kotlin.collections.Map<Int, String>> {
        // Uses the non-null assertion on indexNo, so every selected item must already have been
        // given a number.
        return items.asSequence().filter { it.isSelected }.map { mapOf(it.indexNo!! to it.path) }.toList()
    }
    // オーバライド
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        LayoutInflater.from(parent.context).inflate(R.layout.media_image_picker_item, parent, false).let { view ->
            // クリックリスナ
            return ItemViewHolder(view).also { holder ->
                holder.view.setOnClickListener {
                    val position = holder.adapterPosition
                    // The holder may be detached or awaiting layout, and then it has no valid
                    // position to toggle.
                    if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                    items[position].isSelected = !items[position].isSelected // toggle
                    if (items[position].isSelected) {
                        // The flag is flipped before the limit is checked, so it is set back to
                        // false here when the limit is reached. For example, with limit 3 and
                        // three items already selected, a fourth tap shows the toast and leaves
                        // nothing selected.
                        if (limit != null && selectedPositions.size >= limit) {
                            items[position].isSelected = false
                            Toast.makeText(view.context, view.resources.getString(R.string.image_picker_over_limit_msg).replace("{LIMIT}", limit.toString()), Toast.LENGTH_SHORT).show()
                        } else {
                            selectedPositions.add(position)

                            // 割り当て番号の更新 ... 選択数 (~)
                            items[position].indexNo = takeNextNumber()

                        }
                    } else {
                        // Removes the position by value, not by index, because the list holds Int
                        // positions.
                        selectedPositions.remove(position)
                        // カウンタを一旦リセットしてから選択中の項目に番号を振り直す
                        // →保持されている選択数を更新（一つ前の数）
                        resetCounter()
                        // For example, positions [5, 8, 2] numbered 1, 2 and 3: after 8 is
                        // deselected, 5 gets 1 and 2 gets 2. Each renumbered row is redrawn.
                        selectedPositions.forEach { it ->
                            items[it].indexNo = takeNextNumber()
                            notifyItemChanged(it)
                        }
                    }
                    notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Replaces the list and redraws every row. selectedPositions and the counter keep their
     * current values.
     */
    fun setItems(items: List<ImageItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MediaPickerAdapter.ItemViewHolder, position: Int) {
        holder.view.also { view ->
            launch(UI) {
                loadThumbnail(view, position)
            }
            // サムネイル背景色変更
            if (items[position].isSelected) {
                view.findViewById<ImageView>(ViewIds.list_thumbnail).also {
                    it.background = selectedDrawable
                }
                view.findViewById<TextView>(ViewIds.selected_no).also {
                    it.text = items[position].indexNo.toString()
                    it.visibility = View.VISIBLE
                }
            } else {
                view.findViewById<ImageView>(ViewIds.list_thumbnail).also {
                    it.background = unselectedDrawable
                }
                view.findViewById<TextView>(ViewIds.selected_no).also {
                    it.visibility = View.INVISIBLE
                }
            }

            // 動画の再生時間
            view.findViewById<TextView>(ViewIds.duration).also {
                // The duration label is hidden for every row.
                it.visibility = View.INVISIBLE
            }
        }
    }

    class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    }
}
