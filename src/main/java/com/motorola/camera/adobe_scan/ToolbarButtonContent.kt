/*
 * Stores every argument of the activity's ToolbarButton composable, so the call can be carried as
 * an object and made later inside a composition.
 */
package com.motorola.camera.adobe_scan

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.adobe.scan.sdk.ScanUIManager

// Draws ToolbarButton with the arguments it holds.
public class ToolbarButtonContent(private val activity: AdobeScanEditorActivity, private val modifier: Modifier?, private val toolDescription: ScanUIManager.ToolDescription?, private val buttonText: String?, private val clickable: Boolean, private val isAdobeOperation: Boolean, private val onClick: Function0<Unit>) {
    /**
     * Being composable, invoke can only run inside a composition, like a direct ToolbarButton
     * call.
     */
    @Composable
    operator fun invoke() {
        // Every argument is passed on as first captured.
        this.activity.ToolbarButton(this.modifier, this.toolDescription, this.buttonText, this.clickable, this.isAdobeOperation, this.onClick)
    }
}
