/*
 * Settings screen that binds each row to an Intent built once in initView, and binds the back icon
 * to finish.
 */
package com.zentano.mnnnbb.feedback

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lxwd.qr.ewmkst.R
import com.zentano.mnnnbb.bssdserg.BaseActivity

/** Settings: opens About, Feedback, the complaint form and the usage animation. */
class RecordActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_record

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        open(R.id.tv_about, Intent(this, AboutActivity::class.java))
        open(R.id.tv_feedback, Intent(this, FeedbackActivity::class.java))
        // Complaint opens the same FeedbackActivity as feedback, told apart only by the extra
        // jubao_type set to 11.
        open(R.id.tv_complaint, Intent(this, FeedbackActivity::class.java).putExtra("jubao_type", 11))
        open(R.id.tv_usage, Intent(this, UsageAnimActivity::class.java))
    }

    /**
     * The Intent is captured once, so every tap starts the same Intent object again.
     */
    private fun open(id: Int, intent: Intent) = findViewById<View>(id).setOnClickListener { startActivity(intent) }
}
