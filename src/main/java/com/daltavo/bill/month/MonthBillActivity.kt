/*
 * Shows one month of bills read from BillStore as a flat list of day headers, each followed by
 * that day's bills, together with the month's income and expense totals. It also offers a pull-up
 * to jump to an earlier month, a month picker, adding or opening a bill, and swipe-to-delete.
 * initView sets currentMonth from the device clock, builds the swipe menu and adapter, and binds
 * that month. refreshBillList finds the stored entry for currentMonth and hands it to
 * bindMonthData, which refills billItems in place. The two slide flags tell bindMonthData which
 * entry animation to play.
 */
package com.daltavo.bill.month

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import com.lxwd.qr.ewmkst.R
import com.zentano.mnnnbb.bssdserg.BaseActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuItem
import app.feature.bill.dialog.store.BillStore
import app.feature.bill.dialog.model.BillListEntry
import app.feature.bill.dialog.model.HomeBillBean
import app.feature.bill.dialog.model.DayBillWrapper
import common.util.kit.ClickHelper
import common.util.kit.SharedPrefs
import common.util.kit.ViewHelper
import common.dialog.kit.show
import common.dialog.kit.showGuide
import kotlinx.android.synthetic.main.act_month_bill.*
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 月账单页面
 */
class MonthBillActivity : BaseActivity() {

    private var adapter: BillListAdapter? = null
    /**
     * Read by bindMonthData to choose an entry animation: slideUpPending slides the list in from
     * below, slideDownPending drops it in from above.
     */
    var slideUpPending = false
    var slideDownPending = false

    /** 当前显示月份，格式"yyyy-MM" */
    var currentMonth = ""

    /** 前一月/后一月，格式"yyyy-MM" */
    private var previousMonth = ""
    private var nextMonth = ""

    /**
     * The same list object is handed to BillListAdapter and is only ever cleared and refilled, so
     * the adapter sees every change after notifyDataSetChanged. Item clicks index into it by
     * adapter position.
     */
    val billItems = mutableListOf<BillListEntry>()

    public override fun getLayoutId() = R.layout.act_month_bill

