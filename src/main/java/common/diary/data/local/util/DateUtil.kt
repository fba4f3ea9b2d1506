package common.diary.data.local.util

import app.diary.main.calendar.utils.DateUtils

object DateUtil {
    /** Today as [y, m, d]. */
    fun today() = DateUtils.today()
}
