/*
 * Chooses picture sizes by aspect ratio and pixel area, reorders size lists, builds a ratio label
 * and works out the preview crop on the sensor. getHalfPictureSize builds on the area search in
 * getPictureSize, trying an at-least-as-large match before a nearest match. The two sort helpers
 * either interleave sizes of different ratios or move a square size to the front of each group of
 * four. getActiveArraySize centres the rectangle from getPreviewRectSize on the active array, and
 * both read the sensor characteristic and the preview size setting from SettingsManager at call
 * time.
 */
@file:JvmName("PictureSizeUtils")

package com.motorola.camera.settings

import android.content.res.Resources
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.util.Size
import com.motorola.camera.CameraApp
import com.motorola.camera.PreviewSize
import com.motorola.camera.Util
import com.motorola.camera.utility.SizeUtility
import com.motorola.camera3.R
import java.text.NumberFormat
import java.util.Objects
import kotlin.math.abs

// Picture-size, aspect-ratio and preview-rectangle helpers for the settings code.

// The size checks below in extension form; SizeUtility does the work.
private val Size.area: Int
    get() = SizeUtility.getArea(this)

private val Size.isSizeValid: Boolean
    get() = SizeUtility.isSizeValid(this)

private fun Size.getTrueAspectRatio(): Float = SizeUtility.getTrueAspectRatio(this)

private fun isSameAspectRatio(first: Float, second: Float): Boolean = SizeUtility.isSameAspectRatio(first, second)

/**
 * Scans the list once and keeps the size of the requested true ratio whose area is closest to
 * targetArea. Any matchMode other than 2 uses the absolute difference, so a smaller size can win.
 * With a target of 6000000 and candidates of 5000000 and 8000000, mode 1 picks 5000000 (difference
 * 1000000) and mode 2 picks 8000000 (difference 2000000).
 */
fun getPictureSize(
    pictureSizesList: ArrayList<Size>,
    aspectRatio: PreviewSize.AspectRatio,
    targetArea: Int,
    matchMode: Int
): Size {
    var closestSize: Size? = null
    var smallestDifference = Int.MAX_VALUE
    for (size in pictureSizesList) {
        // mode 2 only accepts sizes at least as large as the target area
        val difference = if (2 == matchMode) {
            // A smaller size scores Int.MAX_VALUE, which never beats the starting value, so mode 2
            // with only smaller sizes returns Size(0, 0).
            if (targetArea <= size.area) size.area - targetArea else Int.MAX_VALUE
        } else {
            abs(targetArea - size.area)
        }
        // The comparison is strict, so among equal differences the first listed size wins. An
        // empty list, or no size of the ratio, gives Size(0, 0).
        if (PreviewSize.isTrueAspectRatio(PreviewSize(size), aspectRatio) && difference < smallestDifference) {
            closestSize = size
            smallestDifference = difference
        }
    }
    return closestSize ?: Size(0, 0)
}
/**
 * Returns the first size in list order with exactly this width and a matching true ratio, or null
 * when none has both.
 */
fun getPictureSize(pictureSizes: List<Size>, width: Int, aspectRatio: PreviewSize.AspectRatio): Size? {
    for (size in pictureSizes) {
        if (width == size.width && PreviewSize.isTrueAspectRatio(PreviewSize(size), aspectRatio)) {
            return size
        }
    }
    return null
}
fun getHalfPictureSize(
    pictureSizesList: ArrayList<Size>,
    pictureSize: Size,
    aspectRatio: PreviewSize.AspectRatio
): Size? {
    // An invalid input size gives null without any search.
    return if (!pictureSize.isSizeValid) {
        null
    } else {
        // For 4000x3000 the target is 6,000,000 pixels. A size at least that large is tried first,
        // then the closest size either way. The picture size itself is never returned.
        val targetArea = pictureSize.area / 2
        val size =
            getPictureSize(pictureSizesList, aspectRatio, targetArea, 2)
        // The nearest-match search also runs when the first result is the picture size itself, as
        // happens when no listed size lies between half the area and the full area.
        if (size.isSizeValid && pictureSize != size) {
            size
        } else {
            val secondSize =
                getPictureSize(pictureSizesList, aspectRatio, targetArea, 1)
            if (secondSize.isSizeValid && pictureSize != secondSize) secondSize else null
        }
    }
}
fun List<Size>.sortPictureSizeByRatio(): ArrayList<Size> {
    val pictureTopSizesList = ArrayList<Size>(this.size)
    val multiDimentionList = this.chunked(4)
    for (currentList in multiDimentionList) {
        val tempList = ArrayList<Size>(currentList.size)
        // A group counts as square only by exact Float equality with the SQUARE ratio, not by the
        // tolerant isSameAspectRatio check. Groups are consecutive runs of four, the last possibly
        // shorter, so sizes never move between groups; [A, B, S, C] becomes [S, A, B, C].
        val hasSquare = currentList.any { size ->
            Objects.equals(PreviewSize.AspectRatio.SQUARE.aspectRatio, size.getTrueAspectRatio())
        }
        if (hasSquare) {
            // Only the first square size is moved to the front of its sublist; every other size
            // keeps its order, so [A,S,B] becomes [S,A,B].
            val squareSizeIndex = currentList.indexOfFirst {
                Objects.equals(PreviewSize.AspectRatio.SQUARE.aspectRatio, it.getTrueAspectRatio())
            }
            tempList.add(0, currentList[squareSizeIndex])
            // Sizes before the square shift right by one to fill in behind it; sizes after it keep
            // their index, because the square has left its slot.
            currentList.forEachIndexed { index, size ->
                when {
                    index < squareSizeIndex -> tempList.add(index + 1, size)
                    index > squareSizeIndex -> tempList.add(index, size)
                }
            }
        } else {
            // Without a square the group is copied unchanged.
            currentList.forEachIndexed { index, size ->
                tempList.add(index, size)
            }
        }
        pictureTopSizesList.addAll(tempList)
    }
    return pictureTopSizesList
}
/**
 * The scan always runs to the end of the list; endIndex only stops the recursion once startIndex
 * reaches it. Ratios A,A,B,C,B become A,B,C,A,B on the first pass. The recursion then starts at
 * index 3, where A and B are already distinct and need no move.
 */
