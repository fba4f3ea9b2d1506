/*
 * Builds a month grid of day cells and lays them out in seven columns. setDays creates one child
 * per DateBean, or a blank View for other-month days when those are hidden. Each cell is marked
 * when a diary exists for its date, greyed when outside the start/end range, and highlighted when
 * it matches the initial date in single-choice mode. onMeasure gives every child the same square
 * size, and onLayout places them by index. Clicks go through onDayClicked, which needs the parent
 * to be a CalendarView. attrsBean must be set before setDays runs.
 */
package com.zentano.mnnnbb.dadlsegs.awiajeskg

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import app.base.main.TimeUtils
import app.diary.main.calendar.bean.AttrsBean
import app.diary.main.calendar.bean.DateBean
import app.diary.main.calendar.utils.DateUtils
import common.diary.data.local.util.DiaryRepository
import com.lxwd.qr.ewmkst.R
import com.pppaa.dskfsjrfkrsg.AppContext
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.HashSet

class MonthLayout
@JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null) :
        ViewGroup(mContext, attrs, 0) {
    // Every method that reads this uses !!, so it must be assigned before setDays, setDayStyle or
    // any click.
    var attrsBean: AttrsBean? = null

    private val selectedDays = HashSet<Int>()


    // Diary-mark TextView of the highlighted cell; refreshDiaryMark toggles only this view, and it
    // stays null until a day is highlighted.
    private var selectedText: TextView? = null
    // Cell currently drawn as selected; the next single-choice click resets it to the normal
    // style.
    private var selectedView: View? = null

    //记录上个月在此月显示的天数
    var leadingCount = 0
    //记录下个月在此月显示的天数
    var trailingCount = 0

    init {
        setBackgroundColor(Color.WHITE)
    }


    /**
     * item日期click
     */
    private fun onDayClicked(dateObj: DateBean, view: View) {
        // Indexes 0, 1 and 2 of this array are used below as year, month and day.
        val day = dateObj.date()
        // The cast throws if this layout is not placed directly inside a CalendarView.
        val calendarView = parent as CalendarView
        val singleChooseListener = calendarView.getSingleChooseListener()
        // Type 1 is a day of the shown month, 0 a leading previous-month day and 2 a trailing
        // next-month day, matching the counters in setDays.
        if (dateObj.type == 1) {
            val tempDate = buildDate(dateObj.date()[0], dateObj.date()[1], dateObj.date()[2])
            // buildDate returns midnight of the cell's day, so today stays clickable and any later
            // day shows the toast.
            if (tempDate!!.time > TimeUtils.now().time) {
                Toast.makeText(AppContext.instance.context, "大于当前时间不可点击", Toast.LENGTH_SHORT)
                        .show()
                return
            }
            // 单选模式
            if (attrsBean!!.state() == 0) {
                // The click is recorded on CalendarView before the old highlight is cleared and
                // the new one drawn.
                calendarView.setLastClickDay(day)
                //之前的选中日期取消选中色
                if (selectedView != null) setDayStyle(selectedView!!, 0, dateObj.date()[0], dateObj.date()[1], dateObj.date()[2])
                //当前日期高亮色
                setDayStyle(view, 1, dateObj.date()[0], dateObj.date()[1], dateObj.date()[2])
                selectedView = view
                selectedText = view.findViewById<TextView>(R.id.tv_diary_mark)
                singleChooseListener?.onDayChosen(view, dateObj)
            }
        } else if (dateObj.type == 0) {
            //点击上月日期则切换到上月
            if (attrsBean!!.isCurrent) {
                calendarView.setLastClickDay(day)
            }
            // A leading-day click moves back a month, and the listener is still notified with the
            // tapped view.
            calendarView.showPrevMonth()
            singleChooseListener?.onDayChosen(view, dateObj)

        } else if (dateObj.type == 2) {
            //点击下月日期则切换到下月
            if (attrsBean!!.isCurrent) {
                calendarView.setLastClickDay(day)

            }
            calendarView.showNextMonth()
            singleChooseListener?.onDayChosen(view, dateObj)

        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount == 0) {
            return
        }
        // Only the first child's size is read, which works because onMeasure gives every child the
        // same square size.
        val child = getChildAt(0)

        // calendar's child width and height
        val childWidth = child.measuredWidth
        val childHeight = child.measuredHeight
        // 每个日期左右各留出的间距
        val horGap = (measuredWidth - childWidth * 7) / 14
        // 只有5行时拉开行距
        val verGap = if (childCount == 35) childHeight / 5 else 0

        var cl: Int
        var ct: Int

        // The loop's gaps are horGap = (measuredWidth - 7 * childWidth) / 14 and, with exactly 35
        // cells (five rows), a verGap of a fifth of a cell height.
        for (i in 0 until childCount) {
            val column = i % 7
            // For width 700 and cell 90, horGap is 5: column 0 starts at 5 and column 6 at 540 +
            // 65 = 605, ending at 695.
            cl = column * childWidth + (column * 2 + 1) * horGap
            // Index 8 is row 1, column 1; with 90px cells and 35 children, verGap is 18, so its
            // top is 108.
            ct = i / 7 * (childHeight + verGap)

            getChildAt(i).layout(cl, ct, cl + childWidth, ct + childHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val itemWidth = widthSize / 7
        // The spec sizes are taken whatever their mode.
        setMeasuredDimension(widthSize, heightSize)
        // 日期item为正方形，最多6行
        val itemSize = Math.min(itemWidth, heightSize / 6)
        // For 700x480, itemSize = min(100, 80) = 80, so six rows always fit even when only five
        // are filled.
        for (i in 0 until childCount) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY))
        }
    }

    /**
     * 设置日期的style
     *
     * @param v
     * @param type 0 未选中，1 选中
     * @param year
     * @param month
     * @param day
     */
    fun setDayStyle(v: View, type: Int, year: Int, month: Int, day: Int) {
        val s = v.findViewById<TextView>(R.id.tv_day)
        // A type other than 0 or 1 leaves the cell unchanged.
        when (type) {
            0 -> {
                s.setBackgroundResource(0)
                s.setTextColor(attrsBean!!.normalColor())
            }
            1 -> {
                s.setBackgroundResource(R.drawable.bg_day_selected)
                s.setTextColor(attrsBean!!.selectedColor())
            }
        }
    }

    fun buildDate(year: Int, month: Int, day: Int): Date? {
        // The pattern is month-first and 1-based; unpadded parts such as a month of 3 still parse,
        // giving midnight in the default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        return try {
            calendar.time = format.parse("$year-$month-$day")
            calendar.time
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 填充当月的日期item
     */
    fun setDays(dates: List<DateBean>, position: Int) {
        // Old cells are removed so that child index i matches dates index i, which onLayout relies
        // on for row and column.
        if (childCount > 0) {
            removeAllViews()
        }
        leadingCount = 0
        trailingCount = 0
        selectedDays.clear()
        var initSelected = false
        for (i in dates.indices) {
            val date = dates[i]
            if (date.type == 0) {
                leadingCount++
                // 不显示上月日期时用空View占位
                if (!attrsBean!!.showOtherMonth()) {
                    // The blank placeholder keeps the grid position so later days stay in the
                    // right columns.
                    addView(View(mContext), i)
                    continue
                }
            }
            if (date.type == 2) {
                trailingCount++
                // 不显示下月日期时用空View占位
                if (!attrsBean!!.showOtherMonth()) {
                    addView(View(mContext), i)
                    continue
                }
            }
            // No parent is passed when inflating, so the item's root layout params are dropped;
            // onMeasure sets exact sizes anyway.
            val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_calendar_day, null)
            val dayText = view.findViewById<TextView>(R.id.tv_day)
            dayText.text = date.date()[2].toString()
            val diaryMark = view.findViewById<TextView>(R.id.tv_diary_mark)
            // Every cell reloads all diaries and keeps those whose date array equals this cell's
            // date element by element.
            val diaries = DiaryRepository.loadAll().filter { Arrays.equals(it.date, date.date()) }
            if (diaries.isNotEmpty()) {
                diaryMark.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the mark's space, so cells with and without diaries keep the
                // same layout.
                diaryMark.visibility = View.INVISIBLE
            }
            if (date.type == 1) {
                // Enabled days are tagged with their day of month, and out-of-range days are
                // re-tagged -1.
                view.tag = date.date()[2]
                // 早于可选开始日期的置灰
                if (attrsBean!!.startDate() != null) {
                    // A day earlier than startDate gets the disabled color and is added without a
                    // click listener, so it does not respond to taps.
                    if (DateUtils.dateValue(attrsBean!!.startDate()) > DateUtils.dateValue(date.date())) {
                        dayText.setTextColor(attrsBean!!.disabledColor())
                        view.tag = -1
                        addView(view, i)
                        continue
                    }
                }
                // 晚于可选结束日期的置灰
                if (attrsBean!!.endDate() != null) {
                    // The same rule applies to days after endDate.
                    if (DateUtils.dateValue(attrsBean!!.endDate()) < DateUtils.dateValue(date.date())) {
                        dayText.setTextColor(attrsBean!!.disabledColor())
                        view.tag = -1
                        addView(view, i)
                        continue
                    }
                }
            }
            // 单选模式下高亮初始日期
            if (attrsBean!!.state() == 0) {
                // initSelected limits the initial highlight to the first matching current-month
                // day.
                if (attrsBean!!.initDate() != null && !initSelected && date.type == 1) {
                    if (attrsBean!!.initDate()[0] == date.date()[0]
                            && attrsBean!!.initDate()[1] == date.date()[1]
                            && attrsBean!!.initDate()[2] == date.date()[2]) {
                        selectedView = view
                        selectedText = selectedView!!.findViewById<TextView>(R.id.tv_diary_mark)
                        setDayStyle(view, 1, attrsBean!!.initDate()[0], attrsBean!!.initDate()[1],
                                attrsBean!!.initDate()[2])
                        initSelected = true
                    }
                }
            }
            // Shown leading and trailing days also get this listener, so tapping them switches
            // months.
            view.setOnClickListener { v -> onDayClicked(date, v) }
            addView(view, i)
        }
        // The layout is requested again so the new cells are measured and placed.
        requestLayout()
    }

    /**
     * 刷新选中日期的日记标记
     */
    fun refreshDiaryMark(position: Int, day: Int, isChanged: Boolean) {
        // DateUtils.positionToDate, given position, 1900 and 1, supplies the year and month used
        // with day to build the lookup date.
        val yearMonth = DateUtils.positionToDate(position, 1900, 1)
        // Nothing happens until a cell has been highlighted; the result is applied to that cell's
        // mark, whichever day was passed.
        if (selectedText != null) {
            val dayDate = intArrayOf(yearMonth[0], yearMonth[1], day)
            val diaries = DiaryRepository.loadAll().filter { Arrays.equals(it.date, dayDate) }
            if (diaries.isEmpty()) {
                selectedText!!.visibility = View.INVISIBLE
            } else {
                selectedText!!.visibility = View.VISIBLE
            }
        }
    }
}
