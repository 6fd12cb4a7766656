/*
 * Holds one quadrilateral of document corners as an array of points, with a tag for the kind of
 * detection that produced it and a display flag. The default constructor builds the unit square
 * (0,0),(1,0),(1,1),(0,1) tagged as having no kind. Callers either edit the stored array in place
 * through the reference getter or take an independent copy through the cloning getter.
 */
package com.adobe.magic_clean;

import android.graphics.PointF;

public class CCornersInfo {
    public enum CCornersInfoType {
        kCCornersInfoTypeLive,
        kCCornersInfoTypeHC,
        kCCornersInfoTypeLC,
        kCCornersInfoTypeNN,
        kCCornersInfoTypeNone
    }
    /**
     * Tag for the kind of detection that produced these corners; the default constructor sets it
     * to the none value.
     */
    public CCornersInfoType mCornersType;
    /**
     * The shared corner array; the default constructor fills it with four points, while the other
     * constructors store the caller's array as given.
     */
    private PointF[] mPoints;
    public boolean mIsGoodForDisplay;

    public CCornersInfo(CCornersInfoType type, PointF[] points, boolean isGoodForDisplay) {
        mCornersType = type;
        mPoints = points;
        mIsGoodForDisplay = isGoodForDisplay;
    }
    
    /**
     * Leaves the display flag at Java's default of false.
     */
    public CCornersInfo(CCornersInfoType type, PointF[] points) {
        mCornersType = type;
        mPoints = points;
    }
    
    public CCornersInfo() {
        mPoints = new PointF[4];

        for(int i = 0; i < 4; ++i){
            mPoints[0] = new PointF(0 ,0);
            mPoints[1] = new PointF(1 ,0);
            mPoints[2] = new PointF(1 ,1);
            mPoints[3] = new PointF(0 ,1);
        }

        mCornersType = CCornersInfoType.kCCornersInfoTypeNone;
        mIsGoodForDisplay = false;
    }
    
    /**
     * Returns new PointF objects, so edits to the result leave the stored corners unchanged.
     */
    public PointF[] getClonedPoints()
    {
        return deepClone(mPoints);
    }

    /**
     * Returns the stored array itself, so writes through it change this object's corners.
     */
    public PointF[] getPointsRef()
    {
        return mPoints;
    }
    
    private PointF[] deepClone(PointF[] points) {
        int len = points.length;
        PointF clone[] = new PointF[len];
        for (int i = len-1; i >= 0; --i)
        {
            // A null slot stays null in the copy, so the copy has the same length as the source.
            if(points[i] != null)
                clone[i] = new PointF(points[i].x,points[i].y);
        }
        return clone;
    }
}
