/*
 * Builds the YUV full-frame ImageReaders for one camera type and records their surfaces in the
 * caller's surface-holder list. Each reader is wired to the full-frame stream's image listener and
 * added to the holder's reader list. The picture size comes either from the scale-size path or
 * from the offline-reprocess path. A second, high-res reader is added for the back main camera
 * when high-res photo mode is possible and supported. The call ends by handing the YUV size and
 * both camera ids to PhotoMode.checkCreateRawStream.
 */
package com.motorola.camera.fsm.camera.modes

import android.graphics.ImageFormat
import android.util.Size
import com.motorola.camera.PreviewSize
import com.motorola.camera.fsm.camera.SurfaceManager
import com.motorola.camera.mcf.McfInputStream
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import java.util.function.Consumer
import com.motorola.camera.utility.SizeUtility

/**
 * Consumer invoked per CameraType; surfaceHolders and holder are changed in place, so each call
 * appends more readers and surfaces.
 */
class FullFrameSurfaceConsumer(private val size: Size, private val maxImages: Int, private val frameCameraType: CameraType, private val holder: PhotoModeMcfHolder, private val surfaceHolders: MutableList<SurfaceManager.SurfaceHolder>, private val sessionId: String, private val rawSessionId: String, private val rawStreamSuffix: String, private val streamType: McfInputStream.StreamType, private val rawCameraType: CameraType) : Consumer<CameraType> {
    override fun accept(cam: CameraType) {
        val imageSize: Size?
        val surfaceType: SurfaceManager.SurfaceType = SurfaceManager.SurfaceType.FULL_YUV
        // Taken from the constructor's sessionId before a local sessionId below shadows it; from
        // then on sessionId is the physical camera's id and requestCameraId is the request's.
        val requestCameraId: String = sessionId
        // When the physical camera has photo scale sizes, the YUV size comes from them; otherwise
        // it is the offline reprocess picture size.
        if (SettingsHelper.getPhotoScaleSizes(SettingsManager.getCameraId(cam.getPhysicalCameraType())) != null) {
            imageSize = SettingsHelper.getYuvImageSize(cam.getPhysicalCameraType(), true)
        } else {
            // The requested size is passed only for multi-YUV input without reprocessing;
            // otherwise null is passed and the size is chosen for cam alone.
            imageSize = SettingsManager.getOfflineReprocPictureSize(if (SettingsHelper.isMultiYuvInputWithoutReproc()) size else null, cam)
        }
        val sessionId = SettingsManager.getCameraId(cam.getPhysicalCameraType())
        val fullFrameReader = ImageReaderFactory.newImageReader(imageSize, ImageFormat.YUV_420_888, maxImages, frameCameraType, surfaceType)
        fullFrameReader!!.setOnImageAvailableListener(holder.mFullFrameStream.streamImageAvailableListener, holder.mFullFrameStream.streamImageAvailableHandler)
        holder.mFullFrameReaders.add(fullFrameReader)
        // The surfaces carry a physical id only for a physical camera other than the request's own, as the mode's
        // surface keys and the plain full-frame target ask for them.
        val physicalId = sessionId.takeIf { it != requestCameraId }
        surfaceHolders.add(SurfaceManager.SurfaceHolder(requestCameraId, physicalId, surfaceType, fullFrameReader.surface, imageSize, ImageFormat.YUV_420_888, false))
        // The extra high-res reader needs the physical camera to be the back main one and both
        // high-res checks to pass; its candidate sizes come from the back zoom blending camera.
        if ((SettingsManager.isPhysicalIdBackMain(sessionId)) && SettingsHelper.isHighResInPhotoModePossible() && SettingsHelper.isHighResInPhotoModeSupportedBySat()) {
            val highResSizes = SettingsHelper.getPhotoModeHighResSizes(SettingsManager.getBackZoomBlendingCamera())
            var highResSize: Size? = null
            if (highResSizes != null && highResSizes.size > 0) {
                // Prefer the first high-res size matching the aspect ratio of the requested size
                for (imgSize in highResSizes) {
                    val inputSizeAspect: PreviewSize = PreviewSize(imgSize)
                    val outputSizeAspect: PreviewSize = PreviewSize(size)
                    // For a 4000x3000 request and sizes [8192x4608, 8192x6144], the 4:3 entry
                    // 8192x6144 is chosen; with no 4:3 entry the loop ends and the first entry is
                    // used.
                    if (SizeUtility.isSameAspectRatio(inputSizeAspect.trueAspectRatio, outputSizeAspect.trueAspectRatio)) {
                        highResSize = imgSize
                        break
                    }
                }
                if (highResSize == null) highResSize = highResSizes[0]
            }
            val fullHighResImageReader = ImageReaderFactory.newImageReader(highResSize, ImageFormat.YUV_420_888, maxImages, frameCameraType, surfaceType)
            fullHighResImageReader!!.setOnImageAvailableListener(holder.mFullFrameStream.streamImageAvailableListener, holder.mFullFrameStream.streamImageAvailableHandler)
            holder.mFullFrameReaders.add(fullHighResImageReader)
            // The trailing flag is true here and false on the regular surface, marking this holder
            // as the high-res one.
            surfaceHolders.add(
                    SurfaceManager.SurfaceHolder(requestCameraId, physicalId, surfaceType, fullHighResImageReader.surface, highResSize, ImageFormat.YUV_420_888, true))
        }
        // Raw setup receives the regular YUV size, never the high-res one, along with both the
        // request id and the physical id.
        PhotoMode.checkCreateRawStream(holder, surfaceHolders, rawSessionId, rawStreamSuffix, imageSize, maxImages, streamType, rawCameraType, requestCameraId, sessionId)
    }
}
