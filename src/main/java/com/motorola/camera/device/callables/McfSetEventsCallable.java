/*
 * Passes event parameters to Mcf, but only once Mcf has been started. It is built without a camera
 * id, listener or handler.
 */
package com.motorola.camera.device.callables;

import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfParameters;
import com.motorola.camera.panorama.PanoCallableReturn;

public final class McfSetEventsCallable extends CameraCallable {
    public final McfParameters mParameters;

    @Override // com.motorola.camera.device.callables.CameraCallable
    public final String getTag() {
        return "McfSetEventsCallable";
    }

    public McfSetEventsCallable(McfParameters parameters) {
        super(null, null, null);
        this.mParameters = parameters;
    }

    @Override // com.motorola.camera.device.callables.CameraCallable
    public final PanoCallableReturn call() {
        // Whether or not Mcf is running, the result is the same empty value with no error, so the
        // caller cannot tell a skipped call from a sent one.
        if (!Mcf.isStarted()) {
            return new PanoCallableReturn((Object) null);
        }
        Mcf.setEvents(this.mParameters);
        return new PanoCallableReturn((Object) null);
    }
}
