/*
 * Robolectric tests for the calendar diary screen, reached through the home screen's iv_rj button.
 * The helpers find a month's page in the CalendarView pager by matching its day labels against
 * DateUtils.monthDays. They then locate a day's cell by its index in that grid and read the cell's
 * diary mark, the resource behind its day background, and the diary adapter's contents. write
 * opens the diary dialog, types the text, presses the positive button and settles, so each check
 * after it sees the saved list. The first test covers saving, the five-a-day limit, editing, other
 * months and reloading. The second covers future days and grey days of neighbouring months.
 */
package com.lxwd.qr.ewmkst

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.diary.main.calendar.utils.DateUtils
import com.zentano.mnnnbb.dadlsegs.CalendarDiaryActivity
import com.zentano.mnnnbb.dadlsegs.DiaryAdapter
import com.zentano.mnnnbb.dadlsegs.awiajeskg.CalendarView
import com.zentano.mnnnbb.dadlsegs.awiajeskg.MonthLayout
import com.zentano.mnnnbb.homedsfsg.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DiaryTest {
    /**
     * Read as year at index 0 and month at index 1, which is the layout that page, cell and month
     * take.
     */
    private val today = DateUtils.today()

    /**
     * Goes in from the home screen, as a user would. Screen.start is given the intent that the
     * iv_rj click started, and the cast fails if that button opens any other screen.
     */
    private fun open(): CalendarDiaryActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screen.settle()
        home.findViewById<View>(R.id.iv_rj).performClick()
        return Screen.start(shadowOf(home).nextStartedActivity) as CalendarDiaryActivity
    }

    /**
     * Adds shift to the pager position counted from 1900/1 and converts back. Any carry into
     * another year is therefore left to DateUtils and not done here.
     */
    private fun month(shift: Int) = DateUtils.positionToDate(DateUtils.dateToPosition(today[0], today[1], 1900, 1) + shift, 1900, 1)

    /** The page of month [y, m]: the one whose cells show that month's grid. */
    private fun CalendarDiaryActivity.page(year: Int, month: Int): MonthLayout {
        val pager = findViewById<CalendarView>(R.id.calendarView)
        // Each label is the day number of one grid entry, grey days included. The whole sequence
        // tells months apart even where single numbers repeat, and first throws if no child page
        // shows that grid.
        val grid = DateUtils.monthDays(year, month).map { it.date[2].toString() }
        return (0 until pager.childCount).map { pager.getChildAt(it) as MonthLayout }
            .first { page -> (0 until page.childCount).map { page.getChildAt(it).findViewById<TextView>(R.id.tv_day).text.toString() } == grid }
    }

    /** The cell of [y, m, d] on the page of month [y, m]. */
    private fun CalendarDiaryActivity.cell(date: IntArray) =
        page(date[0], date[1]).getChildAt(DateUtils.monthDays(date[0], date[1]).indexOfFirst { it.type == 1 && it.date.contentEquals(date) })

    /**
     * The day's diary-mark visibility, which the tests expect to be VISIBLE once the day has a
     * diary and INVISIBLE before.
     */
    private fun CalendarDiaryActivity.mark(date: IntArray) = cell(date).findViewById<View>(R.id.tv_diary_mark).visibility

    /**
     * Null when the day label has no background, otherwise the drawable resource it was created
     * from, so the selection can be compared with R.drawable.bg_day_selected.
     */
    private fun CalendarDiaryActivity.highlight(date: IntArray) = cell(date).findViewById<View>(R.id.tv_day).background?.let { shadowOf(it).createdFromResId }

    private fun CalendarDiaryActivity.listed() = (findViewById<RecyclerView>(R.id.rcv_diary).adapter as DiaryAdapter).data.map { it.content }

    /**
     * By default the tap is the add button. A caller can pass another tap, such as a click on a
     * listed item, to reuse the same dialog for editing. The latest dialog must be an AlertDialog
     * or the cast fails.
     */
    private fun CalendarDiaryActivity.write(text: String, tap: () -> Unit = { findViewById<View>(R.id.iv_add).performClick() }) {
        tap()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.et_diary).setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screen.settle(0)
    }

    @Test
    fun diariesMarkTheirDaysFollowTheChosenDayAndLast() {
        val diary = open()
        assertEquals("${today[0]}年${today[1]}月", diary.findViewById<TextView>(R.id.tv_solar).text)
        assertEquals(R.drawable.bg_day_selected, diary.highlight(today))
        assertEquals(View.INVISIBLE, diary.mark(today))
        assertEquals(emptyList<String>(), diary.listed())

        for (i in 1..5) diary.write("日记$i")
        assertEquals((1..5).map { "日记$it" }, diary.listed())
        assertEquals(View.VISIBLE, diary.mark(today))
        // Clearing the dialog record means the null check below proves that the sixth tap opened
        // no dialog, rather than seeing the last one still recorded.
        ShadowDialog.reset()
        diary.findViewById<View>(R.id.iv_add).performClick()
        assertEquals("同一天内，最多可写5篇日记", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        // a listed diary is edited where it stands
        diary.write("日记三改") { diary.findViewById<RecyclerView>(R.id.rcv_diary).findViewHolderForAdapterPosition(2)!!.itemView.performClick() }
        assertEquals(listOf("日记1", "日记2", "日记三改", "日记4", "日记5"), diary.listed())

        // the left arrow shows last month; a day there lists its own diaries
        diary.findViewById<View>(R.id.iv_left).performClick()
        val last = month(-1)
        assertEquals("${last[0]}年${last[1]}月", diary.findViewById<TextView>(R.id.tv_solar).text)
        val day = intArrayOf(last[0], last[1], 15)
        diary.cell(day).performClick()
        assertEquals(emptyList<String>(), diary.listed())
        diary.write("上月十五")
        assertEquals(listOf("上月十五"), diary.listed())
        assertEquals(View.VISIBLE, diary.mark(day))

        // A fresh activity built directly, without the home screen, still lists today's five
        // diaries and marks today, so saved diaries outlive the first instance. The diary from
        // last month is not in this list.
        val again = Robolectric.buildActivity(CalendarDiaryActivity::class.java).setup().get()
        assertEquals(5, again.listed().size)
        assertEquals(View.VISIBLE, again.mark(today))
    }

    @Test
    fun futureDaysAreRefusedAndGreyDaysChangeMonth() {
        val diary = open()
        val pager = diary.findViewById<CalendarView>(R.id.calendarView)
        val start = pager.currentItem
        diary.findViewById<View>(R.id.iv_right).performClick()
        val next = month(1)
        // Day 1 of next month is always after today, so the tap must be refused.
        val future = diary.cell(intArrayOf(next[0], next[1], 1))
        future.performClick()
        assertEquals("大于当前时间不可点击", ShadowToast.getTextOfLatestToast())
        // A refused day is not selected, so its label gets no background.
        assertNull(future.findViewById<View>(R.id.tv_day).background)

        diary.findViewById<View>(R.id.iv_left).performClick()
        assertEquals(start, pager.currentItem)
        // a grey day of the previous or next month pages there and lists that day
        val page = diary.page(today[0], today[1])
        val days = DateUtils.monthDays(today[0], today[1])
        // Picks the first leading grey day (type 0) if there is one, otherwise the last cell when
        // it is a trailing grey day (type 2). first throws if the grid has neither.
        val grey = days.indices.first { days[it].type == 0 || (days[it].type == 2 && it == days.size - 1) }
        page.getChildAt(grey).performClick()
        // A leading grey day must page back one month, and a trailing one forward one month, from
        // the start position.
        assertEquals(if (days[grey].type == 0) start - 1 else start + 1, pager.currentItem)
        // the tapped day is the one highlighted, on its own month's page, also after a diary is saved
        val tapped = days[grey].date
        assertEquals(R.drawable.bg_day_selected, diary.highlight(tapped))
        diary.write("灰色日")
        assertEquals(R.drawable.bg_day_selected, diary.highlight(tapped))
        assertNull(diary.highlight(today))
    }
}
