package com.motorola.camera.fsm.camera.states;

/**
 * Empty type, used as an argument to pick a Zoom.SetZoomStartRunnable variant.
 */
public abstract class Zoom$SetZoomStartRunnable$$ExternalSynthetic$IA9 {}
