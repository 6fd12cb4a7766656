package com.motorola.camera.fsm.camera.subfsms;

import android.os.Bundle;

/**
 * Receives a snapshot of the environment values after each change.
 */
public interface EnvInfoStateMachine$EnvInfoListener {
    void onUpdate(Bundle envInfo);
}
