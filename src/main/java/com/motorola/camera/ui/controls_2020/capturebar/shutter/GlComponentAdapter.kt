/*
 * A single-method callback that receives an iGlComponent; as a fun interface it can be written as
 * a Kotlin lambda.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

import com.motorola.camera.ui.widgets.gl.iGlComponent

/**
 * Registered in a GL component's adapter set (see registerCinemagraphAdapter); hands the GL
 * component to the UI side so it can bind its views, e.g. the cinemagraph shutter button.
 */
fun interface GlComponentAdapter {
    fun onGlComponent(glComponent: iGlComponent)
}
