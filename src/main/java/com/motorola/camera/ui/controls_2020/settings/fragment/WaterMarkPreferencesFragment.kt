/*
 * Builds the watermark settings screen and prepares the shared
 * WatermarkGenerator.LazyLoader.INSTANCE that renders watermarks. A background coroutine fills
 * that singleton with pixel sizes and pre-drawn bitmaps, wires the switch, edit and preview
 * preferences, stores the supported picture sizes and builds a WatermarkCache. When that job ends,
 * a main-thread step syncs the edit preference's enabled state and redraws the preview. onStop
 * sends the cache to WatermarkEditorService when the timestamp or signature is on. onDestroy
 * releases the four bitmaps held by the singleton. The watermarkCache field links the loading
 * coroutine to onStop.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Size
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.motorola.camera.CameraApp
import com.motorola.camera.Util
import com.motorola.camera.service.WatermarkEditorService
import com.motorola.camera.service.WatermarkGenerator
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.settings.preferences.WaterMarkEditPreference
import com.motorola.camera.ui.controls_2020.settings.preferences.WaterMarkPreviewPreference
import com.motorola.camera3.R
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class WaterMarkPreferencesFragment :
    BaseNestedPreferencesFragment(R.xml.settings_list_water_mark_preferences, R.string.main_setting_watermark) {

    companion object {
        /**
         * Converts the [android.util.Size] instances in [sizes]
         * to a set of size strings, e.g., "64x48", to be persisted by the watermark prefs
         */
        private fun getStringSetsFromSizes(sizes: ArrayList<Size>): HashSet<String> {
            // Equal sizes give the same string, so duplicates collapse: [64x48, 64x48] becomes a
            // one-element set.
            val stringSet = HashSet<String>(sizes.size)
            for (size in sizes) {
                stringSet.add(size.toString())
            }
            return stringSet
        }
    }

    /**
     * Written inside the loading coroutine and read in onStop. It stays null if loading was
     * skipped, the context was gone, or the job has not reached the end. A null value makes onStop
     * send nothing.
     */
    @Volatile
    internal var watermarkCache: WatermarkEditorService.WatermarkCache? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // nothing to load without the current camera characteristics
        if (SettingsManager.getCurrentCharacteristics() == null) {
            Log.w("WaterMarkPreferencesFragment", "Skipping preference load")
            // Returning here starts no job and adds no listeners, so watermarkCache stays null.
            return
        }

        // configure the watermark generator and the preferences in the background
        val loadBitmapsJob = coroutineScope.launch {
            // Later steps read fields set earlier in this block. For example, rightMargin needs
            // mLineWidth, mLogoMarginH and mLogoWidth already set.
            WatermarkGenerator.LazyLoader.INSTANCE.also {
                it.mIsRtl = CameraApp.sInstance.isRtlLayout()
                val resources = it.mResource
                it.mShotOnTxtSize = resources.getDimensionPixelSize(R.dimen.watermark_shot_on_text_size)
                it.mByTxtSize = resources.getDimensionPixelSize(R.dimen.watermark_by_text_size)
                it.mTsXMargin = resources.getDimensionPixelSize(R.dimen.watermark_ts_margin_x)
                it.mTsYMargin = resources.getDimensionPixelSize(R.dimen.watermark_ts_margin_y)
                it.mTsTxtSize = resources.getDimensionPixelSize(R.dimen.watermark_ts_text_size)
                it.mLineWidth = resources.getDimensionPixelSize(R.dimen.watermark_line_width)
                it.mLineHeight = resources.getDimensionPixelOffset(R.dimen.watermark_line_height)
                it.mLineTop = resources.getDimensionPixelOffset(R.dimen.watermark_line_top)
                it.mPreviewWidth = resources.getDimensionPixelSize(R.dimen.watermark_preview_width)
                it.mPreviewHeight = resources.getDimensionPixelSize(R.dimen.watermark_preview_height)
                // area dimensions are rounded to a multiple of four
                it.mAreaWidth = Util.roundToFour(resources.getDimensionPixelSize(R.dimen.watermark_area_width))
                it.mAreaHeight = Util.roundToFour(resources.getDimensionPixelSize(R.dimen.watermark_area_height))
                it.mLogoWidth = resources.getDimensionPixelSize(
                    if (Util.isBrandLenovo()) R.dimen.watermark_logo_lenovo_width else R.dimen.watermark_logo_width
                )
                it.mLogoHeight = resources.getDimensionPixelSize(
                    if (Util.isBrandLenovo()) R.dimen.watermark_logo_lenovo_height else R.dimen.watermark_logo_height
                )
                resources.getDimensionPixelSize(R.dimen.watermark_logo_margin).also { margin ->
                    it.mLogoMarginV = margin
                    it.mLogoMarginH = margin
                }
                val rightMargin = if (Util.isBrandLenovo()) {
                    0
                } else {
                    it.mLineWidth + it.mLogoMarginH + it.mLogoWidth + it.mLogoMarginH
                }
                it.mSignXOffset = rightMargin + it.mLogoMarginH
                it.mIsTimestampOn = WatermarkEditorService.isTimestampChecked()
                it.mIsSignatureOn = WatermarkEditorService.isSignatureChecked()
                it.mIsSignPresent = it.mIsSignatureOn && !TextUtils.isEmpty(it.mSignText)
                it.setSignText(WatermarkEditorService.getSignatureText())
                it.mPreviewTemplate = WatermarkEditorService.loadDrawableBitmap(
                    CameraApp.sInstance.getDrawable(R.drawable.watermark_preview),
                    it.mPreviewWidth,
                    it.mPreviewHeight
                )
                // For Lenovo no drawable is loaded, and null is passed as the logo source.
                val logoResId = if (Util.isBrandLenovo()) {
                    0
                } else {
                    R.drawable.ic_watermark_batwing
                }
                it.mLogoBitmap = WatermarkEditorService.loadDrawableBitmap(
                    if (logoResId != 0) CameraApp.sInstance.getDrawable(logoResId) else null,
                    it.mLogoWidth,
                    it.mLogoHeight
                )

                // creates a left side bitmap that is a layered image of both the logo and the line
                it.mLeftSignTemplate = Bitmap.createBitmap(it.mAreaWidth, it.mAreaHeight, Bitmap.Config.ARGB_8888)
                val leftSide = it.mLeftSignTemplate
                val logo = it.mLogoBitmap

                if (!WatermarkGenerator.isBitmapInvalid(leftSide) && !WatermarkGenerator.isBitmapInvalid(logo)) {
                    val paint = Paint()
                    paint.isAntiAlias = true
                    val canvas = Canvas(leftSide)

                    // copy the entire logo
                    val src = Rect()
                    src.left = 0
                    src.top = 0
                    src.right = logo.width
                    src.bottom = logo.height
                    // paint the entire logo in the logo area within the area
                    val dst = Rect()
                    // Sample values are area width 200, margin 8 and logo 40. LTR gives dst.left =
                    // 8 and right = 48. RTL gives dst.left = 200-8-40 = 152 and right = 192.
                    dst.left = if (!it.mIsRtl) {
                        it.mLogoMarginH
                    } else {
                        leftSide.width - it.mLogoMarginH - logo.width
                    }
                    dst.top = it.mLogoMarginV
                    dst.right = dst.left + logo.width
                    dst.bottom = dst.top + logo.height
                    canvas.drawBitmap(logo, src, dst, paint)

                    // for RTL the left margin and logo meet on the right side of the area
                    val firstLineX = if (!it.mIsRtl) {
                        // With the same numbers, LTR gives x = 8+40+8 = 56 and RTL gives x =
                        // 200-56 = 144, so the line sits one margin past the logo.
                        it.mLogoMarginH + logo.width + it.mLogoMarginH
                    } else {
                        leftSide.width - (it.mLogoMarginH + logo.width + it.mLogoMarginH)
                    }

                    // paint line next to the logo
                    paint.strokeWidth = it.mLineWidth.toFloat()
                    paint.color = it.mLineColor
                    // The line is vertical: x stays fixed while y runs from mLineTop to mLineTop +
                    // mLineHeight.
                    canvas.drawLine(
                        firstLineX.toFloat(),
                        it.mLineTop.toFloat(),
                        firstLineX.toFloat(),
                        (it.mLineTop + it.mLineHeight).toFloat(),
                        paint
                    )
                }

                // The string for time 0 is only measured here to size the timestamp bitmap; its
                // text is not drawn into it.
                var timestamp = WatermarkEditorService.getTimestampString(0L)

                val paint = Paint()
                paint.isAntiAlias = true
                paint.textSize = it.mTsTxtSize.toFloat()
                paint.color = it.mLineColor

                val bounds = Rect()
                paint.getTextBounds(timestamp, 0, timestamp.length, bounds)
                val tsHeight = bounds.bottom - bounds.top
                val timestampWidth = bounds.right - bounds.left
                // Text bounds of 120x20 with x margin 6 and y margin 4 give a 132x24 bitmap. The
                // text then starts at x = 6 and y = 20.
                val tsBitmap = Bitmap.createBitmap(
                    timestampWidth + 2 * it.mTsXMargin,
                    tsHeight + it.mTsYMargin,
                    Bitmap.Config.ARGB_8888
                )

                it.mTsTxtXStart = it.mTsXMargin
                it.mTsTxtYStart = tsHeight
                it.mTimestampTemplate = tsBitmap

                // A null context, for example after the fragment detaches, skips listener setup,
                // size storage and the cache, so watermarkCache stays null.
                context?.also { context1 ->
                    val tsKey = context1.getString(R.string.settings_list_water_mark_timestamp_key)
                    val tsPreference =
                        findPreference<SwitchPreferenceCompat>(tsKey)

                    val signKey =
                        context1.getString(R.string.settings_list_water_mark_signature_enable_key)
                    val signPreference =
                        findPreference<SwitchPreferenceCompat>(signKey)

                    val previewKey = context1.getString(R.string.settings_list_water_mark_preview_key)
                    val previewPreference =
                        findPreference<WaterMarkPreviewPreference>(previewKey)

                    val editKey = context1.getString(R.string.settings_list_water_mark_editor_key)
                    val editPreference =
                        findPreference<WaterMarkEditPreference>(editKey)

                    // handle timestamp toggle logic
                    tsPreference?.onPreferenceChangeListener =
                        Preference.OnPreferenceChangeListener { _, newValue ->

                            WatermarkGenerator.LazyLoader.INSTANCE.mIsTimestampOn = newValue as Boolean

                            // Besides updating the singleton, this writes the flag straight into
                            // the watermark prefs. Returning true also accepts the switch change.
                            val editor = WatermarkEditorService.getWatermarkPref().edit()
                            editor.putBoolean("pref_key_check_timestamp", newValue)
                            editor.apply()

                            previewPreference?.updatePreview()

                            true
                        }

                    // Unlike the timestamp listener, this writes nothing to the watermark prefs
                    // itself. It updates the singleton, enables or disables the edit preference,
                    // and redraws.
                    signPreference?.onPreferenceChangeListener =
                        Preference.OnPreferenceChangeListener { _, newValue ->
                            WatermarkGenerator.LazyLoader.INSTANCE.mIsSignatureOn = newValue as Boolean
                            // The signature counts as present only when it is enabled and the
                            // current sign text is non-empty.
                            WatermarkGenerator.LazyLoader.INSTANCE.mIsSignPresent =
                                newValue && !TextUtils.isEmpty(WatermarkGenerator.LazyLoader.INSTANCE.mSignText)
                            editPreference?.setEnable(newValue)
                            previewPreference?.updatePreview()
                            true
                        }

                    // Any change to the edited signature only triggers a preview redraw.
                    editPreference?.onPreferenceChangeListener =
                        Preference.OnPreferenceChangeListener { _, _ ->
                            previewPreference?.updatePreview()
                            true
                        }

                    val cache = WatermarkEditorService.WatermarkCache()

                    // picture sizes of the front and rear cameras
                    val frontPicSizes = ArrayList(
                        WatermarkEditorService.getCameraPictureSizes(false /*backfacing*/)
                    )
                    // Both lists are copied into ArrayLists because the helper and
                    // cacheWatermarkItems take that type.
                    val backPicSizes = ArrayList(
                        WatermarkEditorService.getCameraPictureSizes(true /*backfacing*/)
                    )

                    // persist the supported picture sizes
                    val editor = WatermarkEditorService.getWatermarkPref().edit()
                    editor.putStringSet("supported_front_pic_sizes", getStringSetsFromSizes(frontPicSizes))
                    editor.putStringSet("supported_rear_pic_sizes", getStringSetsFromSizes(backPicSizes))
                    editor.apply()

                    // Both calls fill the same cache, keeping front and rear entries apart by
                    // prefix.
                    WatermarkEditorService.cacheWatermarkItems(
                        cache,
                        "front" /*prefix*/,
                        frontPicSizes
                    )
                    WatermarkEditorService.cacheWatermarkItems(
                        cache,
                        "rear" /*prefix*/,
                        backPicSizes
                    )
                    // Assigned last, so onStop sees either null or a fully filled cache.
                    watermarkCache = cache
                }
            }
        }

        // do this operation on the main thread, after the loading job is completed
        loadBitmapsJob.invokeOnCompletion {
            // invokeOnCompletion also fires on cancellation or failure, and on an unspecified
            // thread. So the UI work is relaunched on Main, and it runs even when the load body
            // skipped its preference work.
            coroutineScope.launch(Dispatchers.Main) {
                context?.let {
                    val signEnablePref =
                        findPreference<SwitchPreferenceCompat>(resources.getString(R.string.settings_list_water_mark_signature_enable_key))
                    val editWaterMarkPref =
                        findPreference<WaterMarkEditPreference>(resources.getString(R.string.settings_list_water_mark_editor_key))
                    val waterMarkPreviewPref =
                        findPreference<WaterMarkPreviewPreference>(resources.getString(R.string.settings_list_water_mark_preview_key))
                    // The edit preference is enabled only when the signature switch exists and is
                    // checked; it defaults to disabled.
                    editWaterMarkPref?.setEnable(signEnablePref?.isChecked ?: false)
                    waterMarkPreviewPref?.updatePreview()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the four bitmaps built during loading. They live on the singleton, not the
        // fragment.
        WatermarkGenerator.LazyLoader.INSTANCE.run {
            WatermarkGenerator.releaseBitmap(mLeftSignTemplate)
            WatermarkGenerator.releaseBitmap(mLogoBitmap)
            WatermarkGenerator.releaseBitmap(mPreviewTemplate)
            WatermarkGenerator.releaseBitmap(mTimestampTemplate)
        }
    }

   override fun onStop() {
        super.onStop()
       // store the device's language in the watermark prefs
       val editor = WatermarkEditorService.getWatermarkPref().edit()
       // The default locale is stored as a BCP 47 tag, such as "en-US".
       editor.putString(
           "pref_key_locale_language",
           Locale.getDefault().toLanguageTag()
       )
       editor.apply()
       // Both flags are read back from the prefs at stop time, so they reflect the switch changes
       // made on this screen.
       var timestampChecked = WatermarkEditorService.isTimestampChecked()
       var signatureChecked = WatermarkEditorService.isSignatureChecked()
       // With no cache, nothing is stored in it and no service is started.
       watermarkCache?.also {
           it.mIsSignatureEnabled = signatureChecked
           val signatureText = WatermarkEditorService.getSignatureText()
           var start = 0
           // For an empty string, end is -1 and the loop never runs, giving "".
           var end = signatureText.length - 1
           var startFound = false

           // trim leading and trailing characters up to and including ' '
           while (start <= end) {
               // One index walks forward until the first character above ' '. Then the loop walks
               // end backward. Tracing "  Ana ": start stops at 2 and end drops from 5 to 4,
               // giving "Ana".
               val index = if (startFound) end else start
               val matchArg = signatureText[index] <= ' '
               if (startFound) {
                   if (matchArg) {
                       end--
                   } else {
                       break
                   }
               } else {
                   if (matchArg) {
                       start++
                   } else {
                       startFound = true
                   }
               }
           }
           // All-blank text such as "   " pushes start to 3 past end 2, so subSequence(3, 3)
           // yields "".
           it.mSignatureText = signatureText.subSequence(start, end + 1).toString()
           // The service is started only if at least one watermark part is turned on; otherwise
           // the updated cache is not sent.
           if (signatureChecked || timestampChecked) {
               // hand the cache to the editor service to create the watermarks
               CameraApp.sInstance.also { app ->
                   val intent = Intent(app, WatermarkEditorService::class.java).apply {
                       action = "com.motorola.camera.service.action.CREATE"
                       val bundle = Bundle()
                       // The cache goes into a Bundle as a Parcelable, and that Bundle travels as
                       // an extra on the intent.
                       bundle.putParcelable("com.motorola.camera.service.extra.CACHE", it)
                       putExtra("com.motorola.camera.service.extra.BUNDLE", bundle)
                   }
                   app.startService(intent)
               }
           }
       }
   }
}
