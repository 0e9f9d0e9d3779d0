/*
 * A RecyclerView adapter that lists site photo categories, filters them by name, and shows each
 * one's photo count and thumbnail. setCategories stores the full list and copies it into
 * displayedCategories, and filter rebuilds displayedCategories from that stored list.
 * onBindViewHolder fills in the name and count, then posts a coroutine that calls bindThumbnail.
 * sitePhotos count toward a category, and can supply its thumbnail, only when the first photo's
 * status_id equals that category's category_id. A row click reports the clicked entry's
 * category_id and name to listener.
 */
package jp.evralin.dandoliworks.view.sites.photocategory2

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.SitePhoto
import jp.evralin.dandoliworks.domain.models.SitePhotoCategory
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import java.io.File

class SitePhotoCategoryAdapter : RecyclerView.Adapter<SitePhotoCategoryAdapter.ViewHolder>() {

    /**
     * The full, unfiltered list that filter searches and that a null search restores.
     */
    private var categories = listOf<SitePhotoCategory>()
    /**
     * The rows actually shown; every lookup by position reads this list, and each change replaces
     * it with a new list.
     */
    private var displayedCategories = mutableListOf<SitePhotoCategory>()
    private var job: Job? = null

    var listener: CategorySelectListener? = null
    /**
     * Changing this does not refresh the rows; they update only after a later notifyDataSetChanged
     * or rebind.
     */
    var sitePhotos: List<SitePhoto>? = mutableListOf()

