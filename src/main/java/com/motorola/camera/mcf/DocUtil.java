/*
 * Declares four native image routines backed by libdoc-util, each taking raw pixel buffers with
 * their width and height, a region or corner arrays and a flag, and returning a byte array; the
 * static initializer loads the library when the class is first initialised.
 */
package com.motorola.camera.mcf;

import android.util.Log;

import androidx.annotation.Keep;

import com.motorola.camera.shared.Util;

import java.util.List;

@Keep
public class DocUtil {
  private static final String TAG = "DOC-UTIL";

  static {
    try {
      // Touches the shared Util class so that it is initialised first.
      List list = Util.INDIA_PROPERTY_CARRIER_VALUES;
      System.loadLibrary("doc-util");
    } catch (UnsatisfiedLinkError | SecurityException | NullPointerException e) {
      Log.w("DOC-UTIL", "Could not load libdoc-util.so : " + e);
      // Rethrowing makes class initialisation fail, so later uses of the class fail too rather
      // than reaching an unlinked native method.
      throw e;
    }
  }

  public static native byte[] enhanceRGB(byte[] rgb, int width, int height, int[] region, boolean flag);

  public static native byte[] monoRGB(byte[] rgb, int width, int height, int[] region, boolean flag);

  public static native byte[] cropNV21(byte[] luma, byte[] chroma, int width, int height, int[] cornersX, int[] cornersY, int stride, boolean flag);

  public static native byte[] cropRgb(byte[] rgb, int width, int height, int[] cornersX, int[] cornersY, boolean flag);
}
