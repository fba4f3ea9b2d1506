/*
 * Gives the tests a way to start whatever activity was started, to run the main looper while
 * background threads post to it, and to dump a screen's visible ids and texts. start builds an
 * activity from an intent and then settles once.
 */
package com.lxwd.qr.ewmkst

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Test helpers: start a started intent, let the main looper and background work settle, print a screen. */
object Screen {
    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume. A null component makes this
        // throw.
        return Robolectric.buildActivity(cls, intent).setup().get().also { settle() }
    }

    /** Runs the main looper until `done` holds, letting other threads post to it. */
    fun settle(timeoutMs: Long = 300, done: () -> Boolean = { false }): Boolean {
        // Idling comes before the check, so done sees the work posted since the last pass. With
        // the default done, settle() just runs the looper for about 300 ms and returns false.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    fun topDialogView(): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView

    fun print(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        print(activity.window.decorView, activity)
        topDialogView()?.let { println("== dialog"); print(it, activity) }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
    }

    private fun print(view: View, activity: Activity, depth: Int = 0) {
        if (view.visibility != View.VISIBLE) return
        // Only ids whose top byte is 1 to 0x7f are looked up. For example, 0x7f0a0012 ushr 24 is
        // 0x7f and is looked up, while View.NO_ID (-1) gives 0xff and is skipped.
        val id = if (view.id ushr 24 in 1..0x7f) runCatching { activity.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
        // Indentation grows by two spaces for every two levels of depth, and views with neither an
        // id nor text are left out.
        if (id != null || text != null) println("  ".repeat(depth / 2) + listOfNotNull(id, text?.let { "\"$it\"" }).joinToString(" "))
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), activity, depth + 1)
    }
}
