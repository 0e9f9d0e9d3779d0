/*
 * Fills a RecyclerView with one row per worker, followed by one summary row. View type 0 is a
 * worker row and type 1 is the row at position workers.size; each type inflates its own layout.
 * setWorkers only swaps the list, so the caller must refresh the adapter afterwards. The caller
 * also sets workerCount and listener, which the summary row reads when it binds. Worker rows store
 * their height when bound, and the summary row uses that value as its minimum height.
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
import kotlinx.android.synthetic.main.site_info_member_item.view.*
import kotlinx.android.synthetic.main.site_info_member_last_item.view.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class MemberAdapter(private val context: Context?) : RecyclerView.Adapter<MemberAdapter.MemberViewHolder>() {

    private var workers: List<Worker> = emptyList()
    /**
     * Shown as-is through the site_worker_count format string, and not derived from workers.size;
     * it stays -1 until the caller sets it.
     */
    var workerCount = -1
    var listener: OnLastItemClickListener? = null
    /**
     * Written by each worker-row bind and read by the summary-row bind, so it holds the height of
     * whichever worker row was bound most recently.
     */
    private var lastItemHeight: Int = 0

    interface OnLastItemClickListener {
        fun onLastItemClick()
    }

    fun setWorkers(list: List<Worker>) {
        workers = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder = if (viewType == 0) {
        MemberViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.site_info_member_item, parent, false))
    } else {
        MemberViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.site_info_member_last_item, parent, false))
    }

    // One extra row at the end summarizes the member count
    override fun getItemCount(): Int = if (workers.isEmpty()) 1 else workers.size + 1

    /**
     * With an empty list, position 0 equals workers.size, so the only row is the summary row. With
     * three workers, positions 0 to 2 are type 0 and position 3 is type 1.
     */
    override fun getItemViewType(position: Int): Int = if (position == workers.size) 1 else 0

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        if (holder.itemViewType == 1) {
            holder.itemView.member_last_amount?.text =
                    String.format(holder.itemView.resources.getString(R.string.site_worker_count), workerCount)
            // Only the first three workers get a face icon on the summary row
            workers.forEachIndexed { index, worker ->
                launch(UI) {
                    // Each block runs on the UI dispatcher; for indices 3 and above the block
                    // returns without loading anything.
                    val icon = when (index) {
                        0 -> holder.itemView.member_last_face_icon
                        1 -> holder.itemView.member_last_face_icon2
                        2 -> holder.itemView.member_last_face_icon3
                        else -> return@launch
                    }
                    // Uses the row's own context when the adapter was built with a null one.
                    ImageLoader.loader.load(worker.user_icon_url, icon!!, this@MemberAdapter.context ?: holder.itemView.context, null)
                }
            }

            val minHeight = lastItemHeight
            holder.itemView.minimumHeight = minHeight

            holder.itemView.member_last_constraint?.minHeight = minHeight
            holder.itemView.member_last_constraint?.setOnClickListener {
                listener?.onLastItemClick()
            }

        } else {

            holder.itemView.type?.apply { text = workers[position].company.name }
            holder.itemView.name?.apply { text = workers[position].name }


            // The empty-number branch also removes the click listener, so a recycled row cannot
            // keep the dial action of an earlier worker.
            if (workers[position].tel == "") {
                holder.itemView.phone?.apply { setImageResource(R.drawable.ic_tel_off) }
                holder.itemView.phone?.setOnClickListener(null)
            } else {
                holder.itemView.phone?.apply { setImageResource(R.drawable.ic_tel_on) }
                holder.itemView.phone?.setOnClickListener {
                    val intent = Intent()
                    intent.action = Intent.ACTION_DIAL
                    intent.data = Uri.parse("tel:" + workers[position].tel)
                    // ACTION_DIAL opens the dialer with the number filled in instead of placing
                    // the call; nothing happens when context is null.
                    context?.startActivity(intent)
                }
            }

            val userIconUrl = workers[position].user_icon_url
            launch(UI) {
                ImageLoader.loader.load(
                        userIconUrl,
                        holder.itemView.face_icon,
                        this@MemberAdapter.context ?: holder.itemView.context, null)
            }
            // The value comes from the view's latest layout, so a freshly inflated row that has
            // not been laid out yet gives 0.
            lastItemHeight = holder.itemView.height
        }
    }

    class MemberViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    companion object
}
