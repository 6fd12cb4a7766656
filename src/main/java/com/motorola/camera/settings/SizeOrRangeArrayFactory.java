/*
 * Returns a new empty array of the requested length, its element type chosen by the stored id, as
 * a generator for toArray; a negative length throws NegativeArraySizeException.
 */
package com.motorola.camera.settings;

import android.util.Range;
import android.util.Size;

import java.util.function.IntFunction;

/**
 * Array factory for toArray: id 0 makes Size arrays and any other id makes Range arrays.
 */
public final /* synthetic */ class SizeOrRangeArrayFactory
implements IntFunction {
    public final /* synthetic */ int $r8$classId;

    @Override
    public final Object apply(int n) {
        switch (this.$r8$classId) {
            default: {
                return new Range[n];
            }
            // Id 0 falls out of the switch to the Size array.
            case 0: 
        }
        return new Size[n];
    }

    public /* synthetic */ SizeOrRangeArrayFactory(int n) {
        this.$r8$classId = n;
    }
}
