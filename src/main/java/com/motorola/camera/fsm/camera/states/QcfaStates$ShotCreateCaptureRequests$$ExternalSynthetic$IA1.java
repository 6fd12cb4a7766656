/*
 * Empty marker type; its only use here is to select the classId 4 constructor of
 * ShotCreateCaptureRequests.
 */
package com.motorola.camera.fsm.camera.states;

public abstract class QcfaStates$ShotCreateCaptureRequests$$ExternalSynthetic$IA1 {}
