/*
 * Lists the screen-shape presets LayoutManager picks from, with the dp values and alignment codes
 * it reads for each. The constructor takes height before width, so the first number becomes the
 * height. For example, Layout21_9 has height 840 and width 360, which gives a width/height ratio
 * of about 0.43 in updateSurface.
 */
package com.motorola.camera.ui.layoutmanager;

public enum LayoutValue {
    Layout16_9(640, 360, 0, 64, 0, 1, 1, 2),
    Layout18_9(720, 360, 0, 64, 14, 3, 3, 2),
    Layout189_9(756, 360, 0, 64, 14, 3, 3, 2),
    Layout19_9(760, 360, 0, 64, 0, 3, 2, 2),
    Layout195_9(780, 360, 36, 64, 0, 3, 1, 2),
    Layout20_9(800, 360, 48, 64, 0, 3, 3, 4),
    Layout205_9(820, 360, 56, 64, 0, 3, 3, 4),
    Layout21_9(840, 360, 68, 64, 0, 3, 3, 4),
    Layout22_9(880, 360, 72, 88, 0, 4, 3, 3),
    Layout4_3(4, 3, 0, 0, 0, 1, 1, 1),
    Layout3_4(3, 4, 0, 0, 0, 1, 1, 1),
    Layout3_418(3, 4.18f, 0, 0, 0, 1, 1, 1),
    Layout117_1(1272, 1080, 0, 0, 0, 1, 1, 1),
    Layout1_1(1066, 1056, 0, 0, 0, 1, 1, 1);

    public final float width;
    public final float height;
    /**
     * Lower bound in dp for the carousel base in getModeCarouselY.
     */
    public final float carouselBottom;
    public final float modeControlBarSize;
    /**
     * Extra 16:9 preview height in dp, of which half is added; 0 turns the crop off.
     */
    public final float previewCropSize;
    /**
     * Codes read by getPreviewTopMarginSize, getYOffsetIfNotWideScreen and getCaptureBarHeight.
     */
    public final int preview43Align;
    public final int preview169Align;
    public final int uiBottomAlign;

    LayoutValue(float height, float width, float carouselBottom, float modeControlBarSize, float previewCropSize, int preview43Align, int preview169Align, int uiBottomAlign) {
        this.width = width;
        this.height = height;
        this.carouselBottom = carouselBottom;
        this.modeControlBarSize = modeControlBarSize;
        this.previewCropSize = previewCropSize;
        this.preview43Align = preview43Align;
        this.preview169Align = preview169Align;
        this.uiBottomAlign = uiBottomAlign;
    }


}
