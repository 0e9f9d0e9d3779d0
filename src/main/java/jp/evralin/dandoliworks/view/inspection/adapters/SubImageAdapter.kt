/*
 * Shows an inspection item's document images in a RecyclerView and, when editable and isNotMax,
 * appends one trailing add cell. setItem swaps the whole list and rebinds every row. Taps go to
 * the Listener, as onAddSubImage from the add cell or onDeleteSubImage with the bound position
 * from an image cell. Site photos are replaced by a placeholder drawable unless isSitePhotoShow is
 * set.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.domain.models.InspectionDocument
import jp.evralin.dandoliworks.view.common.helpers.GlideApp

class SubImageAdapter(
    val editable: Boolean,
    private val isNotMax: Boolean,
    private val isSitePhotoShow: Boolean = false
) :
    RecyclerView.Adapter<SubImageAdapter.ViewHolder>() {
    interface Listener {
        fun onDeleteSubImage(position: Int)
        fun onAddSubImage()
    }
    var listener: Listener? = null
    private var itemList: List<InspectionDocument> = emptyList()
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    /**
     * True for non-site photos, and for site photos only when isSitePhotoShow is true.
     */
    private fun isPhotoShow(document: InspectionDocument): Boolean {
        return !document.media.isSItePhoto() || (document.media.isSItePhoto() && isSitePhotoShow)
    }

    override fun getItemCount(): Int {
        // Example: three documents that are editable and not at max give four cells, the last
        // being the add cell at position 3.
        return if (editable && isNotMax) {
            itemList.size + 1
        } else {
            itemList.size
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (editable && isNotMax && position == itemCount - 1) {
            holder.view.findViewById<LinearLayout>(ViewIds.add_button)?.visibility = View.VISIBLE
            holder.view.findViewById<ImageView>(ViewIds.sub_image)?.setOnClickListener {
                listener?.onAddSubImage()
            }
        } else {
            val document = itemList[position] ?: return

            // Hidden again here because a recycled holder may previously have shown the add cell,
            // which sets it visible.
            holder.view.findViewById<LinearLayout>(ViewIds.add_button)?.visibility = View.INVISIBLE

            val requestBuilder = if (isPhotoShow(document)) {
                GlideApp.with(holder.view.context).loadUrl(document.media.src.trim())
            } else {
                GlideApp.with(holder.view.context)
                    .loadResourceId(R.drawable.ic_no_text)
                    .autoCloneAsBuilder()
            }
            // Both branches share the disk cache, cross-fade and splash placeholder settings
            // before loading into sub_image.
            requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .transitionOptions(DrawableTransitionOptions.withCrossFade())
                .placeholderRes(R.drawable.ic_splash)
                .into(holder.view.findViewById<ImageView>(ViewIds.sub_image))

            // position is captured at bind time; setItem's notifyDataSetChanged rebinds rows so it
            // stays in step with the current list.
            holder.view.findViewById<ImageView>(ViewIds.sub_image)?.setOnClickListener {
                listener?.onDeleteSubImage(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val cellForRow = LayoutInflater.from(parent.context)
            .inflate(R.layout.inspection_detail_sub_image_item, parent, false)
        return ViewHolder(cellForRow)
    }

    fun setItem(list: List<InspectionDocument>) {
        this.itemList = list
        notifyDataSetChanged()
    }
}
