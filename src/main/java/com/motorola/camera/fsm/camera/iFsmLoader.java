/*
 * Declares an empty interface that requires no methods of implementers.
 */
package com.motorola.camera.fsm.camera;

public interface iFsmLoader{
}
