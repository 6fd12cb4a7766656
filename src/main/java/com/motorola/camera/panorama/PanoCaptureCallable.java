/*
 * Starts a panorama capture on the shared MorphoEngine singleton. Under the engine's lock it
 * stores the preview dimensions and, if the engine has a Morpho instance, applies settings and
 * starts it. Once start succeeds it clears stored sensor-fusion data, marks the engine as
 * capturing, enables attach, records the capture time and turns input-image dumping on or off from
 * a setting. The task has no listener, and call returns a null value even when start fails, so a
 * start error shows up only in the log.
 */
package com.motorola.camera.panorama;

import android.util.Log;
import android.util.Size;

import com.galvetec.app.panoramagp3.MorphoPanoramaGP3;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.panorama.morpho.MorphoEngine;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.StorageUtils;

public final class PanoCaptureCallable extends PanoCallable
{
    public final PreviewSize mPreviewImageSize;

    /**
     * Passing null means mListener.get() returns null, so callback never reaches a listener.
     */
    public PanoCaptureCallable(PreviewSize previewImageSize) {
        super(null);
        mPreviewImageSize = previewImageSize;
    }

    public PanoCallableReturn call() {
        MorphoEngine engine = MorphoEngine.getInstance();
        int width = mPreviewImageSize.width;
        int height = mPreviewImageSize.height;
        // The cleanup, init and release callables lock the same engine object, so this setup
        // cannot interleave with them.
        synchronized (engine) {
            engine.mPreviewImageWidth = width;
            engine.mPreviewImageHeight = height;
            // Without a Morpho instance, either because init has not run or because cleanup has
            // cleared it, only the preview dimensions are stored and nothing is started.
            if (engine.mMorphoPanoramaGP3 != null) {
                engine.applySettings();
                MorphoPanoramaGP3 morpho = engine.mMorphoPanoramaGP3;
                // start gets the input size saved in mInitParam at init time, not the preview
                // width and height just stored on the engine.
                MorphoPanoramaGP3.InitParam initParam = engine.mInitParam;int retStart = morpho.start(initParam.input_width, engine.mInitParam.input_height);
                // A nonzero code is logged as 8-digit hex, and the capturing flag, attach and dump
                // setup are then all skipped.
                if (retStart != 0) {
                    Log.e("MorphoEngine", String.format(java.util.Locale.US, "MorphoPanoramaGP3.start error ret:0x%08X", new Object[] { Integer.valueOf(retStart) }));
                } else {
                    if (engine.mSensorFusion != null) {
                        engine.mSensorFusion.clearStockData();
                    }
                    engine.mIsCapturing = true;
                    engine.mMorphoPanoramaGP3.setAttachEnabled(true);
                    // Only slot 0 of the mDateTaken array is written, with wall-clock
                    // milliseconds.
                    engine.mDateTaken[0] = java.lang.System.currentTimeMillis();
                    Size surfaceSize = PanoHelper.sSurfaceSize;
                    boolean isChecked = ((Boolean)SettingsManager.get(SettingsManager.PANO_DUMP_INPUT_IMAGE).mValue).booleanValue();
                    MorphoPanoramaGP3 morpho2 = engine.mMorphoPanoramaGP3;
                    if (morpho2 != null) {
                        if (isChecked) {
                            // If no dump directory is available, input saving is neither enabled
                            // nor disabled on this path.
                            java.io.File dumpDir = StorageUtils.getDumpDirectoryForFeature("Pano");
                            if (dumpDir != null) {
                                engine.mMorphoPanoramaGP3.enableSaveInputImages(dumpDir.getPath());
                                // Clear out files from a previous dump
                                java.io.File[] files = dumpDir.listFiles();
                                if(files != null) {

                                	// Only regular files are deleted and subdirectories are left
                                	// alone; the result of each delete is ignored.
                                	int len = files.length;
	                                for (int i = 0; i < len; i += 1) {
	                                    java.io.File elem = files[i];
	                                    if (!elem.isFile()) {
	                                    } else {
	                                        elem.delete();
	                                    }
	                                }
                                }
                            }
                        } else {
                            // Turning the dump setting off disables saving explicitly, so an
                            // earlier run's dump does not carry over.
                            morpho2.disableSaveInputImages();
                        }
                    }
                }
            }
        }
        return new PanoCallableReturn((Object) null);
    }

    /**
     * Overrides the base method so success is silent and errors are neither logged nor reported as
     * complete.
     */
    public void callback(PanoCallableReturn ret) {
        if (ret.exception != null) {
            PanoCallableListener listener = (PanoCallableListener)mListener.get();
            if (listener != null) {
                listener.onError(ret.exception);
            }
        }
    }

    public String getTag() {
        return "PanoCaptureCallable";
    }
}
