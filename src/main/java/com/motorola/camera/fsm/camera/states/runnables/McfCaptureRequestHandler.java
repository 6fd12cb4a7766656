/*
 * Drives multi-frame camera capture jobs to completion, handling each message whose obj is a
 * SequenceIdentifier on the looper this handler is bound to. For each message it looks up the job
 * for that sequence in a weakly held runnable and re-evaluates it from a fresh status snapshot.
 * Cancelled jobs are cleaned up, and unfinished jobs restart idle bracketing requests. Jobs where
 * every request failed post CAPTURE_FAILED to the state machine's handler. A finished job either
 * discards its capture records or keeps one instance per shot slot, chosen by priority, tags each
 * record and hands it to ImageCaptureManager, then removes the job and unregisters listeners once
 * no job remains.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;


import com.motorola.camera.BurstShotFileUtils;
import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.PhotoSolidDataManager;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfInstanceIdentifier;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.ui.widgets.gl.BooleanAttribute;
import com.motorola.camera3.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public final class McfCaptureRequestHandler extends Handler {

    /**
     * Weak so a queued message does not keep the runnable alive; once it has been collected,
     * handleMessage only logs a warning and drops the message.
     */
    public final WeakReference runnableWeakReference;

    public McfCaptureRequestHandler(McfCaptureRequestRunnable runnable, Looper looper) {
        super(looper);
        this.runnableWeakReference = new WeakReference(runnable);
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public final void handleMessage(Message message) {
        // Messages carrying any other obj are logged and passed to the base Handler.
        if (message.obj instanceof SequenceIdentifier) {
            McfCaptureRequestRunnable runnable = (McfCaptureRequestRunnable) this.runnableWeakReference.get();
            if (runnable != null) {
                final SequenceIdentifier sequenceIdentifier = (SequenceIdentifier) message.obj;
                // Jobs are keyed by the integer seq id, so a message for a job already removed by
                // the final stage finds null and is ignored.
                McfCaptureRequestRunnable.McfJobHolder mcfJobHolder = (McfCaptureRequestRunnable.McfJobHolder) runnable.mMcfJobHolderMap.get(sequenceIdentifier.mSeqId);
                if (mcfJobHolder != null) {
                    // Cancellation of the whole runnable takes precedence over the job's own
                    // cancel and stop flags.
                    if (runnable.isCancelled()) {
                        runnable.cancelCleanup(mcfJobHolder);
                        return;
                    }
                    // A cancelled job is cleaned up only once its sequence has stopped; until then
                    // the message is ignored and a later one performs the cleanup.
                    if (mcfJobHolder.mCancelled) {
                        if (!mcfJobHolder.mSequenceStopped) {
                            return;
                        }
                        runnable.cancelCleanup(mcfJobHolder);
                        return;
                    }
                    // Every decision below reads this snapshot of the job's request flags, not
                    // live request state.
                    final McfCaptureRequestRunnable.RunnablesStatus runnablesStatus = new McfCaptureRequestRunnable.RunnablesStatus(runnable, mcfJobHolder);
                    // Early completion signal for a foreground job that has on-demand requests and
                    // all metadata, taken only when the portrait shutter animation is not
                    // supported.
                    if (!runnablesStatus.noOnDemandRequests && runnablesStatus.allMetadataCollected && !mcfJobHolder.isBgBound && !SettingsHelper.supportShutterAnimationUIForPortraitMode()) {
                        runnable.checkCaptureComplete(mcfJobHolder);
                    }
                    // Once collection is done, control falls through to the completion checks
                    // below; otherwise only an all-failed status reaches them.
                    if (runnablesStatus.allCollectionDone) {
                        if (!mcfJobHolder.isDeterminateFgProcessingShot) {
                            McfCaptureRequestRunnable.playShutterOnce(mcfJobHolder);
                        }
                    } else {
                        // The map's monitor is held for the whole walk, as in the other walks of
                        // this map further down.
                        synchronized (mcfJobHolder.mMcfRequestHolderMap) {
                            for (McfCaptureRequestRunnable.McfRequestHolder mcfRequestHolder : (Collection<McfCaptureRequestRunnable.McfRequestHolder>) mcfJobHolder.mMcfRequestHolderMap.values()) {
                                // mFullFrameRequest is a CopyOnWriteArrayList, so this loop
                                // iterates a snapshot even if requests are added while it runs.
                                for (McfCaptureRequestRunnable.BracketingCaptureRequestRunnable bracketingCaptureRequestRunnable : (CopyOnWriteArrayList<McfCaptureRequestRunnable.BracketingCaptureRequestRunnable>) mcfRequestHolder.mFullFrameRequest) {
                                    // Only requests that are not running are started again, with
                                    // the runnable's current state and context; running ones are
                                    // left alone.
                                    if (!bracketingCaptureRequestRunnable.mIsRunning) {
                                        bracketingCaptureRequestRunnable.run(runnable.mState, runnable.mFsmContext, null);
                                    }
                                }
                            }
                        }
                        // In normal scene mode, collecting the normal frames is enough to signal
                        // completion and play the shutter while other frames are still
                        // outstanding.
                        if (mcfJobHolder.mRootRecord.mSceneMode.isNormal() && runnablesStatus.normalFramesCollected) {
                            runnable.checkCaptureComplete(mcfJobHolder);
                            McfCaptureRequestRunnable.playShutterOnce(mcfJobHolder);
                        }
                        // While collection is unfinished and at least one request has not failed,
                        // this message does nothing more and a later message re-checks.
                        if (!runnablesStatus.allFailed) {
                            return;
                        }
                    }
                    if (!SettingsHelper.supportShutterAnimationUIForPortraitMode()) {
                        runnable.checkCaptureComplete(mcfJobHolder);
                    }
                    // Built from the runnable, the job and the JPEG-received flag; its
                    // mLongPressed and mIsDragging fields gate the error trigger and the final
                    // stage.
                    BooleanAttribute captureResult = new BooleanAttribute(runnable, mcfJobHolder, runnablesStatus.allJpegsReceived);
                    if (captureResult.mLongPressed) {
                        runnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR));
                    }
                    if (runnablesStatus.allFailed) {
                        // Posted rather than called, so failure reporting runs on the state
                        // machine's handler after this message returns.
                        runnable.mFsmContext.mHandler.post(() -> sendCaptureFailed(runnable, mcfJobHolder, sequenceIdentifier));
                    }
                    // The final stage runs only when all four conditions hold; otherwise the
                    // method returns and a later message evaluates the job again.
                    if (runnablesStatus.allComplete && captureResult.mIsDragging && mcfJobHolder.mSequenceStopped && runnablesStatus.allJpegsReceived) {
                        if (captureResult.mLongPressed) {
                            // Setting this flag routes the job into the discard branch just below
                            // instead of saving its shots.
                            runnable.getMcfStateMachine().mBundle.putBoolean("REPROCESS_FAILURE", true);
                        }
                        if (Util.KPI) {
                            McfInstanceIdentifier mcfInstanceIdentifier = sequenceIdentifier.mMcfInstanceId;
                            if (mcfInstanceIdentifier != null) {
                                // Drops the per-job software JPEG timing entry kept for KPI
                                // builds.
                                runnable.mMcfSwJpegTimeSummationMap.remove(Integer.valueOf(mcfInstanceIdentifier.mJobId));
                            }
                        }
                        // With REPROCESS_FAILURE set, every instance's capture record is removed
                        // and its pending image processing cleared, so nothing from this job is
                        // saved.
                        if (runnable.getMcfStateMachine().mBundle.getBoolean("REPROCESS_FAILURE")) {
                            synchronized (mcfJobHolder.mMcfRequestHolderMap) {
                                Iterator identifierIterator = mcfJobHolder.mMcfRequestHolderMap.keySet().iterator();
                                while (identifierIterator.hasNext()) {
                                    SequenceIdentifier mcfSequenceIdentifier = SequenceIdentifier.getNewInstance((McfInstanceIdentifier) identifierIterator.next());
                                    // A record that is already gone throws NoSuchElementException,
                                    // which is ignored so the remaining instances are still
                                    // cleared.
                                    try {
                                        // Same class-level lock as the listener removal near the
                                        // end of this method.
                                        synchronized (ImageCaptureManager.class) {
                                            SaveImageService.removeImageProcessing(ImageCaptureManager.removeCaptureRecord(mcfSequenceIdentifier));
                                        }
                                    } catch (NoSuchElementException e) {
                                    }
                                }
                            }
                        } else {
                            // Per shot slot, the surviving instance with the highest priority
                            LinkedHashMap bestInstanceBySlot = new LinkedHashMap(1);
                            // Instances whose results were superseded by a higher priority one
                            HashSet supersededInstances = new HashSet();
                            // These counts are summed over every holder and later give each slot
                            // kind its starting index.
                            int bestShotCount = 0;
                            int compositionCount = 0;
                            int aiLlsCount = 0;
                            int aiIstCount = 0;
                            int aiCudCount = 0;
                            // Reassigned for each holder, so after the loop it reflects only the
                            // last holder visited: true when that holder had exactly one slot.
                            boolean isExclusiveSelfie = false;
                            synchronized (mcfJobHolder.mMcfRequestHolderMap) {
                                for (Map.Entry entry : (Set<Map.Entry>) mcfJobHolder.mMcfRequestHolderMap.entrySet()) {
                                    McfCaptureRequestRunnable.McfRequestHolder requestHolder = (McfCaptureRequestRunnable.McfRequestHolder) entry.getValue();
                                    ArrayList slots = new ArrayList();
                                    // A holder's slots are the shot slot of each reprocess request
                                    // followed by its soft JPEG slots; a slot present in both
                                    // lists is counted twice.
                                    slots.addAll((List) ((List) requestHolder.mReprocRequest.stream().map(request -> ((McfCaptureRequestRunnable.BracketingCaptureRequestRunnable) request).mShotSlot).collect(Collectors.toList())));
                                    slots.addAll(requestHolder.mSoftJpegRequest);
                                    isExclusiveSelfie = slots.size() == 1;
                                    Iterator slotIterator = slots.iterator();
                                    while (slotIterator.hasNext()) {
                                        Mcf.ShotSlot shotSlot = (Mcf.ShotSlot) slotIterator.next();
                                        // The first matching test wins, so each slot adds to at
                                        // most one counter.
                                        if (shotSlot.isBestShot()) {
                                            bestShotCount++;
                                        } else if (shotSlot.isComposition()) {
                                            compositionCount++;
                                        } else if (shotSlot.isAiLLS()) {
                                            aiLlsCount++;
                                        } else if (shotSlot.isAiIST()) {
                                            aiIstCount++;
                                        } else if (shotSlot.isAiCUD()) {
                                            aiCudCount++;
                                        }
                                        Pair pair = (Pair) bestInstanceBySlot.get(shotSlot);
                                        // Failed holders still add to the counters but never
                                        // compete for a slot. Ties go to the later holder:
                                        // priorities A=2 then B=2 for one slot make B the winner
                                        // and A superseded, and a third holder C=1 is superseded
                                        // straight away.
                                        if (!McfCaptureRequestRunnable.hasInstanceFailed(requestHolder)) {
                                            if (pair == null) {
                                                bestInstanceBySlot.put(shotSlot, new Pair(requestHolder.mPriority, (McfInstanceIdentifier) entry.getKey()));
                                            } else if (requestHolder.mPriority >= ((Integer) pair.first).intValue()) {
                                                supersededInstances.add((McfInstanceIdentifier) pair.second);
                                                bestInstanceBySlot.put(shotSlot, new Pair(requestHolder.mPriority, (McfInstanceIdentifier) entry.getKey()));
                                            } else {
                                                supersededInstances.add((McfInstanceIdentifier) entry.getKey());
                                            }
                                        }
                                    }
                                }
                            }
                            // Any best-shot or composition slot makes the group alternate; AI
                            // slots do so only when the capture is not an exclusive selfie, so a
                            // single holder with one AI_LLS slot is not alternate.
                            boolean isAlternateShot = ((bestShotCount > 0 || compositionCount > 0 || (aiLlsCount > 0 && !isExclusiveSelfie)) || (aiIstCount > 0 && !isExclusiveSelfie)) || (aiCudCount > 0 && !isExclusiveSelfie);
                            // Non-alternate records get an empty UUID; every record of an
                            // alternate group shares one random UUID.
                            String uuid = "";
                            if (isAlternateShot) {
                                String burstSuffix = BurstShotFileUtils.FORMAT_BURST_SUFFIX;
                                uuid = UUID.randomUUID().toString();
                            }
                            // Each slot kind numbers its shots starting from its own offset
                            int aiLlsIndex = bestShotCount + compositionCount;
                            int aiIstIndex = aiLlsIndex + aiLlsCount;
                            int aiCudIndex = aiIstIndex + aiIstCount;
                            int otherIndex = aiCudIndex + aiCudCount;
                            // With a composition winner, entries are sorted by slot int value;
                            // otherwise they keep the order in which slots first won.
                            boolean containsKey = bestInstanceBySlot.containsKey(Mcf.ShotSlot.COMPOSITION);
                            LinkedList slotEntries = new LinkedList(bestInstanceBySlot.entrySet());
                            if (containsKey) {
                                slotEntries.sort(Comparator.comparingInt(slotEntry -> ((Mcf.ShotSlot) ((Map.Entry) slotEntry).getKey()).getMIntValue()));
                            }
                            Iterator entryIterator = slotEntries.iterator();
                            // Best shots number from compositionCount. Example: 2 best shots, 1
                            // composition and 1 AI_LLS give best shots 1 and 2, AI_LLS 3, and
                            // otherIndex 4 for the composition slot; a default slot takes 0
                            // because a composition slot is present.
                            int bestShotIndex = compositionCount;
                            int defaultIndex = 0;
                            while (entryIterator.hasNext()) {
                                Map.Entry slotEntry = (Map.Entry) entryIterator.next();
                                // The record belongs to the winning instance stored in the pair's
                                // second element.
                                ImageCaptureRecord captureRecord = ImageCaptureManager.getCaptureRecord(SequenceIdentifier.getNewInstance((McfInstanceIdentifier) ((Pair) slotEntry.getValue()).second));
                                Mcf.ShotSlot slot = (Mcf.ShotSlot) slotEntry.getKey();
                                boolean isBestShot = slot.isBestShot();
                                boolean isAiLLS = slot.isAiLLS();
                                boolean isAiIST = slot.isAiIST();
                                boolean isAiCUD = slot.isAiCUD();
                                boolean isDefault = slot.isDefault();
                                // For an exclusive selfie the AI slot becomes DEFAULT and the AI
                                // kind is kept in the snap type; the isAi flags still hold the
                                // original slot, which sends these records to the final else
                                // branch.
                                if (isExclusiveSelfie && isAiLLS) {
                                    slot = Mcf.ShotSlot.DEFAULT;
                                    captureRecord.mShotSlot = slot;
                                    captureRecord.mSnapType = CapturedImageMediaData.SnapType.AI_LLS;
                                }
                                if (isExclusiveSelfie && isAiIST) {
                                    slot = Mcf.ShotSlot.DEFAULT;
                                    captureRecord.mShotSlot = slot;
                                    captureRecord.mSnapType = CapturedImageMediaData.SnapType.AI_IST;
                                }
                                if (isExclusiveSelfie && isAiCUD) {
                                    slot = Mcf.ShotSlot.DEFAULT;
                                    captureRecord.mShotSlot = slot;
                                    captureRecord.mSnapType = CapturedImageMediaData.SnapType.AI_CUD;
                                }
                                captureRecord.mShotBundle.putBoolean("ALTERNATE_SHOT", isAlternateShot);
                                captureRecord.mShotBundle.putString("UUID", uuid);
                                int index;
                                // Default slots count from 0 only when a composition slot won;
                                // without one they take the next otherIndex.
                                if (containsKey && isDefault) {
                                    index = defaultIndex++;
                                } else if (isBestShot) {
                                    index = bestShotIndex++;
                                } else if (isAiLLS && !isExclusiveSelfie) {
                                    index = aiLlsIndex++;
                                } else if (isAiIST && !isExclusiveSelfie) {
                                    index = aiIstIndex++;
                                } else if (isAiCUD && !isExclusiveSelfie) {
                                    index = aiCudIndex++;
                                } else {
                                    if (compositionCount > 0) {
                                        captureRecord.mMetaData.putBoolean("ANALYTICS_COMPOSITION_TRIGGERED", true);
                                    }
                                    index = otherIndex++;
                                }
                                // The key uses the possibly rewritten slot, so an exclusive selfie
                                // stores its index under the DEFAULT name.
                                captureRecord.mShotBundle.putInt("alternate_shot_index_" + slot.name(), index);
                                // For low light the solid time is the stored timestamp minus the
                                // job's start time, for example 1500 - 1200 = 300; removing the
                                // entry means each seq id is reported once.
                                if (captureRecord.mSceneMode == Mcf.SceneMode.LOW_LIGHT) {
                                    PhotoSolidDataManager photoSolidDataManager = CameraApp.sInstance.getAnalytics().mPhotoSolidDataManager;
                                    long startTime = mcfJobHolder.mStartTime;
                                    photoSolidDataManager.getClass();
                                    int seqId = captureRecord.mSeqId.mSeqId;
                                    if (photoSolidDataManager.mSolidTimestamps.containsKey(Integer.valueOf(seqId))) {
                                        Object solidTimestamp = photoSolidDataManager.mSolidTimestamps.remove(Integer.valueOf(seqId));
                                        if (!Objects.isNull(solidTimestamp)) {
                                            // The stored value is parsed from its string form, so
                                            // it must print as a plain long.
                                            long solidTime = Long.parseLong(String.valueOf(solidTimestamp));
                                            captureRecord.mMetaData.putLong("ANALYTICS_PHOTO_SOLID_TIME", solidTime - startTime);
                                        }
                                    }
                                }
                                // Both flags follow the job's isBgBound; in-foreground also
                                // requires SUPPORT_BG_SERVICE_SAME_PROCESS.
                                boolean isBgBound = mcfJobHolder.isBgBound;
                                captureRecord.mIsBgProcessRequire = isBgBound;
                                captureRecord.mIsBgProcessInForeground = isBgBound && FeaturesUtil.SUPPORT_BG_SERVICE_SAME_PROCESS;
                                ImageCaptureManager.processCapture(captureRecord, slot);
                                // In post-capture review, MCF_PROCESSING is cleared after each
                                // processed record.
                                if (SettingsHelper.isPostCaptureReview()) {
                                    runnable.mFsmContext.getBundle(FsmContext.BundleType.SESSION).putBoolean("MCF_PROCESSING", false);
                                }
                            }
                            // Superseded records are removed only after all winners were
                            // processed; a record already gone is ignored.
                            Iterator supersededIterator = supersededInstances.iterator();
                            while (supersededIterator.hasNext()) {
                                SequenceIdentifier supersededIdentifier = SequenceIdentifier.getNewInstance((McfInstanceIdentifier) supersededIterator.next());
                                try {
                                    ImageCaptureManager.removeCaptureRecord(supersededIdentifier);
                                } catch (NoSuchElementException e) {
                                }
                            }
                        }
                        // Removing the job by root seq id makes later messages for this sequence
                        // find no job and return.
                        runnable.mMcfJobHolderMap.remove(Integer.valueOf(mcfJobHolder.mRootRecord.mSeqId.mSeqId));
                        runnable.getMcfStateMachine().onJobCompleted(mcfJobHolder.mRootRecord.mSeqId.mSeqId);
                        runnable.mFsmContext.mHandler.post(new McfCaptureRequestRunnableReprocTask(runnable, 0));
                        if (!SettingsHelper.supportShutterAnimationUIForPortraitMode()) {
                            runnable.checkCaptureComplete(mcfJobHolder);
                        }
                        // When the last job finishes, the JPEG listener is unregistered under the
                        // ImageCaptureManager lock, queued background messages for this root
                        // sequence are dropped, and the runnable leaves the cancel set.
                        if (runnable.mMcfJobHolderMap.size() == 0) {
                            McfCaptureRequestRunnableJpegImageListener captureQueueListener = runnable.mCaptureQueueListener;
                            synchronized (ImageCaptureManager.class) {
                                ImageCaptureManager.LazyLoader.INSTANCE.mCaptureListeners.remove(captureQueueListener);
                            }
                            Handler bgHandler = runnable.getBgHandler();
                            if (bgHandler != null) {
                                bgHandler.removeMessages(McfCaptureRequestRunnable.getHandlerMessageId(mcfJobHolder.mRootRecord.mSeqId));
                            }
                            runnable.getMcfStateMachine().mCancelSet.remove(runnable);
                        }
                        // Elapsed milliseconds since the job started, measured with
                        // elapsedRealtime so clock changes do not skew it.
                        Log.i("McfCaptureRequestRunnable", "Capture time:" + (SystemClock.elapsedRealtime() - mcfJobHolder.mStartTime) + " sceneMode:" + mcfJobHolder.mRootRecord.mSceneMode);
                        return;
                    }
                    return;
                }
                return;
            }
            Map shotTimeoutCallbacks = McfCaptureRequestRunnable.sShotTimeoutCallbacks;
            Log.w("McfCaptureRequestRunnable", "Missing McfCaptureRequestRunnable object");
            return;
        }
        Map shotTimeoutCallbacks = McfCaptureRequestRunnable.sShotTimeoutCallbacks;
        Log.w("McfCaptureRequestRunnable", "Message obj is not a SequenceIdentifier " + message);
        super.handleMessage(message);
    }

    /**
     * Runs on the state machine's handler once every request of the job has failed: clears the
     * MCF processing flags, tells the user unless the backup image was kept, and sends
     * CAPTURE_FAILED with the failing sequence id.
     */
    private static void sendCaptureFailed(McfCaptureRequestRunnable runnable,
            McfCaptureRequestRunnable.McfJobHolder holder, SequenceIdentifier identifier) {
        runnable.mFsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).remove("SEQ_ID");
        runnable.mFsmContext.getBundle(FsmContext.BundleType.SESSION).putBoolean("MCF_PROCESSING", false);
        // A true result from removeImageProcessing marks the backup image as saved, which
        // suppresses the failure toast below.
        if (SaveImageService.removeImageProcessing(holder.mRootRecord)) {
            holder.mRootRecord.mBackupImageSaved = true;
        }
        // Without a backup the user sees a failure toast; with one, a toast appears only in
        // stability debug builds.
        if (!holder.mRootRecord.mBackupImageSaved) {
            showToast(R.string.capture_failure);
        } else if (Util.STABILITY_DEBUG) {
            showToast(R.string.capture_failure_backup_saved);
        }
        // SEQ_ID is removed above and re-added here with the failing identifier, so the
        // CAPTURE_FAILED trigger always carries this capture's id, or null.
        Bundle bundle = runnable.mFsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT);
        bundle.putParcelable("SEQ_ID", identifier);
        runnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CAPTURE_FAILED, bundle, false));
    }

    /**
     * Shows a centered toast that ignores visibility rules, delivered through the shared Notifier.
     */
    private static void showToast(int text) {
        ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(text);
        builder.mAlignment = ToastUIComponent.Align.CENTER;
        builder.mIgnoreVisibilityRules = true;
        Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
    }
}
