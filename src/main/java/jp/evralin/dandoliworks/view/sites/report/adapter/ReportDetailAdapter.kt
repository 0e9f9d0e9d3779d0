/*
 * Shows report details with one extra footer row at the end, which holds an add button when
 * editable is set. Detail rows get their construction name, formatted taken date and comment
 * during bind. The thumbnail or ordinal is then set in a UI coroutine that stays in pendingJobs
 * until it completes. setDetails cancels those launches before swapping the list, and the other
 * mutators edit details in place by position.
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
import jp.evralin.dandoliworks.domain.models.ReportDetail
import jp.evralin.dandoliworks.view.common.helpers.GlideApp
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class ReportDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    var job: Job? = null

    /**
     * Holds every thumbnail launch that has not completed; each one removes itself through its
     * completion handler.
     */
    private val pendingJobs: MutableList<Job> = ArrayList()

    private var details: MutableList<ReportDetail> = ArrayList()

    var listener: ReportDetailListener? = null
    var label: String? = null
    /**
     * Read only when a footer holder is inflated, so a change affects only footers created
     * afterwards.
     */
    var editable: Boolean = false

    class ReportDetailHolder(val view: View) : RecyclerView.ViewHolder(view)

    interface ReportDetailListener {
        fun onItemClick(position: Int)
        fun onAddClick(position: Int)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as ReportDetailHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    /**
     * The footer sits one past the last detail: with 3 details the item count is 4, and position 3
     * is the footer with view type 2.
     */
    private fun isFooterPosition(position: Int): Boolean = position == details.size

    override fun getItemCount(): Int = details.size + 1

    /**
     * 末尾のフッター行は 2、それ以外は 1 を返す
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            isFooterPosition(position) -> 2
            else -> 1
        }
    }

    fun bindHolder(holder: ReportDetailHolder, position: Int) {

        // The footer layout has no detail data to bind.
        if (isFooterPosition(position)) return

        val v = holder.view
        v.findViewById<TextView>(R.id.site_report_construction_name)?.text = details[position].constructionName

        val detailDate = details[position].takenDate
        if (detailDate == null) {
            // Cleared explicitly so a recycled row does not keep the previous row's date.
            v.findViewById<TextView>(R.id.site_report_taken_date)?.text = ""
        } else {
            val toFormat = v.resources.getString(R.string.format_include_minute)
            v.findViewById<TextView>(R.id.site_report_taken_date)?.text = DateFormatUtil.format(detailDate, toFormat)
        }

        v.findViewById<TextView>(R.id.site_report_comment)?.text = details[position].text

        // The most recent launch is kept in job; every pending launch is tracked so setDetails can cancel them all.
        val newJob = launch(UI) {
            bindItemThumbnail(holder, position)
        }
        job = newJob
        pendingJobs.add(newJob)
        newJob.invokeOnCompletion { pendingJobs.remove(newJob) }
    }

    /**
     * 画像があればサムネイル、なければ番号を表示する
     */
    private fun bindItemThumbnail(holder: ReportDetailHolder, position: Int) {
        val v = holder.view
        // Both views are hidden first so a recycled row shows only the one chosen below.
        v.findViewById<TextView>(R.id.site_report_empty)?.visibility = View.GONE
        v.findViewById<ImageView>(R.id.site_report_thumbnail)?.visibility = View.GONE

        if (details[position].media == null) {
            // Without media the row shows its ordinal, e.g. "3", in place of a picture.
            v.findViewById<TextView>(R.id.site_report_empty)?.text = details[position].ordinal.toString()
            v.findViewById<TextView>(R.id.site_report_empty)?.visibility = View.VISIBLE
        } else {
            v.findViewById<ImageView>(R.id.site_report_thumbnail)?.visibility = View.VISIBLE

            try {
                GlideApp
                        .with(v.context)
                        .load(details[position].media?.thumb_src)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .centerCrop()
                        .into(v.findViewById<ImageView>(R.id.site_report_thumbnail))
            } catch (t: Throwable) {
                Log.e("Error in adapter", t.message)
            }
        }
    }

    fun createHolder(parent: ViewGroup, viewType: Int): ReportDetailHolder {

        // Type 2 from getItemViewType selects the footer layout; any other type gets a detail row.
        if (viewType != 2) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.site_report_list_item, parent, false)
            val holder = ReportDetailHolder(v)

            holder.view.setOnClickListener {
                val index: Int = holder.adapterPosition

                try {
                    // The position is passed on as it is, including -1 when the holder is no
                    // longer laid out. The catch only covers an ArrayIndexOutOfBoundsException
                    // raised inside the listener.
                    listener?.onItemClick(index)
                } catch (e: ArrayIndexOutOfBoundsException) {
                }
            }
            return holder
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.site_report_list_footer_item, parent, false)
            val holder = ReportDetailHolder(v)

            if (this.editable) {
                v.findViewById<ImageView>(R.id.site_report_detail_add_btn)?.visibility = View.VISIBLE
                v.findViewById<ImageView>(R.id.site_report_detail_add_btn)?.setOnClickListener {
                    val index: Int = holder.adapterPosition

                    try {
                        // Receives the footer's position, which equals the current number of
                        // details.
                        listener?.onAddClick(index)
                    } catch (e: ArrayIndexOutOfBoundsException) {
                    }
                }
                v.findViewById<TextView>(R.id.site_report_change_order_hint)?.visibility = View.VISIBLE
            }
            return holder
        }
    }

    fun addDetail(newDetail: ReportDetail) {
        val size = details.size
        // Appends just before the footer, so the new row is announced at the old size and the
        // footer shifts down one.
        details.add(size, newDetail)
        notifyItemInserted(size)
    }

    fun replaceDetail(newDetail: ReportDetail, position: Int) {
        details[position] = newDetail
        notifyItemChanged(position)
    }

    fun setDetails(newDetails: List<ReportDetail>) {
        // Cancel the pending thumbnail binds before the list is replaced under them.
        job?.cancel()
        // Iterates a copy because a cancelled job's completion handler removes it from
        // pendingJobs, which would otherwise change the list mid-iteration.
        pendingJobs.toList().forEach { it.cancel() }
        details.clear()
        details.addAll(newDetails)
        notifyDataSetChanged()
    }

    fun addTemporaryDetail(temporaryDetail: ReportDetail) {
        // Unlike addDetail, no notify call is made here.
        details.add(temporaryDetail)
    }

    fun updateDetail(updateDetail: ReportDetail, position: Int) {
        details[position] = updateDetail
        notifyItemChanged(position)
    }

    fun moveDetail(oldPosition: Int, newPosition: Int) {
        // For example, details [A, B, C] with moveDetail(0, 2) become [B, C] after the removal and
        // [B, C, A] after the insert; no notify call is made.
        val detail = details[oldPosition]
        details.removeAt(oldPosition)
        details.add(newPosition, detail)
    }

    fun canSwap(firstPosition: Int, secondPosition: Int): Boolean {
        // Rows can swap only when neither one is the footer.
        return !isFooterPosition(firstPosition) && !isFooterPosition(secondPosition)
    }

    /**
     * Same count as getItemCount, footer included.
     */
    fun getRowCount(): Int = details.size + 1

    fun getDetailIds(): List<Int> {
        // Ids come back in current list order, without the footer.
        val ids: ArrayList<Int> = ArrayList()
        for (detail in details) {
            ids.add(detail.id)
        }
        return ids
    }

    fun renumberOrdinals() {
        // Ordinals become 1 through the list size in current order, so [B, C, A] gets 1, 2, 3.
        var ordinal = 1
        for (i in 0 until details.size) {
            details[i].ordinal = ordinal
            ordinal++
        }
        notifyDataSetChanged()
    }
}
