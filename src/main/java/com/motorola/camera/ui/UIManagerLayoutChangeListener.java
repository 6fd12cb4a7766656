package com.motorola.camera.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.PlayerControlViewLayoutManager;
import androidx.media3.ui.PlayerControlViewLayoutManager$$ExternalSyntheticLambda0;

import com.motorola.camera.ui.controls_2020.capturebar.shutter.CaptureBarShutterUICli;

 /**
 * A {@link View.OnLayoutChangeListener} implementation shared by the {@link UIManager}, the
 * player controls and the capture bar shutter, which handles layout changes on their views.
 */
public final class UIManagerLayoutChangeListener implements View.OnLayoutChangeListener {

    /**
     * Selects which kind of target this listener serves
     */
    public final int classId;

    public final Object target;

    public UIManagerLayoutChangeListener(final Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        // The classId fixes the target type: 0 UIManager, 1 PlayerControlView, 2
        // PlayerControlViewLayoutManager, any other value CaptureBarShutterUICli. A mismatch fails
        // the cast here.
        switch (classId) {
            case 0:
                // Refreshes the stored window position of the root view on every layout pass, so
                // later coordinate conversions use the current offset.
                v.getLocationInWindow(((UIManager)target).mRootLocationOnWindow);
                break;
            case 1:
                PlayerControlView p = (PlayerControlView)target;
                // Only a change in size matters; a pure move keeps the same width and height and
                // skips the popup update.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    PopupWindow settingsWindow = p.settingsWindow;
                    if (settingsWindow.isShowing()) {
                        p.updateSettingsWindowSize();
                        int width = settingsWindow.getWidth();
                        // Anchors the settings popup to the view's right edge and places it above
                        // the view, inset by the margin on both axes; -1 keeps the current popup
                        // width and height.
                        settingsWindow.update(v, p.getWidth() - width - p.settingsWindowMargin,
                                -settingsWindow.getHeight() - p.settingsWindowMargin,
                                -1, -1);
                    }
                }
                break;
            case 2:
                {
                    PlayerControlViewLayoutManager m = (PlayerControlViewLayoutManager)target;
                    View playerControlView = m.playerControlView;
                    // Space left for controls inside the padding; for example a 1080 px wide view
                    // with 24 px padding on each side gives 1032.
                    int paddedWidth = playerControlView.getWidth() - playerControlView.getPaddingLeft() - playerControlView.getPaddingRight();
                    int paddedHeight = playerControlView.getHeight() - playerControlView.getPaddingBottom() - playerControlView.getPaddingTop();
                    View centerControls = m.centerControls;
                    int centerControlsWidth = PlayerControlViewLayoutManager.getWidthWithMargins(centerControls);
                    int centerPaddingWidth = centerControls != null
                            ? centerControls.getPaddingLeft() + centerControls.getPaddingRight() : 0;
                    // Padding of the center controls is subtracted so that only their content and
                    // margins count toward the space they need.
                    int requiredControlsWidth = centerControlsWidth - centerPaddingWidth;
                    // Heights include the vertical margins when the view has margin layout params
                    int centerControlsHeight = 0;
                    if (centerControls != null) {
                        centerControlsHeight = centerControls.getHeight();
                        ViewGroup.LayoutParams layoutParams = centerControls.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                            centerControlsHeight += params.topMargin + params.bottomMargin;
                        }
                    }
                    int centerPaddingHeight = centerControls != null
                            ? centerControls.getPaddingTop() + centerControls.getPaddingBottom() : 0;
                    int requiredControlsHeight = centerControlsHeight - centerPaddingHeight;
                    // The controls need the wider of the center group and the time view plus
                    // overflow button laid side by side.
                    int requiredAllControlsWidth = Math.max(requiredControlsWidth,
                            PlayerControlViewLayoutManager.getWidthWithMargins(m.timeView)
                            + PlayerControlViewLayoutManager.getWidthWithMargins(m.overflowShowButton));
                    View bottomBar = m.bottomBar;
                    int bottomBarHeight = 0;
                    if (bottomBar != null) {
                        bottomBarHeight = bottomBar.getHeight();
                        ViewGroup.LayoutParams layoutParams = bottomBar.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                            bottomBarHeight += params.topMargin + params.bottomMargin;
                        }
                    }
                    // The bottom bar height is counted twice, so the center controls must fit with
                    // a bar-sized band above and below them.
                    int requiredAllControlsHeight = bottomBarHeight * 2 + requiredControlsHeight;
                    // Equality already counts as too small, so minimal mode starts at the exact
                    // fit.
                    boolean newIsMinimalMode = paddedWidth <= requiredAllControlsWidth || paddedHeight <= requiredAllControlsHeight;
                    if (m.isMinimalMode != newIsMinimalMode) {
                        m.isMinimalMode = newIsMinimalMode;
                        // Posted rather than run inline so the mode switch happens after the
                        // current layout pass, and only when the mode actually flips.
                        v.post(new PlayerControlViewLayoutManager$$ExternalSyntheticLambda0(m, 5));
                    }
                    boolean centerCenterWidthChanged = right - left != oldRight - oldLeft;
                    // Width changes are only acted on in full mode; in minimal mode the mode
                    // change above covers the layout.
                    if (!m.isMinimalMode && centerCenterWidthChanged) {
                        v.post(new PlayerControlViewLayoutManager$$ExternalSyntheticLambda0(m, 6));
                    }
                    break;
                }
            default:
                CaptureBarShutterUICli shutterUi = (CaptureBarShutterUICli)target;
                shutterUi.updateGuidelinePosition();
                break;
        }
    }
}
