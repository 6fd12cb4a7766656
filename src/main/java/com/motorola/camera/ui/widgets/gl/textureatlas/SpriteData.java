package com.motorola.camera.ui.widgets.gl.textureatlas;

import android.graphics.Point;
import android.graphics.Rect;

import com.motorola.camera.ui.widgets.gl.textures.ResourceTexture;

/**
 * Copy of one sprite's atlas entry, as {@link TextureAtlasComponent#getSpriteData} hands it to a
 * {@link ResourceTexture}. The field names are the ones its readers use.
 */
public final class SpriteData {
    /** Size of the whole source bitmap. */
    public Point mIds;
    /** The sprite's rect inside its source bitmap. */
    public Rect mUniqueWorkNames;
    /** DPI the atlas was built for. */
    public ResourceTexture.DPI mTags;
    /** Vertex strip with the sprite's texture coordinates in the atlas. */
    public float[] mStates;
}
