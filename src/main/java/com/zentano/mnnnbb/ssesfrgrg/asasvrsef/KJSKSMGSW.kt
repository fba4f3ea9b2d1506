/*
 * Runs a scan screen that reads QR codes or one-dimensional barcodes, either live from the back
 * camera or from an image picked from the album. initView reads the intent extras, wires the
 * buttons and waits for the camera provider, and startCamera then binds a preview and an image
 * analysis use case. The analyzer throttles frames, maps the on-screen scan frame into image
 * coordinates and runs the scanner that matches scanType. It accepts the first code whose box lies
 * fully inside that frame. handleBarcodeResult opens ScanResultActivity once, guarded by
 * scanEnabled, which the analyzer thread and the main thread both read and write.
 */
package com.zentano.mnnnbb.ssesfrgrg.asasvrsef

import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.lxwd.qr.ewmkst.R
import com.zentano.mnnnbb.bssdserg.BaseActivity
import com.zentano.mnnnbb.ssesfrgrg.vwwwwwww.ScanLineView
import common.dialog.kit.DialogHelper
import common.util.kit.PermissionHelper
import common.util.kit.SharedPrefs
import common.util.kit.ViewHelper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class KJSKSMGSW : BaseActivity() {

    private lateinit var cameraProvider: ProcessCameraProvider
    /**
     * Rebuilt on every startCamera call, so after a tab switch it holds the newest analysis use
     * case.
     */
    private var imageAnalysis: ImageAnalysis? = null
    /**
     * Set only after bindToLifecycle succeeds; toggleFlash reaches it through safe calls, so the
     * torch call does nothing before the first bind.
     */
    private var camera: Camera? = null
    /**
     * One thread, so analyze calls run one at a time off the main thread; it is shut down in
     * onDestroy.
     */
    private val cameraExecutor = Executors.newSingleThreadExecutor()
    private var flashOn = false
    /**
     * Gate for results: handleBarcodeResult sets it to false, and updateTypeTabs or a code without
     * a usable value sets it back to true.
     */
    private var scanEnabled = true
    /**
     * Starts at 0, so the first frame always passes the throttle in analyze.
     */
    private var lastScanTime = 0L
    /**
     * Frames within this many milliseconds of the last accepted one are closed unread; at 33 ms
     * per frame, frames at 33 to 198 ms are dropped and the one at 231 ms is analyzed.
     */
    private val scanIntervalMs = 200L  // 扫描间隔（毫秒）

    /** 设置扫描器 */
    private val qrScanner: BarcodeScanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()
    )

    /**
     * Only one-dimensional formats are listed, so in barcode mode the live camera path never
     * reports QR codes.
     */
    private val barcodeScanner: BarcodeScanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setBarcodeFormats(
                Barcode.FORMAT_CODE_128,
                Barcode.FORMAT_CODE_39,
                Barcode.FORMAT_CODE_93,
                Barcode.FORMAT_CODABAR,
                Barcode.FORMAT_EAN_8,
                Barcode.FORMAT_EAN_13,
                Barcode.FORMAT_ITF,
                Barcode.FORMAT_UPC_A,
                Barcode.FORMAT_UPC_E
            )
            .build()
    )

    // 当前扫描模式：1=二维码，2=条形码
    private var scanType = 1
    /**
     * Every when on scanType falls back to the QR branch for values other than these two.
     */
    private val qrCodeType = 1
    private val barcodeType = 2


    override fun getLayoutId(): Int = R.layout.activity_scan

    override fun initView(savedInstanceState: Bundle?) {
        // Writes true under "isFirst1" each time the screen is set up; onPause writes the
        // different key "isFirst".
        SharedPrefs.put("isFirst1",true)
        ViewHelper.fitStatusBar(this, findViewById<LinearLayout>(R.id.ly_title))
        /** 默认进来是二维码扫码 */
        intent?.let {
            val title = it.getStringExtra("scanTitle")
            // A custom title hides the type tabs row, so the mode taken from the extras cannot be
            // changed on screen; with no title the QR tab starts selected.
            if (!title.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvTitle).text = title

                findViewById<RelativeLayout>(R.id.ly_type).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.btnQrCode).isSelected = true
            }

            // Any int is accepted here; values other than 1 and 2 act as QR mode when a scanner is
            // chosen.
            scanType = it.getIntExtra("scanType", qrCodeType)
            // This selected state is read again in handleBarcodeResult to fill the "isBar" extra.
            findViewById<TextView>(R.id.btnBarcode).isSelected =  scanType == barcodeType
        }


        findViewById<ImageView>(R.id.btnBack).setOnClickListener { onBackClick(it) }

        setupClickListeners()
        // The camera starts only once the provider future completes, inside initCameraProvider.
        initCameraProvider()
    }



    /**
     * The tab and flash taps run their action only inside the callback passed to
     * DialogHelper.confirm. The album button goes through PermissionHelper, then
     * DialogHelper.request with the album permissions, then confirm, before it opens the picker.
     */
    private fun setupClickListeners() {
        // 标签页切换
        findViewById<TextView>(R.id.btnQrCode).setOnClickListener { onQrCodeClick(it) }
        findViewById<TextView>(R.id.btnBarcode).setOnClickListener { onBarcodeClick(it) }

        // 工具按钮
        findViewById<ImageView>(R.id.btnFlash).setOnClickListener { onFlashClick(it) }
        // 打开相册选择图片
        PermissionHelper.request(findViewById<ImageView>(R.id.btnAlbum), object : PermissionHelper.Callback {
            override fun onAction() {
                DialogHelper.request(this@KJSKSMGSW, DialogHelper.albumPermissions(), 2) {
                    DialogHelper.confirm(this@KJSKSMGSW) {
                        // Request code 1000 must match the check in onActivityResult, or the
                        // picked image is ignored.
                        startActivityForResult(Intent(this@KJSKSMGSW, MediaPickerActivity::class.java), 1000)
                    }
                }
            }
        })
    }


    /** 处理相册选择的图片 */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks, other request codes and results with no data fall through with no
        // effect.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            val selectedImageUri: Uri? = data.data
            if (selectedImageUri != null) {
                try {
                    // The image file is read on the IO dispatcher, and lifecycleScope cancels the
                    // work if the activity is destroyed.
                    lifecycleScope.launch(Dispatchers.IO) {
                        try {
                            // fromFilePath can throw while reading the file; the catch below
                            // reports that on the main thread.
                            val image = InputImage.fromFilePath(this@KJSKSMGSW, selectedImageUri)
                            // 切换到主线程检测图片中的条码/二维码
                            withContext(Dispatchers.Main) {
                                // scanType is read when the result arrives, so a tab switched
                                // during the pick decides the scanner.
                                val scanner = when (scanType) {
                                    qrCodeType -> qrScanner
                                    barcodeType -> barcodeScanner
                                    else -> qrScanner
                                }

                                scanner.process(image)
                                    .addOnSuccessListener { barcodes ->
                                        val filteredBarcodes = barcodes.filter { barcode ->
                                            when (scanType) {
                                                qrCodeType -> barcode.format == Barcode.FORMAT_QR_CODE
                                                barcodeType -> barcode.format != Barcode.FORMAT_QR_CODE
                                                else -> true
                                            }
                                        }

                                        if (filteredBarcodes.isNotEmpty()) {
                                            // handleBarcodeResult still checks scanEnabled, so
                                            // this is dropped if a live frame already produced a
                                            // result.
                                            handleBarcodeResult(filteredBarcodes[0])
                                        } else {
                                            val message = when (scanType) {
                                                qrCodeType -> "未发现二维码"
                                                barcodeType -> "未发现条形码"
                                                else -> "未发现可识别的码"
                                            }
                                            Toast.makeText(this@KJSKSMGSW, message, Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                    .addOnFailureListener { e ->
                                        Log.e("SCAN_ACTION", "识别失败", e)
                                        Toast.makeText(this@KJSKSMGSW, "识别失败", Toast.LENGTH_SHORT).show()
                                    }
                            }
                        } catch (e: Exception) {
                            withContext(Dispatchers.Main) {
                                Toast.makeText(
                                    this@KJSKSMGSW,
                                    "图片处理失败: ${e.message}",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                } catch (e: Exception) {
                    Toast.makeText(
                        this,
                        "图片获取失败: ${e.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }



    /** 初始化相机提供者 */
    private fun initCameraProvider() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so startCamera, and with it bindToLifecycle,
        // runs on the main thread.
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            startCamera()
        }, ContextCompat.getMainExecutor(this))
    }

    /** 启动相机 */
    private fun startCamera() {
        // Window size in pixels, used only to pick the aspect ratio: window bounds on API 30 and
        // later, real display metrics before that.
        val metrics =  DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            metrics.widthPixels = windowMetrics.bounds.width()
            metrics.heightPixels = windowMetrics.bounds.height()
        } else {
            windowManager.defaultDisplay.getRealMetrics(metrics)
        }



        // For example, 1080 by 2400 gives 2.22, closer to 16:9 than to 4:3, so RATIO_16_9.
        val screenAspectRatio = chooseAspectRatio(metrics.widthPixels, metrics.heightPixels)

        // 获取当前设备的 Display rotation，用于 Preview 和 ImageAnalysis 设置
        val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display?.rotation ?: Surface.ROTATION_0
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.rotation
        }

        // Preview 配置
        val previewBuilder = Preview.Builder()
            .setTargetAspectRatio(screenAspectRatio)
        // With the display rotation set, the rotationDegrees of each analysis frame fits how the
        // screen is held, and the coordinate mapping in analyze relies on it.
        previewBuilder.setTargetRotation(rotation)
        val preview = previewBuilder.build()

        // 图像分析配置
        val imageAnalysisBuilder = ImageAnalysis.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)

        // unbindAll below removes the earlier use cases, so calling startCamera again after a tab
        // switch replaces them rather than adding more.
        imageAnalysis = imageAnalysisBuilder.build()


        // 设置分析器
        imageAnalysis!!.setAnalyzer(cameraExecutor, createAnalyzer())

        // 绑定生命周期
        try {
            // 释放所有相机
            cameraProvider.unbindAll()

            // If no back camera exists, bindToLifecycle throws, and the catch at the end only logs
            // it, leaving no preview.
            val cameraSelector = CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build()



            // 绑定到生命周期
            val camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis)

            // 设置关闭闪关灯
            camera.cameraControl.enableTorch(false)
            // 设置中心点对焦
            findViewById<PreviewView>(R.id.previewView).let {
                // Metering points use the preview view's size; on a 1080 by 1920 view the center
                // point is at 540, 960.
                val factory = SurfaceOrientedMeteringPointFactory(it.width.toFloat(), it.height.toFloat())
                val centerPoint = factory.createPoint(it.width / 2f, it.height / 2f)

                val action = FocusMeteringAction.Builder(centerPoint)
                    .addPoint(centerPoint, FocusMeteringAction.FLAG_AF)
                    .setAutoCancelDuration(3, TimeUnit.SECONDS) // 3秒自动取消聚焦
                    .build()
                camera.cameraControl.startFocusAndMetering(action)
            }
            // The local val shadows the field, so it is copied here for toggleFlash.
            this.camera = camera


            // The preview surface is attached only after a successful bind; a failed bind skips
            // it.
            preview.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
        } catch (e: Exception) {
            Log.e("SCAN_ACTION", "Use case binding failed", e)
        }
    }


    /** 选择宽高比 */
    private fun chooseAspectRatio(width: Int, height: Int): Int {
        // Long side over short side, so orientation does not matter: 1080 by 1920 gives 1.778,
        // which is 16:9; 1200 by 1600 gives 1.333, which is 4:3; a tie picks 4:3 because of the
        // less-than-or-equal test.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        return if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    /** 创建图像分析器 */
    private fun createAnalyzer(): ImageAnalysis.Analyzer {
        return object : ImageAnalysis.Analyzer {
            @ExperimentalGetImage
            override fun analyze(imageProxy: ImageProxy) {

                // Wall-clock time; lastScanTime is updated before the scanEnabled check, so even
                // frames dropped by the gate use up the interval.
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastScanTime < scanIntervalMs) {
                    imageProxy.close()
                    return
                }
                lastScanTime = currentTime


                if (!scanEnabled) {
                    imageProxy.close()
                    return
                }

                // A proxy with no image is closed at once so the camera keeps delivering frames.
                val mediaImage = imageProxy.image ?: run {
                    imageProxy.close()
                    return
                }

                try {
                    val previewView = findViewById<PreviewView>(R.id.previewView)
                    val scanFrameView = findViewById<ScanLineView>(R.id.scanFrameView)

                    // Get the scan frame rectangle from the scan frame view
                    val frameRect = scanFrameView.getFrameRect()

                    // Get dimensions
                    val mediaImageWidth = mediaImage.width.toFloat()
                    val mediaImageHeight = mediaImage.height.toFloat()
                    val previewWidth = previewView.width.toFloat()
                    val previewHeight = previewView.height.toFloat()

                    // 1. 获取图像的旋转角度
                    val rotation = imageProxy.imageInfo.rotationDegrees

                    // 2. 将 PreviewView 中的取景框坐标，换算成原始 Image 中的比例坐标
                    val imageFrameRect = when (rotation) {
                        90 -> RectF(
                            frameRect.top / previewHeight * mediaImageWidth,
                            (previewWidth - frameRect.right) / previewWidth * mediaImageHeight,
                            frameRect.bottom / previewHeight * mediaImageWidth,
                            (previewWidth - frameRect.left) / previewWidth * mediaImageHeight
                        )
                        // At 270 the preview's y is flipped into the image's x, and its x maps
                        // straight to the image's y.
                        270 -> RectF(
                            (previewHeight - frameRect.bottom) / previewHeight * mediaImageWidth,
                            frameRect.left / previewWidth * mediaImageHeight,
                            (previewHeight - frameRect.top) / previewHeight * mediaImageWidth,
                            frameRect.right / previewWidth * mediaImageHeight
                        )
                        // At 180 both axes are flipped without swapping.
                        180 -> RectF(
                            (previewWidth - frameRect.right) / previewWidth * mediaImageWidth,
                            (previewHeight - frameRect.bottom) / previewHeight * mediaImageHeight,
                            (previewWidth - frameRect.left) / previewWidth * mediaImageWidth,
                            (previewHeight - frameRect.top) / previewHeight * mediaImageHeight
                        )
                        else -> RectF(
                            frameRect.left / previewWidth * mediaImageWidth,
                            frameRect.top / previewHeight * mediaImageHeight,
                            frameRect.right / previewWidth * mediaImageWidth,
                            frameRect.bottom / previewHeight * mediaImageHeight
                        )
                    }

                    // 3. 构造 InputImage（将旋转角度告诉 ML Kit）
                    val inputImage = InputImage.fromMediaImage(mediaImage, rotation)

                    // Select scanner based on scan type
                    val scanner = when (scanType) {
                        qrCodeType -> qrScanner
                        barcodeType -> barcodeScanner
                        else -> qrScanner
                    }

                    // Task listeners added without an executor run on the main thread, so
                    // handleBarcodeResult runs there for live frames too.
                    scanner.process(inputImage)
                        .addOnSuccessListener { barcodes ->
                            // Take the first barcode that lies entirely within the scan frame
                            for (barcode in barcodes) {
                                // Codes without a bounding box cannot be placed against the frame
                                // and are skipped.
                                val boundingBox = barcode.boundingBox ?: continue
                                if (isRectInsideFrame(boundingBox,toRect(imageFrameRect),rotation)) {
                                    handleBarcodeResult(barcode)
                                    break
                                }
                            }
                        }
                        .addOnFailureListener { e ->
                            Log.e("SCAN_ACTION", "Barcode scan failed: ${e.message}")
                        }
                        .addOnCompleteListener {
                            // Closing on completion covers both success and failure, and keeps the
                            // frame held until the scanner is done with it.
                            imageProxy.close()
                        }
                } catch (e: Exception) {
                    // 解析时出现异常
                    Log.e("SCAN_ACTION", "Error processing image: ${e.message}")
                    e.printStackTrace() // 打印在日志里看扎心的错误
                    // The catch also closes the proxy, since a failed step would otherwise keep
                    // the analysis stream stalled.
                    imageProxy.close() // 出错时必须安全关闭 ImageProxy，防止相机卡死
                }
            }

            /**
             * Builds the box's four corners, swapping x and y at 90 and 270 degrees, then requires
             * each corner to lie within the frame's bounds, edges included. At 90 degrees a box of
             * 100, 500, 300, 700 gives corners at x 500 to 700 and y 100 to 300, and y 100 falls
             * outside a frame with top 160, so the result is false.
             */
            private fun isRectInsideFrame(rect: Rect, frameRect: Rect,degrees:Int): Boolean {

                // 获取条码的4个顶点坐标（原图系）
                val points = when (degrees) {
                    // 假设顶点原本顺序是：[0]左上 -> [1]右上 -> [2]右下 -> [3]左下

                    90 -> listOf(
                        android.graphics.Point(rect.top, rect.right),
                        android.graphics.Point(rect.bottom, rect.right),
                        android.graphics.Point(rect.bottom, rect.left),
                        android.graphics.Point(rect.top, rect.left)
                    )

                    180 -> listOf(
                        android.graphics.Point(rect.right, rect.bottom),
                        android.graphics.Point(rect.left, rect.bottom),
                        android.graphics.Point(rect.left, rect.top),
                        android.graphics.Point(rect.right, rect.top)
                    )

                    270 -> listOf(
                        android.graphics.Point(rect.bottom, rect.left),
                        android.graphics.Point(rect.top, rect.left),
                        android.graphics.Point(rect.top, rect.right),
                        android.graphics.Point(rect.bottom, rect.right)
                    )

                    else -> listOf(
                        android.graphics.Point(rect.left, rect.top),
                        android.graphics.Point(rect.right, rect.top),
                        android.graphics.Point(rect.right, rect.bottom),
                        android.graphics.Point(rect.left, rect.bottom)
                    )
                }

                // 遍历 4 个角，只要有一个点不在扫描框内，就立刻返回 false
                return points.all { point ->
                    if (point.x >= frameRect.left &&
                        point.x <= frameRect.right
                        && point.y >= frameRect.top
                        && point.y <= frameRect.bottom
                    ) {
                        true
                    } else {
                        false
                    }
                }
            }
        }
    }

    /**
     * Each edge is cut toward zero, so 440.9 becomes 440: left and top edges can move outward and
     * right and bottom edges inward by under a pixel.
     */
    private fun toRect(f: RectF): Rect {
        val l = f.left.toInt()
        val t = f.top.toInt()
        val r = f.right.toInt()
        val b = f.bottom.toInt()
        return Rect(l,t,r,b)
    }

    /** 处理二维码选择 */
    fun onQrCodeClick(view: View) {
        DialogHelper.confirm(this) {
            scanType = qrCodeType
            // Switching mode also restarts the camera through updateTypeTabs.
            updateTypeTabs()
        }
    }

    /** 处理条形码选择 */
    fun onBarcodeClick(view: View) {
        DialogHelper.confirm(this) {
            scanType = barcodeType
            updateTypeTabs()
        }
    }



    /** 切换闪关灯 */
    fun onFlashClick(view: View) {
        DialogHelper.confirm(this) {
            toggleFlash()
        }

    }

    /* 更新tabs UI */
    private fun updateTypeTabs(){
        // Scanning is enabled again before the rebind, so a mode switch resumes scanning even
        // after a result.
        scanEnabled = true
        startCamera()
        findViewById<TextView>(R.id.btnQrCode).isSelected = scanType == qrCodeType
        findViewById<TextView>(R.id.btnBarcode).isSelected = scanType == barcodeType
    }

    private fun toggleFlash() {
        try {
            // The flag flips first, so the icon below shows the newly requested state.
            flashOn = !flashOn
            camera?.cameraControl?.enableTorch(flashOn)
            findViewById<ImageView>(R.id.btnFlash).setImageResource(
                if (flashOn)  R.drawable.ic_scan_check_flash else R.drawable.ic_scan_close_flash
            )
        } catch (e: Exception) {
            Log.e("SCAN_ACTION", "Failed to toggle flash: ${e.message}")
            Toast.makeText(this, "闪光灯控制失败", Toast.LENGTH_SHORT).show()
        }
    }



    /** 处理扫描结果 */
    private fun handleBarcodeResult(barcode: Barcode) {
        // Several frames or an album image can succeed in a row. The first one turns scanning off,
        // so only one result page is opened. updateTypeTabs sets scanEnabled back to true, and so
        // does a code that opens no page.
        if (!scanEnabled) return

        // Set before the dialog callback, so frames that finish while it is pending are ignored.
        scanEnabled = false
        DialogHelper.showResult(this) {
            // The value type picks which extras ScanResultActivity receives.
            when (barcode.getValueType()) {
                Barcode.TYPE_URL -> {
                    // Without a URL the lambda returns without opening a page, and scanning goes on.
                    val url = barcode.url?.url ?: run { scanEnabled = true; return@showResult }
                    // 打开结果页面
                    val intent =
                        Intent(this@KJSKSMGSW, ScanResultActivity::class.java).putExtra(
                            "scan_type",
                            "url"
                        ).putExtra("scan_content", url)

                    // The scan screen finishes once the result page starts, so only one result
                    // page remains.
                    startActivity(intent)
                    finish()
                }

                Barcode.TYPE_WIFI -> {
                    val wifi = barcode.wifi
                    // A code without WiFi data still opens the page, with empty ssid and password.
                    val ssid = wifi?.ssid ?: ""
                    val password = wifi?.password ?: ""
                    val type = getEncryptionTypeName(wifi?.encryptionType ?: 0)


                    val intent =
                        Intent(this@KJSKSMGSW, ScanResultActivity::class.java).putExtra(
                            "scan_type",
                            "wifi"
                        ).putExtra("ssid", ssid)
                            .putExtra("password", password)
                            .putExtra("type", type)

                    startActivity(intent)
                    finish()
                }


                else -> {
                    // Without a raw value, scanning is enabled again and no page opens.
                    val text = barcode.rawValue ?: run { scanEnabled = true; return@showResult }

                    val intent =
                        Intent(this@KJSKSMGSW, ScanResultActivity::class.java).putExtra(
                            "scan_type",
                            "txt"
                        ).putExtra("scan_content", text)
                            .putExtra("isBar",findViewById<TextView>(R.id.btnBarcode).isSelected)

                    startActivity(intent)
                    finish()
                }

            }

        }
    }

    /** 返回 */
    fun onBackClick(view: View) {
        finish()
    }

    override fun initData() {
    }

    /**
     * Any encryption type other than the three listed maps to "NONE".
     */
    private fun getEncryptionTypeName(encryptionType: Int): String {
        return when (encryptionType) {
            Barcode.WiFi.TYPE_OPEN -> "开放"
            Barcode.WiFi.TYPE_WPA -> "WPA加密"
            Barcode.WiFi.TYPE_WEP -> "WEP加密"
            else -> "NONE"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The executor is shut down and the two scanners are closed; queued analyzer work is not
        // waited for.
        cameraExecutor.shutdown()
        qrScanner.close()
        barcodeScanner.close()
    }

    override fun onPause(){
        super.onPause()
        // Writes true under "isFirst" on every pause, a different key from the one written in
        // initView.
        SharedPrefs.put("isFirst",true)
    }


}
