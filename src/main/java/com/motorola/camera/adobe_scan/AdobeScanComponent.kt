/*
 * Renders the document-scanning camera mode as a Compose component. Each Draw pushes sizing, theme
 * colours and string resource IDs into the shared AdobeSdkManager and ScanTheme holders, then
 * builds the screen through ScanUi. ScanUi stacks the preview area, sized from the view model's
 * preview rectangle, under a page-count thumbnail pinned to the capture bar guide line. The view
 * model supplies state flags (dialog, capturing, storage full, hint visibility) and receives
 * clicks and dialog choices. Device rotation enters through rotate, which sets the orientation
 * used to place the hint and a rotation target that the thumbnail animates toward.
 */
package com.motorola.camera.adobe_scan

import app.pdf.CaptureTimings

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.live.ScanTheme

import com.adobe.scan.sdk.ScanUIManager
import com.motorola.camera.AppFeatures.Feature
import com.motorola.camera.AppFeatures.LazyLoader
import com.motorola.camera.EventListener
import com.motorola.camera.ui.compose.LocalDim
import com.motorola.camera.ui.compose.component.ComposeComponent
import com.motorola.camera.ui.compose.viewmodel.BaseComposeComponentViewModel
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera3.R

import kotlinx.coroutines.launch
import com.motorola.camera.ui.compose.thumbnailContainerSize
import com.motorola.camera.ui.compose.thumbnailPageIndexBoxSize
import com.motorola.camera.ui.compose.thumbnailPageIndexLetterSpacing
import com.motorola.camera.ui.compose.thumbnailPageIndexLineHeight
import com.motorola.camera.ui.compose.thumbnailPageIndexTextSize

