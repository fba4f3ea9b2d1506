package com.lxwd.qr.ewmkst

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.MultiFormatWriter
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Pictures with codes for the tests, written and read with ZXing and ImageIO. */
object Codes {
    /** A white width x height PNG with the code drawn at (left, top), size x size (or size x size/2 for barcodes). */
    fun png(file: File, content: String?, format: BarcodeFormat, width: Int, height: Int, left: Int, top: Int, size: Int): File {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, 0xFFFFFF)
        if (content != null) {
            val h = if (format == BarcodeFormat.QR_CODE) size else size / 2
            val matrix = MultiFormatWriter().encode(content, format, size, h, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 2))
            for (x in 0 until matrix.width) for (y in 0 until matrix.height) if (matrix[x, y]) image.setRGB(left + x, top + y, 0)
        }
        file.parentFile.mkdirs()
        ImageIO.write(image, "png", file)
        return file
    }

    fun decode(file: File): String {
        val image = ImageIO.read(file)
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels)))
        return MultiFormatReader().decode(bitmap).text
    }
}
