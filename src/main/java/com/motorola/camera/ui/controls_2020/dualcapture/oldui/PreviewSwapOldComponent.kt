package com.motorola.camera.ui.controls_2020.dualcapture.oldui

import android.view.View

import com.motorola.camera.EventListener
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureStateHelper
import com.motorola.camera.ui.controls_2020.dualcapture.PreviewSwapComponent

class PreviewSwapOldComponent(
        root: View?,
        eventListener: EventListener,
        stateHelper: DualCaptureStateHelper
) : PreviewSwapComponent(root, eventListener, stateHelper)
