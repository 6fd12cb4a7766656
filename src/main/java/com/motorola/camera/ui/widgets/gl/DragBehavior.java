/*
 * Turns a stream of drag updates into start, apply and end callbacks, plus a fling velocity for
 * the subclass. Each drag call with isDragging true samples velocity and forwards deltaValue to
 * onDragApplyValue. The first such call also switches the renderer to continuous rendering and
 * calls onDragStart. A call with isDragging false ends the drag and restores render-when-dirty. It
 * fits a velocity to the retained samples, passes it to onDragEnd and clears the samples.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.PointF;
import android.os.SystemClock;

import com.motorola.camera.ui.GestureStateHolder;

import java.util.LinkedList;

public abstract class DragBehavior {
    /**
     * Holds up to 10 samples in data, oldest first; pos is cleared after each drag end.
     */
    public final GestureStateHolder mVelocityTracker = new GestureStateHolder(10);
    public long mLastSampleTime = 0;
    public boolean mDragEnable = false;

    public abstract void onDragApplyValue(float f);

    public abstract void onDragEnd(float f);

    public abstract void onDragStart();

    /**
     * deltaValue is the change since the previous call, so velocities come out in deltaValue per
     * millisecond.
     */
    public final void drag(PointF point, float deltaValue, boolean isDragging, iGlComponent component) {
        long now = SystemClock.uptimeMillis();
        if (!this.mDragEnable) {
            // A release with no drag in progress is ignored.
            if (!isDragging) {
                return;
            }
            this.mDragEnable = true;
            // Because mLastSampleTime now equals now, the first call records no sample, though its
            // delta is still applied.
            this.mLastSampleTime = now;
            ((SurfaceTextureRenderer) component.mRenderer).requestRenderContinuously(component);
            onDragStart();
        }
        if (!isDragging) {
            this.mDragEnable = false;
            ((SurfaceTextureRenderer) component.mRenderer).requestRenderWhenDirty(component);
            float velocity = 0.0f;
            // Zero samples give velocity 0; one sample gives that sample's velocity.
            int numSamples = ((LinkedList) this.mVelocityTracker.data).size();
            if (numSamples != 0) {
                if (numSamples == 1) {
                    velocity = ((VelocityTracker.Movement) ((LinkedList) this.mVelocityTracker.data).get(0)).mVelocity;
                } else {
                    float firstSampleTime = ((VelocityTracker.Movement) ((LinkedList) this.mVelocityTracker.data).getFirst()).mDuration;
                    float lastSampleTime = ((VelocityTracker.Movement) ((LinkedList) this.mVelocityTracker.data).getLast()).mDuration;
                    float[] x = new float[numSamples];
                    float[] y = new float[numSamples];
                    for (int i = 0; i < numSamples; i++) {
                        // x is the time since the first sample, and y is the sampled velocity.
                        x[i] = ((VelocityTracker.Movement) ((LinkedList) this.mVelocityTracker.data).get(i)).mDuration - firstSampleTime;
                        y[i] = ((VelocityTracker.Movement) ((LinkedList) this.mVelocityTracker.data).get(i)).mVelocity;
                    }
                    float simpleVelocity = 0.0f;
                    for (float yi : y) {
                        simpleVelocity += yi;
                    }
                    float simpleVelocity2 = simpleVelocity / numSamples;
                    float lastSample = lastSampleTime - firstSampleTime;
                    float sx = 0.0f;
                    float sy = 0.0f;
                    float sxy = 0.0f;
                    float sx2 = 0.0f;
                    for (int i2 = 0; i2 < numSamples; i2++) {
                        sx += x[i2];
                        sy += y[i2];
                        sx2 += x[i2] * x[i2];
                        sxy += x[i2] * y[i2];
                    }
                    // Least-squares line through the samples, evaluated at the last sample time
                    float denominator = (numSamples * sx2) - (sx * sx);
                    float betaRegressionY = (numSamples * sxy) - (sx * sy);
                    float m = betaRegressionY / denominator;
                    float b = ((sx2 * sy) - (sx * sxy)) / denominator;
                    // Example: samples at 16, 32 and 48 ms with velocities 1, 2 and 3 give x of 0,
                    // 16 and 32, m = 0.0625 and b = 1, so velocity is 1 + 0.0625 × 32 = 3. The
                    // average is 2 with the same sign, so the fling uses 3.
                    float velocity2 = (b + (m * lastSample)) / 1.0f;
                    // If either value is NaN, the velocity stays 0.
                    if (!Float.isNaN(simpleVelocity2) && !Float.isNaN(velocity2)) {
                        // The fit and the average disagree on direction: drop the fling
                        if (simpleVelocity2 * velocity2 < 0.0f) {
                            this.mVelocityTracker.pos = simpleVelocity2 > 0.0f ? -1 : 1;
                        }
                        // The fit is used only while pos is 0, so a sign disagreement flagged
                        // above ends the drag with velocity 0.
                        if (this.mVelocityTracker.pos == 0) {
                            velocity = velocity2;
                        }
                    }
                }
            }
            onDragEnd(velocity);
            ((LinkedList) this.mVelocityTracker.data).clear();
            this.mVelocityTracker.pos = 0;
            return;
        }
        // Two calls in the same millisecond add no sample, which avoids dividing by a zero
        // duration.
        if (this.mLastSampleTime != now) {
            float sampleDuration = now - this.mLastSampleTime;
            VelocityTracker.Movement sample = new VelocityTracker.Movement();
            // mDuration accumulates, so it is time since the drag began: intervals of 16 ms give
            // 16, 32, 48.
            sample.mDuration = ((LinkedList) this.mVelocityTracker.data).size() == 0 ? sampleDuration : ((VelocityTracker.Movement) ((LinkedList) this.mVelocityTracker.data).getLast()).mDuration + sampleDuration;
            sample.mVelocity = deltaValue / sampleDuration;
            ((LinkedList) this.mVelocityTracker.data).add(sample);
            // Drops the oldest sample to keep at most 10.
            if (((LinkedList) this.mVelocityTracker.data).size() > 10) {
                ((LinkedList) this.mVelocityTracker.data).poll();
            }
            this.mLastSampleTime = now;
        }
        onDragApplyValue(deltaValue);
    }
}
