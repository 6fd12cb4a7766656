package com.motorola.camera.mcf;

import android.media.Image;
import android.util.Log;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;

@Keep
public class MotUtil {
    private static final String TAG = "MCF-UTIL";

    static {
        try {
            System.loadLibrary("mot-util");
        } catch (UnsatisfiedLinkError | SecurityException | NullPointerException e) {
            Log.w(TAG, "Could not load libmot-util.so : " + e);
            throw e;
        }
    }

    /**
     * Native jni function to copy Image content into a plane byte array.
     * @param outImageWidth desired width of the image.
     * @param outImageHeight desired height of the image
     * @param numPlanes number of planes in the image
     * @param image plane buffers of the image
     * @param dstBuffer plane byte array
     * @param rotate whether the image is rotated
     * @param flip whether the image is flipped in horizontal direction
     * @param rotMode rotate mode
     * @return total number of bytes copied
     */
    public static native int copyImageToByteArray(int outImageWidth,
                                                   int outImageHeight,
                                                   int numPlanes,
                                                   int[] pixelStrides,
                                                   int[] rowStrides,
                                                   ByteBuffer[] image,
                                                   byte[] dstBuffer,
                                                   boolean rotate,
                                                   boolean flip,
                                                   int rotMode);

    /**
     * Native jni function to copy Image content into a plane byte buffer.
     * @param outImageWidth desired width of the image.
     * @param outImageHeight desired height of the image.
     * @param numPlanes number of planes in the image
     * @param image plane buffers of the image
     * @param dstBuffer plane byte buffer
     * @param rotate whether the image is rotated
     * @param flip whether the image is flipped in horizontal direction
     * @param rotMode rotate mode
     * @return total number of bytes copied
     */
    public static native int copyImageToByteBuffer(int outImageWidth,
                                                    int outImageHeight,
                                                    int numPlanes,
                                                    int[] pixelStrides,
                                                    int[] rowStrides,
                                                    ByteBuffer[] image,
                                                    ByteBuffer dstBuffer,
                                                    boolean rotate,
                                                    boolean flip,
                                                    int rotMode);

    /**
     * Copies Image content into a plane byte array.
     * @param image source image
     * @param dstBuffer plane byte array
     * @param rotate whether the image is rotated
     * @param flip whether the image is flipped in horizontal direction
     * @param rotMode rotate mode
     * @return total number of bytes copied
     */
    public static int copyImageToByteArray(Image image,
                                           byte[] dstBuffer,
                                           boolean rotate,
                                           boolean flip,
                                           int rotMode) {
        // Plane buffers and strides are passed as parallel arrays of equal length, indexed by
        // plane; numPlanes is their length.
        final Image.Plane[] planes = image.getPlanes();

        final ByteBuffer[] buffers = new ByteBuffer[planes.length];
        final int[] pxStrides = new int[planes.length];
        final int[] rwStrides = new int[planes.length];

        // Pixel and row strides are passed as reported, because plane rows can be padded beyond
        // the image width and chroma samples can be interleaved.
        for (int i = 0; i < planes.length; ++i) {
            buffers[i] = planes[i].getBuffer();
            pxStrides[i] = planes[i].getPixelStride();
            rwStrides[i] = planes[i].getRowStride();
        }

        // The output width and height are the source image size. The size needed for dstBuffer is
        // not checked on the Java side.
        return copyImageToByteArray(image.getWidth(), image.getHeight(),
                planes.length, pxStrides, rwStrides, buffers, dstBuffer, rotate, flip, rotMode);
    }

