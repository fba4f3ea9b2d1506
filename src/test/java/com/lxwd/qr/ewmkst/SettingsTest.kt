/*
 * Robolectric tests of the settings, feedback, complaint and filing-link screens, each reached by
 * clicking through from a freshly set-up home screen. tap clicks a view and starts whatever
 * activity that click started. Feedback posts go to a StubServer whose URL is set in api.base.1,
 * and the tests read back the JSON bodies the server received.
 */
package com.lxwd.qr.ewmkst

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.zentano.mnnnbb.feedback.AboutActivity
import com.zentano.mnnnbb.feedback.FeedbackActivity
import com.zentano.mnnnbb.feedback.UsageAnimActivity
import com.zentano.mnnnbb.homedsfsg.MainActivity
import com.zentano.mnnnbb.wadsfrgg.WebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Each test method gets a new instance and so a new server, which tearDown stops.
     */
    private val server = StubServer(0).start()

    @Before
    fun setUp() {
        System.setProperty("api.base.1", server.baseUrl)
    }

    @After
    fun tearDown() = server.stop()

    private fun tap(from: Activity, id: Int): Activity {
        from.findViewById<View>(id).performClick()
        // The click must have started an activity; nextStartedActivity is otherwise null and
        // Screen.start throws.
        return Screen.start(shadowOf(from).nextStartedActivity)
    }

    private fun settings(): Activity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screen.settle()
        return tap(home, R.id.iv_setting)
    }

    private fun Activity.color(id: Int) = findViewById<TextView>(id).currentTextColor

    @Test
    fun settingsOpenAboutAndTheUsageAnimation() {
        val about = tap(settings(), R.id.tv_about) as AboutActivity
        assertEquals("关于我们", about.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text)
        val anim = tap(settings(), R.id.tv_usage) as UsageAnimActivity
        val drawable = anim.findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable
        // The usage screen must be showing an already-running three-frame animation, and no
        // AppCompat title view.
        assertEquals(3, drawable.numberOfFrames)
        assertTrue(drawable.isRunning)
        assertNull(anim.findViewById<View>(androidx.appcompat.R.id.title))
    }

    @Test
    fun validFeedbackReachesTheServerAndRefusalsSendNothing() {
        val feedback = tap(settings(), R.id.tv_feedback) as FeedbackActivity
        assertEquals("意见反馈", feedback.findViewById<TextView>(R.id.tv_title).text)
        feedback.findViewById<View>(R.id.rb_gz).performClick()
        val yellow = feedback.getColor(R.color.c_ffc100)
        // Clicking rb_gz turns its text yellow, while rb_jy keeps the grey sub-title colour.
        assertEquals(yellow, feedback.color(R.id.rb_gz))
        assertEquals(feedback.getColor(R.color.gray_sub_title), feedback.color(R.id.rb_jy))

        val idea = feedback.findViewById<EditText>(R.id.et_idea)
        val phone = feedback.findViewById<EditText>(R.id.et_phone)
        val commit = feedback.findViewById<View>(R.id.tv_commit)
        idea.setText("  扫不出来  ")
        // The counter counts the trimmed text: "  扫不出来  " is 8 characters, but it shows 4.
        assertEquals("4/200", feedback.findViewById<TextView>(R.id.tv_number).text)
        // A 10-digit number and an 11-digit number starting with 12 are both refused.
        for (bad in listOf("1380000000", "12800000000")) {
            phone.setText(bad)
            commit.performClick()
            assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        }
        phone.setText("13800000000")
        idea.setText("   ")
        commit.performClick()
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        Screen.settle(300)
        // The looper is settled before counting, so any request the refused commits started would
        // have had time to arrive.
        assertEquals(0, server.received.size)

        idea.setText("  扫不出来  ")
        commit.performClick()
        assertTrue(Screen.settle(5000) { feedback.isFinishing })
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
        val sent = server.received.single()
        // The content is sent trimmed. feedbackType is 3 on this form after rb_gz is chosen, and 2
        // on the complaint form below.
        assertEquals("扫不出来", sent.get("content").asString)
        assertEquals("13800000000", sent.get("contactInformation").asString)
        assertEquals(3, sent.get("feedbackType").asInt)
        assertEquals("ewmkst", sent.get("appSource").asString)
        assertEquals("1.0.0", sent.get("appVersion").asString)
    }

    @Test
    fun complaintFormAndCustomerService() {
        val complaint = tap(settings(), R.id.tv_complaint) as FeedbackActivity
        assertEquals("投诉举报", complaint.findViewById<TextView>(R.id.tv_title).text)
        // The complaint form opens with rb_ts already checked and coloured.
        assertTrue(complaint.findViewById<RadioButton>(R.id.rb_ts).isChecked)
        assertEquals(complaint.getColor(R.color.c_ffc100), complaint.color(R.id.rb_ts))
        complaint.findViewById<View>(R.id.tv_lxkf).performClick()
        // The customer service dialog's copy button puts the number shown on the clipboard.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_copyqqhao).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text)

        complaint.findViewById<EditText>(R.id.et_idea).setText("虚假信息")
        complaint.findViewById<EditText>(R.id.et_phone).setText("13900000000")
        complaint.findViewById<View>(R.id.tv_commit).performClick()
        // The commit is checked through the server only, by waiting until a body arrives.
        assertTrue(Screen.settle(5000) { server.received.isNotEmpty() })
        assertEquals(2, server.received.single().get("feedbackType").asInt)
    }

    @Test
    fun filingLinkOpensTheWebPage() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screen.settle()
        val web = tap(home, R.id.tv_home_bah) as WebActivity
        assertEquals("备案", web.findViewById<TextView>(R.id.tv_title).text)
        val view = web.findViewById<WebView>(R.id.webView)
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", shadowOf(view).lastLoadedUrl)
        // A page title reported through the WebChromeClient replaces the "备案" title.
        shadowOf(view).webChromeClient.onReceivedTitle(view, "ICP备案查询")
        assertEquals("ICP备案查询", web.findViewById<TextView>(R.id.tv_title).text)
        web.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(web.isFinishing)
    }
}
