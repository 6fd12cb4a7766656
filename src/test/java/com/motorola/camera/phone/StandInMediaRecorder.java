/*
 * Writes a non-empty placeholder file when a recording stops. setOutputFile keeps the descriptor
 * alongside the parent's state, and stop runs the parent's state change first, then writes only if
 * a descriptor was set and is still valid.
 */
package com.motorola.camera.phone;

import android.media.MediaRecorder;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The stand-in phone's media recorder (host part): Robolectric's recorder keeps its state but writes nothing. This one
 * keeps the output descriptor the app gives and, when the recording stops, writes a plain file of zero bytes there
 * (as many as the video width set; no encoding, no real media).
 */
@Implements(value = MediaRecorder.class, isInAndroidSdk = false)
public class StandInMediaRecorder extends ShadowMediaRecorder {
    private FileDescriptor mOutput;

    @Implementation
    @Override
    protected void setOutputFile(FileDescriptor fd) {
        super.setOutputFile(fd);
        mOutput = fd;
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (mOutput == null || !mOutput.valid()) return;
        try {
            // A width of 1920 writes 1920 zero bytes; an unset or zero width still writes one
            // byte, so the file is never empty.
            new FileOutputStream(mOutput).write(new byte[Math.max(1, getVideoWidth())]);
        } catch (IOException e) {
            // stop declares no checked exception, so a write failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
