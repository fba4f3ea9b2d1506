/*
 * Holds one month of bill data in three nested Serializable levels: month totals and neighbouring
 * month strings, a list of DailyBill days, and each day's list of BillItem entries. Amounts are
 * kept as strings defaulting to "0" rather than numbers. The short-named properties alias backing
 * fields, so writing either name changes both. The read-only aliases (dailyBills, dailyList,
 * totalIncome, totalExpend, prevMonth, bills, billItems, billId) cannot be assigned.
 */
package app.feature.bill.dialog.model

import java.io.Serializable

class HomeBillBean : Serializable {
    /**
     * Null until set; dailyBills and dailyList return this same list reference.
     */
    var dailyBillDetailList: MutableList<DailyBill>? = null
    val dailyBills get() = dailyBillDetailList
    val dailyList get() = dailyBillDetailList

    var totalExpenditureAmount: String = "0"

    var totalIncomeAmount: String = "0"
    val totalIncome get() = totalIncomeAmount
    val totalExpend get() = totalExpenditureAmount
    var income: String get() = totalIncomeAmount; set(value) { totalIncomeAmount = value }
    var expenditure: String get() = totalExpenditureAmount; set(value) { totalExpenditureAmount = value }
    var lastMonth: String = ""
    val prevMonth get() = lastMonth
    var nextMonth: String = ""

    class DailyBill:Serializable {
        val appSource: String = ""
        var billDate: String = ""
        val createTime: String = ""
        var expenditureAmount: String = "0"
        var incomeAmount: String = "0"
        val updateTime: String = ""
        var id: Long = 0

        var weekFlag: String = ""
        var userId: Int = 0

        /**
         * Null until set; bills and billItems return this same list reference.
         */
        var userAccountBooks: MutableList<BillItem>? = null
        val bills get() = userAccountBooks
        val billItems get() = userAccountBooks
        var income: String get() = incomeAmount; set(value) { incomeAmount = value }
        var expenditure: String get() = expenditureAmount; set(value) { expenditureAmount = value }

        class BillItem:Serializable {
            val appSource: String = ""
            var billAmount: String = "0"
            var billDate: String = ""
            var billName: String = ""
            var billTypeName: String = ""
            val createTime: String = ""
            val updateTime: String = ""
            var id: Long = 0
            var billType: Int = 0
            var remarks: String = ""

            /**
             * Set independently of id; nothing here ties it to a DailyBill's id.
             */
            var dailyBillId: Long = 0
            val billId get() = id
            var amount: String get() = billAmount; set(value) { billAmount = value }
            var type: String get() = billTypeName; set(value) { billTypeName = value }
            var category: String get() = billName; set(value) { billName = value }
            var remark: String get() = remarks; set(value) { remarks = value }
            var date: String get() = billDate; set(value) { billDate = value }
            var userId: Int = 0
        }
    }

}
