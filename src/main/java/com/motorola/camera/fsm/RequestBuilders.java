/*
 * Registry of request wrappers keyed by request type in a SparseArray, with fixed type lists that
 * decide which entries count as preview or capture. Each getter builds a new list of the wrappers
 * present for its types, in list order, while holding the instance lock.
 */
package com.motorola.camera.fsm;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public final class RequestBuilders {
  public static final List<Integer> ALL_PREVIEW_REQUESTS = List.of(
          1,
          2,
          6,
          8
  );
  public static final List<Integer> ALL_CAPTURE_REQUESTS = List.of(
          3,
          5,
          7
  );
  /**
   * The preview types plus type 5.
   */
  public static final List<Integer> ALL_CAPTURE_VIDEO_REQUESTS = List.of(
          1,
          2,
          6,
          8,
          5
  );
  public final SparseArray<RequestWrapper> mBuilders;
  public final ArrayList mAddAllHistory;

  public RequestBuilders() {
    mBuilders = new SparseArray(3);
    mAddAllHistory = new ArrayList(2);
  }

  public final synchronized ArrayList<RequestWrapper> getPreviewBuilders() {
    ArrayList value = new ArrayList();

    for(Integer builderType : ALL_PREVIEW_REQUESTS) {
      // indexOfKey skips absent types, for which SparseArray.get would return null.
      if (mBuilders.indexOfKey(builderType) >= 0) {
        value.add((RequestWrapper)(mBuilders.get(builderType)));
      }
    }

    return value;
  }

  public final synchronized ArrayList<RequestWrapper> getCaptureBuilders() {
    ArrayList value = new ArrayList();

    for(Integer builderType : ALL_CAPTURE_REQUESTS) {
      if (mBuilders.indexOfKey(builderType) >= 0) {
        value.add((RequestWrapper)(mBuilders.get(builderType)));
      }
    }

    return value;
  }
}
