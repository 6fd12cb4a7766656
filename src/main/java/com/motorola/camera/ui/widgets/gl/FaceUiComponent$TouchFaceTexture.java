package com.motorola.camera.ui.widgets.gl;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.media3.extractor.Id3Peeker;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier$TYPE;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.textures.SmoothRectangleTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;

/**
 * One face rectangle that can be touched and dragged to move focus to that face.
 */
public final class FaceUiComponent$TouchFaceTexture extends SmoothRectangleTexture {
   public final Id3Peeker mTouchRect;
   public final float[] mFaceMatrix;
   public final float[] mVertices;
   public final float mDensity;
   public boolean mMirror;
   public PreviewSize mViewSize;
   public final FaceUiComponent component;
   public final iTextureManager mTextureManager;

   public FaceUiComponent$TouchFaceTexture(FaceUiComponent component, iTextureManager textureManager, iRenderer renderer, int color) {
      super(renderer, color);
      this.component = component;
      this.mTouchRect = new Id3Peeker(new RectF(), 24);
      this.mFaceMatrix = new float[16];
      this.mTextureManager = textureManager;
      this.mVertices = new float[12];
      this.setVisibility(false);
      this.mDensity = ((SurfaceTextureRenderer) renderer).getSurfaceDensity();
   }

   @Override
   public final synchronized void loadTexture() {
      this.setLineWidth(this.mDensity * 0.6F);
      this.setBgColor(0);
      this.setDraggable(false);
      this.setClickable(false);
      this.setLongClickable(false);
   }

   @Override
   public final void cancelTouch() {
      super.cancelTouch();
   }

   /**
    * Only photo-type or pro photo modes with ROI on and CAPTURE_ACTION 0 respond; on release the
    * point goes out as a FACE_MOVE.
    */
   @Override
   public final void onDrag(boolean released, PointF currentPoint, PointF startPoint, Vector3F drawTranslation) {
      if ((SettingsHelper.isCurrentPhotoTypeMode() || SettingsHelper.isProPhotoMode()) && !SettingsHelper.isDisableRoiMode(((SurfaceTextureRenderer) this.component.mRenderer).isCliDisplay()) && ((Integer) SettingsManager.get(SettingsManager.CAPTURE_ACTION).mValue).intValue() == 0) {

         if (released) {
            Bundle bundle = new Bundle();
            // Converts from a centre origin with y up to a top-left origin with y down.
            bundle.putFloat("x", this.component.mViewSize.width / 2.0F + currentPoint.x);
            bundle.putFloat("y", -(currentPoint.y - (float) this.component.mViewSize.height / 2.0F));
            super.cancelTouch();
            Notifier$TYPE._$$Nest$mnotify(Notifier$TYPE.FACE_MOVE, bundle);
         }
      }
   }

   @Override
   public final boolean onUiEvent(MotionEvent event) {
      if (this.mVisible) {
         this.getTouchBehavior().onTouch(event);
      }

      return false;
   }

   @Override
   public final synchronized Id3Peeker getRect() {
      return this.mTouchRect;
   }

   /**
    * Projects two opposite corners through the face matrix to get the touch rect and drawn size in
    * centred view coordinates.
    */
   public final void updateTouchRect() {
      if (this.mViewSize != null) {
         TextureManager textureManager = (TextureManager) this.mTextureManager;
         float[] viewMatrix = textureManager.mVMatrix;
         float[] projMatrix = textureManager.mMatrices.get(textureManager.mProjection == 1 ? Matrices$Type.HUD_ORTHO : Matrices$Type.HUD_PERSPECTIVE);
         int[] viewPort = textureManager.mViewPort;
         float[] modelViewMatrix = new float[16];
         float halfWidth = (float) this.mViewSize.width / 2.0F;
         float halfHeight = (float) this.mViewSize.height / 2.0F;
         float[] projected = new float[3];
         Matrix.setIdentityM(modelViewMatrix, 0);
         Texture.multiplyMatrix(modelViewMatrix, this.mFaceMatrix, this.mMMatrix, viewMatrix);
         // Mirroring swaps which x vertex is left so the rect keeps its orientation.
         GLU.gluProject(this.mMirror ? this.mVertices[6] : this.mVertices[0], this.mVertices[4], 0.0F, modelViewMatrix, 0, projMatrix, 0, viewPort, 0, projected, 0);
         RectF rect = (RectF) this.mTouchRect.scratch;
         rect.left = projected[0] - halfWidth;
         rect.top = projected[1] - halfHeight;
         GLU.gluProject(this.mMirror ? this.mVertices[0] : this.mVertices[6], this.mVertices[1], 0.0F, modelViewMatrix, 0, projMatrix, 0, viewPort, 0, projected, 0);
         rect = (RectF) this.mTouchRect.scratch;
         rect.right = projected[0] - halfWidth;
         rect.bottom = projected[1] - halfHeight;
         if (CameraApp.sInstance.mDesktopMode) {
            // Keep left <= right and bottom <= top
            if (rect.left > rect.right) {
               rect.set(rect.right, rect.top, rect.left, rect.bottom);
            }

            if (rect.bottom > rect.top) {
               rect.set(rect.left, rect.bottom, rect.right, rect.top);
            }
         }

         Id3Peeker touchRect = this.mTouchRect;
         // Hidden boxes are placed at z 50 instead of 1.
         this.setPostTranslation(touchRect.centerX(), touchRect.centerY(), this.mVisible ? 1.0F : 50.0F);
         float width = Math.abs(touchRect.width());
         float height = Math.abs(touchRect.height());
         this.setSize(width, height);
         // Corner radius is 16% of the shorter side, at most 12 dp.
         this.mRadius = Math.min(Math.min(width, height) * 0.16F, this.mDensity * 12.0F);
      }
   }

   @Override
   public final synchronized void onDraw(float[] projectionMatrix, float[] viewMatrix) {
      synchronized (this) {
         if (this.component.mViewSize != null) {
            Rect trimmedPreviewRect = CameraApp.sInstance.mPreviewRect;
            // 3089 is GL_SCISSOR_TEST; boxes are clipped to the preview rect, with y flipped
            // because GL counts from the bottom.
            GlToolBox.enable(3089);
            GLES20.glScissor(trimmedPreviewRect.left, this.component.mViewSize.height - trimmedPreviewRect.bottom, trimmedPreviewRect.width(), trimmedPreviewRect.height());
            GlToolBox.checkGlError("glScissor");
            super.onDraw(projectionMatrix, viewMatrix);
            GLES20.glDisable(3089);
            GlToolBox.checkGlError("glDisable");
         } else {
            super.onDraw(projectionMatrix, viewMatrix);
         }
      }
   }

   @Override
   public final void unloadTexture() {
   }
}
