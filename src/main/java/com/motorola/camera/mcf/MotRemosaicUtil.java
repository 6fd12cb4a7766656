/*
 * Exposes static native entry points for remosaic processing, gain-map generation, parameter setup
 * and a separate fcell path. All of them are implemented in the mot-remosaic-util library, which
 * is loaded when the class initializes. The Java side holds no state beyond its log tag.
 */
package com.motorola.camera.mcf;

import android.util.Log;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;

@Keep
public class MotRemosaicUtil {

  private static final String TAG = MotRemosaicUtil.class.getSimpleName();

  static {
    try {
      // Loading happens once, when the class initializes, before any native method can be called.
      System.loadLibrary("mot-remosaic-util");
    } catch (UnsatisfiedLinkError | SecurityException | NullPointerException e) {
      Log.w(TAG, "Could not load libmot-remosaic-util.so : " + e);
      // Rethrowing makes class initialization fail, so any later use of this class throws rather
      // than reaching an unbound native method.
      throw e;
    }
  }

  public static native void native_remosaic_init(int width, int height);

  public static native void native_remosaic_process(ByteBuffer frame, byte[] gm, int width, int height);

  public static native void native_remosaic_gainmap_gen(byte[] gm);

  public static native void native_remosaic_process_param_set(float gain_r,
                                                              float gain_gr,
                                                              float gain_gb,
                                                              float gain_b,
                                                              float binning_factor,
                                                              int aligned_mode);

  public static native void native_remosaic_deinit();

  public static native void native_ov_fcell_init(int width, int height, byte[] inShadingBuf, byte[] outShadingBuf);

  public static native void native_ov_fcell_process(ByteBuffer frame, byte[] gm);

  public static native void native_ov_fcell_deinit();

}
