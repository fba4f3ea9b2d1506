/*
 * Deletes one entry from the stored bill list for the activity's current month and keeps the
 * running totals consistent. The list row at position decides the case. A row with a daily bill
 * removes that whole day and subtracts its income and expenditure from the month totals. A bill
 * row removes one item and subtracts its amount from both the day and month totals. Either way the
 * list is written back under the same key, the activity's pending slide flags are cleared and the
 * list is refreshed.
 */
package com.daltavo.bill.month

import app.feature.bill.dialog.store.BillStore
import java.math.BigDecimal

class BillSectionUpdater(val activity: MonthBillActivity, val position: Int) : (() -> Unit) {
    override fun invoke() = update()

    fun update() {
        val homeSection = activity.billItems[position]
        if (homeSection.dailyBill != null) {
            // 删除单个日期
            val dailyBillId = homeSection.dailyBill!!.id
            val wrapper = BillStore.instance.getList("billInfoList")
            if (wrapper != null) {
                var handled = false
                for (billInfoWrapper in wrapper) {
                    // The handled flag limits the change to the first matching month and entry;
                    // later matches are skipped.
                    if (activity.currentMonth == billInfoWrapper.date && !handled) {
                        val billYearMonth = billInfoWrapper.jzHomeBillBean!!
                        val dailyBills = billYearMonth.dailyBills
                        val totalIncomeAmount = billYearMonth.totalIncomeAmount
                        val totalExpenditureAmount = billYearMonth.totalExpenditureAmount
                        for (billByDayDatum in dailyBills!!) {
                            if (billByDayDatum.id == dailyBillId && !handled) {
                                val dayIncome = billByDayDatum.incomeAmount
                                val dayExpenditure = billByDayDatum.expenditureAmount
                                // Amounts are decimal strings, so BigDecimal keeps exact cents:
                                // "500.00" minus "120.50" gives "379.50". A non-numeric string
                                // throws NumberFormatException.
                                billYearMonth.totalIncomeAmount = BigDecimal(totalIncomeAmount).subtract(
                                    BigDecimal(dayIncome)
                                ).toString()
                                billYearMonth.totalExpenditureAmount = BigDecimal(totalExpenditureAmount).subtract(
                                    BigDecimal(dayExpenditure)
                                ).toString()
                                // Breaking right after the removal keeps the for-each iterator
                                // from advancing over the modified list.
                                dailyBills.remove(billByDayDatum)
                                handled = true
                                break
                            }
                        }
                    }
                }
                // The list is written back even when nothing matched, in which case it is stored
                // unchanged.
                BillStore.instance.put("billInfoList", wrapper)
                activity.slideDownPending = false
                activity.slideUpPending = false
                activity.refreshBillList()
            }
        } else {
            // 删除单个Bill
            val billId = homeSection.billItem!!.billId
            // The item is found by day id first, then by bill id within that day.
            val dailyBillId = homeSection.billItem!!.dailyBillId
            val billAmount = homeSection.billItem!!.billAmount
            val billTypeName = homeSection.billItem!!.billTypeName
            val wrapper = BillStore.instance.getList("billInfoList")
            if (wrapper != null) {
                var handled = false
                for (billInfoWrapper in wrapper) {
                    if (activity.currentMonth == billInfoWrapper.date && !handled) {
                        val billYearMonth = billInfoWrapper.jzHomeBillBean!!
                        val dailyBills = billYearMonth.dailyBills!!
                        for (billByDayDatum in dailyBills) {
                            if (billByDayDatum.id == dailyBillId && !handled) {
                                val dayBillItems = billByDayDatum.billItems!!
                                for (billByDayDatumBillItem in dayBillItems) {
                                    if (billByDayDatumBillItem.billId == billId && !handled) {
                                        // Any type name other than the income label is treated as
                                        // expenditure.
                                        if (billTypeName == "收入") {
                                            billByDayDatum.incomeAmount = BigDecimal(billByDayDatum.incomeAmount).subtract(
                                                BigDecimal(billAmount)
                                            ).toString()
                                            billYearMonth.totalIncomeAmount = BigDecimal(billYearMonth.totalIncomeAmount).subtract(
                                                BigDecimal(billAmount)
                                            ).toString()
                                        } else {
                                            billByDayDatum.expenditureAmount = BigDecimal(billByDayDatum.expenditureAmount).subtract(
                                                BigDecimal(billAmount)
                                            ).toString()
                                            billYearMonth.totalExpenditureAmount = BigDecimal(
                                                billYearMonth.totalExpenditureAmount).subtract(BigDecimal(billAmount)).toString()
                                        }
                                        // As in the day branch, the break stops iteration over the
                                        // list just modified.
                                        dayBillItems.remove(billByDayDatumBillItem)
                                        handled = true
                                        break
                                    }
                                }
                                // This runs only for the matched day. Once the day has no items
                                // left, the day itself is dropped, and the break exits before the
                                // outer iterator moves over the modified list.
                                if (dayBillItems.size == 0) {
                                    dailyBills.remove(billByDayDatum)
                                    break
                                }
                            }
                        }
                    }
                }
                BillStore.instance.put("billInfoList", wrapper)
                activity.slideDownPending = false
                activity.slideUpPending = false
                activity.refreshBillList()
            }
        }
    }
}
