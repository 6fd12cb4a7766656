/*
 * Receives MCF callbacks for one McfCaptureRequestRunnable and turns them into capture state:
 * auxiliary data and software JPEGs land in ImageCaptureRecords, full-frame and reprocess requests
 * become CreateRequestsRunnables that run at once, and progress updates both the static
 * McfStateMachine.sStateMap and the runnable's mMcfJobHolderMap. Every lookup starts from the
 * sequence id derived from an McfInstanceIdentifier. The runnable's map keys request holders by
 * the identifier object, and the state-machine map keys them by the Integer instance id. Most
 * callbacks need the job already in the runnable's map or they send ERROR, and the bound-job
 * progress event must precede onTransferToJMS for transfer data to be kept.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraKpiRecorder;
import com.motorola.camera.camerax_extensions.AlignmentConfigFactory;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi.KPI;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Util;
import com.motorola.camera.background.common.Priority;
import com.motorola.camera.background.common.Priority.CREATOR;
import com.motorola.camera.background.common.RegisteredProcDef;
import com.motorola.camera.background.common.TaskId;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger.Event;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable.CreateRequestsRunnable;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable.McfJobHolder;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable.McfReprocHolder;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable.McfRequestHolder;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine.McfStateAdapter;
import com.motorola.camera.fsm.camera.subfsms.SubStateMachine;
import com.motorola.camera.jms.BgJobManager;
import com.motorola.camera.jms.BgJobManager.BgJobHolder;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.Mcf.FrameTarget;
import com.motorola.camera.mcf.Mcf.InstanceType;
import com.motorola.camera.mcf.Mcf.OnFullFrameListener;
import com.motorola.camera.mcf.Mcf.ProgressType;
import com.motorola.camera.mcf.Mcf.SceneMode;
import com.motorola.camera.mcf.Mcf.ShotSlot;
import com.motorola.camera.mcf.McfAuxBinData;
import com.motorola.camera.mcf.McfAuxBmpData;
import com.motorola.camera.mcf.McfAuxFrameData;
import com.motorola.camera.mcf.McfAuxiliaryData;
import com.motorola.camera.mcf.McfCallbackProcessTimeEstimate;
import com.motorola.camera.mcf.McfDepthRender;
import com.motorola.camera.mcf.McfInstanceIdentifier;
import com.motorola.camera.mcf.McfMetadata;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.ImageCaptureManager.ReprocWriterHolder;
import com.motorola.camera.saving.SoftJpegCaptureHolder;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.PostProcTransferData;
import com.motorola.camera.utility.ExifUtility;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArraySet;

public final class McfCaptureRequestRunnableListener implements OnFullFrameListener {
    /**
     * All bookkeeping lives on outer or in static singletons; the listener keeps no state of its
     * own, so several callbacks for one job meet in outer's maps.
     */
    public final McfCaptureRequestRunnable outer;

    public McfCaptureRequestRunnableListener(McfCaptureRequestRunnable mcfCaptureRequestRunnable) {
        this.outer = mcfCaptureRequestRunnable;
    }

    /**
     * Returns null when no writer holder or image writer exists for the reprocess camera id.
     * Callers must handle a null image.
     */
    public final Image dequeueImageForReprocess(String sessionId, String requestId) {
        Image image = null;
        // The reprocess camera id comes from the session and request ids, and the writer map of
        // the ImageCaptureManager singleton is keyed by it. The same derivation in
        // enqueueImageForReprocess and onReprocessRequest makes all three reach the same writer.
        String reprocessCameraId = SettingsManager.getReprocessCameraId(sessionId, requestId);
        ReprocWriterHolder reprocWriterHolder = (ReprocWriterHolder) ImageCaptureManager.LazyLoader.INSTANCE.mReprocWriterMap.get(reprocessCameraId);
        if (reprocWriterHolder == null) {
            Log.e("ImageCaptureManager", "No writerHolder for reprocessCameraId=" + reprocessCameraId);
        } else {
            // The writer lock keeps the writer from being cleared between the null check and the
            // dequeue.
            synchronized (reprocWriterHolder.mImageWriterLock) {
                if (reprocWriterHolder.mImageWriter == null) {
                    Log.e("ImageCaptureManager", "No mImageWriter for reprocessCameraId=" + reprocessCameraId);
                } else {
                    // The image is returned only after the lock is released; a missing holder or
                    // writer falls through with image still null.
                    image = reprocWriterHolder.mImageWriter.dequeueInputImage();
                }
            }
        }
        return image;
    }

    /**
     * Counterpart to dequeueImageForReprocess: it resolves the writer holder the same way and
     * queues under the same lock, so an image dequeued for a session and request pair goes back to
     * the writer it came from.
     */
    public final void enqueueImageForReprocess(String sessionId, String requestId, Image image) {
        String reprocessCameraId = SettingsManager.getReprocessCameraId(sessionId, requestId);
        ReprocWriterHolder reprocWriterHolder = (ReprocWriterHolder) ImageCaptureManager.LazyLoader.INSTANCE.mReprocWriterMap.get(reprocessCameraId);
        if (reprocWriterHolder == null) {
            Log.e("ImageCaptureManager", "No writerHolder for reprocessCameraId=" + reprocessCameraId);
            return;
        }
        // Without a writer the image is not queued and is only logged, so the caller's image stays
        // unconsumed.
        synchronized (reprocWriterHolder.mImageWriterLock) {
            if (reprocWriterHolder.mImageWriter == null) {
                Log.e("ImageCaptureManager", "No mImageWriter for reprocessCameraId=" + reprocessCameraId);
                return;
            }
            reprocWriterHolder.mImageWriter.queueInputImage(image);
        }
    }

    /**
     * Each auxiliary kind is looked up on its own, so one call can store depth data, deliver a
     * post view and store bin data. Each kind uses the instance carried inside that data, not a
     * parameter of the call.
     */
    public final void onAuxiliaryData(McfAuxiliaryData mcfAuxiliaryData) {
        // Depth map and depth render are stored together, but only when a depth map is present. A
        // depth render that arrives alone is ignored.
        McfAuxFrameData mcfAuxFrameData = (McfAuxFrameData) mcfAuxiliaryData.get(McfAuxiliaryData.DEPTHMAP);
        McfDepthRender mcfDepthRender = (McfDepthRender) mcfAuxiliaryData.get(McfAuxiliaryData.DEPTHRENDER);
        if (mcfAuxFrameData != null) {
            SequenceIdentifier newInstance = SequenceIdentifier.getNewInstance(mcfAuxFrameData.getInstance());
            // getCaptureRecord reports an absent record by throwing NoSuchElementException, which
            // drives the clone path below.
            try {
                ImageCaptureRecord captureRecord = ImageCaptureManager.getCaptureRecord(newInstance);
                captureRecord.mMcfAuxData.set(McfAuxiliaryData.DEPTHMAP, mcfAuxFrameData);
                captureRecord.mMcfAuxData.set(McfAuxiliaryData.DEPTHRENDER, mcfDepthRender);
            } catch (NoSuchElementException unused) {
                McfJobHolder mcfJobHolder = (McfJobHolder) this.outer.mMcfJobHolderMap.get(newInstance.mSeqId);
                // With neither a record nor a job for the sequence id, the depth data is dropped
                // without a log or trigger.
                if (mcfJobHolder != null) {
                    ImageCaptureRecord copyRecord = McfCaptureRequestRunnable.copyRecord(mcfJobHolder.mRootRecord, newInstance, false, ShotSlot.DEFAULT, 256);
                    copyRecord.mMcfAuxData.set(McfAuxiliaryData.DEPTHMAP, mcfAuxFrameData);
                    copyRecord.mMcfAuxData.set(McfAuxiliaryData.DEPTHRENDER, mcfDepthRender);
                    // Registering the clone lets a later JPEG or auxiliary callback for the same
                    // instance find it instead of cloning again.
                    ImageCaptureManager.addCaptureRecord(copyRecord);
                }
            }
        }
        McfAuxFrameData mcfAuxFrameData3 = (McfAuxFrameData) mcfAuxiliaryData.get(McfAuxiliaryData.POSTCAPFRAME);
        if (mcfAuxFrameData3 != null) {
            SequenceIdentifier newInstance2 = SequenceIdentifier.getNewInstance(mcfAuxFrameData3.getInstance());
            // In codec video mode the post view is shown without a shot bundle. Fast-capture UI
            // modes skip the post view entirely.
            if (SettingsHelper.isCodecVideoMode()) {
                // Codec video mode is tested first, so it delivers the post view even when a
                // fast-capture UI mode is also active.
                this.outer.getMcfStateMachine().onPostViewFrame(newInstance2, mcfAuxFrameData3, null);
            } else if (!SettingsHelper.isFastCaptureUIModes(this.outer.mFsmContext)) {
                McfJobHolder mcfJobHolder2 = (McfJobHolder) this.outer.mMcfJobHolderMap.get(newInstance2.mSeqId);
                if (mcfJobHolder2 != null) {
                    // The job's root record supplies the shot bundle handed to the state machine
                    // with the frame.
                    Bundle bundle = mcfJobHolder2.mRootRecord.mShotBundle;
                    this.outer.getMcfStateMachine().onPostViewFrame(newInstance2, mcfAuxFrameData3, bundle);
                    if (Util.KPI_TIMELINE) {
                        CameraApp.sInstance.getCameraKpi();
                        CameraKpiRecorder.logKeyProgress("PostView Update");
                    }
                } else {
                    // A post view whose job is missing is still delivered without a bundle, so the
                    // UI is not left waiting.
                    Log.e("McfCaptureRequestRunnable", "null McfJobHolder for seqId: " + newInstance2);
                    this.outer.getMcfStateMachine().onPostViewFrame(newInstance2, mcfAuxFrameData3, null);
                }
            }
        }
        // Bin data follows the same find-or-clone path as the depth map, but only the BINDATA slot
        // is set, so an existing record keeps whatever depth entries it already had.
        McfAuxBinData mcfAuxBinData = (McfAuxBinData) mcfAuxiliaryData.get(McfAuxiliaryData.BINDATA);
        if (mcfAuxBinData != null) {
            SequenceIdentifier newInstance3 = SequenceIdentifier.getNewInstance(mcfAuxBinData.getInstance());
            try {
                ImageCaptureManager.getCaptureRecord(newInstance3).mMcfAuxData.set(McfAuxiliaryData.BINDATA, mcfAuxBinData);
            } catch (NoSuchElementException unused2) {
                McfJobHolder mcfJobHolder3 = (McfJobHolder) this.outer.mMcfJobHolderMap.get(newInstance3.mSeqId);
                if (mcfJobHolder3 != null) {
                    ImageCaptureRecord captureRecord = McfCaptureRequestRunnable.copyRecord(mcfJobHolder3.mRootRecord, newInstance3, false, ShotSlot.DEFAULT, 256);
                    captureRecord.mMcfAuxData.set(McfAuxiliaryData.BINDATA, mcfAuxBinData);
                    ImageCaptureManager.addCaptureRecord(captureRecord);
                }
            }
        }
        McfAuxBmpData mcfAuxBmpData = (McfAuxBmpData) mcfAuxiliaryData.get(McfAuxiliaryData.DOCUMENT_DATA);
    }

    /**
     * Turns a full-frame request into one on-demand CreateRequestsRunnable that covers every
     * identifier in the call, with the metadata array passed alongside. Validation uses only the
     * first identifier, so a missing job or request holder for it sends ERROR and no request is
     * made.
     */
    public final void onFullFrameRequest(String sessionId, McfInstanceIdentifier[] instanceIdentifiers, McfMetadata[] instanceMetadata) {
        // An empty identifier array is logged and ignored, and no error trigger is sent.
        if (instanceIdentifiers.length == 0) {
            Log.e("McfCaptureRequestRunnable", "Missing mcf identifiers");
            return;
        }
        ArrayList arrayList = new ArrayList();
        for (McfInstanceIdentifier newInstance : instanceIdentifiers) {
            // Every identifier becomes a sequence id with an INVALID slot. Only the first one
            // selects the job and the request holder.
            arrayList.add(SequenceIdentifier.getNewInstance(newInstance, ShotSlot.INVALID, FrameTarget.MCF_NEW_FRAME));
        }
        FsmContext fsmContext = this.outer.mFsmContext;
        // The first identifier's sequence id picks the job from the runnable's map; later
        // identifiers are never checked against it.
        McfJobHolder mcfJobHolder = (McfJobHolder) this.outer.mMcfJobHolderMap.get(((SequenceIdentifier) arrayList.get(0)).mSeqId);
        if (mcfJobHolder == null) {
            Log.e("McfCaptureRequestRunnable", "No job matching " + arrayList.get(0));
            fsmContext.sendTrigger(new Trigger(Event.ERROR));
            return;
        }
        // The request holder map is keyed by the raw McfInstanceIdentifier, not by the derived
        // SequenceIdentifier.
        McfRequestHolder mcfRequestHolder = (McfRequestHolder) mcfJobHolder.mMcfRequestHolderMap.get(instanceIdentifiers[0]);
        if (mcfRequestHolder == null) {
            Log.e("McfCaptureRequestRunnable", "No request matching " + instanceIdentifiers[0].mInstanceId);
            fsmContext.sendTrigger(new Trigger(Event.ERROR));
            return;
        }
        // Arrays.asList gives a fixed-size view backed by the metadata array rather than a copy.
        List asList = Arrays.asList(instanceMetadata);
        McfCaptureRequestRunnable mcfCaptureRequestRunnable = this.outer;
        ImageCaptureRecord imageCaptureRecord = mcfJobHolder.mRootRecord;
        InstanceType instanceTypeClass = instanceIdentifiers[0].getInstanceTypeClass();
        Handler bgHandler = this.outer.getBgHandler();
        CreateRequestsRunnable createRequestsRunnable = new McfCaptureRequestRunnable.CreateOnDemandRequestsRunnable(mcfCaptureRequestRunnable, sessionId, imageCaptureRecord, instanceTypeClass, asList, arrayList, bgHandler);
        // The runnable runs immediately on the callback thread with the outer runnable's state and
        // FSM context; the background handler is only passed in for its own use.
        createRequestsRunnable.run(this.outer.mState, fsmContext, null);
        // Unlike reprocess requests, this runnable runs before it is added to the request's list.
        mcfRequestHolder.mCreateRequestList.add(createRequestsRunnable);
    }

    /**
     * Takes one software-encoded JPEG for an instance. It updates the KPI encode-time sum, finds
     * or clones the capture record, notes the slot on the request holder, stores the EXIF-stamped
     * JPEG in a new SoftJpegCaptureHolder and posts a capture check once the request is complete.
     * A missing job sends ERROR and stores nothing. With Util.KPI on, a null sequenceNumber or
     * estimate fails on unboxing.
     */
    public final void onJpegData(McfInstanceIdentifier mcfInstanceIdentifier, byte[] jpegData, byte[] thumbnailData, ShotSlot shotSlot, TotalCaptureResult totalCaptureResult, McfMetadata mcfMetadata, Integer sequenceNumber, Integer jpegWidth, Integer jpegHeight, Integer estimatedJpegEncodeTimeMsec) {
        // Used as a boolean that is 1 only when the packed sequence value shows the last callback
        // of the job.
        int isLastCallback = 0;
        if (Util.KPI) {
            // The sequence value packs two 16-bit counts. The upper half is compared with the
            // lower half, and the job counts as finished only when they match and are non-zero.
            // For example, 0x00030003 gives 3 and 3, which commits, while 0x00020003 gives 2 and
            // 3, which keeps accumulating.
            int upperHalf = sequenceNumber.intValue() >> 16;
            int lowerHalf = sequenceNumber.intValue() & 65535;
            if (upperHalf > 0 && upperHalf == lowerHalf) {
                isLastCallback = 1;
            }
            // Encoding time estimates are summed per job id across callbacks. A job with no entry
            // yet starts from 0.
            int jpegTimeSum = ((Integer) this.outer.mMcfSwJpegTimeSummationMap.getOrDefault(mcfInstanceIdentifier.mJobId, Integer.valueOf(0))).intValue() + estimatedJpegEncodeTimeMsec.intValue();
            // On the last callback the total is committed once and the entry is dropped, so the
            // next job with the same id starts from zero again.
            if (isLastCallback != 0) {
                // The committed total is the summed estimated encode time in milliseconds, boxed
                // as a Long.
                CameraApp.sInstance.getCameraKpi().commitKpiRecord(KPI.TOTAL_JPEG_ENCODING_TIME_O, Long.valueOf((long) jpegTimeSum));
                this.outer.mMcfSwJpegTimeSummationMap.remove(Integer.valueOf(mcfInstanceIdentifier.mJobId));
            } else {
                this.outer.mMcfSwJpegTimeSummationMap.put(mcfInstanceIdentifier.mJobId, Integer.valueOf(jpegTimeSum));
            }
        }
        // The sequence id comes from the identifier alone, without slot or target, as in the
        // auxiliary, estimate, progress and transfer callbacks.
        SequenceIdentifier newInstance = SequenceIdentifier.getNewInstance(mcfInstanceIdentifier);
        McfJobHolder mcfJobHolder = (McfJobHolder) this.outer.mMcfJobHolderMap.get(newInstance.mSeqId);
        if (mcfJobHolder != null) {
            // The packed sequence value of the latest JPEG overwrites the previous one on the job.
            mcfJobHolder.mSwJpegRequestSeq = sequenceNumber;
            ImageCaptureRecord captureRecord;
            try {
                captureRecord = ImageCaptureManager.getCaptureRecord(newInstance);
            } catch (NoSuchElementException unused) {
                // A frame may arrive before any record exists for its instance. In that case a
                // record is cloned from the job's root record and registered so later callbacks
                // find it.
                captureRecord = McfCaptureRequestRunnable.copyRecord(mcfJobHolder.mRootRecord, newInstance, false, ShotSlot.DEFAULT, 256);
                ImageCaptureManager.addCaptureRecord(captureRecord);
            }
            McfRequestHolder mcfRequestHolder = (McfRequestHolder) mcfJobHolder.mMcfRequestHolderMap.get(mcfInstanceIdentifier);
            if (mcfRequestHolder == null) {
                // The request holder is created lazily here, because a JPEG can arrive for an
                // instance that never passed through a request callback.
                mcfRequestHolder = new McfRequestHolder(mcfInstanceIdentifier.getInstanceTypeClass());
                mcfJobHolder.mMcfRequestHolderMap.put(mcfInstanceIdentifier, mcfRequestHolder);
            }
            // The slot of every arriving JPEG is recorded on the request holder, which
            // checkJpegReceived is given below together with the sequence id.
            mcfRequestHolder.mSoftJpegRequest.add(shotSlot);
            SoftJpegCaptureHolder softJpegCaptureHolder = new SoftJpegCaptureHolder();
            // ExifUtility builds a new byte array from the JPEG, capture result, metadata, the
            // record's camera id and the thumbnail; ByteBuffer.wrap then shares that array without
            // copying.
            softJpegCaptureHolder.mJpegData = ByteBuffer.wrap(ExifUtility.appendExifToJpeg(jpegData, totalCaptureResult, mcfMetadata, captureRecord.mCameraId, thumbnailData));
            softJpegCaptureHolder.mWidth = jpegWidth;
            softJpegCaptureHolder.mHeight = jpegHeight;
            // Software-only records keep the maker note and APPx bytes from the MCF metadata. They
            // go on the EXIF holder when one exists and on the record itself otherwise.
            if (captureRecord.mSwJpegOnly) {
                if (captureRecord.mExifCaptureHolder != null) {
                    captureRecord.mExifCaptureHolder.mSwJpegMakerNote = mcfMetadata.get(McfMetadata.MOTO_MAKERNOTE_BYTE_DATA);
                    captureRecord.mExifCaptureHolder.mSwJpegAppX = mcfMetadata.get(McfMetadata.MOTO_APPX_BYTE_DATA);
                } else {
                    captureRecord.mSwJpegMakerNote = mcfMetadata.get(McfMetadata.MOTO_MAKERNOTE_BYTE_DATA);
                    captureRecord.mSwJpegAppX = mcfMetadata.get(McfMetadata.MOTO_APPX_BYTE_DATA);
                }
            }
            Long l = (Long) totalCaptureResult.get(CaptureResult.SENSOR_TIMESTAMP);
            // A result without a sensor timestamp is stored as 0 rather than failing.
            softJpegCaptureHolder.mSensorTimestamp = l != null ? l.longValue() : 0;
            // The capture timestamp is wall-clock milliseconds, unlike the sensor timestamp above,
            // which comes from the camera result.
            softJpegCaptureHolder.mCaptureTimestamp = System.currentTimeMillis();
            softJpegCaptureHolder.mResult = totalCaptureResult;
            softJpegCaptureHolder.mShotSlot = shotSlot;
            softJpegCaptureHolder.mSeqId = newInstance;
            // Every JPEG is appended to the record even when no check is posted, so earlier
            // arrivals are already stored when the final one posts the check.
            captureRecord.mCaptureHolders.add(softJpegCaptureHolder);
            // A capture check is posted only when every expected JPEG for the request has arrived.
            // For software-only JPEG records the EXIF holder must also be present, because the
            // maker note and APPx data above sit on that holder.
            if (McfCaptureRequestRunnable.checkJpegReceived(newInstance, mcfRequestHolder) && (!captureRecord.mSwJpegOnly || (captureRecord.mSwJpegOnly && captureRecord.mExifCaptureHolder != null))) {
                this.outer.postCheckCaptureRunnables(newInstance);
                return;
            }
            return;
        }
        Log.e("McfCaptureRequestRunnable", "No job matching " + newInstance);
        this.outer.mFsmContext.sendTrigger(new Trigger(Event.ERROR));
    }

    /**
     * Stores MCF's total time estimate on the matching request holder of the static
     * McfStateMachine.sStateMap, whose request holders are keyed by the Integer instance id. A
     * missing job, identifier or request holder drops the estimate without a log or ERROR, unlike
     * the JPEG and request callbacks.
     */
    public final void onProcessTimeEstimate(McfInstanceIdentifier mcfInstanceIdentifier, McfCallbackProcessTimeEstimate mcfCallbackProcessTimeEstimate) {
        SequenceIdentifier newInstance = SequenceIdentifier.getNewInstance(mcfInstanceIdentifier);
        SubStateMachine mcfStateMachine = this.outer.getMcfStateMachine();
        // The static state-machine map is read here, not the runnable's own job map.
        McfStateMachine.McfJobHolder mcfJobHolder = (McfStateMachine.McfJobHolder) McfStateMachine.sStateMap.get(newInstance.mSeqId);
        if (mcfJobHolder != null) {
            McfStateMachine.McfRequestHolder mcfRequestHolder;
            McfInstanceIdentifier mcfInstanceIdentifier2 = newInstance.mMcfInstanceId;
            if (mcfInstanceIdentifier2 != null) {
                mcfRequestHolder = (McfStateMachine.McfRequestHolder) mcfJobHolder.mMcfRequestHolderMap.get(mcfInstanceIdentifier2.mInstanceId);
            } else {
                mcfRequestHolder = null;
            }
            if (mcfRequestHolder != null) {
                mcfRequestHolder.mTimeEstimate = mcfCallbackProcessTimeEstimate.mTotalTimeEst;
                // The estimate is always stored. It is broadcast to listeners only outside
                // ultra-res QCFA and fast night-vision modes, and never for on-demand instances.
                if (!(SettingsHelper.isUltraResModeWithSwHwQcfaSensor() || SettingsHelper.isFastCaptureUIForNightVisionMode() || mcfRequestHolder.mInstanceType == InstanceType.NORMAL_ONDEMAND)) {
                    long timeEstimate = mcfRequestHolder.mTimeEstimate;
                    // mStateListeners is a CopyOnWriteArraySet, so the loop walks a snapshot, and
                    // an adapter may add or remove listeners during its callback without a
                    // ConcurrentModificationException.
                    for (McfStateAdapter mcfStateAdapter : (CopyOnWriteArraySet<McfStateAdapter>) mcfStateMachine.mStateListeners) {
                        mcfStateAdapter.onCaptureEstimate(timeEstimate);
                    }
                }
            }
        }
    }

    /**
     * Handles a progress event in two phases. The first switch updates the static state-machine
     * map; the second acts on the runnable's own job map and may post capture checks, send FSM
     * triggers or manage background jobs. Both switches match on ProgressType ordinals, so
     * reordering the enum constants changes which branch each type takes.
     */
    public final void onProgressIndication(ProgressType progressType, McfInstanceIdentifier mcfInstanceIdentifier) {
        SequenceIdentifier newInstance = SequenceIdentifier.getNewInstance(mcfInstanceIdentifier);
        InstanceType instanceTypeClass = mcfInstanceIdentifier.getInstanceTypeClass();
        this.outer.getMcfStateMachine();
        // Track progress in the state machine's job map
        switch (progressType.ordinal()) {
            // Ordinals 1 and 2 leave the state-machine map untouched here. Ordinal 2 is still
            // acted on in the second switch; ordinal 1 is not.
            case 1:
            case 2:
                break;
            case 3:
            // These progress types replace any existing state-machine request holder for this
            // instance with a new one whose progress list starts with this type.
            case 16: {
                // Without a state-machine job for the sequence nothing is recorded here, but the
                // second phase still runs.
                McfStateMachine.McfJobHolder mcfJobHolder = (McfStateMachine.McfJobHolder) McfStateMachine.sStateMap.get(newInstance.mSeqId);
                if (mcfJobHolder == null) {
                    break;
                }
                // The new holder replaces rather than merges, so progress recorded earlier for the
                // instance in this map is discarded.
                McfStateMachine.McfRequestHolder mcfRequestHolder = new McfStateMachine.McfRequestHolder(newInstance.mMcfInstanceId.getInstanceTypeClass());
                mcfRequestHolder.mProgressList.add(progressType);
                mcfJobHolder.mMcfRequestHolderMap.put(Integer.valueOf(newInstance.mMcfInstanceId.mInstanceId), mcfRequestHolder);
                break;
            }
            // Ordinal 17 only ends the background-job-prepare KPI here, which the frame-collection
            // tail started; it skips the progress list entirely.
            case 17:
                if (Util.KPI) {
                    CameraApp.sInstance.getCameraKpi().endKpiRecord(KPI.SHOT_TO_SHOT_MCF_BG_JOB_PREPARE);
                }
                break;
            // Other ordinals are appended to an existing state-machine request holder only. Unlike
            // ordinals 3 and 16, this branch never creates one, so the type is lost if the holder
            // is absent.
            default: {
                int seqId = newInstance.mSeqId;
                int instanceId = newInstance.mMcfInstanceId.mInstanceId;
                McfStateMachine.McfJobHolder mcfJobHolder = (McfStateMachine.McfJobHolder) McfStateMachine.sStateMap.get(seqId);
                if (mcfJobHolder == null) {
                    break;
                }
                // State-machine request holders are keyed by the boxed instance id, so the int is
                // boxed for the lookup.
                McfStateMachine.McfRequestHolder mcfRequestHolder = (McfStateMachine.McfRequestHolder) mcfJobHolder.mMcfRequestHolderMap.get(Integer.valueOf(instanceId));
                if (mcfRequestHolder != null) {
                    mcfRequestHolder.mProgressList.add(progressType);
                }
                // For low-light jobs, the elapsed-realtime time of this progress type is recorded
                // against the sequence id.
                if (progressType.ordinal() == 6 && Mcf.SceneMode.LOW_LIGHT == mcfJobHolder.mScene) {
                    CameraApp.sInstance.getAnalytics().mPhotoSolidDataManager.mSolidTimestamps.put(Integer.valueOf(seqId), Long.valueOf(SystemClock.elapsedRealtime()));
                }
                break;
            }
        }
        boolean kpiEnabled;
        // The second phase works on this runnable's own job map, which is separate from the static
        // state-machine map used above.
        McfJobHolder mcfJobHolder2 = (McfJobHolder) this.outer.mMcfJobHolderMap.get(newInstance.mSeqId);
        if (mcfJobHolder2 == null) {
            // Once the runnable is cancelled a missing job is expected. Only SEQ_STOPPED finishes
            // the job in the state machine, and no error trigger is sent.
            if (this.outer.isCancelled()) {
                if (ProgressType.SEQ_STOPPED.ordinal() == progressType.ordinal()) {
                    this.outer.getMcfStateMachine().onJobCompleted(newInstance.mSeqId);
                }
            } else {
                Log.e("McfCaptureRequestRunnable", "No job matching " + newInstance);
                this.outer.mFsmContext.sendTrigger(new Trigger(Event.ERROR));
            }
            return;
        }
        // An instance id of -1 is not tracked per request, so only job-level handling applies.
        if (mcfInstanceIdentifier.mInstanceId != -1) {
            // Here the lookup uses the identifier object as the key, matching how ordinals 3 and
            // 16 below put the holders.
            McfRequestHolder mcfRequestHolder = (McfRequestHolder) mcfJobHolder2.mMcfRequestHolderMap.get(mcfInstanceIdentifier);
            if (mcfRequestHolder != null) {
                // This list on the runnable's holder parallels mProgressList on the state-machine
                // holder, so one event can be recorded in both maps.
                mcfRequestHolder.mProgressTypeArray.add(progressType);
            }
        }
        switch (progressType.ordinal()) {
            case 2:
                // Stopping the sequence is recorded before the capture check is posted, so the
                // check sees the stopped flag.
                mcfJobHolder2.mSequenceStopped = true;
                this.outer.postCheckCaptureRunnables(newInstance);
                return;
            case 3:
                // The holder is created only if absent, so a repeated notification keeps the
                // earlier request state.
                mcfJobHolder2.mMcfRequestHolderMap.computeIfAbsent(mcfInstanceIdentifier, key -> new McfRequestHolder(instanceTypeClass));
                return;
            case 6:
            case 11:
            case 12:
            case 14:
            case 15:
            case 19:
                // These progress types fall through to the shared tail below. It cancels the shot
                // timeout on the background handler, posts a capture check, and may end frame
                // collection or clean up a background-bound job.
                break;
            case 16: {
                mcfJobHolder2.mMcfRequestHolderMap.computeIfAbsent(mcfInstanceIdentifier, key -> new McfRequestHolder(instanceTypeClass));
                // Marking the job background-bound makes the failure cleanup at the end of this
                // method apply to it.
                mcfJobHolder2.isBgBound = true;
                // The holder map is reached through a static instance, so it is shared across
                // runnables and keyed by sequence id.
                BgJobManager lazy = BgJobManager.LazyLoader.INSTANCE;
                // Only one background job holder is created per sequence id. Later notifications
                // for the same sequence leave the existing holder and task id untouched.
                if (lazy.mBgJobHolderMap.containsKey(newInstance.mSeqId)) {
                    return;
                }
                BgJobHolder bgJobHolder = new BgJobHolder();
                // A fresh unique id goes into the task id along with the sequence id and the fixed
                // name string; the other constructor arguments are constants.
                long uniqueId = AlignmentConfigFactory.generateUniqueId();
                LinkedHashMap map = RegisteredProcDef.map;
                CREATOR creator = Priority.CREATOR;
                int seqId = newInstance.mSeqId;
                TaskId taskId = new TaskId(1, seqId, uniqueId, 1, 2, 0, false, "app_context_bg_bound_job");
                bgJobHolder.mIsTransferToJms = false;
                bgJobHolder.mTaskId = taskId;
                // The holder keeps the full sequence identifier, while the map key is only its int
                // sequence id.
                bgJobHolder.mSeqId = newInstance;
                // The holder starts with no JMS transfer. onTransferToJMS later fills in its
                // algorithm context and transfer data.
                lazy.mBgJobHolderMap.put(Integer.valueOf(seqId), bgJobHolder);
                return;
            }
            case 17: {
                // Records that are not software-JPEG-only are dropped here. Software-only records
                // are instead marked for background processing and handed to processCapture.
                if (!mcfJobHolder2.mRootRecord.mSwJpegOnly) {
                    // The record is removed without processing, and no capture-complete check runs
                    // for these jobs.
                    ImageCaptureManager.removeCaptureRecord(newInstance);
                    return;
                }
                ImageCaptureRecord imageCaptureRecord;
                try {
                    // For software-only jobs the record is found or cloned from the root, as in
                    // onJpegData, so processing always has a record.
                    imageCaptureRecord = ImageCaptureManager.getCaptureRecord(newInstance);
                } catch (NoSuchElementException unused) {
                    imageCaptureRecord = McfCaptureRequestRunnable.copyRecord(mcfJobHolder2.mRootRecord, newInstance, false, ShotSlot.DEFAULT, 256);
                    ImageCaptureManager.addCaptureRecord(imageCaptureRecord);
                }
                // Whether background processing runs in the foreground process follows the
                // SUPPORT_BG_SERVICE_SAME_PROCESS feature flag.
                imageCaptureRecord.mIsBgProcessRequire = true;
                imageCaptureRecord.mIsBgProcessInForeground = FeaturesUtil.SUPPORT_BG_SERVICE_SAME_PROCESS;
                // processCapture is always given the DEFAULT slot, the same slot a clone above is
                // made with.
                ImageCaptureManager.processCapture(imageCaptureRecord, ShotSlot.DEFAULT);
                // When portrait shutter animation UI is supported, completion is not checked here.
                if (!SettingsHelper.supportShutterAnimationUIForPortraitMode()) {
                    this.outer.checkCaptureComplete(mcfJobHolder2);
                }
                return;
            }
            // There are three outcomes: a present holder has its count raised, a key mapped to
            // null is logged as invalid, and an absent key is logged as missing. None of them
            // sends ERROR.
            case 18:
                if (mcfJobHolder2.mMcfRequestHolderMap.containsKey(mcfInstanceIdentifier)) {
                    McfRequestHolder mcfRequestHolder2 = (McfRequestHolder) mcfJobHolder2.mMcfRequestHolderMap.get(mcfInstanceIdentifier);
                    if (mcfRequestHolder2 != null) {
                        // Each such progress event raises the expected request count that later
                        // completion checks compare against.
                        mcfRequestHolder2.mNumRequests++;
                        return;
                    }
                    Log.e("TAG", "Mcf request holder for instance={" + mcfInstanceIdentifier + "} is invalid");
                    return;
                }
                Log.e("TAG", "Missing mcf request holder");
                return;
            // Ordinals not listed, including 1, end here with only the request-holder bookkeeping
            // above.
            default:
                return;
        }
        // Only ordinals 6, 11, 12, 14, 15 and 19 reach this tail. A null background handler skips
        // only the timeout removal; the capture check is still posted.
        Handler bgHandler = this.outer.getBgHandler();
        if (bgHandler != null) {
            // The timeout is cancelled on the background handler, so it runs after any work
            // already queued there.
            bgHandler.post(() -> McfCaptureRequestRunnable.removeShotTimeoutCallback(this.outer.mFsmContext, newInstance.mSeqId));
        }
        this.outer.postCheckCaptureRunnables(newInstance);
        // Both failure and a normal stop of frame collection end collection. The shot-to-shot YUV
        // KPI closes before the trigger and the processing KPIs open after it; on-demand instances
        // are excluded from both.
        if (!(ProgressType.FRAME_COLLECTION_FAILURE != progressType && ProgressType.FRAME_COLLECTION_STOPPED != progressType)) {
            // The KPI flag is read once, so the end and start records below use the same value
            // around the trigger.
            kpiEnabled = Util.KPI;
            if (kpiEnabled && instanceTypeClass != InstanceType.NORMAL_ONDEMAND) {
                CameraApp.sInstance.getCameraKpi().endKpiRecord(KPI.SHOT_TO_SHOT_YUV_CAPTURE);
            }
            this.outer.mFsmContext.sendTrigger(new Trigger(Event.MCF_FRAME_COLLECTION_DONE));
            if (kpiEnabled && instanceTypeClass != InstanceType.NORMAL_ONDEMAND) {
                CameraApp.sInstance.getCameraKpi().startKpiRecord(KPI.SHOT_TO_SHOT_MCF_PROCESS);
                CameraApp.sInstance.getCameraKpi().startKpiRecord(KPI.SHOT_TO_SHOT_MCF_BG_JOB_PREPARE);
            }
        }
        // A background-bound job that fails or is cancelled has its background job cancelled and
        // its record removed. The flag is then cleared, so this runs at most once until the job is
        // bound again.
        if (mcfJobHolder2.isBgBound && (ProgressType.CANCELLED == progressType || ProgressType.ALGORITHM_FAILURE == progressType || ProgressType.STATE_MACHINE_FAILURE == progressType || ProgressType.FRAME_COLLECTION_FAILURE == progressType)) {
            // The background job is cancelled before the record is removed, and both are keyed by
            // this sequence id.
            BgJobManager.cancelJob(newInstance);
            ImageCaptureManager.removeCaptureRecord(newInstance);
            mcfJobHolder2.isBgBound = false;
        }
    }

    /**
     * Registers a reprocess of one instance. It updates the request holder's slot, priority and
     * count, adds a McfReprocHolder to the runnable's list, may notify listeners of a JPEG
     * reprocess, then builds and runs a CreateRequestsRunnable for the reprocess camera. A missing
     * job or request holder sends ERROR before anything is recorded.
     */
    public final void onReprocessRequest(String sessionId, String requestId, int priority, FrameTarget frameTarget, ShotSlot shotSlot, McfInstanceIdentifier mcfInstanceIdentifier, TotalCaptureResult totalCaptureResult, McfMetadata mcfMetadata) {
        // This flag decides whether listeners are told about a JPEG reprocess request. It starts
        // true and is cleared for any depth-render shot that fails a check below.
        int notifyListeners = 1;
        // Unlike the other callbacks, the sequence id here carries this call's slot and frame
        // target.
        SequenceIdentifier newInstance = SequenceIdentifier.getNewInstance(mcfInstanceIdentifier, shotSlot, frameTarget);
        McfJobHolder mcfJobHolder = (McfJobHolder) this.outer.mMcfJobHolderMap.get(newInstance.mSeqId);
        if (mcfJobHolder == null) {
            Log.e("McfCaptureRequestRunnable", "No job matching " + newInstance);
            this.outer.mFsmContext.sendTrigger(new Trigger(Event.ERROR));
            return;
        }
        // As in onFullFrameRequest, the request holder must already exist; a reprocess never
        // creates one.
        McfRequestHolder mcfRequestHolder = (McfRequestHolder) mcfJobHolder.mMcfRequestHolderMap.get(mcfInstanceIdentifier);
        if (mcfRequestHolder == null) {
            Log.e("McfCaptureRequestRunnable", "No request matching " + mcfInstanceIdentifier.mInstanceId);
            this.outer.mFsmContext.sendTrigger(new Trigger(Event.ERROR));
            return;
        }
        // Each reprocess call overwrites the slot and priority, so the holder keeps only the
        // latest request's values.
        mcfRequestHolder.mShotSlot = shotSlot;
        mcfRequestHolder.mPriority = priority;
        // Only APP_JPEG_REPROC targets raise the request count. Other reprocess targets reuse the
        // existing count.
        if (FrameTarget.APP_JPEG_REPROC == frameTarget) {
            mcfRequestHolder.mNumRequests++;
        }
        McfReprocHolder mcfReprocHolder = new McfReprocHolder(newInstance);
        // Every reprocess, whatever its target, is added to the runnable's reprocess list.
        this.outer.mMcfReprocList.add(mcfReprocHolder);
        if (FrameTarget.APP_JPEG_REPROC == frameTarget) {
            // Depth render reprocessing only notifies listeners once the matching depth render is present
            if (SceneMode.DEPTH_RENDER == mcfJobHolder.mRootRecord.mSceneMode) {
                ImageCaptureRecord imageCaptureRecord;
                try {
                    imageCaptureRecord = ImageCaptureManager.getCaptureRecord(newInstance);
                } catch (NoSuchElementException unused) {
                    imageCaptureRecord = null;
                }
                // For example, a DEPTH_RENDER job whose record holds a depth render with instance
                // tag 2 notifies listeners for a tag-2 request but not for a tag-3 one. A missing
                // record, missing aux data or missing render also blocks notification.
                if (imageCaptureRecord != null) {
                    McfInstanceIdentifier mcfInstanceIdentifier2 = newInstance.mMcfInstanceId;
                    if (mcfInstanceIdentifier2 == null || imageCaptureRecord.mMcfAuxData == null) {
                        notifyListeners = 0;
                    } else {
                        InstanceType instanceTypeClass = mcfInstanceIdentifier2.getInstanceTypeClass();
                        // Only depth-type instances can carry a depth render. The render must also
                        // come from the same instance tag as this request.
                        if (!(InstanceType.DEPTH_RENDER == instanceTypeClass || InstanceType.ZSL_DEPTH_RENDER == instanceTypeClass || InstanceType.SF_DEPTH == instanceTypeClass)) {
                            notifyListeners = 0;
                        } else {
                            McfDepthRender mcfDepthRender = (McfDepthRender) imageCaptureRecord.mMcfAuxData.get(McfAuxiliaryData.DEPTHRENDER);
                            if (mcfDepthRender == null) {
                                notifyListeners = 0;
                            } else if (newInstance.mMcfInstanceId.mInstanceTag != mcfDepthRender.getInstance().mInstanceTag) {
                                notifyListeners = 0;
                            }
                        }
                    }
                } else {
                    notifyListeners = 0;
                }
            }
            // Jobs that are not depth-render keep the flag at 1, so every APP_JPEG_REPROC request
            // of theirs is announced.
            if (notifyListeners != 0) {
                for (McfStateAdapter onJpegReprocRequest : (CopyOnWriteArraySet<McfStateAdapter>) this.outer.getMcfStateMachine().mStateListeners) {
                    onJpegReprocRequest.onJpegReprocRequest(mcfReprocHolder.mSeqId, priority, shotSlot, mcfMetadata);
                }
            }
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(newInstance);
        McfCaptureRequestRunnable mcfCaptureRequestRunnable = this.outer;
        ImageCaptureRecord imageCaptureRecord2 = mcfJobHolder.mRootRecord;
        // The camera id is derived exactly as in dequeueImageForReprocess and
        // enqueueImageForReprocess, so the runnable receives the same camera id those writer
        // methods resolve.
        String reprocessCameraId = SettingsManager.getReprocessCameraId(sessionId, requestId);
        Handler bgHandler = this.outer.getBgHandler();
        CreateRequestsRunnable createRequestsRunnable = new McfCaptureRequestRunnable.CreateRequestsRunnable(mcfCaptureRequestRunnable, reprocessCameraId, imageCaptureRecord2, frameTarget, mcfMetadata, arrayList, totalCaptureResult, mcfReprocHolder, shotSlot, priority, bgHandler);
        // The runnable is registered with the request before it runs, so anything that inspects
        // the list during run already sees it.
        mcfRequestHolder.mCreateRequestList.add(createRequestsRunnable);
        // It runs on the callback thread with the runnable's state and FSM context, as in
        // onFullFrameRequest.
        createRequestsRunnable.run(this.outer.mState, this.outer.mFsmContext, null);
    }

    /**
     * Keeps the algorithm context and transfer data on the background job holder for this
     * sequence, if one exists, and marks the matching request's JPEG as received in the runnable's
     * map. It sends no trigger and posts no capture check itself.
     */
    public final void onTransferToJMS(McfInstanceIdentifier mcfInstanceIdentifier, String algoContext, PostProcTransferData postProcTransferData) {
        SequenceIdentifier newInstance = SequenceIdentifier.getNewInstance(mcfInstanceIdentifier);
        // The background holder exists only if the job was bound earlier by the bound-job progress
        // event. Otherwise the transfer data is not kept.
        BgJobHolder bgJobHolder = (BgJobHolder) BgJobManager.LazyLoader.INSTANCE.mBgJobHolderMap.get(newInstance.mSeqId);
        if (bgJobHolder != null) {
            bgJobHolder.mAlgoContext = algoContext;
            bgJobHolder.mTransferData = postProcTransferData;
        }
        // A job or request holder missing from the runnable's map leaves the flag unset without
        // logging.
        if (this.outer.mMcfJobHolderMap.containsKey(newInstance.mSeqId)) {
            McfJobHolder mcfJobHolder = (McfJobHolder) this.outer.mMcfJobHolderMap.get(newInstance.mSeqId);
            if (mcfJobHolder != null && mcfJobHolder.mMcfRequestHolderMap.containsKey(mcfInstanceIdentifier)) {
                McfRequestHolder mcfRequestHolder = (McfRequestHolder) mcfJobHolder.mMcfRequestHolderMap.get(mcfInstanceIdentifier);
                if (mcfRequestHolder != null) {
                    // A transfer to JMS counts as having received the JPEG for this request, so
                    // completion checks can proceed without an in-app JPEG.
                    mcfRequestHolder.mJpegReceived = true;
                }
            }
        }
    }
}
