/*
 * Holds a four-corner crop region, clamps incoming corners into the unit square and carries the
 * region across a Parcel. The array-based constructors and setCorners replace each corner with a
 * new clamped PointF. The four-point constructor stores the given objects as they are. reset
 * yields the full-image quad that isFullImage recognises, and isZero detects a quad collapsed onto
 * the origin.
 */
package app.render

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable

/**
 * Crop quadrilateral in normalized [0,1] coordinate space.
 * Four corners in order: top-left, top-right, bottom-right, bottom-left.
 */
class CropQuad : Parcelable {
    val corners: Array<PointF> = Array(4) { PointF() }

    constructor() {
        this.reset()
    }

    constructor(source: Array<PointF>) {
        this.setCorners(source)
    }

    /**
     * Keeps the caller's PointF instances without clamping or copying them, so later changes to
     * those objects show through here.
     */
    constructor(tl: PointF, tr: PointF, br: PointF, bl: PointF) {
        this.corners[0] = tl
        this.corners[1] = tr
        this.corners[2] = br
        this.corners[3] = bl
    }

    constructor(copy: CropQuad) {
        this.setCorners(copy.corners)
    }

    /**
     * Compares the corners in order using PointF equality, and hashCode hashes the same array
     * content, so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this.javaClass != other.javaClass) return false
        val that = other as CropQuad
        return this.corners[0] == that.corners[0] &&
               this.corners[1] == that.corners[1] &&
               this.corners[2] == that.corners[2] &&
               this.corners[3] == that.corners[3]
    }

    override fun hashCode(): Int {
        return this.corners.contentHashCode()
    }

    override fun toString(): String {
        return "Crop " + this.corners.joinToString(transform = PointFormatter)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes exactly four parcelables in corner order, and CREATOR reads them back through the
     * four-point constructor, so no clamping is applied on restore.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(this.corners[0], flags)
        dest.writeParcelable(this.corners[1], flags)
        dest.writeParcelable(this.corners[2], flags)
        dest.writeParcelable(this.corners[3], flags)
    }

    companion object CREATOR : Parcelable.Creator<CropQuad> {
        // Reads back the four corners in the order writeToParcel wrote them.
        override fun createFromParcel(source: Parcel): CropQuad = CropQuad(
            source.readParcelable<PointF>(PointF::class.java.classLoader)!!,
            source.readParcelable<PointF>(PointF::class.java.classLoader)!!,
            source.readParcelable<PointF>(PointF::class.java.classLoader)!!,
            source.readParcelable<PointF>(PointF::class.java.classLoader)!!,
        )

        override fun newArray(size: Int): Array<CropQuad?> = arrayOfNulls(size)
    }

    /**
     * A null or wrong-sized array resets the quad to the full image. For example, a corner of
     * (1.3, -0.2) is stored as (1.0, 0.0).
     */
    fun setCorners(corners: Array<PointF>?) {
        if (corners == null || corners.size != 4) {
            this.reset()
            return
        }
        for (i in 0 until 4) {
            val x = corners[i].x.coerceIn(0.0f, 1.0f)
            val y = corners[i].y.coerceIn(0.0f, 1.0f)
            this.corners[i] = PointF(x, y)
        }
    }

    /** The same check as [isZero], as the stages read it. */
    val isZero: Boolean
        /**
         * Renamed to isZeroCrop on the JVM so that the getter does not clash with the isZero()
         * method.
         */
        @JvmName("isZeroCrop") get() = isZero()

    /**
     * True only when all four corners equal (0, 0) exactly, compared as floats.
     */
    fun isZero(): Boolean {
        return corners[0].equals(0.0f, 0.0f) &&
               corners[1].equals(0.0f, 0.0f) &&
               corners[2].equals(0.0f, 0.0f) &&
               corners[3].equals(0.0f, 0.0f)
    }

    fun isFullImage(): Boolean {
        return corners[0].equals(0.0f, 0.0f) &&
               corners[1].equals(1.0f, 0.0f) &&
               corners[2].equals(1.0f, 1.0f) &&
               corners[3].equals(0.0f, 1.0f)
    }

    fun reset() {
        corners[0] = PointF(0.0f, 0.0f)
        corners[1] = PointF(1.0f, 0.0f)
        corners[2] = PointF(1.0f, 1.0f)
        corners[3] = PointF(0.0f, 1.0f)
    }
}
