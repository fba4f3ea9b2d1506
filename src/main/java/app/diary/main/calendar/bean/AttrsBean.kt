package app.diary.main.calendar.bean

import android.graphics.Color
import app.diary.main.calendar.utils.DateUtils

/** How the month grid looks and picks: single choice (state 0), other months' days shown, no date bounds. */
class AttrsBean {
    /** The selected day, [y, m, d]. */
    var initDate: IntArray = DateUtils.today()

    /** A tap on another month's day keeps its day number as the last clicked one. */
    var isCurrent = true

    fun state() = 0
    fun initDate() = initDate
    fun startDate(): IntArray? = null
    fun endDate(): IntArray? = null
    fun showOtherMonth() = true
    fun normalColor() = Color.parseColor("#333333")
    fun selectedColor() = Color.WHITE
    fun disabledColor() = Color.parseColor("#BBBBBB")
}
