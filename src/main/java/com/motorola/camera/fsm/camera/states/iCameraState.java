/*
 * Implementers register their states through configure and report their key through getDelayKey.
 */
package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.StateKey;

public interface iCameraState {
    void configure(ChangeEvent changeEvent);

    StateKey.Key getDelayKey();
}
