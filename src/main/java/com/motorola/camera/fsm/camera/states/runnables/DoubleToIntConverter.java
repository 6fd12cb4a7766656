/*
 * Narrows a double to int by plain cast, truncating toward zero: -2.7 gives -2.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import java.util.function.DoubleToIntFunction;

public final class DoubleToIntConverter implements DoubleToIntFunction {
    @Override
    public final int applyAsInt(double value) {
        return (int) value;
    }
}
