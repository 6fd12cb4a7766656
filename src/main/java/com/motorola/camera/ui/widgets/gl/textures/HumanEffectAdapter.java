/*
 * Holds one HumanEffectFusionApi together with its video fusion parameter object, an API level
 * that starts at 1, and a flag for whether initialization has finished.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import com.renlario.humansdk.fusion.HumanEffectFusionApi;

public final class HumanEffectAdapter {
    public final HumanEffectFusionApi.HumanVideoFusionParams mHumanVideoFusionParams;

    public int mApiLevel = 1;

    public boolean mInitFinished = false;
    public final HumanEffectFusionApi mHumanEffectFusionApi;

    public HumanEffectAdapter() {
        mHumanVideoFusionParams = new HumanEffectFusionApi.HumanVideoFusionParams();
        mHumanEffectFusionApi = new HumanEffectFusionApi();
    }
}
