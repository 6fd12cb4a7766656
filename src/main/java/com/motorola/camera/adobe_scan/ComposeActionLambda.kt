/*
 * Packages a composable call to one of the activity's bars as an invokable object that holds the
 * activity, the modifier and the selector.
 */
package com.motorola.camera.adobe_scan

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Recomposes one of the activity's bars; kind selects which one.
internal class ComposeActionLambda(private val activity: AdobeScanEditorActivity, private val modifier: Modifier, private val kind: Int) {
    @Composable
    operator fun invoke() {
        // Any kind other than 0, 1 or 2, including negatives, renders ToolbarCrop.
        when (kind) {
            0 -> activity.TopBar(modifier)
            1 -> activity.BottomBar(modifier)
            2 -> activity.Toolbar(modifier)
            else -> activity.ToolbarCrop(modifier)
        }
    }
}
