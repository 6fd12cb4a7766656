/*
 * Feeds each camera preview Image through the app's per-frame processing before display and
 * reports whether the frame should be shown. The texture is built either fresh from a renderer and
 * surface type or from an existing processing texture, and classId fixes which path processPreview
 * takes. On the main MCF path, a frame can be dumped for KPI debugging, offered to the ML Kit
 * barcode detector and used to refresh Meishe filter thumbnails. It is then handed to
 * Mcf.processPreviewImage, whose result decides display. Shared state lives in static
 * CameraPreview and MeisheEffects fields and in the detector, each guarded by its own lock.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.mlkit.vision.common.InputImage;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Util;
import com.motorola.camera.detector.MLKitBarcodeDetector;
import com.motorola.camera.detector.ScanImageRunnable;
import com.motorola.camera.detector.ScanningEngine;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfPreview;
import com.motorola.camera.mcf.McfStandAloneSubjectMotion;
import com.motorola.camera.meishe.MeisheEffects;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheViewModel;
import com.motorola.camera.ui.widgets.gl.textures.CameraPreviewProcessingTexture;
import com.motorola.camera.utility.AndroidImageUtils;

import java.util.LinkedList;
import java.util.Locale;

/**
 * The enclosing CameraPreview supplies the gesture recording flag, the Meishe view model and the
 * debug dump settings; classId never changes after construction.
 */
public final class CameraPreviewFrameTexture extends CameraPreviewProcessingTexture {
    public final int classId;
    public final CameraPreview this$0;

    public CameraPreviewFrameTexture(CameraPreview cameraPreview, iRenderer renderer, boolean isMaster, SurfaceManager.SurfaceType surfaceType, iTextureManager textureManager, iGlComponent parent, int classId) {
        super(renderer, isMaster, surfaceType, textureManager, parent);
        this.classId = classId;
        this.this$0 = cameraPreview;
    }

    public CameraPreviewFrameTexture(CameraPreview cameraPreview, CameraPreviewProcessingTexture source, iGlComponent parent, int classId) {
        super(source, parent);
        this.classId = classId;
        this.this$0 = cameraPreview;
    }

