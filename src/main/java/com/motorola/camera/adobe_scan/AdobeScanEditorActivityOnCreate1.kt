package com.motorola.camera.adobe_scan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.Lifecycle
import app.pdf.CaptureTimings
import com.motorola.camera.ui.compose.Dimensions
import com.motorola.camera.ui.compose.LocalDim
import com.motorola.camera.ui.compose.rotateLayout
import kotlin.jvm.internal.Lambda

// fieldCount picks the body: 0 wraps the editor in the theme, any other value draws the editor.
class AdobeScanEditorActivityOnCreate1(private val activity: AdobeScanEditorActivity, private val fieldCount: Int) :
    Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, count: Int) {
        // Bit 0b1000 marks a forced recompose and bit 0b11 tracks parameter changes; only when
        // neither is set may the group be skipped while the composer is skipping.
        if ((count and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        when (fieldCount) {
            0 -> {
            val tmp = 1
            val re: Composer = composer
            // The themed body is this same class built with fieldCount 1, so the theme wraps the
            // else branch below.
            CameraTheme(
                composableLambda(
                    re,
                    131397267,
                    true,
                    AdobeScanEditorActivityOnCreate1(activity, tmp)
                ),
                re,
                6
            )

            // Registered after the theme so the resume callback is attached once per composition
            // of the themed content, with the default lifecycle owner.
            CaptureTimings.LifecycleEventEffect(
                Lifecycle.Event.ON_RESUME,
                null,
                AdobeScanEditorActivityToolbar21(activity, 24),
                re,
                6,
                2
            )
            }
            else -> {
                val ignore: Composer = composer
                // Dialogs are emitted before the column so they are composed independently of the
                // layout below.
                activity.Dialogs(ignore, 8)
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
                    root,
                    {
                        // TopBar and BottomBar both take weight 1, so they split whatever height
                        // PreviewArea leaves over equally.
                        activity.TopBar(
                            Modifier.fillMaxWidth().weight(1f),
                            ignore,
                            64
                        )
                        activity.PreviewArea(ignore, 8)
                        val dimen: Dimensions = ignore.consume(LocalDim)
                        // Read inside the column so the padding follows the current LocalDim
                        // value.
                        val bottomPadding = dimen.bottomBarHorizontalPadding
                        activity.BottomBar(
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = bottomPadding)
                                .weight(1f)
                                .align(root),
                            ignore,
                            64
                        )
                    }
                )

                val uiState = activity.uiState
                // The tooltip shows only on a first edit and only when rotationLevel is above
                // zero.
                if (uiState.firstTimeAdobeScanEdit.value && uiState.rotationLevel.intValue > 0) {
                    activity.AdobeScanEditorTooltip(ignore, 8)
                }

                if (uiState.jsonPairValue.value) {
                    activity.RedirectHintToast(ignore, 8)
                }
            }
        }
    }
}
