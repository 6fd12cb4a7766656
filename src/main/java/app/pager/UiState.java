/*
 * Marker for parcelable UI states, implemented by CropMode, ReviewMode and Uninitialized.
 */
package app.pager;

import android.os.Parcelable;

public interface UiState extends Parcelable {
}
