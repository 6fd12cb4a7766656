/*
 * Maps a TraceEvent onto android.os.Trace: BEGIN opens a section named sectionName, and END closes
 * the innermost open section on the calling thread, ignoring sectionName.
 */
package com.motorola.camera.ui.controls_2020

import android.os.Trace

/**
 * Which end of a trace section a call marks.
 */
enum class TraceEvent {
    BEGIN,
    END
}

/**
 * Opens or closes the systrace section [sectionName]; sections nest, so each BEGIN needs its END
 * on the same thread.
 */
fun traceSectionController(sectionName: String, event: TraceEvent) {
    when (event) {
        TraceEvent.BEGIN -> Trace.beginSection(sectionName)
        TraceEvent.END -> Trace.endSection()
    }
}
