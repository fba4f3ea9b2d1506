/*
 * Opens an AlertDialog around an EditText prefilled with the diary's content, titled with its date
 * parts joined by dots, or with an empty title when date is null. Only the save button writes: it
 * copies the text into the same item, stores it and then reports "saved". Cancel leaves the item
 * unchanged.
 */
package com.zentano.mnnnbb.dadlsegs

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import com.lxwd.qr.ewmkst.R
import com.zentano.mnnnbb.dadlsegs.daklkfeg.DiaryItem
import common.diary.data.local.listener.DiaryStatusListener
import common.diary.data.local.util.DiaryRepository

/** Writes a diary (a new one, or the given one again) and saves it, then tells the listener. */
object DiaryEditor {
    fun start(activity: Activity, item: DiaryItem, listener: DiaryStatusListener) {
        val input = EditText(activity)
        input.id = R.id.et_diary
        input.hint = "写下今天的日记"
        input.setText(item.content)
        AlertDialog.Builder(activity)
            .setTitle(item.date?.joinToString(".") ?: "")
            .setView(input)
            .setNegativeButton("取消", null)
            .setPositiveButton("保存") { _, _ ->
                item.content = input.text.toString()
                // save matches by id, and it runs before the listener so the listener reads the
                // updated stored list.
                DiaryRepository.save(item)
                listener.onStatusChange("saved")
            }
            .show()
    }
}
