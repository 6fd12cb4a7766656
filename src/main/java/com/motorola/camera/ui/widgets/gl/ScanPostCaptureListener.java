/*
 * Turns a scan-mode post capture frame into the thumbnail of a UiMaskComponent. The delivery
 * callback only checks the mode flags and the buffer; the bitmap is built and the views are
 * changed only inside the task handed to runOnUiThread. ThumbnailUiAction 0 is posted after the
 * views update, and ThumbnailUiAction 1 runs when the parent's timed animation ends.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Bitmap;
import android.view.View;

import com.motorola.camera.settings.SettingsHelper;

import java.nio.Buffer;

/**
 * Receives post-capture results and, in scan mode only, schedules the thumbnail display on the UI
 * thread.
 */
public final class ScanPostCaptureListener implements PostCapture.PostCaptureListener
{
    public final UiMaskComponent component;
    
    public ScanPostCaptureListener(final UiMaskComponent component) {
        this.component = component;
    }
    
    @Override
    public final void onPostCaptureAvailable(final McfJpegRequestHolder mcfJpegRequestHolder, final PostCaptureFrame contentInfo) {
        // A result with no buffer is dropped, so nothing is shown.
        if (SettingsHelper.isScanMode(contentInfo.mFlags) && ((Buffer)contentInfo.mClip) != null) {
            component.runOnUiThread(() -> {
                // The frame becomes the thumbnail, back at its place and draggable; the edit
                // button follows, and an untouched thumbnail is dismissed after 5.2 s.
                final Bitmap thumbnail;
                // The lock is held over the copy, as PostCaptureFrame asks of its readers. The
                // bitmap can still be null when the size is missing, and setImageBitmap(null) then
                // leaves the thumbnail empty.
                synchronized (contentInfo) {
                    thumbnail = contentInfo.getBitmapFromBuffer();
                }
                // Cancelling the earlier animations also drops their end actions, so an earlier
                // thumbnail's dismissal cannot fire on this one.
                component.mParentView.animate().cancel();
                component.mPostCapture.animate().cancel();
                component.mPostCapture.setImageBitmap(thumbnail);
                // Both translations go back to 0, undoing any earlier horizontal offset of the
                // thumbnail and the edit button.
                component.mPostCapture.setTranslationX(0.0f);
                component.mEditButton.setTranslationX(0.0f);
                component.mPostCapture.setOnTouchListener(new ThumbnailDragListener(component));
                component.mParentView.setVisibility(View.VISIBLE);
                component.mPostCapture.setVisibility(View.VISIBLE);
                component.mPostCapture.post(new ThumbnailUiAction(this, 0));
                // No property is animated, so the 5200 ms animator serves only as a timer for
                // ThumbnailUiAction 1.
                component.mParentView.animate().setDuration(5200L)
                        .withEndAction(new ThumbnailUiAction(this, 1)).start();
            });
        }
    }
}
