/*
 * Extends an image rendition with its encoding choice: a lossless flag, and a JPEG quality that
 * setQuality stores through the parent's image setting.
 */
package app.render;

/**
 * A rendered image layer whose encoding its maker sets: the JPEG quality, or lossless.
 */
public class RenderedImage extends ImageRendition {
    /** Written without loss rather than as JPEG of {@link #getQuality()}. */
    public boolean lossless;

    public RenderedImage(String name, boolean encoded, boolean fileUpdatable) {
        super(name, encoded, fileUpdatable);
    }

    /** The JPEG quality the image is written with. */
    public void setQuality(int quality) {
        setImageSetting(quality);
    }
}
