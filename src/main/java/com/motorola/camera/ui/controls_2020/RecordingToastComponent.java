/*
 * Shows a short video-recording indicator when video capture is being prepared or resumed, and
 * removes the component when the app closes or the gallery opens with a custom animation. The
 * indicator's layout is inflated from the view stub only on entering the video state, so
 * videoIndicator stays null until then and every use checks for it. stateChanged picks one action
 * for the state being entered and hands it to runOnUiThread, where showToast runs the
 * appear-hold-fade animation or remove tears the component down. getRotatedViews returns the
 * indicator once it exists, and an empty list before that.
 */
package com.motorola.camera.ui.controls_2020;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.BaseBundle;
import android.util.ArraySet;
import android.view.View;
import android.widget.TextView;

import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;

public final class RecordingToastComponent extends RotationAwareComponent {
    /**
     * Entering the video state inflates the stub; the same key is also put into LISTENED_STATES so
     * this component hears it.
     */
    public static final ArrayList INFLATION_STATES = CollectionsKt.arrayListOf(VideoStates.VIDEO_KEY);

    /**
     * Built once in the static block below; stateChanged only reacts to keys in this set.
     */
    public static final Set LISTENED_STATES;

    /**
     * Null until inflateViewStub runs, and also null if the inflated layout has no recording_toast
     * view.
     */
    public TextView videoIndicator;

