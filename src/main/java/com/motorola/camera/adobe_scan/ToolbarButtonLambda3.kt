package com.motorola.camera.adobe_scan

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

import com.adobe.scan.sdk.ScanUIManager

// Re-runs ToolbarButton when its recompose scope is invalidated.
public class ToolbarButtonLambda3(private val activity: AdobeScanEditorActivity, private val modifier: Modifier?, private val toolDescription: ScanUIManager.ToolDescription?, private val buttonText: String?, private val clickable: Boolean, private val isAdobeOperation: Boolean, private val onClick: Function0<Unit>, private val changed: Int, private val defaultMask: Int) : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, changedFlags: Int) {
        // OR-ing 1 into the saved changed flags forces the recomposed call to rerun, and every
        // other argument is passed on as first captured.
        this.activity.ToolbarButton(this.modifier, this.toolDescription, this.buttonText, this.clickable, this.isAdobeOperation, this.onClick, composer, updateChangedFlags(this.changed or 1), this.defaultMask)
    }
}