    /**
     * Gets Image content into a plane byte buffer.
     * @param image source image
     * @param dstBuffer plane byte buffer
     * @param rotate whether the image is rotated
     * @param flip whether the image is flipped in horizontal direction
     * @param rotMode rotate mode
     * @return total number of bytes copied
     */
    public static int copyImageToByteBuffer(Image image,
                                            ByteBuffer dstBuffer,
                                            boolean rotate,
                                            boolean flip,
                                            int rotMode) {
        // This builds the same per-plane arrays as copyImageToByteArray and differs only in
        // writing to a ByteBuffer.
        final Image.Plane[] planes = image.getPlanes();

        final ByteBuffer[] buffers = new ByteBuffer[planes.length];
        final int[] pxStrides = new int[planes.length];
        final int[] rwStrides = new int[planes.length];

        // The strides must come from the same planes as the buffers, in the same order, so that
        // index i describes plane i in every array.
        for (int i = 0; i < planes.length; ++i) {
            buffers[i] = planes[i].getBuffer();
            pxStrides[i] = planes[i].getPixelStride();
            rwStrides[i] = planes[i].getRowStride();
        }

        // The result is the native byte count, passed back unchanged.
        final int bytesCopied = copyImageToByteBuffer(image.getWidth(), image.getHeight(),
                        planes.length, pxStrides, rwStrides, buffers, dstBuffer, rotate, flip, rotMode);

        return bytesCopied;
    }

    /**
     * Convert a YUV Image to an RGB integer array
     * @param bytes image data
     * @param width image width
     * @param height image height
     * @return RGB array
     */
    public static native int[] yuvToRgb(final byte[] bytes, final int width, final int height);

    /**
     * Compress a jpeg image to jpeg image with desired width, height and quality.
     * @param inImage input jpeg image buffer
     * @param width output jpeg image width
     * @param height output jpeg image height
     * @param rotAngle rotation angle.
     * @param quality quality factor.
     * @param rotMode rotate mode
     * @return desired output compressed jpeg image
     */
    public static native byte[] compressJpeg(byte[] inImage,
                                             int width,
                                             int height,
                                             final int[] widthAdjust,
                                             int rotAngle,
                                             int quality,
                                             boolean skipHdO,
                                             int rotMode,
                                             int skipEoI);

    /**
     * Create a thumbnail image from an full image data.
     * @param imageData image data
     * @param imageWidth full image width
     * @param imageHeight full image height
     * @param tnWidth desired thumbnail width
     * @param tnHeight desired thumbnail height
     * @param widthAdjust array containing image desired crop size(width, height) and the width adjustment.
     * @param rotAngle rotation angle.
     * @param quality jpeg image quality
     * @param flip image may need flip or not
     * @param rotMode rotate mode
     * @return thumbnail image
     */
    public static native byte[] createThumbnail(final byte[] imageData,
                                                int imageWidth,
                                                int imageHeight,
                                                int tnWidth,
                                                int tnHeight,
                                                final int[] widthAdjust,
                                                int rotAngle,
                                                int quality,
                                                boolean flip,
                                                int rotMode,
                                                int skipEoI);

    /**
     * Rotate an image based on the rotation degree
     * @param srcImageData input image data
     * @param srcWidth input image width
     * @param srcHeight input image height
     * @param rotAngle image rotation angle
     * @param dstImageData output image data
     * @param dstWidth output image width
     * @param dstHeight output image height
     * @param rotMode rotate mode
     * @param flip image may need flip or not
     */
    public static native void nv21rotate(final byte[] srcImageData,
                                         int srcWidth,
                                         int srcHeight,
                                         int rotAngle,
                                         final byte[] dstImageData,
                                         int dstWidth,
                                         int dstHeight,
                                         int rotMode,
                                         int flip);

    /**
     * Scale/crop an image to desired width and height
     * @param srcImageData input image data
     * @param srcWidth input image width
     * @param srcHeight input image height
     * @param divNum image scale factor
     * @param dstImageData output image data
     * @param dstWidth out image width
     * @param dstHeight out image height
     * @param rotMode rotate mode
     */
    public static native void nv21scale(final byte[] srcImageData,
                                        int srcWidth,
                                        int srcHeight,
                                        int divNum,
                                        final byte[] dstImageData,
                                        int dstWidth,
                                        int dstHeight,
                                        int rotMode);


