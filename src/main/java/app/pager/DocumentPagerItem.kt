/*
 * Renders one page of a document pager as a composable function object. It looks up a session and
 * a page by the two indices and keeps the page bitmap and crop quad in remembered composer slots.
 * It launches effects that load the bitmap and drive the camera-to-crop animation. While no bitmap
 * is loaded it draws a placeholder. Once the bitmap is loaded it draws one of three things: the
 * transition image, a corner-based crop view wired to a controller callback, or the full crop
 * editor. The choice depends on the animation progress, the shared crop progress and whether this
 * page is current.
 */
package app.pager

import androidx.compose.animation.core.Transition
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import render.CropQuad
import app.render.DocumentSession
import render.UiTouchCrop
import ui.DocumentImages

/**
 * Implements the five-argument function type so the pager can call it per page with its box scope,
 * both indices, the composer and the change bits. cropState is shared by every page, and drawRange
 * is passed on to the corner view.
 */
class DocumentPagerItem(
    private val uniquePageId: List<DocumentSession>,
    private val context: PageController,
    private val pageTransitionHandler: CameraToCropAnimation,
    private val editorUiState: EditorUiState,
    cropState: Transition<*>.TransitionAnimationState<Float, *>,
    private val drawRange: Int
) : (BoxScope, Int, Int, Composer, Int) -> Unit {

    /**
     * Re-typed as a plain State because only its current value is read; the branch choice below
     * compares that value with 0.
     */
    private val cropState: State<Float> = cropState

    @Suppress("UNCHECKED_CAST")
    override fun invoke(boxScope: BoxScope, pageIndex: Int, imageIndex: Int, composer: Composer, changed: Int) {
        // dirty starts from the caller's change bits. For each argument whose bit field is unset,
        // it gains a bit telling whether the composer sees that argument as changed.
        var dirty = changed
        if (changed and 0xe == 0) {
            dirty = (if (composer.changed(boxScope)) 4 else 2) or changed
        }
        if (changed and 0x70 == 0) {
            dirty = dirty or if (composer.changed(pageIndex)) 32 else 16
        }
        if (changed and 0x380 == 0) {
            dirty = dirty or if (composer.changed(imageIndex)) 256 else 128
        }
        // When the combined bits match this pattern and the composer allows skipping, the earlier
        // output is kept and nothing below runs.
        if ((dirty and 0x16db) == 1170 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }

        // Out-of-range indices render nothing instead of throwing, because getOrNull yields null
        // and the function returns.
        val documentSession: DocumentSession = uniquePageId.getOrNull(pageIndex) ?: return
        val uiTouchCrop: UiTouchCrop = documentSession.pages.getOrNull(imageIndex) ?: return

        // Bitmap of the page, reset whenever the page changes
        composer.startReplaceableGroup(1034458524)
        // A new page object replaces the bitmap slot with a fresh null state, so the previous
        // page's image is not shown while the loader runs again.
        val pageChanged = composer.changed(uiTouchCrop)
        var rememberedResult = composer.rememberedValue()
        if (pageChanged || rememberedResult === Composer.Empty) {
            rememberedResult = mutableStateOf<ImageBitmap?>(null)
            composer.updateRememberedValue(rememberedResult)
        }
        val result = rememberedResult as MutableState<ImageBitmap?>
        composer.endReplaceableGroup()

        val selection = uiTouchCrop.selection.value
        composer.startReplaceableGroup(1034458626)
        val selectionChanged = composer.changed(selection)
        var rememberedCrop = composer.rememberedValue()
        if (selectionChanged || rememberedCrop === Composer.Empty) {
            // The crop quad is recomputed only when the page's selection value changes; otherwise
            // the remembered quad is reused.
            rememberedCrop = uiTouchCrop.crop2()
            composer.updateRememberedValue(rememberedCrop)
        }
        val touchCrop2 = rememberedCrop as CropQuad
        composer.endReplaceableGroup()

        // Keyed on the page, so the loader restarts only when the page changes. It is handed the
        // state slot that the bitmap is written into.
        LaunchedEffect(uiTouchCrop, LoadBitmapLambda(uiTouchCrop, touchCrop2, result, null), composer)

        composer.startReplaceableGroup(1034459039)
        val imageBitmap = result.value
        // Until the bitmap arrives, a placeholder is drawn and the function returns before any
        // rotation or crop UI is composed.
        if (imageBitmap == null) {
            val shifted = dirty shl 3
            DocumentImages.onShowSkipToPage(
                boxScope,
                true,
                pageIndex,
                imageIndex,
                null,
                composer,
                (dirty and 0xe) or 0x30 or (shifted and 0x380) or (shifted and 0x1c00),
                0
            )
            // The group is closed on this early path too, so the composer's group structure stays
            // balanced.
            composer.endReplaceableGroup()
            return
        }
        composer.endReplaceableGroup()

        // Session and page rotations are added and wrapped; for example, 270 + 180 = 450 gives 90.
        val rotation = (documentSession.rotation.value + uiTouchCrop.rotation.intValue) % 360
        val animateRotation = PageContent.animateRotation(rotation, composer, uiTouchCrop)

        // The camera-to-crop animation only applies to the page it targets
        composer.startReplaceableGroup(1034459767)
        val animationChanged = composer.changed(pageTransitionHandler)
        var rememberedAnimation = composer.rememberedValue()
        if (animationChanged || rememberedAnimation === Composer.Empty) {
            // Only the page whose position equals the handler's target keeps the animation. Every
            // other page remembers null and never takes the transition branch.
            val animation: CameraToCropAnimation? =
                if (pageTransitionHandler.targetPosition == PagePosition(pageIndex, imageIndex)) {
                    pageTransitionHandler
                } else {
                    null
                }
            composer.updateRememberedValue(animation)
            rememberedAnimation = animation
        }
        val transitionAnimation = rememberedAnimation as CameraToCropAnimation?
        composer.endReplaceableGroup()

        // Restarted when the animation target or the loaded bitmap changes, so a transition can
        // begin once the targeted page's bitmap is present.
        LaunchedEffect(
            transitionAnimation,
            result.value,
            AnimateTransitionLambda(transitionAnimation, result, null, 2),
            composer
        )

        val documentEntryPosition = editorUiState.currentDocumentPosition.value
        // isCurrent requires both indices to match the editor's current position.
        val isCurrent = documentEntryPosition.pageIndex == pageIndex && documentEntryPosition.imageIndex == imageIndex

        // While the targeted page's animation progress is below 1, the transition image is drawn
        // instead of any crop UI.
        if (transitionAnimation != null && transitionAnimation.progress.value < 1.0f) {
            composer.startReplaceableGroup(1034460761)
            PageContent.TransitionImage(
                result.value,
                null,
                0.0f,
                animateRotation.value,
                transitionAnimation.progress.value,
                0.0f,
                composer,
                8,
                32
            )
            composer.endReplaceableGroup()
        } else {
            val cropProgress = cropState.value
            // The corner view is used when the shared crop progress is exactly 0 or this page is
            // not current. Only the current page with a nonzero crop progress gets the editor.
            if (cropProgress == 0.0f || !isCurrent) {
                composer.startReplaceableGroup(1034461034)
                composer.startReplaceableGroup(1034461053)
                val quadChanged = composer.changed(touchCrop2)
                var rememberedCorners = composer.rememberedValue()
                if (quadChanged || rememberedCorners === Composer.Empty) {
                    val points = touchCrop2.points
                    // A quad with any point count other than four becomes CropCorners.Empty; four
                    // points map in order to the four corners.
                    val corners = if (points.size != 4) {
                        CropCorners.Empty
                    } else {
                        val offsets = points.map { Offset(it.x, it.y) }
                        CropCorners(offsets[0], offsets[1], offsets[2], offsets[3])
                    }
                    rememberedCorners = mutableStateOf(corners)
                    composer.updateRememberedValue(rememberedCorners)
                }
                val cornersState = rememberedCorners as MutableState<CropCorners>
                composer.endReplaceableGroup()

                val bitmap = result.value
                val corners = cornersState.value
                val rotationValue = animateRotation.value
                val int1 = drawRange
                composer.startReplaceableGroup(1034461442)
                // The callback is rebuilt when either the corner state or the controller changes,
                // so it refers to the current ones.
                val callbackChanged = composer.changed(cornersState) or composer.changed(context)
                var rememberedCallback = composer.rememberedValue()
                if (callbackChanged || rememberedCallback === Composer.Empty) {
                    rememberedCallback = CornersChangedLambda(2, context, cornersState)
                    composer.updateRememberedValue(rememberedCallback)
                }
                val onCornersChanged = rememberedCallback as (CropCorners) -> Unit
                composer.endReplaceableGroup()
                DocumentImages.onCropChanged(
                    bitmap,
                    corners,
                    0.0f,
                    rotationValue,
                    0L,
                    int1,
                    onCornersChanged,
                    composer,
                    72,
                    20
                )
                composer.endReplaceableGroup()
            } else {
                composer.startReplaceableGroup(1034461686)
                // The editor gets the session, the page, the loaded bitmap, the remembered quad
                // and the current crop progress.
                PageContent.CropEditor(
                    documentSession,
                    uiTouchCrop,
                    imageIndex,
                    0.0f,
                    result.value,
                    touchCrop2,
                    cropState.value,
                    composer,
                    (dirty and 0x380) or 0x48048,
                    8
                )
                composer.endReplaceableGroup()
            }
        }
    }
}
