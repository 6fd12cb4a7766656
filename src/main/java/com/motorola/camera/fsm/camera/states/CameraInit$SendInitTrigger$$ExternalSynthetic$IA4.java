/*
 * Empty abstract type; the SendInitTrigger constructor that takes it selects case 22 (commit
 * bundle MODE).
 */
package com.motorola.camera.fsm.camera.states;

public abstract class CameraInit$SendInitTrigger$$ExternalSynthetic$IA4 {
}
