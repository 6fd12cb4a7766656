/*
 * Draws two parallel line textures that mark a tilt-shift band over the camera preview, lets the
 * user drag, tap and two-finger rotate that band, and publishes its center, angle and width as
 * MINIATURE_BOKEH_PARAMS. mLineSegment is the shared state: its start and end points anchor the
 * two lines, onUiEvent translates or rotates it, onDraw rebuilds both lines from it every frame,
 * and updateTiltShiftParameters turns it into preview-pixel values, stores them and posts
 * TILT_SHIFT_PARAMS_UPDATE. loadTexture must run before initializeAxisTextureProperties, because
 * the latter writes into the two LineTextures that loadTexture creates. The preview sizes and
 * mPreviewBounds must also be set first.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.view.MotionEvent;


import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.tiltshift.MultiTouchGestureDetector;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.utility.TiltShiftUtil;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

/**
 * Class that holds the Parallel Lines Texture
 */
public final class AxisTexture extends Texture {
    /**
     * Its diagonal sets the drawn line length. When the preview is limited for tilt, its smaller
     * side divided by mPreviewSize's smaller side gives mAspectRatio.
     */
    public PreviewSize mPreviewRectSize;
    /**
     * getMin is the reference for band size and width percentage; half of getMin and getMax shifts
     * segment coordinates, centered on the origin, into the published center.
     */
    public PreviewSize mPreviewSize;
    /**
     * Base band size. The initial segment runs from yOffset + mMaxLineWidth/6 to yOffset -
     * mMaxLineWidth/6, so the lines start a third of it apart.
     */
    public float mMaxLineWidth = 0.0f;
    /**
     * Diagonal of mPreviewRectSize, so a line at any angle still spans the preview. For 1080x1920
     * it is sqrt(1080² + 1920²) ≈ 2203.
     */
    public float mMaxParallelLineLength = 0.0f;
    /**
     * Current segment length, divided by mTripodScale in split mode; this is the basis of the
     * published width percentage.
     */
    public float mWidthOfParallelLines = 0.0f;
    public float mAngleOfParallelLines = 0.0f;
    /**
     * Published center in preview pixels, recomputed on every updateTiltShiftParameters call.
     */
    public TiltShiftUtil.Point mCenterOfParallelLines = null;
    /**
     * Reference point in split mode: the center's offset from it is divided by mTripodScale. It is
     * skipped while null.
     */
    public TiltShiftUtil.Point mTripodCenterOfParallelLines = null;
    /**
     * When tilt limiting is on, reset to half the preview size on each update and used as the
     * origin for rescaling the center.
     */
    public TiltShiftUtil.Point mLimitCenterOfParallelLines = null;
    public TiltShiftUtil.LineSegment mLineSegment = null;
    /**
     * Index 0 passes through mLineSegment.start and index 1 through mLineSegment.end; each index
     * matches the texture at the same index in mAxisTextureList.
     */
    public final ArrayList mPointSlopeLineList = new ArrayList<>();
    /**
     * Copy-on-write, so onDraw's iteration works on a snapshot even if loadTexture clears and
     * refills the list meanwhile.
     */
    public final CopyOnWriteArrayList mAxisTextureList = new CopyOnWriteArrayList<>();
    /**
     * Written by the touch handling and read by onDraw to switch the lines from WHITE to ANAKIWA
     * while either flag is set.
     */
    public volatile boolean isSingleFingerSelected = false;
    public volatile boolean isDoubleFingerSelected = false;
    /**
     * Preview rectangle in segment coordinates. Gesture bounds and the axis chord in
     * updateTiltShiftParameters are both computed from it.
     */
    public TiltShiftUtil.Rectangle mPreviewBounds = null;
    /**
     * Vertical home offset of the band. It is added to the initial segment and tap clamping, and
     * subtracted when converting to preview pixels.
     */
    public float mYOffsetIfNotWideScreen = 0.0f;
    public float mTripodScale = 1.0f;
    public float mAspectRatio = 1.0f;
    /**
     * Holds touch state between events (last and initial positions, last and previous angle,
     * pointer count, multi-touch flag) for onUiEvent.
     */
    public MultiTouchGestureDetector multiGestureDetector;

    public AxisTexture(iRenderer renderer) {
        super(renderer);
        // The listener is handed this texture, and onUiEvent reaches back to it through
        // listener.this$0.
        multiGestureDetector = new MultiTouchGestureDetector(CameraApp.sInstance,
                new MultiTouchGestureDetector.Listener(this));
    }

