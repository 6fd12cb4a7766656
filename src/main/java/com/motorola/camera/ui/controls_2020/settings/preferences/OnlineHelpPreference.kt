/*
 * A settings row that hosts an online help web view and swaps between a loading panel, the page
 * itself and an error panel. The bound row's views are cached in onBindViewHolder, and updateState
 * then switches panel visibility and reapplies the web view's dark-theme settings. Retry and back
 * navigation are routed as messages through a main-thread handler. onDetached dismisses the
 * keyboard, invalidates the web view and drops any messages still queued on that handler.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.motorola.camera.CameraApp
import com.motorola.camera.Util
import com.motorola.camera.ui.controls_2020.OnlineHelpWebViewClient
import com.motorola.camera.ui.widgets.OnlineHelpWebView
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera3.R

class OnlineHelpPreference @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes), OnlineHelpWebView.OnTouchCallback {
    private val MSG_LOADING = 1
    private val MSG_CLICK = 2
    private var webViewLayout: RelativeLayout? = null
    internal var webView: OnlineHelpWebView? = null
    private var loadingLayout: LinearLayout? = null
    private var errorLayout: LinearLayout? = null
    private var errorImg: ImageButton? = null
    private var errorTitle: TextView? = null
    private var errorTips: TextView? = null
    private var itemView: View? = null
    private var touchCount: Int = 0
    /**
     * Runs on the main looper, so view changes made here are on the UI thread. MSG_LOADING shows
     * the loading panel and queues a reload. MSG_CLICK either consumes a keyboard dismissal or
     * navigates back.
     */
    internal val handler: Handler =
        Handler(Looper.getMainLooper(), Handler.Callback { msg ->
            when (msg.what) {
                MSG_LOADING -> {
                    updateState(OnlineHelpWebViewClient.States.LOADING)
                    // The reload is posted to the same handler, so it runs only after this message
                    // returns and the loading panel is already showing.
                    handler.post { webView?.reload() }
                    itemView?.visibility = View.VISIBLE
                }
                MSG_CLICK -> {
                    // A null itemView counts as "nothing dismissed", so back navigation still
                    // happens.
                    val dismiss = itemView?.let { Util.dismissKeyboard(it) } ?: false
                    // If a keyboard was dismissed, this click does nothing else and the message is
                    // reported as unhandled.
                    if (!dismiss) {
                        // Web history is unwound first. The activity is only asked to go back once
                        // the web view has no earlier page.
                        if (webView?.canGoBack() == true) {
                            webView?.goBack()
                        } else {
                            (context as SettingsActivity).onBackPressedDispatcher?.onBackPressed()
                        }
                    } else return@Callback false
                }
                else -> {
                }
            }
            // Unknown message codes also fall through to here and are reported as handled.
            true
        })

    override fun onAttached() {
        super.onAttached()
        CameraApp.sInstance.analytics.handleOnlineHelpOpened()
    }

    /**
     * The row may be rebound, so every view reference is refreshed on each bind. The casts to
     * non-null types for the web view layout, error layout and tips text throw if the layout lacks
     * those ids.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        itemView = holder.itemView
        webViewLayout =
            holder.findViewById(R.id.online_help_layout_webview) as RelativeLayout
        webView = holder.findViewById(R.id.online_help_webview) as OnlineHelpWebView?
        loadingLayout =
            holder.findViewById(R.id.online_help_layout_loading) as LinearLayout?
        errorLayout =
            holder.findViewById(R.id.oneline_help_layout_error) as LinearLayout
        errorImg =
            holder.findViewById(R.id.online_help_error_img) as ImageButton?
        errorTitle =
            holder.findViewById(R.id.online_help_error_title) as TextView?
        errorTips =
            holder.findViewById(R.id.online_help_error_tips) as TextView
        // retry loading the page
        (holder.findViewById(R.id.online_help_retry) as Button?)?.setOnClickListener {
            handler.sendEmptyMessage(MSG_LOADING)
        }
    }

    override fun onDetached() {
        super.onDetached()

        // dismiss the keyboard
        itemView?.let { Util.dismissKeyboard(it) }

        // invalidate the webview and remove the registered messages
        webView?.invalidate()
        // Passing null clears every pending message and posted runnable, including a queued
        // reload.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Counts touches from the web view and wraps back to 0 on the tenth, so the value stays within
     * 0..9.
     */
    override fun onTouchEvent() {
        touchCount++
        if (touchCount == 10) {
            touchCount = 0
        }
    }

    /**
     * Each state shows exactly one of the three panels. The two error states also choose the icon,
     * title and tips text shown in the error panel.
     */
    fun updateState(state: OnlineHelpWebViewClient.States) {
        when (state) {
            OnlineHelpWebViewClient.States.LOADING -> {
                webViewLayout?.visibility = View.GONE
                errorLayout?.visibility = View.GONE
                loadingLayout?.visibility = View.VISIBLE
            }
            OnlineHelpWebViewClient.States.LOADING_COMPLETE -> {
                loadingLayout?.visibility = View.GONE
                errorLayout?.visibility = View.GONE
                webViewLayout?.visibility = View.VISIBLE
            }
            OnlineHelpWebViewClient.States.NO_INTERNET -> {
                loadingLayout?.visibility = View.GONE
                webViewLayout?.visibility = View.GONE
                errorLayout?.visibility = View.VISIBLE
                errorImg?.setBackgroundResource(R.drawable.ic_online_help_offline)
                errorTitle?.setText(R.string.onlinehelp_no_internet)
                errorTips?.setText(R.string.onlinehelp_no_internet_tips)
            }
            OnlineHelpWebViewClient.States.SERVER_ERROR -> {
                loadingLayout?.visibility = View.GONE
                webViewLayout?.visibility = View.GONE
                errorLayout?.visibility = View.VISIBLE
                errorImg?.setBackgroundResource(R.drawable.ic_online_help_service_unavailable)
                errorTitle?.setText(R.string.onlinehelp_server_error)
                errorTips?.setText(R.string.onlinehelp_server_error_tips)
            }
        }
        // Dark settings are reapplied on every state change, so the page follows the current night
        // mode.
        webView?.let { allowThemeDarkening(it) }
    }

    companion object {
        /**
         * Returns without changing anything when the WebView lacks FORCE_DARK. On that WebView the
         * algorithmic-darkening branch is never reached either.
         */
        @JvmStatic
        fun allowThemeDarkening(webview: OnlineHelpWebView) {
            if (!WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                return
            }

            // Masking keeps only the night bits of uiMode, leaving UI_MODE_NIGHT_YES, _NO or
            // _UNDEFINED. Any other value matches no branch and leaves the settings unchanged.
            when (webview.context.resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK) {

                // On API 33 or later, with algorithmic darkening supported, that flag is set.
                // Otherwise the older force-dark switch is used.
                Configuration.UI_MODE_NIGHT_YES -> {
                    // Use dark theme
                    if (Util.isAtLeastBuildVersion(33) &&
                        WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)
                    ) {
                        WebSettingsCompat.setAlgorithmicDarkeningAllowed(
                            webview.settings, true
                        )
                    } else {
                        WebSettingsCompat.setForceDark(
                            webview.settings, WebSettingsCompat.FORCE_DARK_ON
                        )
                    }
                }

                // An undefined night mode is treated as light, so darkening is turned off.
                Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    // Use light theme
                    if (Util.isAtLeastBuildVersion(33) &&
                        WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)
                    ) {
                        WebSettingsCompat.setAlgorithmicDarkeningAllowed(
                            webview.settings, false
                        )
                    } else {
                        WebSettingsCompat.setForceDark(
                            webview.settings, WebSettingsCompat.FORCE_DARK_OFF
                        )
                    }
                }
            }
        }
    }
}
