/*
 * Serializable bill record whose second group of properties (billId, amount, date, category, type,
 * remark) read and write the same backing fields, so both names always hold the same value.
 */
package app.feature.bill.dialog.model

import java.io.Serializable
import java.math.BigDecimal

class BillRecord : Serializable{
    var id: Long = 0
    var billType: Int? = null
    var billAmount: BigDecimal? = null
    var billDate: String? = ""
    var billName: String? = ""
    /**
     * Unlike the other text fields, this is non-null and defaults to empty.
     */
    var billTypeName: String = ""
    var remarks: String? = ""
    var billId: Long get() = id; set(value) { id = value }
    var amount: BigDecimal? get() = billAmount; set(value) { billAmount = value }
    var date: String? get() = billDate; set(value) { billDate = value }
    var category: String? get() = billName; set(value) { billName = value }
    var type: String get() = billTypeName; set(value) { billTypeName = value }
    var remark: String? get() = remarks; set(value) { remarks = value }
}
