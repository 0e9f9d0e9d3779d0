/*
 * Shows site photo categories as rows with a name, an image count and a thumbnail, and passes taps
 * to listener as the category's id and name. setCategories swaps in a new list and redraws every
 * row. bindHolder fills the texts at once, then launches a coroutine on the UI dispatcher that
 * loads the thumbnail through Glide, keeping that launch in job so setCategories can cancel it.
 */
package jp.evralin.dandoliworks.view.sites.report.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.SitePhotoCategory
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class PhotoCategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced whole by setCategories; rows read from it by adapter position.
     */
    private var categories: List<SitePhotoCategory> = emptyList()
    var listener: PhotoCategoryListener? = null

    class PhotoCategoryHolder(val view: View) : RecyclerView.ViewHolder(view)

    interface PhotoCategoryListener {
        fun onCategoryClick(category: Int, name: String)
    }

    /**
     * Holds only the most recently launched thumbnail bind, because each bindHolder call
     * overwrites it.
     */
    var job: Job? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as PhotoCategoryHolder, position)
    }

    override fun getItemCount(): Int = categories.size

    fun createHolder(parent: ViewGroup, viewType: Int): PhotoCategoryHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.site_photo_category_list_item, parent, false)
        val holder = PhotoCategoryHolder(v)

        holder.view.setOnClickListener {
            // During a layout change this can be -1 (NO_POSITION); the list lookup then throws and
            // the catch drops the click.
            val index: Int = holder.adapterPosition

            try {
                listener?.onCategoryClick(categories[index].category_id, categories[index].name)
            } catch (e: IndexOutOfBoundsException) {
            }
        }
        return holder
    }

    fun setCategories(newCategories: List<SitePhotoCategory>) {
        job?.cancel()
        categories = newCategories
        notifyDataSetChanged()
    }

    fun bindHolder(holder: PhotoCategoryHolder, position: Int) {
        val v = holder.view
        // For example, an image_count of 5 gives "5" followed by the photo_category_quantity
        // string.
        val imgCnt = categories[position].image_count.toString() + v.resources.getString(R.string.photo_category_quantity)

        v.findViewById<TextView>(R.id.site_photo_category_name).text = categories[position].name
        v.findViewById<TextView>(R.id.site_photo_category_img_cnt).text = imgCnt

        // The coroutine uses the position captured here, so the catch in bindCategoryImage covers
        // a list that changed before it ran.
        job = launch(UI) {
            bindCategoryImage(holder, position)
        }
    }

    private fun bindCategoryImage(holder: PhotoCategoryHolder, position: Int) {
        try {
            val v = holder.view
            if (categories[position].media == null) {
                // Clearing first stops an earlier Glide load for this recycled view from landing
                // over the placeholder.
                GlideApp.with(v.context).clear(v.findViewById<ImageView>(R.id.site_photo_category_img))
                (v.findViewById<ImageView>(R.id.site_photo_category_img)).setImageResource(R.drawable.ic_dnd_24)
            } else {
                // The image is sized to 200 by 200 pixels and center-cropped into the view.
                GlideApp.with(v.context)
                        .load(categories[position].media!!.thumb_src)
                        .override(200, 200)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .centerCrop()
                        .into(v.findViewById<ImageView>(R.id.site_photo_category_img))
            }

            v.findViewById<ImageView>(R.id.site_photo_category_new_flag).visibility = View.INVISIBLE
            v.findViewById<ImageView>(R.id.site_photo_category_updated_flag).visibility = View.INVISIBLE
        } catch (e: Exception) {
            // Any failure, including a position no longer in categories, is logged instead of
            // crashing the bind.
            Log.e("Error in adapter", e.message)
        }
    }
}
