/*
 * Mutable three-float vector with in-place setters and adders, a Euclidean distance, and value
 * equality that compares the bits of each field.
 */
package com.motorola.camera.ui.widgets.gl;

/**
 * A point or size in GL world coordinates. The fields are public and mutable: textures keep their
 * translations and scales in these, and callers change them in place.
 */
public final class Vector3F {
    public float x;
    public float y;
    public float z;

    public Vector3F(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copy constructor that copies the three fields.
     */
    public Vector3F(Vector3F v) {
        // The new vector shares nothing with v, so later changes to either one leave the other
        // alone.
        this(v.x, v.y, v.z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Vector3F v) {
        set(v.x, v.y, v.z);
    }

    public void add(float x, float y, float z) {
        this.x += x;
        this.y += y;
        this.z += z;
    }

    /**
     * Moves the point in the x/y plane; z is kept.
     */
    public void subtract(float x, float y) {
        this.x -= x;
        this.y -= y;
    }

    /**
     * Euclidean distance between the two points.
     */
    public float distance(Vector3F v) {
        float dx = x - v.x;
        float dy = y - v.y;
        float dz = z - v.z;
        // For example, (0, 0, 0) to (3, 4, 0) gives sqrt(9 + 16) = 5.
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Vector3F)) {
            return false;
        }
        Vector3F v = (Vector3F) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit patterns hashCode uses.
        return Float.compare(x, v.x) == 0 && Float.compare(y, v.y) == 0
                && Float.compare(z, v.z) == 0;
    }

    @Override
    public int hashCode() {
        // The hash follows the current fields, so a vector changed while it is a key in a hash map
        // or set can no longer be found there.
        int result = Float.floatToIntBits(x);
        result = 31 * result + Float.floatToIntBits(y);
        return 31 * result + Float.floatToIntBits(z);
    }

    @Override
    public String toString() {
        return "Vector3F(" + x + ", " + y + ", " + z + ")";
    }
}
