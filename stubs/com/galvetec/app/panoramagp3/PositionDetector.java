// Stand-in for the panorama engine's position detector (com.galvetec.app.panoramagp3, vendor code not served
// here): compares the centre of the newest frame in the panorama with the track the sweep started on.
package com.galvetec.app.panoramagp3;

public class PositionDetector {
    /** The frame is on the track. */
    public static final int RESULT_OK = 0;
    /** The frame has reached the end of the panorama along the sweep (the app ends the sweep on -1). */
    public static final int RESULT_END = -1;
    /** The frame has drifted off the track to the smaller coordinate side. */
    public static final int RESULT_OFF_TRACK_BEFORE = 3;
    /** The frame has drifted off the track to the larger coordinate side. */
    public static final int RESULT_OFF_TRACK_AFTER = 4;

    /** Share of the panorama's cross size the centre may drift (the 1.1 margin the output keeps). */
    private static final float CROSS_MARGIN = 0.1f;

    private final int mDirection;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final int mPreviewWidth;
    private final int mPreviewHeight;
    private final MorphoPanoramaGP3.InitParam mInitParam;
    private final int mCameraOrientation;
    private boolean mHasStart;
    private float mStartCross;

    public PositionDetector(int direction, int maxWidth, int maxHeight, int previewWidth,
            int previewHeight, MorphoPanoramaGP3.InitParam initParam, int cameraOrientation) {
        mDirection = direction;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        mInitParam = initParam;
        mCameraOrientation = cameraOrientation;
    }

    /**
     * x and y are the centre of the newest frame in panorama coordinates. Directions 0 and 1 sweep
     * along x, the others along y. The first call fixes the track.
     */
    public synchronized int detect(double x, double y) {
        boolean alongX = mDirection == 0 || mDirection == 1;
        double along = alongX ? x : y;
        double cross = alongX ? y : x;
        int alongLength = alongX ? mMaxWidth : mMaxHeight;
        int crossLength = alongX ? mMaxHeight : mMaxWidth;
        if (!mHasStart) {
            mHasStart = true;
            mStartCross = (float) cross;
        }
        if (along <= 0 || along >= alongLength) {
            return RESULT_END;
        }
        float drift = (float) (cross - mStartCross);
        float margin = crossLength * CROSS_MARGIN / 2.0f;
        if (drift < -margin) {
            return RESULT_OFF_TRACK_BEFORE;
        }
        if (drift > margin) {
            return RESULT_OFF_TRACK_AFTER;
        }
        return RESULT_OK;
    }
}
