/*
 * Either clears a whole context bundle or applies a review decision to a captured shot, chosen by
 * classId. With classId 0, mBundleType is the BundleType to clear and mPost decides whether
 * clearing is posted to the handler. With classId 1, mBundleType holds a ReviewResultListener and
 * mPost means "accepted". The decision is written onto every capture record in the shot's
 * sequence, which then starts processing. Then REVIEW_COMPLETE is sent, except in service mode on
 * acceptance.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.ReviewResultListener;
import com.motorola.camera.mcf.McfTask;
import com.motorola.camera.saving.CaptureHolder;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.SettingsHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class ClearBundleRunnable extends CameraRunnable {
    /**
     * Shared slot: a BundleType for classId 0, a ReviewResultListener for classId 1.
     */
    public final Object mBundleType;
    public final boolean mPost;
    public int classId;

    public ClearBundleRunnable(FsmContext.BundleType bundleType) {
        this(bundleType, false);
    }

    /**
     * Review constructor; the listener is built around this runnable.
     */
    public ClearBundleRunnable(boolean analyticsPost) {
        this.classId = 1;
        this.mBundleType = new ReviewResultListener(this);
        this.mPost = analyticsPost;
    }

    /**
     * The int argument is ignored.
     */
    public ClearBundleRunnable(boolean analyticsPost, int i) {
        this(analyticsPost);
    }

    public ClearBundleRunnable(FsmContext.BundleType type, boolean post) {
        this.classId = 0;
        this.mBundleType = type;
        this.mPost = post;
    }

    @Override
    public void run(StateKey state, FsmContext context, Object payload) {
        switch (this.classId) {
            case 0:
                super.run(state, context, payload);
                if (!this.mPost) {
                    this.mFsmContext.clearBundle((FsmContext.BundleType) this.mBundleType);
                    return;
                } else {
                    // Instead of clearing now, posts a McfTask built with this runnable onto the
                    // context handler.
                    context.mHandler.post(new McfTask(this, 5));
                    return;
                }
            default:
                super.run(state, context, payload);
                // The SINGLE_SHOT bundle gets the decision and supplies the root SEQ_ID used to
                // find the whole sequence.
                Bundle bundle = context.getBundle(FsmContext.BundleType.SINGLE_SHOT);
                bundle.putBoolean("REVIEW_ACCEPT", this.mPost);
                SequenceIdentifier seqId = (SequenceIdentifier) bundle.getParcelable("SEQ_ID");
                ReviewResultListener resultListener = (ReviewResultListener) this.mBundleType;
                ArrayList<SequenceIdentifier> seqIds = ImageCaptureManager.getSequenceListForRoot(seqId);
                // An empty sequence for the root is treated as an invalid capture and throws.
                if (seqIds.size() <= 0) {
                    throw new RuntimeException("save failed for invalid capture!");
                }
                Iterator<SequenceIdentifier> it = seqIds.iterator();
                while (it.hasNext()) {
                    SequenceIdentifier presetSeqId = it.next();
                    boolean accept = this.mPost;
                    // The record lookup, update and processing call for each id happen under the
                    // ImageCaptureManager class lock.
                    synchronized (ImageCaptureManager.class) {
                        ImageCaptureRecord target = (ImageCaptureRecord) ImageCaptureManager.LazyLoader.INSTANCE.mCaptureRecordMap.get(presetSeqId);
                        // A missing record throws mid-loop, leaving ids earlier in the list
                        // already updated.
                        if (target == null) {
                            throw new RuntimeException("Setting result on invalid capture!");
                        }
                        target.mShotBundle.putBoolean("REVIEW_ACCEPT", accept);
                        CaptureHolder holder = ImageCaptureManager.getCaptureHolderForSeqId(presetSeqId);
                        // The listener is held weakly, so the record does not keep it alive.
                        target.mSetResultListener = new WeakReference(resultListener);
                        // A capture with a holder is checked for processing; otherwise the record
                        // is processed directly with its own shot slot.
                        if (holder != null) {
                            ImageCaptureManager.checkForProcessing(holder);
                        } else {
                            ImageCaptureManager.processCapture(target, target.mShotSlot);
                        }
                    }
                }
                // In service mode SHOULD_EXIT mirrors the decision, and REVIEW_COMPLETE is sent
                // only on rejection. For example, accept=true sets SHOULD_EXIT true and sends no
                // trigger. Outside service mode the trigger is always sent.
                if (SettingsHelper.isServiceMode()) {
                    context.getBundle(FsmContext.BundleType.SESSION).putBoolean("SHOULD_EXIT", this.mPost);
                    if (!this.mPost) {
                        this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.REVIEW_COMPLETE));
                        return;
                    }
                    return;
                }
                this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.REVIEW_COMPLETE));
                return;
        }
    }
}
