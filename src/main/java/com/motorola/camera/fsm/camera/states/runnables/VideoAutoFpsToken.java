/*
 * Empty abstract marker; passing one to the ZoomJumpRunnable constructor selects behaviour 6.
 */
package com.motorola.camera.fsm.camera.states.runnables;

public abstract class VideoAutoFpsToken {}
