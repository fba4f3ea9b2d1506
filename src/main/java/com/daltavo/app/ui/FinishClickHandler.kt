/*
 * Handles the finish button of the bill entry screen as a no-argument function the activity can
 * invoke. While the button shows "=", a click only asks the activity to evaluate its input and
 * relabels the button. Otherwise it validates the amount and updates the month-grouped list stored
 * under "billInfoList" in BillStore. In add mode (mode 1) the bill goes into the wrapper for its
 * month, and a new wrapper is created and inserted in month order when none exists. In any other
 * mode it finds the existing item by month filter, daily id and bill id, then edits it in place or
 * moves it, saves the list and returns the edited BillRecord with result code 100.
 */
package com.daltavo.app.ui

import android.widget.TextView
import common.util.kit.ToastHelper
import app.feature.bill.dialog.model.BillRecord
import app.feature.bill.dialog.model.DayBillWrapper
import app.feature.bill.dialog.model.HomeBillBean
import app.feature.bill.dialog.store.BillStore
import com.daltavo.app.ui.widget.RemarkEditText
import com.lxwd.qr.ewmkst.R
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal

/**
 * Keeps only the activity it serves. The amount, remark and button text are read from billEntry's
 * views at click time, so nothing is carried between clicks.
 */
class FinishClickHandler(private val billEntry: BillEntryActivity) : () -> Unit {
    override fun invoke() {
        // A "=" label means the input still needs evaluating, so this click only calls calculate
        // and switches the label to "完成"; the next click saves.
        if (billEntry.findViewById<TextView>(R.id.tv_finish).text == "=") {
            billEntry.calculate()
            billEntry.findViewById<TextView>(R.id.tv_finish).text = "完成"
        } else {
            // The analytics event is sent before validation, so it is also sent for clicks that
            // are then rejected.
            MobclickAgent.onEvent(billEntry, "appendBill")
            //校验金额
            if (billEntry.findViewById<TextView>(R.id.tv_amount).text == "0" || billEntry.findViewById<TextView>(R.id.tv_amount).text
                == "0.0" || billEntry.findViewById<TextView>(R.id.tv_amount).text == "0.00" || billEntry.findViewById<TextView>(R.id.tv_amount).text == "0."
            ) {
                // The text is compared as typed, not parsed, and only these four literal zero
                // spellings are rejected here.
                ToastHelper.show("输入金额必须大于0~")
                return
            }
            // Any text containing a minus sign is refused, so negative amounts never reach the
            // store.
            if (billEntry.findViewById<TextView>(R.id.tv_amount).text.contains("-")) {
                ToastHelper.show("输入金额必须大于0~")
                return
            }
            // This is null when nothing has been stored yet; add mode starts a new list in that
            // case, while edit mode returns without doing anything.
            var jzInfoList = BillStore.instance.get<MutableList<DayBillWrapper>>("billInfoList")
            // The month key is the first seven characters of date and is compared with each
            // wrapper's month; date must be non-null and at least that long, or this throws.
            val currentMonth = billEntry.date!!.substring(0, 7)
            if (billEntry.mode == 1) {
                //新增模式
                if (jzInfoList == null) {
                    jzInfoList = ArrayList()
                }
                var jzHomeBills: HomeBillBean? = null
                // Every wrapper whose month equals the key receives the bill through saveBill, and
                // the last match is kept to show that the month already exists.
                for (j in jzInfoList!!) { //找到本月的各项item  添加和保存各项
                    if (j.month == currentMonth) {
                        jzHomeBills = j.jzHomeBillBean
                        billEntry.saveBill(jzHomeBills!!)
                    }
                }
                if (jzHomeBills == null) { //无本月信息  新建
                    val monthBill = DayBillWrapper()
                    monthBill.month = currentMonth
                    val billBean = HomeBillBean()
                    billEntry.saveBill(billBean)
                    monthBill.jzHomeBillBean = billBean
                    // Finds the first wrapper for which isMonthBefore(currentMonth, thatMonth) is
                    // true and inserts the new month before it, otherwise appends. For example, if
                    // the check first succeeds on the third wrapper, index is 2 and the new month
                    // is inserted at position 2.
                    if (jzInfoList.size > 0) {
                        var temp = false
                        var index = 0
                        for (i in jzInfoList) {
                            val markMonth = i.month
                            if (billEntry.isMonthBefore(currentMonth, markMonth)) { //找出该插入的位置 进行插入
                                temp = true
                                break
                            }
                            index++
                        }
                        if (temp) {
                            jzInfoList.add(index, monthBill)
                        } else {
                            jzInfoList.add(monthBill)
                        }
                    } else {
                        jzInfoList.add(monthBill)
                    }
                }
                // The whole list is written back under the same key before the screen closes.
                BillStore.instance.put("billInfoList", jzInfoList)
                billEntry.finish()
                return
            }
            //非新增模式 表示修改原有  仅仅修改
            //首先从jzInfoList中找到该单存在的日期
            if (jzInfoList == null) {
                return
            } else {
                // The edit path reads the key a second time; all changes below are made on
                // listTemp, and listTemp is what gets saved.
                val listTemp: MutableList<DayBillWrapper>? =
                    BillStore.instance.get<MutableList<DayBillWrapper>>("billInfoList")
                if (listTemp == null) {
                    return
                } else {
                    var isPresent = false
                    var isDelete = false
                    // Searches month, then daily, then item, matching monthFilter, dailyBillId and
                    // billId; isPresent and the labelled break end the search at the first
                    // matching item.
                    outerLoop@ for (j in listTemp) {
                        if ((billEntry.monthFilter.contains(j.month)) && !isPresent) {
                            val jz = j.jzHomeBillBean!!
                            val jzList = jz.dailyList!!
                            for (jzDaily in jzList) {
                                if (jzDaily.id == billEntry.dailyBillId && !isPresent) {
                                    val jzListItems = jzDaily.billItems!!
                                    for (jzItem in jzListItems) {
                                        if (jzItem.id == billEntry.billId && !isPresent) {
                                            //比对月份数据  若月份没变  则直接修改该月份下的数据
                                            if (billEntry.billDate.contains(billEntry.date) && jzItem.type == billEntry.type) { //月份跟原始数据相同
                                                //若收支状态没有修改，则交易总额也相应修改
                                                val afterAmount =
                                                    BigDecimal(billEntry.findViewById<TextView>(R.id.tv_amount).text.toString()).toString()
                                                // Totals are adjusted by the difference, using
                                                // BigDecimal on their string forms. A daily income
                                                // of 100 with an old amount of 30 and a new one of
                                                // 50 becomes 100 - 30 + 50 = 120, and the month
                                                // total changes the same way.
                                                if (jzItem.type == "收入") {
                                                    //收入
                                                    jzDaily.income = BigDecimal(jzDaily.income)
                                                        .subtract(BigDecimal(jzItem.amount))
                                                        .add(BigDecimal(afterAmount)).toString()
                                                    jz.income = BigDecimal(jz.income)
                                                        .subtract(BigDecimal(jzItem.amount))
                                                        .add(BigDecimal(afterAmount)).toString()
                                                } else {
                                                    jzDaily.expenditure =
                                                        BigDecimal(jzDaily.expenditure)
                                                            .subtract(BigDecimal(jzItem.amount))
                                                            .add(BigDecimal(afterAmount)).toString()
                                                    jz.expenditure = BigDecimal(jz.expenditure)
                                                        .subtract(BigDecimal(jzItem.amount))
                                                        .add(BigDecimal(afterAmount)).toString()
                                                }
                                                // The stored amount is normalised through
                                                // BigDecimal.toString, so the amount text must parse
                                                // as a decimal or this throws NumberFormatException.
                                                jzItem.amount =
                                                    BigDecimal(billEntry.findViewById<TextView>(R.id.tv_amount).text.toString()).toString()
                                                jzItem.date = billEntry.date
                                                jzItem.category = billEntry.category.toString()
                                                jzItem.type = billEntry.type
                                                jzItem.remark = billEntry.findViewById<RemarkEditText>(R.id.et_remarks).text.toString()
                                            } else {
                                                //日期或收支跟原始数据不同
                                                if (jzItem.type == "收入") {
                                                    //收入
                                                    jzDaily.income = BigDecimal(jzDaily.income)
                                                        .subtract(BigDecimal(jzItem.amount))
                                                        .toString()
                                                    jz.income = BigDecimal(jz.income)
                                                        .subtract(BigDecimal(jzItem.amount))
                                                        .toString()
                                                } else {
                                                    jzDaily.expenditure =
                                                        BigDecimal(jzDaily.expenditure)
                                                            .subtract(BigDecimal(jzItem.amount))
                                                            .toString()
                                                    jz.expenditure = BigDecimal(jz.expenditure)
                                                        .subtract(BigDecimal(jzItem.amount))
                                                        .toString()
                                                }
                                                // Once the old amount has been subtracted from the
                                                // old type's daily and month totals, the item is
                                                // removed. A daily left with no items is dropped
                                                // too, so no empty day remains.
                                                jzListItems.remove(jzItem) //移除原始数据
                                                if (jzListItems.size == 0) { //若daily下数据为空 则移除该daily
                                                    jzList.remove(jzDaily)
                                                }
                                                // isDelete marks that the bill must be added again
                                                // under its new date and type by the block after the
                                                // search.
                                                isDelete = true
                                            }
                                            isPresent = true
                                            break@outerLoop
                                        }
                                    }
                                    if (isDelete) { //新增到正确的日期下
                                        isPresent = true
                                        break@outerLoop
                                    }
                                }
                            }
                        }
                    }
                    //找出修改后所在日期 需修改日期数据
                    if (isDelete) {
                        // The moved bill is re-added the same way as in add mode: saveBill on the
                        // wrapper for the new month, or a new wrapper inserted before the first
                        // later month.
                        var jzHomeBills: HomeBillBean? = null
                        for (j in listTemp) {
                            if (j.month == currentMonth) {
                                jzHomeBills = j.jzHomeBillBean
                                billEntry.saveBill(jzHomeBills!!) //保存数据
                            }
                        }
                        if (jzHomeBills == null) { //修改后月份下无数据 则新建该item
                            val monthBill = DayBillWrapper()
                            monthBill.month = currentMonth
                            val billBean = HomeBillBean()
                            billEntry.saveBill(billBean) //保存数据到单个item
                            monthBill.jzHomeBillBean = billBean
                            //对月份进行排序
                            if (listTemp.size > 0) {
                                var temp = false
                                var index = 0
                                for (i in listTemp) {
                                    val markMonth = i.month
                                    if (billEntry.isMonthBefore(currentMonth, markMonth)) { //找出该插入的位置 进行插入
                                        temp = true
                                        break
                                    }
                                    index++
                                }
                                if (temp) { //将新item插入list
                                    listTemp.add(index, monthBill)
                                } else {
                                    listTemp.add(monthBill)
                                }
                            } else {
                                listTemp.add(monthBill)
                            }
                        }
                    }
                    //遍历日期
                    for (jzTemp in listTemp) {
                        // Wrappers with a null dailyList are skipped.
                        val home = jzTemp.jzHomeBillBean!!
                        if (home.dailyList == null) { //无数据跳过
                            continue
                        }
                        //如果该月份下的数据全部已经被删除 则删除该月数据
                        val home1 = jzTemp.jzHomeBillBean!!
                        val dailyList = home1.dailyList!!
                        // Only the first month whose daily list has become empty is removed. The
                        // break right after the removal ends the iteration over the list it just
                        // changed.
                        if (dailyList.size <= 0) {
                            listTemp.remove(jzTemp)
                            break
                        }
                    }
                    // The edited list replaces the stored one under the same key.
                    BillStore.instance.put("billInfoList", listTemp)
                    //修改完成 跳转到渲染界面
                    val bill = BillRecord()
                    bill.amount = BigDecimal(billEntry.findViewById<TextView>(R.id.tv_amount).text.toString())
                    //获取日期
                    val dateTemp = billEntry.date
                    bill.date = dateTemp
                    // 获取分类
                    bill.category = billEntry.category
                    // 获取类型
                    bill.type = billEntry.type
                    // 获取备注
                    val remark = billEntry.findViewById<RemarkEditText>(R.id.et_remarks).text.toString()
                    bill.remark = remark
                    bill.billId = billEntry.billId
                    ToastHelper.show("修改成功")
                    // The record is returned on the activity's own intent under "singleBillBean"
                    // with result code 100, so the calling screen can display the edited bill.
                    billEntry.intent.putExtra("singleBillBean", bill)
                    billEntry.setResult(100, billEntry.intent)
                    billEntry.finish()
                }
            }
        }
    }
}
