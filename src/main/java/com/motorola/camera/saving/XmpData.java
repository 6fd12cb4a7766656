/*
 * Holds the main and extended XMP metadata of an image, plus value classes for camera, panorama,
 * depth and document fields. A static block registers the namespace prefixes with the shared XMP
 * schema registry once, when the class loads. add() creates mMetadata the first time it is called
 * and writes GCamera fields into it. The two static helpers must run in order:
 * createMotionPhotoItemDirectory first builds the container Directory of struct items, then
 * embedMotionPhotoItem fills one item's fields.
 */
package com.motorola.camera.saving;

import android.util.Log;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.XMPSchemaRegistry;
import com.adobe.xmp.impl.XMPMetaImpl;
import com.adobe.xmp.options.PropertyOptions;

import com.motorola.camera.mcf.McfAuxFrameData;
import com.motorola.camera.mcf.MotUtil;

/**
 * Represent XMP metadata of an image
 */
public final class XmpData {
    private static final String TAG = "XmpData";

    // Register the namespaces used in the photo metadata
    static {
        // A failed registration is only logged, so the class still loads. Namespaces registered
        // before the failing call stay registered, and the calls after it are skipped.
        try {
            XMPSchemaRegistry schema = XMPMetaFactory.getSchemaRegistry();
            schema.registerNamespace("http://ns.google.com/photos/1.0/container/", "Container");
            schema.registerNamespace("http://ns.google.com/photos/1.0/container/item/", "Item");
            schema.registerNamespace("http://ns.google.com/photos/1.0/camera/", "GCamera");
            schema.registerNamespace("http://ns.google.com/photos/1.0/depthmap/", "GDepth");
            schema.registerNamespace("http://ns.google.com/photos/1.0/image/", "GImage");
            schema.registerNamespace("http://ns.google.com/photos/1.0/panorama/", "GPano");
            schema.registerNamespace("http://ns.motorola.com/camera/1.0/depthfocus/",
                    "MotDepthFocus");
            schema.registerNamespace("http://ns.motorola.com/camera/1.0/debuginfo/",
                    "MotDebugInfo");
            schema.registerNamespace("http://ns.google.com/photos/1.0/document/", "MotDocument");
        } catch (XMPException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    // Meta data of the photo
    public XMPMeta mMetadata;

    // Extended meta data of the photo
    public XMPMeta mExtMetadata;

    /**
     * Default constructor
     */
    public XmpData() {
        // Both objects start out null. add() creates mMetadata when it first needs it.
        mMetadata = null;

        mExtMetadata = null;
    }

    /**
     * Creates the two items of the motion photo directory if the directory is empty
     */
    public static void createMotionPhotoItemDirectory(XMPMeta xmpMeta) throws XMPException {
        // Items are added only to an empty directory, so a second call adds nothing and leaves
        // existing items as they are. A Directory that is not an array fails with code 102.
        if (xmpMeta.countArrayItems("http://ns.google.com/photos/1.0/container/", "Directory") == 0) {
            // Ordered array
            PropertyOptions arrayOption = new PropertyOptions();
            arrayOption.setOption(1024, true);
            // Two empty struct items are appended, so paths such as Directory[1] and Directory[2]
            // exist (XMP arrays count from 1) and embedMotionPhotoItem can fill them.
            for (int i = 0; i < 2; i++) {
                // Struct item
                PropertyOptions options = new PropertyOptions();
                options.setOption(256, true);
                xmpMeta.appendArrayItem("http://ns.google.com/photos/1.0/container/", "Directory",
                        arrayOption, null, options);
            }
        }
    }

    /**
     * Describe a motion photo item by its semantic, length and mime type
     */
    public static void embedMotionPhotoItem(XMPMeta xmpMeta, String mainPath, String semantic, String mime, long length) throws XMPException {
        // mainPath names a struct inside the Container namespace. Each call sets or replaces the
        // Semantic, Length and Mime fields there, so a repeated call overwrites them. Length is
        // written as a decimal string, so 1048576 becomes "1048576".
        xmpMeta.setStructField("http://ns.google.com/photos/1.0/container/", mainPath, "http://ns.google.com/photos/1.0/container/item/", "Semantic", semantic);
        xmpMeta.setStructField("http://ns.google.com/photos/1.0/container/", mainPath, "http://ns.google.com/photos/1.0/container/item/", "Length", String.valueOf(length));
        xmpMeta.setStructField("http://ns.google.com/photos/1.0/container/", mainPath, "http://ns.google.com/photos/1.0/container/item/", "Mime", mime);
    }

    /**
     * mMetadata is reused across calls, so properties from several calls build up and a repeated
     * name takes the latest value. If any write throws XMPException, the remaining writes are
     * skipped silently and the earlier ones are kept.
     */
    public final void add(XmpData.GCamera configuration) {
        if (mMetadata == null) {
            mMetadata = new XMPMetaImpl();
        }
        XMPMeta xmpMeta = mMetadata;
        try {
            PropertyOptions option = new PropertyOptions();
            // This one options object is shared by every property written below.
            option.setOption(16, true);
            if (configuration.mSpecialTypeId != null) {
                ((XMPMetaImpl) xmpMeta).setProperty("http://ns.google.com/photos/1.0/camera/",
                        "SpecialTypeID", configuration.mSpecialTypeId, option);
            }
            if (configuration.mBurstId != null) {
                ((XMPMetaImpl) xmpMeta).setProperty("http://ns.google.com/photos/1.0/camera/",
                        "BurstID", configuration.mBurstId, option);
            }
            if (configuration.mBurstPrimary != null) {
                // Writes the flag as a digit rather than a word: true becomes "1" and false
                // becomes "0".
                String result = String.valueOf(configuration.mBurstPrimary ? 1 : 0);
                ((XMPMetaImpl) xmpMeta).setProperty(
                        "http://ns.google.com/photos/1.0/camera/",
                        "BurstPrimary", result, option);
            }
            if (configuration.mIsAutoEnhanced != null) {
                ((XMPMetaImpl) xmpMeta).setProperty("http://ns.google.com/photos/1.0/camera/",
                        "IsAutoEnhanced", configuration.mIsAutoEnhanced, option);
            }
        } catch (XMPException exception) {
            // Do nothing
        }
    }

/**
 * GCamera fields of a photo; a null field is not written.
 */
public static final class GCamera {
    public String mSpecialTypeId;
    public String mBurstId;
    public Boolean mBurstPrimary;
    public Boolean mIsAutoEnhanced;
}

public static final class Panorama {
    public final int mCropAreaHeight;
    public final int mCropAreaWidth;
    public final int mCropAreaLeft;
    public final int mCropAreaTop;
    public final int mFullHeight;
    public final int mFullWidth;

    /**
     * Copies all six crop and full-size values; a null rhs throws NullPointerException.
     */
    public Panorama(Panorama rhs) {
        mCropAreaHeight = rhs.mCropAreaHeight;
        mCropAreaWidth = rhs.mCropAreaWidth;
        mCropAreaLeft = rhs.mCropAreaLeft;
        mCropAreaTop = rhs.mCropAreaTop;
        mFullHeight = rhs.mFullHeight;
        mFullWidth = rhs.mFullWidth;
    }

    /**
     * The arguments come height before width, then left, top, full height and full width, which is
     * easy to swap when calling.
     */
    public Panorama(int cropAreaHeight, int cropAreaWidth, int cropAreaLeft, int cropAreaTop, int fullHeight, int fullWidth) {
        mCropAreaHeight = cropAreaHeight;
        mCropAreaWidth = cropAreaWidth;
        mCropAreaLeft = cropAreaLeft;
        mCropAreaTop = cropAreaTop;
        mFullHeight = fullHeight;
        mFullWidth = fullWidth;
    }
}

/**
 * Depth map data written to the GDepth XMP namespace.
 */
public static final class GDepth {
    public Object mData;
    public Object mRoi;
    public int mFar;
    public int mNear;

    /**
     * Keeps the given data and range as they are and sets a 16-element float ROI whose values are
     * all zero.
     */
    public GDepth(String data, int near, int far) {
        mData = data;
        mNear = near;
        mFar = far;
        mRoi = new float[16];
    }

    /**
     * Base64-encodes the auxiliary frame bytes, uses a fixed range of 0 to 255, and leaves the ROI
     * null.
     */
    public GDepth(McfAuxFrameData classObject) {
        mData = MotUtil.Base64Encode(classObject.getData());
        mNear = 0;
        mFar = 255;
        mRoi = null;
    }
}

public static final class DocData {
    public final int mTypeId;
    public final String mData;

    /**
     * Only type id 2 returns the stored data. Any other id falls back to Object.toString, which
     * gives the class name and hash, not the data.
     */
    @Override
    public final String toString() {
        switch (this.mTypeId) {
            case 2:
                return this.mData;
            default:
                return super.toString();
        }
    }

    /**
     * Both branches store data unchanged, so mData always equals the argument. The type id only
     * changes what toString returns.
     */
    public DocData(String data, int i) {
        this.mTypeId = i;
        switch (i) {
            case 2:
                this.mData = data;
                break;
            default:
                this.mData = data;
                break;
        }
    }
}
}
