/*
 * Shows a month calendar and the diary entries saved for the chosen day, and opens the diary
 * editor for new or existing entries. initView wires the buttons and the list, then initData calls
 * updateDateViews, which fills the header text, registers the calendar listeners and runs the
 * first refreshDiaryList. selectedDate and diaryList are shared state: selecting a day replaces
 * the date, and refreshDiaryList rebuilds the list from DiaryRepository. The editor calls back
 * through onStatusChange, which reloads both the list and the calendar.
 */
package com.zentano.mnnnbb.dadlsegs

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxwd.qr.ewmkst.R
import com.zentano.mnnnbb.bssdserg.BaseActivity
import com.zentano.mnnnbb.dadlsegs.awiajeskg.CalendarView
import com.zentano.mnnnbb.dadlsegs.DiaryAdapter
import com.zentano.mnnnbb.dadlsegs.daklkfeg.DiaryItem
import common.dialog.kit.showDialog
import common.diary.data.local.listener.DiaryStatusListener
import common.diary.data.local.util.DateUtil
import common.diary.data.local.util.DiaryRepository
import common.util.kit.ClickHelper
import common.util.kit.ViewHelper

class CalendarDiaryActivity : BaseActivity(), DiaryStatusListener {

    /**
     * Holds only the entries whose date equals selectedDate. It is null until the first refresh,
     * and its indexes match the adapter rows.
     */
    private var diaryList: List<DiaryItem>? = null
    /**
     * A year, month, day array, read by index 0 to 2 in the header text. It starts at today.
     */
    private var selectedDate: IntArray? = DateUtil.today()
    private var diaryAdapter: DiaryAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_calendar_diary

    override fun initView(savedInstanceState: Bundle?) {
        showDialog(findViewById(R.id.fy_rl))

        ViewHelper.fitStatusBar(this, findViewById(R.id.rl_calendar_top))
        ViewHelper.setImmersive(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        ClickHelper.bindClick(findViewById(R.id.iv_left), object : ClickHelper.OnClickListener {
            override fun onClick() {
                findViewById<CalendarView>(R.id.calendarView).showPrevious()
            }
        })
        ClickHelper.bindClick(findViewById(R.id.iv_right), object : ClickHelper.OnClickListener {
            override fun onClick() {
                findViewById<CalendarView>(R.id.calendarView).showNext()
            }
        })
        ClickHelper.bindClick(findViewById(R.id.iv_add), object : ClickHelper.OnClickListener {
            override fun onClick() {
                val list = diaryList
                // With five stored entries the toast appears and the editor stays closed. A null
                // list, before the first refresh, allows adding.
                if (list != null && list.size >= 5) {
                    Toast.makeText(this@CalendarDiaryActivity, "同一天内，最多可写5篇日记", Toast.LENGTH_SHORT).show()
                } else {
                    // The new item is pre-dated with the selected day, and this activity is passed
                    // as the listener, so onStatusChange runs after editing.
                    DiaryEditor.start(this@CalendarDiaryActivity, DiaryItem(date = selectedDate), this@CalendarDiaryActivity)
                }
            }
        })

        // 禁止列表自身纵向滚动
        findViewById<RecyclerView>(R.id.rcv_diary).layoutManager =
            object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean = false
            }
        diaryAdapter = DiaryAdapter()
        findViewById<RecyclerView>(R.id.rcv_diary).adapter = diaryAdapter
        // pos indexes diaryList, which refreshDiaryList sets together with the adapter data, so
        // row and item stay aligned.
        diaryAdapter?.setOnItemClickListener { _, _, pos ->
            DiaryEditor.start(this, diaryList!![pos], this)
        }
        diaryAdapter?.setEmptyView(R.layout.layout_diary_empty)
    }

    override fun initData() = updateDateViews()

    // DiaryEditor 的回调
    override fun onStatusChange(status: String) {
        refreshDiaryList()
        findViewById<CalendarView>(R.id.calendarView).refreshCalendar()
    }

    override fun updateDateViews() {
        findViewById<TextView>(R.id.tv_solar).text =
            "${selectedDate!![0]}年${selectedDate!![1]}月"

        findViewById<CalendarView>(R.id.calendarView).apply {
            setMonthText("${selectedDate!![0]}.${selectedDate!![1]}")
            setDateText("${selectedDate!![0]}.${selectedDate!![1]}.${selectedDate!![2]}")
            refreshView()
        }

        refreshDiaryList()

        // Selecting a day moves selectedDate and reloads the list, but it leaves the tv_solar
        // header unchanged.
        findViewById<CalendarView>(R.id.calendarView).setOnSingleChooseListener { _, day ->
            selectedDate = day.date
            refreshDiaryList()
        }

        findViewById<CalendarView>(R.id.calendarView).setOnPagerChangeListener { position, date ->
            Log.e("position", position.toString())
            // Paging months only rewrites the header. selectedDate and the list keep the
            // previously chosen day.
            findViewById<TextView>(R.id.tv_solar).text = "${date!![0]}年${date[1]}月"
        }
    }

    fun refreshDiaryList() {
        val filtered = mutableListOf<DiaryItem>()
        for (item in DiaryRepository.loadAll()) {
            // contentEquals compares the arrays element by element, so an entry matches on the
            // same date values even when it uses a different array.
            if (item.date.contentEquals(selectedDate!!)) filtered.add(item)
        }
        diaryList = filtered
        findViewById<RecyclerView>(R.id.rcv_diary).visibility = View.VISIBLE
        diaryAdapter?.setNewData(diaryList as MutableList<DiaryItem>)
    }

    override fun onResume() {
        super.onResume()
    }
}
