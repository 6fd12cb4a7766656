package app.render;

/**
 * Size option with a selection flag that starts false and is the only mutable field.
 */
public final class Dimensions2 {
    public final float width;
    public final float height;
    public boolean selected;

    public Dimensions2(float width, float height) {
        this.width = width;
        this.height = height;
        this.selected = false;
    }
}
