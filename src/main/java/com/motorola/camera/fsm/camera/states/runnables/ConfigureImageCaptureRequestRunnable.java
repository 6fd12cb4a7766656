/*
 * Prepares still capture requests for single, multi and panorama shots. It sets JPEG orientation
 * on each capture builder and builds an ImageCaptureRecord carrying focus, scan and long-exposure
 * details. The record is registered with ImageCaptureManager and its SEQ_ID is stored in the shot
 * bundle, and after the mode has configured the builders each one is tagged with that id.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.SystemClock;

import com.motorola.camera.BurstShotFileUtils;
import com.motorola.camera.CameraApp;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.SettingsHelper;

import java.util.ArrayList;
import java.util.UUID;

import com.motorola.camera.fsm.camera.LongExposureCapture;

public class ConfigureImageCaptureRequestRunnable extends ConfigureCaptureRequestRunnable
{
    /**
     * Picks the FSM bundle that holds this shot's state; it is null for shot types other than the
     * three handled.
     */
    public final FsmContext.BundleType mBundleType;

    public ConfigureImageCaptureRequestRunnable(final ShotType shotType)
    {
        super(shotType);
        switch (shotType)
        {
            case SINGLE:
                mBundleType = FsmContext.BundleType.SINGLE_SHOT;
                break;
            case MULTI:
                mBundleType = FsmContext.BundleType.MULTI_SHOT;
                break;
            case PANORAMA:
                mBundleType = FsmContext.BundleType.PANO_SHOT;
                break;
            default:
                mBundleType = null;
                break;
        }
    }

    @Override
    public void onConfigureCaptureRequest(final FsmContext context)
    {
        final boolean cliDisplay = context.isCliDisplay();
        for (final RequestWrapper requestWrapper : context.getModeSetup()
                .mRequestBuilders
                .getCaptureBuilders())
        {
            // The orientation is set before the super call, so the mode's onSetupCaptureRequest
            // later works on builders that already hold it.
            requestWrapper.mBuilder
                    .set(CaptureRequest.JPEG_ORIENTATION,
                            Util.correctOrientationRelativeToSensor(cliDisplay));
        }
        super.onConfigureCaptureRequest(context);
    }

    @Override
    public void onCreateCaptureRecord(final FsmContext context)
    {
        // Records are created only for the three shot types that have a bundle.
        if ((ShotType.SINGLE == mShotType) || (ShotType.MULTI == mShotType)
                || (ShotType.PANORAMA == mShotType))
        {
            final Bundle shotBundle = mFsmContext.getBundle(mBundleType);

            // REVIEW_REQUIRED is true only for a single shot with post-capture review enabled;
            // multi and panorama shots always store false.
            shotBundle.putBoolean("REVIEW_REQUIRED",
                    SettingsHelper.isPostCaptureReview() && (ShotType.SINGLE == mShotType));
            if (ShotType.MULTI == mShotType)
            {
                final String burstSuffix = BurstShotFileUtils.FORMAT_BURST_SUFFIX;
                // Each multi shot gets a fresh random UUID in its bundle.
                shotBundle.putString("UUID", UUID.randomUUID().toString());
            }
            // The same sequence id goes to shot-to-shot analytics and to the record.
            final int sequenceId = getNewCaptureSequenceId();
            CameraApp.sInstance.getAnalytics().startShotToShotLogging(mShotType, sequenceId,
                    0);
            final ImageCaptureRecord record = new ImageCaptureRecord(
                    sequenceId, true, mFsmContext.getBundle(mBundleType), mShotType);
            record.populateCaptureRecord(context);
            if (shotBundle.containsKey("INITIAL_VIEWPOINT"))
            {
                shotBundle.get("INITIAL_VIEWPOINT");
            }
            // FOCUS_SUCCESS is true if passive focus is enabled and succeeded, or if the shot
            // bundle already says so (false when absent).
            record.mMetaData.putBoolean("FOCUS_SUCCESS",
                    getAutoFocusStateMachine().isPassiveFocusEnabledAndSuccessful()
                    || mFsmContext.getBundle(mBundleType).getBoolean("FOCUS_SUCCESS", false));
            record.mMetaData.putBoolean("ANALYTICS_IS_CAF", getAutoFocusStateMachine().isPassiveFocus());
            // FOCUS_TIME is copied from the shot bundle, with 0 when it was never set.
            record.mMetaData.putLong("FOCUS_TIME", mFsmContext.getBundle(mBundleType).getLong("FOCUS_TIME", 0L));
            record.populateExtendedInfo();
            // In scan mode the document size is always read from the SINGLE_SHOT bundle, whatever
            // the shot type, and is 0 when missing.
            if (SettingsHelper.isScanMode())
            {
                final Bundle singleShotBundle = mFsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT);
                final ArrayList<Integer> docPoints = SettingsHelper.getDocPoints();
                final int docWidth = singleShotBundle.getInt("DOCUMENT_WIDTH", 0);
                final int docHeight = singleShotBundle.getInt("DOCUMENT_HEIGHT", 0);
                record.mShotBundle.putInt("DOCUMENT_WIDTH", docWidth);
                record.mShotBundle.putInt("DOCUMENT_HEIGHT", docHeight);
                record.mShotBundle.putIntegerArrayList("DOCUMENT_POINTS", docPoints);
            }
            record.mIsStarTrail = LongExposureCapture.isStarTrailCapture(context);

            // Start time uses elapsedRealtime, which keeps counting through deep sleep.
            if (LongExposureCapture.isLongExposureCapture(context))
            {
                record.mLongExposureStartTime = SystemClock.elapsedRealtime();
                record.mLongExposureShutterTime = SettingsHelper.getArcLongExposureShutterSpeed();
            }

            // The record is registered before SEQ_ID is stored, and onPostConfigureCaptureRequest
            // reads SEQ_ID back to tag the builders.
            ImageCaptureManager.addCaptureRecord(record);
            shotBundle.putParcelable("SEQ_ID", record.mSeqId);
        }
    }

    @Override
    public final void onPostConfigureCaptureRequest(final FsmContext context)
    {
        for (final RequestWrapper requestWrapper : context.getModeSetup()
                .mRequestBuilders
                .getCaptureBuilders())
        {
            // The builder tag is carried by each request it builds, so capture results can be
            // matched to this record's sequence id.
            requestWrapper.mBuilder.setTag(mFsmContext.getBundle(mBundleType).getParcelable("SEQ_ID"));
        }
        super.onPostConfigureCaptureRequest(context);
    }

    public final AutoFocusStateMachine getAutoFocusStateMachine(){
        return (AutoFocusStateMachine) mFsmContext.getSubStateMachine(
                FsmContext.SubStateMachineType.AUTO_FOCUS);
    }
}
