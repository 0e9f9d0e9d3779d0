/*
 * Lays out a two-way scrolling table fed by an ExcelPanelAdapter. A top bar holds the fixed
 * top-left view and a horizontal header list, and a vertical body list holds one line per row: the
 * adapter's left view plus a horizontal list of cells. Every horizontal list shares one scroll
 * listener that copies each sideways scroll to the header and every attached line, and keeps the
 * total offset so newly bound lines start aligned. setAdapter must come first; setAllData on the
 * adapter then calls notifyDataChanged through the back reference set here.
 */
package jp.evralin.dandoliworks.view.schedules.helpers.excelpanel

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows an [ExcelPanelAdapter]: the top-left view and the day headers in the first line, then one
 * line per schedule with its left view and its cells. The header and every cell line scroll
 * sideways together.
 */
class ExcelPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var adapter: ExcelPanelAdapter? = null
    private val leftTop = FrameLayout(context)
    /**
     * Column headers; their count equals each line's cell count, so the columns line up.
     */
    private val header = RecyclerView(context)
    private val body = RecyclerView(context)
    /**
     * The cell lists now attached to the window. Only these get synced scrolls, and attach and
     * detach keep the set current.
     */
    private val lines = mutableSetOf<RecyclerView>()
    /**
     * Running sum of sideways scroll in pixels, e.g. 120 then -40 leaves 80; lines bound later are
     * placed at this offset.
     */
    private var offsetX = 0
    /**
     * scrollBy on the other lists fires their onScrolled too; this flag stops that from spreading
     * the scroll again.
     */
    private var syncing = false

    private val syncScroll = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // dx of 0 carries no sideways movement, so it is skipped.
            if (syncing || dx == 0) return
            syncing = true
            offsetX += dx
            (lines + header).filter { it !== recyclerView }.forEach { it.scrollBy(dx, 0) }
            syncing = false
        }
    }

    init {
        orientation = VERTICAL
        val top = LinearLayout(context)
        top.addView(leftTop, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        header.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        header.addOnScrollListener(syncScroll)
        // Width 0 with weight 1 lets the header take the width left after the top-left view.
        top.addView(header, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(top, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        body.layoutManager = LinearLayoutManager(context)
        // Height 0 with weight 1 lets the body fill the height below the top bar.
        addView(body, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    fun setAdapter(adapter: ExcelPanelAdapter) {
        this.adapter = adapter
        // Back reference used by setAllData to redraw this panel.
        adapter.panel = this
        // Cleared first, so a new adapter does not stack a second top-left view.
        leftTop.removeAllViews()
        leftTop.addView(adapter.createLeftTopView())
        header.adapter = HeaderAdapter(adapter)
        body.adapter = LineAdapter(adapter)
    }

    /**
     * Rebinding the body rebinds every line, which retargets its cell adapter.
     */
    fun notifyDataChanged() {
        header.adapter?.notifyDataSetChanged()
        body.adapter?.notifyDataSetChanged()
    }

    private class HeaderAdapter(val source: ExcelPanelAdapter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = source.columnCount
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = source.createHeaderViewHolder(parent, viewType)
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = source.bindHeaderViewHolder(holder, position)
    }

    /**
     * row is a var so a recycled line's adapter can be pointed at another row.
     */
    private class CellAdapter(val source: ExcelPanelAdapter, var row: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = source.columnCount
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = source.createCellViewHolder(parent, viewType)
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = source.bindCellViewHolder(holder, row, position)
    }

    private class LineHolder(val line: LinearLayout, val left: RecyclerView.ViewHolder, val cells: RecyclerView) : RecyclerView.ViewHolder(line)

    private inner class LineAdapter(val source: ExcelPanelAdapter) : RecyclerView.Adapter<LineHolder>() {
        override fun getItemCount() = source.rowCount

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineHolder {
            val line = LinearLayout(parent.context)
            line.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            val left = source.createLeftViewHolder(line, viewType)
            line.addView(left.itemView)
            val cells = RecyclerView(parent.context)
            cells.layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
            // Each line's cells share the one sync listener with the header.
            cells.addOnScrollListener(syncScroll)
            line.addView(cells, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            return LineHolder(line, left, cells)
        }

        override fun onBindViewHolder(holder: LineHolder, position: Int) {
            source.bindLeftViewHolder(holder.left, position)
            // The first bind of a holder creates its cell adapter; later binds reuse it and only
            // change the row.
            val cellAdapter = holder.cells.adapter as CellAdapter?
            if (cellAdapter == null) {
                holder.cells.adapter = CellAdapter(source, position)
            } else {
                cellAdapter.row = position
                cellAdapter.notifyDataSetChanged()
            }
            (holder.cells.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, -offsetX)
        }

        override fun onViewAttachedToWindow(holder: LineHolder) {
            lines.add(holder.cells)
        }

        override fun onViewDetachedFromWindow(holder: LineHolder) {
            lines.remove(holder.cells)
        }
    }
}
