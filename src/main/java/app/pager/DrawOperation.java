/*
 * Describes one draw step as an output size and an offset, both packed into longs, plus a scale
 * factor and a transform function, all compared field by field.
 */
package app.pager;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.Size;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class DrawOperation {
    public final long offset;
    public final long output;
    public final float scale;
    public final Function1 transformBlock;

    /**
     * output and offset are packed geometry longs, as their formatting through
     * PackedGeometry.sizeString and offsetString in toString shows. equals compares them as raw
     * bits.
     */
    public DrawOperation(long output, long offset, float scale, Function1 transformBlock) {
        this.output = output;
        this.offset = offset;
        this.scale = scale;
        this.transformBlock = transformBlock;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DrawOperation)) {
            return false;
        }
        DrawOperation drawOperation = (DrawOperation) obj;
        // Float.compare treats two NaN scales as equal and tells 0.0 from -0.0, unlike ==.
        // transformBlock equality rests on the function object's own equals.
        return this.output == drawOperation.output && this.offset == drawOperation.offset && Float.compare(this.scale, drawOperation.scale) == 0 && Intrinsics.areEqual(this.transformBlock, drawOperation.transformBlock);
    }

    public final int hashCode() {
        return this.transformBlock.hashCode() + ((Float.hashCode(this.scale) + ((Long.hashCode(this.offset) + (Long.hashCode(this.output) * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "DrawOperation(output=" + PackedGeometry.sizeString(this.output) + ", offset=" + PackedGeometry.offsetString(this.offset) + ", scale=" + this.scale + ", transformBlock=" + this.transformBlock + ")";
    }
}
