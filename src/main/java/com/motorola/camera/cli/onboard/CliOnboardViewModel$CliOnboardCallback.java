package com.motorola.camera.cli.onboard;

import java.util.ArrayList;

/**
 * Receives the onboard list when the view model is created; there is no call when no callback is
 * set.
 */
public interface CliOnboardViewModel$CliOnboardCallback{

    /**
     * The list handed over is the view model's cached instance.
     */
    void showOnboard(ArrayList onboardList);

}
