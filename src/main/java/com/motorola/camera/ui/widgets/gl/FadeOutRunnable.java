/*
 * Runs one of several delayed UI updates, picked by classId and applied to the target object given
 * at construction. Callers post it to a handler: case 0 reveals or hides the FaceUiComponent tip,
 * 1 releases a pressed shutter button, 2 refreshes the automatic values shown in the pro mode bar,
 * 3 and 4 update small-CLI hold-still and wide-selfie components, 5 turns a histogram to the
 * display orientation, and any other id fades out a list scrollbar. The target must be of the type
 * its case casts to.
 */
package com.motorola.camera.ui.widgets.gl;

import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.capturebar.shutter.ShutterButton;
import com.motorola.camera.ui.controls_2020.probar.ProBarItem;
import com.motorola.camera.ui.controls_2020.probar.ProBarOptionsAdapter;
import com.motorola.camera.ui.controls_2020.probar.ProModeBarComponent;
import com.motorola.camera.ui.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.widgets.gl.textures.HistogramTexture;
import com.motorola.camera.ui.widgets.gl.textures.OrientationAnimationListener;
import com.motorola.camera.ui.widgets.gl.textures.ScrollableListTexture;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera3.R;

import java.util.Objects;


public final class FadeOutRunnable implements Runnable {
    public final int classId;
    public final Object target;

    /**
     * Shutter buttons always use case 1.
     */
    public FadeOutRunnable(ShutterButton shutterBtn) {
        this.classId = 1;
        this.target = shutterBtn;
    }