class AdobeScanComponent(context: Context, eventListener: EventListener) :
    ComposeComponent(context, eventListener) {
    override val viewModel = AdobeScanComponentViewModel(eventListener)
    /**
     * Target angle in degrees for the thumbnail. It is observable state, so writing it in rotate
     * recomposes Thumbnail and restarts its animation.
     */
    private var rotation by mutableFloatStateOf(0f)

    @Composable
    override fun Draw() {
        // The size is in pixels, from the same dimension that Thumbnail uses in dp for the image,
        // and it is reassigned on every recomposition.
        AdobeSdkManager.getThumbnail().size =
            context.resources.getDimensionPixelSize(R.dimen.capture_bar_button_size)

        // Light and dark palettes get identical values, so the scan UI looks the same in either
        // system theme. The primary entries follow the app's current Material colour scheme.
        ScanTheme.lightColors.value =
            ScanUIManager.ThemeColors(
                Color.Black,
                MaterialTheme.colorScheme.primary,
                Color.White,
                MaterialTheme.colorScheme.primary,
                MaterialTheme.colorScheme.primary,
                Color.Transparent
            )
        ScanTheme.darkColors.value =
            ScanUIManager.ThemeColors(
                Color.Black,
                MaterialTheme.colorScheme.primary,
                Color.White,
                MaterialTheme.colorScheme.primary,
                MaterialTheme.colorScheme.primary,
                Color.Transparent
            )

        // Each description slot receives a string resource ID, and slots set to 0 get no string
        // resource. Like the lines above, these run before ScanUi on every recomposition.
        ScanTheme.descriptionAddPage.value = R.string.adobe_scan_add_page
        ScanTheme.descriptionOcr.value = 0
        ScanTheme.descriptionAutoCrop.value = 0
        ScanTheme.descriptionRotate.value = R.string.adobe_scan_cleanup
        ScanTheme.descriptionFilter.value = R.string.adobe_scan_crop
        ScanTheme.descriptionCloud.value = R.string.adobe_scan_filters
        ScanTheme.descriptionSign.value = R.string.adobe_scan_markup
        ScanTheme.descriptionExport.value = 0
        ScanTheme.descriptionFlash.value = R.string.adobe_scan_retake
        ScanTheme.descriptionDelete.value = R.string.adobe_scan_rotate
        ScanTheme.descriptionMove.value = 0
        ScanTheme.descriptionCopy.value = 0
        ScanTheme.descriptionSave.value = R.string.adobe_scan_auto_crop
        ScanTheme.descriptionShare.value = R.string.adobe_scan_no_crop
        ScanUi()
    }

    override fun onWindowHasFocus() {
        // Focus is only recorded on the view model, and nothing in this component reads it back.
        viewModel.hasFocus = true
    }

    @Composable
    fun PreviewArea(modifier: Modifier) {
        // previewRect is in pixels, and dividing by the surface density gives dp. For example, a
        // top of 200 px and a bottom of 2200 px at density 2.5 give 80 dp of top padding and 800
        // dp of height.
        val density =
            ((eventListener.layoutManager as LayoutManager).mSurfaceDensity)
        val bottomGuiHeight =
            ((viewModel.previewRect.bottom - viewModel.previewRect.top) / density)
        val previewAreaWidth =
            ((viewModel.previewRect.right - viewModel.previewRect.left) / density)
        val modifierPreviewArea =
            modifier
                .padding(top = (viewModel.previewRect.top / density).dp)
                .height(height = bottomGuiHeight.dp)
                .width(width = previewAreaWidth.dp)
        Box(
            modifier = modifierPreviewArea,
            contentAlignment = Alignment.TopCenter
        ) {
            // The SDK overlay is composed first, so the hint and the bottom column draw above it.
            AdobeSdkManager.scanSession.CameraOverlayContent()

            // orientation is 360 minus the device rotation (see rotate). Rotation 270 gives 90 and
            // puts the hint at the end edge. Rotation 90 gives 270 and puts it at the start edge.
            // Rotation 0 gives 360, which keeps the default top centre.
            var boundaryHintAlignment = Alignment.TopCenter
            if (viewModel.canShowBoundaryHint) {
                when (orientation) {
                    90 -> boundaryHintAlignment = Alignment.CenterEnd
                    270 -> boundaryHintAlignment = Alignment.CenterStart
                }
                BoundaryHintMessage(modifier = Modifier.align(boundaryHintAlignment))
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The storage-full content is handed to CaptureTimings.ShowForMillis with 3000 ms
                // and sits above the powered-by label in this bottom-anchored column.
                if (viewModel.isStorageFull) {
                    CaptureTimings.ShowForMillis(3_000L) {
                        Text(text = "")
                    }
                }

                CaptureTimings.PoweredByAdobeScan(Modifier.align(Alignment.Start))
            }
        }
    }

    @Composable
    fun BoundaryHintMessage(modifier: Modifier = Modifier) {
        val density =
            ((eventListener.layoutManager as LayoutManager).mSurfaceDensity)
        // This is the preview area's top padding in dp, the same value PreviewArea applies.
        val previewPadding = viewModel.previewRect.top / density
        val message: String
        // In split screen the hint is pushed below the window inset plus the normal toast margin,
        // measured from the top of the preview area, so the preview's own top padding is
        // subtracted. This value can be negative when the preview starts below the inset plus
        // margin, so it is kept at zero or more when applied as padding.
        val messagePadding: Float =
            if (eventListener.isSplitScreen) {
                (
                    (eventListener.layoutManager as LayoutManager).mInsets.top
                        / density + dimensionResource(R.dimen.toast_margin_normal).value
                    ) -
                    previewPadding
            } else {
                dimensionResource(R.dimen.toast_margin).value
            }
        // A capturing message is shown while a capture is in progress, and the
        // looking-for-document message otherwise.
        message =
            stringResource(
                if (viewModel.isCapturing) {
                    R.string.adobe_scan_capturing
                } else {
                    R.string.adobe_scan_looking_for_document
                }
            )
        // The padding applies to all four sides of the hint. For example, a 96 px inset at density
        // 2 is 48 dp; adding a 16 dp margin and subtracting an 80 dp preview padding gives -16,
        // which is applied as 0.
        HintMessage(message, modifier.padding(messagePadding.coerceAtLeast(0f).dp), orientation)
    }

    @Composable
    fun ResumeSavedSessionDialog() {
        // Clearing the flag during composition hides the boundary hint in PreviewArea while this
        // dialog is composed. Nothing in this component sets it back to true.
        viewModel.canShowBoundaryHint = false
        // The discard and resume choices go straight to the view model.
        CaptureTimings.ResumeSavedSessionDialog(
            viewModel::onDiscardScan,
            viewModel::onResumeScan
        )
    }

    @Composable
    fun ScanUi() {
        // The dialog is composed alongside the scan screen below, not instead of it.
        if (viewModel.showResumeSavedSessionDialog) {
            ResumeSavedSessionDialog()
        }
        // The thumbnail sits at the top end without the 2023 capture bar layout feature, and at
        // the top start when that feature is supported.
        val thumbnailAlignment =
            if (!LazyLoader.INSTANCE.supports(Feature.CAPTURE_BAR_LAYOUT_2023)) {
                Alignment.TopEnd
            } else {
                Alignment.TopStart
            }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The preview is composed before the thumbnail, so the thumbnail draws on top of it.
            PreviewArea(modifier = Modifier.align(Alignment.TopCenter))
            Thumbnail(
                modifier = Modifier
                    .align(thumbnailAlignment),
                thumbnailBitmap = AdobeSdkManager.getThumbnail().bitmap
            )
        }
    }

    @Composable
    fun Thumbnail(modifier: Modifier, thumbnailBitmap: Bitmap?) {
        // No thumbnail is drawn until the SDK provides a bitmap.
        if (thumbnailBitmap == null) return

        val captureBarGuideLineY = eventListener.layoutManager.captureBarGuideLine
        val dimens = LocalDim.current
        val thumnailBoxSize = dimens.thumbnailContainerSize
        val thumbnailSize = dimensionResource(R.dimen.capture_bar_button_size)
        // The offset centres the box vertically on the capture bar guide line: a guide line at 600
        // dp and a 72 dp box put the box top at 564 dp. The box spans half the parent width.
        val modifierThumbnail =
            modifier
                .height(thumnailBoxSize)
                .fillMaxWidth(0.5f)
                .offset(y = (captureBarGuideLineY.dp - thumnailBoxSize / 2))

        Box(
            modifier = modifierThumbnail,
            contentAlignment = Alignment.TopStart
        ) {
            // This local Animatable shadows the class field. It holds the angle actually drawn,
            // while the field holds the target.
            val rotation = remember { androidx.compose.animation.core.Animatable(0f) }

            val duration =
                LocalContext.current.resources.getInteger(R.integer.rotation_animation_duration)
            val scope = rememberCoroutineScope()
            // The effect is keyed on the target, so each rotate call that changes it restarts the
            // effect and animates linearly to the new angle over the configured duration. A new
            // animateTo on the same Animatable cancels one that is still running.
            LaunchedEffect(this@AdobeScanComponent.rotation) {
                scope.launch {
                    rotation.animateTo(
                        this@AdobeScanComponent.rotation,
                        animationSpec = tween(duration, easing = LinearEasing)
                    )
                }
            }

            // Only this square box rotates and takes clicks, and the image and page badge inside
            // turn with it.
            Box(
                modifier =
                Modifier.size(thumnailBoxSize)
                    .align(Alignment.Center)
                    .background(Color.Black)
                    .rotate(rotation.value)
                    .clickable(enabled = true) { viewModel.onThumbnailClicked() },
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    modifier =
                    Modifier.size(thumbnailSize)
                        .clip(CircleShape)
                        .align(Alignment.Center),
                    bitmap = thumbnailBitmap.asImageBitmap(),
                    contentDescription = null
                )
                // The badge shows the session's current page count in the top end corner of the
                // rotated box.
                Text(
                    text = AdobeSdkManager.scanSession.pageCount.toString(),
                    modifier =
                    Modifier.size(dimens.thumbnailPageIndexBoxSize)
                        .clip(CircleShape)
                        .background(Color(0xFF7ED0FF))
                        .align(Alignment.TopEnd),
                    style = TextStyle(
                        Color(0xFF0D0707),
                        fontSize = dimens.thumbnailPageIndexTextSize,
                        letterSpacing = dimens.thumbnailPageIndexLetterSpacing,
                        textAlign = TextAlign.Center,
                        lineHeight = dimens.thumbnailPageIndexLineHeight
                    )
                )
            }
        }
    }

    override fun rotate(rotation: Int) {
        // Device rotation 90 gives orientation 270, and device rotation 0 gives 360.
        orientation = 360 - rotation
        val currentRotation = this.rotation
        val targetRotation = orientation
        // Turn the short way round, never more than half a circle
        var distance = targetRotation - currentRotation
        // Worked case: a current angle of 0 and a target of 270 give a distance of 270, which is
        // reduced to -90, so the thumbnail turns 90 degrees back instead of 270 forward. From -90
        // with a target of 360, the distance of 450 becomes 90 and ends at 0.
        if (distance < 0) distance += 360
        if (distance > 180) distance -= 360
        // The result is not wrapped into 0..360. Keeping the continuous angle lets the animation
        // move on from the last target without jumping across 0.
        this.rotation = currentRotation + distance
    }
}
