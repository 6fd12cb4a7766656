package app.live

import android.graphics.PointF
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import app.annot.PageCollection
import app.pager.PointAnimation
import app.pdf.LiveEdgeDetector
import app.pdf.YuvFrame
import app.render.ChangeObserver
import com.adobe.scan.sdk.ScanSession

class PageBoundaryDetector {
    var boundaryPoints: Array<PointF>? = null
    var lastFrame: YuvFrame? = null
    val defaultCallbacks = ScanSession.BoundaryDetector.Callbacks()
    /**
     * Starts as the default callbacks and can be replaced.
     */
    var callbacks = defaultCallbacks
    val edgeDetector = LiveEdgeDetector()
    val eventSink = PageCollection()
    val isEnabled = true
    /**
     * Starts as None; changes are reported through ChangeObserver with this detector as the owner.
     */
    var boundaryHint: ScanSession.BoundaryDetector.State by ChangeObserver(2, ScanSession.BoundaryDetector.State.None, this)
    val state = mutableStateOf(PointAnimation.DEFAULT)
    /**
     * -1 means no detection progress has been reported yet.
     */
    val detectionProgress = mutableFloatStateOf(-1.0f)

    /** The boundary shown over the preview, null when none was found. */
    var boundary: Array<PointF>?
        get() = boundaryPoints
        set(value) {
            boundaryPoints = value
        }

    /** The overlay's corner animation. */
    val pointAnimation
        get() = state

    val liveEdgeDetector: LiveEdgeDetector
        get() = edgeDetector

    /** The boundary's corners as the camera overlay shows them. */
    val primaryAppearance
        get() = state

    /** The auto-capture progress under the overlay, negative while none is shown. */
    val secondaryAppearance
        get() = detectionProgress

    companion object {
        /** A corner of the overlay as [PointAnimation] holds it (a boxed [Offset], for the Java handler). */
        @JvmStatic
        fun offsetOf(x: Float, y: Float): Any = Offset(x, y)
    }

    /** The pool of frame byte arrays that live detection reads and hands back. */
    val bufferPool: PageCollection
        get() = eventSink

    /** The frame byte pool, as the frame preprocessing names it. */
    val byteCache: PageCollection
        get() = eventSink

    /** Whether detection may capture on its own, sent with every frame ([isEnabled]). */
    val mirrored: Boolean
        get() = isEnabled

    /** The camera frame being prepared for detection. */
    var pendingFrame: YuvFrame?
        get() = lastFrame
        set(value) {
            lastFrame = value
        }
}
