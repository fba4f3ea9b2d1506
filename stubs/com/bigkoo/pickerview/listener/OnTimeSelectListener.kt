/* Stand-in for the time picker library's select listener (not served by any registry here). */
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

interface OnTimeSelectListener {
    /** Called with the chosen date when the choice is confirmed. */
    fun onTimeSelect(date: Date?, v: View?)
}
