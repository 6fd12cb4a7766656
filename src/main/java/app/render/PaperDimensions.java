/*
 * Holds a page size with one mutable flag that the page layout also reads as stretch mode. Width
 * and height are fixed at construction and returned unchanged by getPageWidth and getPageHeight;
 * the stretch-mode accessors read and write the same flag as selected.
 */
package app.render;

/**
 * Size option with a selection flag that starts false and is the only mutable field.
 */
public final class PaperDimensions {
    public final float width;
    public final float height;
    public boolean selected;

    public PaperDimensions(float width, float height) {
        this.width = width;
        this.height = height;
        this.selected = false;
    }

    /** The page's width in points, as the page layout reads it. */
    public float getPageWidth() {
        return width;
    }

    public float getPageHeight() {
        return height;
    }

    /** The selection flag, as the page layout names it: the images are stretched to the page. */
    public boolean getStretchMode() {
        return selected;
    }

    public void setStretchMode(boolean stretchMode) {
        this.selected = stretchMode;
    }
}