fun MutableList<Size>.sortPictureSizeByTrueRatio(startIndex: Int, endIndex: Int) {
    if (startIndex >= endIndex) {
        return
    }

    var mainIndex = startIndex
    // After this pass, startIndex..mainIndex holds one size per distinct true ratio, in first-seen
    // order. The other sizes keep their relative order after them, and the recursion repeats on
    // those. Ratios A,A,B,B end as A,B,A,B.
    for (i in startIndex + 1 until this.size) {
        val currentPreviewSize = PreviewSize(this[i])

        val sameRatioFound = (startIndex..mainIndex).any { j ->
            val comparePreviewSize = PreviewSize(this[j])
            isSameAspectRatio(
                currentPreviewSize.getTrueAspectRatio(),
                comparePreviewSize.getTrueAspectRatio()
            )
        }

        // After a move, position i holds an element already checked, so advancing i skips nothing.
        if (!sameRatioFound) {
            mainIndex++
            if (mainIndex != i) {
                // The size moves to just after the distinct prefix. This is only needed when it is
                // not already there.
                this.add(mainIndex, this.removeAt(i))
            }
        }
    }
    sortPictureSizeByTrueRatio(mainIndex + 1, endIndex)
}
/**
 * Returns the full-screen label when the true ratio matches any ratio of the FULL type. Otherwise
 * it fills image_ratio, and only sizes with both sides under 100 skip trimToDecimal. A 160x90 size
 * takes the divided path and shows "9" and "16".
 */
fun PreviewSize.getRatioText(): String {
    val resources: Resources = CameraApp.sInstance.resources
    if (PreviewSize.hasAspectRatio(
            PreviewSize.getPreviewSizesForAspect(PreviewSize.AspectRatioType.FULL) as Collection<PreviewSize.AspectRatio>,
            trueAspectRatio
        )
    ) {
        return resources.getString(R.string.picture_aspect_ratio_full)
    }
    val ratioText = arrayOfNulls<String>(2)
    // Dimensions under 100 are shown as they are; larger ones are divided by ten. Height comes
    // before width in both cases.
    if (width < 100 && height < 100) {
        ratioText[0] = NumberFormat.getNumberInstance().format(height.toLong())
        ratioText[1] = NumberFormat.getNumberInstance().format(width.toLong())
    } else {
        ratioText[0] = trimToDecimal(height)
        ratioText[1] = trimToDecimal(width)
    }
    return resources.getString(R.string.image_ratio, ratioText[0], ratioText[1])
}
/**
 * For 183 the float lies slightly below 18.3, and NumberFormat's default limit of three fraction
 * digits rounds it back to "18.3". The grouping and decimal separators follow the default locale.
 */
fun trimToDecimal(number: Int): String {
    // Multiples of ten lose the zero, and others keep one decimal, so 160 gives "16" and 185 gives
    // "18.5" in the current locale.
    return if (number % 10 == 0) {
        NumberFormat.getInstance().format((number / 10).toLong())
    } else {
        NumberFormat.getInstance().format((number / 10.0f).toDouble())
    }
}
fun getActiveArraySize(): Rect {
    // The characteristic is read again here, after getPreviewRectSize has read it, so both calls
    // use the camera the settings currently point at.
    val sensorSize = SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) as Rect
    val previewScreenSize = getPreviewRectSize()

    val sensorScreenWidth = previewScreenSize.width
    val sensorScreenHeight = previewScreenSize.height

    // The preview rectangle is centred on the sensor size; 4000x2250 inside 4000x3000 gives (0,
    // 375, 4000, 2625). The array's own left and top offsets are not added.
    val left = (sensorSize.width() - sensorScreenWidth) / 2
    val top = (sensorSize.height() - sensorScreenHeight) / 2

    // Right and bottom come from the sum rather than left plus width, so an odd margin rounds both
    // edges down; 4000 wide inside 4001 gives 0 to 4000.
    val right = (sensorSize.width() + sensorScreenWidth) / 2
    val bottom = (sensorSize.height() + sensorScreenHeight) / 2

    return Rect(left, top, right, bottom)
}
fun getPreviewRectSize(): PreviewSize {
    val activeArraySize =
        SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) as Rect
    // Only the preview's aspect matters, so a 1920x1080 and a 1280x720 preview give the same
    // rectangle.
    val previewSize = SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue as Size
    val aspectRatio = previewSize.width.toFloat() / previewSize.height.toFloat()
    // This is the largest rectangle of the preview aspect that fits the active array. For a
    // 4000x3000 array and 16:9 preview, the width would be 5333, which is too wide, so the result
    // is 4000x2250.
    val calculatedHeight = (activeArraySize.width() / aspectRatio).toInt()
    val calculatedWidth = (activeArraySize.height() * aspectRatio).toInt()

    // An exact fit is not wider than the array, so it keeps the full array height; toInt truncates
    // both candidates toward zero.
    return if (calculatedWidth > activeArraySize.width()) {
        PreviewSize(activeArraySize.width(), calculatedHeight)
    } else {
        PreviewSize(calculatedWidth, activeArraySize.height())
    }
}
