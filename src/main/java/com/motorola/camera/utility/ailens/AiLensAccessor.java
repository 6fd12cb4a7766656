package com.motorola.camera.utility.ailens;

/**
 * Marker type for AI lens accessors; it declares no members.
 */
public interface AiLensAccessor {
}
