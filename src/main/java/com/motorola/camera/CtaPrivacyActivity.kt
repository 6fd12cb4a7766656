/*
 * Shows a page that keeps the screen on, paints the status and navigation bars with the settings
 * background colour and loads a fixed online statement into a WebView below a header. All setup
 * runs once in onCreate, in this order: window flags and bar colours, then the layout, then the
 * header and the web view.
 */
package com.motorola.camera

import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.motorola.camera3.R

class CtaPrivacyActivity : AppCompatActivity() {
  companion object {
    private const val CTA_PRIVACY_ONLINE_STATEMENT = "https://cdn.example/web/camera/privacy.html"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.navigationBarColor = getColor(R.color.settings_background)
    window.statusBarColor = getColor(R.color.settings_background)
    // Lets the content extend into the display cutout area on every edge.
    window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    // In day mode both bars get the light appearance, so their icons draw dark; in night mode the
    // appearance is left as it is. Each !! throws if the decor view has no insets controller.
    if (!resources.configuration.isNightModeActive) {
      window.decorView.windowInsetsController!!.setSystemBarsAppearance(
          WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
          WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)

      window.decorView.windowInsetsController!!.setSystemBarsAppearance(
          WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
          WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
    }

    // The layout must be set before the findViewById calls below, and each !! throws if the layout
    // lacks that id.
    setContentView(R.layout.cta_privacy_layout)
    findViewById<View>(R.id.header)!!.let { headerView ->
      headerView.findViewById<ImageView>(R.id.header_back)!!.apply {
        // The back arrow runs the same back handling as the system back action.
        setOnClickListener { onBackPressed() }
      }
      headerView.findViewById<TextView>(R.id.header_title)!!.apply {
        setText(R.string.cta_privacy_file_name)
      }
    }

    findViewById<WebView>(R.id.cta_privacy_statement)!!.run {
      settings.savePassword = false
      // JavaScript is on for the loaded page while file access and password saving are off; the
      // page is loaded again each time the activity is created.
      settings.javaScriptEnabled = true
      settings.allowFileAccess = false
      loadUrl(CTA_PRIVACY_ONLINE_STATEMENT)
    }
  }
}
