/*
 * Casts a double to int, which truncates toward zero, turns NaN into 0 and clamps values outside
 * the int range to its limits.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import java.util.function.DoubleToIntFunction;

/**
 * Turns an EV bracket value into the int scene parameter stored for it; the fraction is dropped,
 * so 1.5 becomes 1 and -1.5 becomes -1.
 */
public final class CreateCaptureSessionRunnableIntMapper implements DoubleToIntFunction {
    @Override
    public final int applyAsInt(double value) {
        return (int) value;
    }
}
