package com.motorola.camera.screen

import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.util.Pair
import android.view.MotionEvent
import android.view.View
import com.motorola.camera.Camera
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheAdapter
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheComponent
import com.motorola.camera3.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import java.util.LinkedList

/** The photo screen's filter bar on the stand-in phone: the filters it lists, a tap choosing one, reset. */
@RunWith(RobolectricTestRunner::class)
class FilterBarTest {
    private lateinit var screen: ActivityController<Camera>

    @After
    fun restore() {
        screen.pause().stop()
        screen.get().finish()
        screen.destroy()
        StandInPhone.pump()
    }

    /** A tap (down and up in one place) on [view], as the window hands it to the screen. */
    private fun tap(a: Camera, view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val e = MotionEvent.obtain(now, now, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
            a.window.decorView.dispatchTouchEvent(e)
            e.recycle()
        }
        StandInPhone.pump(10)
    }

    @Test
    fun filterBarListsTheFiltersATapChoosesOneAndResetGoesBackToOriginal() {
        SettingsManager.set(SettingsManager.MODE, 0)
        screen = StandInPhone.startCamera()
        val a = screen.get()
        val bar = a.mController!!.mUI!!.mComponents.filterIsInstance<FilterMeisheComponent>().single()
        bar.buttonControl!!.performClick()
        StandInPhone.pump(10)
        // the engine's effects with their thumbnails, as the preview posts them while the bar is open
        val names = listOf("Original", "warm.cube", "cool.cube", "mono.cube")
        val colours = listOf(Color.GRAY, Color.RED, Color.BLUE, Color.BLACK)
        bar.viewModel!!.filterLiveData.postValue(LinkedList(names.indices.map {
            Pair(names[it], Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888).apply { eraseColor(colours[it]) })
        }))
        StandInPhone.pump(10)
        val list = bar.filtersRecycler!!
        assertEquals(names, (list.adapter as FilterMeisheAdapter).effects.map { it.first })
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals("Original", SettingsManager.get(SettingsManager.MEISHE_LUT_FILE_NAME).mValue)

        val cool = list.findViewHolderForAdapterPosition(2)!!.itemView
        tap(a, cool)
        assertEquals("cool.cube", SettingsManager.get(SettingsManager.MEISHE_LUT_FILE_NAME).mValue)
        assertEquals(true, SettingsManager.get(SettingsManager.MCF_MEISHE_EFFECTS_MODE).mValue)

        a.findViewById<View>(R.id.reset_button)!!.performClick()
        StandInPhone.pump(10)
        assertEquals("Original", SettingsManager.get(SettingsManager.MEISHE_LUT_FILE_NAME).mValue)
        assertEquals(false, SettingsManager.get(SettingsManager.MCF_MEISHE_EFFECTS_MODE).mValue)
    }
}