    /**
     * Returns the number of rows now shown. Matching is case-sensitive: for categories "Roof" and
     * "roofing", the search "roof" keeps only "roofing" and returns 1.
     */
    fun filter(searchTxt: String?): Int {
        // Cancels the pending thumbnail job before the rows it would index are replaced.
        job?.cancel()
        displayedCategories = mutableListOf()
        if (searchTxt == null) {
            setCategories(categories)
        } else {
            val categoriesCopy =
                categories.filter { category ->
                    category.name.contains(searchTxt)
                }

            // Copies carry the same id, category_id and name, so the shown entries are separate
            // objects from those in categories.
            categoriesCopy.forEach { category ->
                displayedCategories.add(category.copy(id = category.id, category_id = category.category_id, name = category.name))
            }

            notifyDataSetChanged()
        }

        return displayedCategories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.site_photo_category_list_item, parent, false))
            .also { holder ->
                holder.itemView.setOnClickListener {
                    // The position is read when the click happens; if it no longer indexes
                    // displayedCategories, the exception is swallowed and no callback fires.
                    try {
                        listener?.onCategorySelected(
                            displayedCategories[holder.adapterPosition].category_id,
                            displayedCategories[holder.adapterPosition].name
                        )
                    } catch (ex: IndexOutOfBoundsException) {

                    }
                }
            }

    /**
     * Replaces both the stored list and the shown rows, so any earlier filter is dropped.
     */
    fun setCategories(categories: List<SitePhotoCategory>) {
        job?.cancel()
        displayedCategories = mutableListOf()
        this.categories = categories
        categories.forEach { category ->
            displayedCategories.add(category.copy(id = category.id, category_id = category.category_id, name = category.name))
        }
        job?.cancel()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val v = holder.itemView

        val categoryId = displayedCategories[position].category_id
        // Extra photos counted only when this row's category matches the first local photo.
        var numImages = 0
        val firstPhoto = sitePhotos?.firstOrNull()
        if (sitePhotos != null &&
            firstPhoto != null &&
            categoryId == firstPhoto.status_id) {
            // The whole sitePhotos size is added, not just the photos whose status_id matches.
            numImages = sitePhotos!!.size
        }
        // For example, image_count 5 plus 3 matching local photos gives "8" followed by the
        // quantity suffix string.
        val photoCount = "${displayedCategories[position].image_count + numImages}${v.resources.getString( R.string.photo_category_quantity)}"

        v.findViewById<TextView>(R.id.site_photo_category_name).text = displayedCategories[position].name
        v.findViewById<TextView>(R.id.site_photo_category_img_cnt).text = photoCount

        // The thumbnail load is posted to the UI dispatcher, so it runs after this bind returns,
        // using the holder's position at that time. Only the latest job is kept, and that is the
        // one filter and setCategories cancel.
        job = launch(UI) {
            val currentPosition = holder.adapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) {
                bindThumbnail(holder, currentPosition)
            }
        }
    }

    // Prefers the newest local photo when it belongs to this category, otherwise the category's own media.
    private fun bindThumbnail(holder: ViewHolder, position: Int) {
        val v = holder.itemView
        try {
            var previewLoaded = false
            // With no media of its own, the row shows the newest local photo if it matches, or
            // else the ic_dnd_24 placeholder.
            if (displayedCategories[position].media == null) {
                val categoryId = displayedCategories[position].category_id
                val firstPhoto = sitePhotos?.firstOrNull()
                if (sitePhotos!= null && firstPhoto != null && firstPhoto.media != null && categoryId == firstPhoto.status_id) {
                    val photo = sitePhotos!!.first().media!!.thumb_src
                    // The file is loaded at 200x200 with both memory and disk caching off, so each
                    // bind reads it fresh.
                    GlideApp.with(v.context)
                        .load(File(photo))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(200, 200)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .dontAnimate()
                        .into(v.findViewById<ImageView>(R.id.site_photo_category_img))
                    // Loading a local preview also forces the new flag on below.
                    previewLoaded = true
                } else {
                    v.findViewById<ImageView>(R.id.site_photo_category_img).setImageResource(R.drawable.ic_dnd_24)
                }
            } else {
                val categoryId = displayedCategories[position].category_id
                val firstPhoto = sitePhotos?.firstOrNull()
                if (sitePhotos!= null && firstPhoto != null && firstPhoto.media != null && categoryId == firstPhoto.status_id) {
                    val photo = sitePhotos!!.first().media!!.thumb_src
                    GlideApp.with(v.context)
                        .load(File(photo))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(200, 200)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .dontAnimate()
                        .into(v.findViewById<ImageView>(R.id.site_photo_category_img))
                    previewLoaded = true
                } else {
                    // Falls back to the category's own media thumbnail, loaded from its thumb_src.
                    val photo = displayedCategories[position].media!!
                    GlideApp.with(v.context)
                        .load(photo.thumb_src)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(200, 200)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .dontAnimate()
                        .into(v.findViewById<ImageView>(R.id.site_photo_category_img))
                }
            }

            // Both flags are reset on each bind because recycled views keep the visibility of
            // their previous row.
            v.findViewById<ImageView>(R.id.site_photo_category_new_flag).visibility = View.INVISIBLE
            v.findViewById<ImageView>(R.id.site_photo_category_updated_flag).visibility = View.INVISIBLE
            // The new flag takes priority, so a row never shows both flags.
            if (previewLoaded || displayedCategories[position].is_new) {
                v.findViewById<ImageView>(R.id.site_photo_category_new_flag).visibility = View.VISIBLE
            } else if (displayedCategories[position].is_upd != null && displayedCategories[position].is_upd!!) {
                v.findViewById<ImageView>(R.id.site_photo_category_updated_flag).visibility = View.VISIBLE
            }
        } catch(ex: Exception) {
            // Any failure while binding, such as a stale index, is only logged, and only when it
            // has a message.
            ex.message?.let {errorMessage ->
                Log.e("Error in adapter", errorMessage)
            }
        }
    }

    override fun getItemCount(): Int = displayedCategories.size

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    /**
     * Implemented by the screen that hosts the list; receives the category_id and name of the
     * clicked row.
     */
    interface CategorySelectListener {
        fun onCategorySelected(categoryId: Int, categoryName: String)
    }
}
