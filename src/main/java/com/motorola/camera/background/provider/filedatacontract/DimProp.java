/*
 * Holds an optional width, height and stride as nullable Integers with value semantics: equality
 * needs all three to match, allowing nulls, and the hash and text forms read the same three fields
 * in that order.
 */
package com.motorola.camera.background.provider.filedatacontract;

import kotlin.jvm.internal.Intrinsics;

public final class DimProp {
    public Integer width;
    public Integer height;
    /**
     * All three fields are public and mutable, so an instance kept in a hash-based collection must
     * not be changed while it is there.
     */
    public Integer stride;

    public DimProp(Integer width, Integer height, Integer stride) {
        this.width = width;
        this.height = height;
        this.stride = stride;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DimProp)) {
            return false;
        }
        DimProp prop = (DimProp) o;
        if (!Intrinsics.areEqual(width, prop.width)) {
            return false;
        }
        if (!Intrinsics.areEqual(height, prop.height)) {
            return false;
        }
        if (!Intrinsics.areEqual(stride, prop.stride)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Integer width = this.width;
        // A null field counts as 0 and each step multiplies by 31; width 2, height 3, stride 4
        // gives (2*31+3)*31+4 = 2019.
        int i = (width == null ? 0 : width.hashCode()) * 31;
        Integer height = this.height;
        int i1 = (i + (height == null ? 0 : height.hashCode())) * 31;
        Integer stride = this.stride;
        return i1 + (stride != null ? stride.hashCode() : 0);
    }

    @Override
    public final String toString() {
        Integer width = this.width;
        Integer height = this.height;
        Integer stride = this.stride;
        return "DimProp(width=" + width + ", height=" + height + ", stride=" + stride + ")";
    }
}
