package com.motorola.camera.fsm.camera.subfsms;

import com.motorola.camera.mcf.McfCallbackModelResults;

public abstract class McfMlStateMachine$McfMlStateAdapter {
    /**
     * Called with the results produced by a running model.
     */
    public abstract void onModelResults(McfCallbackModelResults result);

    public void onModelStarted() {
        // To be overridden by state listeners
    }
}