    /**
     * Append a watermark image on to an image.
     * @param inImage input image buffer
     * @param appendImage input image buffer
     * @param appendImageBg indicate if there is extract background for the image.
     * @param alignMent aligned position of the watermark image along with reference image
     * @return image with watermarks
     */
    public static native byte[] appendWatermarkToBitmap(Object inImage,
                                                      Object appendImage,
                                                      boolean appendImageBg,
                                                      int alignMent) ;

    /**
     * add a watermark on to an image
     * @param inImage input image buffer
     * @param wmImages input watermark image buffer
     * @param alignMent aligned position of the watermark image along with reference image
     * @return whether the watermark was added
     */
    public static native boolean addWatermarkToBitmap(Object inImage,
                                                      Object wmImages,
                                                      int alignMent,
                                                      boolean trown);
    /**
     * add a watermarks array on to an image at specific location.
     * @param inImage input image buffer
     * @param wmImages input watermark array image buffer
     * @param arrPos positions of the watermarks
     * @param wmNum watermark number
     * @return whether the watermarks were added
     */
    public static native boolean addNewWatermarkToBitmap(Object inImage,
                                                      Object[] wmImages,
                                                      int[] arrPos,
                                                      int wmNum);


    /**
     * Calculate the position of the first watermark on a watermark array.
     * @param numOfWm  the number of total watermarks used
     * @param devRightFlag right or left placement
     * @return the position of the first watermark
     */
    public static native int getWmFirstPosition(int numOfWm,
                                                 boolean devRightFlag);

    /**
     * Calculate the watermark array position for all watermarks based on the given space and numbers.
     * @param numOfWm  the number of total watermarks used
     * @param space  space between the watermarks
     * @return the positions of the watermarks
     */
    public static native int[] setWmArrPositions(int numOfWm,
                                                 int space) ;


    /**
     * Append a watermark image on to a jpeg image.
     * @param inImage input image buffer
     * @param appendImage image buffer
     * @param alignMent aligned position of the watermark image along with reference image
     * @return image with watermarks
     */
    public static native byte[] appendWatermarkToJpeg(byte[] inImage,
                                                      Object appendImage,
                                                      int alignMent,
                                                      McfMetadataModificationCallable metaModifierCallback,
                                                      boolean appendImageBg,
                                                      boolean landscape) ;

    /**
     * add a watermark on to a jpeg image
     * @param inImage input image buffer
     * @param wmImage input watermark image buffer
     * @param alignMent aligned position of the watermark image along with reference image
     * @return image with watermarks
     */
    public static native byte[] addWatermarkToJpeg(byte[] inImage,
                                                      Object wmImage,
                                                      McfMetadataModificationCallable metaModifierCallback,
                                                      int alignMent,
                                                      boolean addWm,
                                                      boolean trown) ;

    /**
     * add a watermarks array on to a jpeg image at specific positions.
     * @param inImage input image buffer
     * @param wmImages input watermark image buffer
     * @param arrPos watermark image array positions
     * @return image with watermarkArr
     */
    public static native byte[] addNewWatermarkToJpeg(byte[] inImage,
                                                      Object[] wmImages,
                                                      int[] arrPos,
                                                      int wmNum,
                                                      McfMetadataModificationCallable metaModifierCallback,
                                                      boolean trown) ;

    /**
     * Get the embedded secondary image inside of a primary image
     *
     * @param image input image buffer
     * @return  secondary image data
     */
    public static native byte[] getSecondaryImage(byte[] image);

    /**
     * Align YUV image buffer
     * @param data This is the Bytebuffer containing the original image data
     * @param byteStride This is the byte stride of each plane
     * @return result of the alignment
     */
    public static native int alignYuvBuffer(ByteBuffer data, int pre, int aft, int pxlStride, int byteStride);


    /**
     * Decode a Base64 string
     * @param code Base64 string
     * @return decoded byte array
     */
    public static native byte[] Base64Decode(String code);

    /**
     * Encode bytes as Base64
     * @param codeArr bytes
     * @return Base64 encoded string
     */
    public static native String Base64Encode(byte[] codeArr);
}
