/*
 * Shows a grid of site images and PDFs, and when adding is allowed it appends an add tile after
 * them. getItemCount decides whether that tile exists and records the answer in showAddButton.
 * onBindViewHolder then reads that flag to tell the add tile apart from an image cell. Taps are
 * passed to an OnImageActionListener: onAddClick for the tile and onImageClick with the SiteImage
 * for an image. setImages swaps the data and triggers a full rebind.
 */
package jp.evralin.dandoliworks.view.sites.info.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.SiteImage
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import kotlinx.android.synthetic.main.site_info_image_item.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SiteImageAdapter(private val context: Context,
                       private val canAddImage: Boolean)
    : RecyclerView.Adapter<SiteImageAdapter.ImageViewHolder>() {

    companion object

    /**
     * While this is null, both add and image taps are ignored.
     */
    var listener: OnImageActionListener? = null
    class ImageViewHolder(val view: View): RecyclerView.ViewHolder(view)

    /**
     * This is written only by getItemCount, so it is only valid after itemCount has been read.
     */
    private var showAddButton = false
    private var images = mutableListOf<SiteImage>()

    override fun getItemCount(): Int {
        // For example, with 3 images and canAddImage true, the count is 4: positions 0 to 2 are
        // images and position 3 is the add tile. With 9 or more images, or with canAddImage false,
        // no tile is shown and the count equals the number of images.
        if (images.size < 9 && canAddImage) {
            showAddButton = true
            return images.size + 1
        } else {
            showAddButton = false
            return images.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.site_info_image_item, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // Reading itemCount here runs getItemCount again, which refreshes showAddButton before it
        // is tested.
        if (position == itemCount - 1 && showAddButton) {
            // はじめに追加ボタンをセットする
            holder.view.site_info_image_container?.visibility = View.VISIBLE
            holder.view.site_info_image?.visibility = View.INVISIBLE
            holder.view.frame?.setBackgroundColor(Color.LTGRAY)
            holder.view.add_button?.visibility = View.VISIBLE
            holder.view.add_button?.setImageResource(R.drawable.ic_add_circle)
            holder.view.add_text?.visibility = View.VISIBLE
            // The add tile hides the date label that image cells use.
            holder.view.date?.visibility = View.INVISIBLE

            // add image
            holder.view.site_info_image_container?.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onAddClick()
                }
            })
        } else if (position <= itemCount - 1){
            // PDFか画像かを判定すると
            holder.view.site_info_image_container?.visibility = View.INVISIBLE
            holder.view.site_info_image?.visibility = View.VISIBLE
            // The label reads as the common_shoot string, a space, then original_date, or "-" when
            // the date is null.
            holder.view.date?.visibility = View.VISIBLE
            holder.view.date?.text = holder.view.resources.getString(R.string.common_shoot)
            holder.view.date?.append(" ")
            holder.view.date?.append(images[position].original_date ?: "-")

            val image = images[position]
            // The container is hidden above and only shown again here for PDFs, so recycled cells
            // do not keep a PDF or add-tile overlay.
            GlobalScope.launch (context = Dispatchers.Main) {
                // Only the exact mime_type "application/pdf" counts as a PDF. A PDF reuses the
                // add_button slot for a PDF icon, shows orig_src as its caption, and clears the
                // image view.
                if (image.mime_type == "application/pdf") {
                    holder.view.site_info_image_container?.visibility = View.VISIBLE
                    GlideApp.with(context)
                            .asDrawable().load(R.drawable.ic_pdf)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.ic_broken_image)
                            .into(holder.view.add_button)
                    holder.view.add_text?.text = image.orig_src
                    holder.view.add_text?.setTextColor(Color.parseColor("#556270"))
                    holder.view.add_text?.visibility = View.VISIBLE
                    holder.view.add_button?.visibility = View.VISIBLE
                    holder.view.site_info_image.setImageDrawable(null)
                } else {
                    // Every other mime type is treated as an image: src is loaded center-cropped
                    // with a cross-fade, and the broken-image placeholder shows until the load
                    // finishes.
                    GlideApp.with(context)
                            .load(image.src)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .placeholder(R.drawable.ic_broken_image)
                            .into(holder.view.site_info_image)
                    holder.view.add_text?.visibility = View.INVISIBLE
                    holder.view.add_button?.visibility = View.INVISIBLE
                    holder.view.site_info_image?.visibility = View.VISIBLE
                }
            }
            // The tap handler passes the SiteImage at this bound position to the listener.
            holder.view.site_info_image?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    listener?.onImageClick(images[position])
                }
            })
        }
    }

    public fun setImages(list: List<SiteImage>) {
        images.clear()
        // toMutableList makes a new list, so later changes to the caller's list do not reach the
        // adapter.
        images = list.toMutableList()
        notifyDataSetChanged()
    }

    /**
     * This is implemented by the screen that owns the adapter. onAddClick is called only from the
     * add tile, and onImageClick is called only from image cells.
     */
    interface OnImageActionListener {
        fun onImageClick(image: SiteImage)
        fun onAddClick()
    }
}
