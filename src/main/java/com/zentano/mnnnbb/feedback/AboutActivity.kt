/*
 * Shows the about screen with a fixed title and the app version, and writes two preference flags.
 * It supplies the layout id and fills in the view and data hooks of BaseActivity.
 */
package com.zentano.mnnnbb.feedback

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import common.util.kit.AppInfo
import common.util.kit.SharedPrefs
import common.util.kit.ViewHelper
import com.lxwd.qr.ewmkst.R
import com.zentano.mnnnbb.bssdserg.BaseActivity

class AboutActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initView(savedInstanceState: Bundle?) {
        val top = findViewById<RelativeLayout>(R.id.rl_top)
        ViewHelper.fitStatusBar(this, top)
        ViewHelper.setImmersive(this,true)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "关于我们"
        val tvVersion = findViewById<TextView>(R.id.tv_version)
        // Prefixes the version name with V, so 1.2.0 is shown as V1.2.0.
        tvVersion.text = "V" + AppInfo.getVersionName()
    }

    override fun initData() {
        // Written every time the data hook runs, so isFirst3 is true once this screen has been
        // opened.
        SharedPrefs.put("isFirst3", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v -> onBackClick(v) }
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, including when the back icon closes the screen.
        SharedPrefs.put("isFirst", true)
    }

    /**
     * Bound to the back icon in initData and closes only this activity.
     */
    fun onBackClick(view: View?) {
        finish()
    }
}
