/*
 * Tests the QR code maker, opened from the home screen's im_fun_ewmzz after FakeMediaStore is
 * installed. fill selects a code kind, sets the given fields, presses generate and settles. For
 * each kind, saving from the dialog must add exactly one file under the app's QR folder, and ZXing
 * must decode it to the expected payload. A MediaStore row with the same name must also be left
 * visible, and its file must decode the same way. Empty required fields must produce a toast and
 * no dialog.
 */
package com.lxwd.qr.ewmkst

import android.view.View
import android.widget.EditText
import com.zentano.mnnnbb.homedsfsg.MainActivity
import common.util.kit.AppDirs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class QrCodeTest {
    private fun open(): android.app.Activity {
        FakeMediaStore.install()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screen.settle()
        home.findViewById<View>(R.id.im_fun_ewmzz).performClick()
        return Screen.start(shadowOf(home).nextStartedActivity)
    }

    /**
     * Only the listed fields are set, so a field keeps whatever an earlier call typed into it.
     */
    private fun android.app.Activity.fill(type: Int, vararg fields: Pair<Int, String>) {
        findViewById<View>(type).performClick()
        fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }
        findViewById<View>(R.id.btn_generate).performClick()
        Screen.settle()
    }

    @Test
    fun eachKindIsMadeAndSavedToTheGallery() {
        val activity = open()
        // Saved codes are expected in a folder named after the app, inside AppDirs.qrDir().
        val dir = File(AppDirs.qrDir(), activity.getString(R.string.app_name))
        // The contact payload keeps an empty line for an empty second phone. The Wi-Fi payload
        // always carries T:WPA.
        val kinds = listOf(
            Triple(R.id.rb_wangzhi, listOf(R.id.et_wangzhi to "https://example.com/q"), "https://example.com/q"),
            Triple(R.id.rb_lingqirendizhi, listOf(R.id.et_name to "张三", R.id.et_contact_one to "13800000000", R.id.et_contact_two to ""),
                "姓名:张三\n联系电话1:13800000000\n联系电话2:\n"),
            Triple(R.id.rb_wifi, listOf(R.id.et_title to "home", R.id.et_password to "pw123"), "WIFI:S:home;T:WPA;P:pw123;;"),
            Triple(R.id.rb_wenben, listOf(R.id.et_wenben to "你好，二维码"), "你好，二维码")
        )
        for ((type, fields, payload) in kinds) {
            // A snapshot before saving, so the set difference below isolates the one new file.
            val before = dir.listFiles()?.toSet().orEmpty()
            activity.fill(type, *fields.toTypedArray())
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            dialog.findViewById<View>(R.id.tv_save).performClick()
            Screen.settle()
            assertFalse(dialog.isShowing)
            val saved = dir.listFiles()!!.toSet() - before
            assertEquals(1, saved.size)
            assertEquals(payload, Codes.decode(saved.single()))
            // insert appends, so the last row is the one this save created.
            val row = FakeMediaStore.rows.last()
            assertEquals(saved.single().name, row.name)
            // Zero means the app cleared IS_PENDING, so queries can see the row.
            assertEquals(0, row.pending)
            assertEquals(payload, Codes.decode(File(row.path)))
            Thread.sleep(2) // file names are the time in ms
        }
        // One row for each of the four kinds.
        assertEquals(4, FakeMediaStore.rows.size)
        // the close button closes the dialog without saving
        activity.fill(R.id.rb_wenben, R.id.et_wenben to "x")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_colse).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Closing the dialog added no row.
        assertEquals(4, FakeMediaStore.rows.size)
    }

    @Test
    fun emptyRequiredFieldsAreRefused() {
        val activity = open()
        // Because fill leaves untouched fields as they are, the second case of each kind sets the
        // field filled by the first case back to empty. The remaining field is then the one the
        // toast names.
        val cases = listOf(
            Triple(R.id.rb_wenben, listOf<Pair<Int, String>>(), "请输入文本"),
            Triple(R.id.rb_wangzhi, listOf(), "请输入网址"),
            Triple(R.id.rb_lingqirendizhi, listOf(R.id.et_contact_one to "1"), "姓名"),
            Triple(R.id.rb_lingqirendizhi, listOf(R.id.et_name to "a", R.id.et_contact_one to ""), "联系电话1"),
            Triple(R.id.rb_wifi, listOf(R.id.et_password to "p"), "名称"),
            Triple(R.id.rb_wifi, listOf(R.id.et_title to "t", R.id.et_password to ""), "密码")
        )
        for ((type, fields, toast) in cases) {
            activity.fill(type, *fields.toTypedArray())
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // None of the refused cases opened a dialog.
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
