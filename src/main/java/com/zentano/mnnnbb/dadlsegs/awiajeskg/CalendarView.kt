/*
 * A ViewPager whose page positions map to months through DateUtils, with year 1900 and month 1 as
 * the origin. refreshView installs an adapter whose pages are MonthLayouts, each filled with that
 * position's days, then jumps to startMonth. Live pages are kept by position so refreshCalendar
 * can refill them in place. All pages share one AttrsBean, so a new initDate shows on each page
 * once that page is filled again. Page changes are reported with the position and the month
 * derived from it.
 */
package com.zentano.mnnnbb.dadlsegs.awiajeskg

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.diary.main.calendar.bean.AttrsBean
import app.diary.main.calendar.bean.DateBean
import app.diary.main.calendar.utils.DateUtils

/** Pages of MonthLayout, one a month, the page position counting months from 1900-01. */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    fun interface OnSingleChooseListener {
        fun onDayChosen(view: View, day: DateBean)
    }

    private val attrsBean = AttrsBean()
    /**
     * Holds only pages the adapter currently holds: instantiateItem adds them and destroyItem
     * removes them, so refreshCalendar refills just these and later pages are filled when built.
     */
    private val pages = mutableMapOf<Int, MonthLayout>()
    private var singleChooseListener: OnSingleChooseListener? = null
    private var pagerChangeListener: ((Int, IntArray) -> Unit)? = null
    /**
     * Starts as today, and only its first two values, year and month, are read in refreshView.
     */
    private var startMonth = DateUtils.today()

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Gives the listener both the raw position and the month DateUtils derives from
                // it, using the same origin as dateToPosition.
                pagerChangeListener?.invoke(position, DateUtils.positionToDate(position, 1900, 1))
            }
        })
    }

    fun setOnSingleChooseListener(listener: OnSingleChooseListener) {
        singleChooseListener = listener
    }

    /**
     * Nothing in this class calls the listener; it is only stored and handed out here, for code
     * that reports a chosen day.
     */
    fun getSingleChooseListener() = singleChooseListener

    fun setOnPagerChangeListener(listener: (Int, IntArray) -> Unit) {
        pagerChangeListener = listener
    }

    /** The month to show first, "y.m". */
    fun setMonthText(text: String) {
        // Parses "y.m" into [y, m], and a non-numeric part throws NumberFormatException. An
        // adapter already set is not moved until refreshView runs again.
        startMonth = text.split(".").map { it.toInt() }.toIntArray()
    }

    /** The day selected first, "y.m.d". */
    fun setDateText(text: String) {
        // Writes into the shared AttrsBean, so pages built afterwards see it, while pages already
        // shown keep their old selection until refilled.
        attrsBean.initDate = text.split(".").map { it.toInt() }.toIntArray()
    }

    /** Marks the clicked day [y, m, d] as the selected one; a day of another month redraws the pages to show it there. */
    fun setLastClickDay(day: IntArray) {
        attrsBean.initDate = day
        // Compares the month position of the day with the page on screen. For example, with month
        // m shown, a day in month m+1 maps to currentItem + 1, which differs and so refills every
        // live page.
        if (DateUtils.dateToPosition(day[0], day[1], 1900, 1) != currentItem) refreshCalendar()
    }

    /**
     * ViewPager clamps out-of-range items, so at the first or last position this step does not
     * move.
     */
    fun showPrevMonth() = setCurrentItem(currentItem - 1, true)

    fun showNextMonth() = setCurrentItem(currentItem + 1, true)

    fun showPrevious() = showPrevMonth()

    fun showNext() = showNextMonth()

    /** Builds the pages and shows the start month. */
    fun refreshView() {
        // Setting a new adapter makes the ViewPager destroy its old pages and build them again
        // through instantiateItem.
        adapter = object : PagerAdapter() {
            // 2400 positions, which at twelve months a year is two hundred years from the origin.
            override fun getCount() = 2400

            // instantiateItem returns the page view itself as its key, so identity with the view
            // is the test.
            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = MonthLayout(context)
                page.attrsBean = attrsBean
                fill(page, position)
                // Recorded so refreshCalendar can refill this page until destroyItem drops it
                // beyond the offscreen limit.
                pages[position] = page
                container.addView(page)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                pages.remove(position)
                container.removeView(item as View)
            }
        }
        // Set after the adapter because ViewPager ignores setCurrentItem while it has no adapter;
        // startMonth [y, m] maps through dateToPosition with the 1900, 1 origin.
        currentItem = DateUtils.dateToPosition(startMonth[0], startMonth[1], 1900, 1)
    }

    /** Draws the shown pages again, with their diary marks. */
    fun refreshCalendar() = pages.forEach { (position, page) -> fill(page, position) }

    /**
     * Turns the position back into [y, m] and gives the page that month's days together with its
     * own position.
     */
    private fun fill(page: MonthLayout, position: Int) {
        val month = DateUtils.positionToDate(position, 1900, 1)
        page.setDays(DateUtils.monthDays(month[0], month[1]), position)
    }
}
