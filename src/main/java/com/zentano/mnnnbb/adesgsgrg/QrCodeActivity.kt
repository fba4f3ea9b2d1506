/*
 * Builds QR code images from what the user types and offers to save them to the device gallery. A
 * radio group picks one of four input panels, and onTypeChanged stores that choice in mode and
 * empties the other panels' fields. onGenerateClick checks the required fields for the current
 * mode and turns the input into a payload. Modes 1 and 2 use the et_wenben or et_wangzhi text as
 * it is, mode 3 uses a labelled contact block and mode 4 a Wi-Fi record. The payload goes to
 * generateQrBitmap, which renders a square bitmap through ZXing, and a non-null result goes to
 * showSaveDialog, whose save action writes a PNG and registers it with MediaStore and whose close
 * action recycles the bitmap.
 */
package com.zentano.mnnnbb.adesgsgrg

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.lxwd.qr.ewmkst.R
import com.zentano.mnnnbb.bssdserg.BaseActivity
import common.util.kit.ToastHelper
import common.util.kit.TextUtils2
import common.util.kit.ViewHelper
import common.util.kit.AppDirs
import common.util.kit.SharedPrefs
import common.dialog.kit.DialogHelper
import app.ui.dialog.QrSaveDialog
import java.io.File
import java.io.FileOutputStream

class QrCodeActivity : BaseActivity() {

    /**
     * Created on the first showSaveDialog call and reused after that; each call replaces its
     * action listener, so a save acts on the newest bitmap.
     */
    private var saveDialog: QrSaveDialog? = null
    /**
     * Selects the branch in both onTypeChanged and onGenerateClick: 1 is ll_wenben, 2 ll_wangzhi,
     * 3 ll_lianxiren and 4 ll_wifi. It starts at 1, so the first panel is assumed until the radio
     * group reports a change.
     */
    private var mode = 1
    val type = 1

