/*
 * Turns ML model callbacks into either an automatic shutter press or a new document quad. A result
 * whose score is 2 fires shutter events through the renderer. Any other result carries corners as
 * a comma list, which is parsed and then routed by mode. In ML slide mode the corners go through
 * the owner's SlidePointTuning under its lock and drive the auto zoom handshake held in
 * finishOneZoom and finishZoomTick. Otherwise they feed the owner's PointFilter, the same way the
 * MCF listener does.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.ui.controls_2020.scan.ScanAutoCapture;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.subfsms.McfMlStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfCallbackModelResults;
import com.motorola.camera.mcf.McfModelResult;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.ai.model.McfMlModel;
import com.motorola.camera.slidedoc.SlidePointTuning;
import com.motorola.camera.slidedoc.TimePoints;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public final class DocScanMlStateAdapter extends McfMlStateMachine.McfMlStateAdapter {
    public final DocScanUiComponent owner;

    public DocScanMlStateAdapter(DocScanUiComponent owner) {
        this.owner = owner;
    }

    @Override
    public final void onModelResults(McfCallbackModelResults results) {
        McfMlModel mcfMlModel = results.mModel;
        // Results from other models, or with a non-zero status, are ignored, and only the first
        // result entry is read.
        if ((mcfMlModel == McfMlModel.DOC_SCAN || mcfMlModel == McfMlModel.SLIDE_SCAN) && results.mStatus == 0) {
            int result = ((McfModelResult) results.mResults.get(0)).mScore.intValue();
            // Score 2 only triggers capture and then returns, so no corners are parsed from such a
            // result even when auto capture is unavailable.
            if (result == 2) {
                CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                // Auto capture needs MCF initialized, scan auto capture modes reported for the
                // current sensor, and the user setting switched on.
                if ((Mcf.isInitialized() && (int[]) Mcf.getCapabilities(SettingsManager.getMcfSensorName(currentCameraType, false), Mcf.AVAILABLE_MOT_SCAN_AUTO_CAPTURE_MODES) != null) && ((Boolean) SettingsManager.get(SettingsManager.SCAN_AUTO_CAPTURE_ENABLE).mValue).booleanValue()) {
                    SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) this.owner.mRenderer;
                    Bundle bundle = new Bundle();
                    long now = System.currentTimeMillis();
                    // One bundle carries the press time, the timer setting, and later the release
                    // time and trigger type through all three dispatched events, which are sent in
                    // the order of a shutter press and click.
                    bundle.putLong("ON_DOWN", now);
                    bundle.putInt("TIMER", ((Integer) SettingsManager.get(SettingsManager.TIMER).mValue).intValue());
                    renderer.dispatchEvent(new Trigger(Trigger.Event.SHUTTER_BUTTON_DOWN, bundle, false));
                    long now2 = System.currentTimeMillis();
                    bundle.putLong("ON_DOWN", now);
                    bundle.putLong("ON_UP", now2);
                    renderer.dispatchEvent(new Trigger(Trigger.Event.SHUTTER_BUTTON_DOWN, bundle, false));
                    bundle.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.SHUTTER_BTN);
                    renderer.dispatchEvent(new Trigger(Trigger.Event.SHUTTER_BUTTON_CLICKED, bundle, false));
                    return;
                }
                return;
            }
            String str = ((McfModelResult) results.mResults.get(0)).mLabel;
            ArrayList<Point> points = new ArrayList<>();
            // The label holds x,y pairs and a 0,0 pair ends the list. For example
            // "10,20,300,20,300,400,10,400,0,0" yields four points and stops at the fifth pair.
            String[] split = str.split(",");
            if (split.length > 0) {
                int i = 0;
                while (i < split.length) {
                    int x = Integer.parseInt(split[i]);
                    int y = Integer.parseInt(split[i + 1]);
                    if (x == 0 && y == 0) {
                        break;
                    }
                    points.add(new Point(x, y));
                    i += 2;
                }
            }
            Point[] detectPoints = (Point[]) points.toArray(new Point[0]);
            // In ML slide mode the raw corners never reach PointFilter; SlidePointTuning decides
            // what onDraw shows.
            if (DocScanUiComponent.isMlSlideSupported()) {
                SlidePointTuning slidePointTuning = this.owner.slidePointTuning;
                ReentrantLock reentrantLock = slidePointTuning.lock;
                try {
                    // Exceptions inside are logged rather than thrown, and the finally block
                    // releases the lock that stateChanged also takes when trimming the slide
                    // history.
                    reentrantLock.lock();
                    long now3 = SystemClock.uptimeMillis();
                    if (slidePointTuning.lastUpdateTime == -1) {
                        slidePointTuning.lastUpdateTime = now3;
                    }
                    slidePointTuning.lastUpdateTime = now3;
                    TimePoints update = null;
                    // Only a four-point detection becomes a time-stamped snapshot, built from new
                    // Point objects that are separate from the array passed to smoothRectPoints.
                    if (detectPoints != null && detectPoints.length == 4) {
                        Point[] memPoints = new Point[detectPoints.length];
                        for (int i2 = 0; i2 < detectPoints.length; i2++) {
                            memPoints[i2] = new Point(detectPoints[i2]);
                        }
                        TimePoints update2 = new TimePoints(now3, memPoints);
                        if (SlidePointTuning.parallelFourEdge(detectPoints)) {
                            slidePointTuning.smoothRectPoints(now3, detectPoints);
                            update = update2;
                        } else {
                            update = update2;
                        }
                    }
                    if (update != null && now3 - update.upMillis > slidePointTuning.mUpdateInterval) {
                        update = null;
                    }
                    // Smoothed points take priority. The raw snapshot is shown only when smoothing
                    // yields nothing, and without a four-point detection showingPoints can stay
                    // null.
                    slidePointTuning.showingPoints = slidePointTuning.getSmoothPoints(now3);
                    if (slidePointTuning.showingPoints == null && update != null) {
                        slidePointTuning.showingPoints = update.points;
                    }
                } catch (Exception e) {
                    Log.e("SlidePointTuning", e.getMessage(), e);
                } finally {
                    reentrantLock.unlock();
                }
                // Until an auto zoom finishes, each update feeds the auto zoom check.
                // finishOneZoom is set when an auto ZOOM_SET state exits.
                if (!this.owner.finishOneZoom) {
                    this.owner.checkSmartScale(slidePointTuning.getShowingPoints());
                    return;
                }
                if (this.owner.finishOneZoom) {
                    DocScanUiComponent docScanUiComponent = this.owner;
                    // After a zoom, updates are counted. The first and third call onZoomEnd and
                    // the second does nothing. The third also re-enables auto capture if its
                    // setting is on, and clears the handshake so zoom checks resume.
                    int tick = docScanUiComponent.finishZoomTick + 1;
                    docScanUiComponent.finishZoomTick = tick;
                    if (tick >= 3) {
                        slidePointTuning.onZoomEnd();
                        if (((Boolean) SettingsManager.get(SettingsManager.SCAN_AUTO_CAPTURE_ENABLE).mValue).booleanValue()) {
                            ScanAutoCapture.setAutoCaptureEnable(true);
                        }
                        this.owner.finishZoomTick = 0;
                        this.owner.finishOneZoom = false;
                        return;
                    } else if (tick == 1) {
                        slidePointTuning.onZoomEnd();
                        return;
                    } else {
                        return;
                    }
                }
                return;
            } else if (points.size() == 4) {
                if (this.owner.isValidPoints(detectPoints)) {
                    this.owner.mPointFilter.addPoints(detectPoints);
                }
            }
        }
    }
}
