/*
 * Fills a RecyclerView with one row per worker, showing name, company, tags, a phone icon and a
 * face icon. The adapter keeps its own mutable copy of the list. setWorkers and clear replace or
 * empty that copy and then redraw every row with notifyDataSetChanged. Each bind rewrites every
 * field of the recycled row, including the tag text and the phone click listener, so nothing from
 * an earlier worker is left on screen.
 */
package jp.evralin.dandoliworks.view.sites.info.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Worker
import jp.evralin.dandoliworks.view.common.helpers.ImageLoader
import kotlinx.android.synthetic.main.site_info_worker_item.view.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class WorkerAdapter(private val context: Context) :
    RecyclerView.Adapter<WorkerAdapter.WorkerViewHolder>() {

    private var workers = mutableListOf<Worker>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkerViewHolder =
        WorkerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.site_info_worker_item, parent, false))

    override fun getItemCount(): Int = workers.size

    fun clear() {
        workers.clear()
        notifyDataSetChanged()
    }

    fun setWorkers(list: List<Worker>) {
        // Copies the caller's list, so later changes to that list do not reach the adapter until
        // setWorkers is called again.
        workers = list.toMutableList()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: WorkerViewHolder, position: Int) {
        holder.itemView.worker_user_name?.apply { text = workers[position].name }
        holder.itemView.worker_company_name?.apply { text = workers[position].company.name }
        // True for both a null and an empty tag list, since null?.isEmpty() gives null and null !=
        // false.
        if (workers[position].tags?.isEmpty() != false) {
            holder.itemView.worker_tags?.text = holder.itemView.resources.getString(R.string.site_info_worker_no_tag)
        } else {
            // Tags are shown as a comma-separated list
            workers[position].tags?.forEachIndexed { index, tag ->
                if (index == 0) {
                    // The first tag clears any text the recycled view still holds. For tags A, B
                    // and C the text becomes "A,B,C", with no spaces.
                    holder.itemView.worker_tags?.text = ""
                } else {
                    holder.itemView.worker_tags?.append(",")
                }
                holder.itemView.worker_tags?.append(tag.name)
            }
        }
        // An empty number shows the off icon and removes the listener. Any other value dials
        // "tel:" followed by the number.
        if (workers[position].tel == "") {
            holder.itemView.worker_tel_icon?.apply { setImageResource(R.drawable.ic_tel_off) }
            holder.itemView.worker_tel_icon?.setOnClickListener(null)
        } else {
            holder.itemView.worker_tel_icon?.apply { setImageResource(R.drawable.ic_tel_on) }
            holder.itemView.worker_tel_icon?.setOnClickListener {
                val intent = Intent()
                intent.action = Intent.ACTION_DIAL
                intent.data = Uri.parse("tel:" + workers[position].tel)
                // ACTION_DIAL opens the dialer with the number filled in rather than calling
                // directly.
                context.startActivity(intent)
            }
        }
        // Read at bind time: by the time the posted block runs, a new search may have replaced the
        // list with a shorter one.
        val iconUrl = workers[position].user_icon_url
        launch(UI) {
            ImageLoader.loader.load(
                iconUrl,
                holder.itemView.worker_user_icon,
                this@WorkerAdapter.context, null)
        }
    }

    class WorkerViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
