/*
 * Ends a Morpho panorama capture while holding the engine's monitor: it clears the capturing flag
 * and direction-tracking state, stops frame attachment, then calls end on the GP3 instance with a
 * disable-360 flag and the degree reached. 360 output stays enabled only when the sweep direction
 * was 0 or 1, the make-360 setting is on and the disable feature is not supported. The degree is
 * mirrored to 360 minus itself when the round detector's direction is nonzero and the auto-end
 * sensor setting is not "Off". Errors from end are only logged, and success is always returned.
 */
package com.motorola.camera.panorama;

import android.util.Log;
import android.util.Size;

import com.galvetec.app.panoramagp3.MorphoPanoramaGP3;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.panorama.morpho.MorphoEngine;
import com.motorola.camera.settings.SettingsManager;

import java.util.Locale;

public final class PanoStopCaptureCallable extends PanoCallable
{

    public PanoStopCaptureCallable()
    {
        // No listener is passed to the base class.
        super(null);
    }

    @Override
    public final String getTag()
    {
        return "PanoStopCaptureCallable";
    }

    @Override
    public final PanoCallableReturn call()
    {
        MorphoEngine morphoEngine = MorphoEngine.getInstance();
        // This is the same monitor createMosaic takes, so a save cannot read output while end
        // runs.
        synchronized (morphoEngine) {
            morphoEngine.mIsCapturing = false;
            final MorphoPanoramaGP3 mMorphoPanoramaGP3 = morphoEngine.mMorphoPanoramaGP3;
            if(mMorphoPanoramaGP3 != null)
            {
                boolean supportedDirection = false;
                // The direction is read before the field is cleared below; with no direction
                // function, supportedDirection stays false and 360 is disabled.
                if(morphoEngine.mDirectionFunction != null) {
                    int direction = morphoEngine.mDirectionFunction.direction;
                    if(direction == 1 || direction == 0) {
                        supportedDirection = true;
                    } else {
                        supportedDirection = false;
                    }
                }
                morphoEngine.mDirectionFunction = null;
                morphoEngine.mPositionDetector = null;
                morphoEngine.mIsDirectionDecided = false;
                mMorphoPanoramaGP3.setAttachEnabled(false);
                final MorphoPanoramaGP3 mMorphoPanoramaGP32 = morphoEngine.mMorphoPanoramaGP3;
                boolean disable360;
                if(supportedDirection) {
                    final Size sSurfaceSize = PanoHelper.sSurfaceSize;
                    final Object value = SettingsManager.get(SettingsManager.PANO_MAKE_360_MODE).mValue;
                    if(false == (Boolean) value || AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PANORAMA_360_VIEW_DISABLE)) {
                        disable360 = true;
                    } else {
                        disable360 = false;
                    }
                } else {
                    disable360 = true;
                }
                int currentDegree = morphoEngine.mRoundDetector.currentDegree();
                final Size sSurfaceSize2 = PanoHelper.sSurfaceSize;
                final boolean auto_END_SENSOR = !"Off".equals((String) SettingsManager.get(SettingsManager.PANO_AUTO_END_SENSOR_MODE).mValue);
                int directionForSensor = morphoEngine.mRoundDetector.mDirection;
                boolean reverseDegree = false;
                if(directionForSensor != 0 && auto_END_SENSOR) {
                    reverseDegree = true;
                } else {
                    reverseDegree = false;
                }
                if(reverseDegree)
                {
                    // For example, a current degree of 90 with a nonzero direction passes 270 to
                    // end.
                    final int curDegree = 360 - currentDegree;
                    // A true disable360 is passed as 1, false as 0.
                    final int ret = mMorphoPanoramaGP32.end(disable360 ? 1 : 0, curDegree);
                    if(ret != 0) {
                        Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.end error ret:0x%08X", new Object[] {
                                Integer.valueOf(ret)
                        }));
                    }
                } else {
                    final int curDegree = currentDegree;
                    final int ret = mMorphoPanoramaGP32.end(disable360 ? 1 : 0, curDegree);
                    if(ret != 0) {
                        Log.e("MorphoEngine", String.format(Locale.US, "MorphoPanoramaGP3.end error ret:0x%08X", new Object[] {
                                Integer.valueOf(ret)
                        }));
                    }
                }
            }
        }
        // Success is returned even when end failed or no GP3 instance existed.
        return new PanoCallableReturn((Object) null);
    }

}
