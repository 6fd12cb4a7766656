package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.PointF;

/**
 * Callbacks for touches on list items or on the empty space between and around them.
 */
public interface ListTexture$OnItemClickListener {
    void onEmptySpaceTap(PointF pointF);

    void onEmptySpaceTouched();

    void onItemClick(Texture texture);

    void onItemLongPress(ListTexture listTexture, Texture texture);

    void onItemTouchDown(Texture texture);

    void onItemTouchUp(Texture texture);
}
