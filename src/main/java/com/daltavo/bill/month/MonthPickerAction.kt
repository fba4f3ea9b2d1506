package com.daltavo.bill.month

import java.util.Calendar
import ud328ud328u30b9uc2a4ud035uc2a4.u30b9uc2a4u30b3uc2a4uc2a4u30b9.u30b9uc2a4u30b3uc2a4uc2a4u30b9.ud035u30b3u30b3u30b3.u30b9uc2a4u30b3uc2a4uc2a4u30b9

class MonthPickerAction(private val activity: MonthBillActivity) : () -> Unit {

    override fun invoke() {
        // currentMonth must be "yyyy-MM", or parsing below fails.
        val yearMonth = activity.currentMonth.split("-")

        val startDate = Calendar.getInstance()
        // Calendar months are zero-based, so 0 is January.
        startDate.set(1900, 0, 1)

        val endDate = Calendar.getInstance()
        endDate.set(2100, 0, 1)

        val selectedDate = Calendar.getInstance()
        // The month is reduced by one because Calendar is zero-based; a "03" part becomes 2.
        selectedDate.set(
            Integer.parseInt(yearMonth[0]),
            Integer.parseInt(yearMonth[1]) - 1,
            1
        )

        val builder = u30b9uc2a4u30b3uc2a4uc2a4u30b9(activity, MonthSelectListener(activity))
        // Only the first two of six columns are on, matching the two non-empty labels set below.
        builder.퀵패スコ(booleanArrayOf(true, true, false, false, false, false))
        builder.패패ス스퀵스("取消")
        builder.スココココ("确定")
        builder.퀵コスス스コ패스ス(20)
        builder.ススコ패(20)
        builder.패스スス("选择月份")
        builder.스ココスコ패(false)
        builder.스コ퀵패스스패패패패(false)
        builder.패ス퀵패스퀵패패퀵스(activity.resources.getColor(2131034185))
        builder.コスココスコ(activity.resources.getColor(2131034158))
        builder.스퀵패패ス패스패コ(activity.resources.getColor(2131034158))
        builder.スス패스패스퀵ス퀵퀵(activity.resources.getColor(2131034158))
        builder.스스スス패패(activity.resources.getColor(2131034185))
        builder.コス스패스패ス패(selectedDate)
        builder.ス퀵コス패패퀵퀵스コ(startDate, endDate)
        builder.퀵스스コ패퀵コ스コ("年", "月", "", "", "", "")
        builder.퀵コココ(false)
        builder.스コス패コス스스퀵ス(false)

        val picker = builder.ス스コ스스ス()
        picker.コ퀵コ스()
    }
}
