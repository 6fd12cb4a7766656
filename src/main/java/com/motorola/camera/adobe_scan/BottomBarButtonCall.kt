/*
 * Holds the arguments for one bottom-bar button, so the activity's BottomBarButton composable can
 * be invoked later as a plain call.
 */
package com.motorola.camera.adobe_scan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter

internal class BottomBarButtonCall(
    private val activity: AdobeScanEditorActivity,
    private val modifier: Modifier,
    private val buttonText: String,
    private val icon: Painter,
    private val isEnabled: MutableState<Boolean>,
    private val onClick: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // isEnabled is passed as the MutableState object, not its current value.
        activity.BottomBarButton(modifier, buttonText, icon, isEnabled, onClick)
    }
}
