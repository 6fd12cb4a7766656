package com.motorola.camera.ui.widgets.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ui.widgets.gl.textures.BitmapTexture;
import com.motorola.camera3.R;

/**
 * A half-transparent black layer the size of the preview, drawn behind the instructions. The
 * bitmap is rebuilt only when the preview size changes.
 */
public final class DocScanUiComponent$InstructionTexture extends BitmapTexture {
    public final int mBackColor = CameraApp.sInstance.getColor(R.color.black_50);
    public Bitmap mFixedBitmap;
    public int mHeight;
    public int mWidth;
    public final DocScanUiComponent owner;

    public DocScanUiComponent$InstructionTexture(DocScanUiComponent owner, iRenderer renderer) {
        super(renderer);
        this.owner = owner;
    }

    @Override
    public final synchronized void unloadTexture() {
        super.unloadTexture();
        if (this.mFixedBitmap != null) {
            this.mFixedBitmap.recycle();
            this.mFixedBitmap = null;
        }
    }

    @Override
    public final void draw(float[] rotMatrix, float[] transformMatrix) {
        PreviewSize previewSize = ((iGlComponent) this.owner).mPreviewSize;
        int width = previewSize.width;
        int height = previewSize.height;
        if (this.mFixedBitmap == null || this.mWidth != width || this.mHeight != height) {
            this.mWidth = width;
            this.mHeight = height;
            if (this.mFixedBitmap != null) {
                this.mFixedBitmap.recycle();
            }
            this.mFixedBitmap = Bitmap.createBitmap(this.mWidth, this.mHeight, Bitmap.Config.ARGB_8888);
            // SRC writes the color, alpha included, directly over the bitmap instead of blending
            // it.
            new Canvas(this.mFixedBitmap).drawColor(this.mBackColor, PorterDuff.Mode.SRC);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            setBitmap(this.mFixedBitmap, false);
        }
        super.draw(rotMatrix, transformMatrix);
    }

    @Override
    public final void onPreDraw(float[] rotMatrix, float[] transformMatrix) {
    }
}
