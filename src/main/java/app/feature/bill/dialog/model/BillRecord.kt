package app.feature.bill.dialog.model

import java.io.Serializable
import java.math.BigDecimal

/**
 * Amount is a nullable BigDecimal; id defaults to 0.
 */
class BillRecord : Serializable{
    var id: Long = 0
    var billType: Int? = null
    var billAmount: BigDecimal? = null
    var billDate: String? = ""
    var billName: String? = ""
    var billTypeName: String = ""
    var remarks: String? = ""
}
