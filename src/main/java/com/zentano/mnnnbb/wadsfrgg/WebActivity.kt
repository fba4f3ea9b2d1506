/*
 * Shows one web page under a header bar: initData reads the "url" and "title" extras, sets the
 * header title, configures the WebView, wipes its cache, form data, history and all cookies, and
 * then loads the url when it is not empty. Page titles reported by the chrome client replace the
 * header title, and certificate errors go to WebSslClient. The back key and the back icon both
 * finish the activity, onResume resumes WebView timers, and onDestroy tears the WebView down.
 */
package com.zentano.mnnnbb.wadsfrgg

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lxwd.qr.ewmkst.R
import com.zentano.mnnnbb.bssdserg.BaseActivity

import common.util.kit.SharedPrefs
import common.util.kit.ViewHelper

class WebActivity : BaseActivity() {

    /**
     * The loaded page's own title replaces the header title that the intent gave.
     */
    private val chromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            // A null title leaves the header empty.
            tvTitle.text = title
        }
    }

    private var url: String? = ""
    private var cachedUrl: String? = null
    private val webViewClient = WebSslClient()
    override fun finish() {
        super.finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        // Without extras url stays empty, nothing is loaded and the header keeps its layout text.
        intent.extras?.let { bundle ->
            readIntentExtras(bundle)
        }

        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception while tearing down the WebView is ignored, so onDestroy still returns
        // normally.
        try {
            findViewById<WebView>(R.id.webView).removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
        } catch (e: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes the activity instead of going back in WebView history; the
            // event is still passed to super.
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Both keys are written as true on every pause.
        SharedPrefs.put("isFirst", true)
        SharedPrefs.put("isFirst1", true)
    }

    override fun onResume() {
        super.onResume()
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
        if (!TextUtils.isEmpty(cachedUrl)) {
            findViewById<WebView>(R.id.webView).loadUrl(cachedUrl!!)
        }
    }

    private fun setupViews() {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        ViewHelper.fitStatusBar(this, rlTop)
        ViewHelper.setImmersive(this, true)
        setupWebView()
        if (!TextUtils.isEmpty(url)) {
            findViewById<WebView>(R.id.webView).loadUrl(url!!)
        }

        setupBackButton()
    }

    private fun setupBackButton() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    @SuppressLint("JavascriptInterface")
    private fun setupWebView() {
        val webSettings: WebSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = webViewClient
        findViewById<WebView>(R.id.webView).webChromeClient = chromeClient
        // With no caching and the cache cleared below, each load goes to the network.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.setSupportZoom(true) // 支持缩放
        webSettings.useWideViewPort = true
        // 设置布局方式
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.displayZoomControls = true
        // 设置默认字体大小
        webSettings.defaultFontSize = 12
        // Runs on every setup before the url is loaded, so each page starts with no cache, form
        // data, history or cookies; flush persists the cookie removal.
        findViewById<WebView>(R.id.webView).clearCache(true)
        findViewById<WebView>(R.id.webView).clearFormData()
        findViewById<WebView>(R.id.webView).clearHistory()
        CookieManager.getInstance().apply {
            removeAllCookies(null)
            flush()
        }
    }

    private fun readIntentExtras(extras: Bundle) {
        url = extras.getString("url", "")
        findViewById<TextView>(R.id.tv_title).text = extras.getString("title", "")
    }

}
