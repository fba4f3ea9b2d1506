/*
 * Robolectric tests that drive the bill screens as a user would. They open the month list from the
 * home screen, add bills through the entry screen's options, keypad and date picker, then read the
 * list back as text lines. monthBill reaches MonthBillActivity, add fills a started
 * BillEntryActivity through enter, and rows lays the list out so every holder exists. The tests
 * check totals, day grouping and order, reloading in a new activity, amount checks, editing and
 * deleting from the detail screen, swipe deletion and month switching. All dates are built from
 * today, so the data falls in this month and last month.
 */
package com.lxwd.qr.ewmkst

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.animation.Transformation
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.feature.bill.dialog.model.BillRecord
import com.daltavo.app.ui.BillEntryActivity
import com.daltavo.bill.month.BillDetailActivity
import com.daltavo.bill.month.MonthBillActivity
import com.zentano.mnnnbb.homedsfsg.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class BillTest {
    private val today = LocalDate.now()
    /**
     * The first seven characters of an ISO date are its "yyyy-MM" month.
     */
    private val thisMonth = today.toString().substring(0, 7)
    /**
     * minusMonths crosses year ends, so in January this is December of the year before.
     */
    private val lastMonth = today.minusMonths(1).toString().substring(0, 7)

    /**
     * Starts at MainActivity so the path through the home screen's iv_jz button is covered. It
     * returns the activity Screen.start builds from the intent the home screen tried to start.
     */
    private fun monthBill(): MonthBillActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screen.settle()
        home.findViewById<View>(R.id.iv_jz).performClick()
        return Screen.start(shadowOf(home).nextStartedActivity) as MonthBillActivity
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.tapText(parent: Int, label: String) {
        // Depth-first search in child order that returns the first TextView whose text equals the
        // label, such as keypad key 8 or option 支出.
        fun find(group: ViewGroup): View? = (0 until group.childCount).map { group.getChildAt(it) }.firstNotNullOfOrNull {
            if (it is TextView && it.text == label) it else if (it is ViewGroup) find(it) else null
        }
        // The !! makes a missing label fail the test right here.
        find(findViewById(parent))!!.performClick()
    }

    /** Fills the entry screen like a user and taps 完成 until it closes; returns the screen. */
    private fun BillEntryActivity.enter(type: String?, category: String?, keys: String?, date: String?, remark: String?): BillEntryActivity {
        type?.let { tapText(R.id.rg_bill_type, it) }
        category?.let { tapText(R.id.rg_category, it) }
        // Taps one key per character, so "12+3" presses 1, 2, + and 3.
        keys?.forEach { tapText(R.id.ll_keypad, it.toString()) }
        date?.let { d ->
            findViewById<View>(R.id.tv_date).performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            val day = LocalDate.parse(d)
            // DatePickerDialog months count from zero, hence monthValue - 1.
            picker.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            Screen.settle(0)
        }
        remark?.let { findViewById<TextView>(R.id.et_remarks).text = it }
        // While an expression is pending the finish key reads "=", and a tap only evaluates it.
        // With keys 12+3, one tap shows 15 and turns the key back to 完成, and the next tap saves.
        if (text(R.id.tv_finish) == "=") findViewById<View>(R.id.tv_finish).performClick()
        // With a plain number the key already reads 完成, so this single tap saves.
        findViewById<View>(R.id.tv_finish).performClick()
        return this
    }

    /**
     * Starts the entry screen from the month list's add button, fills and saves a bill, then hands
     * a cancelled result with no data back to the month list. The list checks that follow rely on
     * the month screen showing the saved bills after this result.
     */
    private fun MonthBillActivity.add(type: String, category: String, keys: String, date: String, remark: String = "") {
        findViewById<View>(R.id.iv_append_bill).performClick()
        val started = shadowOf(this).nextStartedActivityForResult
        val entry = (Screen.start(started.intent) as BillEntryActivity).enter(type, category, keys, date, remark)
        // isFinishing shows that the taps in enter were accepted and closed the screen.
        assertTrue(entry.isFinishing)
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
    }

    /** The list as lines: day rows "date|totals", bill rows "name amount". */
    private fun MonthBillActivity.rows(): List<String> {
        val list = findViewById<RecyclerView>(R.id.rv_month_bill)
        // Measures and lays out a tall list so every row gets a holder; without a layout pass,
        // findViewHolderForAdapterPosition returns null for rows not yet bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.adapter!!.itemCount).map { position ->
            val view = list.findViewHolderForAdapterPosition(position)!!.itemView
            // A row that has tv_day_date is read as a day row and any other row as a bill row. For
            // example, the 2nd reads "yyyy-MM-02|收入：100  支出：8.5".
            view.findViewById<TextView>(R.id.tv_day_date)?.let { "${it.text}|${view.findViewById<TextView>(R.id.tv_day_total).text}" }
                ?: "${view.findViewById<TextView>(R.id.tv_bill_name).text} ${view.findViewById<TextView>(R.id.tv_bill_amount).text}"
        }
    }

    /**
     * Three bills this month and one last month. The 1st has a 12+3 = 15 expense, and the 2nd has
     * an 8.5 expense and 100 income, so this month's income is 100 and its expense is 15 + 8.5 =
     * 23.5.
     */
    private fun MonthBillActivity.addFourBills() {
        add("支出", "餐饮", "12+3", "$thisMonth-01", "午饭")
        add("支出", "交通", "8.5", "$thisMonth-02")
        add("收入", "工资", "100", "$thisMonth-02")
        // This last-month bill must stay out of this month's list and totals.
        add("支出", "购物", "30", "$lastMonth-15")
    }

    /**
     * Covers the empty state and first-use guide, the four added bills as rows and totals, and the
     * same rows read by a freshly built MonthBillActivity.
     */
    @Test
    fun monthListShowsAddedBillsByDayAndLastsAcrossRestarts() {
        val bills = monthBill()
        assertEquals(View.VISIBLE, bills.findViewById<View>(R.id.ll_month_no_bill).visibility)
        // On first use a guide layer with id tv_guide covers the screen, and tapping it removes
        // it.
        val guide = bills.findViewById<View>(R.id.tv_guide)
        assertNotNull(guide)
        guide.performClick()
        assertNull(bills.findViewById<View>(R.id.tv_guide))

        bills.addFourBills()
        assertEquals("100", bills.text(R.id.tv_income))
        assertEquals("23.5", bills.text(R.id.tv_expend))
        // Newest day first, each header before its bills; the 1st shows the computed 15, and a day
        // with no income shows 0.
        val expected = listOf("$thisMonth-02|收入：100  支出：8.5", "工资 +100", "交通 -8.5", "$thisMonth-01|收入：0  支出：15", "餐饮 -15")
        assertEquals(expected, bills.rows())
        assertEquals(View.GONE, bills.findViewById<View>(R.id.ll_month_no_bill).visibility)

        // a new start of the screen reads the same bills back
        val again = Robolectric.buildActivity(MonthBillActivity::class.java).setup().get()
        // A new activity shows the same lines, so the bills were stored and not only kept in the
        // first activity.
        assertEquals(expected, again.rows())
        assertEquals("23.5", again.text(R.id.tv_expend))
    }

    /**
     * Checks that an amount of zero or less is refused and that a pending expression is computed
     * before saving.
     */
    @Test
    fun amountMustBeAboveZeroAndExpressionsComputeFirst() {
        val entry = Robolectric.buildActivity(BillEntryActivity::class.java).setup().get()
        // Finishing with no amount is refused with a toast.
        entry.findViewById<View>(R.id.tv_finish).performClick()
        assertEquals("输入金额必须大于0~", ShadowToast.getTextOfLatestToast())
        "3-5".forEach { entry.tapText(R.id.ll_keypad, it.toString()) }
        // An operator in the input turns the finish key into =.
        assertEquals("=", entry.text(R.id.tv_finish))
        entry.findViewById<View>(R.id.tv_finish).performClick()
        // 3 - 5 evaluates to -2 and shows as the amount.
        assertEquals("-2", entry.text(R.id.tv_amount))
        assertEquals("完成", entry.text(R.id.tv_finish))
        // Clears the recorded toasts so the next check can only pass on a new toast with the same
        // text.
        ShadowToast.reset()
        entry.findViewById<View>(R.id.tv_finish).performClick()
        // A negative amount is refused like zero, and the screen stays open.
        assertEquals("输入金额必须大于0~", ShadowToast.getTextOfLatestToast())
        assertTrue(!entry.isFinishing)
    }

    /**
     * rows() lays the list out first so the holder at this position exists. The click must start
     * the detail screen for result with request code 100.
     */
    private fun MonthBillActivity.openDetail(position: Int): Pair<Intent, BillDetailActivity> {
        rows()
        findViewById<RecyclerView>(R.id.rv_month_bill).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(100, started.requestCode)
        return started.intent to Screen.start(started.intent) as BillDetailActivity
    }

    /**
     * Opens the entry screen in mode 2 from the detail's edit button, enters the new values, then
     * passes the entry's own result code and data back to the detail screen.
     */
    private fun BillDetailActivity.edit(keys: String?, date: String?, type: String? = null) {
        findViewById<View>(R.id.tv_edit).performClick()
        val started = shadowOf(this).nextStartedActivityForResult
        val entry = Screen.start(started.intent) as BillEntryActivity
        assertEquals(2, entry.mode)
        // Clears the old amount with one 删 tap per shown character: 8.5 has three characters, so
        // three taps empty it before 20 is typed.
        if (keys != null) repeat(entry.text(R.id.tv_amount).length) { entry.tapText(R.id.ll_keypad, "删") }
        entry.enter(type, null, keys, date, null)
        assertTrue(entry.isFinishing)
        // Unlike add, the real result is passed on, so the detail screen can show the edited
        // values.
        shadowOf(this).receiveResult(started.intent, shadowOf(entry).resultCode, shadowOf(entry).resultIntent)
    }

    /**
     * Covers editing one bill's amount, type and date from the detail screen, then deleting it
     * through the confirm dialog.
     */
    @Test
    fun detailEditsInPlaceMovesToAnotherMonthAndDeletes() {
        val bills = monthBill()
        bills.addFourBills()
        // Position 2 is 交通 -8.5, because row 0 is the header of the 2nd and row 1 is 工资.
        val (launch, detail) = bills.openDetail(2)
        assertEquals("交通", launch.getStringExtra("billName"))
        assertEquals("8.5", detail.text(R.id.tv_detail_amount))

        detail.edit("20", null)
        assertEquals("20", detail.text(R.id.tv_detail_amount))
        // The detail's own intent carries the new amount, which may be stored as a Serializable or
        // a String extra; toString lets either compare to "20".
        assertEquals("20", (detail.intent.getSerializableExtra("billAmount") ?: detail.intent.getStringExtra("billAmount")).toString())
        shadowOf(bills).receiveResult(launch, Activity.RESULT_OK, null)
        // Expense is 15 + 20 = 35, shown as 35.0.
        assertEquals("35.0", bills.text(R.id.tv_expend))
        assertEquals("交通 -20", bills.rows()[2])

        // a type change moves the amount to the other type's totals
        detail.edit(null, null, "收入")
        shadowOf(bills).receiveResult(launch, Activity.RESULT_OK, null)
        // Switching 交通 20 to income gives income 100 + 20 = 120 and expense 35 - 20 = 15.0,
        // leaving the 2nd with no expense.
        assertEquals("120", bills.text(R.id.tv_income))
        assertEquals("15.0", bills.text(R.id.tv_expend))
        assertEquals("$thisMonth-02|收入：120  支出：0.0", bills.rows()[0])

        // Redating the bill to last month removes it from this month's list and totals, so the 2nd
        // keeps only 工资.
        detail.edit(null, "$lastMonth-20")
        assertEquals("$lastMonth-20", detail.text(R.id.tv_detail_date))
        shadowOf(bills).receiveResult(launch, Activity.RESULT_OK, null)
        assertEquals("15.0", bills.text(R.id.tv_expend))
        assertEquals(listOf("$thisMonth-02|收入：100  支出：0.0", "工资 +100", "$thisMonth-01|收入：0  支出：15", "餐饮 -15"), bills.rows())

        // delete from the detail, through the confirm dialog
        detail.findViewById<View>(R.id.tv_delete).performClick()
        // The confirm dialog has its own tv_delete, and the first click above only opened the
        // dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
        assertTrue(detail.isFinishing)
        // Last month is checked because the deleted bill was dated there; only 购物 -30 must remain.
        bills.findViewById<View>(R.id.ll_month_choose).performClick()
        pickMonth(lastMonth)
        assertEquals(listOf("$lastMonth-15|收入：0  支出：30", "购物 -30"), bills.rows())
        assertEquals("30", bills.text(R.id.tv_expend))
    }

    /**
     * Collects every NumberPicker in the dialog's view tree in layout order, taking the first as
     * the year wheel and the second as the month wheel.
     */
    private fun pickMonth(month: String) {
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        val wheels = mutableListOf<NumberPicker>()
        fun collect(v: View) { if (v is NumberPicker) wheels.add(v) else if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) } }
        collect(dialog.window!!.decorView)
        // In "yyyy-MM" the year is characters 0 to 3 and the month starts at 5, and toInt drops a
        // leading zero.
        wheels[0].value = month.substring(0, 4).toInt()
        wheels[1].value = month.substring(5).toInt()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screen.settle(0)
    }

    /**
     * Covers deleting a single bill and a whole day through the list's right swipe menu.
     */
    @Test
    fun swipeMenuDeletesABillOrAWholeDay() {
        val bills = monthBill()
        bills.addFourBills()
        val list = bills.findViewById<com.yanzhenjie.recyclerview.SwipeRecyclerView>(R.id.rv_month_bill)
        fun swipeDelete(position: Int) {
            bills.rows()
            // Opens the right menu, then advances the main looper one second so the opening
            // animation finishes.
            list.smoothOpenRightMenu(position)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val item = list.findViewHolderForAdapterPosition(position)!!.itemView as ViewGroup
            fun find(v: View): View? = if (v is TextView && v.text == "删除") v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            // The let returns item, so the search starts at the row's own view.
            var menu = find(list.getChildAt(0).rootView.findViewById<View>(R.id.rv_month_bill).let { item })!!
            // The label itself may have no click listener, so this climbs to the nearest ancestor
            // that has one.
            while (!menu.hasOnClickListeners()) menu = menu.parent as View
            menu.performClick()
        }
        swipeDelete(1) // 工资 +100
        // Removing the only income of the 2nd brings the month's income to 0, and the day row
        // stays because 交通 is still there.
        assertEquals("0", bills.text(R.id.tv_income))
        assertEquals("$thisMonth-02|收入：0  支出：8.5", bills.rows()[0])
        swipeDelete(0) // the whole day of the 2nd
        // Deleting the day row removes both of its bills, so expense drops by 8.5 to 15.0.
        assertEquals("15.0", bills.text(R.id.tv_expend))
        assertEquals(listOf("$thisMonth-01|收入：0  支出：15", "餐饮 -15"), bills.rows())
    }

    /**
     * Covers switching months with the picker dialog and with pull-down and pull-up gestures.
     */
    @Test
    fun monthsChangeByPickerAndByPulling() {
        val bills = monthBill()
        bills.addFourBills()
        bills.findViewById<View>(R.id.ll_month_choose).performClick()
        pickMonth(lastMonth)
        // tv_month shows only the month part of "yyyy-MM", leading zero included.
        assertEquals(lastMonth.substring(5), bills.text(R.id.tv_month))
        assertEquals("30", bills.text(R.id.tv_expend))

        // pulling down goes to the next listed month, pulling up to an earlier one
        val refresh = bills.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refresh)
        // autoRefresh returns true when a refresh starts, and the looper then runs three seconds
        // so the animation and month change complete.
        assertTrue(refresh.autoRefresh())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(thisMonth, bills.currentMonth)
        assertEquals("23.5", bills.text(R.id.tv_expend))
        // pulling stays off until the list's slide-in ends: run its last frame
        bills.findViewById<View>(R.id.rv_month_bill).animation.getTransformation(SystemClock.uptimeMillis(), Transformation())
        assertTrue(refresh.autoLoadMore())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Pulling up from this month goes back to last month, the only earlier month with bills.
        assertEquals(lastMonth, bills.currentMonth)
    }
}