    public override fun initData() {
        refresh.setOnMultiListener(object : SimpleMultiListener() {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                show(this@MonthBillActivity, BillLoadedAction(this@MonthBillActivity))
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
        // With auto load-more off, scrolling to the bottom does not jump months; only an explicit
        // pull-up does.
        refresh.setEnableAutoLoadMore(false)
        refresh.setOnLoadMoreListener { refreshLayout ->
            onMonthDataLoaded(refreshLayout)
        }

        adapter?.setOnItemClick { position ->
            val item = billItems[position]
            // Entries whose getBillDate is null ignore the click; only the rest open
            // BillDetailLauncher.
            if (item.getBillDate() != null) {
                show(this@MonthBillActivity, BillDetailLauncher(item, this@MonthBillActivity))
            }
        }


        ClickHelper.bindClick(iv_append_bill, object : ClickHelper.OnClickListener {
            override fun onClick() {
                show(this@MonthBillActivity, OpenDetailAction(this@MonthBillActivity))
            }
        })
        ClickHelper.bindClick(ll_month_choose, object : ClickHelper.OnClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@MonthBillActivity,"chooseMonth");
                show(this@MonthBillActivity, MonthPickerAction(this@MonthBillActivity))
            }
        })
    }

    public override fun initView(savedInstanceState: Bundle?) {
        // onResume shows the guide and clears this flag, so the guide appears once after each
        // initView run.
        SharedPrefs.put("isFirst3", true)
        ViewHelper.fitStatusBar(this, rl_account_top)

        //默认获取当前所在月份的信息
        val cal = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM")
        currentMonth = format.format(cal.time)
        val current = currentMonth.split("-")
        tv_year.setText(current[0])
        tv_month.setText(current[1])

        // Both neighbours are derived from the clock here, then replaced by the stored
        // prevMonth/nextMonth whenever bindMonthData runs.
        val caldate = Calendar.getInstance()
        caldate.add(Calendar.MONTH, -1)
        previousMonth = format.format(caldate.time)

        val caldate2 = Calendar.getInstance()
        caldate2.add(Calendar.MONTH, 1)
        nextMonth = format.format(caldate2.time)
        Log.d("hahah", previousMonth + "...." + nextMonth)

        //RecyclerView设置为列表
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_month_bill.layoutManager = layoutManager

        //设置侧滑菜单，设置菜单点击监听
        rv_month_bill.setSwipeMenuCreator { leftMenu, rightMenu, viewType ->
            createSwipeMenu(leftMenu, rightMenu, viewType)
        }
        rv_month_bill.setOnItemMenuClickListener { menuBridge, adapterPosition ->
            onDeleteBillClick(menuBridge, adapterPosition)
        }

        //为列表设置adapter
        adapter = BillListAdapter(billItems)
        rv_month_bill.setAdapter(adapter)

        //显示本月账单
        refreshBillList()
    }

    /** 判断nowDate是否在compareDate之前 */
    fun isBeforeMonth(nowDate: String, compareDate: String): Boolean {
        // Each string parses to the first instant of its month. For example, "2023-12" vs
        // "2024-01" gives true, while equal months give false. Any parse failure also returns
        // false.
        val format = SimpleDateFormat("yyyy-MM")
        try {
            val nowDateDate = format.parse(nowDate)
            val compareDateDate = format.parse(compareDate)
            return nowDateDate.before(compareDateDate)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Every stored entry whose date equals currentMonth is bound in turn; because bindMonthData
     * clears first, the last match is what remains. Both refresh states are always finished so the
     * header or footer stops spinning.
     */
    fun refreshBillList() {

        val list: List<DayBillWrapper>? = BillStore.instance.getList("billInfoList")
        var isFind = false
        if (list != null) {
            for (bean in list) {
                if (bean.date == currentMonth) {
                    //显示这个月的账单
                    val homeBill = bean.homeBillBean!!
                    bindMonthData(homeBill)
                    isFind = true
                }

            }
        } else {
            tv_income.text = "0"
            tv_expend.text = "0"
        }

        //没有本月数据，刷新页面显示无数据
        if (!isFind) {
            rv_month_bill.removeAllViews()
            rv_month_bill.visibility = View.GONE
            ll_month_no_bill.visibility = View.VISIBLE
            tv_income.text = "0"
            tv_expend.text = "0"

        }
        //刷新完成
        refresh.finishRefresh()
        refresh.finishLoadMore()
    }

    /** 显示更早月份的账单 */
    private fun onMonthDataLoaded(refreshLayout: RefreshLayout) {
        // The month found below is bound with the slide-up animation, so the older month enters
        // from the bottom.
        slideDownPending = false
        slideUpPending = true

        val list: List<DayBillWrapper>? = BillStore.instance.getList("billInfoList")
        var newCurrentMonth = currentMonth
        if (list != null) {
            for (bean in list) {
                if (bean.date != currentMonth) {
                    // Keeps the last earlier month met in list order, so the month chosen depends
                    // on how BillStore orders the list. Dates isBeforeMonth cannot parse are
                    // never chosen.
                    if (isBeforeMonth(bean.date,currentMonth)) newCurrentMonth = bean.date
                }

            }

            // newCurrentMonth is still currentMonth when no earlier month exists; then the load
            // ends without a reload.
            if (newCurrentMonth != currentMonth) {
                //切换到找到的月份
                currentMonth = newCurrentMonth
                val current = currentMonth.split("-")
                tv_year.setText(current[0])
                tv_month.setText(current[1])
                // This refreshes the list and also finishes the refresh and load-more states.
                refreshBillList()
            } else {
                //结束刷新和加载
                refresh.finishRefresh()
                refresh.finishLoadMore()
            }
        } else {
            // With no stored data at all, the empty view is shown and the load is ended.
            tv_income.text = "0"
            tv_expend.text = "0"
            rv_month_bill.visibility = View.GONE
            ll_month_no_bill.visibility = View.VISIBLE
            refresh.finishRefresh()
            refresh.finishLoadMore()
        }

    }

    /** 删除账单 */
    private fun onDeleteBillClick(menuBridge: SwipeMenuBridge, adapterPosition: Int) {
        // The menu is closed before BillSectionUpdater receives the adapter position of the swiped
        // row.
        menuBridge.closeMenu()
        MobclickAgent.onEvent(this,"deleteBill");
        show(this@MonthBillActivity, BillSectionUpdater(this@MonthBillActivity, adapterPosition))

    }

    /** 创建删除菜单 */
    private fun createSwipeMenu(leftMenu: SwipeMenu?, rightMenu: SwipeMenu?, viewType: Int) {
        MobclickAgent.onEvent(this,"deleteBill")
        val deleteItem = SwipeMenuItem(this)
        deleteItem.setBackgroundColor(resources.getColor(R.color.delete_red))
        deleteItem.setText("删除")
        deleteItem.setTextColor(resources.getColor(R.color.white))
        deleteItem.setWidth(dpToPx(67f))
        deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        // Only a right-hand menu is filled; the !! throws if the library passes null.
        rightMenu!!.addMenuItem(deleteItem)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning with request code 100 rebinds the current month with both flags cleared, so no
        // animation plays.
        if (requestCode == 100) {
            slideDownPending = false
            slideUpPending = false
            refreshBillList()
        }
    }

    fun dpToPx(dp: Float): Int {
        // Uses the system display density, not the activity's. Adding 0.5 rounds to nearest: 67dp
        // at density 2.75 gives 184.25 + 0.5 = 184.75, which truncates to 184.
        val scale = Resources.getSystem().displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    override fun onResume() {
        super.onResume()
        if (SharedPrefs.getBoolean("isFirst3")) {//仅第一次进来时弹出
            SharedPrefs.put("isFirst3", false)
            showGuide(fl_bill)
        }
    }


    /** 绑定并显示账单数据 */
    fun bindMonthData(homeBillBean: HomeBillBean) {

        // removeAllViews detaches the old rows before the rebind.
        billItems.clear()
        rv_month_bill.removeAllViews()

        // Zero totals printed as "0.0" or "0.00" are shown as "0". Text size shrinks with string
        // length: up to 8 characters ("12345.67") uses 25, 9–10 characters ("123456.78") uses 19,
        // and longer strings use 16.
        tv_income.text = if (homeBillBean.totalIncome.toString() == "0.0" || homeBillBean.totalIncome.toString() == "0.00") "0" else homeBillBean.totalIncome.toString()
        if (homeBillBean.totalIncome.toString().length > 10) {
            tv_income.setTextSize(16f)
        } else if (homeBillBean.totalIncome.toString().length > 8) {
            tv_income.setTextSize(19f)
        } else {
            tv_income.setTextSize(25f)
        }

        tv_expend.text = if (homeBillBean.totalExpend.toString().equals("0.0") || homeBillBean.totalExpend.toString().equals("0.00")) "0" else homeBillBean.totalExpend.toString()
        if (homeBillBean.totalExpend.toString().length > 10) {
            tv_expend.setTextSize(16f)
        } else if (homeBillBean.totalExpend.toString().length > 8) {
            tv_expend.setTextSize(19f)
        } else {
            tv_expend.setTextSize(25f)
        }

        // A missing neighbour month becomes an empty string.
        previousMonth = homeBillBean.prevMonth.orEmpty()
        nextMonth = homeBillBean.nextMonth.orEmpty()

        //增设本周期账单列表

        if (homeBillBean.dailyBills!!.isNotEmpty()) {
            for (dateBill in homeBillBean.dailyBills!!) {
                billItems.add(BillListEntry(true, dateBill))
                val bills = dateBill.bills
                if (bills != null && bills.isNotEmpty()) {
                    for (bill in bills) {
                        billItems.add(BillListEntry(bill))
                    }
                }
            }
        }

        //根据有无数据切换列表和空页面
        if (billItems.size > 0) {
            rv_month_bill.visibility = View.VISIBLE
            ll_month_no_bill.visibility = View.GONE
        } else {
            rv_month_bill.visibility = View.GONE
            ll_month_no_bill.visibility = View.VISIBLE
        }
        adapter!!.notifyDataSetChanged()

        rv_month_bill.measure(0, 0)
        rv_month_bill.getMeasuredHeight()
        val metric = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metric)
        // The slide-up starts this far below its resting place, which is the screen height minus
        // 300px.
        var height: Int = metric.heightPixels - 300
        // While the list drops 1000px from above over 400ms, pulling is disabled and the header
        // and footer are collapsed to 0. The end listener restores them to 100 and re-enables both
        // gestures.
        if (slideDownPending) {
            refresh.setEnableRefresh(false)
            refresh.setEnableLoadMore(false)
            refresh.setHeaderHeight(0f)
            refresh.setFooterHeight(0f)

            val animation = TranslateAnimation(0f, 0f, -1000f, 0f)
            animation.duration = 400
            animation.isFillEnabled = true
            animation.fillAfter = true
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    refresh.setEnableRefresh(true)
                    refresh.setEnableLoadMore(true)
                    refresh.setHeaderHeight(100f)
                    refresh.setFooterHeight(100f)
                }
            })
            rv_month_bill.setAnimation(animation)
            // setAnimation plus startNow starts the animation on the list's next draw. Scrolling
            // to the top shows the first day as it arrives.
            animation.startNow()
            rv_month_bill.scrollToPosition(0)
        }
        // This only disables and re-enables the gestures; header and footer heights are left
        // unchanged here.
        if (slideUpPending) {
            refresh.setEnableRefresh(false)
            refresh.setEnableLoadMore(false)
            val animation = TranslateAnimation(0f, 0f, height.toFloat(), 0f)
            animation.duration = 400
            animation.isFillEnabled = true
            animation.fillAfter = true
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    refresh.setEnableLoadMore(true)
                    refresh.setEnableRefresh(true)
                }
            })
            rv_month_bill.setAnimation(animation)
            animation.startNow()
            rv_month_bill.scrollToPosition(0)
        }
    }

}
