/*
 * Stand-in for ML Kit barcode scanning: ML Kit needs Google Play services, which this host lacks.
 * Decoding is handed on to ZXing: the formats come from the options, the picture is turned upright
 * by its rotation first (as ML Kit does), and each code found comes back with its raw value, value
 * type (URL, Wi-Fi or text), bounding box (in the upright picture) and format.
 */
package com.google.mlkit.vision.barcode

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader

class BarcodeScannerOptions private constructor(val formats: List<Int>) {
    class Builder {
        private var formats = listOf<Int>()
        fun setBarcodeFormats(format: Int, vararg more: Int) = apply { formats = listOf(format) + more.toList() }
        fun build() = BarcodeScannerOptions(formats)
    }
}

interface BarcodeScanner : java.io.Closeable {
    fun process(image: InputImage): Task<List<Barcode>>
}

object BarcodeScanning {
    private val FORMATS = mapOf(
        Barcode.FORMAT_CODE_128 to BarcodeFormat.CODE_128, Barcode.FORMAT_CODE_39 to BarcodeFormat.CODE_39,
        Barcode.FORMAT_CODE_93 to BarcodeFormat.CODE_93, Barcode.FORMAT_CODABAR to BarcodeFormat.CODABAR,
        Barcode.FORMAT_EAN_13 to BarcodeFormat.EAN_13, Barcode.FORMAT_EAN_8 to BarcodeFormat.EAN_8,
        Barcode.FORMAT_ITF to BarcodeFormat.ITF, Barcode.FORMAT_UPC_A to BarcodeFormat.UPC_A,
        Barcode.FORMAT_UPC_E to BarcodeFormat.UPC_E, Barcode.FORMAT_QR_CODE to BarcodeFormat.QR_CODE
    )

    @JvmStatic
    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = object : BarcodeScanner {
        override fun process(image: InputImage): Task<List<Barcode>> = try {
            Tasks.forResult(decode(image, options.formats.mapNotNull { FORMATS[it] }))
        } catch (e: Exception) {
            Tasks.forException(e)
        }

        // ZXing holds no native detector, so there is nothing to release.
        override fun close() {}
    }

    private fun decode(image: InputImage, formats: List<BarcodeFormat>): List<Barcode> {
        var width = image.bitmap.width
        var height = image.bitmap.height
        var pixels = IntArray(width * height)
        image.bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        repeat(image.rotationDegrees / 90 % 4) {
            // One quarter turn clockwise: source (x, y) goes to (height - 1 - y, x).
            val turned = IntArray(pixels.size)
            for (y in 0 until height) for (x in 0 until width) turned[x * height + (height - 1 - y)] = pixels[y * width + x]
            pixels = turned
            width = height.also { height = width }
        }
        val hints = mapOf(DecodeHintType.POSSIBLE_FORMATS to formats, DecodeHintType.TRY_HARDER to true)
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
        val results = try {
            GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(bitmap, hints).toList()
        } catch (e: NotFoundException) {
            emptyList()
        }
        return results.map { result ->
            val xs = result.resultPoints.map { it.x.toInt() }
            val ys = result.resultPoints.map { it.y.toInt() }
            Barcode(FORMATS.entries.first { it.value == result.barcodeFormat }.key, result.text,
                Rect(xs.minOrNull() ?: 0, ys.minOrNull() ?: 0, xs.maxOrNull() ?: 0, ys.maxOrNull() ?: 0))
        }
    }
}
