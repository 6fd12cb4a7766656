package com.motorola.camera.ui.widgets.gl;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;

/**
 * Collects face bounds with running edge sums; this constructor stores one face.
 */
public final class FaceUiComponent$FaceFilter$RectContainer {
   public final Rect[] mFaceRects;
   public int mSumLeft;
   public int mSumTop;
   public int mSumRight;
   public int mSumBottom;
   public int faceCount;
   public int index;

   public FaceUiComponent$FaceFilter$RectContainer(Face face) {
      super();
      // The array holds one rect, so faceCount and index both end at 1.
      this.mFaceRects = new Rect[1];
      this.mFaceRects[0] = face.getBounds();
      this.index = 0;
      this.faceCount = 0;
      this.mFaceRects[this.faceCount] = face.getBounds();
      this.mSumLeft = face.getBounds().left;
      this.mSumTop = face.getBounds().top;
      this.mSumRight = face.getBounds().right;
      this.mSumBottom = face.getBounds().bottom;
      ++this.faceCount;
      ++this.index;
   }
}
