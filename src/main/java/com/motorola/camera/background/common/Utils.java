package com.motorola.camera.background.common;

/**
 * Has no members, so there is nothing to instantiate or call.
 */
public abstract class Utils {
}
