package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.RectF;


import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.BatchDraw;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * This texture displays an alignment frame
 * used while in panorama mode.
 */
public final class PanoFrameTexture extends Texture {
    /**
     * Holds the line textures of the current frame. It is rebuilt by createFrame and emptied for
     * type 3 or on unload.
     */
    public final BatchDraw mBatch = new BatchDraw(0);

    public RectF mRect = new RectF();

    // The color of the frame
    public GlToolBox.Color mColor = GlToolBox.Color.BLACK;

    // The width of each line
    public float mLineWidth;

    public float mFrameWidth;
    public float mFrameHeight;

    // Current frame type: 1 = pano frame, 2 = target frame, 3 = no frame
    public int mType;

    /**
     * constructor.
     *
     * @param renderer the associated renderer
     */
    public PanoFrameTexture(iRenderer renderer) {
        // mType starts at 0, so setFrameType(3) always sees a change. It runs buildFrame once,
        // which leaves the draw list empty.
        super(renderer);

        // init the line width
        mLineWidth = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 2.0F;

        // set initial frametype (no frame)
        setFrameType(3);
    }

    /**
     * method to do the nuts/bolts work to draw the
     * frame.
     * @param viewMatrix view matrix
     * @param projMatrix proj matrix
     */
    @Override
    public final void onDraw(float[] viewMatrix, float[] projMatrix) {
        mBatch.batchDraw(viewMatrix, projMatrix);
    }

    // nothing to do
    @Override
    public final void loadTexture() { }

    // clear the batch draw list
    @Override
    public final void unloadTexture() {
        mBatch.clearDrawList();
    }

