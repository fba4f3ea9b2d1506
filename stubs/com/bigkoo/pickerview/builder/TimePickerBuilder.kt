/*
 * Stand-in for the time picker library (not served by any registry here): a builder and a dialog
 * with one wheel per column switched on (year, month, day, hour, minute, second), within the range,
 * starting at the given date. Confirming calls the listener with the date.
 * Colours, sizes and cyclic wheels are taken and left at the platform's look.
 */
package com.bigkoo.pickerview.builder

import android.app.AlertDialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {
    private var columns = BooleanArray(6) { it < 3 }
    private var cancelText = "取消"
    private var submitText = "确定"
    private var title = ""
    private var date: Calendar = Calendar.getInstance()
    private var start: Calendar? = null
    private var end: Calendar? = null
    private var labels = arrayOf("年", "月", "日", "时", "分", "秒")
    private var outsideCancelable = true

    /** Which of the six columns show. */
    fun setType(type: BooleanArray) = apply { columns = type }
    fun setCancelText(text: String) = apply { cancelText = text }
    fun setSubmitText(text: String) = apply { submitText = text }
    fun setContentTextSize(size: Int) = this
    fun setTitleSize(size: Int) = this
    fun setTitleText(text: String) = apply { title = text }
    fun setOutSideCancelable(cancelable: Boolean) = apply { outsideCancelable = cancelable }
    fun isCyclic(cyclic: Boolean) = this
    fun setTitleColor(color: Int) = this
    fun setSubmitColor(color: Int) = this
    fun setCancelColor(color: Int) = this
    fun setTitleBgColor(color: Int) = this
    fun setBgColor(color: Int) = this
    /** The date the wheels start at. */
    fun setDate(date: Calendar) = apply { this.date = date }
    /** The range the wheels keep within. */
    fun setRangDate(start: Calendar, end: Calendar) = apply { this.start = start; this.end = end }
    fun setLabel(year: String, month: String, day: String, hour: String, minute: String, second: String) =
        apply { labels = arrayOf(year, month, day, hour, minute, second) }
    fun isCenterLabel(centerLabel: Boolean) = this
    fun isDialog(dialog: Boolean) = this

    fun build() = TimePickerView()

    inner class TimePickerView {
        private val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)

        /** One wheel per shown column: the picker for field i, or null. */
        val wheels = arrayOfNulls<NumberPicker>(6)

        fun show() {
            val row = LinearLayout(context)
            for (i in 0 until 6) if (columns[i]) {
                val wheel = NumberPicker(context)
                val offset = if (i == 1) 1 else 0
                wheel.minValue = if (i == 0) start?.get(Calendar.YEAR) ?: 1900 else if (i == 1 || i == 2) 1 else 0
                wheel.maxValue = when (i) {
                    0 -> end?.get(Calendar.YEAR) ?: 2100
                    1 -> 12
                    2 -> date.getActualMaximum(Calendar.DAY_OF_MONTH)
                    3 -> 23
                    else -> 59
                }
                wheel.value = date.get(fields[i]) + offset
                wheel.setFormatter { "$it${labels[i]}" }
                wheels[i] = wheel
                row.addView(wheel)
            }
            AlertDialog.Builder(context).setTitle(title).setView(row).setCancelable(outsideCancelable)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(submitText) { _, _ ->
                    val chosen = date.clone() as Calendar
                    chosen.set(Calendar.DAY_OF_MONTH, 1)
                    for (i in 0 until 6) wheels[i]?.let { chosen.set(fields[i], it.value - if (i == 1) 1 else 0) }
                    if (start != null && chosen.before(start)) chosen.timeInMillis = start!!.timeInMillis
                    if (end != null && chosen.after(end)) chosen.timeInMillis = end!!.timeInMillis
                    listener.onTimeSelect(chosen.time, row)
                }
                .show()
        }
    }
}
