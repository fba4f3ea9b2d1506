package app.base.main

import java.util.Date

object TimeUtils {
    fun now() = Date()
}
