package com.motorola.camera.mcf;

import androidx.annotation.Keep;

@Keep
public class McfBeautyUtil {

    /**
     * Returns default level values for the beauty features of the given model and mode.
     *
     * @param modelName
     *     name of the beauty model
     * @param modeName
     *     name of the mode for which default levels are to be returned
     * @return
     *    string with the beauty features and their default levels
  */
    public static native String getDefaultLevelsOfBeautyFeatures(String modelName, String modeName);
}
