/*
 * Represents a 2D direction packed in a long, with its unit direction and its angle in degrees
 * derived once at construction. Equality and hashing cover all three values.
 */
package app.pager;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.OffsetKt;

public final class Vector {
    public final long direction;
    public final float rotation;
    public final long unitDirection;

    public Vector(long direction) {
        long unitDirection;
        // The division below uses this PackedGeometry value as the length of direction.
        float distance = PackedGeometry.distance(direction);
        // A NaN or zero length keeps the raw direction as the unit direction, since dividing by
        // a zero length would yield NaN components.
        if (Float.isNaN(distance) || distance == 0f) {
            unitDirection = direction;
        } else {
            // Example: if distance is 5 for direction (3, 4), the unit direction is (0.6, 0.8).
            unitDirection = OffsetKt.Offset(PackedGeometry.x(direction) / distance, PackedGeometry.y(direction) / distance);
        }
        this.direction = direction;
        this.unitDirection = unitDirection;
        // atan2 takes y before x and yields -180 to 180 degrees from the positive x axis. (3, 4)
        // gives about 53.13, (0, 1) gives 90, and (0, 0) gives 0.
        this.rotation = (float) Math.toDegrees(Math.atan2(PackedGeometry.y(direction), PackedGeometry.x(direction)));
    }

    /**
     * Takes all three values as given, without deriving or checking them, so unitDirection and
     * rotation need not match direction.
     */
    public Vector(long direction, float rotation, long unitDirection) {
        this.direction = direction;
        this.unitDirection = unitDirection;
        this.rotation = rotation;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Vector)) {
            return false;
        }
        Vector vector = (Vector) obj;
        // Compares the packed longs bit for bit and rotation with Float.compare, so two NaN
        // rotations count as equal.
        return this.direction == vector.direction && this.unitDirection == vector.unitDirection && Float.compare(this.rotation, vector.rotation) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.rotation) + ((Long.hashCode(this.unitDirection) + (Long.hashCode(this.direction) * 31)) * 31);
    }

    public final String toString() {
        String directionText = PackedGeometry.offsetString(this.direction);
        String unitDirectionText = PackedGeometry.offsetString(this.unitDirection);
        return "Vector(direction=" + directionText + ", unitDirection=" + unitDirectionText + ", rotation=" + this.rotation + ")";
    }
}
