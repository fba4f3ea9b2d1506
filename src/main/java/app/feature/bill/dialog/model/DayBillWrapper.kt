/*
 * Pairs a month string with its HomeBillBean; month and homeBillBean only alias date and
 * jzHomeBillBean.
 */
package app.feature.bill.dialog.model

import java.io.Serializable

class DayBillWrapper : Serializable{
    var date:String = ""
    var jzHomeBillBean:HomeBillBean? = null
    var month: String get() = date; set(value) { date = value }
    val homeBillBean get() = jzHomeBillBean
}
