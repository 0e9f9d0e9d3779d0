/*
 * Keeps a list of selectable status items and draws a check mark for each selected one. The click
 * listener is bound once per holder and reads the holder's current position at tap time, so
 * recycled rows act on the right item. After each tap it redraws all rows and sends the listener
 * the ids now selected, in list order.
 */
package jp.evralin.dandoliworks.view.sites.list.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.abstracts.ISelectableModel

/**
 * The site list's status filter: one row per status with a check mark. A tap toggles the status
 * (or, when multiSelect is false, selects it alone) and reports the ids now selected.
 */
class SiteSelectAdapter(private val multiSelect: Boolean) : RecyclerView.Adapter<SiteSelectAdapter.ViewHolder>() {

    interface SelectionListener {
        fun onSelectionChanged(ids: List<Int>)
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    private val items = ArrayList<ISelectableModel>()
    private var listener: SelectionListener? = null

    fun setListener(listener: SelectionListener) {
        this.listener = listener
    }

    fun addItems(items: List<ISelectableModel>) {
        // Appends without clearing, so a second call adds the items again.
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun selectAll() {
        items.forEach { it.selected = true }
        notifyDataSetChanged()
    }

    /**
     * Items whose id is not in ids are deselected; the listener is not told.
     */
    fun setSelectedIds(ids: List<Int>) {
        items.forEach { it.selected = ids.contains(it.id) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.site_status_select_item, parent, false))
        holder.view.setOnClickListener {
            val position = holder.adapterPosition
            // A holder being removed or not yet laid out has no position; the tap is ignored.
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val item = items[position]
            if (multiSelect) {
                item.selected = !item.selected
            } else {
                // Compared by identity, so only the tapped item stays selected; tapping the only
                // selected item again leaves it selected.
                items.forEach { it.selected = it === item }
            }
            notifyDataSetChanged()
            // In multi-select mode the list may be empty once every item is unticked.
            listener?.onSelectionChanged(items.filter { it.selected }.map { it.id })
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.view.findViewById<TextView>(R.id.item_text).text = item.text
        holder.view.findViewById<ImageView>(R.id.selected_flag)
            .setBackgroundResource(if (item.selected) R.drawable.ic_checked_true_22 else R.drawable.ic_checked_false_22)
    }

    override fun getItemCount(): Int = items.size
}
