package com.motorola.camera.ui.widgets.gl.textures;

import java.util.TreeMap;

/**
 * Enumeration of fixed display densities with their pixel scale.
 */
public enum ResourceTexture$DPI {

    LDPI_SCALE(0.75f, 120, "ldpi"),
    MDPI_SCALE(1.0f, 160, "mdpi"),
    TVDPI_SCALE(1.5f, 213, "tvdpi"),
    HDPI_SMALL_SCALE(1.4875f, 238, "238dpi"),
    HDPI_SCALE(1.5f, 240, "hdpi"),
    HDPI260_SCALE(1.625f, 260,"260dpi"),
    HDPI280_SCALE(1.75f, 280,"280dpi"),
    HDPI300_SCALE(1.875f, 300,"300dpi"),
    HDPI300_LARGE_SCALE(1.9125f, 306,"306dpi"),
    XHDPI_SCALE(2.0f, 320, "xhdpi"),
    XHDPI_LARGER_SCALE(2.075f, 332,"332dpi"),
    HDPI340_SCALE(2.125f, 340,"340dpi"),
    HDPI340_SMALL_SCALE(2.225f, 356,"356dpi"),
    HDPI360_SCALE(2.25f, 360,"360dpi"),
    HDPI360_LARGE_SCALE(2.4875f, 398,"398dpi"),
    HDPI390_SCALE(2.4375f, 390,"390dpi"),
    HDPI400_SCALE(2.5f,  400,"400dpi"),
    HDPI420_SCALE(2.625f, 420,"420dpi"),
    HDPI440_LARGEST_SCALE(2.7375f, 438,"442dpi"),
    HDPI440_SCALE(2.75f, 440,"440dpi"),
    HDPI440_LARGE_SCALE(2.7875001f, 446,"446dpi"),
    HDPI440_LARGE2_SCALE(2.875f, 460,"460dpi"),
    HDPI450_LARGE_SCALE(2.8125f, 450,"450dpi"),
    XXHDPI_SCALE(3.0f, 480, "xxhdpi"),
    XXHDPI_LARGER_SCALE(3.075f, 492,"492dpi"),
    XXHDPI_LARGER2_SCALE(3.125f, 500,"500dpi"),
    HDPI560_LARGEST_SCALE(3.375f, 540,"540dpi"),
    HDPI560_SCALE(3.5f, 560,"560dpi"),
    XXXHDPI_SCALE(4.0f, 640, "xxxhdpi");

    /** DPI sorted map. */
    public static final TreeMap<Integer, ResourceTexture$DPI> DPI_MAP = new TreeMap<Integer, ResourceTexture$DPI>();

    static {
        // Keyed by density, so lookups like floorEntry can pick the nearest lower density in
        // order.
        for (ResourceTexture$DPI dpi : ResourceTexture$DPI.values()) {
            // Densities must stay unique; a duplicate key would replace the earlier constant in
            // the map.
            DPI_MAP.put(dpi.mDensity, dpi);
        }
    }

    /** Pixel scale for dpi. */
    public final float mScale;
    /** DPI value. */
    public final int mDensity;
    /** DPI name text. */
    public final String mName;

    /**
     * Constructor.
     * @param scale scale.
     * @param density density.
     * @param name name (ldpi, mdpi, etc).
     */
    private ResourceTexture$DPI(float scale, int density, String name) {
        // Scale equals density / 160, e.g. 320 / 160 = 2.0 for xhdpi.
        mScale = scale;
        mDensity = density;
        mName = name;
    }
}
