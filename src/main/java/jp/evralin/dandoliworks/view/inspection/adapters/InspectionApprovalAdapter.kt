/*
 * Binds a list of approval crews to rows showing the name, the status text and dot, the date and
 * the comment. setItem replaces the whole list. The dot's colour comes from the ApprovalStatus
 * entry whose code equals the crew's approval_status, while the text is the crew's
 * approval_status_name as received.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.ApprovalCrew
import jp.evralin.dandoliworks.viewmodel.ApprovalStatus

/**
 * Lists an inspection's approval route: company and crew name, the step's status label with its
 * coloured dot (as InspectionAdapter does for inspections), the approval date and comment.
 */
class InspectionApprovalAdapter(val approvalStatus: Int) : RecyclerView.Adapter<InspectionApprovalAdapter.ViewHolder>() {

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    private var itemList: List<ApprovalCrew> = emptyList()

    fun setItem(list: List<ApprovalCrew>) {
        /**
         * The list is replaced as a whole and every row is redrawn.
         */
        itemList = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = itemList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.inspection_approval_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val crew = itemList[position]
        // Null parts become empty strings. A crew with no company therefore reads as a space
        // followed by the crew name.
        holder.view.findViewById<TextView>(R.id.approval_crew_name).text = "${crew.company_name ?: ""} ${crew.crew_name ?: ""}"
        holder.view.findViewById<TextView>(R.id.inspection_status_text).text = crew.approval_status_name
        // Holders are recycled, so the previous row's tint is cleared first; without this, a row
        // whose status matches no ApprovalStatus would keep the old colour.
        holder.view.findViewById<ImageView>(R.id.inspection_status_dot).clearColorFilter()
        // With no matching code, the dot stays untinted.
        ApprovalStatus.values().firstOrNull { it.code == crew.approval_status }?.let {
            holder.view.findViewById<ImageView>(R.id.inspection_status_dot)
                .setColorFilter(ContextCompat.getColor(holder.view.context, it.colorRes))
        }
        // A missing date or comment shows as empty text rather than the string "null".
        holder.view.findViewById<TextView>(R.id.approval_date).text = crew.approval_date ?: ""
        holder.view.findViewById<TextView>(R.id.approval_comment).text = crew.comment ?: ""
    }
}
