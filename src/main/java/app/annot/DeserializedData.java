package app.annot;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/** Container for deserialized annotation data.
 *
 * Contains the list of MarkData (annotations) and currentMarkPosition
 * (current index in the annotation stack).  */
public final
class
DeserializedData {
    /**
     * Raw list; element type is not checked here.
     */
    public final ArrayList<AnnotBase> markData;
    /**
     * Index into markData giving the current position in the annotation stack.
     */
    public final int currentMarkPosition;

    /** Initializes deserialized data with mark and position.
     * @param markData List of annotation marks (MarkData objects)
     * @param currentMarkPosition Current position (index in markData) */
    public
    DeserializedData(ArrayList markData, int currentMarkPosition) {
        this.markData = markData;
        this.currentMarkPosition = currentMarkPosition;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeserializedData)) {
            return false;
        }
        DeserializedData data = (DeserializedData) other;
        // Lists compare element by element, so equality depends on each mark's equals.
        if (!Intrinsics.areEqual(markData, data.markData)) {
            return false;
        }
        return currentMarkPosition == data.currentMarkPosition;
    }

    @Override
    public final int hashCode() {
        // Combines the same fields as equals so equal instances hash alike.
        int result = markData.hashCode() * 31;
        return Integer.hashCode(currentMarkPosition) + result;
    }

    @Override
    public final String toString() {
        return "DeserializedData(markData=" + markData + ", currentMarkPosition=" + currentMarkPosition + ")";
    }
}