    /**
     * Returns whether the frame should be displayed. Only the two paths that call
     * Mcf.processPreviewImage can return false, and every early exit returns true, so a missing
     * feature never drops a frame.
     */
    @Override // com.motorola.camera.ui.widgets.gl.textures.CameraPreviewProcessingTexture
    public final boolean processPreview(Image image, boolean mono, long[] timestamps, boolean skipProcessing) {
        LinkedList list;
        int i = this.classId;
        boolean displayFrame = true;
        // classId picks the behaviour: 0 is the main preview path, 1 is MCF-only processing with
        // the SLV crop region, and any other value just displays the frame.
        if (i != 0) {
            if (i == 1) {
                // Without surface MCF support, the frame is shown unprocessed.
                if (!this.mSurfaceMcfSupport) {
                    return true;
                }
                // Path 1 uses the SLV crop region, while the main path uses ZOOM_CROP_REGION. Both
                // read the current ZOOM value, so these settings must hold a Rect and a Float or
                // the casts throw.
                Rect rect = (Rect) SettingsManager.get(SettingsManager.ZOOM_CROP_REGION_SLV).mValue;
                float floatValue = ((Float) SettingsManager.get(SettingsManager.ZOOM).mValue).floatValue();
                // mono selects the MCF mono channel and otherwise the color channel; the main path
                // maps it the same way.
                McfPreview.PreviewChanType previewChanType = mono ? McfPreview.PreviewChanType.MCF_MONO_0 : McfPreview.PreviewChanType.MCF_COLOR_0;
                return Mcf.processPreviewImage(image, previewChanType, floatValue, rect, timestamps);
            }
            return true;
        } else if (!this.mSurfaceMcfSupport || this.this$0.mCliGestureRecording) {
            if (SettingsHelper.isSuperSlowMotionEnabled()) {
                // Locking on the class keeps sStarted and sImagesInfo consistent with code that
                // starts or stops the analysis.
                synchronized (McfStandAloneSubjectMotion.class) {
                    if (McfStandAloneSubjectMotion.sStarted) {
                        // Each analyzed frame is appended with its timestamp as an ImageInfo, so
                        // sImagesInfo grows by one entry per frame while the analysis is started.
                        long timestamp = image.getTimestamp();
                        float analyzeImage = McfStandAloneSubjectMotion.analyzeImage(image);
                        McfStandAloneSubjectMotion.ImageInfo imageInfo = new McfStandAloneSubjectMotion.ImageInfo(analyzeImage, timestamp);
                        McfStandAloneSubjectMotion.sImagesInfo.add(imageInfo);
                    }
                }
            }
            return true;
        } else {
            boolean kpiDebug = Util.KPI_DEBUG;
            // Input and output dumps share mDumpCount, which only advances after the output dump,
            // so each input file pairs with the output file of the same index.
            if (kpiDebug && CameraPreview.mDump && CameraPreview.mDumpCount < CameraPreview.mMaxDumpCount) {
                Log.d("CameraPreview", "processPreviewImage start");
                // Example: dump count 7 and timestamp 123 give Input007_ts-123.yuv; %03d pads to
                // three digits and grows wider past 999.
                String format = String.format(Locale.US, "Input%03d_ts-%d.yuv", Integer.valueOf(CameraPreview.mDumpCount), Long.valueOf(image.getTimestamp()));
                AndroidImageUtils.dumpImage(image, CameraPreview.mDumpFolder, format);
            }
            // When skipProcessing is set, the frame skips barcode scanning, thumbnails and MCF, and displayFrame stays
            // true, unless a photo filter mode with a non-original Meishe filter is active.
            if (!skipProcessing || (SettingsHelper.isPhotoFilterMode(SettingsHelper.getCurrentMode()) && !SettingsHelper.isMeisheOriginalFilter())) {
                Rect rect2 = (Rect) SettingsManager.get(SettingsManager.ZOOM_CROP_REGION).mValue;
                float floatValue2 = ((Float) SettingsManager.get(SettingsManager.ZOOM).mValue).floatValue();
                // The detector is looked up on every frame; when there is none, scanning is
                // skipped and the rest of the processing continues.
                MLKitBarcodeDetector barcodeDetector = ScanningEngine.getInstance().mBarcodeDetector;
                if (barcodeDetector != null) {
                    synchronized (barcodeDetector) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // A scan starts only if the scanner exists, its executor is running,
                        // scanning is allowed and no scan is in flight; any failed check skips
                        // scanning for this frame.
                        if (barcodeDetector.mScanner != null && !barcodeDetector.mExecutor.isShutdown() && barcodeDetector.mScanAllowed && !barcodeDetector.mScanning) {
                            long lastCaptureTimeStamp = barcodeDetector.mLastCaptureTimeStamp;
                            // Scans are spaced by the base interval scaled with the current backoff factor
                            if (uptimeMillis >= (barcodeDetector.mBackoffTimeBetweenScansFactor + 1) * barcodeDetector.mTimeBetweenScans + lastCaptureTimeStamp) {
                                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.BARCODE_SCANNING_TIME);
                                // The device orientation goes to the scan task, while the
                                // sensor-relative rotation goes into the InputImage itself.
                                int orientation = OrientationEvent.mCurrentOrientation;
                                int correctOrientationRelativeToSensor = Util.correctOrientationRelativeToSensor(false);
                                // Set while holding the detector lock so a later frame sees the
                                // scan in flight and skips until it is cleared.
                                barcodeDetector.mScanning = true;
                                Image.Plane plane = image.getPlanes()[0];
                                // The width passed is the Y row stride, not the image width, so
                                // any row padding becomes part of the scanned picture.
                                InputImage fromByteArray = InputImage.fromByteArray(AndroidImageUtils.getNV21ByteArrayFromYUV_420_888(plane, image.getPlanes()[1], image.getPlanes()[2], image.getPlanes()[0].getRowStride() * image.getHeight()), image.getPlanes()[0].getRowStride(), image.getHeight(), correctOrientationRelativeToSensor, InputImage.IMAGE_FORMAT_NV21);
                                // Shutdown is checked again under the executor's own lock, because
                                // it may have been shut down after the earlier check.
                                synchronized (barcodeDetector.mExecutor) {
                                    if (!barcodeDetector.mExecutor.isShutdown()) {
                                        // The uptime read before the interval check travels with
                                        // the task, and the scan runs on the detector's executor,
                                        // so this frame thread does not wait for ML Kit.
                                        barcodeDetector.mExecutor.submit(new ScanImageRunnable(barcodeDetector, fromByteArray, orientation, uptimeMillis));
                                    }
                                }
                            }
                        }
                    }
                }
                // Thumbnails are refreshed only when the surface supports filters and the view
                // model asks for it; otherwise the frame goes straight to MCF.
                if (this.mSurfaceFilterSupport) {
                    FilterMeisheViewModel filterMeisheViewModel = this.this$0.mFilterMeisheViewModel;
                    // The CLI display flag picks which MCF sensor name the effect capabilities are
                    // read for.
                    boolean isCliDisplay = ((SurfaceTextureRenderer) this.mRenderer).isCliDisplay();
                    if (filterMeisheViewModel.shouldUpdateThumbnails) {
                        String[] strArr = MeisheEffects.mLutFiles;
                        synchronized (MeisheEffects.class) {
                            list = MeisheEffects.mEffects;
                        }
                        // Thumbnails are configured only once, while the effect list is still
                        // empty; each capability lookup is used without a null check and the two
                        // int arrays must hold at least one element.
                        if (list.isEmpty()) {
                            Integer num = (Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.LENS_FACING);
                            Integer num2 = (Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION);
                            String currentMcfSensorName = SettingsManager.getCurrentMcfSensorName(isCliDisplay);
                            String str = (String) Mcf.getCapabilities(currentMcfSensorName, Mcf.AVAILABLE_MEISHE_EFFECTS_LIB_NAME);
                            String[] strArr2 = (String[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.AVAILABLE_MEISHE_EFFECTS_LUT_FILES_NAMES_ORDER);
                            int[] iArr = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.AVAILABLE_MEISHE_THUMBNAILS_THREADS);
                            int[] iArr2 = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.AVAILABLE_MEISHE_THUMBNAIL_SIZE_DP);
                            // The thumbnail rotation is the sensor orientation plus the display
                            // rotation, e.g. 90 + 270 = 360; no modulo is applied here.
                            MeisheEffects.configureThumbnails(CameraApp.sInstance.getResources().getDisplayMetrics().densityDpi, num, num2.intValue() + filterMeisheViewModel.displayRotation, str, CameraApp.sInstance.getFilesDir().getAbsolutePath(), strArr2, iArr[0], iArr2[0]);
                        }
                        // Either every thumbnail is processed, from index 0 to the list size, or
                        // only those from four below to four above the selected filter; for
                        // example, selection 10 with 20 effects gives 6 to 14.
                        if (filterMeisheViewModel.shouldUpdateAllThumbnails) {
                            synchronized (MeisheEffects.class) {
                            }
                            MeisheEffects.processThumbnails(image, 0, list.size());
                        } else {
                            // Only refresh the thumbnails around the selected filter
                            Integer value = (Integer) filterMeisheViewModel.selectedFilter.getValue();
                            // Without a selection, no thumbnail is processed, but the list is
                            // still posted below.
                            if (value != null) {
                                // With selectedFilter 2, the range is max(0, -2) = 0 to min(6,
                                // size), so it is clamped at both ends.
                                int max = Math.max(0, value.intValue() - 4);
                                int intValue = value.intValue() + 4;
                                synchronized (MeisheEffects.class) {
                                }
                                MeisheEffects.processThumbnails(image, max, Math.min(intValue, list.size()));
                            }
                        }
                        MutableLiveData liveData = filterMeisheViewModel.filterLiveData;
                        synchronized (MeisheEffects.class) {
                        }
                        // The same list instance read from mEffects is posted, not a copy.
                        liveData.postValue(list);
                    }
                }
                // MCF runs last on the main path, after scanning and thumbnails have read the
                // image, and its result decides whether the frame is displayed.
                McfPreview.PreviewChanType previewChanType2 = mono ? McfPreview.PreviewChanType.MCF_MONO_0 : McfPreview.PreviewChanType.MCF_COLOR_0;
                displayFrame = Mcf.processPreviewImage(image, previewChanType2, floatValue2, rect2, timestamps);
            }
            if (FeaturesUtil.ENABLE_FRAME_LOG) {
                // Only the first three frames are logged, but mFrameCount keeps counting every
                // frame.
                if (CameraPreview.mFrameCount < 3) {
                    Log.d("CameraPreview", "frame coming");
                }
                CameraPreview.mFrameCount++;
            }
            if (kpiDebug && CameraPreview.mDump && CameraPreview.mDumpCount < CameraPreview.mMaxDumpCount) {
                // An empty timestamps array gives a name without a timestamp; otherwise the first
                // timestamp is used, as in Output007_ts-456.yuv.
                String format2 = timestamps.length == 0 ? String.format(Locale.US, "Output%03d.yuv", Integer.valueOf(CameraPreview.mDumpCount)) : String.format(Locale.US, "Output%03d_ts-%d.yuv", Integer.valueOf(CameraPreview.mDumpCount), Long.valueOf(timestamps[0]));
                AndroidImageUtils.dumpImage(image, CameraPreview.mDumpFolder, format2);
                // Dumping stops once the count reaches mMaxDumpCount; for example, a maximum of 10
                // yields files 000 to 009.
                CameraPreview.mDumpCount++;
                Log.d("CameraPreview", "processPreviewImage end with displayFrame:" + displayFrame);
            }
            return displayFrame;
        }
    }
}
