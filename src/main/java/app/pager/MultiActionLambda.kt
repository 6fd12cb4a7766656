/*
 * Packs several small callbacks into one function object that picks a branch by classId. Each
 * branch casts the captured value and the argument to the types it needs and returns its result as
 * Any?.
 */
package app.pager

import android.content.Context
import android.net.Uri
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.core.content.FileProvider
import app.live.PagerHost
import app.render.CropQuad
import app.render.FilterDebugData
import app.render.PageDebugData
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Both casts are unchecked, so a captured value or argument of the wrong type for the chosen
 * classId throws ClassCastException. Any classId outside 0 to 8 takes the crop-quad branch.
 */
class MultiActionLambda(
    private val captured: Any?,
    private val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when(classId) {
        // A null description leaves the semantics unchanged, and the branch returns Unit.
        0 -> {
            val receiver = p1 as SemanticsPropertyReceiver
            val description = captured as String?
            if (description != null) {
                receiver.contentDescription = description
            }
            Unit
        }
        // Keeps the page id and filter data and replaces the crop time with the ref's value as
        // read at call time.
        1 -> {
            val data = p1 as PageDebugData
            val cropTime = (captured as Ref.LongRef)
            PageDebugData(data.pageId, cropTime.element, data.filterDebugData)
        }
        // Keeps the page id and crop time and swaps in the captured filter data.
        2 -> {
            val data = p1 as PageDebugData
            val filterData = captured as FilterDebugData
            PageDebugData(data.pageId, data.mcCropTime, filterData)
        }
        // Returns a content Uri for the file through FileProvider and the fixed authority.
        3 -> {
            val file = p1 as File
            val context = captured as Context
            FileProvider.getUriForFile(context, "com.motorola.camera3.background.provider.filedatacontract.FileProviderCustom", file)
        }
        4 -> {
            val index = (p1 as Number).toInt()
            val owner = captured as ItemOwner
            ItemHolder(index, owner)
        }
        // Returns whatever the zoom's scale call returns.
        5 -> {
            val factor = (p1 as Number).toFloat()
            val cropState = captured as CropState
            cropState.zoom.scale(factor, true)
        }
        // Forwards the node's bounds in window coordinates.
        6 -> {
            val coordinates = p1 as LayoutCoordinates
            val callbacks = captured as CropCallbacks
            val bounds = coordinates.boundsInWindow()
            callbacks.onBoundsChanged(bounds)
            Unit
        }
        7 -> {
            val snapshot = p1 as CropSnapshot
            val listener = captured as Function1<CropSnapshot, Unit>
            listener.invoke(snapshot)
        }
        // Returns the mapped Uri as a string, or null when the file has no entry.
        8 -> {
            val file = p1 as File
            val uris = captured as Map<File, Uri>
            uris[file]?.toString()
        }
        else -> {
            val crop = p1 as CropQuad
            val host = captured as PagerHost
            val holder = host.pagesHolder
            val pageIdsState = holder.pagesHolder
            val snapshotState = holder.currentDocumentPosition
            val snapshot = snapshotState.value
            val sessionIndex = snapshot.pageIndex
            val pageIds = pageIdsState.value
            val session = pageIds.getOrNull(sessionIndex)
            val pages = session?.pages
            val page = if (pages != null) {
                pages.getOrNull(snapshot.imageIndex)
            } else {
                null
            }
            if (page != null && page.crop != crop) {
                page.cropState = crop
            }
            Unit
        }
    }
}
