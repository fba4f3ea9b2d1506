/*
 * Stores the picked date as the activity's current month in yyyy-MM form, updates the header
 * labels and reloads the bill list.
 */
package com.daltavo.bill.month

import android.view.View
import android.widget.TextView
import com.lxwd.qr.ewmkst.R
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.text.SimpleDateFormat
import java.util.Date

class MonthSelectListener(private val activity: MonthBillActivity) : OnTimeSelectListener {

    override fun onTimeSelect(date: Date?, v: View?) {
        val format = SimpleDateFormat("yyyy-MM")
        activity.currentMonth = format.format(date)

        val yearMonth = activity.currentMonth.split("-")
        activity.findViewById<TextView>(R.id.tv_year).text = yearMonth[0]
        activity.findViewById<TextView>(R.id.tv_month).text = yearMonth[1]

        // Both slide flags are cleared here, whereas BillLoadedAction sets slideDownPending before
        // its reload.
        activity.slideDownPending = false
        activity.slideUpPending = false

        activity.refreshBillList()
    }
}
