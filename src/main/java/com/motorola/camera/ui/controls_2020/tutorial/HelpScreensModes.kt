/*
 * Lists three named help screen modes; the enum holds no data or behavior.
 */
package com.motorola.camera.ui.controls_2020.tutorial

enum class HelpScreensModes {
    FIRST_TIME_MODE,

    FIRST_TIME_USE,

    FIRST_TIME_USE_PAGINATED
}
