package com.motorola.camera.mcf;

/**
 * Holds the callback data for AI Scene Detection Results
 */
public final class McfCallbackAIScene {
    /**
     * The "NONE" defaults are only replaced when both scene fields parse; otherwise the parser
     * returns null and no object is handed out.
     */
    public String mScene = "NONE";
    public String mCandidateScenes = "NONE";

    /**
     * Provides a string version of the object.
     */
    @Override
    public String toString() {
        return "{" +
                "scene=" + mScene +
                ",candidateScenes=" + mCandidateScenes +
                "}";
    }
}
