package com.daltavo.bill.month

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.feature.bill.dialog.DeleteBillDialog
import app.feature.bill.dialog.model.BillRecord
import app.feature.bill.dialog.store.BillStore
import com.daltavo.app.ui.BillEntryActivity
import com.lxwd.qr.ewmkst.R
import com.zentano.mnnnbb.bssdserg.BaseActivity
import java.math.BigDecimal

/** Shows one bill from BillDetailLauncher's extras; edits it in BillEntryActivity or deletes it. */
class BillDetailActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_bill_detail

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_edit).setOnClickListener {
            startActivityForResult(Intent(this, BillEntryActivity::class.java).putExtras(intent).putExtra("mode", 2), 100)
        }
        findViewById<View>(R.id.tv_delete).setOnClickListener {
            val dialog = DeleteBillDialog(this)
            dialog.setDeleteListener(object : DeleteBillDialog.OnDeleteListener {
                override fun delete() {
                    deleteBill()
                    finish()
                }
            })
            dialog.show()
        }
        showBill()
    }

    private fun showBill() {
        findViewById<TextView>(R.id.tv_detail_type).text = intent.getStringExtra("billTypeName")
        findViewById<TextView>(R.id.tv_detail_name).text = intent.getStringExtra("billName")
        findViewById<TextView>(R.id.tv_detail_amount).text = intent.getStringExtra("billAmount")
        findViewById<TextView>(R.id.tv_detail_date).text = intent.getStringExtra("billDate")
        findViewById<TextView>(R.id.tv_detail_remark).text = intent.getStringExtra("remarks")
    }

    /** Shows the edited record; its day (and so its day id) may have changed. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val bill = data?.getSerializableExtra("singleBillBean") as? BillRecord ?: return
        intent.putExtra("billTypeName", bill.type).putExtra("billName", bill.category)
            .putExtra("billAmount", bill.amount?.toPlainString()).putExtra("billDate", bill.date)
            .putExtra("remarks", bill.remark).putExtra("chooseMonth", bill.date?.substring(0, 7))
        BillStore.instance.getList("billInfoList")?.flatMap { it.jzHomeBillBean?.dailyList.orEmpty() }
            ?.firstOrNull { day -> day.billItems.orEmpty().any { it.id == bill.billId } }
            ?.let { intent.putExtra("dailyBillId", it.id) }
        showBill()
    }

    /** Takes the bill out of its day and both totals; a day left empty goes too. */
    private fun deleteBill() {
        val list = BillStore.instance.getList("billInfoList") ?: return
        val billId = intent.getLongExtra("billId", 0)
        for (month in list) {
            val home = month.jzHomeBillBean ?: continue
            val days = home.dailyList ?: continue
            val day = days.firstOrNull { d -> d.billItems.orEmpty().any { it.id == billId } } ?: continue
            val item = day.billItems!!.first { it.id == billId }
            if (item.type == "收入") {
                day.income = BigDecimal(day.income).subtract(BigDecimal(item.amount)).toPlainString()
                home.income = BigDecimal(home.income).subtract(BigDecimal(item.amount)).toPlainString()
            } else {
                day.expenditure = BigDecimal(day.expenditure).subtract(BigDecimal(item.amount)).toPlainString()
                home.expenditure = BigDecimal(home.expenditure).subtract(BigDecimal(item.amount)).toPlainString()
            }
            day.billItems!!.remove(item)
            if (day.billItems!!.isEmpty()) days.remove(day)
            BillStore.instance.put("billInfoList", list)
            return
        }
    }
}
