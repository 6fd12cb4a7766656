/*
 * An immutable size request for a ScrollableListTexture, made of a type and a width and height in
 * pixels. Only FIXED and WRAP_CONTENT can be built through these constructors, and WRAP_CONTENT
 * always carries a width and height of 0.
 */
package com.motorola.camera.ui.widgets.gl.textures;

/**
 * How a {@link ScrollableListTexture} sizes itself on screen: FIXED uses width and height,
 * MATCH_PARENT the whole rendering surface, WRAP_CONTENT the size of its content.
 */
public final class LayoutBounds {
    public enum Type {
        FIXED,
        MATCH_PARENT,
        WRAP_CONTENT
    }

    public final Type type;
    public final int width;
    public final int height;

    /** Sized by the content. */
    public LayoutBounds() {
        this.type = Type.WRAP_CONTENT;
        this.width = 0;
        this.height = 0;
    }

    /** A fixed width and height. */
    public LayoutBounds(int width, int height) {
        this.type = Type.FIXED;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the stored value whatever the type, so a WRAP_CONTENT bound reports 0.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "LayoutBounds{type=" + type + ", width=" + width + ", height=" + height + "}";
    }
}
