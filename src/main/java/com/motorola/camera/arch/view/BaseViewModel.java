/*
 * An empty abstract base with no members, used for view model types.
 */
package com.motorola.camera.arch.view;

public abstract class BaseViewModel {}
