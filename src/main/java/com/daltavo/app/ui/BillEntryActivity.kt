package com.daltavo.app.ui

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.feature.bill.dialog.model.HomeBillBean
import com.daltavo.app.ui.widget.RemarkEditText
import com.lxwd.qr.ewmkst.R
import com.zentano.mnnnbb.bssdserg.BaseActivity
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Adds a bill (mode 1, no extras) or edits the one named by the extras of BillDetailLauncher
 * (any other mode). The keypad writes the amount; + and - leave an expression that tv_finish,
 * showing "=", computes before the next tap saves (FinishClickHandler).
 */
class BillEntryActivity : BaseActivity() {

    var mode = 1
    /** The bill's date, "yyyy-MM-dd". */
    var date: String = SimpleDateFormat("yyyy-MM-dd").format(Date())
    /** The date the edited bill had. */
    var billDate = ""
    /** The month the edited bill was listed under. */
    var monthFilter = ""
    var dailyBillId = 0L
    var billId = 0L
    var type = "支出"
    var category: String? = "餐饮"

    override fun getLayoutId() = R.layout.activity_bill_entry

    override fun initView(savedInstanceState: Bundle?) {
        mode = intent.getIntExtra("mode", 1)
        if (mode != 1) {
            billId = intent.getLongExtra("billId", 0)
            dailyBillId = intent.getLongExtra("dailyBillId", 0)
            type = intent.getStringExtra("billTypeName") ?: type
            category = intent.getStringExtra("billName")
            billDate = intent.getStringExtra("billDate") ?: ""
            date = billDate
            monthFilter = intent.getStringExtra("chooseMonth") ?: ""
            findViewById<TextView>(R.id.tv_amount).text = intent.getStringExtra("billAmount")
            findViewById<RemarkEditText>(R.id.et_remarks).setText(intent.getStringExtra("remarks"))
        }
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        check(findViewById(R.id.rg_bill_type), type)
        check(findViewById(R.id.rg_category), category)
        findViewById<RadioGroup>(R.id.rg_bill_type).setOnCheckedChangeListener { group, id ->
            type = group.findViewById<RadioButton>(id).text.toString()
        }
        findViewById<RadioGroup>(R.id.rg_category).setOnCheckedChangeListener { group, id ->
            category = group.findViewById<RadioButton>(id).text.toString()
        }
        val tvDate = findViewById<TextView>(R.id.tv_date)
        tvDate.text = date
        tvDate.setOnClickListener {
            val cal = Calendar.getInstance()
            cal.time = SimpleDateFormat("yyyy-MM-dd").parse(date)!!
            DatePickerDialog(this, { _, y, m, d ->
                date = String.format("%04d-%02d-%02d", y, m + 1, d)
                tvDate.text = date
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
        }
        bindKeys(findViewById(R.id.ll_keypad))
        findViewById<TextView>(R.id.tv_finish).setOnClickListener { FinishClickHandler(this).invoke() }
    }

    private fun check(group: RadioGroup, text: String?) {
        for (i in 0 until group.childCount) {
            val button = group.getChildAt(i) as RadioButton
            if (button.text == text) button.isChecked = true
        }
    }

    private fun bindKeys(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is ViewGroup) bindKeys(child)
            else if (child is TextView && child.id != R.id.tv_finish) child.setOnClickListener { press(child.text.toString()) }
        }
    }

    /** An operator after the first character means an expression is pending. */
    private fun operatorIndex(text: String) = text.indexOfAny(charArrayOf('+', '-'), 1)

    private fun press(key: String) {
        val amount = findViewById<TextView>(R.id.tv_amount)
        var text = amount.text.toString()
        val number = text.substring(operatorIndex(text) + 1)
        when (key) {
            "删" -> text = text.dropLast(1).ifEmpty { "0" }
            "+", "-" -> {
                if (text.endsWith("+") || text.endsWith("-")) text = text.dropLast(1)
                else if (operatorIndex(text) > 0) text = evaluate(text)
                text += key
            }
            "." -> if (!number.contains('.')) text += if (number.isEmpty()) "0." else "."
            else -> if (number.substringAfter('.', "").length < 2) {
                text = if (number == "0") text.dropLast(1) + key else text + key
            }
        }
        amount.text = text
        findViewById<TextView>(R.id.tv_finish).text = if (operatorIndex(text) > 0) "=" else "完成"
    }

    private fun evaluate(expression: String): String {
        val text = expression.trimEnd('+', '-')
        val at = operatorIndex(text)
        if (at < 0) return text
        val left = BigDecimal(text.substring(0, at))
        val right = BigDecimal(text.substring(at + 1))
        return (if (text[at] == '+') left.add(right) else left.subtract(right)).toPlainString()
    }

    /** Computes the pending expression into tv_amount. */
    fun calculate() {
        val amount = findViewById<TextView>(R.id.tv_amount)
        amount.text = evaluate(amount.text.toString())
    }

    fun isMonthBefore(month: String, other: String) = month < other

    /** Adds this bill to the month under its day (newest day first), keeping day and month totals. */
    fun saveBill(home: HomeBillBean) {
        val amount = BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
        val days = home.dailyBillDetailList ?: mutableListOf<HomeBillBean.DailyBill>().also { home.dailyBillDetailList = it }
        val day = days.find { it.billDate == date } ?: HomeBillBean.DailyBill().also { created ->
            created.billDate = date
            created.id = System.nanoTime()
            val at = days.indexOfFirst { it.billDate < date }
            days.add(if (at < 0) days.size else at, created)
        }
        val item = HomeBillBean.DailyBill.BillItem()
        item.id = if (mode == 1) System.nanoTime() else billId
        item.dailyBillId = day.id
        item.billAmount = amount.toPlainString()
        item.billTypeName = type
        item.billName = category.orEmpty()
        item.remarks = findViewById<RemarkEditText>(R.id.et_remarks).text.toString()
        item.billDate = date
        (day.userAccountBooks ?: mutableListOf<HomeBillBean.DailyBill.BillItem>().also { day.userAccountBooks = it }).add(0, item)
        if (type == "收入") {
            day.income = BigDecimal(day.income).add(amount).toPlainString()
            home.income = BigDecimal(home.income).add(amount).toPlainString()
        } else {
            day.expenditure = BigDecimal(day.expenditure).add(amount).toPlainString()
            home.expenditure = BigDecimal(home.expenditure).add(amount).toPlainString()
        }
    }
}
