/*
 * Empty abstract type; the SendInitTrigger constructor that takes it selects case 15 (mode
 * onSetup).
 */
package com.motorola.camera.fsm.camera.states;

public abstract class CameraInit$SendInitTrigger$$ExternalSynthetic$IA11 {
}
