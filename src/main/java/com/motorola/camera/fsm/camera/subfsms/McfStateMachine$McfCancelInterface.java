package com.motorola.camera.fsm.camera.subfsms;

/**
 * Implementations are cast to McfCaptureRequestRunnable when all jobs are cancelled.
 */
public interface McfStateMachine$McfCancelInterface {
}
