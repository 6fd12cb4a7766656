/*
 * Empty abstract type; the SendInitTrigger constructor that takes it selects case 23 (photo-mode
 * entry time).
 */
package com.motorola.camera.fsm.camera.states;

public abstract class CameraInit$SendInitTrigger$$ExternalSynthetic$IA0 {
}
