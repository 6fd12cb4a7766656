package app.live

import app.render.DocumentSession
import app.render.MetadataParser
import java.io.File

// Kind 0 lists the image files recorded in the session metadata; any other kind builds the metadata parser.
internal class ScanFileLoader(
    private val session: ResumableSession,
    private val kind: Int,
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        // Entries without a path string are skipped, so the list can be shorter than the recorded
        // image objects.
        0 -> session.lazyPrimary.value.imageObjects.mapNotNull { it.optString(DocumentSession.pathKey)?.let(::File) }
        else -> MetadataParser(session.sessionName)
    }
}
