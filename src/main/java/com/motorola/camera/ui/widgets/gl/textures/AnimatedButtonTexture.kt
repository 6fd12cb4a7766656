/*
 * Base class for GL button textures whose animations are driven by a
 * ContinuouslyRenderingAnimationTracker built from the given renderer and component. On every
 * frame, onPreDraw first advances that tracker with the camera matrix. Then, while holding this
 * object's lock, it runs the one pending action stored in mAction (cancel the fade, show or hide)
 * and clears it.
 */
package com.motorola.camera.ui.widgets.gl.textures

import com.motorola.camera.ui.widgets.gl.ContinuouslyRenderingAnimationTracker
import com.motorola.camera.ui.widgets.gl.iGlComponent
import com.motorola.camera.ui.widgets.gl.iRenderer

abstract class AnimatedButtonTexture
@JvmOverloads constructor(
        renderer: iRenderer, component: iGlComponent,
        takeFullScreen: Boolean = false
) : ParentAnimatedButtonTexture(renderer,
        ContinuouslyRenderingAnimationTracker(renderer, component), takeFullScreen) {

    @JvmField
    val mComponent: iGlComponent = component

    override fun onPreDraw(cameraMatrix: FloatArray, projMatrix: FloatArray) {
        (mAnimationTracker as ContinuouslyRenderingAnimationTracker).animationUpdate(cameraMatrix)
        synchronized(this) {
            synchronized(this) {
                // Run the action queued since the last frame, then clear it.
                when (mAction) {
                    1 -> mAnimationTracker.cancelAnimation(mAnimFade)
                    2 -> mShowRunnable.run()
                    3 -> mHideRunnable.run()
                }
                // Resetting to 0 means each queued action runs at most once, and any code other
                // than 1 to 3 is dropped without effect.
                mAction = 0
            }
        }
    }
}
