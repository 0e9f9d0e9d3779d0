package jp.evralin.dandoliworks.view.common.comment.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.Selection

/**
 * The recipients chosen for a comment, one row each with the name and the company.
 */
class SelectedUserAdapter : RecyclerView.Adapter<SelectedUserAdapter.ViewHolder>() {

    private var items: List<Selection> = listOf()

    fun setItems(items: List<Selection>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.comment_selected_user_item, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.view.findViewById<TextView>(R.id.selected_user_name).text = items[position].text
        holder.view.findViewById<TextView>(R.id.selected_user_company).text = items[position].company_name ?: ""
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
