/*
 * Wraps a captured Kotlin Function1 as a ToIntFunction: each applyAsInt checks the function for
 * null, invokes it on the element and takes intValue of the returned Number. applyAsInt itself
 * never casts the element, so the element's type is left to the function.
 */
package com.motorola.camera.settings;

import java.util.function.ToIntFunction;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

/**
 * Adapts a Kotlin function returning a Number into an int key; both ids behave the same.
 */
public final /* synthetic */ class VideoResolutionResIdFunction
implements ToIntFunction {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Function1 f$0;

    @Override
    public final int applyAsInt(Object object) {
        switch (this.$r8$classId) {
            default: {
                Function1 function1 = this.f$0;
                // Throws if the function is null.
                Intrinsics.checkNotNullParameter(function1, "$tmp0");
                // The result is truncated by intValue, so a fractional or over-range number loses
                // precision.
                return ((Number)function1.invoke(object)).intValue();
            }
            // Id 0 falls out of the switch to the identical code after it.
            case 0: 
        }

        Function1 function1 = this.f$0;
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        return ((Number)function1.invoke(object)).intValue();
    }

    /**
     * The function's Size-to-Integer type is declared here, but the field holds it as a plain
     * Function1.
     */
    public /* synthetic */ VideoResolutionResIdFunction(int n, Function1<android.util.Size, Integer> function) {
        this.$r8$classId = n;
        this.f$0 = function;
    }
}
