/*
 * Reacts to a finished bill load by moving the activity to the next listed month after the current
 * one, or by ending the pull indicators when there is none. A null list from BillStore instead
 * shows the empty state.
 */
package com.daltavo.bill.month

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.lxwd.qr.ewmkst.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import app.feature.bill.dialog.model.DayBillWrapper
import app.feature.bill.dialog.store.BillStore

class BillLoadedAction(private val activity: MonthBillActivity) : () -> Unit {

    override fun invoke() {
        // Both flags are set before branching, so they hold whichever path below runs.
        activity.slideDownPending = true
        activity.slideUpPending = false

        val billList: List<DayBillWrapper>? = BillStore.instance.getList("billInfoList")
        if (billList != null) {
            var nextMonth = ""
            var done = false
            // Take the first listed month that the current month lies before
            for (data in billList) {
                // The done flag keeps the first match in list order, so the month chosen depends
                // on how the store ordered the list, not on which later month is nearest.
                if (!done && activity.currentMonth != data.month) {
                    if (activity.isBeforeMonth(activity.currentMonth, data.month)) {
                        nextMonth = data.month
                        done = true
                    }
                }
            }
            if (nextMonth.isNotEmpty()) {
                activity.currentMonth = nextMonth
                // Expects year-dash-month text; index 0 fills the year label and index 1 the month
                // label.
                val yearMonth = activity.currentMonth.split("-")
                activity.findViewById<TextView>(R.id.tv_year).text = yearMonth[0]
                activity.findViewById<TextView>(R.id.tv_month).text = yearMonth[1]
                activity.refreshBillList()
            } else {
                // No later month was found, so both refresh and load-more are ended and neither
                // indicator keeps spinning.
                activity.findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                activity.findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        } else {
            activity.findViewById<TextView>(R.id.tv_income).text = "0"
            activity.findViewById<TextView>(R.id.tv_expend).text = "0"
            activity.findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.GONE
            activity.findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.VISIBLE
            activity.findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            activity.findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
        }
    }
}
