/*
 * Extension members that put readable names on scan session types; each one forwards to a single
 * member and keeps no state. They chain from a ScanSession to its DocumentModel, then to the
 * MetadataWriter that builds the JSON. They also lead from a ScanPage to its original rendition
 * and that rendition's File. serialize and buildMetadata both reach toJsonString, differing only
 * in the type of path callback they accept.
 */
package com.motorola.camera.adobe_scan

import app.live.ScanSession
import app.render.DocumentModel
import app.render.ImageRendition
import app.render.MetadataWriter
import app.render.PipelineNode
import app.render.ScanPage
import java.io.File

/*
 * The names the scan mode's glue gives the scan session's members.
 */

/** The document the scan session builds. */
internal val ScanSession.documentState: DocumentModel
    get() = documentStore

/** What writes the document's metadata JSON, the state a scan is resumed from. */
internal val DocumentModel.serializer: MetadataWriter
    get() = watcher

/** The metadata JSON, see [MetadataWriter.toJsonString]; null when it can't be built. */
internal fun MetadataWriter.serialize(exportPath: (Boolean) -> String?, resumable: Boolean): StringBuilder? =
    toJsonString(exportPath, resumable)

/** The metadata JSON handed to the scan app, with [exportPath] giving the paths it reads. */
internal fun MetadataWriter.buildMetadata(exportPath: (Any?) -> Any?, resumable: Boolean): StringBuilder? =
    toJsonString(exportPath, resumable)

/** The image's original, the capture it was made from. */
internal val ScanPage.source: ImageRendition
    get() = originalLayer

/** The file the layer is stored in, null when it has none. */
internal fun ImageRendition.toFile(): File? = file

/** The stage that renders the page's cropped thumbnail. */
internal val ScanPage.thumbnailRenderer: PipelineNode
    get() = originalThumbStage

/** Lets go of the image's renderings once its page leaves the document (see [ScanPage.invalidateLayers]). */
internal fun ScanPage.detach() = invalidateLayers()

/**
 * Whether the document holds loaded pages; an emptied document is marked unloaded, so it is
 * loaded again before use (see [DocumentModel.loaded]).
 */
internal var DocumentModel.valid: Boolean
    get() = loaded
    set(value) {
        // Writes straight through to loaded, so valid and loaded can never disagree.
        loaded = value
    }
