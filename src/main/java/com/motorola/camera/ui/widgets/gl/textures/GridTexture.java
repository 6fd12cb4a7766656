/*
 * Builds camera-preview composition overlays out of GL line textures and draws them together
 * through one BatchDraw. The grid type picks a layout: no lines, even row/column grids, a
 * golden-ratio split, or a fixed proportional diagram with centred, inset and tilted lines.
 * buildGrid sends each type to a builder, which makes one LineTexture per line and then swaps the
 * batch's draw list. Each builder reads the shared rect, colour, line width, padding and alpha
 * when it runs, so the setters must come before setGridType or buildGrid for a change to show.
 * Only setAlpha also updates lines that are already built.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.RectF;

import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.widgets.gl.BatchDraw;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;

import java.util.ArrayList;
import java.util.List;

public final class GridTexture extends Texture{
    /**
     * About 1.618; it is computed in double and narrowed to float.
     */
    public final static float GOLDEN_RATIO = Double.valueOf((Math.sqrt(5.0)+1.0)/2.0).floatValue();
    /**
     * Holds the lines of the current grid; every builder replaces its list, and onDraw draws
     * whatever it holds.
     */
    public final BatchDraw mBatch = new BatchDraw(0);
    /**
     * Codes read by buildGrid: 0 none, 1 two by two, 2 three by three, 3 golden ratio, 4 four by
     * four, 5 the TE42 diagram, 6 six rows by three columns; any other value leaves the batch
     * untouched.
     */
    public int mGridType = 0;

    /**
     * Empty until setRect is called, and every builder returns early while its width or height is
     * zero, so a grid type chosen before then draws nothing.
     */
    public RectF mRect = new RectF();
    /**
     * Used for the row/column and golden-ratio lines and for the two full middle lines of the TE42
     * diagram; all other TE42 lines use mTE42Color.
     */
    public GlToolBox.Color mColor = GlToolBox.Color.WHITE;
    public final GlToolBox.Color mTE42Color = GlToolBox.Color.GREEN;
    /**
     * Stroke width copied into each new line; the constructor sets it to five times the surface
     * density, so a density of 2.0 gives 10.
     */
    public float mLineWidth;
    /**
     * Inset for line ends: horizontal lines are shortened at left and right, vertical lines at top
     * and bottom; the TE42 builder ignores it.
     */
    public float mPadding;

    public GridTexture(iRenderer renderer) {
        super(renderer);
        // The cast needs a SurfaceTextureRenderer; any other renderer type throws
        // ClassCastException here.
        float density = ((SurfaceTextureRenderer)mRenderer).getSurfaceDensity();
        mLineWidth = density * 5.0f;
        // mGridType is still 0 here, so this only clears the empty batch; lines appear after
        // setRect followed by a non-zero setGridType.
        this.setGridType(mGridType);
    }

    /**
     * Nothing is loaded at this level, because each LineTexture loads itself when a builder
     * creates it.
     */
    @Override
    public final void loadTexture() {}

    @Override
    public final void unloadTexture() {
        // Drops every line; loadTexture rebuilds nothing, so the grid stays empty until buildGrid
        // or setGridType runs again.
        mBatch.clearDrawList();
    }

    @Override
    public final void onDraw(float[]MVPMatrix, float[] MVMatrix) {
        // All lines are drawn with the same pair of matrices.
        mBatch.batchDraw(MVPMatrix, MVMatrix);
    }

    /**
     * Regenerates the grid based on the current grid type and rectangle bounds
     */
    public final void buildGrid(){
        // Types 1, 2, 4 and 6 differ only in counts: createGrid(6, 3) gives five horizontal and
        // two vertical lines.
        switch (mGridType) {
            case 0:
                // Unlike the builders, this clears even when the rect is empty.
                mBatch.clearDrawList();
                break;
            case 1:
                this.createGrid(2, 2);
                break;
            case 2:
                this.createGrid(3, 3);
                break;
            case 3:
                // Golden ratio grid
                float thirdsXOffset = mRect.width() - (mRect.width() / GOLDEN_RATIO);
                // Each offset is the part of a side left after dividing it by the golden ratio,
                // about 0.382 of it: width 400 gives 400 - 247.2 = 152.8, so the vertical lines
                // sit 152.8 in from the left and from the right; height 600 gives 229.2 in from
                // top and bottom.
                float thirdsYOffset = (mRect.top - mRect.bottom) - ((mRect.top-mRect.bottom) / GOLDEN_RATIO);
                // Uses the same monitor as createGrid, createTE42Grid, setRect and setAlpha, so
                // setRect cannot replace the rect and setAlpha cannot walk the list while these
                // lines are being placed.
                synchronized(this) {
                    // A zero width or height skips the rebuild and keeps the previous lines on
                    // screen.
                    if (mRect.width() != 0 && (mRect.top - mRect.bottom) != 0) {
                        mBatch.clearDrawList();

                        // The new list is filled aside and handed to the batch in one step at the
                        // end.
                        ArrayList<BatchDrawTexture> gridPoints = new ArrayList<BatchDrawTexture>();
                        LineTexture line;
                        float[] startPoint;
                        float[] endPoint;

                        //TOP LINE
                        line = new LineTexture(mRenderer, mColor);
                        // Each line loads its own resources before it is configured, and it takes
                        // the current width and alpha as copies.
                        line.loadTexture();
                        line.setLineWidth(mLineWidth);
                        line.setAlpha(mAlpha);
                        // Horizontal lines span the rect minus the padding at each end.
                        startPoint = new float[]{mRect.left+mPadding, mRect.top-thirdsYOffset, 0.0f};
                        endPoint = new float[]{mRect.right-mPadding, mRect.top-thirdsYOffset, 0.0f};
                        line.setPoints(startPoint, endPoint);
                        gridPoints.add(line);
                        //BOTTOM LINE
                        line = new LineTexture(mRenderer, mColor);
                        line.loadTexture();
                        line.setLineWidth(mLineWidth);
                        line.setAlpha(mAlpha);
                        startPoint = new float[]{mRect.left+mPadding, mRect.bottom+thirdsYOffset, 0.0f};
                        endPoint = new float[]{mRect.right-mPadding, mRect.bottom+thirdsYOffset, 0.0f};
                        line.setPoints(startPoint, endPoint);
                        gridPoints.add(line);
                        //LEFT LINE
                        line = new LineTexture(mRenderer, mColor);
                        line.loadTexture();
                        line.setLineWidth(mLineWidth);
                        line.setAlpha(mAlpha);
                        // Vertical lines run from top to bottom minus the padding.
                        startPoint = new float[]{mRect.left+thirdsXOffset, mRect.top-mPadding, 0.0f};
                        endPoint = new float[]{mRect.left+thirdsXOffset, mRect.bottom+mPadding, 0.0f};
                        line.setPoints(startPoint, endPoint);
                        gridPoints.add(line);
                        //RIGHT LINE
                        line = new LineTexture(mRenderer, mColor);
                        line.loadTexture();
                        line.setLineWidth(mLineWidth);
                        line.setAlpha(mAlpha);
                        startPoint = new float[]{mRect.right-thirdsXOffset, mRect.top-mPadding, 0.0f};
                        endPoint = new float[]{mRect.right-thirdsXOffset, mRect.bottom+mPadding, 0.0f};
                        line.setPoints(startPoint, endPoint);
                        gridPoints.add(line);

                        // Four lines in all, two horizontal and two vertical.
                        mBatch.setDrawList(gridPoints);
                    }
                }
                break;
            case 4:
                this.createGrid(4, 4);
                break;
            case 6:
                this.createGrid(6, 3);
                break;
            case 5:
                this.createTE42Grid();
                break;
            default:
                break;
        }
    }

    /**
     * Generates a grid for the given number of rows and columns.
     * @param rows grid rows, must be at least two.
     * @param columns grid columns, must be at least two.
     */
    public final synchronized void createGrid(int rows, int columns){
        // Bad input returns before clearing, so the grid that was already there stays drawn.
        if (mRect.width() == 0 || (mRect.top - mRect.bottom) == 0 || rows < 2 || columns < 2) {
            return;
        }
        mBatch.clearDrawList();

        ArrayList<BatchDrawTexture> gridPoints = new ArrayList<BatchDrawTexture>();
        float lineHeight;
        LineTexture line;
        float[] startPoint;
        float[] endPoint;

        //Horizontal lines
        lineHeight = (mRect.top - mRect.bottom) / rows;
        for (int i = 1; i < rows; i++) {
            line = new LineTexture(mRenderer, mColor);
            line.loadTexture();
            line.setLineWidth(mLineWidth);
            line.setAlpha(mAlpha);
            startPoint = new float[]{mRect.left+mPadding, mRect.top-(lineHeight * i), 0.0f};
            endPoint = new float[]{mRect.right-mPadding, mRect.top-(lineHeight * i), 0.0f};
            line.setPoints(startPoint, endPoint);
            gridPoints.add(line);
        }

        //Vertical lines
        float lineWidth = mRect.width() / columns;
        for (int i = 1; i < columns; i++) {
            line = new LineTexture(mRenderer, mColor);
            line.loadTexture();
            line.setLineWidth(mLineWidth);
            line.setAlpha(mAlpha);
            // Only the y ends take the padding; x is the exact column boundary.
            startPoint = new float[]{(lineWidth*i) + mRect.left, mRect.top-mPadding, 0.0f};
            endPoint = new float[]{(lineWidth*i) + mRect.left, mRect.bottom+mPadding, 0.0f};
            line.setPoints(startPoint, endPoint);
            gridPoints.add(line);
        }
        mBatch.setDrawList(gridPoints);
    }

    /**
     * Generates the TE42 diagram lines at their calculated positions
     */
    public final synchronized void createTE42Grid() {
        // Same zero-size guard as createGrid; an empty rect keeps the old lines.
        if (mRect.width() == 0 || (mRect.top - mRect.bottom) == 0) {
            return;
        }
        mBatch.clearDrawList();

        ArrayList<BatchDrawTexture> gridPoints = new ArrayList<BatchDrawTexture>();
        LineTexture line;
        float[] startPoint;
        float[] endPoint;

        //Vertical line at 0.5
        final float verticalMiddle = mRect.width()/2.0f;
        //Horizontal line at 0.5
        final float horizontalMiddle = (mRect.top - mRect.bottom)/2.0f;

        // All offsets are fixed fractions of width or height, so the diagram scales with the rect;
        // the horizontal ones are measured in from left and right, the vertical ones in from top
        // and bottom.
        final float horizontalAreaLineWidth = mRect.width() * 0.18981482f;
        final float verticalAreaLineWidth = (mRect.top - mRect.bottom) * 0.14756945f;

        final float innerSquareHorizontalMiddle = mRect.width() * 0.11723856f;
        final float innerSquareVerticalMiddle = (mRect.top - mRect.bottom) * 0.08792892f;

        final float centerAreaHorizontalOffset = mRect.width() * 0.28174603f;
        final float centerAreaVerticalOffset = (mRect.top - mRect.bottom) * 0.33854166f;
        ///////////////////////////////
        //MIDDLE HORIZONTAL LINE
        line = new LineTexture(mRenderer, mColor);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        // The two middle lines use mColor and span the whole rect without padding.
        startPoint = new float[]{mRect.left, mRect.top-horizontalMiddle, 0.0f};
        endPoint = new float[]{mRect.right, mRect.top-horizontalMiddle, 0.0f};
        line.setPoints(startPoint, endPoint);
        gridPoints.add(line);

        //MIDDLE VERTICAL LINE
        line = new LineTexture(mRenderer, mColor);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        startPoint = new float[]{verticalMiddle + mRect.left , mRect.top, 0.0f};
        endPoint = new float[]{verticalMiddle + mRect.left, mRect.bottom, 0.0f};
        line.setPoints(startPoint, endPoint);
        gridPoints.add(line);

        ///////////////////////////////
        //Upper Horizontal area
        line = new LineTexture(mRenderer, mTE42Color);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        // These four lines form a rectangle inset by horizontalAreaLineWidth at the sides and
        // verticalAreaLineWidth at top and bottom; the vertical sides reuse the corners of the
        // horizontal ones.
        startPoint = new float[]{ mRect.left + horizontalAreaLineWidth, mRect.top-verticalAreaLineWidth, 0.0f};
        endPoint = new float[]{mRect.right-horizontalAreaLineWidth, mRect.top-verticalAreaLineWidth, 0.0f};
        line.setPoints(startPoint, endPoint);
        gridPoints.add(line);

        //Lower Horizontal area
        line = new LineTexture(mRenderer, mTE42Color);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        startPoint = new float[]{ mRect.left + horizontalAreaLineWidth, mRect.bottom+verticalAreaLineWidth, 0.0f};
        endPoint = new float[]{mRect.right-horizontalAreaLineWidth, mRect.bottom+verticalAreaLineWidth, 0.0f};
        line.setPoints(startPoint, endPoint);
        gridPoints.add(line);

        //Left Vertical area
        line = new LineTexture(mRenderer, mTE42Color);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        startPoint = new float[]{ mRect.left+horizontalAreaLineWidth, mRect.top-verticalAreaLineWidth, 0.0f};
        endPoint = new float[]{mRect.left+horizontalAreaLineWidth, mRect.bottom+verticalAreaLineWidth, 0.0f};
        line.setPoints(startPoint, endPoint);
        gridPoints.add(line);

        //Right Vertical Area
        line = new LineTexture(mRenderer, mTE42Color);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        startPoint = new float[]{mRect.right-horizontalAreaLineWidth, mRect.top-verticalAreaLineWidth, 0.0f};
        endPoint = new float[]{mRect.right-horizontalAreaLineWidth, mRect.bottom+verticalAreaLineWidth, 0.0f};
        line.setPoints(startPoint, endPoint);
        gridPoints.add(line);

        ///////////////////////////////
        //Inner upper Horizontal line
        line = new LineTexture(mRenderer, mTE42Color);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        // A second, larger rectangle built the same way with smaller insets.
        startPoint = new float[]{ mRect.left + innerSquareHorizontalMiddle, mRect.top-innerSquareVerticalMiddle, 0.0f};
        endPoint = new float[]{mRect.right-innerSquareHorizontalMiddle, mRect.top-innerSquareVerticalMiddle, 0.0f};
        line.setPoints(startPoint, endPoint);
        gridPoints.add(line);

        //Inner bottom Horizontal line
        line = new LineTexture(mRenderer, mTE42Color);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        startPoint = new float[]{mRect.left + innerSquareHorizontalMiddle, mRect.bottom+innerSquareVerticalMiddle, 0.0f};
        endPoint = new float[]{mRect.right-innerSquareHorizontalMiddle, mRect.bottom+innerSquareVerticalMiddle, 0.0f};
        line.setPoints(startPoint, endPoint);
        gridPoints.add(line);

        //Inner left Vertical line
        line = new LineTexture(mRenderer, mTE42Color);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        startPoint = new float[]{mRect.left+innerSquareHorizontalMiddle, mRect.top-innerSquareVerticalMiddle, 0.0f};
        endPoint = new float[]{mRect.left+innerSquareHorizontalMiddle, mRect.bottom+innerSquareVerticalMiddle, 0.0f};
        line.setPoints(startPoint, endPoint);
        gridPoints.add(line);

        //Inner right Vertical line
        line = new LineTexture(mRenderer, mTE42Color);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        startPoint = new float[]{mRect.right-innerSquareHorizontalMiddle, mRect.top-innerSquareVerticalMiddle, 0.0f};
        endPoint = new float[]{mRect.right-innerSquareHorizontalMiddle, mRect.bottom+innerSquareVerticalMiddle, 0.0f};
        line.setPoints(startPoint, endPoint);
        gridPoints.add(line);

        ///////////////////////////////
        //Tilted lines through the center, 5 degrees off the middle lines
        final double theta = Math.toRadians(5.0);
        // b is the rise of a line tilted 5 degrees over half the width: width 400 gives tan 5° ≈
        // 0.0875 times 200, so b ≈ 17.5; c is the same over half the height.
        final float b = (float) Math.tan(theta) * verticalMiddle;
        final float c = (float) Math.tan(theta) * horizontalMiddle;
        // The front camera negates both offsets, which mirrors the direction of both tilts.
        final boolean isFrontCamera = SettingsHelper.isCurrentFrontCamera();
        final float topAngleOffset = isFrontCamera ? -b : b;
        final float bottomAngleOffset = isFrontCamera ? -c : c;

        //Tilted horizontal line
        line = new LineTexture(mRenderer, mTE42Color);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        // The line goes from centre - b at the left edge to centre + b at the right, a rise of 2b
        // over the full width, which is the 5 degree slope.
        startPoint = new float[]{ mRect.left,mRect.top-horizontalMiddle-topAngleOffset, 0.0f};
        endPoint = new float[]{mRect.right, mRect.top-horizontalMiddle+topAngleOffset, 0.0f};
        line.setPoints(startPoint, endPoint);
        gridPoints.add(line);

        //Tilted vertical line
        line = new LineTexture(mRenderer, mTE42Color);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        startPoint = new float[]{ verticalMiddle + mRect.left - bottomAngleOffset,
                                  mRect.top, 0.0f};
        endPoint = new float[]{verticalMiddle + mRect.left + bottomAngleOffset,
                               mRect.bottom, 0.0f};
        line.setPoints(startPoint, endPoint);
        gridPoints.add(line);

        //////////////////////////////
        //Center area lines
        //Upper Horizontal area
        line = new LineTexture(mRenderer, mTE42Color);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        // The innermost rectangle, built like the other two from its own offsets; the diagram has
        // sixteen lines in all.
        startPoint = new float[]{ mRect.left + centerAreaHorizontalOffset, mRect.top-centerAreaVerticalOffset, 0.0f};
        endPoint = new float[]{mRect.right-centerAreaHorizontalOffset, mRect.top-centerAreaVerticalOffset, 0.0f};
        line.setPoints(startPoint, endPoint);
        gridPoints.add(line);

        //Lower Horizontal area
        line = new LineTexture(mRenderer, mTE42Color);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        startPoint = new float[]{ mRect.left + centerAreaHorizontalOffset, mRect.bottom+centerAreaVerticalOffset, 0.0f};
        endPoint = new float[]{mRect.right-centerAreaHorizontalOffset, mRect.bottom+centerAreaVerticalOffset, 0.0f};
        line.setPoints(startPoint, endPoint);
        gridPoints.add(line);

        //Left Vertical area
        line = new LineTexture(mRenderer, mTE42Color);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        startPoint = new float[]{ mRect.left+centerAreaHorizontalOffset, mRect.top-centerAreaVerticalOffset, 0.0f};
        endPoint = new float[]{mRect.left+centerAreaHorizontalOffset, mRect.bottom+centerAreaVerticalOffset, 0.0f};
        line.setPoints(startPoint, endPoint);
        gridPoints.add(line);

        //Right Vertical Area
        line = new LineTexture(mRenderer, mTE42Color);
        line.loadTexture();
        line.setLineWidth(mLineWidth);
        line.setAlpha(mAlpha);
        startPoint = new float[]{mRect.right-centerAreaHorizontalOffset, mRect.top-centerAreaVerticalOffset, 0.0f};
        endPoint = new float[]{mRect.right-centerAreaHorizontalOffset, mRect.bottom+centerAreaVerticalOffset, 0.0f};
        line.setPoints(startPoint, endPoint);
        gridPoints.add(line);

        //Adjust list
        mBatch.setDrawList(gridPoints);
    }

    /**
     * Sets the grid type and triggers its generation
     * @param gridType The grid type to use
     */
    /**
     * The next setGridType builds the lines with these values.
     */
    public final void setColor(GlToolBox.Color color) {
        mColor = color;
    }

    public final void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public final void setPadding(float padding) {
        // Padding is used only by createGrid and the golden-ratio lines.
        mPadding = padding;
    }

    /**
     * Copies the grid area (top above bottom, in centred view coordinates).
     */
    public final synchronized void setRect(RectF rect) {
        // RectF.set copies the coordinates, so later changes to the caller's object are not seen;
        // no rebuild happens until setGridType or buildGrid runs.
        mRect.set(rect);
    }

    public final void setGridType(int gridType){
        mGridType = gridType;
        // The grid is rebuilt even when the type is unchanged, which is how new colour, width,
        // padding or rect values reach the lines.
        this.buildGrid();
    }

    @Override
    public final synchronized void setAlpha(float value) {
        // Lines take alpha only when they are created, so the new mAlpha must be pushed onto each
        // line already in the batch.
        super.setAlpha(value);
        // The unchecked cast relies on the draw list holding BatchDrawTexture items, as every list
        // set by the builders here does.
        for(BatchDrawTexture lineDrawable : (List<BatchDrawTexture>) mBatch.getDrawList()) {
            lineDrawable.setAlpha(mAlpha);
        }
    }
}
