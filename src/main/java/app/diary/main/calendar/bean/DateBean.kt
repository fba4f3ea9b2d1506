package app.diary.main.calendar.bean

/** One day of the month grid: type 0 = previous month, 1 = this month, 2 = next month; date = [y, m, d]. */
class DateBean(val type: Int, val date: IntArray) {
    fun date() = date
}
