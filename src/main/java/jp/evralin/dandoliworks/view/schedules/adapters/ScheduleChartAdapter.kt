/*
 * Renders a schedule chart as a grid on top of ExcelPanelAdapter: a fixed top-left view, a header
 * row with one entry per day, a left column with one entry per schedule, and a cell for each
 * schedule and day. Binding reads its data through getDays, getScheduleData and getCell, and the
 * constructor flags decide which header layout is inflated and which header fields get filled. The
 * today string is compared with each day's and cell's date to pick the highlight colour. Clicks go
 * to the single optional Listener. Because view holders are reused, the cell bind sets both the
 * shown and the hidden state of most sub-views.
 */
package jp.evralin.dandoliworks.view.schedules.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import jp.evralin.dandoliworks.R
import jp.evralin.dandoliworks.R.id as ViewIds
import jp.evralin.dandoliworks.view.schedules.helpers.ScheduleStyles
import jp.evralin.dandoliworks.view.schedules.helpers.excelpanel.ExcelPanelAdapter

/**
 * today is compared with days.date and cell.date using ==, so it must use exactly the same string
 * format as those fields or no column is highlighted.
 */
class ScheduleChartAdapter(
    private val context: Context,
    private val activity: Activity,
    private val showRokuyou: Boolean,
    private val showMilestones: Boolean,
    private val today: String
): ExcelPanelAdapter(context) {

    /**
     * onScheduleClick receives the left-column position, onCellClick receives the row index and
     * that cell's status (which may be -1 for a masked cell), and onMilestoneClick carries no
     * data.
     */
    interface Listener {
        fun onScheduleClick(position: Int)
        fun onCellClick(scheduleIndex: Int, status: Int)
        fun onMilestoneClick()
    }

    /**
     * Passing null stops callbacks. The click lambdas read the field when the click happens, so a
     * new listener also applies to views that are already bound.
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun getListener(): Listener? = listener

    private var listener: Listener? = null

    /**
     * Inflating with a null parent means the root layout params in the XML are not applied, which
     * is why the inflate-params lint warning is suppressed.
     */
    @SuppressLint("InflateParams")
    override fun createLeftTopView(): View =
        LayoutInflater.from(context).inflate(R.layout.schedule_chart_left_top_item, null)


    /**
     * The four flag combinations each pick a layout. Layouts that exclude milestones or rokuyou
     * lack those views, which is why HeaderViewHolder holds them as nullable.
     */
    override fun createHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            if (showRokuyou && showMilestones) {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.schedule_chart_header_item, parent, false)
            } else if (!showRokuyou && showMilestones) {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.schedule_chart_header_item_exclude_rokuyo, parent, false)
            } else if (showRokuyou && !showMilestones) {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.schedule_chart_header_item_exclude_milestone, parent, false)
            } else {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.schedule_chart_header_item_exclude_both, parent, false)
            }

        return HeaderViewHolder(view)
    }


    override fun bindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val days = getDays(position)
        val headerViewHolder = holder as HeaderViewHolder

        // INVISIBLE rather than GONE keeps the milestone area's space, so headers with and without
        // milestones keep the same layout. The click listener is only set when milestones exist
        // and is not cleared in the other branch.
        if (showMilestones) {
            if (days.milestones.isNotEmpty()) {
                headerViewHolder.milestoneContainer?.setVisibility(View.VISIBLE)

                headerViewHolder.milestoneContainer?.setOnClickListener {
                    listener?.onMilestoneClick()
                }
            } else {
                headerViewHolder.milestoneContainer?.setVisibility(View.INVISIBLE)
            }
        }

        // Shows only the last two characters of the date string, so a date ending in "07" shows
        // "07". A date shorter than two characters would throw here.
        headerViewHolder.chartDate.text = days.date.substring(days.date.length - 2)
        headerViewHolder.week.text = days.week
        if (showRokuyou) {
            // Splits the first two characters of rokuyou onto two lines, one character each; any
            // later characters are dropped, and a shorter string throws.
            headerViewHolder.rokuyou?.text = days.rokuyou.substring(0, 1) + '\n' + days.rokuyou.substring(1, 2)
        }

        // A holiday takes the same colour as Sunday ("日"), Saturday ("土") gets its own colour, and
        // all other days are white.
        val color = when {
            (days.is_holiday || days.week == "日") -> Color.parseColor("#f9e6e6")
            (days.week == "土") -> Color.parseColor("#f4f7fc")
            else -> Color.WHITE
        }
        headerViewHolder.daysFrame.setBackgroundColor(color)

        // This runs after the weekday colour is set, so today's colour overrides holiday and
        // weekend colours.
        if (days.date == today) {
            headerViewHolder.daysFrame.setBackgroundColor(Color.parseColor("#fbe6c9"))
        }
    }


    override fun createLeftViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.schedule_chart_left_item, parent, false)
        return LeftViewHolder(view)
    }


    /**
     * The members text shows the first crew's name, and when crew_count is over 1 it appends the
     * others' count: crew_count 3 gives "(他2名)". A null or 1 crew_count shows only the name; the
     * count comes from crew_count, not from crews.size.
     */
    override fun bindLeftViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getScheduleData(position)
        val leftViewHolder = holder as LeftViewHolder

        leftViewHolder.scheduleName.text = item.name
        if (item.crews.isEmpty()) {
            // INVISIBLE keeps the row's height the same whether or not members are listed.
            leftViewHolder.scheduleMembers.visibility = View.INVISIBLE
        } else {
            leftViewHolder.scheduleMembers.visibility = View.VISIBLE
            leftViewHolder.scheduleMembers.text = item.crews.first().crew_name
            val crew_count = item.crew_count
            if (crew_count != null) {
                if (crew_count > 1) {
                    leftViewHolder.scheduleMembers.append("(他${crew_count - 1}名)")
                }
            }
        }

        // The position is captured at bind time and reported as is when the row is tapped.
        leftViewHolder.scheduleContainer.setOnClickListener {
            listener?.onScheduleClick(position)
        }
    }



    class LeftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val scheduleName: TextView = itemView.findViewById(ViewIds.schedule_name)
        val scheduleMembers: TextView = itemView.findViewById(ViewIds.schedule_members)
        val scheduleContainer: FrameLayout = itemView.findViewById(ViewIds.schedule_container)
    }

    /**
     * milestoneContainer and rokuyou are absent from some header layouts, so they may be null.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val milestoneContainer: FrameLayout? = itemView.findViewById(ViewIds.chart_milestone_container)
        val chartDate: TextView = itemView.findViewById(ViewIds.chart_date)
        val week: TextView = itemView.findViewById(ViewIds.week)
        val rokuyou: TextView? = itemView.findViewById(ViewIds.rokuyou)
        val daysFrame: FrameLayout = itemView.findViewById(ViewIds.days_frame)
    }

    override fun createCellViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.schedule_chart_cell_item, parent, false)
        return CellViewHolder(view)
    }


    override fun bindCellViewHolder(holder: RecyclerView.ViewHolder, row: Int, column: Int) {
        val cell = getCell(row, column)
        val cellViewHolder = holder as CellViewHolder

        // Branches are tried in order, so today wins over holiday or Sunday, which wins over
        // Saturday. Otherwise the background is reset to transparent so a reused cell loses its
        // old colour.
        when {
            (cell.date == today)  -> {
                cellViewHolder.cellContainer?.setBackgroundColor(Color.parseColor("#fbe6c9"))
            }
            (cell.isHoliday || cell.week == "日") -> {
                cellViewHolder.cellContainer?.setBackgroundColor(Color.parseColor("#f9e6e6"))
            }
            (cell.week == "土") -> {
                cellViewHolder.cellContainer?.setBackgroundColor(Color.parseColor("#f4f7fc"))
            }
            else -> {
                cellViewHolder.cellContainer?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            }
        }


        // Three drawing modes: a box (the "one" box or the normal box) when a drawable exists and
        // the style is not "line"; a term line for "line", using the drawable even if null; and
        // otherwise nothing drawn. Each branch hides the views it does not use.
        if (cell.drawable != null && cell.styleName != "line") {
            // Set the cell drawable as the box background.
            if (cell.styleName == "one") {
                cellViewHolder.colorBoxOne?.visibility = View.VISIBLE
                cellViewHolder.colorBoxOne?.background = cell.drawable
                cellViewHolder.colorBoxNormal?.visibility = View.GONE
                cellViewHolder.colorBoxNormal?.background = null
            } else {
                cellViewHolder.colorBoxNormal?.visibility = View.VISIBLE
                cellViewHolder.colorBoxNormal?.background = cell.drawable
                cellViewHolder.colorBoxOne?.visibility = View.GONE
                cellViewHolder.colorBoxOne?.background = null
            }
            cellViewHolder.termLine?.visibility = View.GONE
            cellViewHolder.termLine?.background = null
        } else if (cell.styleName == "line") {
            cellViewHolder.colorBoxNormal?.visibility = View.GONE
            cellViewHolder.colorBoxOne?.visibility = View.GONE
            cellViewHolder.colorBoxOne?.background = null
            cellViewHolder.termLine?.visibility = View.VISIBLE
            cellViewHolder.termLine?.background = cell.drawable
        } else {
            cellViewHolder.colorBoxNormal?.visibility = View.GONE
            cellViewHolder.colorBoxNormal?.background = null
            cellViewHolder.colorBoxOne?.visibility = View.GONE
            cellViewHolder.colorBoxOne?.background = null
            cellViewHolder.termLine?.visibility = View.GONE
            cellViewHolder.termLine?.background = null
        }

        if (cell.isOff) {
            cellViewHolder.offText?.text = context.resources.getString(R.string.schedule_holiday_nl)
            cellViewHolder.offText?.visibility = View.VISIBLE
        } else {
            cellViewHolder.offText?.visibility = View.GONE
        }

        // terms must not be null here or this throws. The flag is true when any term has a
        // non-null all_day, even if other terms do not.
        val isAllDay = cell.terms!!.any { term -> term.all_day != null }

        // A status of -1 masks the cell.
        if (cell.status == -1) {
            cellViewHolder.mask?.visibility = View.VISIBLE
            cellViewHolder.maskTopLine?.visibility = View.VISIBLE
            cellViewHolder.maskBottomLine?.visibility = View.VISIBLE
        } else {
            // The mask view must exist in the cell layout for an unmasked cell, since it is
            // dereferenced with !!. The circle is hidden here and only shown again by the "tip"
            // and "one" branches for masked cells.
            cellViewHolder.mask!!.visibility = View.GONE
            cellViewHolder.circle?.visibility = View.GONE
            cellViewHolder.maskTopLine?.visibility = View.GONE
            cellViewHolder.maskBottomLine?.visibility = View.GONE
        }

        // The style decides triangle visibility, the term image and whether a click reaches the
        // listener. Each branch sets a new click listener, so the lambda always sees the cell of
        // the current bind.
        when (cell.styleName) {
            "tip" -> {
                if (cell.isParent) {
                    cellViewHolder.leftTriangle?.visibility = View.VISIBLE
                    cellViewHolder.rightTriangle?.visibility = View.GONE
                    cellViewHolder.leftTriangle?.setColorFilter(ContextCompat.getColor(this.context, ScheduleStyles.instance.getOutlineColor(cell.triangleColor)))
                } else {
                    cellViewHolder.leftTriangle?.visibility = View.GONE
                    cellViewHolder.rightTriangle?.visibility = View.GONE
                }

                // A click is ignored only when there is no comment (null or empty), exactly one
                // term, isAllDay is true and the cell is not masked. For example, a single all-day
                // term with status 0 is ignored, but the same cell with status -1 calls
                // onCellClick(row, -1).
                cellViewHolder.cellContainer?.setOnClickListener {
                    if (cell.comment == null || cell.comment == "") {
                        if (cell.terms?.size == 1 && isAllDay && cell.status !=-1) {
                            return@setOnClickListener
                        }
                    }

                    listener?.onCellClick(row, cell.status)
                }

                val termItems = cell.terms

                // The term image follows the same test as the click: it is hidden for a lone
                // all-day term with no comment and shown otherwise.
                if (cell.comment == null || cell.comment == "") {
                    if (termItems?.size == 1 && isAllDay) {
                        cellViewHolder.termImage?.visibility = View.GONE
                    } else {
                        cellViewHolder.termImage?.visibility = View.VISIBLE
                    }
                } else {
                    cellViewHolder.termImage?.visibility = View.VISIBLE
                }

                // A masked cell always swaps the term image for the circle, whatever the comment
                // or terms.
                if (cell.status == -1) {
                    cellViewHolder.termImage?.visibility = View.GONE
                    cellViewHolder.circle?.visibility = View.VISIBLE
                }
            }
            "middle", "end" -> {
                // Middle and end cells never show the term image. Their click test uses memos
                // instead of comments alone.
                cellViewHolder.termImage?.visibility = View.GONE
                cellViewHolder.cellContainer?.setOnClickListener {
                    // Keeps terms whose memo is not the empty string; a null memo is kept, since
                    // null != "".
                    val termItems = cell.terms?.filter { term -> term.memo != "" }


                        // Here only a null comment counts as missing, unlike the "tip" branch,
                        // which also treats "" as missing. The click is dropped when there is a
                        // single term with no memo, isAllDay is true and the cell is not masked.
                        if (cell.comment == null) {
                            if (cell.terms?.size == 1) {
                                if (termItems!!.isEmpty() && isAllDay && cell.status !=-1) {
                                    return@setOnClickListener
                                }
                            }
                        }

                    listener?.onCellClick(row, cell.status)
                }

                if (cell.styleName == "middle") {
                    cellViewHolder.leftTriangle?.visibility = View.GONE
                    cellViewHolder.rightTriangle?.visibility = View.GONE
                }

                // Only the end cell of a parent shows the right triangle, tinted with the outline
                // colour that ScheduleStyles maps from triangleColor. Every other middle or end
                // cell hides both triangles.
                if (cell.styleName == "end" && cell.isParent) {
                    cellViewHolder.leftTriangle?.visibility = View.GONE
                    cellViewHolder.rightTriangle?.visibility = View.VISIBLE
                    cellViewHolder.rightTriangle?.setColorFilter(ContextCompat.getColor(this.context, ScheduleStyles.instance.getOutlineColor(cell.triangleColor)))
                } else {
                    cellViewHolder.leftTriangle?.visibility = View.GONE
                    cellViewHolder.rightTriangle?.visibility = View.GONE
                }
            }
            "one" -> {
                // A single-day parent cell shows both triangles, each tinted with the same outline
                // colour.
                if (cell.isParent) {
                    cellViewHolder.leftTriangle?.visibility = View.VISIBLE
                    cellViewHolder.rightTriangle?.visibility = View.VISIBLE
                    cellViewHolder.leftTriangle?.setColorFilter(ContextCompat.getColor(this.context, ScheduleStyles.instance.getOutlineColor(cell.triangleColor)))
                    cellViewHolder.rightTriangle?.setColorFilter(ContextCompat.getColor(this.context, ScheduleStyles.instance.getOutlineColor(cell.triangleColor)))
                } else {
                    cellViewHolder.leftTriangle?.visibility = View.GONE
                    cellViewHolder.rightTriangle?.visibility = View.GONE
                }

                // Same rule as "tip", except an empty comment string counts as a comment and keeps
                // the cell clickable.
                cellViewHolder.cellContainer?.setOnClickListener {
                    if (cell.comment == null) {
                        if (cell.terms?.size == 1 && isAllDay && cell.status !=-1) {
                            return@setOnClickListener
                        }
                    }
                    listener?.onCellClick(row, cell.status)
                }

                val termItems = cell.terms

                // As with the click, only a null comment lets a lone all-day term hide the term
                // image.
                if (cell.comment == null) {
                    if (termItems?.size == 1 && isAllDay) {
                        cellViewHolder.termImage?.visibility = View.GONE
                    } else {
                        cellViewHolder.termImage?.visibility = View.VISIBLE
                    }
                } else {
                    cellViewHolder.termImage?.visibility = View.VISIBLE
                }

                if (cell.status == -1) {
                    cellViewHolder.termImage?.visibility = View.GONE
                    cellViewHolder.circle?.visibility = View.VISIBLE
                }

            }
            else -> {
                cellViewHolder.termImage?.visibility = View.GONE
                // Removing the listener stops a reused holder from keeping a click handler, and
                // the old cell it captured, from an earlier bind with a clickable style.
                cellViewHolder.cellContainer?.setOnClickListener(null)
                cellViewHolder.leftTriangle?.visibility = View.GONE
                cellViewHolder.rightTriangle?.visibility = View.GONE
            }
        }
    }

    /**
     * Every sub-view is looked up as nullable and bound with safe calls, so a view missing from
     * the layout is skipped. The exception is mask, which is dereferenced with !! for unmasked
     * cells.
     */
    class CellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val colorBoxOne: View? = itemView.findViewById(ViewIds.color_box_one)
        val colorBoxNormal: View? = itemView.findViewById(ViewIds.color_box_normal)
        val termLine: View? = itemView.findViewById(ViewIds.term_line)
        val offText: TextView? = itemView.findViewById(ViewIds.off_text)
        val cellContainer: FrameLayout? = itemView.findViewById(ViewIds.cell_container)
        val termImage: ImageView? = itemView.findViewById(ViewIds.term_image)
        val leftTriangle: ImageView? = itemView.findViewById(ViewIds.left_triangle)
        val rightTriangle: ImageView? = itemView.findViewById(ViewIds.right_triangle)
        val circle: View? = itemView.findViewById(ViewIds.circle)
        val mask: View? = itemView.findViewById(ViewIds.mask)
        val maskTopLine: View? = itemView.findViewById(ViewIds.mask_top_line)
        val maskBottomLine: View? = itemView.findViewById(ViewIds.mask_bottom_line)
    }

}
