/*
 * Starts BillEntryActivity for a result, and its outcome returns to the activity's
 * onActivityResult with request code 100.
 */
package com.daltavo.bill.month

import android.content.Intent
import com.daltavo.app.ui.BillEntryActivity

class OpenDetailAction(private val activity: MonthBillActivity) : () -> Unit {

    override fun invoke() {
        val intent = Intent(activity, BillEntryActivity::class.java)
        activity.startActivityForResult(intent, 100)
    }
}
