/*
 * Drives the scanner screens under Robolectric, from the home screen through to the result
 * screens, with the camera stubs in place of a device. A test draws a PNG with Codes.png and puts
 * its path in the system property camera.still. The stub provider then hands that picture to the
 * scanner's analyzer as frames until the scanner starts another activity, which awaitResult picks
 * up. Barcode lookups go to a StubServer, whose URL is set in api.base.2 before any activity is
 * built. After each test the shared camera provider is unbound and the server is stopped, so no
 * frame feed carries over into the next test.
 */
package com.lxwd.qr.ewmkst

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.zentano.mnnnbb.homedsfsg.MainActivity
import com.zentano.mnnnbb.ssesfrgrg.asasvrsef.KJSKSMGSW
import com.zentano.mnnnbb.ssesfrgrg.asasvrsef.MediaPickerActivity
import com.zentano.mnnnbb.ssesfrgrg.asasvrsef.ScanResultActivity
import com.zentano.mnnnbb.ssesfrgrg.vwwwwwww.ScanLineView
import common.util.kit.SharedPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server, and
     * tearDown stops it.
     */
    private val server = StubServer(0).start()
    /**
     * The generated pictures are written here, and the stub camera reads them back by path.
     */
    private val dir = File("target/frames")

    @Before
    fun setUp() {
        System.setProperty("api.base.2", server.baseUrl)
        // With no path set, every feed tick is skipped, so the scanner sees no frame until a test
        // chooses a picture.
        System.clearProperty("camera.still")
        // Both permissions are granted up front so the scanner opens directly.
        // cameraGateAsksBeforeTheScannerOpens denies the camera itself.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
    }

    @After
    fun tearDown() {
        // The stub provider is one instance shared by the whole process, and unbindAll shuts down
        // every frame feed; without this, a scanner from this test would keep receiving frames.
        ProcessCameraProvider.getInstance(app).get().unbindAll()
        server.stop()
    }

    private fun scannerFromHome(button: Int): KJSKSMGSW {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screen.settle()
        home.findViewById<View>(button).performClick()
        // The cast throws ClassCastException if the button starts any other screen.
        return Screen.start(shadowOf(home).nextStartedActivity) as KJSKSMGSW
    }

    /** A camera picture of the preview's size with the code wholly inside the scan frame. */
    private fun frame(scanner: KJSKSMGSW, content: String, format: BarcodeFormat): String {
        // The code's side is 80% of the scan box width, placed 10% in from the box's left and top.
        // For a 500 by 500 box at (100, 200), the side is 400 and the code is drawn at (150, 250),
        // ending at 550 and 650, inside the box. It only stays inside vertically while 0.8 × width
        // ≤ 0.9 × height.
        val box = scanner.findViewById<ScanLineView>(R.id.scanFrameView).getFrameRect()
        val preview = scanner.findViewById<View>(R.id.previewView)
        val size = (box.width() * 0.8f).toInt()
        return Codes.png(File(dir, "$content.png".replace(Regex("[^\\w.]"), "_")), content, format, preview.width, preview.height,
            (box.left + box.width() * 0.1f).toInt(), (box.top + box.height() * 0.1f).toInt(), size).path
    }

    private fun awaitResult(activity: Activity): Intent {
        // Decoding runs on the feed thread and the analyzer's executor, so this polls the main
        // looper for up to 8 s. peek leaves the intent in place, and the next line removes it.
        assertTrue(Screen.settle(8000) { shadowOf(activity).peekNextStartedActivity() != null })
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun cameraGateAsksBeforeTheScannerOpens() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.im_fun_sys).performClick()
        // the system's permission screen is asked, not the scanner
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).nextStartedActivity.action)
        // Only the permission request was started; the scanner was not started alongside it.
        assertNull(shadowOf(home).peekNextStartedActivity())
        // This is read from the for-result list, which nextStartedActivity does not empty, to get
        // the request code.
        val asked = shadowOf(home).nextStartedActivityForResult
        val names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertEquals(listOf(Manifest.permission.CAMERA), names.toList())
        // Granting happens before the result is fed in, so a later permission check also passes.
        // The 0 in the result is PackageManager.PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        home.onRequestPermissionsResult(asked.requestCode, names, intArrayOf(0))
        assertEquals(KJSKSMGSW::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun qrScanOpensTheResultOnce() {
        val scanner = scannerFromHome(R.id.im_fun_sys)
        assertTrue(scanner.findViewById<View>(R.id.btnQrCode).isSelected)
        // The stub feed picks this up at its next tick, which is every 100 ms by default.
        System.setProperty("camera.still", frame(scanner, "https://example.com/a", BarcodeFormat.QR_CODE))
        val result = awaitResult(scanner)
        assertEquals(ScanResultActivity::class.java.name, result.component!!.className)
        assertEquals("url", result.getStringExtra("scan_type"))
        assertEquals("https://example.com/a", result.getStringExtra("scan_content"))
        assertTrue(scanner.isFinishing)
        // Frames keep coming after finishing, because the feed only stops on destroy. Several more
        // ticks must therefore start no second result.
        Screen.settle(600)
        assertNull(shadowOf(scanner).nextStartedActivity)
    }

    @Test
    fun barcodeScanLooksTheProductUp() {
        val scanner = scannerFromHome(R.id.im_fun_smcj)
        assertEquals("扫描条形码", scanner.findViewById<TextView>(R.id.tvTitle).text)
        // In barcode mode the QR/barcode tab row is hidden.
        assertEquals(View.GONE, scanner.findViewById<View>(R.id.ly_type).visibility)
        System.setProperty("camera.still", frame(scanner, "6901234567892", BarcodeFormat.EAN_13))
        val intent = awaitResult(scanner)
        assertTrue(intent.getBooleanExtra("isBar", false))
        // The key is cleared so that the result screen has to obtain it. The assertion after the
        // lookup expects the key to be stored again.
        SharedPrefs.put("appkey", null)
        val result = Screen.start(intent)
        assertTrue(Screen.settle(5000) { result.findViewById<TextView>(R.id.tv_brand).text.toString() == "商品名称：示例矿泉水 550ml" })
        assertEquals("价格：2.00", result.findViewById<TextView>(R.id.tv_price).text)
        assertEquals("ewmkst-key", SharedPrefs.getString("appkey"))
    }

    @Test
    fun tabsSwitchDecodingAndFlashTogglesTheTorch() {
        val scanner = scannerFromHome(R.id.im_fun_sys)
        // a barcode is not read in QR mode
        System.setProperty("camera.still", frame(scanner, "6923450657713", BarcodeFormat.EAN_13))
        // About eight feed ticks pass with no result, because the EAN-13 picture is ignored while
        // the QR tab is selected.
        assertFalse(Screen.settle(800) { shadowOf(scanner).peekNextStartedActivity() != null })
        scanner.findViewById<View>(R.id.btnBarcode).performClick()
        assertTrue(scanner.findViewById<View>(R.id.btnBarcode).isSelected)
        assertFalse(scanner.findViewById<View>(R.id.btnQrCode).isSelected)
        // The still image is unchanged, so the switch of tab alone lets the same picture decode.
        assertEquals("6923450657713", awaitResult(scanner).getStringExtra("scan_content"))

        // This is the StillCamera created by the latest bindToLifecycle, whose torch state the
        // flash button sets.
        val camera = ProcessCameraProvider.getInstance(app).get().camera!!
        val flash = scanner.findViewById<ImageView>(R.id.btnFlash)
        flash.performClick()
        assertTrue(camera.torchOn)
        assertEquals(R.drawable.ic_scan_check_flash, shadowOf(flash.drawable).createdFromResId)
        flash.performClick()
        assertFalse(camera.torchOn)
        assertEquals(R.drawable.ic_scan_close_flash, shadowOf(flash.drawable).createdFromResId)
    }

    @Test
    fun scanLineMovesAgainOnceReattached() {
        val line = scannerFromHome(R.id.im_fun_sys).findViewById<ScanLineView>(R.id.scanFrameView)
        val parent = line.parent as ViewGroup
        val index = parent.indexOfChild(line)
        // Removing the view and adding it back at the same index detaches it from the window and
        // reattaches it.
        parent.removeView(line)
        parent.addView(line, index)
        // Clearing the flag makes only invalidations after the reattach count.
        shadowOf(line).clearWasInvalidated()
        Screen.settle()
        // the scan line moves again: its animation redraws the view
        assertTrue(shadowOf(line).wasInvalidated())
    }

    @Test
    fun albumImageIsPickedAndDecoded() {
        FakeMediaStore.install()
        val withCode = Codes.png(File(dir, "album_qr.png"), "WIFI:S:home;T:WPA;P:secret;;", BarcodeFormat.QR_CODE, 300, 300, 50, 50, 200)
        // The blank picture has no content and a zero-sized code, so it holds nothing to decode.
        val blank = Codes.png(File(dir, "album_blank.png"), null, BarcodeFormat.QR_CODE, 300, 300, 0, 0, 0)
        for ((i, file) in listOf(withCode, blank).withIndex()) {
            // The blank picture gets the larger value (i = 1). The loop below expects it at
            // adapter position 0 and the QR picture at position 1.
            FakeMediaStore.add(FakeMediaStore.Row("images", file.path, file.name, 1_700_000_000L + i, file.length(), "image/png"))
        }
        val scanner = scannerFromHome(R.id.im_fun_sys)
        scanner.findViewById<View>(R.id.btnAlbum).performClick()
        val pick = shadowOf(scanner).nextStartedActivityForResult
        val picker = Screen.start(pick.intent) as MediaPickerActivity
        picker.findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming with nothing selected only shows a toast and returns no result.
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast())

        val list = picker.findViewById<RecyclerView>(R.id.recyclerView_iamge)
        assertEquals(2, list.adapter!!.itemCount)
        for ((position, expected) in listOf(0 to null, 1 to "wifi")) {
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.iv_select).performClick()
            picker.findViewById<View>(R.id.tv_confirm).performClick()
            // The picker's result is handed back under the original request intent, so the
            // scanner's onActivityResult sees the request code it asked with.
            shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
            if (expected == null) {
                assertTrue(Screen.settle(3000) { ShadowToast.getTextOfLatestToast() == "未发现二维码" })
            } else {
                val result = awaitResult(scanner)
                assertEquals("wifi", result.getStringExtra("scan_type"))
                assertEquals("home", result.getStringExtra("ssid"))
                assertEquals("secret", result.getStringExtra("password"))
                // The WIFI string's "T:WPA" comes through as "WPA加密".
                assertEquals("WPA加密", result.getStringExtra("type"))
            }
        }
    }

    private fun result(vararg extras: Pair<String, Any>): ScanResultActivity {
        val intent = Intent(app, ScanResultActivity::class.java)
        // Booleans stay booleans so that isBar can be read with getBooleanExtra; every other value
        // is put as its toString().
        extras.forEach { (k, v) -> if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        return Screen.start(intent) as ScanResultActivity
    }

    /**
     * This throws if nothing has been copied, because primaryClip is asserted non-null.
     */
    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun resultScreenShowsEachKind() {
        val url = result("scan_type" to "url", "scan_content" to "https://example.com/x")
        assertEquals("网址：https://example.com/x", url.findViewById<TextView>(R.id.tv_url).text)
        url.findViewById<View>(R.id.tv_copy_url).performClick()
        assertEquals("https://example.com/x", clip())
        url.findViewById<View>(R.id.tv_open_url).performClick()
        val view = shadowOf(url).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.com/x", view.dataString)

        val wifi = result("scan_type" to "wifi", "ssid" to "home", "password" to "pw1", "type" to "WPA加密")
        assertEquals("名称：home", wifi.findViewById<TextView>(R.id.tv_wifi_name).text)
        assertEquals("加密方式：WPA加密", wifi.findViewById<TextView>(R.id.tv_wifi_way).text)
        wifi.findViewById<View>(R.id.iv_copy_password).performClick()
        assertEquals("pw1", clip())

        val text = result("scan_type" to "txt", "scan_content" to "hello")
        assertEquals(View.VISIBLE, text.findViewById<View>(R.id.ly_txt).visibility)
        assertEquals(View.GONE, text.findViewById<View>(R.id.ly_bar).visibility)
        text.findViewById<View>(R.id.tv_copy_txt).performClick()
        assertEquals("hello", clip())
    }

    @Test
    fun barcodeLookupRefusalsLeaveTheFieldsEmpty() {
        // The valid key is used for the unknown barcode so that the lookup is refused for the code
        // and not for the key. The next screen pairs a known code with a wrong key.
        SharedPrefs.put("appkey", "ewmkst-key")
        val unknown = result("scan_type" to "txt", "scan_content" to "4006381333931", "isBar" to true)
        SharedPrefs.put("appkey", "wrong-key")
        val wrongKey = result("scan_type" to "txt", "scan_content" to "6901234567892", "isBar" to true)
        // Both screens are already started, and the looper runs for 1.5 s to let their responses
        // arrive.
        Screen.settle(1500)
        assertEquals("商品名称：", unknown.findViewById<TextView>(R.id.tv_brand).text)
        assertEquals("商品名称：", wrongKey.findViewById<TextView>(R.id.tv_brand).text)

        // A null active network stands for no connection, and the toast is expected already within
        // Screen.start's own settling.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        result("scan_type" to "txt", "scan_content" to "6901234567892", "isBar" to true)
        assertEquals("当前网络错误，请检查网络", ShadowToast.getTextOfLatestToast())
    }
}
