/*
 * Opens a year-and-month wheel picker preset to the activity's current month. The confirmed choice
 * is handed to MonthSelectListener, which updates the activity.
 */
package com.daltavo.bill.month

import java.util.Calendar
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.lxwd.qr.ewmkst.R

class MonthPickerAction(private val activity: MonthBillActivity) : () -> Unit {

    override fun invoke() {
        // currentMonth must be year-dash-month with numeric parts, or parseInt below throws
        // NumberFormatException.
        val yearMonth = activity.currentMonth.split("-")

        val startDate = Calendar.getInstance()
        startDate.set(1900, 0, 1)

        val endDate = Calendar.getInstance()
        endDate.set(2100, 0, 1)

        val selectedDate = Calendar.getInstance()
        // Calendar months are zero-based, so month text 03 becomes 2; the day is fixed at 1
        // because only year and month are shown.
        selectedDate.set(
            Integer.parseInt(yearMonth[0]),
            Integer.parseInt(yearMonth[1]) - 1,
            1
        )

        val builder = TimePickerBuilder(activity, MonthSelectListener(activity))
        // The six flags stand for year, month, day, hour, minute and second, so only the year and
        // month wheels appear.
        builder.setType(booleanArrayOf(true, true, false, false, false, false))
        builder.setCancelText("取消")
        builder.setSubmitText("确定")
        builder.setContentTextSize(20)
        builder.setTitleSize(20)
        builder.setTitleText("选择月份")
        // Tapping outside the picker does not dismiss it; only cancel or confirm closes it.
        builder.setOutSideCancelable(false)
        builder.isCyclic(false)
        builder.setTitleColor(activity.resources.getColor(R.color.white))
        builder.setSubmitColor(activity.resources.getColor(R.color.text_dark))
        builder.setCancelColor(activity.resources.getColor(R.color.text_dark))
        builder.setTitleBgColor(activity.resources.getColor(R.color.text_dark))
        builder.setBgColor(activity.resources.getColor(R.color.white))
        builder.setDate(selectedDate)
        builder.setRangDate(startDate, endDate)
        builder.setLabel("年", "月", "", "", "", "")
        builder.isCenterLabel(false)
        builder.isDialog(false)

        val picker = builder.build()
        picker.show()
    }
}
