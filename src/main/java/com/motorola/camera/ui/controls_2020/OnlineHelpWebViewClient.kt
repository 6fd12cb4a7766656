/*
 * Turns WebView page-load callbacks for the online help page into States values sent through
 * updateState, and opens links outside the help host through startActivity. Any error callback
 * sets the shared receivedError flag and reports NO_INTERNET or SERVER_ERROR. onPageFinished then
 * reports LOADING_COMPLETE only if no error has been flagged. Constructing a client clears the
 * flag, so each new client starts without an error.
 */
package com.motorola.camera.ui.controls_2020

import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.text.TextUtils
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/*
   Class handles user interaction of  online help to broadcast the state information to UI Layer.
*/
class OnlineHelpWebViewClient(val updateState: (newState: States) -> Unit,
                              val startActivity: (intent: Intent) -> Unit) : WebViewClient() {

    companion object {
        /**
         * Because this lives in the companion, one flag is shared by every instance. An error from
         * any client suppresses LOADING_COMPLETE for all of them until another client is
         * constructed.
         */
        var receivedError = false
    }

    enum class States {
        LOADING,
        LOADING_COMPLETE,
        NO_INTERNET,
        SERVER_ERROR
    }

    init {
        receivedError = false
    }

    override fun onLoadResource(view : WebView?, url : String?) {
        super.onLoadResource(view, url)
    }

    override fun onPageCommitVisible(view : WebView?, url : String?) {
        super.onPageCommitVisible(view, url)
    }

    override fun onPageFinished(view : WebView?, url : String?) {
        super.onPageFinished(view, url)
        // onPageFinished also fires after a failed load, so this guard keeps an error state from
        // being overwritten by LOADING_COMPLETE.
        if (!receivedError) {
            updateState(States.LOADING_COMPLETE)
        }
    }

    override fun onPageStarted(view : WebView?, url : String?, favicon : Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(view : WebView?, request : WebResourceRequest, error : WebResourceError) {
        super.onReceivedError(view, request, error)
        receivedError = true
        when(error.errorCode) {
            // A failed host lookup is reported as no connectivity. Every other WebView error code
            // counts as a server error.
            WebViewClient.ERROR_HOST_LOOKUP -> {
                updateState(States.NO_INTERNET)
            }
            else -> {
                updateState(States.SERVER_ERROR)
            }
        }
    }

    override fun onReceivedHttpError(view : WebView?, request : WebResourceRequest, errorResponse : WebResourceResponse) {
        super.onReceivedHttpError(view, request, errorResponse)
        receivedError = true
        updateState(States.SERVER_ERROR)
    }

    override fun onReceivedSslError(view : WebView?, handler : SslErrorHandler, error : SslError) {
        super.onReceivedSslError(view, handler, error)
        receivedError = true
        updateState(States.SERVER_ERROR)
    }

    override fun shouldOverrideUrlLoading(view : WebView?, request : WebResourceRequest) : Boolean {
        val url = request.url
        if (TextUtils.isEmpty("https://help.camera.example%s/hc/apps/camera/index.php?v=%s&app=%s&t=%s&m=%s&sku=%s&os=%s")) {
            return super.shouldOverrideUrlLoading(view, request)
        }
        // Links whose text contains the help host stay in this WebView. Anything else is handed to
        // an ACTION_VIEW intent, and returning true stops the WebView from loading it.
        if (url.toString().contains("help.camera.example")) {
            return super.shouldOverrideUrlLoading(view, request)
        }
        startActivity(Intent(Intent.ACTION_VIEW, url))
        return true
    }
}
