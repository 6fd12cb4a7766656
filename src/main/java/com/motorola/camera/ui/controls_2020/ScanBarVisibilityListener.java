/*
 * Forwards a visibility change from a MultiVisibilitySubject to one of three components, chosen by
 * the number given at construction: 0 for the scan bar, 1 for the scene-detection opt-in, anything
 * else for the scene-detection pill. Each branch records on its component whether another
 * component is showing, then hides it or re-evaluates whether it should show. The component is
 * cast to the type its number implies, so a mismatched pair fails with a ClassCastException on the
 * first callback.
 */
package com.motorola.camera.ui.controls_2020;

import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.ui.controls_2020.indicatorbar.SceneDetectionPillComponent;
import com.motorola.camera.ui.uicomponents.AbstractComponent;

public final class ScanBarVisibilityListener implements MultiVisibilitySubject.OnVisibilityChangeListener {
    /**
     * Selects the branch in onVisibilityChange and must match the runtime type of component.
     */
    public final int $r8$classId;
    public final AbstractComponent component;

    public ScanBarVisibilityListener(AbstractComponent component, int classId) {
        this.$r8$classId = classId;
        this.component = component;
    }

    @Override
    public final void onVisibilityChange(boolean isOtherComponentVisible) {
        switch (this.$r8$classId) {
            case 0:
                ScanBarComponent scanBarComponent = (ScanBarComponent) this.component;
                // The flag is stored before acting on it, because onNewTidbit reads it to drop
                // results.
                scanBarComponent.isOtherComponentVisible = isOtherComponentVisible;
                // Hiding is posted to the UI thread as ScanBarUiRunnable action 12, while
                // animateShow below runs on the callback's own thread.
                if (isOtherComponentVisible) {
                    scanBarComponent.runOnUiThread(new ScanBarUiRunnable(scanBarComponent, 12));
                    return;
                }
                Tidbit tidbit = scanBarComponent.lastResult;
                // When other components hide, the bar comes back only if a result is held and its
                // kind isn't auto-launched.
                if (tidbit == null || ScanBarComponent.AUTO_LAUNCH_DATA.contains(tidbit.mData.getKind())) {
                    return;
                }
                scanBarComponent.animateShow();
                return;
            case 1:
                SceneDetectionOptInComponent sceneDetectionOptInComponent = (SceneDetectionOptInComponent) this.component;
                sceneDetectionOptInComponent.isOtherComponentVisible = isOtherComponentVisible;
                // Unlike the other branches, whether to animate is left wholly to
                // animateIfVisibilityChanged.
                sceneDetectionOptInComponent.animateIfVisibilityChanged();
                return;
            default:
                SceneDetectionPillComponent sceneDetectionPillComponent = (SceneDetectionPillComponent) this.component;
                // As with the scan bar, hiding is posted to the UI thread, while updateVisibility
                // is called directly on the thread that delivered the callback.
                if (isOtherComponentVisible) {
                    sceneDetectionPillComponent.isOtherComponentVisible = true;
                    sceneDetectionPillComponent.runOnUiThread(sceneDetectionPillComponent::hide);
                    return;
                }
                sceneDetectionPillComponent.isOtherComponentVisible = false;
                sceneDetectionPillComponent.updateVisibility();
                return;
        }
    }
}