    override fun getLayoutId(): Int = R.layout.ccqb

    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {

        SharedPrefs.put("isFirst1", true)
        val fyDialog = findViewById<FrameLayout>(R.id.fy_genertate)
        DialogHelper.animateIn(this, fyDialog)

        val rl_top = findViewById<RelativeLayout>(R.id.rl_top)
        ViewHelper.fitStatusBar(this, rl_top)
        ViewHelper.setImmersive(this, true)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }
        // onTypeChanged is the only place that assigns mode, so every panel switch has to come
        // through this listener.
        findViewById<RadioGroup>(R.id.rg_type).setOnCheckedChangeListener { group, checkedId ->
            onTypeChanged(group, checkedId)
        }
        findViewById<TextView>(R.id.btn_generate).setOnClickListener { onGenerateClick(it) }
    }



    //region 事件处理
    private fun onBackClick(view: View) {
        finish()
    }

    private fun onTypeChanged(group: RadioGroup, checkedId: Int) {
        // mode is assigned inside the block handed to DialogHelper.postToActivity, so it changes
        // only when that block runs.
        DialogHelper.postToActivity(this) {
            // Each branch shows exactly one panel and focuses its first field with the cursor
            // after any existing text. It also empties the other panels' fields, so input typed
            // under a different mode is never encoded later.
            when (checkedId) {
                R.id.rb_wenben -> {
                    mode = 1
                    findViewById<LinearLayout>(R.id.ll_wenben).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_wangzhi).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_lianxiren).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_wifi).visibility = View.GONE
                    findViewById<EditText>(R.id.et_wenben).requestFocus()
                    findViewById<EditText>(R.id.et_wenben).setSelection(
                        findViewById<EditText>(R.id.et_wenben).text.toString().length)
                    findViewById<EditText>(R.id.et_wangzhi).setText("")
                    findViewById<EditText>(R.id.et_name).setText("")
                    findViewById<EditText>(R.id.et_contact_one).setText("")
                    findViewById<EditText>(R.id.et_contact_two).setText("")
                    findViewById<EditText>(R.id.et_title).setText("")
                    findViewById<EditText>(R.id.et_password).setText("")
                    // The Wi-Fi encryption choice goes back to WPA whenever a non-Wi-Fi panel is
                    // picked; the Wi-Fi branch below leaves it as it was.
                    findViewById<RadioButton>(R.id.rb_wpa).setChecked(true)
                }

                R.id.rb_wangzhi -> {
                    mode = 2
                    findViewById<LinearLayout>(R.id.ll_wenben).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_wangzhi).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_lianxiren).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_wifi).visibility = View.GONE
                    findViewById<EditText>(R.id.et_wenben).setText("")
                    findViewById<EditText>(R.id.et_wangzhi).requestFocus()
                    findViewById<EditText>(R.id.et_wangzhi).setSelection(
                        findViewById<EditText>(R.id.et_wangzhi).text.toString().length)
                    findViewById<EditText>(R.id.et_name).setText("")
                    findViewById<EditText>(R.id.et_contact_one).setText("")
                    findViewById<EditText>(R.id.et_contact_two).setText("")
                    findViewById<EditText>(R.id.et_title).setText("")
                    findViewById<EditText>(R.id.et_password).setText("")
                    findViewById<RadioButton>(R.id.rb_wpa).setChecked(true)
                }

                R.id.rb_lingqirendizhi -> {
                    mode = 3
                    findViewById<LinearLayout>(R.id.ll_wenben).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_wangzhi).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_lianxiren).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_wifi).visibility = View.GONE
                    findViewById<EditText>(R.id.et_wenben).setText("")
                    findViewById<EditText>(R.id.et_wangzhi).setText("")
                    findViewById<EditText>(R.id.et_name).requestFocus()
                    findViewById<EditText>(R.id.et_name).setSelection(
                        findViewById<EditText>(R.id.et_name).text.toString().length)
                    findViewById<EditText>(R.id.et_title).setText("")
                    findViewById<EditText>(R.id.et_password).setText("")
                    findViewById<RadioButton>(R.id.rb_wpa).setChecked(true)
                }

                R.id.rb_wifi -> {
                    mode = 4
                    findViewById<LinearLayout>(R.id.ll_wenben).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_wangzhi).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_lianxiren).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_wifi).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.et_wenben).setText("")
                    findViewById<EditText>(R.id.et_wangzhi).setText("")
                    findViewById<EditText>(R.id.et_name).setText("")
                    findViewById<EditText>(R.id.et_contact_one).setText("")
                    findViewById<EditText>(R.id.et_contact_two).setText("")
                    findViewById<EditText>(R.id.et_title).requestFocus()
                    findViewById<EditText>(R.id.et_title).setSelection(
                        findViewById<EditText>(R.id.et_title).text.toString().length)
                }
            }
        }
    }

    /**
     * Makes two passes over mode. The first shows a toast and returns on missing input before
     * anything is encoded. The second builds the payload, and every mode renders at 500 pixels
     * square.
     */
    fun onGenerateClick(view: View) {
        when (mode) {
            1 -> { //文本
                if (TextUtils2.isEmpty(findViewById<EditText>(R.id.et_wenben).text.toString())) {
                    ToastHelper.show("请输入文本")
                    return
                }
            }

            2 -> { //网址
                if (TextUtils2.isEmpty(findViewById<EditText>(R.id.et_wangzhi).text.toString())) {
                    ToastHelper.show("请输入网址")
                    return
                }
            }

            // Only the name and the first phone are required; an empty second phone is still
            // encoded, as an empty value.
            3 -> { //联系人
                if (TextUtils2.isEmpty(findViewById<EditText>(R.id.et_name).text.toString())) {
                    ToastHelper.show("姓名")
                    return
                }
                if (TextUtils2.isEmpty(findViewById<EditText>(R.id.et_contact_one).text.toString())) {
                    ToastHelper.show("联系电话1")
                    return
                }
            }

            4 -> {//wifi
                if (TextUtils2.isEmpty(findViewById<EditText>(R.id.et_title).text.toString())) {
                    ToastHelper.show("名称")
                    return
                }
                // A password is demanded whenever the checked button is not rb_none. If no button
                // is checked, checkedRadioButtonId is -1, which is not rb_none, so a password is
                // still required.
                if (findViewById<RadioGroup>(R.id.rg_encryption).checkedRadioButtonId != R.id.rb_none &&
                    TextUtils2.isEmpty(findViewById<EditText>(R.id.et_password).text.toString())) {
                    ToastHelper.show("密码")
                    return
                }
            }
        }
        // A null bitmap means generateQrBitmap caught and logged a failure; the dialog is then
        // skipped and the user sees no message.
        var bitmap: Bitmap? = null
        when (mode) {
            1 -> {
                bitmap = generateQrBitmap(findViewById<EditText>(R.id.et_wenben).text.toString(), 500)
                if (bitmap != null) showSaveDialog(bitmap, this)

            }
            2 -> {
                bitmap = generateQrBitmap(findViewById<EditText>(R.id.et_wangzhi).text.toString(), 500)
                if (bitmap != null) showSaveDialog(bitmap, this)
            }
            3 -> {
                bitmap = buildContactBitmap(
                    findViewById<EditText>(R.id.et_name).text.toString(),
                    findViewById<EditText>(R.id.et_contact_one).text.toString(),
                    findViewById<EditText>(R.id.et_contact_two).text.toString(),
                    500
                )
                if (bitmap != null) showSaveDialog(bitmap, this)
            }
            4 -> {
                // Maps the checked button to the T: value. The else branch, which covers nothing
                // checked, falls back to NONE, though the check above has already required a
                // password in that case.
                val encryption = when (findViewById<RadioGroup>(R.id.rg_encryption).checkedRadioButtonId) {
                    R.id.rb_none -> EncryptionType.NONE
                    R.id.rb_wpa -> EncryptionType.WPA
                    R.id.rb_wep -> EncryptionType.WEP
                    else -> EncryptionType.NONE
                }
                bitmap = buildWifiBitmap(
                    findViewById<EditText>(R.id.et_title).text.toString(),
                    findViewById<EditText>(R.id.et_password).text.toString(),
                    encryption,
                    500
                )
                if (bitmap != null) showSaveDialog(bitmap, this)
            }
        }

    }



    override fun onPause() {
        super.onPause()
        SharedPrefs.put("isFirst", true)
    }

    /**
     * Writes the image twice. First it goes into a PNG file inside an app-named folder under
     * AppDirs.qrDir(), then into MediaStore so the gallery lists it. The bitmap is recycled at the
     * end, so the caller must not use it afterwards; any exception is logged and rethrown.
     */
    private fun saveToGallery(bitmap: Bitmap) {
        try {
            val appName = "/" + getString(R.string.app_name)
            // The name is the current time in milliseconds plus .png, so two saves in the same
            // millisecond would target the same file.
            val filename = System.currentTimeMillis().toString() + ".png"
            if (!File(AppDirs.qrDir().path + appName).exists()) File(AppDirs.qrDir().path + appName).mkdirs()
            val file = File(AppDirs.qrDir().path + appName, filename)

            // use closes the stream even if compress throws. PNG is lossless, so the quality value
            // 100 does not change the pixels.
            FileOutputStream(file).use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                it.flush()
            }


            val values = ContentValues()
            // The MIME type comes from the file's extension, so a .png file gives image/png. The
            // MediaStore date columns are in seconds, so the millisecond values are divided by
            // 1000.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/${file.extension}" )
            values.put(MediaStore.MediaColumns.TITLE, file.name)
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000)
            values.put(MediaStore.MediaColumns.SIZE, file.length())

            // From API 29 the row targets the Pictures folder by relative path and starts as
            // pending, so it stays hidden until its bytes are copied. Older versions instead point
            // the DATA column at the file already written above.
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                values.put(MediaStore.MediaColumns.IS_PENDING, 1)
            } else {
                values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
            }

            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)


            // The PNG is copied into the new MediaStore item in 8 KiB chunks, and IS_PENDING is
            // then set to 0. values is cleared first so the update sends only that column; if
            // openOutputStream returns null, nothing is copied but the pending flag is still
            // cleared.
            if (Build.VERSION.SDK_INT >= 29 && uri != null) {
                contentResolver.openOutputStream(uri)?.use { out ->
                    file.inputStream().use { it.copyTo(out, 8 * 1024) }
                }
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                contentResolver.update(uri, values, null, null)
            }

            // The pixels are released only after both the file and the MediaStore copy have been
            // written.
            bitmap.recycle()
        } catch (e: Exception) {
            Log.e("MediaScanner", "Gallery update error", e)
            throw e
        }
    }


    //region 联系人二维码生成
    fun buildContactBitmap(name: String, phone1: String, phone2: String, size: Int): Bitmap? {
        // Produces three labelled lines, each ending in a newline. The third label is written even
        // when phone2 is empty.
        val content = "姓名:$name" + "\n" +
                "联系电话1:$phone1" + "\n" +
                "联系电话2:$phone2" + "\n"

        return generateQrBitmap(content, size)
    }
    //endregion

    //region WiFi二维码生成
    enum class EncryptionType { NONE, WEP, WPA, WPA3 }

    /**
     * This builds the standard Wi-Fi QR payload. For ssid "home", WPA and password "abc" it gives
     * "WIFI:S:home;T:WPA;P:abc;;". The final extra ";" closes the record. A backslash, ";", ",",
     * ":" or '"' in the name or password is escaped with a backslash.
     */
    fun buildWifiBitmap(ssid: String, password: String, encryptionType: EncryptionType, size: Int): Bitmap? {
        // In the replacement text, the doubled backslash gives one literal backslash and $1 the
        // matched character, so the name a;b becomes a\;b.
        val escape = Regex("([\\\\;,:\"])")
        val sb = StringBuilder()
        sb.append("WIFI:")
        sb.append("S:").append(ssid.replace(escape, "\\\\$1")).append(";")
        // NONE is written as nopass. The encryption mapping in onGenerateClick never yields WPA3,
        // so that value is used only when a caller passes it directly.
        sb.append("T:").append(when (encryptionType) {
            EncryptionType.NONE -> "nopass"
            EncryptionType.WPA -> "WPA"
            EncryptionType.WEP -> "WEP"
            EncryptionType.WPA3 -> "WPA3"
        }).append(";")

        // P: is written only for a non-empty password. onGenerateClick rejects an empty password
        // in mode 4 unless no encryption is chosen.
        if (password.isNotEmpty()) {
            sb.append("P:").append(password.replace(escape, "\\\\$1")).append(";")
        }

        sb.append(";")
        // For an open network named cafe with an empty password, the payload is
        // WIFI:S:cafe;T:nopass;;.
        return generateQrBitmap(sb.toString(), size)
    }
    //endregion

    //region 核心生成方法
    fun generateQrBitmap(
        content: String,
        size: Int,
        backgroundColor: Int = Color.WHITE,
        foregroundColor: Int = Color.BLACK
    ): Bitmap? {
        return try {
            // UTF-8 lets non-ASCII text such as the contact labels encode. Level H lets a reader
            // recover the data with about 30 percent of the symbol damaged, at the cost of a
            // denser symbol. MARGIN 1 keeps the quiet border one module wide.
            val hints = hashMapOf<EncodeHintType, Any>(
                EncodeHintType.CHARACTER_SET to "UTF-8",
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
                EncodeHintType.MARGIN to 1
            )

            // Content too long for a QR code at level H makes encode throw, and the catch below
            // then turns that into a null return.
            val bitMatrix: BitMatrix = MultiFormatWriter().encode(
                content, BarcodeFormat.QR_CODE, size, size, hints
            )

            // Copies the matrix row by row: pixel (x, y) goes to index y * size + x. For size 500
            // the array holds 250,000 colours, which take about 1,000,000 bytes once stored as
            // ARGB_8888.
            val pixels = IntArray(size * size).apply {
                for (y in 0 until size) {
                    for (x in 0 until size) {
                        this[y * size + x] = if (bitMatrix[x, y]) foregroundColor else backgroundColor
                    }
                }
            }

            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
                // The stride equals size because each row in pixels is exactly size entries long.
                setPixels(pixels, 0, size, 0, 0, size, size)
            }
        } catch (e: Exception) {
            Log.e("QRCode", "生成二维码失败", e)
            null
        }
    }

    //endregion

    fun showSaveDialog(bitmap : Bitmap, context : Context) {
        DialogHelper.runWhenActive(this ) {
            if (saveDialog == null) {
                saveDialog= QrSaveDialog(this@QrCodeActivity)
            }
            saveDialog?.setOnActionListener(object : QrSaveDialog.OnActionListener {
                override fun onSave() {

                    // A save does not run at once. It goes through DialogHelper.runDelayed with 2
                    // and then DialogHelper.runWhenActive, the same guard used around showing the
                    // dialog. An exception rethrown by saveToGallery is not caught here.
                    DialogHelper.runDelayed(this@QrCodeActivity, DialogHelper.scope(), 2) {
                        DialogHelper.runWhenActive(this@QrCodeActivity) {
                            saveToGallery(bitmap)
                        }
                    }
                }

                override fun onClose() {
                    // Closing frees the bitmap's pixels, so after this it must not be drawn or
                    // saved again.
                    bitmap.recycle()
                }
            })

            // Checked again inside the block because the activity can start finishing between the
            // request and this run, and a dialog must not be shown for a destroyed activity.
            if (isFinishing || isDestroyed) return@runWhenActive
            saveDialog?.show()
        }
    }
}
