/*
 * Handles WebView certificate errors by cancelling the load.
 */
package com.zentano.mnnnbb.wadsfrgg

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

class WebSslClient : WebViewClient() {
    /**
     * The view and the error details are ignored, so every error is handled the same way.
     */
    override fun onReceivedSslError(
        view: WebView?,
        sslErrorHandler: SslErrorHandler,
        e: SslError?
    ) {
        // Refuse pages whose certificate cannot be verified
        sslErrorHandler.cancel()
    }
}
