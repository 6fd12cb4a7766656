/*
 * A video capture record that fixes the shot type to VIDEO and always turns off extended-info
 * recording.
 */
package com.motorola.camera.fsm.camera.record;

import android.os.Bundle;

import com.motorola.camera.ShotType;

public final class VideoCaptureRecord
    extends CaptureRecord
{
    public VideoCaptureRecord(int captureMode, Bundle shotBundle)
    {
        super(captureMode, false, shotBundle, ShotType.VIDEO);
    }
}