    /* Scales and fades the indicator in, then fades it out after the toast duration. */
    public static void showToast(RecordingToastComponent recordingToastComponent) {
        TextView videoIndicator = recordingToastComponent.videoIndicator;
        if (videoIndicator != null) {
            // Both values come from integer resources and are used as Animator durations in
            // milliseconds.
            long fadeDuration = (long) videoIndicator.getResources().getInteger(R.integer.fade_animation_duration);
            long recordingToastDuration = (long) videoIndicator.getResources().getInteger(R.integer.recording_toast_duration);
            AnimatorSet indicatorAppearingAnimatorSet = new AnimatorSet();
            AnimatorSet indicatorDisplayingAnimatorSet = new AnimatorSet();
            indicatorDisplayingAnimatorSet.setDuration(fadeDuration);
            Animator[] animatorArr = new Animator[3];
            animatorArr[0] = ObjectAnimator.ofFloat(videoIndicator, View.SCALE_X, new float[]{0.0f, 1.0f});
            animatorArr[1] = ObjectAnimator.ofFloat(videoIndicator, View.SCALE_Y, new float[]{0.0f, 1.0f});
            animatorArr[2] = ObjectAnimator.ofFloat(videoIndicator, View.ALPHA, new float[]{0.0f, 1.0f});
            indicatorDisplayingAnimatorSet.playTogether(animatorArr);
            // The appear step scales X and Y and raises alpha from 0 to 1 together, all over the
            // fade duration.
            indicatorAppearingAnimatorSet.play(indicatorDisplayingAnimatorSet);
            AnimatorSet indicatorFadingOutAnimatorSet = new AnimatorSet();
            AnimatorSet fadeOutAnimatorSet = new AnimatorSet();
            fadeOutAnimatorSet.setDuration(fadeDuration);
            // Inside the sequential set this delay holds the fully shown indicator before the
            // fade-out starts. For example, with a 300 ms fade and a 2000 ms toast duration the
            // indicator is gone about 2600 ms after start.
            fadeOutAnimatorSet.setStartDelay(recordingToastDuration);
            Animator[] animatorArr2 = {ObjectAnimator.ofFloat(videoIndicator, View.ALPHA, new float[]{1.0f, 0.0f})};
            fadeOutAnimatorSet.playTogether(animatorArr2);
            indicatorFadingOutAnimatorSet.play(fadeOutAnimatorSet);
            AnimatorSet showAnimatorSet = new AnimatorSet();
            // playSequentially starts the fade-out set only after the appear set ends.
            showAnimatorSet.playSequentially(new Animator[]{indicatorAppearingAnimatorSet, indicatorFadingOutAnimatorSet});
            showAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationCancel(Animator animator) {
                    // Cancelling an Animator also calls onAnimationEnd, so a cancelled run still
                    // leaves the indicator GONE.
                    super.onAnimationCancel(animator);
                }

                @Override
                public final void onAnimationEnd(Animator animator) {
                    // The indicator is removed from layout once the fade-out ends.
                    videoIndicator.setVisibility(View.GONE);
                }

                @Override
                public final void onAnimationStart(Animator animator) {
                    // Without it, the animated alpha and scale would act on a
                    // hidden view.
                    videoIndicator.setVisibility(View.VISIBLE);
                }
            });
            // Each call builds and starts a new set; an earlier run on the same view is not
            // cancelled here.
            showAnimatorSet.start();
        }
    }


    static {
        // ArraySet removes duplicates if two of the added groups share a key.
        Set listenedStates = new ArraySet();
        listenedStates.addAll(INFLATION_STATES);
        listenedStates.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        listenedStates.addAll(Arrays.asList(new StateKey[]{GalleryStates.GALLERY_OPEN_KEY}));
        listenedStates.addAll(Arrays.asList(new StateKey[]{VideoStates.VIDEO_PREPARE_CAPTURE_KEY}));
        listenedStates.addAll(Arrays.asList(new StateKey[]{VideoStates.VIDEO_RESUMING_KEY}));
        listenedStates.addAll(Arrays.asList(new StateKey[]{VideoStates.CODEC_VIDEO_PREPARE_KEY}));
        LISTENED_STATES = listenedStates;
    }

    public RecordingToastComponent(View parentView, EventListener eventListener) {
        super(parentView, eventListener);
    }

    @Override
    public final List getRotatedViews() {
        TextView videoIndicator2 = this.videoIndicator;
        if (videoIndicator2 != null) {
            // Before inflation there is nothing to rotate, so the empty list is returned.
            return CollectionsKt.listOf(videoIndicator2);
        }
        return EmptyList.INSTANCE;
    }

    @Override
    public final Collection getStatesToListenFor() {
        return LISTENED_STATES;
    }

    @Override
    public final void inflateViewStub() {
        View view = this.mViewStub.inflate();
        this.mParentView = view;
        // Turn the inflated view the shorter way round to the current orientation.
        float rotation = view.getRotation();
        // The delta is the clockwise turn to the target angle, wrapped into 0..360, and any turn
        // above 180 is made counter-clockwise instead. With orientation 90 and rotation 0 the
        // delta is 270, so the view is set to -90; with orientation 270 the delta is 90.
        float delta = 360 - this.mOrientation - rotation;
        if (delta < 0.0f) {
            delta += 360.0f;
        }
        view.setRotation(rotation + (delta > 180.0f ? delta - 360.0f : delta));
        this.videoIndicator = (TextView) this.mParentView.findViewById(R.id.recording_toast);
        // A ViewStub can be inflated only once, so the stub reference is cleared after use.
        this.mViewStub = null;
    }

    @Override
    public final synchronized void stateChanged(ChangeEvent changeEvent) {
        Runnable runnable;
        boolean sameFacingSwitch;
        super.stateChanged(changeEvent);
        boolean customAnimation = false;
        if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            runnable = () -> remove();
        } else if (changeEvent.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            // A missing FSM context or gallery bundle counts as no custom animation, so the
            // component is kept.
            FsmContext fsmContext = (FsmContext) changeEvent.mFsmContext;
            BaseBundle galleryBundle;
            if (fsmContext != null) {
                galleryBundle = fsmContext.getBundle(FsmContext.BundleType.GALLERY);
            } else {
                galleryBundle = null;
            }
            if (galleryBundle != null) {
                // When the flag is absent or false, the method returns without queuing anything.
                customAnimation = galleryBundle.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false);
            }
            if (!customAnimation) {
                return;
            }
            runnable = () -> remove();
        } else if (changeEvent.isEntering(VideoStates.VIDEO_PREPARE_CAPTURE_KEY) || changeEvent.isEntering(VideoStates.CODEC_VIDEO_PREPARE_KEY)) {
            runnable = () -> showToast(this);
        } else if (changeEvent.isEntering(VideoStates.VIDEO_RESUMING_KEY)) {
            FsmContext fsmContext = (FsmContext) changeEvent.mFsmContext;
            if (fsmContext != null) {
                // A resume caused by a same-facing camera switch returns early and shows no
                // indicator.
                sameFacingSwitch = CameraModeSwitch.isUseCase(fsmContext, UseCase.SAME_FACING_SWITCH);
            } else {
                sameFacingSwitch = false;
            }
            if (sameFacingSwitch) {
                return;
            }
            runnable = () -> showToast(this);
        } else {
            return;
        }
        // Only one action is posted per event, and it runs on the UI thread because it touches
        // views and animators.
        runOnUiThread(runnable);
    }

    @Override
    public final List viewStubInflationStates() {
        return INFLATION_STATES;
    }
}
