/*
 * Turns one live edge-detection output into detector state. It copies the output's corners out of
 * a CropQuad and rotates them by the rotation given at construction. When the detector's current
 * hint permits, it sets a new hint, stores the points, calls onBoundaryDetected, and updates the
 * progress value and the corner animation. It calls onReadyForCapture when four corners arrive
 * with a hold or ready hint. A disabled detector or a null output is handled as if no corners were
 * found.
 */
package app.live;

import android.app.ActivityManager;
import android.graphics.PointF;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.ui.geometry.Offset;
import androidx.core.app.NavUtils;

import app.annot.DrawUtils;
import app.pager.PointAnimation;
import app.render.CropQuad;

import com.adobe.magic_clean.CCornersInfo;
import com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim;

import java.util.ArrayList;

import kotlin.reflect.KProperty;
import com.adobe.scan.sdk.ScanSession;

public final class BoundaryDetectionHandler {
    public final PageBoundaryDetector detector;
    /**
     * Given in degrees; only 90, 180 and 270 change the points, and any other value leaves them as
     * they are.
     */
    public final int rotation;

    public BoundaryDetectionHandler(PageBoundaryDetector detector, int rotation) {
        this.detector = detector;
        this.rotation = rotation;
    }

    public final void handleOutput(CameraCleanLiveEdgeDetectionAndroidShim.CCameraCleanLiveBoundaryOutput output) {
        // The hint stays None when the detector is disabled or the output is null, and the switch
        // below then picks LookingForDocument.
        CameraCleanLiveEdgeDetectionAndroidShim.LiveBoundaryHint hint = CameraCleanLiveEdgeDetectionAndroidShim.LiveBoundaryHint.kLiveBoundaryHintNone;
        PageBoundaryDetector detector = this.detector;
        boolean disabled = !detector.isEnabled();
        PointF[] points = null;
        if (!disabled && output != null) {
            CCornersInfo cornersInfo = output.mCornersInfo;
            if (cornersInfo != null) {
                PointF[] pointsRef = cornersInfo.getPointsRef();
                CropQuad quad = new CropQuad(pointsRef);
                ActivityManager activityManager = DrawUtils.activityManager;
                PointF[] corners = quad.getCorners();
                if (corners != null) {
                    int length = corners.length;
                    points = new PointF[length];
                    for (int i = 0; i < length; i++) {
                        points[i] = new PointF();
                    }
                    // The corners are copied into new PointF objects, so the rotation below
                    // changes these copies and not the points getCorners returned.
                    for (int i = 0; i < length; i++) {
                        PointF corner = corners[i];
                        points[i] = new PointF(corner.x, corner.y);
                    }
                }
                // Rotate the normalized corner points to match the sensor rotation.
                if (points != null && points.length == 4) {
                    // Points are normalized to 0..1. For example, (0.2, 0.3) becomes (0.7, 0.2) at
                    // 90, (0.8, 0.7) at 180 and (0.3, 0.8) at 270.
                    int rotation = this.rotation;
                    for (PointF point : points) {
                        float x = point.x;
                        float y = point.y;
                        if (rotation == 90) {
                            point.x = 1F - y;
                            point.y = x;
                        } else if (rotation == 180) {
                            point.x = 1F - x;
                            point.y = 1F - y;
                        } else if (rotation == 270) {
                            point.x = y;
                            point.y = 1F - x;
                        }
                    }
                }
            }
            // The hint is read even when the output has no corner info, so points can be null
            // while the hint says ready.
            hint = output.mLiveBoundaryHint;
        }
        int state = detector.getBoundaryHint().ordinal();
        MutableFloatState progress = detector.getDetectionProgress();
        // Updates happen only when the current hint's ordinal is 0 or above 2. Ordinals 1 and 2
        // leave points, callbacks and progress untouched, apart from the null-output reset at the
        // end.
        if (state == 0 || state > 2) {
            ScanSession.BoundaryDetector.State detectorState;
            switch (hint) {
                case kLiveBoundaryHintReadyForCapture:
                case kLiveBoundaryHintHoldForCapture:
                    detectorState = ScanSession.BoundaryDetector.State.Capturing;
                    break;
                default:
                    detectorState = ScanSession.BoundaryDetector.State.LookingForDocument;
                    break;
            }
            // The boundary hint is a delegated property: its setter reports the change.
            detector.setBoundaryHint(detectorState);
            // Points may be null here, and that null is also what the boundary callback receives.
            detector.setBoundaryPoints(points);
            detector.getCallbacks().getOnBoundaryDetected().invoke(points);
            PointF[] boundaryPoints = detector.getBoundaryPoints();
            // No points gives progress -1; four points give 1 and a new corner animation; any
            // other count leaves progress as it was.
            if (boundaryPoints == null) {
                progress.setFloatValue(-1.0F);
            } else if (boundaryPoints.length == 4) {
                progress.setFloatValue(1.0F);
                ArrayList list = new ArrayList<>(boundaryPoints.length);
                for (int i = 0; i < boundaryPoints.length; i++) {
                    PointF point = boundaryPoints[i];
                    // Offset is a Kotlin value class; Java takes it boxed.
                    list.add(PageBoundaryDetector.offsetOf(point.x, point.y));
                }
                PointAnimation animation = new PointAnimation(list, true);
                detector.getState().setValue(animation);
            }
            PointF[] current = detector.getBoundaryPoints();
            // The points are read back after they are stored, and the ready callback needs both
            // four points and a hold or ready hint.
            if (current != null && current.length == 4 && (hint
                    == CameraCleanLiveEdgeDetectionAndroidShim.LiveBoundaryHint.kLiveBoundaryHintHoldForCapture
                    || hint
                    == CameraCleanLiveEdgeDetectionAndroidShim.LiveBoundaryHint.kLiveBoundaryHintReadyForCapture)) {
                detector.getCallbacks().getOnReadyForCapture().invoke();
            }
        }
        // This runs outside the hint check, so a null output always ends with progress at -1.
        if (output == null) {
            progress.setFloatValue(-1.0F);
        }
    }
}
