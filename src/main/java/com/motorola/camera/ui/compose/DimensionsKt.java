package com.motorola.camera.ui.compose;

import androidx.compose.runtime.DynamicProvidableCompositionLocal;
import androidx.compose.runtime.StructuralEqualityPolicy;

import com.motorola.camera.ai.model.TipsModel$1;

public abstract class DimensionsKt
{
  /**
   * Dynamic with structural equality: only readers recompose, and only when the new value is not
   * equal to the old one.
   */
  public static final DynamicProvidableCompositionLocal LocalDim = new DynamicProvidableCompositionLocal(StructuralEqualityPolicy.INSTANCE, TipsModel$1.INSTANCE$13);
}
