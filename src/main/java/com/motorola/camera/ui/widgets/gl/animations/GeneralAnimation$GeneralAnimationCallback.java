package com.motorola.camera.ui.widgets.gl.animations;

import kotlin.UInt$Companion;

/**
 * Callback for GeneralAnimation that receives each interpolated value.
 */
public abstract class GeneralAnimation$GeneralAnimationCallback extends UInt$Companion {
  public GeneralAnimation$GeneralAnimationCallback() {
    super(9);
  }

  /**
   * Called on every frame with the current value, and once more with the final value.
   */
  public abstract void applyValue(Animation animation, float value);
}
