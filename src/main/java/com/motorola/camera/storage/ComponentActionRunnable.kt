/*
 * Lets unrelated UI and storage components share one Runnable type. Each component posts an
 * instance holding itself and an id, and run calls the single method that id stands for.
 */
package com.motorola.camera.storage

import com.motorola.camera.ui.controls_2020.capturebar.photo.CaptureBarCameraSwitchComponent
import com.motorola.camera.ui.controls_2020.capturebar.shutter.CaptureBarShutterComponent
import com.motorola.camera.ui.controls_2020.scan.SlideScanController
import com.motorola.camera.ui.controls_2020.tutorial.component.TutorialComponent
import com.motorola.camera.ui.widgets.gl.MotionPhotosComponent

/**
 * Shared runnable whose action on [target] is selected by [classId].
 */
class ComponentActionRunnable(val target: Any, val classId: Int) : Runnable {

    /**
     * classId picks the target type and action. A target of the wrong type for its id throws
     * ClassCastException, and any id outside 0 to 4 falls through to the MotionPhotosComponent
     * branch.
     */
    override fun run() {
        when (classId) {
            // Id 0 runs a MediaVolumesChangeDetector diff pass.
            0 -> (target as MediaVolumesChangeDetector).processMediaVolumes()
            1 -> (target as CaptureBarCameraSwitchComponent).show()
            2 -> {
                val captureBarShutterComponent = target as CaptureBarShutterComponent
                // Passing false as the second argument to setIdle resets the shutter UI using the
                // component's own current shutter state.
                captureBarShutterComponent.shutterUI.setIdle(CaptureBarShutterComponent.getShutterState(), false, true)
            }
            // Id 3 hides the slide scan controller with its animation.
            3 -> (target as SlideScanController).animateHide()
            // Id 4 removes the tutorial component; the next branch is the default, so ids 5 and up
            // all set up motion photos.
            4 -> (target as TutorialComponent).remove()
            else -> (target as MotionPhotosComponent).setupMotionPhotos()
        }
    }
}
