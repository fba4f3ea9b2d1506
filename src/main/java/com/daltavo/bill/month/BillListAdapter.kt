/*
 * Shows a flat list of BillListEntry items as two kinds of rows. An entry with a dailyBill becomes
 * a day header from item_bill_day, and any other entry becomes a bill row from item_bill.
 * onBindViewHolder fills whichever of dailyBill and billItem is set. A tap on any row reports its
 * position to the listener set through setOnItemClick.
 */
package com.daltavo.bill.month

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feature.bill.dialog.model.BillListEntry
import com.lxwd.qr.ewmkst.R

/** Day rows (date and day totals) and bill rows (category, signed amount, remark). */
class BillListAdapter(private val billItems: List<BillListEntry>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClick: ((Int) -> Unit)? = null

    fun setOnItemClick(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount() = billItems.size

    /**
     * Type 0 means a day row and type 1 a bill row, and onCreateViewHolder relies on these two
     * numbers to pick the layout.
     */
    override fun getItemViewType(position: Int) = if (billItems[position].dailyBill != null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 0) R.layout.item_bill_day else R.layout.item_bill
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val entry = billItems[position]
        entry.dailyBill?.let {
            view.findViewById<TextView>(R.id.tv_day_date).text = it.billDate
            view.findViewById<TextView>(R.id.tv_day_total).text = "收入：${it.incomeAmount}  支出：${it.expenditureAmount}"
        }
        entry.billItem?.let {
            view.findViewById<TextView>(R.id.tv_bill_name).text = it.billName
            // Only the type name 收入 gets a plus sign and every other type gets a minus, so 工资 100
            // as income shows +100.
            view.findViewById<TextView>(R.id.tv_bill_amount).text = (if (it.billTypeName == "收入") "+" else "-") + it.billAmount
            view.findViewById<TextView>(R.id.tv_bill_remark).text = it.remarks
        }
        // The position is read when the tap happens, so the listener gets the row's present place
        // even after rows shift; during a removal it can be RecyclerView.NO_POSITION (-1).
        view.setOnClickListener { onItemClick?.invoke(holder.adapterPosition) }
    }
}
