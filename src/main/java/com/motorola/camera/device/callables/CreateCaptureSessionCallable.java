/*
 * Starts asynchronous creation of a camera2 capture session for one camera and reports only
 * whether the create call was issued. call() looks up the open CameraDevice, starts the
 * HAL_CREATE_SESSION KPI record and picks one of four session APIs from the flags and the optional
 * reprocess input. The session itself arrives later through mStateListener, a SessionStateCallback
 * that reads this object's fields and ends that KPI record. Listener callbacks go through
 * postCallbackWithListener, which holds the session listener only weakly.
 */
package com.motorola.camera.device.callables;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Handler;
import android.util.Log;


import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.exception.CameraInfoNotFoundException;
import com.motorola.camera.device.exception.CameraNotOpenException;
import com.motorola.camera.fsm.camera.states.runnables.CreateCaptureSessionRunnable;
import com.motorola.camera.panorama.PanoCallableReturn;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.shared.MotSysTrace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

public final class CreateCaptureSessionCallable extends CameraCallable {
    public final boolean mIsHighSpeedVideo;
    public final List mOutputConfigurations;
    /**
     * Held weakly so this callable does not keep the listener alive; once it is collected,
     * postCallbackWithListener logs and drops each callback.
     */
    public final WeakReference mCreateCaptureSessionListener;
    public final InputConfiguration mReprocInputConfig;
    public final CaptureRequest mCaptureRequest;
    public final McfPreviewConfig mMcfPreviewConfig;
    /**
     * When true, every option goes into one SessionConfiguration; when false, call() falls back to
     * the separate reprocessable, high-speed or regular create methods.
     */
    public final boolean mSessionConfigurationRequired;
    /**
     * Taken from the aeTriggerHandler argument; session state callbacks run on this handler, not
     * on the callback handler passed to the superclass.
     */
    public final Handler mHandler;
    public final CreateCaptureSessionCallableListener mMcfOnNotifyListener;
    public final SessionStateCallback mStateListener;

    /**
     * Runs the consumer with the session listener on the callback handler, if the listener is still alive.
     */
    void postCallbackWithListener(final Consumer<CreateCaptureSessionListener> listenerConsumer) {
        final CreateCaptureSessionListener listener = (CreateCaptureSessionListener) mCreateCaptureSessionListener.get();

        if (listener != null)
        {
            postCallback(() -> listenerConsumer.accept(listener));
        } else
        {
            Log.w("CreateCaptureSessionCallable", "null listener, unable to run " + listenerConsumer);
        }
    }

    public CreateCaptureSessionCallable(final String callingId,
                                        final CaptureRequest captureRequest,
                                        final ArrayList outputConfigurations,
                                        final CreateCaptureSessionRunnable.CreateCaptureSessionCameraListener listener,
                                        final CreateCaptureSessionListener createCaptureSessionListener,
                                        final Handler callbackHandler,
                                        final Handler aeTriggerHandler,
                                        final McfPreviewConfig mcfPreviewConfig,
                                        final InputConfiguration reprocInputConfig,
                                        final boolean isHighSpeedVideo,
                                        final boolean sessionConfigurationRequired)
    {
        super(callingId, listener, callbackHandler);

        // SessionStateCallback only stores this reference in its constructor, so it reads the
        // fields below only when session callbacks arrive, after construction has finished.
        mStateListener = new SessionStateCallback(this);
        mMcfOnNotifyListener = new CreateCaptureSessionCallableListener(this);
        mCreateCaptureSessionListener = new WeakReference(createCaptureSessionListener);

        mOutputConfigurations = outputConfigurations;
        mHandler = aeTriggerHandler;
        mMcfPreviewConfig = mcfPreviewConfig;
        mReprocInputConfig = reprocInputConfig;
        mIsHighSpeedVideo = isHighSpeedVideo;
        mCaptureRequest = captureRequest;
        mSessionConfigurationRequired = sessionConfigurationRequired;
    }

    @Override
    public final PanoCallableReturn call()
    {
        try
        {
            // getCameraInfo may throw CameraInfoNotFoundException, and a null device raises
            // CameraNotOpenException; both are caught below and returned as the result instead of
            // being thrown to the caller.
            CameraDevice cameraDevice = getCameraData().getCameraInfo(mCameraId).mCameraDevice;
            if (cameraDevice == null) {
                throw new CameraNotOpenException();
            } else {
                MotSysTrace.beginAsync("CreateSession");
                if (Util.KPI) {
                    CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_CREATE_SESSION);
                }

                // Without a SessionConfiguration, a reprocess input takes precedence over
                // high-speed video, and these older calls receive the flattened list from
                // getSurfaces(), so no other OutputConfiguration settings reach them.
                if (mSessionConfigurationRequired)
                {
                    // Example: high-speed video with isMtkSmvrMode() false gives
                    // SESSION_HIGH_SPEED; with it true the session is regular even for high-speed
                    // video.
                    boolean isInvalid = this.mIsHighSpeedVideo && !SettingsHelper.isMtkSmvrMode();
                    final int sessionType = isInvalid ? SessionConfiguration.SESSION_HIGH_SPEED : SessionConfiguration.SESSION_REGULAR;

                    final SessionConfiguration sessionConfig = new SessionConfiguration(sessionType,
                            mOutputConfigurations,
                            mHandler::post,
                            mStateListener);

                    // Reprocess input and session parameters are optional; null leaves each unset
                    // on the configuration.
                    if (mReprocInputConfig != null)
                        sessionConfig.setInputConfiguration(mReprocInputConfig);

                    if (mCaptureRequest != null)
                        sessionConfig.setSessionParameters(mCaptureRequest);

                    cameraDevice.createCaptureSession(sessionConfig);
                }
                else if (mReprocInputConfig != null)
                    cameraDevice.createReprocessableCaptureSession(mReprocInputConfig, getSurfaces(), mStateListener, mHandler);
                else if (mIsHighSpeedVideo)
                    cameraDevice.createConstrainedHighSpeedCaptureSession(getSurfaces(), mStateListener, mHandler);
                else
                    cameraDevice.createCaptureSession(getSurfaces(), mStateListener, mHandler);
            }
        } catch (CameraAccessException
                | UnsupportedOperationException
                | IllegalArgumentException
                | CameraInfoNotFoundException
                | CameraNotOpenException
                | SecurityException e)
        {
            return new PanoCallableReturn(e);
        }

        // A null payload means only that the create call was issued; whether configuration
        // succeeds is reported later through SessionStateCallback.
        return new PanoCallableReturn((Object) null);
    }

    public final ArrayList getSurfaces()
    {
        final ArrayList surfaces = new ArrayList();
        // Concatenates the surfaces of every output configuration in list order and keeps
        // duplicates; an empty configuration list gives an empty result.
        for (final Iterator it = mOutputConfigurations.iterator(); it.hasNext();)
        {
            final OutputConfiguration outputConfig = (OutputConfiguration) it.next();
            surfaces.addAll(outputConfig.getSurfaces());
        }

        return surfaces;
    }

    @Override
    public final String getTag()
    {
        return "CreateCaptureSessionCallable";
    }
}
