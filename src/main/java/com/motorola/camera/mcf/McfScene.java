package com.motorola.camera.mcf;

import androidx.annotation.Keep;

/**
 * Represents an identified scene.  This class holds information about what
 * type of scene was identified, and statistics regarding the identification
 * of that scene.
 */
@Keep
public final class McfScene {

    private static final String CNAME = McfScene.class.getSimpleName();

    /**
     * Always DEFAULT: the field is final and set at declaration, so no instance reports another
     * scene mode.
     */
    private final Mcf.SceneMode mSceneMode = Mcf.SceneMode.DEFAULT;

    private final int mConfidence;

    private final int mHits;

    private final int mSamples;

    private McfScene() {
        // don't allow constructing this object manually
        mConfidence = 0;
        mHits = 0;
        mSamples = 0;
    }

    /**
     * Get the confidence of the scene.
     *
     * @return the confidence of the scene.
     */
    public int getConfidence() {
        return mConfidence;
    }

    /**
     * Get the hits of the scene.
     *
     * @return the hits of the scene.
     */
    public int getHits() {
        return mHits;
    }

    /**
     * Get the number of samples that was taken.
     *
     * @return the number of samples that was taken.
     */
    public int getSamples() {
        return mSamples;
    }

    /**
     * Get the scene mode.
     *
     * @return the scene mode.
     */
    public Mcf.SceneMode getSceneMode() {
        return mSceneMode;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        result.append(CNAME);
        result.append(": [");
        result.append("sceneMode=");
        result.append(mSceneMode);
        result.append(",");
        result.append("confidence=");
        result.append(mConfidence);
        result.append(",");
        result.append("hits=");
        result.append(mHits);
        result.append(",");
        result.append("samples=");
        result.append(mSamples);
        result.append("]");

        return result.toString();
    }
}
