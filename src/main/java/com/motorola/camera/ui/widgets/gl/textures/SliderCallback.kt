/*
 * Runnable that applies one deferred ModesSliderTexture update, chosen by classId. Branches 0 and
 * 1 end by refreshing talkback from whether the reload button is visible.
 */
package com.motorola.camera.ui.widgets.gl.textures

import com.motorola.camera.settings.SettingsHelper

/**
 * The classId picks the deferred update run against the texture; any value above 2 falls to the
 * last branch.
 */
class SliderCallback(
        private val texture: ModesSliderTexture,
        private val classId: Int
) : Runnable {

    override fun run() {
        when (classId) {
            0 -> texture.run {
                updateTalkback(mReload.isVisible())
            }
            1 -> texture.run {
                // A temporary button that is not visible is also marked gone, so it stops taking
                // layout space.
                if (!mTempBtn!!.isVisible()) mTempBtn!!.isGone = true
                updateTalkback(mReload.isVisible())
            }
            // Marking the slider dirty makes the new selection get redrawn.
            2 -> (texture.run { mMenuBtn!!.isSelected = true; mSlider.setDirty() })
            else -> (texture.run { updateSliderPosText(SettingsHelper.getCurrentMode()); mSlider.setVisibility(true); })
        }
    }
}
