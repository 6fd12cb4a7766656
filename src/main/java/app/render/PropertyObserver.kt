/*
 * Reacts to changes in a Page's delegated properties, choosing the reaction by kind. Numeric
 * values restart the page's update job only on a real change. A new crop quad clears cached
 * results, records its corners and queues a render. A filter mode change rebuilds the metadata's
 * filter key and queues a render. Every path that acts ends by calling restartUpdateJob.
 */
package app.render

import app.annot.PointToJson
import app.pdf.PdfExporter
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

// Observer for the page's delegated properties; kind selects the reaction:
// 0 and 4 watch an Int, 1 a Long, 2 the corner points, 3 the filter mode.
class PropertyObserver<T : Any> : ObservableProperty<T> {
    private val kind: Int
    private val owner: Page

    @Suppress("UNCHECKED_CAST")
    constructor(kind: Int, owner: Page) : super((if (kind == 1) 0L else if (kind == 3) -1 else 0) as T) {
        this.kind = kind
        this.owner = owner
    }

    @Suppress("UNCHECKED_CAST")
    constructor(initial: CropQuad, owner: Page) : super(initial as T) {
        this.kind = 2
        this.owner = owner
    }

    override fun afterChange(property: KProperty<*>, oldVal: T, newVal: T) {
        when (this.kind) {
            1 -> if ((oldVal as Long) != (newVal as Long)) this.owner.restartUpdateJob()
            2 -> {
                val next = newVal as CropQuad
                // An unchanged quad is skipped only when the info builder already holds an edit
                // record; otherwise even an equal quad resets the cached result and settings and
                // rewrites the record.
                if (oldVal == newVal && this.owner.infoBuilder.firstTimeAdobeScanEdit != null) return
                this.owner.pendingResult = null
                this.owner.lastSettings = null
                val corners = next.corners.joinToString(
                    prefix = "[", postfix = "]", separator = ",", transform = PointToJson
                )
                val ib = this.owner.infoBuilder
                // The record is the pendingSave value, a colon, then the corners in brackets,
                // separated by commas, each converted by PointToJson.
                ib.firstTimeAdobeScanEdit = "${ib.pendingSave}:$corners"
                PdfExporter.enqueueRender(this.owner.ownerPage.controller, false, true)
                this.owner.restartUpdateJob()
            }
            3 -> {
                val nextMode = newVal as Int
                // lastFilter takes the previous mode whether or not the mode changed.
                this.owner.lastFilter = oldVal as Int
                if (this.owner.lastFilter != nextMode) {
                    val doc = this.owner.ownerPage
                    val md = doc.metadata
                    // -1 and any value outside 0..4 map to the default name; mode 2 with base name
                    // b gives b, a colon, then filterName2.
                    val mode = when (nextMode) {
                        -1 -> md.defaultFilterName; 0 -> md.filterName0; 1 -> md.filterName1
                        2 -> md.filterName2; 3 -> md.filterName3; 4 -> md.filterName4; else -> md.defaultFilterName
                    }
                    md.filterKey = "${md.baseName}:$mode"
                    PdfExporter.enqueueRender(doc.controller, false, true)
                    this.owner.restartUpdateJob()
                }
            }
            else -> {
                // Kinds 0, 4 and any other unlisted kind compare as Int and restart only on a
                // difference.
                if ((oldVal as Int) != (newVal as Int)) this.owner.restartUpdateJob()
            }
        }
    }
}
