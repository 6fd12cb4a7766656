/*
 * One recorded path step: an operator letter plus the points it uses, compared and hashed by both.
 */
package app.annot;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class AnnotPathOperation {
    /**
     * PathAppearance reads 'M' and 'L' with one point, 'C' with three (two controls, then the end)
     * and 'Z' with none; it logs and skips any other letter.
     */
    public final char operation;
    public final ArrayList points;

    public AnnotPathOperation(char operation, ArrayList points) {
        this.operation = operation;
        this.points = points;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnnotPathOperation)) {
            return false;
        }
        AnnotPathOperation annotPathOperation = (AnnotPathOperation) obj;
        if (this.operation != annotPathOperation.operation) {
            return false;
        }
        if (!Intrinsics.areEqual(this.points, annotPathOperation.points)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash of the point list plus the operator's hash times 31.
        return this.points.hashCode() + (Character.hashCode(this.operation) * 31);
    }

    @Override
    public final String toString() {
        return "AnnotPathOperation(operation=" + this.operation + ", points=" + this.points + ")";
    }
}
