/*
 * Builds the scan editor screen as a composable object that is called like a function. Variant 0
 * composes a second instance built with variant 1 inside CameraTheme and runs EditorAction id 24
 * on every lifecycle resume, which refreshes the gallery and PDF viewer flags in the activity's
 * uiState. Any other variant draws the activity's dialogs, a black rotated column of top bar,
 * preview and bottom bar, then the overlays that uiState switches on. Because those state values
 * are read during composition, a change to them recomposes the screen.
 */
package com.motorola.camera.adobe_scan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.motorola.camera.ui.compose.CameraTheme
import com.motorola.camera.ui.compose.Dimensions
import com.motorola.camera.ui.compose.LocalDim
import com.motorola.camera.ui.compose.rotateLayout

// variant picks the body: 0 wraps the editor in the theme, any other value draws the editor.
class AdobeScanEditorContent(private val activity: AdobeScanEditorActivity, private val variant: Int) {
    /**
     * Declared as operator invoke so an instance can be built and called in one expression, which
     * is how variant 0 composes the variant 1 body.
     */
    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> {
            // The themed body is this same class built with variant 1, so the theme wraps the
            // else branch below.
            CameraTheme {
                    AdobeScanEditorContent(activity, 1)()
            }

            // Registered after the theme so the resume callback is attached once per composition
            // of the themed content, with the default lifecycle owner.
            LifecycleEventEffect(
                Lifecycle.Event.ON_RESUME
            ) { EditorAction(activity, 24)() }
            }
            else -> {
                // Dialogs are emitted before the column so they are composed independently of the
                // layout below.
                activity.Dialogs()
                // The same alignment centres every child of the column and is applied to BottomBar
                // again through align.
                val root: Alignment.Horizontal = Alignment.Companion.CenterHorizontally
                val m: Modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Companion.Black)
                // The black background is applied before rotateLayout, so the rotation acts on the
                // already-filled area.
                val mod: Modifier = m.rotateLayout()
                Column(
                    mod,
                    Arrangement.Top,
                    root
                ) {
                        // TopBar and BottomBar both take weight 1, so they split whatever height
                        // PreviewArea leaves over equally.
                        activity.TopBar(
                            Modifier.fillMaxWidth().weight(1f)
                        )
                        // PreviewArea has no weight, so the column measures it at its own size
                        // first and only the remaining height goes to the weighted bars. For
                        // example, a 2000 px column with a 1200 px preview leaves 400 px for each
                        // bar.
                        activity.PreviewArea()
                        val dimen: Dimensions = LocalDim.current
                        // Read inside the column so the padding follows the current LocalDim
                        // value.
                        val bottomPadding = dimen.bottomBarHorizontalPadding.dp
                        activity.BottomBar(
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = bottomPadding)
                                .weight(1f)
                                .align(root)
                        )
                }

                val uiState = activity.uiState
                // The tooltip shows only on a first edit and only when rotationLevel is above
                // zero.
                if (uiState.firstTimeAdobeScanEdit.value && uiState.rotationLevel.intValue > 0) {
                    activity.AdobeScanEditorTooltip()
                }

                // jsonPairValue is a getter over currentUIState, so the toast follows that flag.
                if (uiState.jsonPairValue.value) {
                    activity.RedirectHintToast()
                }
            }
        }
    }
}
