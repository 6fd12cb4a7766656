/*
 * Empty abstract type; the SendInitTrigger constructor that takes it selects case 14 (mode
 * settings and surfaces).
 */
package com.motorola.camera.fsm.camera.states;

public abstract class CameraInit$SendInitTrigger$$ExternalSynthetic$IA10 {
}