    /**
     * Method to set the alpha value.
     * @param alpha the alpha value
     */
    @Override
    public final synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);

        // set the same alpha value on the group
        for(BatchDrawTexture texture : (List<BatchDrawTexture>) mBatch.getDrawList()) {
            texture.setAlpha(mAlpha);
        }
    }

    /**
     * Method to set the type of frame to be drawn.
     * @param type type of frame to be drawn: 1 = pano, 2 = target, 3 = none
     */
    public final void setFrameType(int type) {
        // update type if it has changed
        if(mType != type) {
            // set the frame type
            mType = type;

            // rebuild the frame
            buildFrame();
        }
    }

    /**
     * Method to build the appropriate frame.
     */
    public final void buildFrame() {
        // frame types are stored as ordinal + 1
        switch(mType - 1) {
            // Type 1 maps to case 0 and builds the pano frame.
            case 0:
                createFrame(1);
                break;

            // Type 2 maps to case 1 and builds the target frame.
            case 1:
                createFrame(2);
                break;

            // Type 3 draws nothing. The list is cleared even when mRect is empty, unlike
            // createFrame.
            case 2:
                mBatch.clearDrawList();
        }
    }

    /**
     * Method to create a frame of the correct type.
     * @param type 1 for pano or 2 for target
     */
    public final synchronized void createFrame(int type) {
        // Empty rect or zero height returns before the clear below, so whatever frame was built
        // before stays drawn. A later rebuild needs a non-empty mRect to take effect.
        if (mRect.width() == 0 || (mRect.top - mRect.bottom) == 0) {
            return;
        }

        // clear the draw list
        mBatch.clearDrawList();

        // create the new drawlist
        ArrayList<BatchDrawTexture> newDrawList = new ArrayList<>();

        // set the layout
        float halfHeight = mFrameHeight / 2.0F;
        // In the target branch halfWidth spans the vertical extent and halfHeight the horizontal,
        // so mFrameWidth and mFrameHeight are swapped there.
        float halfWidth = mFrameWidth / 2.0F;

        // pano frame is moved by 250 density units
        float yOffset = (type == 1) ?
            PanoHelper.sPaddingBottom - ((((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 250.0F)) :
            PanoHelper.sPaddingBottom;
        // Layout shift added for both frame types after the pano lift above.
        yOffset += ((LayoutManager) ((SurfaceTextureRenderer) mRenderer).getLayoutManager())
                .getYOffsetIfNotWideScreen();

        // horizontal shift of the target: half the surface width minus 45 density units
        float xOffset = (PanoHelper.sSurfaceSize.getWidth() / 2.0F) -
                (((SurfaceTextureRenderer) mRenderer).getSurfaceDensity() * 45.0F);

        // Pano frame is a rectangle spanning the full rect width, 2 * halfHeight tall, centred on
        // yOffset.
        if(type == 1) {
            // set the top line
            LineTexture topLine = new LineTexture(mRenderer, mColor);
            topLine.loadTexture();
            topLine.setLineWidth(mLineWidth);
            topLine.setAlpha(mAlpha);
            topLine.setVertices(mRect.left, yOffset - halfHeight, mRect.right, yOffset - halfHeight, 0, 0);

            // add to list
            newDrawList.add(topLine);

            // set the bottom line
            LineTexture bottomLine = new LineTexture(mRenderer, mColor);
            bottomLine.loadTexture();
            bottomLine.setLineWidth(mLineWidth);
            bottomLine.setAlpha(mAlpha);
            bottomLine.setVertices(mRect.left, yOffset + halfHeight, mRect.right, yOffset + halfHeight, 0, 0);

            // add to list
            newDrawList.add(bottomLine);

            // set the start line
            LineTexture startLine = new LineTexture(mRenderer, mColor);
            startLine.loadTexture();
            startLine.setLineWidth(mLineWidth);
            startLine.setAlpha(mAlpha);
            // Vertical edges are moved inward by half the line width so the stroke stays inside
            // mRect. With width 6 the edge sits 3 units in.
            startLine.setVertices(mRect.left + (mLineWidth / 2), yOffset - halfHeight, mRect.left + (mLineWidth / 2), yOffset + halfHeight,
                0, 0);

            // add to list
            newDrawList.add(startLine);

            // set the end line
            LineTexture endLine = new LineTexture(mRenderer, mColor);
            endLine.loadTexture();
            endLine.setLineWidth(mLineWidth);
            endLine.setAlpha(mAlpha);
            endLine.setVertices(mRect.right - (mLineWidth / 2), yOffset - halfHeight, mRect.right - (mLineWidth / 2), yOffset + halfHeight,
                0, 0);

            // add to list
            newDrawList.add(endLine);
        } else {
            // half of the width
            float targetInset = mRect.width() / 2;

            // set the left line
            LineTexture topLine = new LineTexture(mRenderer, mColor);
            topLine.loadTexture();
            topLine.setLineWidth(mLineWidth);
            topLine.setAlpha(mAlpha);
            topLine.setVertices(mRect.left + targetInset - halfHeight, yOffset - halfWidth, mRect.left + targetInset - halfHeight,
                yOffset + halfWidth, 0, 0);

            // add to list
            newDrawList.add(topLine);

            // set the right line
            LineTexture bottomLine = new LineTexture(mRenderer, mColor);
            bottomLine.loadTexture();
            bottomLine.setLineWidth(mLineWidth);
            bottomLine.setAlpha(mAlpha);
            bottomLine.setVertices(mRect.right - targetInset + halfHeight, yOffset - halfWidth, mRect.right - targetInset + halfHeight,
                yOffset + halfWidth, 0, 0);

            // add to list
            newDrawList.add(bottomLine);

            // set the top line
            LineTexture topLine1 = new LineTexture(mRenderer, mColor);
            topLine1.loadTexture();
            topLine1.setLineWidth(mLineWidth);
            topLine1.setAlpha(mAlpha);
            topLine1.setVertices(mRect.left + targetInset - halfHeight, yOffset - halfWidth, mRect.right - targetInset +
                halfHeight, yOffset - halfWidth, 0, 0);

            // add to list
            newDrawList.add(topLine1);

            // set the bottom line
            LineTexture bottomLine1 = new LineTexture(mRenderer, mColor);
            bottomLine1.loadTexture();
            bottomLine1.setLineWidth(mLineWidth);
            bottomLine1.setAlpha(mAlpha);
            bottomLine1.setVertices(mRect.left + targetInset - halfHeight, yOffset + halfWidth, mRect.right - targetInset +
                halfHeight, yOffset + halfWidth, 0, 0);

            // add to list
            newDrawList.add(bottomLine1);

            // set the position of the target gl textures
            for(BatchDrawTexture texture : newDrawList) {
                // Only the target is shifted. Example: surface width 1080 and density 3 give 540 -
                // 135 = 405 units to the right.
                texture.setPostTranslation(xOffset, 0, 0);
            }
        }

        // set the new draw list
        mBatch.setDrawList(newDrawList);
    }

}
