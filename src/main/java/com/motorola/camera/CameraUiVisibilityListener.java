/*
 * Watches system UI visibility on one of three activities, and classId picks which one the
 * activity reference holds. When all system UI flags clear (visibility 0), it posts a delayed
 * runnable on that activity's handler. For the camera, CameraRunnable branch 5 re-applies the
 * low-profile flag and registers this listener again, so the two form a loop.
 */
package com.motorola.camera;

import android.app.Activity;
import android.view.View;

import com.motorola.camera.cinemagraph.CinemagraphMaskActivity;
import com.motorola.camera.cinemagraph.CinemagraphMaskRunnable;
import com.motorola.camera.editor.DocEditorActivity;
import com.motorola.camera.editor.DocEditorUiRunnable;

public final class CameraUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
   public final int classId;
   /**
    * Its runtime type must match classId (0 Camera, 1 CinemagraphMaskActivity, otherwise
    * DocEditorActivity), or the cast throws ClassCastException.
    */
   public final Activity activity;

   public CameraUiVisibilityListener(Activity activity, int classId) {
    this.classId = classId;
    this.activity = activity;
   }


    @Override // android.view.View.OnSystemUiVisibilityChangeListener
    public final void onSystemUiVisibilityChange(int i) {
        int i2 = this.classId;
        final Activity activity = this.activity;
        switch(i2) {
            case 0:
                // Any nonzero visibility means some flag is still set, and nothing is scheduled.
                if (i == 0) {
                    final Camera camera = (Camera) activity;
                    // The camera waits 3000 ms, while the other two activities wait 2000 ms.
                    camera.mHandler.postDelayed(new CameraRunnable(camera, 5), 3000L);
                }
                return;
            case 1:
                if (i == 0) {
                    CinemagraphMaskActivity cinemagraphMaskActivity = (CinemagraphMaskActivity) activity;
                    cinemagraphMaskActivity.mUiHandler.postDelayed(new CinemagraphMaskRunnable(cinemagraphMaskActivity, 2), 2000L);
                }
                return;
            default:
                if (i == 0) {
                    DocEditorActivity docEditorActivity = (DocEditorActivity) activity;
                    docEditorActivity.mUiHandler.postDelayed(new DocEditorUiRunnable(docEditorActivity, 2), 2000L);
                }
                return;
        }
    }
}
