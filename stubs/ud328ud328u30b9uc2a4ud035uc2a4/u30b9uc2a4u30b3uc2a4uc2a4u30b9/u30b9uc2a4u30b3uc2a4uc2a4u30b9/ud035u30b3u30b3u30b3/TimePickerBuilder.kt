/*
 * Stand-in for the time picker library (not served by any registry here), under the names the app
 * calls: a builder and a dialog with one wheel per column switched on (year, month, day, hour, minute,
 * second), within the range, starting at the given date. Confirming calls the listener with the date.
 * Colours, sizes and cyclic wheels are taken and left at the platform's look.
 */
package ud328ud328u30b9uc2a4ud035uc2a4.u30b9uc2a4u30b3uc2a4uc2a4u30b9.u30b9uc2a4u30b3uc2a4uc2a4u30b9.ud035u30b3u30b3u30b3

import android.app.AlertDialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.NumberPicker
import ud328ud328u30b9uc2a4ud035uc2a4.u30b9uc2a4u30b3uc2a4uc2a4u30b9.u30b9uc2a4u30b3uc2a4uc2a4u30b9.uc2a4u30b3u30b9ud328u30b3u30b9uc2a4uc2a4ud035u30b9.uc2a4uc2a4u30b9u30b9ud328ud328_2
import java.util.Calendar

class u30b9uc2a4u30b3uc2a4uc2a4u30b9(private val context: Context, private val listener: uc2a4uc2a4u30b9u30b9ud328ud328_2) {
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
    fun 퀵패スコ(type: BooleanArray) = apply { columns = type }
    fun 패패ス스퀵스(text: String) = apply { cancelText = text }
    fun スココココ(text: String) = apply { submitText = text }
    fun 퀵コスス스コ패스ス(size: Int) = this
    fun ススコ패(size: Int) = this
    fun 패스スス(text: String) = apply { title = text }
    fun 스ココスコ패(cancelable: Boolean) = apply { outsideCancelable = cancelable }
    fun 스コ퀵패스스패패패패(cyclic: Boolean) = this
    fun 패ス퀵패스퀵패패퀵스(color: Int) = this
    fun コスココスコ(color: Int) = this
    fun 스퀵패패ス패스패コ(color: Int) = this
    fun スス패스패스퀵ス퀵퀵(color: Int) = this
    fun 스스スス패패(color: Int) = this
    /** The date the wheels start at. */
    fun コス스패스패ス패(date: Calendar) = apply { this.date = date }
    /** The range the wheels keep within. */
    fun ス퀵コス패패퀵퀵스コ(start: Calendar, end: Calendar) = apply { this.start = start; this.end = end }
    fun 퀵스스コ패퀵コ스コ(year: String, month: String, day: String, hour: String, minute: String, second: String) =
        apply { labels = arrayOf(year, month, day, hour, minute, second) }
    fun 퀵コココ(centerLabel: Boolean) = this
    fun 스コス패コス스스퀵ス(dialog: Boolean) = this

    fun ス스コ스스ス() = Picker()

    inner class Picker {
        private val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)

        /** One wheel per shown column: the picker for field i, or null. */
        val wheels = arrayOfNulls<NumberPicker>(6)

        fun コ퀵コ스() {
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
                    listener.ス스コ스스ス(chosen.time, row)
                }
                .show()
        }
    }
}
