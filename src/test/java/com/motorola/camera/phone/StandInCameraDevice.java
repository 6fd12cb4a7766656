/*
 * Replaces CameraDeviceImpl's createConstrainedHighSpeedCaptureSession so it builds the
 * framework's constrained high-speed session directly. It also replaces that session's
 * createHighSpeedRequestList so each request goes through as itself. The session gets the device's
 * own characteristics and an executor that posts to the caller's handler. Its inner regular
 * session is handled by StandInCaptureSession.
 */
package com.motorola.camera.phone;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraConstrainedHighSpeedCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The stand-in phone's camera device (host part): Robolectric's camera device opens regular sessions only, and the
 * framework's constrained high-speed session (slow motion's) asks the camera service to configure its streams. This
 * device opens that session at once as configured; its inner regular session is a {@link StandInCaptureSession},
 * which answers the requests.
 */
@Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
public class StandInCameraDevice extends ShadowCameraDeviceImpl {
    @RealObject private CameraDeviceImpl mDevice;

    @Implementation
    protected void createConstrainedHighSpeedCaptureSession(List<Surface> outputs,
            CameraCaptureSession.StateCallback callback, Handler handler) {
        // Throws before anything is built if the device is already closed or in error.
        checkIfCameraClosedOrInError();
        // A null handler means the calling thread's looper, which differs from
        // StandInCaptureSession's fallback to the main looper.
        Handler h = handler != null ? handler : new Handler(Looper.myLooper());
        Executor executor = h::post;
        // The device's own characteristics, read by reflection because the field is private.
        CameraCharacteristics characteristics = ReflectionHelpers.getField(mDevice, "mCharacteristics");
        // The arguments are the session id, the callback and its executor, the device and its
        // executor, a configure-success flag and the characteristics. The same executor fills both
        // executor slots, so all session callbacks run on that handler's thread. Passing true
        // makes the session report a successful configuration. The constructed object is not kept
        // here.
        ReflectionHelpers.callConstructor(CameraConstrainedHighSpeedCaptureSessionImpl.class,
                ClassParameter.from(int.class, 0), ClassParameter.from(CameraCaptureSession.StateCallback.class, callback),
                ClassParameter.from(Executor.class, executor), ClassParameter.from(CameraDeviceImpl.class, mDevice),
                ClassParameter.from(Executor.class, executor), ClassParameter.from(boolean.class, true),
                ClassParameter.from(CameraCharacteristics.class, characteristics));
    }

    /**
     * The constrained high-speed session's request list: the framework splits a request into a batch by the sizes of
     * its target surfaces, which it asks of the phone's graphics natives. This hands the request back as a list of
     * one, marked as a high-speed list's, so the session takes it.
     */
    @Implements(value = CameraConstrainedHighSpeedCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class StandInHighSpeedSession {
        @Implementation
        protected List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) {
            // The flag is written on the caller's request object itself, so the very request the
            // app holds is marked.
            ReflectionHelpers.setField(request, "mIsPartOfCHSRequestList", true);
            return Collections.singletonList(request);
        }
    }
}
