package app.diary.main.calendar.utils

import app.diary.main.calendar.bean.DateBean
import java.util.Calendar

object DateUtils {
    /** [y, m, d] as one comparable number, e.g. 2026-12-16 gives 20261216; null gives 0. */
    fun dateValue(date: IntArray?) = if (date == null) 0 else date[0] * 10000 + date[1] * 100 + date[2]

    /** The [year, month] shown at a pager position, counting months from startYear-startMonth. */
    fun positionToDate(position: Int, startYear: Int, startMonth: Int): IntArray {
        val months = startYear * 12 + startMonth - 1 + position
        return intArrayOf(months / 12, months % 12 + 1)
    }

    fun dateToPosition(year: Int, month: Int, startYear: Int, startMonth: Int) = year * 12 + month - startYear * 12 - startMonth

    fun today(): IntArray {
        val cal = Calendar.getInstance()
        return intArrayOf(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
    }

    /** The grid of a month, Sunday first: the previous month's last days, the month, then the next month's first days to 35 or 42 cells. */
    fun monthDays(year: Int, month: Int): List<DateBean> {
        val cal = Calendar.getInstance()
        cal.clear()
        cal.set(year, month - 1, 1)
        val leading = cal.get(Calendar.DAY_OF_WEEK) - 1
        val count = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        cal.add(Calendar.DAY_OF_MONTH, -leading)
        val days = mutableListOf<DateBean>()
        val cells = if (leading + count > 35) 42 else 35
        for (i in 0 until cells) {
            val type = if (i < leading) 0 else if (i < leading + count) 1 else 2
            days.add(DateBean(type, intArrayOf(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))))
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }
        return days
    }
}
