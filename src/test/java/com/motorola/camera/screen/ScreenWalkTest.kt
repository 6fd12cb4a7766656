/*
 * Starts the camera in a 360 x 740 dp configuration with native graphics, so views get real layout
 * sizes. It then steps through the capture bar, the quick settings and their values, and the
 * settings screen's rows. At each step, assertReached() checks that a control is shown, sized,
 * inside the window's decor view and the view that a touch at its centre reaches. target() finds
 * that view by sending a down to the decor view and following each view group's first touch
 * target, then cancels the gesture. tap() sends a real down and up at the same centre point.
 */
package com.motorola.camera.screen

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera3.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/**
 * The camera screen on a phone of 360 x 740 dp, drawn for real, walked by touch from the start: each control a step
 * shows has a size, lies on the screen and is the view that a touch at its centre reaches.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class ScreenWalkTest {
    @Test
    fun eachControlFromTheStartIsOnTheScreenAndReachedByATouch() {
        val screen = StandInPhone.startCamera()
        val camera = screen.get()
        val root = camera.window.decorView
        assertReached(root, R.id.capture_bar_shutter_button, R.id.capture_bar_camera_switch, R.id.capture_bar_gallery,
            R.id.indicator_bar_setting_button)
        // the quick settings: each one, then the values of the first
        val quick = root.findViewById<RecyclerView>(R.id.control_bar_quick_settings)!!
        assertTrue(quick.childCount > 0)
        for (item in quick.children) assertReached(root, item)
        // Tapping the first quick setting fills the value row that is checked next.
        tap(root, quick.getChildAt(0))
        val values = root.findViewById<RecyclerView>(R.id.control_bar_quick_settings_values)!!
        assertTrue(values.childCount > 0)
        for (item in values.children) assertReached(root, item)
        // Tapping a value starts the 10 s close that the next pump waits out.
        tap(root, values.getChildAt(0))
        // the values close 10 s after the pick
        StandInPhone.pump(110)
        // the settings button (live once the control panel has been opened): the settings' rows
        SettingsManager.set(SettingsManager.FIRST_TIME_USE_CONTROL_PANEL_COUNT, 1)
        assertReached(root, R.id.indicator_bar_setting_button)
        tap(root, root.findViewById(R.id.indicator_bar_setting_button)!!)
        val started = shadowOf(camera).nextStartedActivityForResult
        // The test builds the settings activity from the captured intent, with the camera screen
        // stopped as leaving it would leave it.
        screen.pause().stop()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, started.intent).setup()
        StandInPhone.pump(5)
        val list = (settings.get().supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat).listView
        assertTrue(list.childCount > 0)
        // the rows in view; the list scrolls to the others
        for (row in list.children.filter { it.bottom <= list.height }) assertReached(settings.get().window.decorView, row)
        settings.pause().stop().destroy()
        // The count goes back to 0 because the app keeps it after the test.
        SettingsManager.set(SettingsManager.FIRST_TIME_USE_CONTROL_PANEL_COUNT, 0)
        screen.destroy()
    }

    /** A tap at the centre of [view], handed to the window as the user's finger would be. */
    private fun tap(root: View, view: View) {
        // The view's top-left on screen plus half its size gives its centre; a 100 x 40 view at
        // 20,600 is tapped at 70,620.
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val t = SystemClock.uptimeMillis()
        // Down and up share one time and go to the root, as the window hands them on.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
        StandInPhone.pump(10)
    }

    /** Each of [ids] in [root] is sized, on the screen and the target of a touch at its centre. */
    private fun assertReached(root: View, vararg ids: Int) {
        // The !! fails the test when an id isn't in the tree.
        for (id in ids) assertReached(root, root.findViewById<View>(id)!!)
    }

    /** [view] is sized, on the screen and the target of a touch at its centre. */
    private fun assertReached(root: View, view: View) {
        run {
            val name = describe(view)
            val at = IntArray(2).also { view.getLocationOnScreen(it) }
            val where = "$name at ${at[0]},${at[1]} ${view.width}x${view.height}"
            // isShown needs the view and every ancestor to be visible and the view to be attached
            // to a window.
            assertTrue("$where is not shown", view.isShown && view.width > 0 && view.height > 0)
            // The whole rectangle must lie inside the root, whose screen origin is taken as 0,0.
            assertTrue("$where is off the screen", at[0] >= 0 && at[1] >= 0 &&
                at[0] + view.width <= root.width && at[1] + view.height <= root.height)
            val target = target(root, at[0] + view.width / 2, at[1] + view.height / 2)
            val path = generateSequence(target) { it.parent as? View }
            // The test passes in either of two cases. The touch went to the view or to one of its
            // descendants, which puts the view on the target's path. Or a group above the view
            // kept the touch, which puts the target on the view's path. A null target fails both
            // checks.
            assertTrue("$where: a touch reaches ${target?.let { describe(it) }}",
                view in path || generateSequence(view) { it.parent as? View }.any { it === target })
        }
    }

    /** The view that a touch at the screen's point x, y goes to, as the window hands it on; the touch is then cancelled. */
    private fun target(root: View, x: Int, y: Int): View? {
        val t = SystemClock.uptimeMillis()
        // The half-pixel offset aims at the pixel's centre; a down that no view consumes gives
        // null.
        if (!root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + 0.5f, y + 0.5f, 0))) return null
        var view = root
        while (view is ViewGroup) {
            // mFirstTouchTarget is the ViewGroup's record of the child holding the current
            // gesture. The loop follows it down and stops at a leaf, or at a group that kept the
            // touch itself.
            val next = ReflectionHelpers.getField<Any?>(view, "mFirstTouchTarget") ?: break
            view = ReflectionHelpers.getField(next, "child")
        }
        // The cancel ends the gesture, so no view is left pressed or waiting for an up.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, x + 0.5f, y + 0.5f, 0))
        return view
    }

    /**
     * Only views with an id from resources have id > 0; any other view is described by its class
     * name alone.
     */
    private fun describe(view: View) =
        "${view.javaClass.simpleName} ${if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""}"
}
