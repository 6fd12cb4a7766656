/*
 * Keeps four public mutable floats, mRot, mX, mY and mZ, and offers copying, value equality and a
 * readable string.
 */
package com.motorola.camera.ui.widgets.gl;

import java.util.Objects;

public final class Rotation {
    public float mRot;
    public float mX;
    public float mY;
    public float mZ;

    /**
     * All four fields are copied, and a null r throws NullPointerException.
     */
    public Rotation(Rotation r) {
        this.mRot = r.mRot;
        this.mX = r.mX;
        this.mY = r.mY;
        this.mZ = r.mZ;
    }

    public Rotation(float rot, float x, float y, float z) {
        this.mRot = rot;
        this.mX = x;
        this.mY = y;
        this.mZ = z;
    }

    /** No rotation: every field 0. */
    public Rotation() {
    }

    /** Copies the four fields of r into this rotation. */
    public final void set(Rotation r) {
        this.mRot = r.mRot;
        this.mX = r.mX;
        this.mY = r.mY;
        this.mZ = r.mZ;
    }

    @Override
    public final boolean equals(Object o) {
        boolean equal = true;
        // The same instance returns true before any field is compared.
        if (o == this) {
            return true;
        }
        // Only exact Rotation instances can compare equal.
        if (o == null || o.getClass() != Rotation.class) {
            return false;
        }
        Rotation r = (Rotation) o;
        // The fields are compared with primitive float !=.
        if (this.mRot != r.mRot || this.mX != r.mX || this.mY != r.mY || this.mZ != r.mZ) {
            equal = false;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        // Objects.hash boxes the four fields in the same order that equals checks them.
        return Objects.hash(new Object[]{Float.valueOf(this.mRot), Float.valueOf(this.mX), Float.valueOf(this.mY), Float.valueOf(this.mZ)});
    }

    @Override
    public final String toString() {
        // For example, Rotation(90, 0, 0, 1) prints "Rotation: rot(90.0, 0.0, 0.0, 1.0)".
        return "Rotation: rot(" + this.mRot + ", " + this.mX + ", " + this.mY + ", " + this.mZ + ")";
    }
}
