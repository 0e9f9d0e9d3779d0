package jp.evralin.dandoliworks.view.schedules.helpers.excelpanel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.domain.models.Days
import jp.evralin.dandoliworks.domain.models.ScheduleData
import jp.evralin.dandoliworks.viewmodel.ScheduleViewModel.CellItem

/**
 * Feeds an [ExcelPanel]: a fixed top-left view, day headers across the top, schedule rows down the
 * left and one cell per schedule and day. Subclasses create and bind the views; the data is set
 * with [setAllData].
 */
abstract class ExcelPanelAdapter(protected val panelContext: Context) {

    private var days: List<Days> = emptyList()
    private var schedules: List<ScheduleData> = emptyList()
    private var cells: List<List<CellItem>> = emptyList()
    internal var panel: ExcelPanel? = null

    abstract fun createLeftTopView(): View
    abstract fun createHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun bindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    abstract fun createLeftViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun bindLeftViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    abstract fun createCellViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun bindCellViewHolder(holder: RecyclerView.ViewHolder, row: Int, column: Int)

    fun getDays(position: Int): Days = days[position]

    fun getScheduleData(position: Int): ScheduleData = schedules[position]

    fun getCell(row: Int, column: Int): CellItem = cells[row][column]

    val columnCount: Int get() = days.size

    val rowCount: Int get() = schedules.size

    /** Replaces the whole chart and redraws the panel showing it. */
    fun setAllData(days: List<Days>, schedules: List<ScheduleData>, cells: List<List<CellItem>>) {
        this.days = days
        this.schedules = schedules
        this.cells = cells
        panel?.notifyDataChanged()
    }
}
