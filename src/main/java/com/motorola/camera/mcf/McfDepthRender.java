package com.motorola.camera.mcf;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keep stops the shrinker from removing this class, which is also built through reflection via the
 * private constructor.
 */
@Keep
public final class McfDepthRender
{
    //==============================================================================
    //
    // Constants
    //
    //==============================================================================
    private static final String CNAME = "McfDepthRender";

    public static final String FORMAT_NV21 = "NV21";


    //==============================================================================
    //
    // Fields
    //
    //==============================================================================


    /** Depth Render name */
    private final String mName;

    /** Depth Render text */
    private final String mText;

    /** Image format */
    private final String mFormat;

    /** Instance */
    private final McfInstanceIdentifier mInstance;

    /** Depth Render intensity */
    private final float mIntensity;

    /** Depth Render focus point positioning */
    private final int mFocalPointX;

    private final int mFocalPointY;

    /** Depth Render focus point reference image */
    private final int mRefWidth;

    private final int mRefHeight;

    /** Depth Render focus type */
    private final String mFocusType;


    //==============================================================================
    //
    // Constructor(s)
    //
    //==============================================================================

    // Used by reflection only
    private McfDepthRender()
    {
        mName = null;
        mText = null;
        mFormat = null;
        mInstance = null;
        mIntensity = 0;
        mFocalPointX = 0;
        mFocalPointY = 0;
        mRefWidth = 0;
        mRefHeight = 0;
        mFocusType = null;
    }

    /**
     * Any missing key or a value of the wrong type throws JSONException, so partially parsed
     * objects never escape.
     */
    public McfDepthRender(final JSONObject renderObject) throws JSONException
    {
        mName = renderObject.getString("name");
        mText = renderObject.getString("text");
        mFormat = renderObject.getString("format");

        // mInstance is never read from JSON, so it is always null for objects built from a
        // JSONObject.
        mInstance = null;

        // Get RenderParam
        final JSONObject renderParam = renderObject.getJSONObject("renderParam");
        // The double from JSON is narrowed to float, so some precision can be lost.
        mIntensity = (float) renderParam.getDouble("intensity");
        {
            // Focus Point
            final JSONObject focusPoint = renderParam.getJSONObject("focusPoint");
            // "left" and "top" are pixel positions measured against the primaryImage width and
            // height, not normalized values.
            mFocalPointX = focusPoint.getInt("left");
            mFocalPointY = focusPoint.getInt("top");

            // Reference Point
            final JSONObject refPoint = renderParam.getJSONObject("primaryImage");
            mRefWidth = refPoint.getInt("width");
            mRefHeight = refPoint.getInt("height");
        }
        mFocusType = renderParam.getString("focusType");
    }


    //==============================================================================
    //
    // Public accessor methods
    //
    //==============================================================================

    /** Depth Render Focus Point X coordinates (in pixels relative to width/height provided) */
    public int getFocalPointX()
    {
        return mFocalPointX;
    }

    /** Depth Render Focus Point Y coordinates (in pixels relative to width/height provided) */
    public int getFocalPointY()
    {
        return mFocalPointY;
    }

    /** Gets focus type (specific to Depth Render) */
    public String getFocusType()
    {
        return mFocusType;
    }

    /** Gets Depth Render format */
    public String getFormat()
    {
        return mFormat;
    }

    /** Gets instance identifier */
    public McfInstanceIdentifier getInstance()
    {
        return mInstance;
    }

    /** Gets Depth Render intensity */
    public float getIntensity()
    {
        return mIntensity;
    }

    /** Gets Depth Render name */
    public String getName()
    {
        return mName;
    }

    /** Depth Render reference image height */
    public int getRefHeight()
    {
        return mRefHeight;
    }

    /** Depth Render reference image width */
    public int getRefWidth()
    {
        return mRefWidth;
    }

    /** Depth Render text */
    public String getText()
    {
        return mText;
    }

    //----------------------------------------------------------------------
    //
    @Override
    public String toString()
    {
        return "McfDepthRender{" +
                "mName='" + mName + '\'' +
                ", mText='" + mText + '\'' +
                ", mFormat='" + mFormat + '\'' +
                ", mInstance=" + mInstance +
                ", mIntensity=" + mIntensity +
                ", mFocalPointX=" + mFocalPointX +
                ", mFocalPointY=" + mFocalPointY +
                ", mRefWidth=" + mRefWidth +
                ", mRefHeight=" + mRefHeight +
                ", mFocusType=" + mFocusType +
                '}';
    }
}
