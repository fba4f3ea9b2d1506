/*
 * Shows the result of a scan, choosing a panel by the "scan_type" extra: Wi-Fi details, a URL,
 * plain text, or a barcode whose product data is fetched over the network. The Wi-Fi, URL and text
 * panels get copy buttons that write to the clipboard through runAfterDialog, and the URL panel
 * can also open the link. For barcodes, queryBarData checks the network, then a stored "appkey",
 * then the content. When the key is missing, fetchAppKey obtains and stores it and calls
 * queryBarData again. The product views are filled in a coroutine after the response returns.
 */
package com.zentano.mnnnbb.ssesfrgrg.asasvrsef

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView
import com.lxwd.qr.ewmkst.R
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.zentano.mnnnbb.bssdserg.BaseActivity
import common.dialog.kit.loadBanner
import common.dialog.kit.runAfterDialog
import common.net.kit.ApiClient
import common.util.kit.ClickHelper
import common.util.kit.NetworkUtils
import common.util.kit.SharedPrefs
import common.util.kit.ToastHelper
import common.util.kit.ViewHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScanResultActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_scan_result

    /**
     * Fits the title bar to the status bar and loads the banner into its container before the
     * branch, so both happen whatever kind of scan arrived.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val titleLayout = findViewById<RelativeLayout>(R.id.ry_title)
        ViewHelper.fitStatusBar(this, titleLayout)
        val adParent = findViewById<FrameLayout>(R.id.fy_scan_result)
        loadBanner(adParent)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackClick(it)
        }
        // When "scan_type" is missing or is not "wifi", "url" or "txt", no branch runs: no panel
        // becomes visible and no button is bound.
        when (intent.getStringExtra("scan_type")) {
            "wifi" -> {
                // The password is read once at setup and captured by the copy closure. A missing
                // extra is null, and the template then shows the text "null".
                val ps = intent.getStringExtra("password")
                findViewById<LinearLayout>(R.id.ly_wifi).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_wifi_name).text =
                    "名称：${intent.getStringExtra("ssid")}"
                findViewById<TextView>(R.id.tv_wifi_password).text = "密码：$ps"
                findViewById<TextView>(R.id.tv_wifi_way).text =
                    "加密方式：${intent.getStringExtra("type")}"
                // The clipboard write and the toast run inside runAfterDialog, so they happen only
                // when that helper invokes the block.
                ClickHelper.bindClick(findViewById<TextView>(R.id.iv_copy_password),
                    object : ClickHelper.OnClickListener {
                        override fun onClick() {
                            this@ScanResultActivity.runAfterDialog {
                                val cmb =
                                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                cmb.setPrimaryClip(ClipData.newPlainText("wifi密码", ps))
                                ToastHelper.show("复制成功")
                            }
                        }
                    }
                )
            }

            "url" -> {
                findViewById<LinearLayout>(R.id.ly_url).visibility = View.VISIBLE
                val url = intent.getStringExtra("scan_content")
                findViewById<TextView>(R.id.tv_url).text = "网址：$url"
                ClickHelper.bindClick(findViewById<TextView>(R.id.tv_copy_url),
                    object : ClickHelper.OnClickListener {
                        override fun onClick() {
                            this@ScanResultActivity.runAfterDialog {
                                val cmb =
                                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                cmb.setPrimaryClip(ClipData.newPlainText("url", url))
                                ToastHelper.show("复制成功")
                            }
                        }
                    }
                )
                // Opens the scanned string as an ACTION_VIEW URI. If startActivity throws, for
                // example because no app handles the link, the catch shows a short toast and the
                // activity stays open.
                ClickHelper.bindClick(findViewById<TextView>(R.id.tv_open_url),
                    object : ClickHelper.OnClickListener {
                        override fun onClick() {
                            try {

                                // This local named intent shadows the activity's intent property
                                // for the rest of the block.
                                val intent = Intent()

                                intent.action = "android.intent.action.VIEW"

                                val data = Uri.parse(url)

                                intent.data = data

                                startActivity(intent)
                            } catch (e: Exception) {
                                Toast.makeText(this@ScanResultActivity, "打开链接失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                )
            }

            "txt" -> {
                val content = intent.getStringExtra("scan_content")
                // When "isBar" is absent it defaults to false, so the text panel is shown. For a
                // barcode only the bar panel appears at this point, and its fields are filled
                // later by the asynchronous lookup.
                if (intent.getBooleanExtra("isBar", false)) {
                    findViewById<TextView>(R.id.tv_title).text = "条形码内容"
                    findViewById<LinearLayout>(R.id.ly_bar).visibility = View.VISIBLE
                    queryBarData(content)
                } else {
                    findViewById<LinearLayout>(R.id.ly_txt).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_txt).text = "内容：$content"
                    ClickHelper.bindClick(findViewById<TextView>(R.id.tv_copy_txt),
                        object : ClickHelper.OnClickListener {
                            override fun onClick() {
                                this@ScanResultActivity.runAfterDialog {
                                    val cmb =
                                        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    cmb.setPrimaryClip(ClipData.newPlainText("txt", content))
                                    ToastHelper.show("复制成功")
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Left empty because all setup happens in initView.
     */
    override fun initData() {}

    override fun onPause() {
        super.onPause()
        // The "isFirst" flag is stored as true on every pause and is never read in this file.
        SharedPrefs.put("isFirst", true)
    }

    /**
     * Requests the key through KeyInfro.getAcccount. The callback stores the returned value under
     * "appkey" and restarts the lookup, which closes the loop that queryBarData opens when no key
     * is stored.
     */
    fun fetchAppKey(){
        KeyInfro.getAcccount("your_app_id",false,"your_company_id",object : AccountCallBack{
            override fun jishuInfro(obj: String?) {
                SharedPrefs.put("appkey", obj)
                // The scan content is read again from the intent, because the callback has no
                // access to the argument of the earlier queryBarData call.
                val content = intent.getStringExtra("scan_content")
                queryBarData(content)
            }

        })
    }

    // Looks up the scanned barcode and fills in the product details
    private fun queryBarData(content: String?) {
        // The checks run in a fixed order: network, then key, then content. Example: with no
        // stored key and an empty scan, fetchAppKey runs first. After the key arrives, the retried
        // call reaches the content check and shows the "barcode does not exist" toast.
        if (!NetworkUtils.isAvailable()) {
            ToastHelper.show("当前网络错误，请检查网络")
            return
        }
        val appKey = SharedPrefs.getString("appkey")
        if (appKey.isNullOrEmpty()) {
            fetchAppKey()
            return
        }

        if (content.isNullOrEmpty()) {
            ToastHelper.show("该条形码不存在，请重新扫码")
            return
        }

        // Creates a new scope on the Main dispatcher for each call, so the view updates after
        // queryBarcode returns run on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val api = ApiClient(2)
                // The key is read again from SharedPrefs here rather than reusing appKey. Both
                // reads see the same stored value.
                val response = api.createService().queryBarcode(SharedPrefs.getString("appkey"), content)

                // Product fields are filled only when status is 0 and a result is present.
                // Otherwise the views keep their layout defaults; a request that throws also shows
                // a message.
                if (response.status == 0 && response.result != null) {
                    val data = response.result!!

                    // Each field falls back in two steps: orEmpty turns null into "", and ifEmpty
                    // turns "" into "无". Example: a null price shows "价格：无", and a company of ""
                    // shows "厂商：无".
                    findViewById<TextView>(R.id.tv_name).text =
                        "商品/品名：${data.brand.orEmpty().ifEmpty { "无" }}"

                    // This line and the lines below repeat the same pattern for every product
                    // field. The picture at the end goes through Glide, which shows the default
                    // icon while loading and when loading fails.
                    findViewById<TextView>(R.id.tv_brand).text =
                        "商品名称：${data.name.orEmpty().ifEmpty { "无" }}"

                    // 厂商
                    findViewById<TextView>(R.id.tv_company).text =
                        "厂商：${data.company.orEmpty().ifEmpty { "无" }}"

                    // 价格
                    findViewById<TextView>(R.id.tv_price).text =
                        "价格：${data.price.orEmpty().ifEmpty { "无" }}"

                    // 规格
                    findViewById<TextView>(R.id.tv_type).text =
                        "规格：${data.type.orEmpty().ifEmpty { "无" }}"

                    // 条形码
                    findViewById<TextView>(R.id.tv_bar).text =
                        "条形码：${data.barcode.orEmpty().ifEmpty { "无" }}"

                    // UNSPSC 编码
                    findViewById<TextView>(R.id.unspsc).text =
                        "UNSPSC分类：${data.unspsc.orEmpty().ifEmpty { "无" }}"

                    // 原产国
                    findViewById<TextView>(R.id.tv_origincountry).text =
                        "原产国：${data.origincountry.orEmpty().ifEmpty { "无" }}"

                    // 包装类型
                    findViewById<TextView>(R.id.tv_packagetype).text =
                        "包装类型：${data.packagetype.orEmpty().ifEmpty { "无" } } "

                    // 商品图片（Glide）
                    Glide.with(this@ScanResultActivity)
                        .load(data.pic)       // 图片 URL
                        .apply(RequestOptions()
                            .placeholder(R.mipmap.icon_good_defalut) // 占位图
                            .error(R.mipmap.icon_good_defalut))      // 加载失败时显示
                        .into(findViewById<ShapeableImageView>(R.id.iv_good))
                }

            } catch (e: Exception) {
                // Any exception from createService or queryBarcode ends up here, and its message
                // is shown. An exception with no message shows "查询失败: null".
                ToastHelper.show("查询失败: ${e.message}")
            }
        }
    }


    /**
     * Ignores the clicked view and closes the activity.
     */
    private fun onBackClick(view: View) {
        finish()
    }
}
