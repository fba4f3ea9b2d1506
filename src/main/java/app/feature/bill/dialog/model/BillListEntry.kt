/*
 * Wraps one row of an expandable bill list. The first constructor builds a day header holding a
 * DailyBill and its expanded flag. The second builds a child row holding one BillItem.
 */
package app.feature.bill.dialog.model

import app.dialog.bill.bill.bill.expand.ExpandableItem

class BillListEntry : ExpandableItem {
    override var isExpanded = false
    var dailyBillDetail: HomeBillBean.DailyBill? = null
    var userAccountBook: HomeBillBean.DailyBill.BillItem? = null
    val dailyBill get() = dailyBillDetail
    val billItem get() = userAccountBook

    /**
     * Null for header entries, since only the child constructor sets userAccountBook.
     */
    fun getBillDate() = userAccountBook?.billDate


    constructor(expanded: Boolean, dailyBillDetail: HomeBillBean.DailyBill) {
        this.isExpanded = expanded
        this.dailyBillDetail = dailyBillDetail
    }

    constructor(userAccountBook: HomeBillBean.DailyBill.BillItem) {
        this.userAccountBook = userAccountBook
    }

}