    /**
     * Builds the rectangle, rotated by angle, whose four sides pass through the corners of
     * rectangle. Lines with slope tan(angle) go through topLeft and bottomRight, and perpendicular
     * lines through topRight and bottomLeft. For 45° and a 2x2 square at the origin this gives
     * corners (0,2), (-2,0), (2,0), (0,-2): a diamond enclosing the square.
     */
    public static TiltShiftUtil.RotatedRectangle createRotatedBounds(float angle, TiltShiftUtil.Rectangle rectangle) {
        // Reduces the angle into one quarter turn, so 135° is treated like 45°. Java's % keeps the
        // sign, so -30° stays -30°.
        float angleMod = angle % 90.0f;
        float left = rectangle.center.x - (rectangle.width / 2.0f);
        float top = rectangle.center.y + (rectangle.height / 2.0f);
        float right = rectangle.center.x + (rectangle.width / 2.0f);
        float bottom = rectangle.center.y - (rectangle.height / 2.0f);
        TiltShiftUtil.Point topLeft = new TiltShiftUtil.Point(left, top);
        TiltShiftUtil.Point bottomRight = new TiltShiftUtil.Point(right, bottom);
        TiltShiftUtil.Point topRight = new TiltShiftUtil.Point(right, top);
        TiltShiftUtil.Point bottomLeft = new TiltShiftUtil.Point(left, bottom);
        float remainder = angleMod % 180.0f;
        List corners;
        if (remainder == 0.0f) {
            // With no rotation the corners are the rectangle's own, in the order topLeft,
            // topRight, bottomLeft, bottomRight. The edge pairs (0,1), (1,3), (3,2) and (2,0) used
            // for two-finger clamping in onUiEvent rely on this order.
            corners = CollectionsKt.listOf(new TiltShiftUtil.Point[]{topLeft, topRight, bottomLeft, bottomRight});
        } else {
            // A null slope describes a vertical line
            Float slope = remainder == 90.0f ? null
                    : Float.valueOf((float) Math.tan((double) ((float) Math.toRadians((double) angleMod))));
            // A zero remainder took the other branch, so slope is non-zero here and -1/slope
            // describes the perpendicular direction.
            float perpendicularSlope = 0.0f;
            if (slope != null) {
                perpendicularSlope = -1 / slope;
            }
            TiltShiftUtil.PointSlopeLine topLeftLine = new TiltShiftUtil.PointSlopeLine(topLeft, slope);
            TiltShiftUtil.PointSlopeLine bottomRightLine = new TiltShiftUtil.PointSlopeLine(bottomRight, slope);
            TiltShiftUtil.PointSlopeLine topRightLine = new TiltShiftUtil.PointSlopeLine(topRight, Float.valueOf(perpendicularSlope));
            TiltShiftUtil.PointSlopeLine bottomLeftLine = new TiltShiftUtil.PointSlopeLine(bottomLeft, Float.valueOf(perpendicularSlope));
            // Corner order continues around the perimeter for the edge pairs used in onUiEvent. In
            // the 45° example the pairs walk (0,2)→(-2,0)→(0,-2)→(2,0)→(0,2).
            corners = CollectionsKt.listOf(new TiltShiftUtil.Point[]{
                    topLeftLine.intersect(topRightLine),
                    topLeftLine.intersect(bottomLeftLine),
                    bottomRightLine.intersect(topRightLine),
                    bottomRightLine.intersect(bottomLeftLine)});
        }
        // The rotated rectangle receives the reduced angle in radians, not the caller's full
        // angle.
        return new TiltShiftUtil.RotatedRectangle(corners, (float) Math.toRadians((double) angleMod));
    }

