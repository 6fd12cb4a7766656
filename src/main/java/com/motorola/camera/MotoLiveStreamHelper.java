/*
 * Builds an explicit Intent with the live-stream create action, aimed at that package. Unless
 * omitCamera is set, it adds a camera code derived from the current camera settings.
 */
package com.motorola.camera;

import android.content.Intent;

import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

public final class MotoLiveStreamHelper
{
  public static Intent createMotoLiveStreamIntent(boolean omitCamera)
  {
    Intent localIntent = new Intent().setAction("com.motorola.livestream.intent.ACTION_CREATE_LIVE_STREAM").setPackage("com.motorola.livestream");
    if (!omitCamera)
    {
      String str = "com.motorola.livestream.intent.EXTRA_CAMERA";
      // 0 = back camera, 1 = main front camera, 2 = any other camera
      int camera;
      // The back-camera check comes first, so only a non-back camera is compared against
      // FRONT_MAIN.
      if (SettingsHelper.isCurrentBackCamera())
        camera = 0;
      else if (SettingsManager.getCurrentCameraType() == CameraType.FRONT_MAIN)
        camera = 1;
      else
        camera = 2;
      localIntent.putExtra(str, camera);
    }
    return localIntent;
  }
}
