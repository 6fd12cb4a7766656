/*
 * Sends one camera frame either to the whole-image document check or to edge detection, and closes
 * the frame on each return path. AdobeSdkManager.checkDocState picks the branch: state 2 hands the
 * frame to detectDocument, state 3 drops it, and states 1 and 4 go on to edge detection. For edge
 * detection the frame's planes are repacked into a tight buffer of the Y plane followed by
 * interleaved V/U pairs. If the session's edge detector is idle and detecting, a ProcessingTask is
 * then started on the main dispatcher.
 */
package com.motorola.camera.adobe_scan

import android.media.Image
import app.live.BoundaryDetectionHandler
import app.pdf.ProcessingTask
import app.pdf.YuvFrame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.nio.ByteBuffer

/**
 * Analyze a camera frame.
 *
 * If a document check is due, check if the frame is a document,
 * returning for the next analysis. Otherwise, preprocess the frame
 * for edge detection.
 */
class ProcessFrameAction(private val image: Image) {

    suspend operator fun invoke() {
        // States match AdobeSdkManager.CheckDocState; detectDocument sets 3 on entry and 4 when it
        // finishes.
        when (AdobeSdkManager.checkDocState) {
            // run the document check on this frame
            2 -> {
                AdobeSdkManager.detectDocument(image)
                image.close()
                return
            }

            // IDLE and CHECKED fall through to edge detection.
            1, 4 -> {}

            // a document check is still running
            else -> {
                image.close()
                return
            }
        }

        val session = AdobeSdkManager.scanSession
        val edgeDetector = session.appearance
        val sensorOrientation = AdobeSdkManager.sensorOrientation

        // The previous pending frame is given to YuvFrame, and the new frame takes its place as
        // the pending frame.
        val oldFrame = edgeDetector.pendingFrame
        edgeDetector.pendingFrame = null
        val newFrame = YuvFrame(image, oldFrame)
        edgeDetector.pendingFrame = newFrame
        // A frame that lacks planes is dropped, but it stays the pending frame.
        if (!newFrame.hasAllPlanes) {
            image.close()
            return
        }
        val width = newFrame.width
        val height = newFrame.height

        val detector = edgeDetector.edgeDetector
        // A job that exists and is not cancelled marks the detector busy; a null job or a
        // cancelled one counts as free.
        val busy = synchronized(detector) {
            detector.job?.isCancelled == false
        }

        if (!busy && detector.detecting) {
            // Room for a full Y plane plus half as many chroma bytes, e.g. 640x480 needs 307200 +
            // 153600 = 460800 bytes.
            val yvuByteArray = edgeDetector.byteCache.obtainBuffer(width * height * 3 / 2)
            val yuvbuf = ByteBuffer.wrap(newFrame.data)
            val ySize = width * height
            val yRowStride = newFrame.rowStride

            // With no row padding the Y plane is copied in one go; otherwise each row's first
            // width bytes are copied from its stride offset, which drops the padding.
            if (yRowStride == width) {
                yuvbuf.get(yvuByteArray, 0, ySize)
            } else {
                var yOffsetSource: Int
                var yOffsetDest = 0
                for (row in 0 until height) {
                    yOffsetSource = row * yRowStride
                    yuvbuf.position(yOffsetSource)
                    yuvbuf.get(yvuByteArray, yOffsetDest, width)
                    yOffsetDest += width
                }
            }
            yuvbuf.rewind()

            val uvRowStride = newFrame.uvRowStride
            val uvPixelStride = newFrame.uvPixelStride
            val bufferwrap = ByteBuffer.wrap(newFrame.data)
            val byteArray = bufferwrap.array()

            // Chroma is subsampled 2x2, so each of the uvHeight rows gives uvWidth V/U pairs.
            val uvWidth = width / 2
            val uvHeight = height / 2
            val uStart = newFrame.yLength
            val vStart = uStart + newFrame.uLength
            var swapPos = ySize
            for (row in 0 until uvHeight) {
                var newPos = row * uvRowStride
                for (col in 0 until uvWidth) {
                    // V is written before U in each pair; both are read at the same stride offset
                    // from the separate V and U regions of newFrame.data.
                    yvuByteArray[swapPos] = byteArray[vStart + newPos]
                    yvuByteArray[swapPos + 1] = byteArray[uStart + newPos]
                    swapPos += 2
                    newPos += uvPixelStride
                }
            }

            val mirrored = edgeDetector.mirrored
            val handler = BoundaryDetectionHandler(edgeDetector, sensorOrientation)
            // Readiness is checked again under the lock, and now no job at all is allowed, so a
            // frame that passed the busy check after another frame started a job does not start a
            // second one.
            synchronized(detector) {
                // ensure the detector is still ready for a new frame
                if (detector.job == null && detector.detecting) {
                    detector.bgraBuffer.clear()
                    // The direct buffer is reused while its size fits and is reallocated only when
                    // the frame size changes.
                    if (detector.bgraBuffer.capacity() != yvuByteArray.size)
                        detector.bgraBuffer = ByteBuffer.allocateDirect(yvuByteArray.size)
                    detector.bgraBuffer.put(yvuByteArray)

                    // Storing the job makes later frames see the detector as busy.
                    detector.job = GlobalScope.launch(Dispatchers.Main.immediate) {
                        ProcessingTask(
                            detector,
                            yuvImage = yvuByteArray,
                            imageFormat = 17,
                            width = width,
                            height = height,
                            orientation = sensorOrientation,
                            mirrored = mirrored,
                            minScore = 50.0f,
                            processLast = handler
                        ).run()
                    }
                }
            }
        }
        // Also reached when the detector was busy and no copy was made; the task works on the
        // copied array, not on the image.
        image.close()
    }
}
