package app.feature.bill.dialog.model

import java.io.Serializable

class HomeBillBean : Serializable {
    /**
     * Null means no list was set.
     */
    var dailyBillDetailList: List<DailyBill>? = null

    /**
     * Totals and amounts are Strings defaulting to "0", so callers parse them before doing
     * arithmetic.
     */
    var totalExpenditureAmount: String = "0"

    var totalIncomeAmount: String = "0"
    var lastMonth: String = ""
    var nextMonth: String = ""

    /**
     * Nested classes are Serializable because a serialized HomeBillBean carries them.
     */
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

        var userAccountBooks: List<BillItem>? = null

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

            var dailyBillId: Long = 0
            var userId: Int = 0
        }
    }

}
