/*
 * Holds the entry list given by setItems and one listener. Each row's click handler is attached
 * once in onCreateViewHolder and looks up the entry by the holder's position at click time, so a
 * recycled holder reports the entry it shows now. onBindViewHolder sets only the icon, the name
 * and the alpha.
 */
package jp.evralin.dandoliworks.view.file_managers.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.FileManage

/**
 * Lists the folders and files of a folder. Entries the user may not open (visible false) are
 * dimmed and report onDisabledClick instead of onItemClick.
 */
class FileManagerAdapter : RecyclerView.Adapter<FileManagerAdapter.FileViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(fileId: Int, isFolder: Boolean)

        fun onDisabledClick()
    }

    class FileViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    private var items: List<FileManage> = listOf()
    private var listener: OnItemClickListener? = null

    fun setItems(items: List<FileManage>) {
        // The list is replaced as a whole and every row redrawn; the list is not copied.
        this.items = items
        notifyDataSetChanged()
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val holder = FileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.file_manager_list_item, parent, false))
        holder.view.setOnClickListener {
            // adapterPosition is NO_POSITION (-1) during removal or before layout; getOrNull turns
            // that into no action instead of an index error.
            val item = items.getOrNull(holder.adapterPosition) ?: return@setOnClickListener
            // With no listener set, a click does nothing. The id is narrowed with toInt before it
            // is reported.
            if (item.visible) listener?.onItemClick(item.id.toInt(), item.is_folder) else listener?.onDisabledClick()
        }
        return holder
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val item = items[position]
        holder.view.findViewById<ImageView>(R.id.file_list_icon)
            .setImageResource(if (item.is_folder) R.drawable.ic_folder else R.drawable.ic_other)
        holder.view.findViewById<TextView>(R.id.file_list_name).text = item.name
        // An alpha of 0.4 marks the entries that report onDisabledClick; every other entry is
        // drawn fully opaque.
        holder.view.alpha = if (item.visible) 1f else 0.4f
    }

    override fun getItemCount(): Int = items.size
}
