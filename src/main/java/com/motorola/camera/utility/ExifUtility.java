package com.motorola.camera.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.location.Location;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import com.motorola.camera.Util;
import com.motorola.camera.mcf.McfMetadata;
import com.motorola.camera.photometadata.PhotoMetadata;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.shared.DeviceProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;


/**
 * A helper class around appending EXIF to JPEG.
 */
public abstract class ExifUtility {
    private static final float NS_PER_SEC = 1000000000f;
    private static final String TAG = ExifUtility.class.getSimpleName();

    /**
     * Returns a copy of jpeg with exif metadata added to it
     *
     * @param jpeg          The data buffer containing the jpeg to add the exif chunk to
     * @param results       The <code>TotalCaptureResult</code> to obtain the EXIF data from, in case
     *                      <code>metadata</code> does not have the field
     * @param metadata      The <code>McfMetadata</code> to obtain the EXIF data from, which has precedence
     *                      over <code>results</code> when getting the field
     * @param id            The camera ID of the camera take the picture
     * @param encodedJpeg_1 An already encoded thumbnail to use, or null
     * @return The new jpeg buffer with exif data added, or the original buffer if there is no timestamp
     *         or the metadata could not be processed
     */
    public static byte[] appendExifToJpeg(byte[] jpeg, TotalCaptureResult results,
                                          McfMetadata metadata, String id, byte[] encodedJpeg_1) {
        // Without a sensor timestamp the input buffer is returned untouched, with no EXIF added.
        Long timeStamp = results.get(CaptureResult.SENSOR_TIMESTAMP);
        if (timeStamp == null) {
            return jpeg;
        }
        try {
            PhotoMetadata photoMetadata = new PhotoMetadata(new ByteArrayInputStream(jpeg));
            //Copy the snapshot metadata from the capture result for further EXIF processing
            byte[] meta = (byte[]) CustomKeyHelper.SNAPSHOT_METADATA_RESULT_KEY.getValue(results, id);
            if (meta != null && meta.length > 0) {
                PhotoMetadata sdkPhotoMetadata = new PhotoMetadata(new ByteArrayInputStream(meta));
                photoMetadata.copyPhotoMetadata(sdkPhotoMetadata);
            }
            if (metadata != null) {
                //Extract relevant processed metadata into photoMetadata - orientation/makernote and appx
                setExifOrientation(photoMetadata, metadata.get(McfMetadata.JPEG_ORIENTATION));
                byte[] makernote = metadata.get(McfMetadata.MOTO_MAKERNOTE_BYTE_DATA);
                if (makernote != null) {
                    photoMetadata.setMakernoteByteArray(makernote);
                }
                byte[] app1 = metadata.get(McfMetadata.MOTO_APPX_BYTE_DATA);
                if (app1 != null) {
                    photoMetadata.setApp6ByteArray(app1);
                }
            } else {
                //Without metadata, use the orientation value from the capture result
                setExifOrientation(photoMetadata, results.get(CaptureResult.JPEG_ORIENTATION));
            }

            setExifAttributes(photoMetadata, results);
            // Thumbnail goes last because mHasThumbnail may already be true from the copied
            // snapshot metadata.
            setExifThumbnail(photoMetadata, results, jpeg, encodedJpeg_1);

            byte[] newJpeg = photoMetadata.saveAttributesToByteArray(false);
            return newJpeg;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return jpeg;
        }
    }

    public static int getJpegQuality(Byte jpegQuality) {
        int defaultJpegQuality = SettingsHelper.getJpegQuality();
        // Null or non-positive quality falls back to the settings default, e.g. a Byte of 0 or -1.
        int exifQuality = jpegQuality != null ? jpegQuality : defaultJpegQuality;
        exifQuality = exifQuality > 0 ? exifQuality : defaultJpegQuality;
        return exifQuality;
    }

    /**
     * Returns a cameraservice orientation property from an EXIF orientation property.
     *
     * @param orientation the EXIF orientation property to translate
     * @return the cameraservice orientation property used in the camera pipeline
     */
    public static int getOrientationFromExif(int orientation) {
        // Flip and transpose orientations have no mapping and yield 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Sets various EXIF metadata attributes (such as exposureTime, fnumber, iso, ...) in the
     * supplied image metadata.
     */
    public static void setExifAttributes(PhotoMetadata photoMetadata,
                                         TotalCaptureResult result) {
        Long exposureTimeUnits = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        if (exposureTimeUnits != null) {
            // Nanoseconds to seconds, e.g. 33,333,333 ns is written as "0.033333" with six
            // decimals.
            double exposureTime = (double) exposureTimeUnits / NS_PER_SEC;
            photoMetadata.setAttribute(
                    ExifInterface.TAG_EXPOSURE_TIME, String.format(Locale.US, "%f", exposureTime));
        }

        Float fNumber = result.get(CaptureResult.LENS_APERTURE);
        if (fNumber != null) {
            // Keeps one decimal, e.g. 1.8.
            photoMetadata.setAttribute(
                    ExifInterface.TAG_F_NUMBER, String.format(Locale.US, "%.1f", fNumber));
        }

        Integer sensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY);
        if (sensitivity != null) {
            Integer postRawSensitivityBoost =
                    result.get(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST);
            // The boost is in hundredths, so 100 means no boost. ISO 400 with boost 200 gives 800,
            // and integer division truncates.
            if (postRawSensitivityBoost != null) {
                /* Total iso: multiply by the iso boost factor */
                sensitivity = (int) (
                        sensitivity * postRawSensitivityBoost.intValue() / 100);
            }

            photoMetadata.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS,
                    String.format(Locale.US, "%d", sensitivity));
        }

