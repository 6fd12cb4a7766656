/*
 * Feeds one camera frame into the shared panorama engine and reports capture progress. setPlane
 * copies references to the frame's three planes into the buffer and stride arrays. Those arrays
 * are then attached to the MorphoEngine singleton while its monitor is held. Until the sweep
 * direction is known, a successful attach may decide it and then size the output, the position
 * detector and the preview bitmap. The image is closed after that. Progress, direction and the
 * center values go to the listener only when the direction was already decided before this frame
 * started.
 */
package com.motorola.camera.panorama

import android.graphics.Bitmap
import android.media.Image
import android.util.Log
import com.galvetec.app.panoramagp3.PositionDetector
import com.motorola.camera.fsm.camera.modes.PanoramaMode.PanoStatusListener
import com.motorola.camera.panorama.morpho.MorphoEngine
import com.motorola.camera.shared.OrientationEvent
import java.nio.ByteBuffer
import java.util.Locale

class PanoProcessFramesCallable : PanoCallable {
    /**
     * Plane buffers indexed 0 to 2 in the image's plane order, filled by setPlane and passed to
     * attach as its first three arguments; the entries stay null until a frame with planes has
     * been read.
     */
    @JvmField
    val mByteBuffers: Array<ByteBuffer?>
    /**
     * Two values passed to attach as the center argument once the direction is decided; after
     * attach one of them is divided by 1.1, and both then feed position detection and the
     * listener.
     */
    @JvmField
    val mCenter: DoubleArray
    /**
     * Wrapper around the frame; its mImage is set to null once the frame is closed, so every later
     * check here sees no image.
     */
    @JvmField
    val mImage: PanoAttachImage
    /**
     * Per-plane pixel stride, indexed like mByteBuffers.
     */
    @JvmField
    val mPixelStride: IntArray
    /**
     * Per-plane row stride, indexed like mByteBuffers.
     */
    @JvmField
    val mRowStride: IntArray

    override fun getTag(): String = "PanoProcessFramesCallable"

    /**
     * The per-plane arrays are sized for a three-plane image; mCenter starts at zero in both
     * slots.
     */
    constructor(image: PanoAttachImage, listener: PanoStatusListener) : super(listener) {
        mByteBuffers = arrayOfNulls(3)
        mRowStride = IntArray(3)
        mPixelStride = IntArray(3)
        mCenter = DoubleArray(2)
        mImage = image
    }

