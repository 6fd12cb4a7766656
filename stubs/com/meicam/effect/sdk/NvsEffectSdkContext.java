// Stand-in for the Meishe effect SDK (com.meicam.effect.sdk, a vendor imaging engine not served here):
// the engine's context, made once per process by init with the licence file, and the factory of effects.
package com.meicam.effect.sdk;

import android.content.Context;

public class NvsEffectSdkContext {
    private static NvsEffectSdkContext sInstance;

    private final Context mContext;
    private final String mLicenseFilePath;
    private final int mFlags;
    private final NvsAssetPackageManager mAssetPackageManager = new NvsAssetPackageManager();

    private NvsEffectSdkContext(Context context, String licenseFilePath, int flags) {
        mContext = context;
        mLicenseFilePath = licenseFilePath;
        mFlags = flags;
    }

    /** Makes the context, or returns the one made before. */
    public static synchronized NvsEffectSdkContext init(Context context, String sdkLicenseFilePath,
            int flags) {
        if (sInstance == null) {
            sInstance = new NvsEffectSdkContext(context, sdkLicenseFilePath, flags);
        }
        return sInstance;
    }

    /** The context made by init, or null before init and after close. */
    public static synchronized NvsEffectSdkContext getInstance() {
        return sInstance;
    }

    public static synchronized void close() {
        sInstance = null;
    }

    public String getLicenseFilePath() {
        return mLicenseFilePath;
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return mAssetPackageManager;
    }

    public NvsEffectRenderCore createEffectRenderCore() {
        return new NvsEffectRenderCore();
    }

    /**
     * An effect from an installed video effect package id, or from the name of one of the engine's
     * built-in effects (such as "Transform 2D"); null for an empty name.
     */
    public NvsVideoEffect createVideoEffect(String fxIdentifier, NvsRational aspectRatio) {
        if (fxIdentifier == null || fxIdentifier.isEmpty()) {
            return null;
        }
        return new NvsVideoEffect(fxIdentifier, aspectRatio);
    }

    /** A sticker from an installed animated sticker package; null when the package isn't installed. */
    public NvsVideoEffectAnimatedSticker createAnimatedSticker(long inPoint, long duration,
            boolean isPanoramic, String animatedStickerPackageId, NvsRational aspectRatio) {
        if (!mAssetPackageManager.isInstalled(animatedStickerPackageId,
                NvsAssetPackageManager.ASSET_PACKAGE_TYPE_ANIMATEDSTICKER)) {
            return null;
        }
        return new NvsVideoEffectAnimatedSticker(inPoint, duration, isPanoramic,
                animatedStickerPackageId, aspectRatio);
    }
}
