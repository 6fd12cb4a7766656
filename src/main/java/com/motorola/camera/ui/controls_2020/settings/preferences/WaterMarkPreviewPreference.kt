/*
 * Builds a watermark preview by drawing onto a mutable copy of the shared WatermarkGenerator
 * preview template, then shows it in the bound ImageFilterView. updatePreview takes every input
 * from the generator singleton: template bitmaps, text sizes, offsets, line color, and the RTL and
 * on/off flags. When the timestamp is on, a timestamp strip is drawn, halved and pasted into one
 * bottom corner. When the signature is on, a "shot on" and optional signature overlay is scaled to
 * 20% of the preview height and pasted into the opposite bottom corner. The view is only captured
 * in onBindViewHolder, so calling updatePreview before binding just stores the result in
 * previewBitmap, which onDetached recycles.
 */
package com.motorola.camera.ui.controls_2020.settings.preferences

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.motorola.camera.CameraApp
import com.motorola.camera.service.WatermarkEditorService
import com.motorola.camera.service.WatermarkGenerator
import com.motorola.camera.utility.DisplayMetricsHelper
import com.motorola.camera3.R

/**
 * WaterMarkPreviewPreference.kt
 * Preference for displaying the rendered watermark
 *
 * @param context Android Application Context
 * @param attrs  Attribute set
 * @param defStyleAttr  Default Attribute
 * @param defStyleRes Default Resource
 */
