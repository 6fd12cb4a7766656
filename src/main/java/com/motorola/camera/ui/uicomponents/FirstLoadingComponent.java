/*
 * Places the ConstraintLayout guidelines for the capture bar, gallery thumbnail, mode pill and
 * mode-menu bottom of the camera screen. Layout-manager sizes are turned into pixels with the
 * layout manager's display density. The capture bar offset depends on whether the display is a CLI
 * display. updateVerticalPosition acts only when the layout manager reports a CLI cutout, and then
 * picks offsets by the side of the cutout and by mOrientation. Positions are recomputed in init,
 * resume, configuration changes, rotation and on entering the mode-setup state. A global layout
 * listener on the mode pill area repeats the vertical update once each time
 * needUpdateVerticalPosition is armed.
 */
package com.motorola.camera.ui.uicomponents;


import android.content.res.Resources;
import android.graphics.Rect;
import android.util.ArraySet;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera3.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import com.motorola.camera.utility.ViewUtil;
import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

public final class FirstLoadingComponent extends AbstractComponent{

    public ConstraintLayout modePillArea;
    public Guideline captureBarGuideline;
    public Guideline galleryThumbnailXGuideline;
    public Guideline galleryThumbnailYGuideline;
    public Guideline modePillXGuideline;
    public Guideline modePillYGuideline;
    public Guideline modeMenuBottomGuideline;
    /**
     * Starts true, so the first layout pass after init also repositions; the layout listener
     * clears it and resume sets it again.
     */
    public boolean needUpdateVerticalPosition = true;

    public FirstLoadingComponent(View root, EventListener manager) {
        super(root, manager);
    }

    @Override
    public void init() {
        // findViewById returns null when the inflated layout lacks an id, so every guideline
        // written below is null-checked before use.
        captureBarGuideline = mParentView.findViewById(R.id.guideline_stage1_capture_bar);
        galleryThumbnailXGuideline = mParentView.findViewById(R.id.guideline_gallery_thumbnail_x);
        galleryThumbnailYGuideline = mParentView.findViewById(R.id.guideline_gallery_thumbnail_y);
        modePillXGuideline = mParentView.findViewById(R.id.guideline_mode_pill_x);
        modePillYGuideline = mParentView.findViewById(R.id.guideline_mode_pill_y);
        modeMenuBottomGuideline = mParentView.findViewById(R.id.guideline_mode_menu_bottom);

        modePillArea = mParentView.findViewById(R.id.modes_menu_pill_area);
        if (modePillArea != null) {
            ViewTreeObserver viewTreeObserver = modePillArea.getViewTreeObserver();
            if (viewTreeObserver != null) {
                viewTreeObserver.addOnGlobalLayoutListener(() -> {
                    // One update per arming; resume re-arms it.
                    if (needUpdateVerticalPosition) {
                        needUpdateVerticalPosition = false;
                        // Runs after the pill area has been laid out, so mParentView.getHeight()
                        // in the 180-degree branch reads a measured height.
                        updateVerticalPosition();
                    }
                });
            }
        }
        // The first placement passes false for split screen, as resume does.
        setCaptureBarGuidelinePosition(false);

    }

    @Override
    public void onConfigurationChanged(boolean isSplitScreen) {
        // The capture bar is placed first, then the vertical guidelines are recomputed for the new
        // configuration.
        setCaptureBarGuidelinePosition(isSplitScreen);
        updateVerticalPosition();
    }

    @Override
    public void rotate(int orientation) {
        mOrientation = orientation;
        updateVerticalPosition();
    }

    @Override
    public void resume() {
        setCaptureBarGuidelinePosition(false);
        updateVerticalPosition();
        // Armed after the immediate update, so the next layout pass runs updateVerticalPosition
        // once more with the sizes of that pass.
        needUpdateVerticalPosition = true;
    }

    public void setCaptureBarGuidelinePosition(boolean isSplitScreen) {
        ILayoutManager layoutManager = mEventHandler.getLayoutManager();


        // calculate the offset of the capture bar guideline in pixels
        int guidelineOffset = (int) (layoutManager.getCaptureBarGuideLine()
                * ((LayoutManager) layoutManager).mDisplayDensity);

        // CLI display: the mode pill can share the capture bar guideline offset
        if (mEventHandler.isCliDisplay()) {
            // On a CLI display the offset is measured from the bottom edge with setGuidelineEnd;
            // otherwise it is measured from the top with setGuidelineBegin.
            if (captureBarGuideline != null) {
                captureBarGuideline.setGuidelineEnd(guidelineOffset);
            }
            // With a CLI cutout the mode pill Y guideline is left here and set by
            // updateVerticalPosition instead.
            if (!LayoutManagerUtil.hasCliCutout(mEventHandler.getLayoutManager())) {
                if (modePillYGuideline != null) {
                    modePillYGuideline.setGuidelineEnd(guidelineOffset);
                }
            }
        } else {
            if (captureBarGuideline != null) {
                ViewUtil.animatedSetGuidelineBegin(
                        guidelineOffset, captureBarGuideline, isSplitScreen);
            }
        }

    }

