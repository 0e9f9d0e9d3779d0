/*
 * Shows site photos in a RecyclerView as circular thumbnails with new, updated and equirectangular
 * flags, plus an optional file name and description. All rows read one mutable photos list. The
 * append, prepend, replace, update and remove methods edit that list and send the matching range
 * notifications. bindItem fills the text at once, then launches a UI coroutine that loads the
 * thumbnail for the holder's position at the time the coroutine runs. Media whose src starts with
 * "/storage" is handled as a local file: it loads from thumb_src as a File, or a placeholder for
 * non-images, and the thumbnail is dimmed.
 */
package jp.evralin.dandoliworks.view.sites.photos

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.SitePhoto
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import java.io.File

class SitePhotoAdapter(private val context: Context, private val itemLayoutRes: Int, private val thumbnailSize: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	class PhotoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
		val thumbnailView: ImageView = itemView.findViewById(R.id.site_photo_thumbnail)
		val newFlagView: ImageView = itemView.findViewById(R.id.site_photo_new_flag)
		val updatedFlagView: ImageView = itemView.findViewById(R.id.site_photo_updated_flag)
		val equirectangularFlagView: ImageView = itemView.findViewById(R.id.site_photo_equirectangular_flag)
		val fileNameView: TextView? = itemView.findViewById(R.id.site_photo_file_name)
		val descriptionView: TextView? = itemView.findViewById(R.id.site_photo_description)
		/**
		 * Captured at creation so a recycled row can get its normal colour back after the
		 * no-comment colour was applied.
		 */
		val descriptionDefaultColors = descriptionView?.textColors
	}

	interface OnPhotoClickListener {
		fun onPhotoClick(photo: SitePhoto, photos: List<SitePhoto>, position: Int)
	}

	var listener: OnPhotoClickListener? = null

	private var photos = mutableListOf<SitePhoto>()
	private var coroutineJob: Job? = null

	@SuppressLint("CheckResult")
	private fun bindPhoto(holder: PhotoViewHolder, i: Int) {
		try {
			// indexOf(...) == 0 means src starts with "/storage".
			val glide = if (photos[i].media.src.indexOf("/storage") == 0) {
				if (photos[i].media.file_type == "image") {
					GlideApp.with(context).load(File(photos[i].media.thumb_src))
				} else {
					GlideApp.with(context).load(R.drawable.other)
				}
			} else {
				GlideApp.with(context).load(photos[i].media.thumb_src)
			}
			// Every source is sized to a thumbnailSize square, cross-faded in and cropped to a
			// circle.
			glide.override(thumbnailSize, thumbnailSize)
					.transition(DrawableTransitionOptions.withCrossFade())
					.circleCrop()
					.into(holder.thumbnailView)

			holder.newFlagView.visibility = if (photos[i].is_new) View.VISIBLE else View.INVISIBLE
			holder.updatedFlagView.visibility = if (photos[i].is_upd) View.VISIBLE else View.INVISIBLE
			// The flag shows if either the photo or its media is marked; a null value counts as
			// false.
			holder.equirectangularFlagView.visibility = if (photos[i].is_equirectangular ?: false || photos[i].media.is_equirectangular ?: false) View.VISIBLE else View.INVISIBLE
		} catch (e: Exception) {
			Log.e("Error in adapter", e.message ?: "")
		}
	}

	override fun getItemCount(): Int {
		return photos.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		bindItem(holder as PhotoViewHolder, position)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return createPhotoViewHolder(parent, viewType)
	}

	fun createPhotoViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(itemLayoutRes, parent, false)

		val holder = PhotoViewHolder(view)
		holder.itemView.setOnClickListener {
			val index = holder.adapterPosition

			try {
				listener?.onPhotoClick(photos[index], photos, index)
			} catch (e: IndexOutOfBoundsException) {
				// Do nothing
			}
		}

		return holder
	}

	fun updatePhoto(photo: SitePhoto) {
		try {
			// If no photo has this id, firstOrNull gives null and indexOf gives -1.
			val index = photos.indexOf(photos.firstOrNull { p -> p.id == photo.id })

			if (index == -1)
				return

			photos[index] = photo

			notifyItemChanged(index)
		} catch (e: Exception) {
			Log.e("error in adapter", e.message ?: "")
		}
	}

	fun removePhoto(photoId: Int) {
		try {
			val index = photos.indexOf(photos.firstOrNull { p -> p.id == photoId })

			if (index == -1)
				return

			photos.removeAt(index)
			notifyItemRemoved(index)
		} catch (e: Exception) {
			Log.e("error in adapter", e.message ?: "")
		}

	}

	fun appendPhotos(p: List<SitePhoto>) {

		val listSize = photos.size

		photos.addAll(photos.size, p)
		// distinct keeps the first equal element, so existing rows stay where they are. Example:
		// with 10 photos and 5 appended, 2 of them equal to existing ones, the list becomes 13 and
		// 3 inserts are reported at 10.
		photos = photos.distinct().toMutableList()

		notifyItemRangeInserted(listSize, photos.size - listSize)
	}

	fun prependPhotos(p: List<SitePhoto>) {
		// Unlike appendPhotos, no duplicates are removed here.
		photos.addAll(0, p)

		notifyItemRangeInserted(0, p.size)
	}

	fun replacePhotos(p: List<SitePhoto>) {

		// The first p.size rows are replaced by p. Example: 20 photos and 8 new gives 8 removed, 8
		// inserted, 20 rows. With 5 photos and 8 new, 5 are removed and 8 inserted.
		val removedCount = minOf(p.size, photos.size)
		photos = photos.drop(p.size).toMutableList()
		notifyItemRangeRemoved(0, removedCount)

		photos.addAll(0, p)
		notifyItemRangeInserted(0, p.size)
	}

	fun bindItem(holder: PhotoViewHolder, position: Int) {

		// サムネイルの読み込みは UI スレッドで後から実行する
		coroutineJob = launch(UI) {
			val currentPosition = holder.adapterPosition
			if (currentPosition != RecyclerView.NO_POSITION) {
				bindPhoto(holder, currentPosition)
			}
		}

		// These views are nullable because the layout given by itemLayoutRes may not contain them.
		if (holder.fileNameView != null) {
			holder.fileNameView.text = photos[position].media.orig_src
		}
		if (holder.descriptionView != null) {
			val view = holder.descriptionView
			if (photos[position].media.desc == null) {
				view.text = view.resources.getString(R.string.photo_list_no_comment)
				view.setTextColor(ContextCompat.getColor(view.context, R.color.no_comment))
			} else {
				view.text = photos[position].media.desc
				holder.descriptionDefaultColors?.let { view.setTextColor(it) }
			}
		}

		if (photos[position].media.src.indexOf("/storage") == 0) {
			// Recycled holders need the filter set or cleared on every bind, or a dimmed thumbnail
			// would carry over to a remote photo.
			holder.thumbnailView.setColorFilter(Color.argb(100, 200, 200, 200))
		} else {
			holder.thumbnailView.setColorFilter(null)
		}
	}

	fun clearPhotos() {
		// Cancels only the last thumbnail job that was launched, then empties the list.
		coroutineJob?.cancel()
		photos.clear()
		notifyDataSetChanged()
	}

}
