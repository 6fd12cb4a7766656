package com.motorola.camera.saving;

import android.util.Log;

import androidx.tracing.TraceApi18Impl;
import androidx.work.WorkQuery;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.impl.Latin1Converter;
import com.adobe.xmp.impl.XMPMetaImpl;
import com.adobe.xmp.impl.XMPNode;
import com.adobe.xmp.impl.XMPNodeUtils;
import com.adobe.xmp.options.PropertyOptions;

import kotlin.DeepRecursiveFunction;

/**
 * Represent XMP metadata of an image
 */
public final class XmpData {
    private static final String TAG = "XmpData";

    // Register the namespaces used in the photo metadata
    static {
        // Prefixes are registered once, when the class loads; a failure is only logged and class
        // loading still completes.
        try {
            WorkQuery schema = XMPMetaFactory.schema;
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
        mMetadata = null;

        mExtMetadata = null;
    }

    /**
     * Creates the two items of the motion photo directory if the directory is empty
     */
    public static void createMotionPhotoItemDirectory(XMPMeta xmpMeta) throws XMPException {
        // The metadata must be an XMPMetaImpl, or this cast throws ClassCastException.
        XMPMetaImpl meta = (XMPMetaImpl) xmpMeta;
        Latin1Converter.assertSchemaNS("http://ns.google.com/photos/1.0/container/");
        Latin1Converter.assertArrayName("Directory");
        DeepRecursiveFunction directoryPath = TraceApi18Impl.expandXPath(
                "http://ns.google.com/photos/1.0/container/", "Directory");
        XMPNode propNode = XMPNodeUtils.findNode(meta.tree, directoryPath, false, null);
        int count;
        // A missing Directory counts as empty, while an existing Directory that is not an array
        // fails with code 102.
        if (propNode == null) {
            count = 0;
        } else {
            if (!propNode.getOptions().isArray()) {
                throw new XMPException("The named property is not an array", 102);
            }
            count = propNode.getChildrenLength();
        }

        // Items are added only to an empty directory, so a second call adds nothing and leaves
        // existing items as they are.
        if (count == 0) {
            // Ordered array
            PropertyOptions arrayOption = new PropertyOptions();
            arrayOption.setOption(1024, true);
            // Exactly two struct items are appended.
            for (int i = 0; i < 2; i++) {
                // Struct item
                PropertyOptions options = new PropertyOptions();
                options.setOption(256, true);
                Latin1Converter.assertSchemaNS("http://ns.google.com/photos/1.0/container/");
                Latin1Converter.assertArrayName("Directory");

                // arrayOption carries only the 1024 (0x400) flag set above, which lies inside the
                // 0x1e00 mask, so this check passes.
                if ((arrayOption.options & ~0x1e00) != 0) {
                    throw new XMPException("Only array form flags allowed for arrayOptions", 103);
                }
                PropertyOptions verifiedArrayOption = XMPNodeUtils.verifySetOptions(arrayOption, null);
                DeepRecursiveFunction arrayPath = TraceApi18Impl.expandXPath(
                        "http://ns.google.com/photos/1.0/container/", "Directory");
                XMPNode tree = meta.tree;
                // The first pass creates the array; the second pass finds the one just created.
                XMPNode arrayNode = XMPNodeUtils.findNode(tree, arrayPath, false, null);
                if (arrayNode != null) {
                    // The array exists, make sure the form is compatible
                    if (!arrayNode.getOptions().isArray()) {
                        throw new XMPException("The named property is not an array", 102);
                    }
                } else {
                    if (!verifiedArrayOption.isArray()) {
                        throw new XMPException("Explicit arrayOptions required to create new array", 103);
                    }
                    arrayNode = XMPNodeUtils.findNode(tree, arrayPath, true, verifiedArrayOption);
                    if (arrayNode == null) {
                        throw new XMPException("Failure creating array node", 102);
                    }
                }

                // Append a new item at the end of the array
                XMPNode itemNode = new XMPNode("[]", null, null);
                PropertyOptions itemOptions = XMPNodeUtils.verifySetOptions(options, "");
                // XMP array indices start at 1, so length + 1 appends: an empty array gets items 1
                // and then 2.
                int index = arrayNode.getChildrenLength() + 1;
                if (1 > index) {
                    throw new XMPException("Array index out of bounds", 104);
                }
                arrayNode.addChild(index, itemNode);
                XMPMetaImpl.setNode(itemNode, "", itemOptions);
            }
        }
    }

    /**
     * Describe a motion photo item by its semantic, length and mime type
     */
    public static void embedMotionPhotoItem(XMPMeta xmpMeta, String mainPath, String semantic, String mime, long length) throws XMPException {
        ((XMPMetaImpl) xmpMeta).setStructField(mainPath, "Semantic", semantic);
        ((XMPMetaImpl) xmpMeta).setStructField(mainPath, "Length", String.valueOf(length));
        ((XMPMetaImpl) xmpMeta).setStructField(mainPath, "Mime", mime);
    }

    /**
     * Metadata is created on first use; every non-null field is written with the same option
     * flags.
     */
    public final void add(WorkQuery configuration) {
        if (mMetadata == null) {
            mMetadata = new XMPMetaImpl();
        }
        XMPMeta xmpMeta = mMetadata;
        try {
            PropertyOptions option = new PropertyOptions();
            option.setOption(16, true);
            if ((String) configuration.mIds != null) {
                ((XMPMetaImpl) xmpMeta).setProperty("http://ns.google.com/photos/1.0/camera/",
                        "SpecialTypeID", (String) configuration.mIds, option);
            }
            // Fields are written one by one, and an XMPException ends the loop silently, keeping
            // whatever was already written.
            if ((String) configuration.mUniqueWorkNames != null) {
                ((XMPMetaImpl) xmpMeta).setProperty("http://ns.google.com/photos/1.0/camera/",
                        "BurstID", (String) configuration.mUniqueWorkNames, option);
            }
            if ((Boolean) configuration.mTags != null) {
                // The flag is stored as "1" or "0".
                String result = String.valueOf(((Boolean) configuration.mTags) ? 1 : 0);
                ((XMPMetaImpl) xmpMeta).setProperty(
                        "http://ns.google.com/photos/1.0/camera/",
                        "BurstPrimary", result, option);
            }
            if ((Boolean) configuration.mStates != null) {
                ((XMPMetaImpl) xmpMeta).setProperty("http://ns.google.com/photos/1.0/camera/",
                        "IsAutoEnhanced", (Boolean) configuration.mStates, option);
            }
        } catch (XMPException exception) {
            // Do nothing
        }
    }
}
