package com.motorola.camera.ui.widgets.gl;

import androidx.core.view.ContentInfoCompat$CompatImpl;

import com.motorola.camera.settings.SettingsHelper;

import java.nio.Buffer;

/**
 * Receives post-capture results and, in scan mode only, schedules the thumbnail display on the UI
 * thread.
 */
public final class UiMaskComponent$1 implements PostCapture.PostCaptureListener
{
    public final UiMaskComponent component;
    
    public UiMaskComponent$1(final UiMaskComponent component) {
        this.component = component;
    }
    
    @Override
    public final void onPostCaptureAvailable(final McfJpegRequestHolder mcfJpegRequestHolder, final ContentInfoCompat$CompatImpl contentInfo) {
        // A result with no buffer is dropped, so nothing is shown.
        if (SettingsHelper.isScanMode(contentInfo.mFlags) && ((Buffer)contentInfo.mClip) != null) {
            component.runOnUiThread(new PostCapture$$ExternalSyntheticLambda2(9, this, contentInfo));
        }
    }
}
