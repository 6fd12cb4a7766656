/*
 * Inflates every layout resource file under the app theme at two screen-height qualifiers and
 * gathers each failure as a line of text, so one assertion reports them all. Layout names come
 * from the directory listing and are turned into ids by reflection on R.layout, while an inflater
 * factory swaps the preview surface class for a plain View.
 */
package com.motorola.camera.res

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.motorola.camera.ui.widgets.gl.PreviewSurfaceView
import com.motorola.camera3.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every layout of the app (src/main/res/layout, read from the module's working directory) inflates under its theme. */
@RunWith(RobolectricTestRunner::class)
class LayoutInflationTest {
    @Test
    fun everyLayoutInflates() {
        // The relative path resolves against the working directory, and list() returns null when
        // the directory is absent, which the !! turns into an immediate failure; stripping .xml
        // leaves the R.layout field name.
        val names = File("../src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }
        // h300dp picks the plain layouts, h470dp the layout-h383dp-normal ones
        val failures = listOf("h300dp", "h470dp").flatMap { qualifiers ->
            RuntimeEnvironment.setQualifiers(qualifiers)
            // The qualifiers are set before the context is built, so the themed context resolves
            // resources for that height.
            val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Camera)
            // Robolectric has no EGL10 (javax.microedition.khronos stays outside its sandbox), which the preview's
            // GLSurfaceView touches while it is built: a plain view stands in its place.
            val inflater = LayoutInflater.from(context).cloneInContext(context).apply {
                factory = LayoutInflater.Factory { name, viewContext, attrs ->
                    if (name == PreviewSurfaceView::class.java.name) View(viewContext, attrs) else null
                }
            }
            names.mapNotNull { name ->
                try {
                    // A layout file with no matching R.layout field throws here and is caught like
                    // any inflation error; attachToRoot false means the parent only supplies
                    // layout params.
                    inflater.inflate(R.layout::class.java.getField(name).getInt(null), FrameLayout(context), false)
                    null
                } catch (e: Exception) {
                    "$qualifiers $name: ${generateSequence<Throwable>(e) { it.cause }.last()}"
                }
            }
        }
        // Pins the layout count, so an added or deleted layout file is noticed.
        assertEquals(121, names.size)
        // Comparing the joined text with an empty string puts every failure in the assertion
        // message rather than a bare count.
        assertEquals("", failures.joinToString("\n"))
    }
}
