/*
 * Builds a RoiLockRunnable with fixed id 3 and the given lock flag.
 */
package com.motorola.camera.fsm.camera.states

import com.motorola.camera.fsm.camera.states.runnables.RoiLockRunnable

class DragRoiLockRunnable(lock: Boolean) : RoiLockRunnable(3, lock)
