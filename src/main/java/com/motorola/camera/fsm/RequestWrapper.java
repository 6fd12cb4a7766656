/*
 * Pairs a CaptureRequest.Builder with its request id, template, camera type and camera id. The
 * camera type is resolved once at construction from SettingsManager and SettingsHelper, so later
 * mode changes do not update it, while mCameraId, mBuilder and the flags can still be written.
 */
package com.motorola.camera.fsm;

import android.hardware.camera2.CaptureRequest;

import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

public final class RequestWrapper {
  /**
   * Null until assigned, since neither constructor sets it.
   */
  public CaptureRequest.Builder mBuilder;
  public boolean mActive;
  public String mCameraId;
  public boolean mFromMcf;
  public boolean mMcfFinalReproc;
  public final int mId;
  public final CameraType mCameraType;
  public final int mTemplate;
  public final boolean mIsMaster;

  /**
   * mCameraId is looked up from the camera type that getCameraType picks for master or non-master.
   */
  public RequestWrapper(int id, int template, boolean master) {
    mId = id;
    mTemplate = template;
    mIsMaster = master;
    mActive = false;
    mCameraType = getCameraType(master);
    mCameraId = SettingsManager.getCameraId(mCameraType);
  }

  /**
   * Offline reprocessing wrapper with fixed id 4 and template 2, always master, whose type is
   * derived from the given camera id.
   */
  public RequestWrapper(String cameraId) {
    mId = 4;
    mTemplate = 2;
    mIsMaster = true;
    mActive = false;
    mCameraType = SettingsManager.getOfflineReprocCameraType(cameraId);
    mCameraId = cameraId;
  }

  /**
   * In dual-capture mode the main camera is the rear master, and the other is the rear slave when
   * the group is RR, otherwise the front camera; outside that mode, main and other map to the
   * current camera and its slave.
   */
  public static CameraType getCameraType(boolean isMain) {
    CameraType type;
    if (SettingsHelper.isDualCaptureMode()) {
      if (isMain) {
        type = SettingsManager.getDualCaptureRearMasterCameraType();
      } else if (SettingsManager.isDualCaptureCameraGroupRR()) {
        type = SettingsManager.getDualCaptureRearSlaveCameraType();
      } else {
        type = SettingsManager.getDualCaptureFrontCameraType();
      }
    } else if (isMain) {
      type = SettingsManager.getCurrentCameraType();
    } else {
      type = SettingsManager.getCurrentSlaveCameraType();
    }

    return type;
  }

  @Override
  public final String toString() {
    return "RequestWrapper{id:"
            + mId
            + " template:"
            + mTemplate
            + " builder:"
            + mBuilder
            + " master:"
            + mIsMaster
            + " cameraId:"
            + mCameraId
            + "}";
  }
}
