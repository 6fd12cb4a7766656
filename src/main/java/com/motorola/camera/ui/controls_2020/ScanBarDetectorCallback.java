/*
 * Receives results from the scanning engine and drives one of two components, picked by the
 * constructor id. Id 0 is the scan bar; any other id is the scene detection opt-in panel. For the
 * scan bar, onNewTidbit filters each result and stores an accepted one as lastResult. It then
 * either runs the result's primary action at once or blanks the bar and posts the fly-in step. On
 * both paths it notifies SCAN_BAR_TRIGGERED and gives haptic feedback. onUpdatedTidbit feeds
 * richer updates back through onNewTidbit. For the opt-in panel, any result animates a visible
 * panel away.
 */
package com.motorola.camera.ui.controls_2020;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;


import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.detector.ScanningEngine;
import com.motorola.camera.detector.results.tidbit.BaseTidbitData;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.ui.uicomponents.AbstractComponent;

import java.util.ArrayList;
import java.util.List;

public final class ScanBarDetectorCallback implements ScanningEngine.DetectorCallback {
    public final int $r8$classId;
    public final AbstractComponent component;

    public ScanBarDetectorCallback(AbstractComponent component, int classId) {
        this.$r8$classId = classId;
        this.component = component;
    }

    public final void onNewTidbit(Tidbit tidbit) {
        switch (this.$r8$classId) {
            case 0: {
                boolean isRepeatedMonopoly;
                // A Monopoly result from source 0 is dropped while the last result is already
                // Monopoly. This stops it from retriggering.
                if (tidbit.mSource == 0) {
                    Tidbit previousResult = ((ScanBarComponent) this.component).lastResult;
                    BaseTidbitData previousData;
                    BaseTidbitData.Kind kind;
                    // A missing previous result, or one without data, leaves kind null, so the
                    // repeat check does not block.
                    if (previousResult != null && (previousData = previousResult.mData) != null) {
                        kind = previousData.getKind();
                    } else {
                        kind = null;
                    }
                    isRepeatedMonopoly = kind == BaseTidbitData.Kind.MotoMonopoly;
                } else {
                    isRepeatedMonopoly = false;
                }
                ScanBarComponent scanBarComponent = (ScanBarComponent) this.component;
                // Only a different tidbit with at least one action counts as new.
                boolean isNewResult = !Tidbit.isSameTidbit(scanBarComponent.lastResult, tidbit)
                        && tidbit.getAllActions().size() >= 1;
                // All three conditions must hold. lastResult is replaced only past this point, so
                // a rejected tidbit leaves the shown result untouched.
                if (isNewResult && !scanBarComponent.isOtherComponentVisible && !isRepeatedMonopoly) {
                    scanBarComponent.lastResult = tidbit;
                    // Kinds listed in AUTO_LAUNCH_DATA skip the bar and go straight to their
                    // action.
                    boolean autoLaunch = ScanBarComponent.AUTO_LAUNCH_DATA.contains(tidbit.mData.getKind());
                    Handler handler = scanBarComponent.handler;
                    if (autoLaunch) {
                        scanBarComponent.executePrimaryAction(tidbit);
                        // An auto-launched result never shows the bar. The reset is scheduled
                        // after QR_CODE_TIMEOUT.
                        handler.removeCallbacksAndMessages(scanBarComponent);
                        handler.postDelayed(new ScanBarUiRunnable(scanBarComponent, 0),
                                scanBarComponent, ScanBarComponent.QR_CODE_TIMEOUT);
                    } else {
                        // The same cancel on the bar path keeps a stale timeout or expand step
                        // from an older result from firing during the new fly-in.
                        handler.removeCallbacksAndMessages(scanBarComponent);
                        // The bar and its text are hidden and collapsed before the fly-in is
                        // posted. That way the animation starts from an empty state after layout.
                        scanBarComponent.setInternalElementsVisibility(8);
                        scanBarComponent.setInternalElementsScale(0.0f);
                        View scanBar = scanBarComponent.scanBar;
                        if (scanBar != null) {
                            scanBar.setVisibility(View.GONE);
                        }
                        View animatedScanBar = scanBarComponent.scanBar;
                        if (animatedScanBar != null) {
                            // Step 7 of ScanBarUiRunnable is the fly-in. With no scanBar nothing
                            // is posted, but the notification and haptics below still run.
                            animatedScanBar.post(new ScanBarUiRunnable(scanBarComponent, 7));
                        }
                    }
                    // Both paths notify; a ControlVisibilityListener registered for
                    // SCAN_BAR_TRIGGERED would read IS_SELECTED true and run its onShow.
                    Bundle bundle = new Bundle(); bundle.putBoolean("IS_SELECTED", true);
                    Notifier.TYPE type = Notifier.TYPE.SCAN_BAR_TRIGGERED;
                    Notifier.sNotifier.notify(type, bundle);
                    scanBarComponent.mParentView.performHapticFeedback(4);
                    // For one data kind the primary action is also logged to analytics, whether it
                    // auto-launched or only shows on the bar.
                    if (tidbit.mData.getKind().equals(BaseTidbitData.Kind.GoogleMatter)) {
                        CameraApp.sInstance.getAnalytics().logTidbitAction(tidbit, tidbit.getPrimaryAction());
                    }
                }
                return;
            }
            default: {
                // The opt-in panel treats any result as its cue to go away; the tidbit itself is
                // not read.
                AbstractComponent sceneDetectionOptInComponent = (SceneDetectionOptInComponent) this.component;
                List inflationStates = SceneDetectionOptInComponent.INFLATION_STATES;
                View view = sceneDetectionOptInComponent.mParentView;
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    sceneDetectionOptInComponent.animateHide();
                }
                return;
            }
        }
    }

    public final void onUpdatedTidbit(Tidbit tidbit) {
        switch (this.$r8$classId) {
            case 0: {
                Tidbit lastResult = ((ScanBarComponent) this.component).lastResult;
                if (lastResult != null) {
                    // An update replaces the shown result only when it carries more fields. It
                    // still goes through the same checks as a new result.
                    if (tidbit.mData.getFieldsCount() > lastResult.mData.getFieldsCount()) {
                        onNewTidbit(tidbit);
                    }
                } else {
                    // With no result shown, an update is handled exactly like a new one.
                    onNewTidbit(tidbit);
                }
                return;
            }
            default: {
                AbstractComponent sceneDetectionOptInComponent = (SceneDetectionOptInComponent) this.component;
                List inflationStates = SceneDetectionOptInComponent.INFLATION_STATES;
                View view = sceneDetectionOptInComponent.mParentView;
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    sceneDetectionOptInComponent.animateHide();
                }
                return;
            }
        }
    }
}
