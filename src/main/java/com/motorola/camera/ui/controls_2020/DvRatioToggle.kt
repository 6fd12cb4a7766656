/*
 * Reads the current video aspect ratio, swaps it for its paired orientation and stores it. It then
 * dispatches a trigger carrying the old value, the setting name and the current mode. The write
 * comes before the dispatch, and a ratio without a pair stops before either.
 */
package com.motorola.camera.ui.controls_2020

import android.os.Bundle
import com.motorola.camera.EventListener
import com.motorola.camera.PreviewSize
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager

/**
 * Turns the DV video ratio between its landscape and portrait forms (16:9 and 9:16, 22:9 and
 * 9:22) and asks the camera to apply it, as a control panel change of the ratio does. DV_SQUARE
 * has no direction and is left as it is.
 */
object DvRatioToggle {

    @JvmStatic
    fun toggleRatioAndDispatch(eventHandler: EventListener) {
        val key = SettingsManager.VIDEO_ASPECT_RATIO
        val previousValue = SettingsManager.get(key).mValue as PreviewSize.AspectRatio?
        val value = when (previousValue) {
            PreviewSize.AspectRatio.HD_WIDESCREEN -> PreviewSize.AspectRatio.DV_RECTANGLE9V16
            PreviewSize.AspectRatio.DV_RECTANGLE9V16 -> PreviewSize.AspectRatio.HD_WIDESCREEN
            PreviewSize.AspectRatio.DV_RECTANGLE22V9 -> PreviewSize.AspectRatio.DV_RECTANGLE9V22
            PreviewSize.AspectRatio.DV_RECTANGLE9V22 -> PreviewSize.AspectRatio.DV_RECTANGLE22V9
            else -> return
        }
        SettingsManager.set(key, value, eventHandler.isCliDisplay())

        val args = Bundle()
        // previousValue cannot be null here because a null value returns in the when above; the
        // extra holds its enum name.
        args.putString("PREVIOUS_VALUE", previousValue.toString())
        args.putString("SETTING", key.mName)
        args.putInt("MODE", SettingsHelper.getCurrentMode())
        eventHandler.dispatchEvent(Trigger(Trigger.Event.CONTROL_PANEL_UPDATE, args, false))
    }
}
