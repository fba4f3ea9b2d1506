/* Stand-in for ML Kit's Barcode (see BarcodeScanning.kt): the value type, URL and Wi-Fi fields are read from the raw value. */
package com.google.mlkit.vision.barcode.common

import android.graphics.Rect

/**
 * Wi-Fi and URL data come from the raw value alone: "WIFI:" values split at unescaped semicolons
 * into S, P, T fields; whole http(s) or www links become untitled bookmarks.
 */
class Barcode(val format: Int, val rawValue: String?, val boundingBox: Rect?) {

    class UrlBookmark(val title: String?, val url: String?)

    class WiFi(val ssid: String?, val password: String?, val encryptionType: Int) {
        companion object {
            const val TYPE_OPEN = 1
            const val TYPE_WPA = 2
            const val TYPE_WEP = 3
        }
    }

    private val wifiFields: Map<String, String>? = rawValue?.takeIf { it.startsWith("WIFI:") }?.let { value ->
        value.removePrefix("WIFI:").split(Regex("(?<!\\\\);")).filter { it.contains(':') }
            .associate { it.substringBefore(':') to it.substringAfter(':').replace(Regex("\\\\(.)"), "$1") }
    }

    val wifi: WiFi? = wifiFields?.let {
        val type = when (it["T"]?.uppercase()) {
            "WPA", "WPA2", "WPA3" -> WiFi.TYPE_WPA
            "WEP" -> WiFi.TYPE_WEP
            else -> WiFi.TYPE_OPEN
        }
        WiFi(it["S"], it["P"], type)
    }

    val url: UrlBookmark? = rawValue?.takeIf { wifi == null && Regex("(?i)(https?://|www\\.)\\S+").matches(it) }
        ?.let { UrlBookmark(null, it) }

    fun getValueType() = when {
        wifi != null -> TYPE_WIFI
        url != null -> TYPE_URL
        else -> TYPE_TEXT
    }

    companion object {
        const val FORMAT_CODE_128 = 1
        const val FORMAT_CODE_39 = 2
        const val FORMAT_CODE_93 = 4
        const val FORMAT_CODABAR = 8
        const val FORMAT_EAN_13 = 32
        const val FORMAT_EAN_8 = 64
        const val FORMAT_ITF = 128
        const val FORMAT_QR_CODE = 256
        const val FORMAT_UPC_A = 512
        const val FORMAT_UPC_E = 1024
        const val TYPE_TEXT = 7
        const val TYPE_URL = 8
        const val TYPE_WIFI = 9
    }
}
