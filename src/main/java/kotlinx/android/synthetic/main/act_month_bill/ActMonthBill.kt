/*
 * Extension properties that give the month bill screen its views by id. Each read calls
 * findViewById again, so nothing is cached. An id missing from the current layout fails with a
 * NullPointerException only when its property is read.
 */
package kotlinx.android.synthetic.main.act_month_bill

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lxwd.qr.ewmkst.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

val Activity.fl_bill: FrameLayout get() = findViewById(R.id.fl_bill)
val Activity.rl_account_top: RelativeLayout get() = findViewById(R.id.rl_account_top)
val Activity.ll_month_choose: LinearLayout get() = findViewById(R.id.ll_month_choose)
val Activity.tv_year: TextView get() = findViewById(R.id.tv_year)
val Activity.tv_month: TextView get() = findViewById(R.id.tv_month)
/**
 * Typed as TextView, so the view with this id must be a TextView or a subclass, or the read throws
 * ClassCastException.
 */
val Activity.iv_append_bill: TextView get() = findViewById(R.id.iv_append_bill)
val Activity.tv_income: TextView get() = findViewById(R.id.tv_income)
val Activity.tv_expend: TextView get() = findViewById(R.id.tv_expend)
val Activity.refresh: SmartRefreshLayout get() = findViewById(R.id.refresh)
val Activity.rv_month_bill: SwipeRecyclerView get() = findViewById(R.id.rv_month_bill)
val Activity.ll_month_no_bill: RelativeLayout get() = findViewById(R.id.ll_month_no_bill)
