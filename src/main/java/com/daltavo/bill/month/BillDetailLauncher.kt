/*
 * Builds an intent from one list entry's bill fields and the activity's current month, then starts
 * the detail activity for a result with request code 100. As a () -> Unit, an instance can serve
 * as a plain no-argument click callback.
 */
package com.daltavo.bill.month

import android.content.Intent
import app.feature.bill.dialog.model.BillListEntry

class BillDetailLauncher(val homeSection: BillListEntry, val activity: MonthBillActivity) : (() -> Unit) {
    override fun invoke() = launch()

    fun launch() {
        // Fails fast on an entry without a bill item, so only bill rows should get this launcher.
        val billItem = homeSection.billItem!!
        val intent = Intent(activity, BillDetailActivity::class.java)
        intent.putExtra("billId", billItem.billId)
        intent.putExtra("dailyBillId", billItem.dailyBillId)
        intent.putExtra("billTypeName", billItem.billTypeName)
        intent.putExtra("billName", billItem.billName)
        intent.putExtra("billAmount", billItem.billAmount.toString())
        intent.putExtra("billDate", billItem.billDate)
        intent.putExtra("remarks", billItem.remarks)
        intent.putExtra("chooseMonth", activity.currentMonth)
        activity.startActivityForResult(intent, 100)
    }
}
