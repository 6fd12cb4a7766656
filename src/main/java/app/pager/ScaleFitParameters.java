/*
 * Stores two fit scales and the bounds they were derived for, and blends between the unrotated and
 * rotated scale according to a rotation angle.
 */
package app.pager;

import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.util.MathHelpersKt;

public final class ScaleFitParameters {
    public final Size availableBounds;
    public final Size contentBounds;
    public final float scaleFit;
    public final float rotatedScaleFit;

    public ScaleFitParameters(float scaleFit, float rotatedScaleFit, Size availableBounds, Size contentBounds) {
        this.availableBounds = availableBounds;
        this.contentBounds = contentBounds;
        this.scaleFit = scaleFit;
        this.rotatedScaleFit = rotatedScaleFit;
    }

    public final float scaleForRotation(float rotation, boolean applyRotation) {
        // Without applyRotation the plain scaleFit is returned, whatever the rotation.
        float scale = this.scaleFit;
        if (applyRotation) {
            // 0 at 0 and 180 degrees, 1 at 90 degrees
            float fraction = 1 - Math.abs(rotation % 180.0f / 90 - 1);
            // lerp gives scaleFit + (rotatedScaleFit - scaleFit) * fraction. Example: scaleFit 1.0
            // and rotatedScaleFit 0.5 at rotation 45 give fraction 0.5 and scale 0.75. Rotation
            // 270 reduces to 90 through % 180 and gives 0.5.
            scale = MathHelpersKt.lerp(scale, this.rotatedScaleFit, fraction);
        }
        return scale;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScaleFitParameters)) {
            return false;
        }
        ScaleFitParameters scaleFitParameters = (ScaleFitParameters) obj;
        // Sizes use Size.equals and the floats use Float.compare, so NaN scales match each other
        // while 0.0 and -0.0 do not.
        return this.availableBounds.equals(scaleFitParameters.availableBounds) && this.contentBounds.equals(scaleFitParameters.contentBounds) && Float.compare(this.scaleFit, scaleFitParameters.scaleFit) == 0 && Float.compare(this.rotatedScaleFit, scaleFitParameters.rotatedScaleFit) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.rotatedScaleFit) + ((Float.hashCode(this.scaleFit) + ((this.contentBounds.hashCode() + (this.availableBounds.hashCode() * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "ScaleFitParameters(availableBounds=" + this.availableBounds + ", contentBounds=" + this.contentBounds + ", scaleFit=" + this.scaleFit + ", rotatedScaleFit=" + this.rotatedScaleFit + ")";
    }
}
