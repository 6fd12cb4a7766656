// Stand-in for the Meishe effect SDK (com.meicam.effect.sdk, a vendor imaging engine not served here):
// a video effect made from a built-in effect name or an installed asset package id.
package com.meicam.effect.sdk;

public class NvsVideoEffect extends NvsEffect {
    private final String mEffectId;

    NvsVideoEffect(String effectId, NvsRational aspectRatio) {
        super(aspectRatio);
        mEffectId = effectId;
    }

    /** The built-in effect name or the asset package id this effect was made from. */
    public String getEffectId() {
        return mEffectId;
    }
}
