/*
 * Tooltip texture that also keeps a reference to the HelpTooltips component that created it.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.ui.widgets.gl.textures.TooltipTexture;

public final class HelpTooltipTexture extends TooltipTexture {
  public final HelpTooltips mOwner;

  public HelpTooltipTexture(HelpTooltips owner, iRenderer renderer) {
    super(renderer);
    mOwner = owner;
  }
}
