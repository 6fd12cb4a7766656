/*
 * Encodes touch region-of-interest events as small JSON fragments and hands each one to
 * Mcf.setEvents. addRoi reports a touch point together with the sensor active array size, and
 * cancelRoi sends a flush marker. Each call builds a fresh McfParameters, so no state is shared
 * between calls.
 */
package com.motorola.camera.mcfmanagers;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;

import com.motorola.camera.SensorTime;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfParameters;
import com.motorola.camera.settings.SettingsManager;

public final class McfRoiManager {

  public static void addRoi(long timeStamp, int xPos, int yPos) {

    // The active array size is dereferenced without a check, so this characteristic must be
    // available for the current camera.
    Rect activeArraySize = SettingsManager.getCameraCharacteristic(
            CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

    McfParameters mcfParameters = new McfParameters();
    // The incoming timestamp is passed through SensorTime.convertTime, and only the converted
    // value is written.
    long timeStampBoot = SensorTime.convertTime(timeStamp);
    int xSize = activeArraySize.width();
    int ySize = activeArraySize.height();
    // A comma is written only when the parameters already hold an entry, which keeps the entries a
    // comma-separated sequence.
    if (!mcfParameters.mIsEmpty) {
      mcfParameters.mJsonString.append(',');
    }
    mcfParameters.mIsEmpty = false;
    // For x=100, y=200 and a 4000x3000 active array, this builds
    // {"TouchROI":{"timeStamp":T,"x":100,"y":200,"xSize":4000,"ySize":3000}}, where T is the
    // converted timestamp.
    mcfParameters.mJsonString.append("{\"");
    mcfParameters.mJsonString.append("TouchROI");
    mcfParameters.mJsonString.append("\":{\"timeStamp\":");
    mcfParameters.mJsonString.append(timeStampBoot);
    mcfParameters.mJsonString.append(",\"x\":");
    mcfParameters.mJsonString.append(xPos);
    mcfParameters.mJsonString.append(",\"y\":");
    mcfParameters.mJsonString.append(yPos);
    mcfParameters.mJsonString.append(",\"xSize\":");
    mcfParameters.mJsonString.append(xSize);
    mcfParameters.mJsonString.append(",\"ySize\":");
    mcfParameters.mJsonString.append(ySize);
    mcfParameters.mJsonString.append("}}");
    Mcf.setEvents(mcfParameters);
  }

  public static void cancelRoi() {
    McfParameters mcfParameters = new McfParameters();
    if (!mcfParameters.mIsEmpty) {
      mcfParameters.mJsonString.append(',');
    }
    mcfParameters.mIsEmpty = false;
    // Builds {"TouchROIFlush":0}, and the value is always the constant 0L.
    mcfParameters.mJsonString.append("{\"");
    mcfParameters.mJsonString.append("TouchROIFlush");
    mcfParameters.mJsonString.append("\":");
    mcfParameters.mJsonString.append(0L);
    mcfParameters.mJsonString.append("}");
    Mcf.setEvents(mcfParameters);
  }
}