    @Override
    public void pause() {
        // No implementation
    }

    @Override
    public Collection<StateKey> getStatesToListenFor() {
        Set<StateKey> statesToListen = new ArraySet<>();
        statesToListen.addAll(Arrays.asList(
                CameraModeSwitch.MODE_SETUP_KEY
        ));
        return statesToListen;
    }

    @Override
    public void attach() {
        // No implementation
    }

    @Override
    public void stateChanged(ChangeEvent aState) {
        if (aState.isEntering(CameraModeSwitch.MODE_SETUP_KEY)) {
            // The guideline writes are moved onto the UI thread, whatever thread delivers the
            // state change.
            runOnUiThread(() -> updateVerticalPosition());
        }
    }

    public void updateVerticalPosition() {
        // Without a CLI cutout the method changes nothing.
        if (LayoutManagerUtil.hasCliCutout(mEventHandler.getLayoutManager())) {
            Resources resources = mParentView.getResources();
            ILayoutManager layoutManager = mEventHandler.getLayoutManager();
            if (LayoutManagerUtil.isCliCutoutOnBottom(mEventHandler.getLayoutManager())) {
                DisplayCutout displayCutout =
                        ((LayoutManager) mEventHandler.getLayoutManager()).mDisplayCutout;
                // If there is no cutout or no bottom bounding rect, modeMenuBottomGuideline keeps
                // its previous offset.
                if (displayCutout != null) {
                    Rect rect = displayCutout.getBoundingRectBottom();
                    if (rect != null) {
                        // Height of the bottom cutout, e.g. a rect with top 2300 and bottom 2400
                        // puts the guideline 100 px above the bottom edge.
                        int edgeGuidelineViewSize = rect.bottom - rect.top;
                        if (modeMenuBottomGuideline != null) {
                            modeMenuBottomGuideline.setGuidelineEnd(edgeGuidelineViewSize);
                        }
                    }
                }
            } else {
                // With the cutout elsewhere, the TSB margin height times the density is used, e.g.
                // 20 × 2.5 gives 50 px.
                int edgeGuidelineViewSize = (int) (layoutManager.getTsbMarginHeight()
                        * ((LayoutManager) layoutManager).mDisplayDensity);
                if (modeMenuBottomGuideline != null) {
                    modeMenuBottomGuideline.setGuidelineEnd(edgeGuidelineViewSize);
                }
            }

            if (mOrientation != 180) {
                // The cast applies to the whole sum, e.g. a 40 px margin plus 20 × 2.5 gives an
                // end offset of 90 px for both the thumbnail and the mode pill.
                int guidelineOffset = (int) (resources.getDimensionPixelSize(
                        R.dimen.bottom_controls_vertical_margin) + (
                        layoutManager.getTsbMarginHeight()
                                * ((LayoutManager) layoutManager).mDisplayDensity));
                if (galleryThumbnailYGuideline != null) {
                    galleryThumbnailYGuideline.setGuidelineEnd(guidelineOffset);
                }
                if (modePillYGuideline != null) {
                    modePillYGuideline.setGuidelineEnd(guidelineOffset);
                }
            } else {
                int guidelineOffset = resources.getDimensionPixelSize(R.dimen.gallery_frame_size);
                // At 180 degrees the offset is counted from the top instead, e.g. a height of 2400
                // minus a 150 px frame minus a 50 px margin gives an end offset of 2200 px.
                int bottomOffset = mParentView.getHeight() - guidelineOffset
                        - resources.getDimensionPixelSize(R.dimen.bottom_controls_margin_end);
                if (galleryThumbnailYGuideline != null) {
                    galleryThumbnailYGuideline.setGuidelineEnd(bottomOffset);
                }
                if (modePillYGuideline != null) {
                    modePillYGuideline.setGuidelineEnd(bottomOffset);
                }
            }
        }
    }
}