    @Override
    public final void loadTexture() {
        this.mAxisTextureList.clear();
        for (int i = 0; i < 2; i++) {
            LineTexture lineTexture = new LineTexture(this.mRenderer, GlToolBox.Color.WHITE);
            lineTexture.loadTexture();
            lineTexture.setLineWidth(((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity() * 2.0f);
            lineTexture.setAlpha(1.0f);
            float lineWidth = this.mMaxLineWidth;
            // Vertices are written under the line texture's lock, the same lock onDraw takes, so a
            // frame never sees half-updated coordinates.
            synchronized (lineTexture) {
                float[] vertices = lineTexture.mVertices;
                vertices[0] = -(lineWidth / 2.0f);
                vertices[1] = 0.0f;
                vertices[2] = 0.0f;
                vertices[3] = lineWidth / 2.0f;
                vertices[4] = 0.0f;
                vertices[5] = 0.0f;
                FloatBuffer vertexBuffer = lineTexture.mVertexBuffer;
                // put advances the buffer position to 6; resetting it to 0 lets the next draw read
                // from the first vertex.
                if (vertexBuffer != null) {
                    ((Buffer) vertexBuffer.put(vertices)).position(0);
                }
            }
            this.mAxisTextureList.add(lineTexture);
        }
    }

    @Override
    public final synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    @Override
    public final void unloadTexture() {
        for (int i = 0; i < this.mAxisTextureList.size(); i++) {
            LineTexture lineTexture = (LineTexture) this.mAxisTextureList.get(i);
            lineTexture.getClass();
        }
    }

    /**
     * The order is required: the segment must exist before the lines are built from it, and the
     * lines before the parameters are derived. Running under this texture's lock keeps setAlpha
     * from interleaving.
     */
    public final synchronized void initializeAxisTextureProperties() {
        initializeParallelLines();
        initializeLineTextureVertices();
        updateTiltShiftParameters();
    }

    /**
     * Example: preview min 1080, not split, no tilt limit. mMaxLineWidth becomes 1080, and the
     * segment runs vertically from (0, yOffset + 180) to (0, yOffset - 180), 360 long. The last
     * two arguments are 216 and 720.
     */
    public final void initializeParallelLines() {
        boolean isSplitMode = LayoutManagerUtil.isSplitMode(((SurfaceTextureRenderer) this.mRenderer).getLayoutManager());
        this.mCenterOfParallelLines = new TiltShiftUtil.Point(0.0f, this.mYOffsetIfNotWideScreen);
        this.mMaxLineWidth = (float) this.mPreviewSize.getMin();
        if (isSplitMode) {
            // In split mode the band is scaled down by mTripodScale so it matches the scaled
            // preview. updateTiltShiftParameters divides the width back out.
            this.mMaxLineWidth = ((float) this.mPreviewSize.getMin()) * this.mTripodScale;
        }
        if (SettingsHelper.shouldLimitPreviewSizeForTilt()) {
            // Example: rect min 720 against preview min 1080 gives 0.667, so a 1080 base shrinks
            // to 720.
            this.mAspectRatio = ((float) this.mPreviewRectSize.getMin()) / ((float) this.mPreviewSize.getMin());
            this.mMaxLineWidth *= this.mAspectRatio;
        }
        this.mMaxParallelLineLength = (float) Math.sqrt((double) ((((float) this.mPreviewRectSize.getMax()) * ((float) this.mPreviewRectSize.getMax())) + (((float) this.mPreviewRectSize.getMin()) * ((float) this.mPreviewRectSize.getMin()))));
        float yOffset = this.mYOffsetIfNotWideScreen;
        TiltShiftUtil.LineSegment lineSegment = new TiltShiftUtil.LineSegment(new TiltShiftUtil.Point(0.0f, (this.mMaxLineWidth / 6.0f) + yOffset), new TiltShiftUtil.Point(0.0f, yOffset - (this.mMaxLineWidth / 6.0f)), this.mMaxLineWidth / 5.0f, (this.mMaxLineWidth * 2.0f) / 3.0f);
        this.mLineSegment = lineSegment;
    }

    /**
     * Rebuilds both lines as horizontal (slope 0) lines through the segment's start and end
     * points. It needs the two textures from loadTexture; otherwise the get by index fails. The x
     * span is ±length/2 here, while onDraw later widens it to ±length.
     */
    public final void initializeLineTextureVertices() {
        ArrayList pointSlopeLines = this.mPointSlopeLineList;
        pointSlopeLines.clear();
        pointSlopeLines.add(new TiltShiftUtil.PointSlopeLine(this.mLineSegment.start, Float.valueOf(0.0f)));
        pointSlopeLines.add(new TiltShiftUtil.PointSlopeLine(this.mLineSegment.end, Float.valueOf(0.0f)));
        for (int i = 0; i < pointSlopeLines.size(); i++) {
            float yFromX = ((TiltShiftUtil.PointSlopeLine) pointSlopeLines.get(i)).yFromX(-this.mMaxParallelLineLength);
            float yFromX2 = ((TiltShiftUtil.PointSlopeLine) pointSlopeLines.get(i)).yFromX(this.mMaxParallelLineLength);
            LineTexture lineTexture = (LineTexture) this.mAxisTextureList.get(i);
            float length = this.mMaxParallelLineLength;
            synchronized (lineTexture) {
                float[] vertices = lineTexture.mVertices;
                vertices[0] = -(length / 2.0f);
                vertices[1] = yFromX;
                vertices[2] = 0.0f;
                vertices[3] = length / 2.0f;
                vertices[4] = yFromX2;
                vertices[5] = 0.0f;
                FloatBuffer vertexBuffer = lineTexture.mVertexBuffer;
                if (vertexBuffer != null) {
                    ((Buffer) vertexBuffer.put(vertices)).position(0);
                }
            }
        }
    }

    /**
     * Evaluates both lines at x and accepts y if it lies between the two results, endpoints
     * included. With horizontal lines at y = 180 and y = -180, the point (50, 100) is inside. With
     * fewer than two lines it reports false.
     */
    public final boolean isPointWithinLines(float x, float y) {
        float firstSlope;
        ArrayList pointSlopeLines = this.mPointSlopeLineList;
        if (pointSlopeLines == null || pointSlopeLines.size() < 2) {
            return false;
        }
        TiltShiftUtil.PointSlopeLine firstLine = (TiltShiftUtil.PointSlopeLine) pointSlopeLines.get(0);
        TiltShiftUtil.PointSlopeLine secondLine = (TiltShiftUtil.PointSlopeLine) pointSlopeLines.get(1);
        Intrinsics.checkNotNullParameter(firstLine, "line1");
        Intrinsics.checkNotNullParameter(secondLine, "line2");
        Float slope = firstLine.slope;
        float secondSlope = 0.0f;
        if (slope != null) {
            firstSlope = slope.floatValue();
        } else {
            firstSlope = 0.0f;
        }
        Float slope2 = secondLine.slope;
        if (slope2 != null) {
            secondSlope = slope2.floatValue();
        }
        Math.abs(firstSlope - secondSlope);
        float yFromX = firstLine.yFromX(x);
        float yFromX2 = secondLine.yFromX(x);
        float min = Math.min(yFromX, yFromX2);
        float max = Math.max(yFromX, yFromX2);
        if (min > y || y > max) {
            return false;
        }
        return true;
    }

    @Override
    public final void onDraw(float[] viewMatrix, float[] projMatrix) {
        // Example: currentAngle π/4 gives slope 1, so each line rises one unit per unit of x
        // through its anchor.
        float tan = (float) Math.tan((double) this.mLineSegment.currentAngle);
        int i = 0;
        while (i < this.mAxisTextureList.size()) {
            TiltShiftUtil.PointSlopeLine pointSlopeLine = (TiltShiftUtil.PointSlopeLine) this.mPointSlopeLineList.get(i);
            pointSlopeLine.slope = Float.valueOf(tan);
            i++;
        }
        ArrayList pointSlopeLines = this.mPointSlopeLineList;
        TiltShiftUtil.PointSlopeLine startLine = (TiltShiftUtil.PointSlopeLine) pointSlopeLines.get(0);
        TiltShiftUtil.LineSegment lineSegment = this.mLineSegment;
        TiltShiftUtil.Point start = lineSegment.start;
        Intrinsics.checkNotNullParameter(start, "<set-?>");
        // The line now shares the segment's Point object, so in-place edits of start.x or start.y
        // made by tap handling move this line too.
        startLine.point = start;
        TiltShiftUtil.PointSlopeLine endLine = (TiltShiftUtil.PointSlopeLine) pointSlopeLines.get(1);
        TiltShiftUtil.Point end = lineSegment.end;
        Intrinsics.checkNotNullParameter(end, "<set-?>");
        endLine.point = end;
        for (int i2 = 0; i2 < this.mAxisTextureList.size(); i2++) {
            TiltShiftUtil.PointSlopeLine pointSlopeLine = (TiltShiftUtil.PointSlopeLine) this.mPointSlopeLineList.get(i2);
            float yFromX = pointSlopeLine.yFromX(-this.mMaxParallelLineLength);
            float yFromX2 = pointSlopeLine.yFromX(this.mMaxParallelLineLength);
            LineTexture lineTexture = (LineTexture) this.mAxisTextureList.get(i2);
            float length = this.mMaxParallelLineLength;
            synchronized (lineTexture) {
                float[] vertices = lineTexture.mVertices;
                // Each line spans x from -L to +L, twice the preview diagonal, so it still crosses
                // the whole preview after rotating about an off-center anchor.
                vertices[0] = -length;
                vertices[1] = yFromX;
                vertices[2] = 0.0f;
                vertices[3] = length;
                vertices[4] = yFromX2;
                vertices[5] = 0.0f;
                FloatBuffer vertexBuffer = lineTexture.mVertexBuffer;
                if (vertexBuffer != null) {
                    ((Buffer) vertexBuffer.put(vertices)).position(0);
                }
            }
            ((LineTexture) this.mAxisTextureList.get(i2)).setColor(!this.isSingleFingerSelected && !this.isDoubleFingerSelected ? GlToolBox.Color.WHITE : GlToolBox.Color.ANAKIWA);
        }
        Iterator it = this.mAxisTextureList.iterator();
        while (it.hasNext()) {
            ((LineTexture) it.next()).draw(viewMatrix, projMatrix);
        }
    }

    /**
     * Converts the segment into published parameters: angle in degrees, width as an integer
     * percent of the preview's smaller side, and a center in preview pixels. The center is refined
     * by the axis chord, split-mode scaling and tilt-limit scaling, in that order.
     */
    public final void updateTiltShiftParameters() {
        boolean isSplitMode = LayoutManagerUtil.isSplitMode(((SurfaceTextureRenderer) this.mRenderer).getLayoutManager());
        float currentAngle = this.mLineSegment.currentAngle;
        TiltShiftUtil.Point center = this.mLineSegment.center();
        this.mWidthOfParallelLines = this.mLineSegment.getCurrentLength();
        if (isSplitMode) {
            this.mWidthOfParallelLines /= this.mTripodScale;
        }
        int min = this.mPreviewSize.getMin();
        int max = this.mPreviewSize.getMax();
        this.mAngleOfParallelLines = (float) Math.toDegrees((double) currentAngle);
        // Example: a segment 360 long on a 1080 preview gives 33, since int conversion truncates
        // 33.33.
        int widthPercent = (int) ((this.mWidthOfParallelLines / ((float) min)) * 100.0f);
        if (SettingsHelper.shouldLimitPreviewSizeForTilt()) {
            // Dividing by the aspect ratio undoes the shrink from initializeParallelLines. With
            // 240 on min 1080 and ratio 0.667, the result is 33.
            widthPercent = (int) ((this.mWidthOfParallelLines / ((float) min)) * 100.0f / this.mAspectRatio);
            TiltShiftUtil.Point limitCenter = this.mLimitCenterOfParallelLines;
            if (limitCenter != null) {
                limitCenter.x = (float) (min / 2);
                limitCenter.y = (float) (max / 2);
            }
        }
        int halfMin = min / 2;
        int halfMax = max / 2;
        // Fallback center: the segment center shifted by half the preview size, minus the home
        // offset, with the sum truncated to int.
        this.mCenterOfParallelLines = new TiltShiftUtil.Point((float) ((int) (halfMin + center.x)), (float) ((int) (halfMax + center.y - this.mYOffsetIfNotWideScreen)));
        // The band's axis: a line through the segment center at the current angle. It is
        // intersected with each of the four edges of mPreviewBounds.
        TiltShiftUtil.PointSlopeLine axisLine = new TiltShiftUtil.PointSlopeLine(center, Float.valueOf((float) Math.tan((double) currentAngle)));
        TiltShiftUtil.Rectangle previewBounds = this.mPreviewBounds;
        Intrinsics.checkNotNullParameter(previewBounds, "rectangle");
        ArrayList intersections = new ArrayList();
        TiltShiftUtil.Point boundsCenter = previewBounds.center;
        float halfWidth = previewBounds.width / 2.0f;
        float halfHeight = previewBounds.height / 2.0f;
        // Left and right edges are vertical (null slope), top and bottom are horizontal
        Iterator it = ((Iterable) CollectionsKt.listOf(new TiltShiftUtil.PointSlopeLine[]{
                new TiltShiftUtil.PointSlopeLine(new TiltShiftUtil.Point(boundsCenter.x - halfWidth, boundsCenter.y), null),
                new TiltShiftUtil.PointSlopeLine(new TiltShiftUtil.Point(halfWidth + boundsCenter.x, boundsCenter.y), null),
                new TiltShiftUtil.PointSlopeLine(new TiltShiftUtil.Point(boundsCenter.x, halfHeight + boundsCenter.y), Float.valueOf(0.0f)),
                new TiltShiftUtil.PointSlopeLine(new TiltShiftUtil.Point(boundsCenter.x, boundsCenter.y - halfHeight), Float.valueOf(0.0f))})).iterator();
        while (it.hasNext()) {
            TiltShiftUtil.PointSlopeLine edgeLine = (TiltShiftUtil.PointSlopeLine) it.next();
            try {
                TiltShiftUtil.Point intersection = edgeLine.intersect(axisLine);
                float intersectionX = intersection.x;
                // Only points on the rectangle itself count, so crossings on an edge's extension
                // outside the bounds are ignored.
                if (boundsCenter.x - halfWidth <= intersectionX && intersectionX <= halfWidth + boundsCenter.x) {
                    float intersectionY = intersection.y;
                    if (boundsCenter.y - halfHeight <= intersectionY && intersectionY <= halfHeight + boundsCenter.y) {
                        intersections.add(intersection);
                    }
                }
            } catch (Exception ignored) {
                // Edges without an intersection point are skipped
            }
        }
        TiltShiftUtil.Point midpoint = null;
        // Only exactly two hits give a chord; any other count keeps the fallback center. Example:
        // a horizontal axis through (100, 50) in bounds 1080 wide, centered on the origin, hits
        // the side edges at (-540, 50) and (540, 50). Its midpoint (0, 50) then slides the center
        // to x = 540.
        if (intersections.size() == 2) {
            midpoint = new TiltShiftUtil.Point((((TiltShiftUtil.Point) intersections.get(0)).x + ((TiltShiftUtil.Point) intersections.get(1)).x) / 2.0f, (((TiltShiftUtil.Point) intersections.get(0)).y + ((TiltShiftUtil.Point) intersections.get(1)).y) / 2.0f);
        }
        if (midpoint != null) {
            this.mCenterOfParallelLines = new TiltShiftUtil.Point((float) (halfMin + ((int) midpoint.x)), (float) (halfMax + ((int) (midpoint.y - this.mYOffsetIfNotWideScreen))));
        }
        // Shrinks the center's offset from the tripod center by mTripodScale. Example: scale 0.5
        // doubles a 20-pixel offset to 40.
        if (isSplitMode && this.mTripodCenterOfParallelLines != null) {
            TiltShiftUtil.Point currentCenter = this.mCenterOfParallelLines;
            float deltaX = currentCenter.x - this.mTripodCenterOfParallelLines.x;
            float deltaY = currentCenter.y - this.mTripodCenterOfParallelLines.y;
            float tripodScale = this.mTripodScale;
            if (!(tripodScale == 0.0f)) {
                this.mCenterOfParallelLines = new TiltShiftUtil.Point(this.mTripodCenterOfParallelLines.x + (deltaX / tripodScale), this.mTripodCenterOfParallelLines.y + (deltaY / tripodScale));
            } else {
                throw new IllegalArgumentException("Cannot divide by zero.");
            }
        }
        if (SettingsHelper.shouldLimitPreviewSizeForTilt() && this.mLimitCenterOfParallelLines != null) {
            TiltShiftUtil.Point currentCenter = this.mCenterOfParallelLines;
            float deltaX = currentCenter.x - this.mLimitCenterOfParallelLines.x;
            float deltaY = currentCenter.y - this.mLimitCenterOfParallelLines.y;
            // Rescales the offset from the limit center from bounds units to preview pixels.
            // Example: offset 100 with bounds width 720 and preview min 1080 becomes 150.
            float width = deltaX / this.mPreviewBounds.width * this.mPreviewSize.getMin();
            float height = deltaY / this.mPreviewBounds.height * this.mPreviewSize.getMax();
            this.mCenterOfParallelLines = new TiltShiftUtil.Point(this.mLimitCenterOfParallelLines.x + width, this.mLimitCenterOfParallelLines.y + height);
        }
        SettingsManager.Key key = SettingsManager.MINIATURE_BOKEH_PARAMS;
        // Center, angle and width are all truncated to int. The angle truncates toward zero, so
        // 29.9° is published as 29.
        SettingsManager.set(key, new TiltShiftUtil.MiniatureBokehParams((int) this.mCenterOfParallelLines.x, (int) this.mCenterOfParallelLines.y, (int) this.mAngleOfParallelLines, widthPercent, this.mPreviewSize.getMin(), this.mPreviewSize.getMax()));
        Notifier.sNotifier.postNotify(Notifier.TYPE.TILT_SHIFT_PARAMS_UPDATE, null);
    }

    @Override
    public final boolean onUiEvent(MotionEvent motionEvent) {
        MultiTouchGestureDetector detector = this.multiGestureDetector;
        Intrinsics.checkNotNullParameter(motionEvent, "event");
        // The scale detector sees every event before any branch below can return.
        detector.scaleGestureDetector.onTouchEvent(motionEvent);
        int actionMasked = motionEvent.getActionMasked();
        int pointerCount = motionEvent.getPointerCount();
        // The flag stays set until the next single-finger ACTION_UP, so a touch sequence that ever
        // used two fingers is never treated as a tap.
        if (pointerCount > 1) {
            detector.hasMultiTouchOccurred = true;
        }
        if (pointerCount != detector.lastPointerCount) {
            detector.lastPointerCount = pointerCount;
        }
        if (pointerCount == 1) {
            // ACTION_DOWN: the band is selected for dragging only if the touch starts between the
            // lines. Both the last and the initial positions are recorded for MOVE and UP.
            if (actionMasked == 0) {
                MultiTouchGestureDetector.Listener listener = detector.listener;
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                AxisTexture axisTexture = (AxisTexture) listener.this$0;
                axisTexture.isSingleFingerSelected = axisTexture.isPointWithinLines(x, y);
                ((SurfaceTextureRenderer) ((AxisTexture) listener.this$0).mRenderer).mRenderRequest = true;
                detector.lastTouchX = motionEvent.getX();
                detector.lastTouchY = motionEvent.getY();
                detector.initialTouchX = motionEvent.getX();
                detector.initialTouchY = motionEvent.getY();
            } else if (actionMasked == 1) {
                boolean tapped;
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                float distanceX = Math.abs(x - detector.initialTouchX);
                float distanceY = Math.abs(y - detector.initialTouchY);
                float threshold = detector.TOUCH_THRESHOLD;
                if (distanceX < threshold && distanceY < threshold && !detector.hasMultiTouchOccurred) {
                    MultiTouchGestureDetector.Listener listener = detector.listener;
                    if (!((AxisTexture) listener.this$0).isPointWithinLines(x, y)) {
                        // Move the segment center to the tapped point, clamped so the segment stays inside the preview
                        AxisTexture axisTexture = (AxisTexture) listener.this$0;
                        TiltShiftUtil.LineSegment currentSegment = axisTexture.mLineSegment;
                        TiltShiftUtil.Point currentEnd = currentSegment.end;
                        TiltShiftUtil.Point currentStart = currentSegment.start;
                        // Free space is the preview extent minus the segment's own extent, so the
                        // clamped center keeps the whole segment inside. Example: a vertical
                        // 360-long segment on 1080x1920 limits x to ±540 and y to yOffset ± 780.
                        float freeWidth = axisTexture.mPreviewSize.getMin() - Math.abs(currentEnd.x - currentStart.x);
                        float freeHeight = axisTexture.mPreviewSize.getMax() - Math.abs(currentEnd.y - currentStart.y);
                        float yOffset = axisTexture.mYOffsetIfNotWideScreen;
                        float halfFreeWidth = freeWidth / 2.0f;
                        float minX = 0.0f - halfFreeWidth;
                        if (x < minX) {
                            x = minX;
                        } else {
                            float maxX = halfFreeWidth + 0.0f;
                            if (x > maxX) {
                                x = maxX;
                            }
                        }
                        float halfFreeHeight = freeHeight / 2.0f;
                        float minY = yOffset - halfFreeHeight;
                        if (y < minY) {
                            y = minY;
                        } else {
                            float maxY = halfFreeHeight + yOffset;
                            if (y > maxY) {
                                y = maxY;
                            }
                        }
                        TiltShiftUtil.LineSegment lineSegment = axisTexture.mLineSegment;
                        TiltShiftUtil.Point center = lineSegment.center();
                        float offsetX = x - center.x;
                        float offsetY = y - center.y;
                        TiltShiftUtil.Point start = lineSegment.start;
                        // Points are moved in place, which also moves the lines that share these
                        // objects in onDraw.
                        start.x += offsetX;
                        start.y += offsetY;
                        TiltShiftUtil.Point end = lineSegment.end;
                        end.x += offsetX;
                        end.y += offsetY;
                        TiltShiftUtil.LineSegment.roundPoint(start);
                        TiltShiftUtil.LineSegment.roundPoint(end);
                        axisTexture.updateTiltShiftParameters();
                    }
                    tapped = true;
                } else {
                    tapped = false;
                }
                // Resets selection and the previous angle, so the next two-finger gesture measures
                // its rotation from a fresh first reading.
                detector.hasMultiTouchOccurred = false;
                MultiTouchGestureDetector.Listener listener = detector.listener;
                ((AxisTexture) listener.this$0).isSingleFingerSelected = false;
                ((AxisTexture) listener.this$0).isDoubleFingerSelected = false;
                ((SurfaceTextureRenderer) ((AxisTexture) listener.this$0).mRenderer).mRenderRequest = true;
                detector.prevAngle = null;
                return tapped;
            } else if (actionMasked == 2) {
                float deltaX = motionEvent.getX() - detector.lastTouchX;
                float deltaY = motionEvent.getY() - detector.lastTouchY;
                detector.lastTouchX = motionEvent.getX();
                detector.lastTouchY = motionEvent.getY();
                MultiTouchGestureDetector.Listener listener = detector.listener;
                if (((AxisTexture) listener.this$0).isSingleFingerSelected) {
                    AxisTexture axisTexture = (AxisTexture) listener.this$0;
                    // Bounds use the band's current angle. The move is tested on copies of the
                    // endpoints and dropped entirely if either would leave, with no partial slide.
                    TiltShiftUtil.RotatedRectangle rotatedBounds = AxisTexture.createRotatedBounds(axisTexture.mAngleOfParallelLines, axisTexture.mPreviewBounds);
                    TiltShiftUtil.LineSegment lineSegment = axisTexture.mLineSegment;
                    Intrinsics.checkNotNullParameter(lineSegment, "other");
                    TiltShiftUtil.Point movedStart = new TiltShiftUtil.Point(lineSegment.start.x, lineSegment.start.y);
                    TiltShiftUtil.Point movedEnd = new TiltShiftUtil.Point(lineSegment.end.x, lineSegment.end.y);
                    movedStart.x += deltaX;
                    movedStart.y += deltaY;
                    movedEnd.x += deltaX;
                    movedEnd.y += deltaY;
                    if (rotatedBounds.contains(movedStart) && rotatedBounds.contains(movedEnd)) {
                        axisTexture.mLineSegment.translate(deltaX, deltaY);
                        axisTexture.updateTiltShiftParameters();
                    }
                }
            }
            return false;
        } else if (actionMasked != 2) {
            return false;
        } else {
            float x0 = motionEvent.getX(0);
            float y0 = motionEvent.getY(0);
            float x1 = motionEvent.getX(1);
            // Angle of the line from pointer 0 to pointer 1, between -180° and 180°.
            float degrees = (float) Math.toDegrees(Math.atan2((double) (motionEvent.getY(1) - y0), (double) (x1 - x0)));
            // Unwraps the jump across ±180°. Example: lastAngle 179 and a new reading of -179
            // differ by 358, so -179 becomes 181 and the step is 2°.
            if (Math.abs(detector.lastAngle - degrees) > 180.0f) {
                if (degrees > detector.lastAngle) {
                    degrees -= 360.0f;
                } else {
                    degrees += 360.0f;
                }
            }
            detector.lastAngle = degrees;
            Number prevAngle = detector.prevAngle;
            // The first move of a gesture only records prevAngle; rotation starts on the second.
            if (prevAngle != null) {
                float angleDelta = degrees - prevAngle.floatValue();
                MultiTouchGestureDetector.Listener listener = detector.listener;
                ((AxisTexture) listener.this$0).isSingleFingerSelected = false;
                ((AxisTexture) listener.this$0).isDoubleFingerSelected = true;
                AxisTexture axisTexture = (AxisTexture) listener.this$0;
                // Rotation is tried on a copy so the real segment stays unchanged if the result
                // would leave the bounds.
                TiltShiftUtil.LineSegment rotatedSegment = new TiltShiftUtil.LineSegment(axisTexture.mLineSegment);
                rotatedSegment.rotateAroundCenter((float) Math.toRadians((double) angleDelta));
                TiltShiftUtil.RotatedRectangle rotatedBounds = AxisTexture.createRotatedBounds(axisTexture.mAngleOfParallelLines, axisTexture.mPreviewBounds);
                // If either rotated endpoint leaves the bounds, the rotation is not applied.
                // Instead the unrotated segment is translated by the offset from the rotated
                // anchor to where the rotated copy crosses an edge.
                if (!(rotatedBounds.contains(rotatedSegment.start) && rotatedBounds.contains(rotatedSegment.end))) {
                    TiltShiftUtil.RotatedRectangle clampBounds = AxisTexture.createRotatedBounds(axisTexture.mAngleOfParallelLines, axisTexture.mPreviewBounds);
                    Iterator it = CollectionsKt.listOf(new Pair[]{new Pair(0, 1), new Pair(1, 3), new Pair(3, 2), new Pair(2, 0)}).iterator();
                    TiltShiftUtil.Point start = rotatedSegment.start;
                    TiltShiftUtil.Point end = rotatedSegment.end;
                    TiltShiftUtil.Point intersection = null;
                    // Find where the rotated segment crosses an edge of the bounds
                    while (it.hasNext()) {
                        Pair pair = (Pair) it.next();
                        List cornerPoints = clampBounds.getCornerPoints();
                        TiltShiftUtil.Point edgeStart = (TiltShiftUtil.Point) cornerPoints.get(((Number) pair.getFirst()).intValue());
                        TiltShiftUtil.Point edgeEnd = (TiltShiftUtil.Point) cornerPoints.get(((Number) pair.getSecond()).intValue());
                        Intrinsics.checkNotNullParameter(edgeStart, "start");
                        Intrinsics.checkNotNullParameter(edgeEnd, "end");
                        float edgeDeltaY = edgeEnd.y - edgeStart.y;
                        float segmentDeltaX = end.x - start.x;
                        float edgeDeltaX = edgeEnd.x - edgeStart.x;
                        float segmentDeltaY = end.y - start.y;
                        // Parametric segment intersection: segmentFraction runs along the rotated
                        // segment and edgeFraction along the edge. Both must lie in [0, 1] for a
                        // real crossing. A zero denominator means they are parallel, and that edge
                        // is skipped.
                        float denominator = edgeDeltaY * segmentDeltaX - edgeDeltaX * segmentDeltaY;
                        if (denominator != 0.0f) {
                            float offsetY = start.y - edgeStart.y;
                            float offsetX = start.x - edgeStart.x;
                            float segmentFraction = (edgeDeltaY * offsetX - edgeDeltaX * offsetY) / denominator;
                            float edgeFraction = (offsetX * segmentDeltaY - offsetY * segmentDeltaX) / denominator;
                            if (0.0f <= segmentFraction && segmentFraction <= 1.0f && 0.0f <= edgeFraction && edgeFraction <= 1.0f) {
                                intersection = new TiltShiftUtil.Point(segmentDeltaX * segmentFraction + start.x, segmentFraction * segmentDeltaY + start.y);
                                break;
                            }
                        }
                    }
                    // The anchor is end only when start is inside and end is outside; every other
                    // case uses start.
                    TiltShiftUtil.Point anchor = end;
                    if (!clampBounds.contains(start) || clampBounds.contains(end)) {
                        anchor = start;
                    }
                    // With no crossing found, the anchor is pulled toward the center of the
                    // bounds.
                    if (intersection == null) {
                        intersection = (TiltShiftUtil.Point) clampBounds.getCenter();
                    }
                    float offsetX = intersection.x - anchor.x;
                    float offsetY = intersection.y - anchor.y;
                    axisTexture.mLineSegment.translate(offsetX, offsetY);
                } else {
                    axisTexture.mLineSegment.rotateAroundCenter((float) Math.toRadians((double) angleDelta));
                }
                axisTexture.updateTiltShiftParameters();
            }
            // Stored after every multi-finger move, so each rotation step is the change since the
            // previous event.
            detector.prevAngle = Float.valueOf(degrees);
            return false;
        }
    }
}
