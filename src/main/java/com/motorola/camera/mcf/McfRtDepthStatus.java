/*
 * Holds a single status code, -1 until something sets it.
 */
package com.motorola.camera.mcf;

public final class McfRtDepthStatus {

    public int status = -1;

    @Override
    public final String toString() {
        return "{McfRtDepthStatus:{status=" + status + "}}";
    }
}