internal class WaterMarkPreviewPreference @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.preferenceStyle,
        defStyleRes: Int = 0) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Rendered Watermark Bitmap
     */
    private var previewBitmap: Bitmap? = null

    /**
     * ImageFilterView for watermark preview
     */
    private var preview: ImageFilterView? = null

    /**
     * Function to attach watermark on image preview
     */
    fun updatePreview() {
        val lWatermarkGen = WatermarkGenerator.LazyLoader.INSTANCE

        val previewTemplate = lWatermarkGen.mPreviewTemplate
        // The copy is made mutable so a Canvas can draw on it while the shared template stays
        // untouched; copy can also return null, which the next check handles.
        var bmMask = if (WatermarkGenerator.isBitmapInvalid(previewTemplate)) {
            null
        } else {
            previewTemplate.copy(previewTemplate.config!!, true)
        }
        // With no usable template, the cached bitmap and the shown image are both cleared and
        // nothing is composited.
        if (bmMask == null || WatermarkGenerator.isBitmapInvalid(bmMask)) {
            previewBitmap = null
            preview?.setImageBitmap(null)
            return
        }

        val tsTxtColor = lWatermarkGen.mLineColor
        if (lWatermarkGen.mIsTimestampOn) {
            var bmTimeStamp: Bitmap?
            bmTimeStamp = if (WatermarkGenerator.isBitmapInvalid(lWatermarkGen.mTimestampTemplate)) {
                null
            } else {
                val date: String = WatermarkEditorService.getTimestampString(0)
                val paintTimestamp = Paint()
                paintTimestamp.isAntiAlias = true
                paintTimestamp.textSize = lWatermarkGen.mTsTxtSize.toFloat()
                paintTimestamp.color = tsTxtColor
                // Text is drawn on a mutable copy so the generator's timestamp template is never
                // changed by repeated previews.
                val timestamp = lWatermarkGen.mTimestampTemplate.copy(
                        lWatermarkGen.mTimestampTemplate.config!!, true)
                val tsCanvas = Canvas(timestamp)
                tsCanvas.drawText(date, lWatermarkGen.mTsTxtXStart.toFloat(),
                        lWatermarkGen.mTsTxtYStart.toFloat(), paintTimestamp)
                timestamp
            }

            bmTimeStamp?.let {
                // The strip is halved in both dimensions, so a 400x60 timestamp becomes 200x30.
                val scaledTs = Bitmap.createScaledBitmap(it,
                        (it.width * 0.5f).toInt(),
                        (it.height * 0.5f).toInt(), true)

                // createScaledBitmap can hand back its source when the size is unchanged, so the
                // source is released only when a distinct bitmap was made.
                if (it !== scaledTs) {
                    WatermarkGenerator.releaseBitmap(it)
                }

                val paintScaledTs = Paint()
                paintScaledTs.isAntiAlias = true

                // add timestamp at bottom right
                val tsCanvasBottom = Canvas(bmMask)
                // In LTR the strip goes to the bottom right, in RTL to the bottom left; a 200x30
                // strip on a 1000x800 mask lands at (800, 770) in LTR and (0, 770) in RTL.
                if (!lWatermarkGen.mIsRtl) {
                    tsCanvasBottom.drawBitmap(scaledTs, (bmMask.width - scaledTs.width).toFloat(),
                            (bmMask.height - scaledTs.height).toFloat(), paintScaledTs)
                } else {
                    tsCanvasBottom.drawBitmap(scaledTs, 0f,
                            (bmMask.height - scaledTs.height).toFloat(), paintScaledTs)
                }

                // Its pixels are already copied into bmMask, so the scaled strip can be freed
                // straight away.
                WatermarkGenerator.releaseBitmap(scaledTs)
            }
        }

        if(lWatermarkGen.mIsSignatureOn) {
            var bmBottomOverlayTemplate: Bitmap? = null

            if (!WatermarkGenerator.isBitmapInvalid(lWatermarkGen.mLeftSignTemplate)) {
                val paintShotOnAndBy = TextPaint()
                paintShotOnAndBy.isAntiAlias = true

                bmBottomOverlayTemplate = lWatermarkGen.mLeftSignTemplate.copy(
                        lWatermarkGen.mLeftSignTemplate.config!!, true)
                if (!WatermarkGenerator.isBitmapInvalid(lWatermarkGen.mLeftSignTemplate) &&
                        !WatermarkGenerator.isBitmapInvalid(lWatermarkGen.mTimestampTemplate)) {
                    val paintShotOnAndBy = TextPaint()
                    paintShotOnAndBy.isAntiAlias = true
                    val bottomCanvas = Canvas(bmBottomOverlayTemplate)
                    val mResource = lWatermarkGen.mResource
                    var shotOnYStart: Int
                    var bySignYStart = 0
                    // With a signature there are two lines, "shot on" at watermark_shot_on_top and
                    // the signature line one offset lower. Without one, only "shot on" is drawn at
                    // the mid position and bySignYStart stays 0, unused.
                    if (lWatermarkGen.mIsSignPresent) {
                        // Line 1
                        shotOnYStart =
                                mResource.getDimensionPixelOffset(R.dimen.watermark_shot_on_top)

                        // Line 2
                        bySignYStart =
                                shotOnYStart + mResource.getDimensionPixelOffset(
                                        R.dimen.watermark_by_top_offset)
                    } else {
                        shotOnYStart = mResource.getDimensionPixelOffset(
                                R.dimen.watermark_shot_on_top_mid)
                    }

                    // draw Shot on
                    paintShotOnAndBy.textSize = lWatermarkGen.mShotOnTxtSize.toFloat()
                    paintShotOnAndBy.color = tsTxtColor
                    var shotOnXStart = lWatermarkGen.mSignXOffset

                    // RTL right-aligns the text: x = canvas width − text width − offset, so with a
                    // 600 px canvas, 150 px text and a 20 px offset, x = 430.
                    if (lWatermarkGen.mIsRtl) {
                        val textWidthShotOn =
                                paintShotOnAndBy.measureText(lWatermarkGen.mShotOnText).toInt()
                        shotOnXStart = bottomCanvas.width - textWidthShotOn - lWatermarkGen
                                .mSignXOffset
                    }

                    bottomCanvas.drawText(lWatermarkGen.mShotOnText,
                            shotOnXStart.toFloat(),
                            shotOnYStart.toFloat(), paintShotOnAndBy)

                    if (lWatermarkGen.mIsSignPresent) {
                        // draw By
                        paintShotOnAndBy.textSize = lWatermarkGen.mByTxtSize.toFloat()
                        paintShotOnAndBy.color = tsTxtColor
                        // The signature is sized to 20% of the preview height and keeps the
                        // template's aspect ratio; a preview height of 500 gives 100, and a 300x60
                        // template gives a width of 500.
                        val scaledSignatureHeight =
                                (0.2f * lWatermarkGen
                                        .mPreviewHeight).toInt()
                        val signatureWidthRatio =
                                1f * lWatermarkGen.mLeftSignTemplate.width
                        val signatureHeightRatio =
                                1f * lWatermarkGen.mLeftSignTemplate.height
                        val scaledSignatureWidth =
                                (scaledSignatureHeight * signatureWidthRatio /
                                        signatureHeightRatio).toInt()

                        // Width left for the "by" text next to the scaled timestamp
                        val byMaxWidth =
                                bottomCanvas.width - lWatermarkGen.mSignXOffset -
                                        lWatermarkGen.mTimestampTemplate.width *
                                        0.5f /
                                        (scaledSignatureWidth * 1f /
                                                lWatermarkGen.mLeftSignTemplate.width)
                        // byMaxWidth takes the sign offset and half the timestamp width off the
                        // canvas width, converting the timestamp width into template pixels by
                        // dividing by the signature scale. With a 300 px canvas, a 20 px offset, a
                        // 400 px timestamp and a 500/300 scale, that is 300 − 20 − 120 = 160;
                        // longer signature text is cut with an ellipsis at the end.
                        val signText: CharSequence = TextUtils.ellipsize(
                                lWatermarkGen.mSignText, paintShotOnAndBy,
                                byMaxWidth, TextUtils.TruncateAt.END)

                        var bySignXStart = lWatermarkGen.mSignXOffset
                        if (lWatermarkGen.mIsRtl) {
                            val textWidthBy =
                                    paintShotOnAndBy.measureText(signText, 0, signText.length)
                                            .toInt()
                            bySignXStart = bottomCanvas.width - textWidthBy - lWatermarkGen
                                    .mSignXOffset
                        }

                        bottomCanvas.drawText(signText, 0, signText.length,
                                bySignXStart.toFloat(),
                                bySignYStart.toFloat(), paintShotOnAndBy)
                    }
                }
            }

            // Runs only when the signature template was valid, since the overlay copy is made only
            // in that branch.
            bmBottomOverlayTemplate?.let { bottomOverlayTemplate ->
                // Invalid bottomOverlayTemplate checked earlier. currentHeight should be > 0
                val scaledLogoHeight =
                        (0.2f * lWatermarkGen.mPreviewHeight)
                                .toInt()

                val currentHeight = bottomOverlayTemplate.height
                val currentWidth = bottomOverlayTemplate.width
                // Width follows the overlay's aspect ratio: a 300x60 overlay at a target height of
                // 100 becomes 500 wide.
                val scaledWidth = (scaledLogoHeight * currentWidth / currentHeight.toFloat())
                        .toInt()

                val scaledBmBottomOverlayTemplate =
                        Bitmap.createScaledBitmap(bottomOverlayTemplate, scaledWidth,
                                scaledLogoHeight, true)
                // The same identity check as for the timestamp, so the copy is freed only if
                // scaling produced a new bitmap.
                if (bottomOverlayTemplate !== scaledBmBottomOverlayTemplate) {
                    WatermarkGenerator.releaseBitmap(bottomOverlayTemplate)
                }

                val paintBottomOverlay = Paint()
                paintBottomOverlay.isAntiAlias = true

                // left overlay should be at bottom left
                val bottomOverlay = Canvas(bmMask)
                // The overlay takes the corner opposite the timestamp: bottom left in LTR, bottom
                // right in RTL.
                if (!lWatermarkGen.mIsRtl) {
                    bottomOverlay.drawBitmap(scaledBmBottomOverlayTemplate, 0f,
                            (bmMask.height - scaledBmBottomOverlayTemplate.height)
                                    .toFloat(),
                            paintBottomOverlay)
                } else {
                    bottomOverlay.drawBitmap(scaledBmBottomOverlayTemplate,
                            (bmMask.width - scaledBmBottomOverlayTemplate.width).toFloat(),
                            (bmMask.height - scaledBmBottomOverlayTemplate.height)
                                    .toFloat(),
                            paintBottomOverlay)
                }

                // The overlay is now drawn into bmMask, so its scaled copy is released.
                WatermarkGenerator.releaseBitmap(scaledBmBottomOverlayTemplate)
            }
        }

        // The composited mask becomes the cached preview that onDetached later recycles.
        previewBitmap = bmMask
        preview?.setImageBitmap(bmMask)
    }

    /*
    * onBind Function
    * */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val itemView = holder.itemView
        // The view is kept so later updatePreview calls can push new bitmaps without a rebind.
        preview = itemView.findViewById(R.id.watermark_preview)

        // Real pixel height divided by density gives the height in dp; 1600 px at density 2.0 is
        // 800 dp, which meets the limit below.
        val screenHeight =
                DisplayMetricsHelper.getMainDisplayRealSize().y / DisplayMetricsHelper.getDensity(context)
        // On short screens outside desktop mode the start margin is dropped; the params are
        // assigned back so the change takes effect.
        if (screenHeight <= 800 && !CameraApp.sInstance.mDesktopMode && itemView
                        .layoutParams is ViewGroup.MarginLayoutParams) {
            with(itemView.layoutParams as ViewGroup.MarginLayoutParams) {
                marginStart = 0
                itemView.layoutParams = this
            }
        }
    }

    override fun onDetached() {
        super.onDetached()
        // Recycling frees the preview's pixel memory once the preference leaves the hierarchy.
        previewBitmap?.recycle()
    }
}
