package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.Mcf$ProgressType;
import com.motorola.camera.mcf.McfInstanceIdentifier;
import com.motorola.camera.saving.ImageCaptureManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Aggregate view over every MCF instance of one job; each "all" flag starts true and can only be
 * cleared, while normalFramesCollected starts false and can only be set.
 */
public final class McfCaptureRequestRunnable$RunnablesStatus {
    public boolean allCollectionDone = true;
    public boolean allComplete = true;
    public boolean allFailed = true;
    public boolean allJpegsReceived = true;
    public boolean normalFramesCollected = false;
    public boolean allMetadataCollected = true;
    public boolean noOnDemandRequests = true;

    public McfCaptureRequestRunnable$RunnablesStatus(
            McfCaptureRequestRunnable mcfCaptureRequestRunnable,
            McfCaptureRequestRunnable$McfJobHolder mcfJobHolder) {
        Map<McfInstanceIdentifier, McfCaptureRequestRunnable$McfRequestHolder> requestHolderMap =
                mcfJobHolder.mMcfRequestHolderMap;
        // Holds the map's lock so the flags come from one consistent pass over the instances.
        synchronized (requestHolderMap) {
            for (Map.Entry<McfInstanceIdentifier, McfCaptureRequestRunnable$McfRequestHolder> entry :
                    requestHolderMap.entrySet()) {
                McfCaptureRequestRunnable$McfRequestHolder value = entry.getValue();
                boolean hasInstanceFailed =
                        McfCaptureRequestRunnable.hasInstanceFailed(value);
                McfCaptureRequestRunnable$RunnablesStatus runnablesStatus = this;
                // Failed instances that never created a request are left out of the status.
                if (hasInstanceFailed && value.mCreateRequestList.isEmpty()) {
                    continue;
                }
                // A failed instance that did create requests has its capture record dropped; a
                // missing record is ignored.
                if (hasInstanceFailed && !value.mCreateRequestList.isEmpty()) {
                    SequenceIdentifier newInstance =
                            SequenceIdentifier.getNewInstance(entry.getKey());
                    try {
                        ImageCaptureManager.removeCaptureRecord(newInstance);
                    } catch (NoSuchElementException ignored) {
                    }
                }
                ArrayList progressTypes = value.mProgressTypeArray;
                // Collection counts as done when the instance reported either a stopped or a
                // failed frame collection.
                boolean contains =
                        progressTypes.contains(Mcf$ProgressType.FRAME_COLLECTION_STOPPED)
                                || progressTypes.contains(
                                        Mcf$ProgressType.FRAME_COLLECTION_FAILURE);
                if (runnablesStatus.allCollectionDone) {
                    runnablesStatus.allCollectionDone = contains;
                }
                if (runnablesStatus.noOnDemandRequests) {
                    runnablesStatus.noOnDemandRequests = value.mFullFrameRequest.isEmpty();
                }
                if (runnablesStatus.allMetadataCollected) {
                    CopyOnWriteArrayList<
                                    McfCaptureRequestRunnable$BracketingCaptureRequestRunnable>
                            fullFrameRequests = value.mFullFrameRequest;
                    Iterator<
                                    McfCaptureRequestRunnable$BracketingCaptureRequestRunnable>
                            it = fullFrameRequests.iterator();
                    // Starts false for an empty list, so an instance with no full-frame requests
                    // only passes when its collection is done.
                    boolean allRequestsComplete = !fullFrameRequests.isEmpty();
                    while (it.hasNext()) {
                        McfCaptureRequestRunnable$BracketingCaptureRequestRunnable
                                bracketingCaptureRequestRunnable = it.next();
                        // Once one request is not both running and complete, the result stays
                        // false for the rest of the list.
                        if (allRequestsComplete
                                && bracketingCaptureRequestRunnable.mIsRunning
                                && bracketingCaptureRequestRunnable.mIsComplete) {
                            allRequestsComplete = true;
                        } else {
                            allRequestsComplete = false;
                        }
                    }
                    runnablesStatus.allMetadataCollected = allRequestsComplete || contains;
                }
                if (runnablesStatus.allFailed) {
                    runnablesStatus.allFailed =
                            McfCaptureRequestRunnable.hasInstanceFailed(value);
                }
                if (runnablesStatus.allComplete) {
                    runnablesStatus.allComplete =
                            mcfCaptureRequestRunnable.hasInstanceCompleted(value);
                }
                // A failed instance counts as having its JPEG, so failures do not hold this flag
                // false.
                if (runnablesStatus.allJpegsReceived) {
                    runnablesStatus.allJpegsReceived =
                            value.mJpegReceived
                                    || McfCaptureRequestRunnable.hasInstanceFailed(value);
                }
                boolean previouslyCollected = runnablesStatus.normalFramesCollected;
                Mcf.InstanceType instanceType = Mcf.InstanceType.NORMAL;
                Mcf.InstanceType valueInstanceType = value.mInstanceType;
                boolean normalCollected = false;
                // Only NORMAL and FALL_BACK instances can set normalFramesCollected; one such
                // instance with collection done is enough.
                if (instanceType == valueInstanceType
                        || Mcf.InstanceType.FALL_BACK == valueInstanceType) {
                    ArrayList normalProgressTypes = value.mProgressTypeArray;
                    if (normalProgressTypes.contains(Mcf$ProgressType.FRAME_COLLECTION_STOPPED)
                            || normalProgressTypes.contains(
                                    Mcf$ProgressType.FRAME_COLLECTION_FAILURE)) {
                        normalCollected = true;
                    } else {
                        normalCollected = false;
                    }
                }
                // OR with the earlier value, so a later instance cannot clear a flag set by an
                // earlier one.
                runnablesStatus.normalFramesCollected = previouslyCollected | normalCollected;
            }
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb =
                new StringBuilder("RunnablesStatus{allCollectionDone=");
        sb.append(this.allCollectionDone);
        sb.append(", allComplete=");
        sb.append(this.allComplete);
        sb.append(", allFailed=");
        sb.append(this.allFailed);
        sb.append(", allJpegsReceived=");
        sb.append(this.allJpegsReceived);
        sb.append(", normalFramesCollected=");
        sb.append(this.normalFramesCollected);
        sb.append(", allMetadataCollected=");
        sb.append(this.allMetadataCollected);
        sb.append(", noOnDemandRequests=");
        sb.append(this.noOnDemandRequests);
        sb.append('}');
        return sb.toString();
    }
}
