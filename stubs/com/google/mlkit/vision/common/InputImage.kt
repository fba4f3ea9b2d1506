/* Stand-in for ML Kit's InputImage: ML Kit needs Google Play services, which this host lacks. Holds the picture and its rotation for the ZXing-backed BarcodeScanner stand-in. */
package com.google.mlkit.vision.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.Image
import android.net.Uri
import androidx.camera.core.StillImage
import java.io.IOException

class InputImage private constructor(val bitmap: Bitmap, val rotationDegrees: Int) {
    companion object {
        @JvmStatic
        fun fromFilePath(context: Context, uri: Uri): InputImage {
            val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            return InputImage(bitmap ?: throw IOException("无法读取图片: $uri"), 0)
        }

        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int) = InputImage((image as StillImage).bitmap, rotationDegrees)
    }
}