    public FadeOutRunnable(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final void run() {

        switch (this.classId) {
            case 0:
                // Reads mTipVisible when the runnable runs, so the last call to setTipVisibility
                // wins even if it changed after posting.
                FaceUiComponent component = (FaceUiComponent) this.target;
                TextTexture tipText = component.mTipText;
                tipText.setVisibility(component.mTipVisible);
                return;
            case 1:

                ShutterButton it = (ShutterButton) this.target;
                // A still-pressed shutter is released; a PHOTO_DISABLED state returns to PHOTO
                // only while the button is enabled.
                if (it.isPressed()) {
                    if (it.getShutterState() == ShutterButton.ShutterState.PHOTO_DISABLED && it.isEnabled())
                        it.setShutterState(ShutterButton.ShutterState.PHOTO);

                    it.setPressed(false);
                }
                return;
            case 2:

                ProModeBarComponent proModeBar = (ProModeBarComponent) this.target;

                int index;
                if (ProModeBarComponent.isAutoWhiteBalance()) {
                    RecyclerView recyclerView = proModeBar.mRecyclerView;

                    // Five or more supported settings shift the automatic entries one position
                    // right, so white balance, exposure time and ISO sit at 1, 2, 3 instead of 0,
                    // 1, 2.
                    if (ProModeBarComponent.mSupportedSettings.size() >= 5)
                        index = 1;
                    else
                        index = 0;

                    // Only holders currently bound in the RecyclerView are updated; an off-screen
                    // position returns no holder and is skipped.
                    ProBarOptionsAdapter.SingleViewHolder holder = recyclerView != null ? (ProBarOptionsAdapter.SingleViewHolder) recyclerView.findViewHolderForAdapterPosition(index) : null;
                    TextView textView = holder != null ? holder.getTextView() : null;
                    if (textView != null)
                        textView.setText(proModeBar.getAutoWB(proModeBar.mAWB));
                }

                if (ProModeBarComponent.isAutoExposureTime()) {
                    RecyclerView recyclerView = proModeBar.mRecyclerView;
                    if (ProModeBarComponent.mSupportedSettings.size() >= 5) index = 2; else index = 1;
                    ProBarOptionsAdapter.SingleViewHolder holder = recyclerView != null ? (ProBarOptionsAdapter.SingleViewHolder) recyclerView.findViewHolderForAdapterPosition(index) : null;
                    TextView textView = holder != null ? holder.getTextView() : null;
                    if (textView != null)
                        textView.setText(ProModeBarComponent.getAutoExposureTime(proModeBar.mExposureTime));
                }

                if (ProModeBarComponent.isAutoISO()) {
                    RecyclerView recyclerView = proModeBar.mRecyclerView;
                    if (ProModeBarComponent.mSupportedSettings.size() >= 5) index = 3; else index = 2;

                    ProBarOptionsAdapter.SingleViewHolder holder = recyclerView != null ? (ProBarOptionsAdapter.SingleViewHolder) recyclerView.findViewHolderForAdapterPosition(index) : null;
                    TextView textView = holder != null ? holder.getTextView() : null;
                    if (textView != null)
                        textView.setText(ProModeBarComponent.getAutoISO(proModeBar.mISO));
                }

                // ENABLE_ID -1 means no item is selected; otherwise the flag view shows the
                // automatic value for the selected item's key.
                if (ProModeBarComponent.ENABLE_ID != -1) {
                    ProBarItem item = (ProBarItem) ProModeBarComponent.mSupportedSettings.get(ProModeBarComponent.ENABLE_ID);
                    if (Objects.equals(SettingsManager.WHITE_BALANCE.mName, item.getKey().mName) && ProModeBarComponent.isAutoWhiteBalance())
                        if (proModeBar.mFlagView != null) {

                            proModeBar.mFlagView.setText(proModeBar.getAutoWB(proModeBar.mAWB));
                        }

                    if (Objects.equals(SettingsManager.EXPOSURE_TIME.mName, item.getKey().mName) && ProModeBarComponent.isAutoExposureTime() && proModeBar.mFlagView != null) {
                        proModeBar.mFlagView.setText(ProModeBarComponent.getAutoExposureTime(proModeBar.mExposureTime));
                    }

                    if (Objects.equals(SettingsManager.ISO.mName, item.getKey().mName) && ProModeBarComponent.isAutoISO() && proModeBar.mFlagView != null) {
                        proModeBar.mFlagView.setText(ProModeBarComponent.getAutoISO(proModeBar.mISO));
                    }
                }
                return;
            case 3:
                SmallCliHoldStillComponent holdStillComponent = (SmallCliHoldStillComponent) this.target;
                holdStillComponent.mEnabledFastCaptureUITimer = false;
                holdStillComponent.holdStillText.setText(CameraApp.sInstance.getString(R.string.dialog_processing_fast_capture_small_cli));
                return;
            case 4:
                WideSelfieUIComponent wideSelfieComponent = (WideSelfieUIComponent) this.target;
                wideSelfieComponent.mWideSelfieLivePreviewTexture.setVisibility(!wideSelfieComponent.mBeingCovered);
                wideSelfieComponent.mWideSelfieRectangleTexture.setVisibility(!wideSelfieComponent.mBeingCovered);
                return;
            case 5:
                HistogramTexture histogram = (HistogramTexture) this.target;

                int displayOrientation;
                float currentRotation;
                synchronized (histogram) {
                    displayOrientation = histogram.mDisplayOrientation;
                    currentRotation = histogram.getRotation(2).mRot;
                }
                // Normalises the turn into -180..180 so the histogram rotates the short way.
                // Display 0 with current 270 gives -270, then 90, animating 270 to 360; display
                // 270 with current 0 gives 270, then -90.
                float shortestAngle = (float) displayOrientation - currentRotation;
                if (shortestAngle < 0.0F) {
                    shortestAngle += (float) 360;
                }

                if (shortestAngle > (float) 180) {
                    shortestAngle -= (float) 360;
                }

                RotateAnimation rotateAnimation = new RotateAnimation(new OrientationAnimationListener(this, displayOrientation, 0), 300L, currentRotation, currentRotation + shortestAngle, 2, 0);
                rotateAnimation.startAnimation(new Texture[]{(Texture) histogram}, displayOrientation);
                histogram.mAnimationTracker.addAnimation(rotateAnimation, 0);
                return;

            default:
                // Fades the list's scrollbar from 0.7 to 0 over 500 ms at constant speed.
                FadeAnimation fadeAnimation = new FadeAnimation(new FadeRenderCallback(this, 4), 500L, 0.7F, 0.0F, 2, 0);
                fadeAnimation.mInterpolator = new LinearInterpolator();
                ScrollableListTexture listTexture = (ScrollableListTexture) this.target;
                fadeAnimation.startAnimation(listTexture.mDisplayOrientation, listTexture.mScrollbar);
                listTexture.mAnimationTracker.addAnimation(fadeAnimation, 2);
        }

    }

}
