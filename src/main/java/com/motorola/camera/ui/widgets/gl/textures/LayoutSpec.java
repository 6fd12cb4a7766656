package com.motorola.camera.ui.widgets.gl.textures;

/**
 * Specifications to help layout container decide how to position its children
 */
public final class LayoutSpec {
    public float mItemPadding; // padding between items
    public float mBottomPadding; // padding to leave at the bottom of the last item
    /**
     * Interpreted by the layout container; this class only stores the value.
     */
    public int mJustify; // how to distribute spare space between the items

    public LayoutSpec(final float padding, final float bottomPadding, final int justify) {
        mItemPadding = padding;
        mBottomPadding = bottomPadding;
        mJustify = justify;
    }
}
