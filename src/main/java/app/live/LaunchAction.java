/*
 * Describes where a launch starts: a page index and an operation. It also holds a fixed table that
 * pairs each of eight operations with a lowercase label. The mask constructor works like Kotlin
 * default arguments, and equality and hash cover both fields.
 */
package app.live;

import app.pdf.HashCodes;

import com.adobe.scan.sdk.ScanAppConnection;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class LaunchAction {
    /**
     * The eight (operation, label) pairs built in the static block; the list cannot be changed by
     * callers.
     */
    public static final List<Pair<ScanAppConnection.Operation, String>> operationLabels;
    public final int pageIndex;
    public final ScanAppConnection.Operation operation;

    static {
        // Builds an instance with mask 7 and discards it; with that mask, pageIndex becomes -1 and
        // operation becomes Camera.
        new LaunchAction(0, null, 7);
        Pair[] pairs = new Pair[8];
        pairs[0] = new Pair(ScanAppConnection.Operation.Camera, "camera");
        pairs[1] = new Pair(ScanAppConnection.Operation.Review, "review");
        pairs[2] = new Pair(ScanAppConnection.Operation.Crop, "crop");
        pairs[3] = new Pair(ScanAppConnection.Operation.Filter, "filter");
        pairs[4] = new Pair(ScanAppConnection.Operation.Adjust, "adjust");
        pairs[5] = new Pair(ScanAppConnection.Operation.Cleanup, "cleanup");
        pairs[6] = new Pair(ScanAppConnection.Operation.Markup, "markup");
        pairs[7] = new Pair(ScanAppConnection.Operation.Resize, "resize");
        operationLabels = CollectionsKt.listOf(pairs);
    }

    // Bits of defaultsMask select which arguments fall back to their defaults.
    public LaunchAction(int pageIndex, ScanAppConnection.Operation operation, int defaultsMask) {
        // Bit 1 resets pageIndex to -1 and bit 4 resets operation to Camera; bit 2 has no effect
        // here. For example, mask 5 gives (-1, Camera), while mask 0 keeps both arguments as
        // passed.
        if ((defaultsMask & 1) != 0) {
            pageIndex = -1;
        }
        if ((defaultsMask & 4) != 0) {
            operation = ScanAppConnection.Operation.Camera;
        }
        this.pageIndex = pageIndex;
        this.operation = operation;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LaunchAction)) {
            return false;
        }
        LaunchAction other = (LaunchAction) o;
        if (pageIndex != other.pageIndex) {
            return false;
        }
        return operation == other.operation;
    }

    @Override
    public final int hashCode() {
        int hash = HashCodes.mixInt(0, Integer.hashCode(pageIndex) * 31);
        // operation must be non-null here, or the hashCode call throws NullPointerException.
        return operation.hashCode() + hash;
    }

    @Override
    public final String toString() {
        // imageIndex is printed as the constant 0, not read from a field.
        return "LaunchAction(pageIndex=" + pageIndex + ", imageIndex=0, operation=" + operation + ")";
    }
}
