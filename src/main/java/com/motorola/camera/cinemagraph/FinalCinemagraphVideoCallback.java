/*
 * Carries the output file, size and processing callback from createFinalCinemagraph until encoding
 * ends, then hands the result to CinemagraphEngine.handleFinalCinemagraph, which queues the save
 * on success or deletes the file and reports failure.
 */
package com.motorola.camera.cinemagraph;

import java.io.File;

public final class FinalCinemagraphVideoCallback implements CinemagraphEngine.CinemagraphVideoCallback {
    public final CinemagraphEngine engine;
    public final File file;
    public final int[] outputSize;
    public final CinemagraphEngine.ProcessingCallback callback;

    public FinalCinemagraphVideoCallback(
            CinemagraphEngine engine,
            File file,
            int[] outputSize,
            CinemagraphEngine.ProcessingCallback callback
    ) {
        this.engine = engine;
        this.file = file;
        this.outputSize = outputSize;
        this.callback = callback;
    }

    @Override
    public final void onVideoFinished(boolean success) {
        CinemagraphEngine.handleFinalCinemagraph(engine, file, outputSize, callback, success);
    }
}
