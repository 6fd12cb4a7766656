package com.motorola.camera.fsm.camera.subfsms;

/**
 * Receives requests to switch the torch on or off.
 */
public interface TorchControlStateMachine$TorchControlListener {
    void onTorchControl(boolean on);
}
