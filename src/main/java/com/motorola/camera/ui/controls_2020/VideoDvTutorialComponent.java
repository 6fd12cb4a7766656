/*
 * Drives the first-use overlay for the video DV tutorial. Its views come from a view stub inflated
 * in the mode-wait-loading state, and entering or exiting the DV tutorial state fades the overlay
 * in or out. A ViewPager2 fed by VideoDvTutorialAdapter shows three pages, and the page callback
 * keeps mShowingPage current. The previous and next buttons, taps on the overlay and the RTL arrow
 * rotation all read mShowingPage. The adapter fills mCurrentRatio and mRatioSelect, and on the
 * last page nextStep uses them to either toggle the DV ratio or dispatch TUTORIAL_FINISH.
 */
package com.motorola.camera.ui.controls_2020;

import android.util.ArraySet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.widget.pager.PagerIndicator;
import com.motorola.camera.ui.uicomponents.AbstractComponent;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class VideoDvTutorialComponent extends AbstractComponent {
    public static final ArrayList<StateKey> INFLATION_STATES = new ArrayList<StateKey>() {{
       add(CameraModeSwitch.MODE_WAIT_LOADING_KEY);
    }};
    /**
     * Filled by the static block with the inflation states plus the DV tutorial state, so that
     * stateChanged hears the tutorial being entered and exited.
     */
    public static final Set<StateKey> LISTENED_STATES = new ArraySet<>();

    static {
       LISTENED_STATES.addAll(INFLATION_STATES);
       LISTENED_STATES.addAll(Arrays.asList(VideoStates.VIDEO_DV_TUTORIAL_KEY));
    }

    public ConstraintLayout mRotationLayout;
    public ImageButton mNextButton;
    public ImageButton mPreviousButton;
    public ConstraintLayout mTutorialLayout;
    public ViewPager2 mPager;
    public PagerIndicator mDots;
    /**
     * Index of the page the pager reports as selected (0 to 2), updated only by
     * mPageChangeListener.
     */
    public int mShowingPage;
    /**
     * 0 means no radio choice yet, 1 means vertical and 2 means horizontal; the adapter's radio
     * listeners set it.
     */
    public int mRatioSelect;
    public ViewPropertyAnimator mFadeAnimation;
    /**
     * Set by the animator's start and end actions, and cleared by hand on cancel, because a
     * cancelled ViewPropertyAnimator does not run its end action.
     */
    public boolean mFadeAnimRunning;
    public PreviewSize.AspectRatio mCurrentRatio;

    public VideoDvTutorialComponent(final View vfAnchor, final EventListener eventHandler) {
       super(vfAnchor, eventHandler);
    }

    public void animateFade(final boolean fadeIn) {
        // Cancel a fade still in progress so that an earlier fade-out cannot hide the layout after
        // a newer fade-in has begun.
        if (mFadeAnimation != null && mFadeAnimRunning) {
            mFadeAnimation.cancel();
            mFadeAnimRunning = false;
        }

         mFadeAnimation = mTutorialLayout != null ? mTutorialLayout.animate() : null;
        if (mFadeAnimation != null) {
            mFadeAnimation
                  .setDuration(VideoDvBoardComponent.FADE_ANIM_DURATION);
            if (fadeIn) {
               mFadeAnimation
                     .alpha(1f)
                     .withStartAction(() -> {
                        // Make the layout visible as the fade-in starts, so the alpha ramp can be
                        // seen.
                        mFadeAnimRunning = true;
                        if (mTutorialLayout != null) {
                           mTutorialLayout.setVisibility(View.VISIBLE);
                        }
                     })
                     .withEndAction(() -> {
                        mFadeAnimRunning = false;
                     });
            } else {
               mFadeAnimation
                     .alpha(0f)
                     .withStartAction(() -> {
                        mFadeAnimRunning = true;
                     })
                     .withEndAction(() -> {
                        mFadeAnimRunning = false;
                        // Hide the layout only after the fade-out completes; rotate reads this
                        // visibility to tell whether the tutorial is on screen.
                        if (mTutorialLayout != null) {
                           mTutorialLayout.setVisibility(View.INVISIBLE);
                        }
                     });
            }
            mFadeAnimation.start();
        }
    }

    @Override
    public void inflateViewStub() {
       mParentView = mViewStub.inflate();
       // Cleared after inflating because a ViewStub can be inflated only once.
       mViewStub = null;

       mTutorialLayout = mParentView.findViewById(R.id.video_dv_tutorial_layout);
       mRotationLayout = mParentView.findViewById(R.id.video_dv_tutorial_rotation);
       mPager = mParentView.findViewById(R.id.video_dv_tutorial_pager);
       mDots = mParentView.findViewById(R.id.video_dv_tutorial_dots);
       mPreviousButton = mParentView.findViewById(R.id.video_dv_tutorial_previous);
       mNextButton = mParentView.findViewById(R.id.video_dv_tutorial_next);

       if (mRotationLayout != null) {
          // Counter-rotates by the current orientation; for example, an mOrientation of 90 gives
          // 270 degrees.
          mRotationLayout.setRotation(360 - mOrientation);
       }

       if (mPager != null) {
          mPager.setAdapter(new VideoDvTutorialAdapter(this));
          mPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
          // This callback keeps mShowingPage in step with swipes as well as with button presses.
          mPager.registerOnPageChangeCallback(mPageChangeListener);
          if (mDots != null) {
              mDots.attachTo(mPager);
          }
       }

       if (mPreviousButton != null) {
           mPreviousButton.setOnClickListener((View v) -> {
               // On page 0 the previous button does nothing.
               if (mShowingPage > 0) {
                   if (mPager != null) {
                       mPager.setCurrentItem((mShowingPage - 1));
                   }
               }
           });
        }

       if (mNextButton != null) {
          mNextButton.setOnClickListener((View v) -> {
             nextStep();
          });
       }

       updateButtonForRtl();

       if (mTutorialLayout != null) {
            // A tap anywhere on the overlay advances, just like the next button.
            mTutorialLayout.setOnClickListener((View v) -> {
               nextStep();
            });
        }
    }

    /**
     * Pages 0 and 1 move to the next page, and page 2 ends the tutorial. For example, a saved
     * DV_RECTANGLE9V16 (vertical) with mRatioSelect 2 (horizontal) differs, so the ratio is
     * toggled and TUTORIAL_FINISH is not dispatched here. With DV_SQUARE, a null ratio, no choice,
     * or a matching choice, TUTORIAL_FINISH is sent.
     */
    public void nextStep() {
        if (mShowingPage < 2 /* last page */) {
           if (mPager != null) {
                mPager.setCurrentItem(mShowingPage + 1);
           }
        } else if (mShowingPage == 2 /* last page */) {
            // Last page available clicked, mark tutorial as done.
            SettingsManager.set(SettingsManager.FIRST_TIME_USE_VIDEO_DV, false);

            // Make sure DV Ratio is what user selected
            final boolean isCurrentRatioVertical =
                  (mCurrentRatio == PreviewSize.AspectRatio.DV_RECTANGLE9V16) ||
                  (mCurrentRatio == PreviewSize.AspectRatio.DV_RECTANGLE9V22);
            final boolean requestedVertical = (mRatioSelect == 1) /* vertical selected */;
            if ((mCurrentRatio != null) &&
                (mCurrentRatio != PreviewSize.AspectRatio.DV_SQUARE) &&
                (mRatioSelect != 0 /* no selection made */) &&
                (isCurrentRatioVertical != requestedVertical)) {
                DvRatioToggle.toggleRatioAndDispatch(mEventHandler);
                return;
            }

           // Ratio already correct, finish the tutorial
           mEventHandler.dispatchEvent(new Trigger(Trigger.Event.TUTORIAL_FINISH));
        }
    }

    @Override
    public List<StateKey> viewStubInflationStates() {
        return INFLATION_STATES;
    }

    @Override
    public Collection<StateKey> getStatesToListenFor() {
        return LISTENED_STATES;
    }

    @Override
    public void rotate(final int rotation) {
       mOrientation = rotation;
       if (mRotationLayout != null) {
          updateLandscapeViewRotation(mRotationLayout);
       }
       final boolean isTutorialDisplayed = mTutorialLayout != null &&
             mTutorialLayout.getVisibility() == View.VISIBLE;
       // The skip happens only while the overlay is visible; rotations to 90 or 270 keep the
       // tutorial showing.
       if (isTutorialDisplayed && ((rotation == 0) || (rotation == 180))) {
          // Orientation 0 or 180 while the tutorial is shown, skip the tutorial
          mEventHandler.dispatchEvent(new Trigger(Trigger.Event.TUTORIAL_SKIP));
       }
    }

    /**
     * Acts only in right-to-left layouts. There the previous arrow is turned 180 degrees, and the
     * next arrow is turned 180 degrees on pages 0 and 1 but left unrotated on the last page. In
     * left-to-right layouts the rotations are not touched.
     */
    public void updateButtonForRtl() {
       if (CameraApp.sInstance.isRtlLayout()) {
          if (mPreviousButton != null) mPreviousButton.setRotation(180);
          if (mShowingPage == 2 /* last page */) {
             if (mNextButton != null) mNextButton.setRotation(0);
          } else {
             if (mNextButton != null) mNextButton.setRotation(180);
          }
       }
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        super.stateChanged(changeEvent);
        // Nothing happens, not even the analytics write, unless video DV is enabled.
        if (!SettingsHelper.isVideoDvEnabled()) return;

        Runnable update = null;
        // Entering the tutorial state fades the overlay in, and exiting records the alignment in
        // the session bundle before fading out. An mRatioSelect of 0 (no choice) and one of 2 both
        // report 1. Any other state change returns before any UI work.
        if (changeEvent.isEntering(VideoStates.VIDEO_DV_TUTORIAL_KEY)) {
            update = () -> animateFade(true);
        } else if (changeEvent.isExiting(VideoStates.VIDEO_DV_TUTORIAL_KEY)) {
            // Report the selected alignment: 2 when vertical was selected, else 1
            ((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.SESSION)
                  .putInt("ANALYTICS_VIDEO_DV_TUTORIAL_ALIGNMENT", mRatioSelect == 1 ? 2 : 1);
            update = () -> animateFade(false);
        } else {
           return;
        }
        // The fade touches views, so it is posted through runOnUiThread.
        runOnUiThread(update);
    }

    /**
     * Registered in inflateViewStub. It refreshes the RTL arrows on each page change because the
     * next arrow's rotation depends on whether the last page is showing.
     */
    public final ViewPager2.OnPageChangeCallback mPageChangeListener = new ViewPager2.OnPageChangeCallback() {
       @Override
       public void onPageSelected(int position) {
          mShowingPage = position;
          updateButtonForRtl();
       }
    };
}
