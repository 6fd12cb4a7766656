/*
 * Called as a no-argument function, it closes the resume dialog and then either opens the editor
 * or shows a failure toast, re-enabling the boundary hint in both cases.
 */
package com.motorola.camera.adobe_scan

import com.motorola.camera.Notifier
import com.motorola.camera.ui.uicomponents.ToastUIComponent.ToastFeatureBuilder
import com.motorola.camera3.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// variant 0 opens the editor; any other value reports that the saved scan could not be retrieved
class OnResumeScanLambda(private val model: AdobeScanComponentViewModel, private val variant: Int):  Function0<Unit> {
  public override fun invoke() {
    when(variant) {
      0 -> {
        model.startAdobeEditorActivity()
        model.showResumeSavedSessionDialog = false
        model.canShowBoundaryHint = true
      }
      else -> {
        model.showResumeSavedSessionDialog = false
        Notifier.getInstance().notify(Notifier.TYPE.SHOW_TOAST, ToastFeatureBuilder(R.string.adobe_scan_retrieve_scan_fail_toast).duration(3000).build())
        // The dialog closes at once, but the hint returns only after a delay on the model's scope.
        model.coroutineScope.launch() {
          delay(3500L)
          model.canShowBoundaryHint = true
        }
      }
    }
  }
}