    override fun call(): PanoCallableReturn {
        // acquire and release the handler thread's lock before processing the frame
        synchronized((Thread.currentThread() as PanoramaService.PanoHandlerThread).mLock) {}
        val image = mImage.mImage as Image?
        if (image != null) {
            // A frame without planes is closed and dropped without touching the engine or the
            // listener.
            if (image.getPlanes() == null) {
                Log.e("PanoProcessFramesCallable", "get abnormal image")
                val abnormalImage = mImage.mImage as Image?
                if (abnormalImage != null) {
                    abnormalImage.close()
                    mImage.mImage = null
                }
                return PanoCallableReturn(null as Any?)
            }
            // Indices 0, 1 and 2 fill the three buffer and stride slots in the order attach takes
            // them.
            setPlane((mImage.mImage as Image).getPlanes()[0], 0)
            setPlane((mImage.mImage as Image).getPlanes()[1], 1)
            setPlane((mImage.mImage as Image).getPlanes()[2], 2)
        }
        // Sampled before the engine lock: a frame that decides the direction further down still
        // sees false here, so it attaches with a null center and sends no progress.
        val isDirectionDecided = MorphoEngine.getInstance().mIsDirectionDecided
        val engine = MorphoEngine.getInstance()
        // center is mCenter itself, not a copy, so the scaling after attach changes mCenter.
        val center = if (isDirectionDecided) mCenter else null
        synchronized(engine) {
            val panorama = engine.mMorphoPanoramaGP3
            // Nothing is attached unless a panorama instance exists and capture is running; the
            // image is still closed further down.
            if (panorama != null && engine.mIsCapturing) {
                // Before the direction is known, gravity re-seeds the initial rotation whenever
                // the attach count is a multiple of five (0, 5, 10, ...), and sensor averaging is
                // switched on.
                if (!engine.mIsDirectionDecided && panorama.getAttachCount() % 5L == 0L) {
                    engine.setInitialRotationByGravity()
                    engine.mIsSensorAverage = true
                }
                engine.setSensorFusionValue()
                val attachResult = panorama.attach(
                    mByteBuffers[0], mByteBuffers[1], mByteBuffers[2],
                    mRowStride[0], mRowStride[1], mRowStride[2],
                    mPixelStride[0], mPixelStride[1], mPixelStride[2],
                    center
                )
                // Directions 0 and 1 shrink center[1], and every other direction shrinks
                // center[0]; for example, 550 becomes 500.
                if (center != null) {
                    val direction = engine.mDirectionFunction.direction
                    if (direction != 0 && direction != 1) {
                        center[0] /= 1.1f
                    } else {
                        center[1] /= 1.1f
                    }
                }
                // A non-zero result is only logged as eight hex digits; the frame is still closed
                // and progress may still be sent.
                if (attachResult != 0) {
                    Log.e(
                        "MorphoEngine",
                        String.format(Locale.US, "mMorphoPanoramaGP3.attach error ret:0x%08X", attachResult)
                    )
                } else if (!engine.mIsDirectionDecided) {
                    val direction = panorama.getDirection()
                    // The direction counts as decided only when the engine reports one that
                    // differs from the initial parameter; otherwise only the timestamp is
                    // refreshed.
                    if (direction != engine.mInitParam.direction) {
                        val outputSize = IntArray(2)
                        val outputSizeResult = panorama.getOutputImageSize(outputSize)
                        if (outputSizeResult != 0) {
                            Log.e(
                                "MorphoEngine",
                                String.format(
                                    Locale.US,
                                    "MorphoSensorFusion.getOutputImageSize error ret:0x%08X",
                                    outputSizeResult
                                )
                            )
                        } else {
                            val outputWidth = outputSize[0]
                            val outputHeight = outputSize[1]
                            // The shorter side is divided by 1.1: an output of 4000 by 1000 gives
                            // mMaxWidth 4000 and mMaxHeight 909.
                            if (outputWidth > outputHeight) {
                                engine.mMaxWidth = outputWidth
                                engine.mMaxHeight = (outputHeight / 1.1f).toInt()
                            } else {
                                engine.mMaxWidth = (outputWidth / 1.1f).toInt()
                                engine.mMaxHeight = outputHeight
                            }
                            // createDirection has to run before mDirectionFunction is read below,
                            // because the detector and the preview sizes are taken from the new
                            // direction function.
                            engine.createDirection(direction)
                            engine.mIsDirectionDecided = true
                            val previewSize = engine.mDirectionFunction.getPreviewSize()
                            engine.mPositionDetector = PositionDetector(
                                engine.mDirectionFunction.direction,
                                engine.mMaxWidth,
                                engine.mMaxHeight,
                                previewSize.width,
                                previewSize.height,
                                engine.mInitParam,
                                engine.mCameraOrientation
                            )
                            val directionFunction = engine.mDirectionFunction
                            // The round-detection start position is set only for directions 0 and
                            // 1.
                            if (directionFunction != null &&
                                (directionFunction.direction == 1 || directionFunction.direction == 0)
                            ) {
                                val initParam = engine.mInitParam
                                engine.mRoundDetector.setStartPosition(
                                    initParam.output_rotation,
                                    directionFunction.direction,
                                    initParam.aovx.toFloat(),
                                    initParam.aovy.toFloat(),
                                    engine.mSettings.use_round_auto_end
                                )
                            }
                            val currentDirection = engine.mDirectionFunction.direction
                            val orientation = OrientationEvent.mCurrentOrientation
                            // Orientation 0 or 180 counts as portrait, which decides which engine
                            // preview dimension becomes the fixed side.
                            val isPortrait = orientation == 0 || orientation == 180
                            val previewWidth: Int
                            val previewHeight: Int
                            // The fixed side is scaled by the maximum output's aspect ratio: for
                            // direction 0 or 1, a preview width of 1080 and a 4000 by 909 maximum,
                            // the height is 1080 * 909 / 4000 = 245.
                            if (currentDirection != 0 && currentDirection != 1) {
                                previewHeight = if (isPortrait) engine.mPreviewImageHeight else engine.mPreviewImageWidth
                                previewWidth =
                                    (previewHeight.toFloat() * engine.mMaxWidth / engine.mMaxHeight * 1.0f).toInt()
                            } else {
                                previewWidth = if (isPortrait) engine.mPreviewImageWidth else engine.mPreviewImageHeight
                                previewHeight =
                                    (previewWidth.toFloat() * engine.mMaxHeight / engine.mMaxWidth * 1.0f).toInt()
                            }
                            engine.mPreviewBitmap =
                                Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888)
                            engine.setPreviewImage(previewWidth, previewHeight)
                            // mDateTaken[1] is refreshed on every successful attach except when
                            // the output size query fails.
                            engine.mDateTaken[1] = System.currentTimeMillis()
                        }
                    } else {
                        engine.mDateTaken[1] = System.currentTimeMillis()
                    }
                } else {
                    engine.mDateTaken[1] = System.currentTimeMillis()
                }
            }
        }
        // Closed after the engine lock is released, whether or not it was attached, and cleared so
        // it is not closed twice.
        val processedImage = mImage.mImage as Image?
        if (processedImage != null) {
            processedImage.close()
            mImage.mImage = null
        }
        // Progress is 1 when the round detector fires, otherwise the position detector's result
        // for the center, and -200 when the panorama or the detector is missing.
        if (isDirectionDecided) {
            val positionEngine = MorphoEngine.getInstance()
            val progressCenter = mCenter
            val progress = synchronized(positionEngine) {
                if (positionEngine.mMorphoPanoramaGP3 != null && positionEngine.mPositionDetector != null) {
                    if (positionEngine.mRoundDetector.detect()) {
                        1
                    } else {
                        positionEngine.mPositionDetector.detect(progressCenter[0], progressCenter[1])
                    }
                } else {
                    -200
                }
            }
            val directionEngine = MorphoEngine.getInstance()
            // Direction is -1 when there is no panorama or no direction function.
            val direction = synchronized(directionEngine) {
                if (directionEngine.mMorphoPanoramaGP3 != null) {
                    val directionFunction = directionEngine.mDirectionFunction
                    if (directionFunction != null) directionFunction.direction else -1
                } else {
                    -1
                }
            }
            val previewImage = MorphoEngine.getInstance().getPreviewImage()
            val outputSize = IntArray(2)
            MorphoEngine.getInstance().getMaxOutputSize(outputSize)
            // If the listener reference yields null, the values computed above are dropped.
            val listener = mListener.get() as PanoStatusListener?
            if (listener != null) {
                listener.notifyProgress(
                    progress,
                    previewImage,
                    null,
                    direction,
                    mCenter[0],
                    mCenter[1],
                    outputSize[0],
                    outputSize[1]
                )
            }
        }
        return PanoCallableReturn(null as Any?)
    }

    /**
     * Stores references to the plane's buffer and its strides in slot index; an index outside 0 to
     * 2 makes the array write throw.
     */
    fun setPlane(plane: Image.Plane, index: Int) {
        val buffer = plane.getBuffer()
        mByteBuffers[index] = buffer
        mRowStride[index] = plane.getRowStride()
        mPixelStride[index] = plane.getPixelStride()
    }
}
