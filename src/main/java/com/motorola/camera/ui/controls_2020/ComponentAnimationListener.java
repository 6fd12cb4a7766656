/*
 * One animation listener class serves four components: the id given at construction picks the
 * target's type and what happens when its animation ends. Id 0 continues the scan bar after its
 * fly-in, and id 1 shows the countdown text while animating and hides it afterwards. Id 2 repeats
 * the cutout brackets' breathing animation, and any other id lets the preview swap be clicked
 * again. Only id 1 acts at the start. A target of the wrong type for its id makes the cast throw
 * ClassCastException.
 */
package com.motorola.camera.ui.controls_2020;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import com.motorola.camera.cli.content.presentation.CliCountdownPresentation;
import com.motorola.camera.ui.controls_2020.dualcapture.PreviewSwapComponent;

public final class ComponentAnimationListener implements Animation.AnimationListener {
    public final int $r8$classId;
    public final Object target;

    public ComponentAnimationListener(Object target, int classId) {
        this.$r8$classId = classId;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (this.$r8$classId) {
            case 0:
                ScanBarComponent scanBarComponent = (ScanBarComponent) this.target;
                // After the fly-in, the bar's icon and background are set, and the text fills in
                // after QR_CODE_START_ANIMATION_TIME. Any earlier pending step is cancelled.
                scanBarComponent.runOnUiThread(new ScanBarUiRunnable(scanBarComponent, 8));
                Handler handler = scanBarComponent.handler;
                // Using the component as the token removes only callbacks posted with it. The next
                // step is posted with the same token so a later end can cancel it the same way.
                handler.removeCallbacksAndMessages(scanBarComponent);
                handler.postDelayed(new ScanBarUiRunnable(scanBarComponent, 9), scanBarComponent,
                        ScanBarComponent.QR_CODE_START_ANIMATION_TIME);
                return;
            case 1:
                View view = ((CliCountdownPresentation) this.target).cliCountdownTextCounter;
                if (view != null) {
                    // INVISIBLE hides the counter but keeps its layout space.
                    view.setVisibility(View.INVISIBLE);
                }
                return;
            case 2:
                CutoutModeComponent cutoutModeComponent = (CutoutModeComponent) this.target;
                // The breathing animation restarts only when it should repeat and nothing requires
                // the brackets to stay hidden.
                if (cutoutModeComponent.shouldRepeatBreathingAnimation && !cutoutModeComponent.controlPanelOpen && !cutoutModeComponent.shouldKeepHidden) {
                    // The same breathing animation set is restarted, so it ends here again and the
                    // loop continues until a condition fails.
                    cutoutModeComponent.getDetectBrackets().startAnimation(cutoutModeComponent.breathingAnimationSet);
                }
                return;
            default:
                ((PreviewSwapComponent) this.target).dualCaptureStateHelper.setAllowClickState(true);
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        switch (this.$r8$classId) {
            case 1:
                View view = ((CliCountdownPresentation) this.target).cliCountdownTextCounter;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                return;
            default:
                return;
        }
    }
}