        try {
            // Any failure here is logged and skipped so that make and model are still written.
            Location location = result.get(CaptureResult.JPEG_GPS_LOCATION);
            photoMetadata.setLocationAttributes(location);
        } catch (Exception e) {
            Log.e(TAG, "failed to get JPEG_GPS_LOCATION with err: ", e);
        }

        String makeValue = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.PRODUCT_BRAND);
        // EXIF Make holds ASCII only. Falls back from brand to manufacturer to a fixed name, with
        // empty treated as invalid.
        if (TextUtils.isEmpty(makeValue) || !makeValue.matches("\\A\\p{ASCII}*\\z"))
            makeValue = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.PRODUCT_MANUFACTURER);
        if (TextUtils.isEmpty(makeValue) || !makeValue.matches("\\A\\p{ASCII}*\\z"))
            makeValue = "Motorola";

        photoMetadata.setAttribute(ExifInterface.TAG_MAKE, makeValue);

        // Use the first non-empty ASCII display property, else "Phone"
        String modelString = "Phone";
        // The order of the property names decides which value wins.
        for (Object prop : Util.getProductDisplayPropNames()) {
            String value = DeviceProperties.getString((DeviceProperties.DEV_PROP_STR) prop);
            if (!TextUtils.isEmpty(value) && value.matches("\\A\\p{ASCII}*\\z")) {
                modelString = value;
                break;
            }
        }
        photoMetadata.setAttribute(ExifInterface.TAG_MODEL, modelString);
    }

    /**
     * Sets EXIF Orientation metadata attribute if provided.
     * The orientation param is assumed to be in a range: [0deg, 90deg, 180deg, 270deg]
     */
    public static void setExifOrientation(PhotoMetadata photoMetadata,
                                          Integer orientation) {
        if (orientation != null) {
            int exif_orientation = ExifInterface.ORIENTATION_NORMAL;
            // Rounds to the nearest quarter turn: 45–134 gives 90, 135–224 gives 180, 225–314
            // gives 270. Anything below 45 or from 315 up stays normal.
            if (orientation >= 45 && orientation <= 315) {
                if (orientation < 135)
                    exif_orientation = ExifInterface.ORIENTATION_ROTATE_90;
                else if (orientation < 225)
                    exif_orientation = ExifInterface.ORIENTATION_ROTATE_180;
                else if (orientation < 315)
                    exif_orientation = ExifInterface.ORIENTATION_ROTATE_270;
                else
                    exif_orientation = ExifInterface.ORIENTATION_NORMAL;
            }

            photoMetadata.setAttribute(ExifInterface.TAG_ORIENTATION,
                    String.format(Locale.US, "%d", exif_orientation));
        }
    }

    /**
     * Sets Thumbnail byte array in EXIF metadata.
     * In case the jpegThumbnail is not provided and the metadata has no thumbnail yet, will encode
     * one from inputJpegBuffer scaled to the requested thumbnail size.
     */
    public static void setExifThumbnail(PhotoMetadata photoMetadata,
                                        TotalCaptureResult result, byte[] inputJpegBuffer,
                                        byte[] encodedThumbJpeg_1) {
        byte[] jpegThumbnail = null;
        if (encodedThumbJpeg_1 != null) {
            // A supplied thumbnail always wins, replacing any already present.
            photoMetadata.setThumbnailBytes(encodedThumbJpeg_1);
        } else if (!photoMetadata.mHasThumbnail) {
            /* Only use the one provided in CaptureResult if no previous thumbnail
             * is set already */
            Size thumbExifDimens = result.get(CaptureResult.JPEG_THUMBNAIL_SIZE);

            // A zero dimension means no thumbnail was requested, so none is set.
            if (thumbExifDimens != null
                    && thumbExifDimens.getHeight() > 0
                    && thumbExifDimens.getWidth() > 0) {

                int exifQuality = getJpegQuality(result.get(CaptureResult.JPEG_THUMBNAIL_QUALITY));

                // Scale the full jpeg down to the thumbnail size and re-encode it
                Bitmap bitmap = BitmapFactory.decodeByteArray(inputJpegBuffer, 0, inputJpegBuffer.length);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                        thumbExifDimens.getWidth(), thumbExifDimens.getHeight(), true);
                bitmap.recycle();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, exifQuality, stream);
                scaledBitmap.recycle();
                jpegThumbnail = stream.toByteArray();
            }

            if (jpegThumbnail != null)
                photoMetadata.setThumbnailBytes(jpegThumbnail);
        }
    }
}
