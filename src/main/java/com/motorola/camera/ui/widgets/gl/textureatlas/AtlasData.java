/*
 * Stores one sprite's pixel frame in a texture atlas with its trim data, and derives that frame as
 * fractions of the atlas size, shrinking it first for names ending in ".9".
 */
package com.motorola.camera.ui.widgets.gl.textureatlas;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public final class AtlasData {
    public final String mFileName;
    public final Rect mFrame;
    public final RectF mFrameRel;
    public final boolean mNinePatch;
    public final Rect mSpriteSourceSize;
    public final Point mSourceSize;
    public final boolean mTrimmed;

    /**
     * The passed Rect and Point objects are kept by reference, so the nine-patch insets below also
     * change the caller's objects; a null fileName throws at endsWith.
     */
    public AtlasData(String fileName, Rect frame, boolean trimmed, Rect spriteSourceSize, Point sourceSize, Point atlasSize) {
        this.mFileName = fileName;
        this.mFrame = frame;
        this.mTrimmed = trimmed;
        this.mSpriteSourceSize = spriteSourceSize;
        this.mSourceSize = sourceSize;
        this.mNinePatch = fileName.endsWith(".9");
        if (this.mNinePatch) {
            // Strip the nine-patch border from the sprite bounds.
            this.mFrame.inset(4, 4);
            this.mSpriteSourceSize.inset(4, 4);
            this.mSourceSize.set(this.mSourceSize.x - 2, this.mSourceSize.y - 2);
        }
        float atlasWidth = (float) atlasSize.x;
        float atlasHeight = (float) atlasSize.y;
        // Uses the frame after any inset; e.g. Rect(187, 55, 227, 95) in a 324x125 atlas gives
        // about (0.577, 0.44, 0.701, 0.76). A zero atlas side yields Infinity or NaN, not an
        // exception.
        this.mFrameRel = new RectF(((float) this.mFrame.left) / atlasWidth, ((float) this.mFrame.top) / atlasHeight, ((float) this.mFrame.right) / atlasWidth, ((float) this.mFrame.bottom) / atlasHeight);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("AtlasData{mFileName='");
        sb.append(this.mFileName).append('\'').append(", mFrame=").append(this.mFrame).append(", mTrimmed=").append(this.mTrimmed).append(", mSpriteSourceSize=").append(this.mSpriteSourceSize).append(", mSourceSize=").append(this.mSourceSize).append(", mFrameRel=").append(this.mFrameRel).append(", mNinePatch=").append(this.mNinePatch).append('}');
        return sb.toString();
    }
}
