package com.motorola.camera

import android.content.Context
import com.motorola.camera.ui.layoutmanager.CliLayoutManager
import com.motorola.camera.ui.layoutmanager.DesktopLayoutManager
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.ui.layoutmanager.LayoutManagerV31
import com.motorola.camera.ui.layoutmanager.SmallCliLayoutManager
import com.motorola.camera.ui.layoutmanager.SplitScreenLayoutManager

/**
 * Picks the layout manager for the display the Controller runs on. The CLI display wins over the
 * window modes, desktop mode over split screen. The main-display managers copy their state from
 * the current one, so a mode change keeps the measured sizes.
 */
object LayoutManagerFactory {
    @JvmStatic
    fun createLayoutManager(
        context: Context,
        current: LayoutManager?,
        isSplitScreen: Boolean,
        isCliDisplay: Boolean,
        isDesktopMode: Boolean,
    ): LayoutManager = when {
        isCliDisplay ->
            if (FeaturesUtil.SUPPORT_SMALL_CLI) SmallCliLayoutManager(context) else CliLayoutManager(context)
        isDesktopMode -> DesktopLayoutManager()
        isSplitScreen -> SplitScreenLayoutManager(context, current)
        else -> LayoutManagerV31(context, current)
    }
}
