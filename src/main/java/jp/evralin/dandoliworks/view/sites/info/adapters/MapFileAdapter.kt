/*
 * Shows MapFile entries as RecyclerView rows, each either a PDF icon captioned with orig_src or a
 * preview of the image at src. setItems swaps the backing list without notifying the adapter, so
 * the caller must trigger a refresh afterwards. Each bind posts its view updates to a main-thread
 * coroutine, where the mime type picks the branch, then attaches a click handler that hands the
 * row's MapFile to listener.
 */
package jp.evralin.dandoliworks.view.sites.info.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.MapFile
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MapFileAdapter(private val context: Context) : RecyclerView.Adapter<MapFileAdapter.MapFileViewHolder>() {
    /**
     * Clicks look up items[position] when tapped, so they see whatever list setItems last stored.
     */
    private var items: List<MapFile> = emptyList()
    var listener: OnMapFileClickListener? = null

    fun setItems(items: List<MapFile>) {
        this.items = items
    }

    override fun getItemCount(): Int = items.size

    interface OnMapFileClickListener{
        fun onMapFileClicked(mapFile: MapFile)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MapFileViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val cellForRow = layoutInflater.inflate(R.layout.site_info_image_item, parent, false)
        return MapFileViewHolder(cellForRow)
    }

    override fun onBindViewHolder(holder: MapFileViewHolder, position: Int) {
        val view = holder.view
        // INVISIBLE rather than GONE keeps the date view's space in the row layout.
        view.findViewById<TextView>(ViewIds.date).visibility = View.INVISIBLE
        CoroutineScope(Dispatchers.Main).launch {
            val item = items[position]
            // Exact string match: only this mime type gets the icon row, and every other value
            // goes to the image branch.
            if(item.mime_type == "application/pdf"){
                val imageContainer =  view.findViewById<LinearLayout>(ViewIds.site_info_image_container)
                imageContainer?.visibility = View.VISIBLE
                // Loads a fixed drawable into add_button with disk and memory caching off, showing
                // the broken-image drawable until it is ready.
                GlideApp.with(this@MapFileAdapter.context).asDrawable()
                        .load(R.drawable.ic_pdf)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.ic_broken_image)
                        .into(view.findViewById<ImageView>(ViewIds.add_button))
                val addText = view.findViewById<TextView>(ViewIds.add_text)
                addText.text = item.orig_src
                view.findViewById<TextView>(ViewIds.add_text).setTextColor(Color.parseColor("#556270"))
            }
            else{
                // Each branch resets the container and caption that the other branch sets, because
                // recycled rows can switch between PDF and image items.
                view.findViewById<LinearLayout>(ViewIds.site_info_image_container)?.visibility = View.GONE
                view.findViewById<TextView>(ViewIds.add_text)?.text = ""
                GlideApp.with(this@MapFileAdapter.context).load(item.src)
                        .centerInside()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.ic_broken_image)
                        .into(view.findViewById<ImageView>(ViewIds.site_info_image))
            }
            // Set after both branches, so PDF rows also get this handler on site_info_image.
            view.findViewById<ImageView>(ViewIds.site_info_image).setOnClickListener(object: View.OnClickListener{
                override fun onClick(p0: View?) {
                    listener?.onMapFileClicked(items[position])
                }

            })
        }
    }
    class MapFileViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
