/*
 * Renders the selected effect onto camera preview textures through the effect SDK render core.
 * switchFrameIndex picks an effect from the loaded asset lists and stores it as the current
 * RenderEffectItem. drawFrameToGlView, called once per frame, works out which effect to use from
 * the asset type and display orientation, then renders it from the source texture into the output
 * texture. Both methods share mCurrentRenderEffect, and the draw path sets its start time lazily
 * so effect time counts from the first drawn frame. Static helpers gather effect package paths and
 * license file paths from disk.
 */
package com.motorola.camera.ui.widgets.gl.textures.meishe.render;

import com.google.common.collect.ImmutableMap;
import com.meicam.effect.sdk.NvsEffect;
import com.meicam.effect.sdk.NvsEffectRenderCore;
import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.meicam.effect.sdk.NvsRational;
import com.meicam.effect.sdk.NvsVideoResolution;
import com.motorola.camera.ui.widgets.gl.textures.meishe.render.effect.RenderEffectItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MeisheRender implements IMeisheRender {
    /**
     * Fixed map of seven identifier strings to uppercase names, built once in the constructor.
     */
    public final ImmutableMap effectNames;
    public boolean mInitFinished;
    public NvsVideoResolution mCurrentVideoResolution;
    /**
     * 1 means one effect serves every orientation; 2 means separate portrait and landscape
     * effects, chosen by mDisplayOrientation.
     */
    public int mAssetType;
    /**
     * Rationals passed when creating the Transform 2D effect for frames; which one is used depends
     * on mAssetType and orientation.
     */
    public NvsRational mNvsRationalLandscape;
    public NvsRational mNvsRationalPortrait;
    public NvsRational mNvsRational;
    public int mDisplayOrientation;
    public int mSelectedFrameIndex = -1;
    public int mSelectedEffectIndex = -1;
    public volatile int mPreviousEffectIndex = -1;
    public boolean mEffectRenderInit;
    /**
     * drawFrameToGlView does nothing while this is null, and initializes it lazily on first use,
     * recording success in mEffectRenderInit.
     */
    public NvsEffectRenderCore mEffectRenderCore;
    public RenderEffectItem mCurrentRenderEffect;
    /**
     * Static lists shared by every instance; the loader helpers append paths to lists like these.
     */
    public static final ArrayList LICENSE_FILES = new ArrayList<>();
    public static final ArrayList FRAME_FILTERS = new ArrayList<>();
    public static final ArrayList EFFECT_FILTERS = new ArrayList<>();
    public static final ArrayList mFrameFilterUuid = new ArrayList<>();
    public static final ArrayList mEffectFilterUuid = new ArrayList<>();
    /**
     * Source of the width and height copied into mCurrentVideoResolution on each draw.
     */
    public final NvsVideoResolution mVideoResolution = new NvsVideoResolution();
    /**
     * Base time in milliseconds; each draw measures elapsed time from it.
     */
    public long mTimeStamp;

    /**
     * srcTextureId doubles as scratch space for frame effects and its contents get overwritten;
     * whenever rendering happens, the result ends up in outputTextureId.
     */
    public final void drawFrameToGlView(int srcTextureId, int outputTextureId, int rotation) {
        // Nothing is drawn, not even into outputTextureId, until initialization is marked
        // finished, an effect is selected and a render core exists.
        if (!mInitFinished) return;

        int videoFrameRotation = rotation;

        // Elapsed milliseconds since mTimeStamp, used as the clock for effect time.
        long timeStamp = System.currentTimeMillis() - mTimeStamp;
        if (mCurrentRenderEffect == null) {
            return;
        }
        NvsVideoResolution videoResolution = mVideoResolution;
        int width = videoResolution.imageWidth;
        int height = videoResolution.imageHeight;
        NvsEffect effectToApply = null;
        if (mEffectRenderCore == null) {
            return;
        }
        if (!mEffectRenderInit) {
            // Initialization is retried on each frame until it succeeds; while it fails, the guard
            // below skips rendering.
            mEffectRenderInit = mEffectRenderCore.initialize(8);
        }
        // A new item starts at -1, so its first drawn frame becomes time zero; e.g. a first draw
        // at 5000 ms and a later one at 5040 ms give a delta of 40.
        if (mCurrentRenderEffect.startTimeStamp < 0) {
            mCurrentRenderEffect.startTimeStamp = timeStamp;
        }
        long delta = timeStamp - mCurrentRenderEffect.startTimeStamp;
        // effect type 1: frame, 2: effect
        switch (mCurrentRenderEffect.effectType) {
            case 1: {
                boolean isLandscape = false;
                // asset type 1 uses a single effect, asset type 2 uses one per orientation
                if (mAssetType == 1) {
                    effectToApply = mCurrentRenderEffect.effect;
                } else if (mAssetType == 2) {
                    isLandscape = mDisplayOrientation == 90 ||
                            mDisplayOrientation == 270;
                    effectToApply = isLandscape ? mCurrentRenderEffect.landscapeEffect :
                            mCurrentRenderEffect.portraitEffect;
                }
                break;
            }
            case 2: {
                effectToApply = mCurrentRenderEffect.effect;
                break;
            }

        }
        // Skipped when a frame has an asset type other than 1 or 2, when the chosen effect slot is
        // empty, or for an effect type other than 1 or 2.
        if (effectToApply == null) return;
        int type = mCurrentRenderEffect.effectType;
        // Elapsed milliseconds times 1000, e.g. 40 ms becomes 40000; this is passed as the effect
        // time to every render call.
        long maValue = delta * 1000;
        // mCurrentVideoResolution must already refer to a resolution object, since its fields are
        // written here.
        if (mEffectRenderInit && NvsEffectSdkContext.getInstance() != null && mEffectRenderCore != null) {
            mCurrentVideoResolution.imageWidth = width;
            mCurrentVideoResolution.imageHeight = height;
            if (type == 1) {
                NvsRational rational = null;
                if (mAssetType == 1) {
                    rational = mNvsRational;
                } else if (mAssetType == 2) {
                    boolean isLandscape = mDisplayOrientation == 90 ||
                            mDisplayOrientation == 270;
                    rational = isLandscape ? mNvsRationalLandscape : mNvsRationalPortrait;
                }
                // Without a rational, the frame falls through to the single direct render below.
                if (null != rational) {
                    // A new transform effect is created on every frame draw.
                    NvsEffect transformEffect = NvsEffectSdkContext.getInstance()
                            .createVideoEffect("Transform 2D", rational);
                    int rotateWithOffset = mAssetType == 2 ? 90 : 180;
                    // Only 90 and 270 are adjusted: with asset type 2, 90 becomes 180 and 270
                    // becomes 0; otherwise 90 becomes 270 and 270 becomes 90. Other rotations pass
                    // unchanged.
                    if (videoFrameRotation == 90 || videoFrameRotation == 270) {
                        videoFrameRotation = Math.abs(videoFrameRotation + rotateWithOffset);
                        videoFrameRotation = videoFrameRotation % 360;
                    }
                    // rotate into the frame's orientation, apply the frame, then rotate back
                    transformEffect.setFloatVal("Rotation", (float) videoFrameRotation);
                    // The three passes ping-pong between the textures: source to output rotated,
                    // output to source with the frame, then source to output rotated back, leaving
                    // the result in outputTextureId.
                    mEffectRenderCore.renderEffect(transformEffect, srcTextureId,
                            mCurrentVideoResolution, outputTextureId, maValue, 0);
                    mEffectRenderCore.renderEffect(effectToApply, outputTextureId,
                            mCurrentVideoResolution, srcTextureId, maValue, 0);
                    transformEffect.setFloatVal("Rotation", (float) (-videoFrameRotation));
                    mEffectRenderCore.renderEffect(transformEffect, srcTextureId,
                            mCurrentVideoResolution, outputTextureId, maValue, 0);
                    return;
                }
            }
            // Effect-type items, and frames without a rational, render directly in one pass.
            mEffectRenderCore.renderEffect(effectToApply, srcTextureId,
                    mCurrentVideoResolution, outputTextureId, maValue, 0);
        }
    }

    /**
     * Selects which frame effect drawFrameToGlView uses; -1 clears the selection, and on a
     * rejected index or missing effect the previous selection is kept. Each new item gets
     * startTimeStamp -1 so its time restarts on the next drawn frame.
     */
    public final void switchFrameIndex(int tempFrameIndex) {
        RenderEffectItem termEffectItem = null;
        if (tempFrameIndex == -1) {
            mCurrentRenderEffect = null;
            return;
        }
        NvsEffect currentEffect = null;
        if (mAssetType == 1) {
            // Rejects an empty list, an index equal to the count of FRAME_FILTERS, or an index
            // past the loaded effects; e.g. with three loaded effects, index 3 is refused.
            if (mVideoFxAssetEffect.isEmpty() || tempFrameIndex == FRAME_FILTERS.size()
                    || tempFrameIndex >= mVideoFxAssetEffect.size()) {
                return;
            }
            // An index beyond mVideoFxAssetEffect is rejected above, so the lookup stays in range.
            currentEffect = (NvsEffect) mVideoFxAssetEffect.get(tempFrameIndex);
            if (currentEffect == null) {
                return;
            }
            termEffectItem = new RenderEffectItem();
            termEffectItem.effect = currentEffect;
            termEffectItem.startTimeStamp = -1;
            termEffectItem.effectType = 1;
        } else if (mAssetType == 2) {
            if (mVideoFxAssetsByOrientation.isEmpty()) {
                return;
            }

            // index 0 holds the portrait effects, index 1 the landscape effects
            List<NvsEffect> landscapeVideoFxAsset = (List<NvsEffect>) mVideoFxAssetsByOrientation.get(1);
            List<NvsEffect> PortraitVideoFxAsset = (List<NvsEffect>) mVideoFxAssetsByOrientation.get(0);
            // The index must exist in both orientation lists; e.g. index 2 is refused if either
            // list holds only two effects.
            if (tempFrameIndex >= landscapeVideoFxAsset.size() || tempFrameIndex >= PortraitVideoFxAsset.size()) {
                return;
            }
            NvsEffect PortraitEffect = (NvsEffect) PortraitVideoFxAsset.get(tempFrameIndex);
            NvsEffect LandscapeEffect = (NvsEffect) landscapeVideoFxAsset.get(tempFrameIndex);
            if (LandscapeEffect == null || PortraitEffect == null) {
                return;
            }
            termEffectItem = new RenderEffectItem();
            termEffectItem.portraitEffect = PortraitEffect;
            termEffectItem.landscapeEffect = LandscapeEffect;
            termEffectItem.startTimeStamp = -1;
            termEffectItem.effectType = 1;

        }

        // Stays null for asset types other than 1 and 2, leaving the current effect unchanged.
        if (null != termEffectItem) {
            mCurrentRenderEffect = termEffectItem;
        }
    }
    /**
     * Frame effects for asset type 1, indexed by frame index.
     */
    public final ArrayList mVideoFxAssetEffect = new ArrayList();
    /**
     * Per-orientation effect lists read by switchFrameIndex for asset type 2; both lists are
     * indexed by the same frame index.
     */
    public final ArrayList mVideoFxAssetsByOrientation = new ArrayList(2);
    public final ArrayList mAnimatedStickerEffect = new ArrayList();

    public MeisheRender() {
        this.effectNames = new ImmutableMap.Builder()
                .put("DD16A691-77FE-4452-944C-6F7423C720C0", "BROKEN")
                .put("0A3FC1AC-3918-4D65-9649-147E692D20B7", "FROST")
                .put("C1E6744B-A8CA-4A37-8FB0-1A2E1A79B252", "FREEZE")
                .put("07340B0D-4DF1-4131-81EF-45684DEC6EAC", "FOG")
                .put("36DC27E8-48CF-4F62-BCB9-820773367743", "SIMPLE")
                .put("0A3D2B0B-8ED5-4994-895B-CC156209BD80", "CARTOON")
                .put("E2AAEC58-4CEF-4659-8117-81B681307405", "RETRO")
                .build();
    }

    /**
     * For each index from 0 to the map's size minus one, looks the map up with that integer as
     * key, builds root plus value plus ext, and appends the path only if such a file exists;
     * missing files are skipped silently.
     */
    public static void loadEffectFilePaths(String rootFilePath, String ext, ArrayList target, Map effectNames) {
        for (int i = 0; i < effectNames.size(); ++i) {
            String fxPath = rootFilePath + (String) effectNames.get(i) + ext;
            File effectPackage = new File(fxPath);
            if (effectPackage.exists()) {
                String effectFilePath = effectPackage.getPath();
                target.add(effectFilePath);
            }
        }

    }

    /**
     * Appends the paths of regular files directly in rootFilePath whose names end in .lic,
     * ignoring case under the default locale. Subdirectories are not searched, and nothing is
     * added if the root is missing or cannot be listed.
     */
    public static void loadFilePaths(String rootFilePath, ArrayList target) {
        File rootFile = new File(rootFilePath);
        if (rootFile.exists()) {
            File[] files = rootFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        String name = file.getName();
                        if (name.toLowerCase(Locale.getDefault()).endsWith(".lic")) {
                            target.add(file.getPath());
                        }
                    }
                }
            }
        }
    }
}
