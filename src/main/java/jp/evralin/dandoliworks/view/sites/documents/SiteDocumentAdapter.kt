/*
 * Shows a list of site documents in a RecyclerView: each row has the file name split into base
 * name and extension, an icon picked from the file type, a description and an update date. Rows
 * come from an internal list that setItems replaces and prependItems adds to at the front, and
 * each call notifies the RecyclerView. A click on a row hands the listener the whole list and the
 * row's current position. After each bind, the name text gets a maximum width worked out from the
 * measured widths and margins of the row's other views.
 */
package jp.evralin.dandoliworks.view.sites.documents

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.domain.models.SiteDocument
import jp.evralin.dandoliworks.view.common.util.DateFormatUtil
import kotlinx.android.synthetic.main.site_document_list_item.view.*

class SiteDocumentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // When null, row clicks do nothing.
    private var listener: OnDocumentClickListener? = null
    // Read by adjustFileNameWidth on every bind, so setSelectedPosition must be called before rows
    // bind for it to take effect.
    private var selectedPosition = RecyclerView.NO_POSITION
    // Holds its own elements: setItems and prependItems copy the given elements in, so later edits
    // to the caller's list do not reach it.
    private val items: MutableList<SiteDocument> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createDocumentViewHolder(parent, viewType)
    }

    fun createDocumentViewHolder(parent: ViewGroup, viewType: Int): SiteDocumentViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.site_document_list_item, parent, false)
        val holder = SiteDocumentViewHolder(view)
        // Set once when the holder is created, not on each bind, so the position has to be looked
        // up when the click happens.
        holder.extra.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Gives the row's current position even after prependItems has shifted it, and
                // gives NO_POSITION once the holder has been removed.
                val pos: Int = holder.adapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                try {
                    // The listener receives the adapter's own list, not a copy.
                    getListener()?.onDocumentClick(items, pos)
                } catch (e: Throwable) {
                }
            }
        })
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindDocument(holder as SiteDocumentViewHolder, position)
    }

    fun bindDocument(holder: SiteDocumentViewHolder, position: Int) {
        holder.extra.let {
            val filename = items[position].media.orig_src
            it.site_document_file_name.text = filename
            // For "report.v2.pdf" the name is "report.v2" and the next line shows ".pdf". For
            // "README" the name stays "README" and the extension is empty.
            it.site_document_file_name.text = filename!!.substringBeforeLast(".")
            it.site_document_file_extension.text = if (filename.contains(".")) String.format("%s%s", ".", filename.substringAfterLast(".")) else ""
            // Any file type not listed in getFileIcon falls back to ic_other.
            val icon = getFileIcon(items[position].media.file_type)
            it.site_document_file_icon.setImageResource(icon)
            it.site_document_comment.text = items[position].media.desc

            val dateFormat: String = it.resources.getString(R.string.date_format_short)
            var date: String = DateFormatUtil.formatDate(items[position].modified, dateFormat)
            // The short date pattern is applied first, and the result then fills the placeholder
            // in the label.
            it.site_document_updatedate.text = String.format(it.resources.getString(R.string.document_updated_label), date)

            // Must run after the texts are set, because it measures the extension view's width.
            adjustFileNameWidth(it)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getListener(): OnDocumentClickListener? {
        return listener
    }

    // Replaces every row and redraws the whole list.
    fun setItems(items: MutableList<SiteDocument>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    // Adds the items in their given order at index 0. Rows already shown move down by items.size,
    // so after prepending 3, the old row 0 becomes row 3.
    fun prependItems(items: MutableList<SiteDocument>) {
        this.items.addAll(0, items)
        notifyItemRangeInserted(0, items.size)
    }

    fun setListener(listener: OnDocumentClickListener?) {
        this.listener = listener
    }

    private fun getFileIcon(fileType: String): Int {
        when (fileType) {
            "image" -> return R.drawable.ic_img
            "excel" -> return R.drawable.ic_xls
            "word" -> return R.drawable.ic_doc
            "powerpoint" -> return R.drawable.ic_ppt
            "psd" -> return R.drawable.ic_psd
            "ai" -> return R.drawable.ic_ai
            "pdf" -> return R.drawable.ic_pdf
            "zip" -> return R.drawable.ic_zip
            else -> return R.drawable.ic_other
        }
    }

    private fun adjustFileNameWidth(extra: View) {
        // A spec of 0 means UNSPECIFIED, so each measuredWidth below is that view's natural
        // content width.
        extra.measure(0, 0)
        val paddings = extra.paddingLeft + extra.paddingRight
        val nameWrapMargins = getHorizontalMargins(extra.site_document_file_name_wrapper)
        val iconWidth: Int = extra.site_document_file_icon.measuredWidth
        val iconMargins = getHorizontalMargins(extra.site_document_file_icon)
        val detailButtonWidth: Int = extra.site_document_show_detail_btn.measuredWidth
        val detailMargins = getHorizontalMargins(extra.site_document_show_detail_btn)
        val fileExtWidth: Int = extra.site_document_file_extension.measuredWidth
        val nameWidth: Int = selectedPosition - (iconWidth + iconMargins + paddings + detailButtonWidth + detailMargins + fileExtWidth + nameWrapMargins)

        extra.site_document_file_name.maxWidth = nameWidth
    }

    private fun getHorizontalMargins(v: View): Int {
        // Throws ClassCastException unless the view's layout params carry margins.
        val params: ViewGroup.MarginLayoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
        return params.leftMargin + params.rightMargin
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    // Keeps the row's root view as extra, and the synthetic view lookups go through it.
    class SiteDocumentViewHolder(ex: View) : RecyclerView.ViewHolder(ex) {

        val extra: View

        init {
            extra = ex
        }
    }

    // Called with the adapter's list and the clicked row's position.
    interface OnDocumentClickListener {
        fun onDocumentClick(items: MutableList<SiteDocument>, position: Int)
    }
}
