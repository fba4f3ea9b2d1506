package common.diary.data.local.listener

interface DiaryStatusListener {
    /** A diary was saved. */
    fun onStatusChange(status: String)

    /** Fills the date header, the calendar and the day's list. */
    fun updateDateViews()
}
