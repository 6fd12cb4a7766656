/*
 * Builds, stores and reapplies the stamp of logo, product line and optional signature that is
 * placed on photos and over the camera preview. createWatermarkItem turns a picture size into a
 * WatermarkItem of pixel layout values, and createWatermarkBitmap draws the stamp from it.
 * saveRawBitmapToFile then writes the raw ARGB ints into a watermarks folder, while the stamp's
 * width and height go into a preference under the same key that names the file. At use time
 * loadWatermarkBitmap and addWatermarkToBitmap rebuild that key, read both back and can add a
 * timestamp. onHandleIntent regenerates files in the background, and a small LRU cache guarded by
 * one lock holds loaded stamps.
 */
package com.motorola.camera.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.LruCache;
import android.util.Size;
import android.util.SizeF;

import androidx.annotation.DrawableRes;

import com.motorola.camera.utility.ParcelCreator;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.VideoFormatComparator;
import com.motorola.camera.VideoHelper;
import com.motorola.camera.VideoHelperPredicate;
import com.motorola.camera.mcf.MotUtil;
import com.motorola.camera.panorama.lenovo.WideSelfieImageData;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.Util;
import com.motorola.camera3.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * As an IntentService it handles one intent at a time on a worker thread, away from the main
 * thread. The static helpers need no service instance.
 */
public class WatermarkEditorService extends IntentService {
    private static final String TAG = "WatermarkEditorService";

    /**
     * Action that rebuilds the stamp files from a WatermarkCache carried in the EXTRA_BUNDLE
     * bundle under EXTRA_CACHE.
     */
    private static final String ACTION_CREATE = "com.motorola.camera.service.action.CREATE";

    /**
     * Action that collects sizes from stored preferences or from older files, regenerates stamps
     * for both facings and then deletes the older files.
     */
    private static final String ACTION_MIGRATE = "com.motorola.camera.service.action.MIGRATE";

    private static final String EXTRA_BUNDLE = "com.motorola.camera.service.extra.BUNDLE";

    private static final String EXTRA_CACHE = "com.motorola.camera.service.extra.CACHE";

    /**
     * Width-to-height ratio of the stamp area in resources. Each SCALE_ value below is a resource
     * dimension divided by that same area height, so multiplying one by a stamp height in pixels
     * gives the matching pixel value at any stamp size.
     */
    public static final float AREA_RATIO;

    public static final float SCALE_LOGO;

    public static final float SCALE_LINE;

    public static final float SCALE_SHOT_ON;

    public static final float SCALE_SHOT_BY;

    public static final float SCALE_SHOT_ON_BASELINE;

    public static final float SCALE_SHOT_BY_BASELINE;

    public static final float SCALE_SHOT_ON_SECOND_BASELINE;

    public static final float SCALE_TS_X;

    public static final float SCALE_TS_Y;

    public static final float SCALE_TS_TEXT;

    static final String DIRECTION_LTR = "ltr";

    static final String DIRECTION_RTL = "rtl";

    private static final String FACING_FRONT = "front";

    private static final String FACING_BACK = "rear";

    static final String FILE_EXTENSION = ".argb";

    private static final String KEY_CHECK_PREF = "pref_key_check_watermark";

    private static final String KEY_SIGNATURE = "pref_key_signature";

    private static final String KEY_CHECK_SIGNATURE = "pref_key_check_signature";

    private static final String KEY_CHECK_TIMESTAMP = "pref_key_check_timestamp";

    /**
     * Format for the preference keys that hold the stored picture size sets, filled in with
     * FACING_FRONT or FACING_BACK.
     */
    private static final String KEY_SUPPORTED_PIC_SIZES = "supported_%s_pic_sizes";

    static final String LIB_KEY_FILE = "moto_water_mark.NV21";

    /**
     * Skeletons passed to DateFormat.getBestDateTimePattern: month, day, year, hour and minute,
     * with a 12-hour or 24-hour hour field, or a numeric month for the PRC and Lenovo case.
     */
    private static final String TEST_DATE_FORMAT_PATTERN = "MMMdyyyyhm";

    private static final String TEST_DATE_FORMAT_PATTERN_24 = "MMMdyyyyHm";

    private static final String TEST_DATE_FORMAT_PATTERN_PRC = "MMdyyyyHm";

    /**
     * Minimum shorter side of a picture, in pixels, before text also gets a stroke outline; see
     * isStrokeSupport.
     */
    private static final int MINIMUM_SUPPORT_LEVEL = 1740;

    static {
        // Class initialisation reads resources through CameraApp.sInstance, so that instance must
        // exist before any member of this class is first touched. Example with made-up values: an
        // area 300 by 100 with a logo height of 60 gives AREA_RATIO 3.0 and SCALE_LOGO 0.6, so a
        // stamp 200 px high gets a 600 px width and a 120 px logo.
        Resources resources = CameraApp.sInstance.getResources();
        float areaWidth = resources.getDimension(R.dimen.watermark_area_width);
        float areaHeight = resources.getDimension(R.dimen.watermark_area_height);
        AREA_RATIO = areaWidth / areaHeight;
        float logoHeight = resources.getDimension(R.dimen.watermark_logo_height);
        SCALE_LOGO = logoHeight / areaHeight;
        float lineHeight = resources.getDimension(R.dimen.watermark_line_height);
        SCALE_LINE = lineHeight / areaHeight;
        float shotOnTextSize = resources.getDimension(R.dimen.watermark_shot_on_text_size);
        SCALE_SHOT_ON = shotOnTextSize / areaHeight;
        float shotOnBaseline = resources.getDimension(R.dimen.watermark_shot_on_top);
        SCALE_SHOT_ON_BASELINE = shotOnBaseline / areaHeight;
        float shotOnSecondBaseline = resources.getDimension(R.dimen.watermark_shot_on_top_mid);
        SCALE_SHOT_ON_SECOND_BASELINE = shotOnSecondBaseline / areaHeight;
        float shotByTextSize = resources.getDimension(R.dimen.watermark_by_text_size);
        SCALE_SHOT_BY = shotByTextSize / areaHeight;
        float shotByBaseline = resources.getDimension(R.dimen.watermark_shot_on_top);
        float shotByBaselineOffset = resources.getDimension(R.dimen.watermark_by_top_offset);
        // The signature baseline is the shot-on baseline plus an extra offset, both measured from
        // the top of the area.
        SCALE_SHOT_BY_BASELINE = (shotByBaseline + shotByBaselineOffset) / areaHeight;
        float tsMarginX = resources.getDimension(R.dimen.watermark_ts_margin_x);
        float tsMarginY = resources.getDimension(R.dimen.watermark_ts_margin_y);
        float tsTextSize = resources.getDimension(R.dimen.watermark_ts_text_size);
        // Divides by the area height read a second time, which equals areaHeight, so the timestamp
        // margins scale like the other values.
        SCALE_TS_X = tsMarginX / resources.getDimension(R.dimen.watermark_area_height);
        SCALE_TS_Y = tsMarginY / resources.getDimension(R.dimen.watermark_area_height);
        SCALE_TS_TEXT = tsTextSize / areaHeight;
    }

    /**
     * Pixel layout of one stamp for one picture size, facing and layout direction.
     * createWatermarkItem produces it and createWatermarkBitmap reads it; it is parcelable so a
     * whole set can travel to the service inside a WatermarkCache.
     */
    public static final class WatermarkItem implements Parcelable {
        public static final Parcelable.Creator<WatermarkItem> CREATOR = new ParcelCreator<>(
                WatermarkItem::new, WatermarkItem[]::new);

        // The layout direction
        public String mLayoutDirection;

        // Whether the layout is right-to-left
        public boolean mIsRtl;

        // The watermark width
        public int mWatermarkWidth;

        // The watermark height
        public int mWatermarkHeight;

        // The logo image width
        public int mLogoWidth;

        // The logo image height
        public int mLogoHeight;

        // The line height
        public int mLineHeight;

        // The shot_on_ text size
        public int mTextSizeShotOn;

        // The shot_by_ text size
        public int mTextSizeBy;

        // The margin around the logo
        public int mLogoMargin;

        // The start y position of the division line
        public int mLineYStart;

        // The baseline of "Shot on ..."
        public int mShotOnBaseline;

        // The baseline of "Shot on ..." when there is no signature
        public int mShotOnSecondBaseline;

        // The baseline of the signature
        public int mShotByBaseline;

        // The picture size where the watermark file belongs to
        public Size mPictureSize;

        // The facing where the watermark file belongs to
        public String mFacing;

        public WatermarkItem() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, so adding or moving a
         * field means changing both together. The last two ints become mPictureSize as width and
         * then height, because Java evaluates arguments left to right.
         */
        public WatermarkItem(Parcel in) {
            mLayoutDirection = in.readString();
            mIsRtl = in.readByte() != 0;
            mWatermarkWidth = in.readInt();
            mWatermarkHeight = in.readInt();
            mLogoWidth = in.readInt();
            mLogoHeight = in.readInt();
            mLineHeight = in.readInt();
            mTextSizeShotOn = in.readInt();
            mTextSizeBy = in.readInt();
            mLogoMargin = in.readInt();
            mLineYStart = in.readInt();
            mShotOnBaseline = in.readInt();
            mShotOnSecondBaseline = in.readInt();
            mShotByBaseline = in.readInt();
            mFacing = in.readString();
            mPictureSize = new Size(in.readInt(), in.readInt());
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mLayoutDirection);
            dest.writeByte((byte) (mIsRtl ? 1 : 0));
            dest.writeInt(mWatermarkWidth);
            dest.writeInt(mWatermarkHeight);
            dest.writeInt(mLogoWidth);
            dest.writeInt(mLogoHeight);
            dest.writeInt(mLineHeight);
            dest.writeInt(mTextSizeShotOn);
            dest.writeInt(mTextSizeBy);
            dest.writeInt(mLogoMargin);
            dest.writeInt(mLineYStart);
            dest.writeInt(mShotOnBaseline);
            dest.writeInt(mShotOnSecondBaseline);
            dest.writeInt(mShotByBaseline);
            dest.writeString(mFacing);
            dest.writeInt(mPictureSize.getWidth());
            dest.writeInt(mPictureSize.getHeight());
        }

    }

    /**
     * Set of WatermarkItems keyed by generateKey, plus the signature settings, sent as one parcel
     * in an ACTION_CREATE intent.
     */
    public static final class WatermarkCache implements Parcelable {
        public static final Parcelable.Creator<WatermarkCache> CREATOR = new ParcelCreator<>(
                WatermarkCache::new, WatermarkCache[]::new);

        // Signature on stamp
        public boolean mIsSignatureEnabled;

        /**
         * Text drawn below the product line. onHandleIntent uses it only when mIsSignatureEnabled
         * is true and the text is not empty.
         */
        public String mSignatureText;

        /**
         * Keyed by generateKey; putting an item under an existing key replaces the earlier one.
         */
        public final HashMap<String, WatermarkItem> mWatermarkItems = new HashMap<>();

        public WatermarkCache() {
        }

        /**
         * Parcel layout is the item count, then key and item pairs, then the signature flag as a
         * byte, then the text. This matches writeToParcel.
         */
        public WatermarkCache(Parcel parcel) {
            int size = parcel.readInt();
            for (int i = 0; i < size; ++i) {
                mWatermarkItems.put(parcel.readString(), parcel
                        .readParcelable(WatermarkItem.class.getClassLoader()));
            }
            mIsSignatureEnabled = (parcel.readByte() != 0);
            mSignatureText = parcel.readString();
        }

        /**
         * Builds the shared key used for the preference entry and, with FILE_EXTENSION added, for
         * the file name. Example: generateKey("ltr", 1080, 1920, "rear") gives
         * "ltr_rear_1080x1920". Locale.ENGLISH keeps the digits ASCII under any device locale, so
         * one size maps to one key.
         */
        public static String generateKey(String layoutDirection, int width,
                int height, String facing) {
            return String.format(Locale.ENGLISH, "%1$s_%2$s_%3$dx%4$d",
                    layoutDirection, facing, width, height);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mWatermarkItems.size());
            for (Map.Entry<String, WatermarkItem> entry : mWatermarkItems
                    .entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
            dest.writeByte((byte) (mIsSignatureEnabled ? 1 : 0));
            dest.writeString(mSignatureText);
        }
    }

    /**
     * Holds the process-wide cache of stamp bitmaps. Every access to it in this class is wrapped
     * in synchronized on sLock.
     */
    public static final class WatermarkFileCacheManager {
        public static final Object sLock = new Object();

        // This cache holds a small number of watermark bitmaps and it helps the quick
        // switch of the picture sizes.
        public final WatermarkFileCache watermarkFileCache = new WatermarkFileCache();

        /**
         * Holds at most three bitmaps, counted per entry because sizeOf is not overridden.
         * entryRemoved recycles each bitmap that is evicted, replaced or removed, so no caller may
         * keep drawing with a bitmap after it leaves the cache.
         */
        public static final class WatermarkFileCache extends LruCache<String, Bitmap> {
            public WatermarkFileCache() {
                super(3);
            }

            // Recycle the bitmap that leaves the cache
            @Override
            public final void entryRemoved(boolean evicted, String key,
                    Bitmap oldBitmap, Bitmap newBitmap) {
                releaseBitmap(oldBitmap);
            }
        }

        /**
         * Holder class: INSTANCE is created when LazyLoader is first used, which gives one manager
         * per process without explicit locking.
         */
        public abstract static class LazyLoader {
            public static final WatermarkFileCacheManager INSTANCE = new WatermarkFileCacheManager();
        }

        /**
         * Empties the cache when the manager is collected, so its bitmaps get recycled. Any error
         * is logged and rethrown, and super.finalize still runs in the finally block.
         */
        @Override
        public final void finalize() throws Throwable {
            try {
                synchronized (sLock) {
                    watermarkFileCache.evictAll();
                }
            } catch (Throwable t) {
                Log.e(TAG, "finalize() thrown : " + t);
                throw t;
            } finally {
                try {
                    super.finalize();
                } catch (Throwable x) {
                    Log.e(TAG, "super.finalize() thrown : " + x);
                }
            }
        }
    }

    /**
     * IntentService needs a name for its worker thread; the class's simple name is used.
     */
    public WatermarkEditorService() {
        super(WatermarkEditorService.class.getSimpleName());
    }

    /**
     * Fills the cache with one WatermarkItem per candidate size for one facing, all scaled against
     * the largest candidate. getMaxSize sorts candidateSizes in place, so the caller's list order
     * changes. An empty list is logged and leaves the cache untouched.
     */
    public static void cacheWatermarkItems(WatermarkCache cache, String facing,
            ArrayList<Size> candidateSizes) {
        if (candidateSizes.isEmpty()) {
            Log.e(TAG, "The picture size list is empty, facing: " + facing);
            return;
        }

        Size maxSize = getMaxSize(candidateSizes);

        final WideSelfieImageData imageData = new WideSelfieImageData(maxSize);
        for (Size size : candidateSizes) {
            WatermarkItem item = createWatermarkItem(imageData, size, facing);
            // The key's first part comes from imageData.ImageData. loadWatermarkBitmap and
            // addWatermarkToBitmap build their keys from getLayoutDirection, so a stored item is
            // found there only when both texts are equal.
            String key = WatermarkCache.generateKey((String) imageData.ImageData,
                    size.getWidth(), size.getHeight(), facing);

            // Cache all watermark items by key
            cache.mWatermarkItems.put(key, item);
        }
    }

    /**
     * Adjusts the product name for the shot-on line. If the name contains "5G", the text before
     * and after the first "5G" is lowercased and "5G" itself is kept, so "ABC 5G XYZ" becomes "abc
     * 5G xyz". Otherwise the whole name is lowercased, unless the DISABLE_ASCII_WATERMARK feature
     * is on or the product is a PRC one; in those cases the name comes back unchanged.
     */
    public static String convertProductName(String productName) {
        String convertedName = productName;
        if (convertedName.contains("5G")) {
            int pos = convertedName.indexOf("5G");
            String head = convertedName.substring(0, pos);
            String tail = convertedName.substring(pos + "5G".length());
            convertedName = head.toLowerCase() + "5G" + tail.toLowerCase();
        } else if (!AppFeatures.LazyLoader.INSTANCE
                .supports(AppFeatures.Feature.DISABLE_ASCII_WATERMARK)) {
            if (!Util.isProductPrc()) {
                convertedName = convertedName.toLowerCase();
            }
        }
        return convertedName;
    }

    /**
     * Returns a size whose width is not larger than its height. 4000x3000 becomes 3000x4000, while
     * 3000x4000 and square sizes come back as the same object. Keys are built from portrait sizes,
     * so a landscape and a portrait photo with the same dimensions share one stamp.
     */
    public static Size convertToPortraitSize(Size size) {
        boolean isPortrait = (size.getWidth() <= size.getHeight());
        Size portraitSize = size;
        if (!isPortrait) {
            portraitSize = new Size(size.getHeight(), size.getWidth());
        }

        return portraitSize;
    }

    /**
     * Draws the stamp for item: logo, vertical line, product line and optional signature, mirrored
     * horizontally when item.mIsRtl is set. The bitmap always has the full item size. With
     * isStampEnabled false it comes back blank and fully transparent, and callers still save and
     * overlay it. Returns null only if bitmap creation yields null.
     */
    public static Bitmap createWatermarkBitmap(
            WatermarkEditorService.WatermarkItem item, Drawable logoDrawable,
            String signatureText, boolean isStampEnabled) {
        Resources resources = CameraApp.sInstance.getResources();

        Bitmap watermark = Bitmap.createBitmap(item.mWatermarkWidth,
                item.mWatermarkHeight, Bitmap.Config.ARGB_8888);
        if (watermark == null) {
            Log.e(TAG, "create signature bitmap error!");
            return null;
        }

        if (!isStampEnabled) {
            return watermark;
        }

        Canvas c = new Canvas(watermark);
        // Clears the bitmap to transparent. The SRC transfer modes on the paints below write
        // colour and alpha directly instead of blending over this background.
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        int lineColor = resources.getColor(R.color.watermark_line_color, null);
        int startX = 0;

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setAntiAlias(false);
        paint.setDither(true);
        paint.setSubpixelText(true);
        paint.setColor(lineColor);

        // startX is a running cursor from the left edge. It starts at the logo margin even when no
        // logo is drawn, so text without a logo begins one margin in from the edge.
        startX += item.mLogoMargin;
        // Draw logo
        Bitmap logo = loadDrawableBitmap(logoDrawable, item.mLogoWidth,
                item.mLogoHeight);
        if (logo != null) {
            Paint logoPaint = new Paint();
            logoPaint.setAntiAlias(true);
            logoPaint.setDither(true);
            Rect src = new Rect(0, 0, logo.getWidth(), logo.getHeight());
            Rect dest = new Rect();
            // In RTL the logo sits one margin in from the right edge. mLogoMargin is (stamp height
            // - logo height) / 2, so the same margin also centres the logo vertically.
            dest.left = (item.mIsRtl ? c.getWidth() - item.mLogoMargin
                    - logo.getWidth() : startX);
            dest.top = item.mLogoMargin;
            dest.right = dest.left + logo.getWidth();
            dest.bottom = dest.top + logo.getHeight();
            logoPaint.setAlpha(255);

            logoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            c.drawBitmap(logo, src, dest, logoPaint);
            // After the logo the cursor has moved by margin + logo width + margin, and the line is
            // drawn there. Example: a margin of 20 and a logo of 60 put the line at x 100 in LTR,
            // or at width - 100 in RTL.
            startX += dest.right - dest.left;

            // Draw division line
            startX += item.mLogoMargin;
            int left = item.mIsRtl ? watermark.getWidth() - startX : startX;
            int top = item.mLineYStart;
            int bottom = top + item.mLineHeight;
            // The stroke is one pixel wider than the resource width. The cursor then moves past
            // the line and one more margin, and that position becomes the text offset.
            int lineWidth = 1 + resources
                    .getDimensionPixelSize(R.dimen.watermark_line_width);
            paint.setStrokeWidth(lineWidth);
            c.drawLine(left, top, left, bottom, paint);
            startX += lineWidth;
            startX += item.mLogoMargin;
        }

        paint.setStrokeWidth(0.0F);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        // Draw the "Shot on" product text
        String shotOnText;
        // Lenovo-brand builds draw the bare product name. Other builds insert the name into the
        // watermark_shot_on string after convertProductName.
        if (com.motorola.camera.Util.isBrandLenovo()) {
            shotOnText = com.motorola.camera.Util.getProductDisplay();
        } else {
            shotOnText = String.format(
                    resources.getString(R.string.watermark_shot_on),
                    convertProductName(com.motorola.camera.Util.getProductDisplay()));
        }
        paint.setTextSize(item.mTextSizeShotOn);
        // The stroke paint starts at the shot-on text size and is resized later for the signature.
        // Outlines are drawn only when the picture's shorter side reaches MINIMUM_SUPPORT_LEVEL.
        Paint paintStroke = getStrokePaint(resources, item.mTextSizeShotOn);
        boolean isStrokeSupport = isStrokeSupport(item.mPictureSize);

        // Without a signature the product text uses the middle baseline
        int baseline;
        String shotByText;
        // An empty signature moves the product line to the middle baseline and draws no second
        // line.
        if (TextUtils.isEmpty(signatureText)) {
            baseline = item.mShotOnSecondBaseline;
            shotByText = null;
        } else {
            baseline = item.mShotOnBaseline;
            shotByText = signatureText;
        }

        // Horizontal offset of the text after the logo and the division line
        int textOffset = startX;
        // In LTR the text starts at the cursor. In RTL it is right-aligned so that its right end
        // sits textOffset in from the right edge, using the measured width of this string.
        startX = (item.mIsRtl ? c.getWidth()
                - ((int) paint.measureText(shotOnText)) - textOffset
                : startX);
        c.drawText(shotOnText, startX, baseline, paint);
        if (isStrokeSupport) {
            c.drawText(shotOnText, startX, baseline, paintStroke);
        }

        if (!TextUtils.isEmpty(signatureText)) {
            paint.setTextSize(item.mTextSizeBy);
            if (isStrokeSupport) {
                paintStroke.setTextSize(item.mTextSizeBy);
            }
            // In LTR startX is unchanged, so the signature starts at the same x as the product
            // line. In RTL it is right-aligned using its own measured width.
            startX = (item.mIsRtl ? c.getWidth()
                    - ((int) paint.measureText(shotByText)) - textOffset
                    : startX);
            baseline = item.mShotByBaseline;
            c.drawText(shotByText, startX, baseline, paint);
            if (isStrokeSupport) {
                c.drawText(shotByText, startX, baseline, paintStroke);
            }

            SystemClock.currentThreadTimeMillis();

            // Calculate the bound of signature text in watermark
            Rect rect = new Rect();
            // getTextBounds is relative to the drawing origin, so offsetting it by startX and the
            // baseline turns it into stamp pixel coordinates.
            paint.getTextBounds(shotByText, 0, shotByText.length(), rect);
            rect.offset(startX, baseline);

            // Sharpen the semi-transparent edge pixels of the signature text
            int x = rect.left;
            int y = rect.top;
            while (x <= rect.right) {
                int color = watermark.getPixel(x, y);
                if (color != Color.TRANSPARENT) {
                    int alpha = Color.alpha(color);
                    if (alpha < 220) {
                        color = (alpha < 110 ? Color.TRANSPARENT
                                : Color.BLACK | color);
                        watermark.setPixel(x, y, color);
                    }
                }
                y++;
                if (y > rect.bottom) {
                    y = rect.top;
                    x++;
                }
            }
        }
        // The logo was only a drawing source, so it is recycled here. releaseBitmap ignores null
        // when no logo was loaded.
        releaseBitmap(logo);
        return watermark;
    }

    /**
     * Turns one picture size into stamp dimensions. width is the width of imageData.mFaceRects,
     * cast to Size, multiplied by size.getWidth() / imageData.mImageId. The stamp height is a
     * sixth of width / AREA_RATIO, and every other field is a SCALE_ constant times that stamp
     * height.
     */
    public static WatermarkItem createWatermarkItem(
            WideSelfieImageData imageData, Size size, String facing) {
        Size largestSize = size;

        float ratio = (float) largestSize.getWidth()
                / (float) largestSize.getHeight();
        float diff = ratio - (float) imageData.mRotationX;

        // Scale the maximum size down to this picture size by using area ratio
        float height;
        float width;
        if (diff < 0.000001F) {
            width = ((Size) imageData.mFaceRects).getWidth()
                    / (imageData.mImageId * 1.0F / largestSize.getWidth());
            height = width / AREA_RATIO;
        } else {
            width = ((Size) imageData.mFaceRects).getWidth()
                    / (imageData.mImageId * 1.0F / largestSize.getWidth());
            height = width / AREA_RATIO;
        }

        WatermarkItem item = new WatermarkItem();
        item.mIsRtl = CameraApp.sInstance.isRtlLayout();
        item.mLayoutDirection = getLayoutDirection(item.mIsRtl);
        item.mPictureSize = size;
        item.mFacing = facing;

        // The height is cut to an int both before and after multiplying. Example: a height of
        // 600.9 is first cut to 600, and 600 * 0.16666667 then gives 100.
        int stampHeight = (int) ((int) height * 0.16666667F);
        item.mWatermarkHeight = com.motorola.camera.Util.roundToFour(stampHeight);
        // The width comes from the unrounded stamp height, while the stored height goes through
        // roundToFour. With AREA_RATIO 3.0 and stampHeight 100, the width starts at 300 before the
        // clamp below.
        item.mWatermarkWidth = (int) (AREA_RATIO * (float) stampHeight);

        // Adjust width for logo from height.
        item.mLogoWidth = (int) (SCALE_LOGO * (float) stampHeight);
        item.mLogoWidth = com.motorola.camera.Util.roundToFour(item.mLogoWidth);
        // The logo is square: its height copies the rounded width.
        item.mLogoHeight = item.mLogoWidth;

        item.mLineHeight = (int) (SCALE_LINE * (float) stampHeight);
        item.mLineHeight = com.motorola.camera.Util.roundToFour(item.mLineHeight);

        item.mTextSizeShotOn = (int) (SCALE_SHOT_ON * (float) stampHeight);

        item.mTextSizeBy = (int) (SCALE_SHOT_BY * (float) stampHeight);

        item.mShotOnBaseline = (int) (SCALE_SHOT_ON_BASELINE
                * (float) stampHeight);

        item.mShotOnSecondBaseline = (int) (SCALE_SHOT_ON_SECOND_BASELINE
                * (float) stampHeight);

        item.mShotByBaseline = (int) (SCALE_SHOT_BY_BASELINE
                * (float) stampHeight);

        // These margins centre the logo and the line vertically. A stamp height of 100 and a logo
        // of 60 give a margin of 20, which createWatermarkBitmap also uses as horizontal spacing.
        item.mLogoMargin = (item.mWatermarkHeight - item.mLogoHeight) / 2;
        item.mLineYStart = (item.mWatermarkHeight - item.mLineHeight) / 2;

        // Make sure the generated watermark shall not exceed the picture width
        if (item.mWatermarkWidth > (size.getWidth() - 4)) {
            item.mWatermarkWidth = size.getWidth() - 4;
        }
        item.mWatermarkWidth = com.motorola.camera.Util.roundToFour(item.mWatermarkWidth);

        return item;
    }

    /**
     * Keeps the sizes whose width is not larger than their height, squares included, in input
     * order.
     */
    public static ArrayList<Size> filterPortraitSize(
            ArrayList<Size> candidateSizes) {
        ArrayList<Size> portraitSizes = new ArrayList<Size>();
        for (Size size : candidateSizes) {
            if (size.getWidth() <= size.getHeight()) {
                portraitSizes.add(size);
            }
        }
        return portraitSizes;
    }

    /**
     * Writes one stamp file named after key and records its pixel size in the watermark
     * preferences under the same key. Later loads read that size to rebuild the bitmap, so the
     * file and the entry belong together. A null bitmap writes nothing. An IOException is logged
     * and the preference is not updated.
     */
    public static void generateWatermarkFile(String key,
            WatermarkItem watermarkItem, Drawable logoDrawable,
            String signatureText, boolean isStampEnabled) {
        String fileName = getWatermarkFileName(key);
        Bitmap watermark = createWatermarkBitmap(watermarkItem, logoDrawable,
                signatureText, isStampEnabled);
        // Failed to create watermark bitmap
        if (watermark == null) {
            return;
        }

        try {
            // Save the watermark bitmap to file in default internal directory
            saveRawBitmapToFile(new File(getWatermarkFileFolder(), fileName),
                    watermark);
            releaseBitmap(watermark);

            // Save the picture size to watermark file map to preference
            SharedPreferences.Editor editor = getWatermarkPref().edit();
            editor.putString(key,
                    new Size(watermarkItem.mWatermarkWidth,
                            watermarkItem.mWatermarkHeight).toString());
            editor.apply();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Rebuilds the stamp file for one size when addWatermarkToBitmap finds no entry. It needs the
     * size set stored for that facing and returns false when there is none. The item is scaled
     * against the largest stored size and uses the current signature, logo and stamp setting.
     * Returns true only after both the file and the preference entry are written.
     */
    public static boolean generateWatermarkOnDemand(final Size size,
            boolean isFront) {
        ArrayList<Size> candidateSizes = parsePictureSizes(
                loadPictureSizes(isFront));
        if (candidateSizes == null || candidateSizes.isEmpty()) {
            return false;
        }

        // Camera facing of the watermark
        final String facing = isFront ?
                FACING_FRONT :
                FACING_BACK;

        String signatureText = getSignatureText();
        if (TextUtils.isEmpty(signatureText)) {
            signatureText = "";
        }

        // Lenovo-brand builds use no logo, so logoDrawable stays null and the stamp has text only.
        @DrawableRes int logoId = com.motorola.camera.Util.isBrandLenovo() ?
                0 :
                R.drawable.ic_watermark_batwing;

        Drawable logoDrawable = logoId != 0 ?
                CameraApp.sInstance.getDrawable(logoId) :
                null;

        boolean isStampEnabled = (boolean) SettingsManager
                .get(SettingsManager.WATER_MARK).mValue;

        Size maxSize = getMaxSize(candidateSizes);
        final WideSelfieImageData imageData = new WideSelfieImageData(maxSize);

        // Re-create the watermark file
        WatermarkItem item = createWatermarkItem(imageData, size, facing);
        String key = WatermarkCache.generateKey((String) imageData.ImageData,
                size.getWidth(), size.getHeight(), facing);
        String fileName = getWatermarkFileName(key);
        Bitmap watermark = createWatermarkBitmap(item, logoDrawable,
                signatureText, isStampEnabled);
        // No watermark bitmap
        if (watermark == null) {
            return false;
        }

        try {
            // Save the watermark bitmap to file in default internal directory
            saveRawBitmapToFile(new File(getWatermarkFileFolder(), fileName),
                    watermark);
            releaseBitmap(watermark);

            // Save the picture size to watermark file map to preference
            SharedPreferences.Editor editor = getWatermarkPref().edit();
            editor.putString(key,
                    new Size(item.mWatermarkWidth, item.mWatermarkHeight)
                            .toString());
            // apply() updates the in-memory preferences at once, so when this method returns true,
            // the prefs.getString call that follows in addWatermarkToBitmap already sees this
            // value.
            editor.apply();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }

        return true;
    }

    /**
     * Collects the capture sizes the stamp must cover for one side. Rear takes every camera type
     * that reports LENS_FACING_BACK, plus the back wide, back macro and BACK_MAIN video-snapshot
     * sizes where they apply. Front takes every LENS_FACING_FRONT type, plus the front wide
     * camera, the CLI cameras and FRONT_MAIN video snapshots. The list is then filtered, mirrored,
     * deduplicated and reduced to portrait sizes.
     */
    public static List<Size> getCameraPictureSizes(boolean isRear) {
        ArrayList<Size> sizeList = new ArrayList<>();

        if (isRear) {
            Set<CameraType> lensFacingBackCameraTypes = SettingsManager.getCameraTypes();

            for (CameraType type : lensFacingBackCameraTypes) {
                // Types that report no facing, or that face the other way, are skipped.
                Integer lensFacing = (Integer) SettingsManager.getCameraCharacteristic(type,
                        CameraCharacteristics.LENS_FACING);
                if (lensFacing == null
                        || CameraCharacteristics.LENS_FACING_BACK != lensFacing) {
                    continue;
                }

                List<Size> cameraSize = (List<Size>) SettingsManager
                        .get(SettingsManager.PICTURE_SIZE)
                        .getSupportedValues(type);

                sizeList.addAll(cameraSize);
            }

            /**
             * BACK_WIDE sizes need to be included when the knife switch is supported
             */
            if (SettingsHelper.isBackKnifeSwitchSupported()) {
                List<Size> superWideCamSize = (List<Size>) SettingsManager
                        .get(SettingsManager.PICTURE_SIZE)
                        .getSupportedValues(CameraType.BACK_WIDE);

                if (superWideCamSize != null) {
                    sizeList.addAll(superWideCamSize);
                }
            }

            /**
             * BACK_MACRO size needs to be included
             */
            if (SettingsManager.hasBackMacroCamera()) {
                // The macro camera contributes one YUV image size rather than a picture size list.
                Size macroCamSize = SettingsHelper.getYuvImageSize(CameraType.BACK_MACRO, true);

                if (macroCamSize != null) {
                    sizeList.add(macroCamSize);
                }
            }

            sizeList.addAll(VideoHelper.getSupportedVideoSnapshotSizes(CameraType.BACK_MAIN));

        } else {
            Set<CameraType> lensFacingFrontCameraTypes = SettingsManager.getCameraTypes();

            for (CameraType type : lensFacingFrontCameraTypes) {
                Integer lensFacing = (Integer) SettingsManager
                        .getCameraCharacteristic(type,
                                CameraCharacteristics.LENS_FACING);

                if (lensFacing == null
                        || CameraCharacteristics.LENS_FACING_FRONT != lensFacing) {
                    continue;
                }

                List<Size> cameraSize = (List<Size>) SettingsManager
                        .get(SettingsManager.PICTURE_SIZE)
                        .getSupportedValues(type);

                sizeList.addAll(cameraSize);
            }

            /**
             * FRONT_WIDE size needs to be included
             */
            if (SettingsManager.hasFrontUwCamera()) {
                List<Size> frontWideCamSize = (List<Size>) SettingsManager
                        .get(SettingsManager.PICTURE_SIZE)
                        .getSupportedValues(CameraType.FRONT_WIDE);

                sizeList.addAll(frontWideCamSize);
            }

            /**
             * CLI_MAIN size needs to be included
             */
            if (SettingsManager.hasCliCamera()) {
                List<Size> cliCamSize = (List<Size>) SettingsManager
                        .get(SettingsManager.PICTURE_SIZE)
                        .getSupportedValues(CameraType.CLI_MAIN);

                sizeList.addAll(cliCamSize);
            }

            /**
             * CLI_WIDE size needs to be included
             */
            if (SettingsManager.hasCliUwCamera()) {
                List<Size> cliCamUwSize = (List<Size>) SettingsManager
                        .get(SettingsManager.PICTURE_SIZE)
                        .getSupportedValues(CameraType.CLI_WIDE);

                sizeList.addAll(cliCamUwSize);
            }

            sizeList.addAll(new ArrayList<Size>(VideoHelper.getSupportedVideoSnapshotSizes(CameraType.FRONT_MAIN)));
        }

        // VideoHelperPredicate(2) removes sizes before the swap, so its test applies to the sizes
        // as reported.
        sizeList.removeIf(new VideoHelperPredicate(2));

        // Add the swapped width and height for all sizes
        sizeList.addAll(getSwapSize(sizeList));

        // The HashSet drops duplicates from different cameras and from the swap, and leaves the
        // order unspecified.
        ArrayList<Size> pictureSizes = new ArrayList<Size>(
                new HashSet<Size>(sizeList));

        ArrayList<Size> portraitSizes = filterPortraitSize(pictureSizes);
        // Keep only portrait size
        pictureSizes.retainAll(portraitSizes);

        // Both returns are unmodifiable, so callers cannot sort or add to the result without
        // copying it.
        if (pictureSizes.isEmpty()) {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(pictureSizes);
    }


    public static String getLayoutDirection(boolean isRtl) {
        return isRtl ? DIRECTION_RTL : DIRECTION_LTR;
    }

    /**
     * Sorts the caller's list in place with VideoFormatComparator(26) and returns the first
     * element. The list must not be empty, because get(0) on an empty list throws
     * IndexOutOfBoundsException.
     */
    public static Size getMaxSize(ArrayList<Size> candidateSizes) {
        // Sort picture sizes in descending order
        candidateSizes.sort(new VideoFormatComparator(26));
        return candidateSizes.get(0);
    }

    /**
     * Returns the trimmed signature when the signature check flag is true, and "" otherwise. The
     * current watermark preferences decide whenever they hold the check key. Only when they do not
     * is the older water_mark_pref_name file read in the same way.
     */
    public static String getSignatureText() {
        SharedPreferences pref = getWatermarkPref();
        if (pref.contains(KEY_CHECK_SIGNATURE)) {
            return (pref.getBoolean(KEY_CHECK_SIGNATURE,
                    false) ?
                    pref.getString(KEY_SIGNATURE, "") :
                    "").trim();
        }

        pref = CameraApp.sInstance.getSharedPreferences("water_mark_pref_name",
                Context.MODE_PRIVATE);
        return (pref.getBoolean(KEY_CHECK_SIGNATURE,
                false) ?
                pref.getString(KEY_SIGNATURE, "") :
                "").trim();
    }

    /**
     * Outline paint drawn over filled text: a hairline stroke (width 0) in watermark_stroke_color,
     * with anti-aliasing off to match the fill paints.
     */
    public static Paint getStrokePaint(Resources resources, int textSizeShotOn) {
        Paint paintStroke = new Paint();
        int strokeColor = resources.getColor(R.color.watermark_stroke_color,
                null);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(0.0f);
        paintStroke.setColor(strokeColor);

        paintStroke.setAntiAlias(false);
        paintStroke.setDither(true);
        paintStroke.setSubpixelText(true);
        paintStroke.setStrokeCap(Paint.Cap.ROUND);
        paintStroke.setStrokeJoin(Paint.Join.ROUND);
        paintStroke.setTextSize(textSizeShotOn);
        return paintStroke;
    }

    // Returns the sizes with width and height swapped
    public static ArrayList<Size> getSwapSize(ArrayList<Size> listSize) {
        ArrayList<Size> listSwapSize = new ArrayList<Size>();
        for (Size previewSize : listSize) {
            listSwapSize.add(new Size(previewSize.getHeight(), previewSize.getWidth()));
        }
        return listSwapSize;
    }

    /**
     * Formats the capture time for the timestamp overlay, using the locale's best pattern for the
     * chosen skeleton. A timeTaken of zero or less means the current time.
     */
    public static String getTimestampString(long timeTaken) {
        String format = DateFormat.is24HourFormat(CameraApp.sInstance) ? TEST_DATE_FORMAT_PATTERN_24 : TEST_DATE_FORMAT_PATTERN;
        if (com.motorola.camera.Util.isBrandLenovo() || Util.isPrcBuild()) {
            format = TEST_DATE_FORMAT_PATTERN_PRC;
        }
        String bestPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(),
                format);

        // if only "M/d/yyyy", "d/M/yyyy", "d-M-yyyy", "M-d-yyyy" or "M.d.yyyy"
        //     detected, then reset to "MM/dd/yyyy", "dd/MM/yyyy", "dd-MM-yyyy",
        //     "MM-dd-yyyy" or "MM.dd.yyyy" respectively
        if (bestPattern.contains("MM") && !bestPattern.contains("MMM")
                && bestPattern.contains("d") && !bestPattern.contains("dd")) {
            bestPattern = bestPattern.replace("d", "dd");
        }
        if (bestPattern.contains("M") && !bestPattern.contains("MM")
                && bestPattern.contains("dd")) {
            bestPattern = bestPattern.replace("M", "MM");
        }
        timeTaken = (timeTaken > 0L) ? timeTaken : System.currentTimeMillis();
        CharSequence formattedString = DateFormat.format(bestPattern, timeTaken);
        String formattedStr = formattedString.toString();
        return formattedStr;
    }

    /**
     * Creates the watermarks folder under the app's files directory on first use, and returns the
     * same path on later calls.
     */
    public static File getWatermarkFileFolder() {
        File fileFolder = new File(CameraApp.sInstance.getFilesDir(),
                "watermarks");
        if (!fileFolder.exists()) {
            fileFolder.mkdir();
        }

        return fileFolder;
    }

    public static String getWatermarkFileName(String key) {
        return key + FILE_EXTENSION;
    }

    /**
     * One private preferences file holds the stamp size for each key, the signature and timestamp
     * flags and the stored picture size sets.
     */
    public static SharedPreferences getWatermarkPref() {
        return CameraApp.sInstance.getSharedPreferences("com.motorola.camera_watermark",
                Context.MODE_PRIVATE);
    }

    /**
     * Uses the same two-file fallback as getSignatureText but returns only the flag.
     */
    public static boolean isSignatureChecked() {
        SharedPreferences pref = getWatermarkPref();
        if (pref.contains(KEY_CHECK_SIGNATURE)) {
            return pref.getBoolean(KEY_CHECK_SIGNATURE, false);
        }
        pref = CameraApp.sInstance.getSharedPreferences("water_mark_pref_name",
                Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_CHECK_SIGNATURE, false);
    }

    /**
     * Whether the text stroke is drawn for the given size
     *
     * @param size: the size whose smaller side is compared with the minimum level
     */
    public static boolean isStrokeSupport(Size size) {
        // Example: 3000x4000 gives 3000, so strokes are drawn; 1080x1920 gives 1080, so they are
        // not.
        int minLevel = Math.min(size.getWidth(), size.getHeight());
        return minLevel >= MINIMUM_SUPPORT_LEVEL;
    }

    /**
     * Reads only the current preferences file. Unlike the signature, there is no fallback to the
     * older file, and a missing key means false.
     */
    public static boolean isTimestampChecked() {
        SharedPreferences pref = getWatermarkPref();
        if (pref.contains(KEY_CHECK_TIMESTAMP)) {
            return pref.getBoolean(KEY_CHECK_TIMESTAMP, false);
        }
        return false;
    }

    /**
     * Renders the drawable into a new width by height ARGB bitmap, then flattens its alpha: below
     * 16 becomes 0, and anything else becomes 240, with the RGB bits untouched. Example:
     * 0x80FF0000 (alpha 128) becomes 0xF0FF0000, and 0x0AFF0000 becomes 0x00FF0000. A null
     * drawable or a size that is not positive returns null after logging.
     */
    public static Bitmap loadDrawableBitmap(Drawable logoDrawable, int width,
            int height) {
        Bitmap result = null;
        if (logoDrawable == null) {
            Log.e(TAG, "the logo drawable is null!");
        } else if (width > 0 && height > 0) {
            result = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(result);
            logoDrawable.setBounds(0, 0, width, height);
            logoDrawable.draw(c);
        } else {
            Log.e(TAG, "width and height must be > 0");
        }

        if (result != null) {
            int w = result.getWidth();
            int h = result.getHeight(); // Get size from bitmap

            int[] rgbArray = new int[w * h];
            int rr = 240;

            // get pixels argb values from the input bitmap
            result.getPixels(rgbArray, 0, w, 0, 0, w, h);
            // change alpha to 0 or 240
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = y * w + x;
                    int alpha = (rgbArray[i] >> 24) & 0xFF;
                    rgbArray[i] = (rgbArray[i] & 0xFFFFFF) |
                            ((alpha < 16 ? 0 : rr) << 24);
                }
            }
            // set new pixels argb values to the result bitmap
            result.setPixels(rgbArray, 0, w, 0, 0, w, h);
        } else {
            Log.e(TAG, "load watermark logo failed or no logo!");
        }

        return result;
    }

    /**
     * Reads the stored picture size set for one facing. Returns null when the key is missing, or
     * when it holds a value of another type, which getStringSet reports with a ClassCastException.
     */
    public static Set<String> loadPictureSizes(boolean isFront) {
        SharedPreferences pref = getWatermarkPref();

        if (isFront) {
            try {
                return pref.contains(String.format(KEY_SUPPORTED_PIC_SIZES,
                        FACING_FRONT)) ?
                        pref.getStringSet(
                                String.format(KEY_SUPPORTED_PIC_SIZES,
                                        FACING_FRONT),
                                null) :
                        null;
            } catch (ClassCastException e) {
                Log.e(TAG,
                        "Can't get front supported pic sizes!" + e.getMessage());
                return null;
            }
        } else {
            try {
                return pref.contains(String.format(KEY_SUPPORTED_PIC_SIZES,
                        FACING_BACK)) ?
                        pref.getStringSet(
                                String.format(KEY_SUPPORTED_PIC_SIZES,
                                        FACING_BACK),
                                null) :
                        null;
            } catch (ClassCastException e) {
                Log.e(TAG,
                        "Can't get rear supported pic sizes!" + e.getMessage());
                return null;
            }
        }
    }

    /**
     * Builds the scaled stamp shown over the camera preview. It rebuilds the key from the current
     * camera's facing, the RTL setting and the portrait size, and it needs both the size entry and
     * the file; if either is missing or unreadable it returns null. With a timestamp the stamp is
     * first placed on a wider canvas sized from the preview. The result is then scaled so that
     * watermarkWidth maps to 55% of the preview's shorter side.
     */
    public static Bitmap loadWatermarkBitmap(Size size,
                                      PreviewSize previewSize, SizeF effectiveSize, int preferredRotation,
                                      boolean isStampEnabled, boolean isTimestampEnabled,
                                      long timeTaken) {

        // Camera facing of the watermark
        final String facing = (SettingsHelper.isCurrentBackCamera()) ?
                FACING_BACK :
                FACING_FRONT;

        boolean isRtl = CameraApp.sInstance.isRtlLayout();
        String layoutDirection = getLayoutDirection(isRtl);

        Size portraitSize = convertToPortraitSize(size);
        String key = WatermarkCache
                .generateKey(layoutDirection,
                        portraitSize.getWidth(),
                        portraitSize.getHeight(),
                        facing);

        SharedPreferences prefs = getWatermarkPref();

        String value = prefs.getString(key, "");
        if (TextUtils.isEmpty(value)) {
            Log.e(TAG, "Watermark size is unknown! key: " + key);
            return null;
        }

        // Retrieve the file name by the given key
        String fileName = getWatermarkFileName(key);
        // Make sure we have available file
        File file = new File(getWatermarkFileFolder(), fileName);
        if (!file.exists()) {
            Log.e(TAG, "Watermark file doesn't exist! file name: " + fileName);
            return null;
        }

        // Parse the value which is watermark size
        Size watermarkSize = Size.parseSize(value);
        // Retrieve the watermark width
        int watermarkWidth = watermarkSize.getWidth();
        // Retrieve the watermark height
        int watermarkHeight = watermarkSize.getHeight();

        float imageScaleRatio = (float) portraitSize.getHeight()
                / (float) portraitSize.getWidth();
        Bitmap watermark = loadWatermarkFileToBitmap(imageScaleRatio,
                watermarkWidth, watermarkHeight, file);
        if (watermark == null) {
            Log.e(TAG, "Failed to load watermark file!");
            return null;
        }

        // Add timestamp
        if (isTimestampEnabled) {
            isRtl = CameraApp.sInstance.isRtlLayout();
            Resources resources = CameraApp.sInstance.getResources();
            int lineColor = resources
                    .getColor(R.color.watermark_line_color, null);

            // Timestamp margins and text size scale with the stored stamp height, in stamp pixels,
            // before the final scaling.
            int sidePadding = (int) (SCALE_TS_X * (float) watermarkHeight);
            int bottomPadding = (int) (SCALE_TS_Y * (float) watermarkHeight);
            int textSize = (int) (SCALE_TS_TEXT * (float) watermarkHeight);

            // previewPreScale equals the final overlayScaleRatio, because the loaded bitmap is
            // watermarkWidth wide. Dividing twice the effective dimension by it gives a canvas
            // that, once scaled, is twice that dimension wide. Example: a 1080x2400 preview with
            // watermarkWidth 800 gives 0.7425; an effective width of 540 at rotation 0 gives a
            // 1080 / 0.7425 ≈ 1454 px canvas, which scales back to about 1080.
            float previewPreScale = 1.0f;
            previewPreScale *= Math.min(previewSize.width, previewSize.height)
                    * 0.55f;
            previewPreScale /= (float) watermark.getWidth();

            float screenHeight;
            // Rotations of 90 and 270 use the effective height; any other value uses the effective
            // width.
            if (preferredRotation == 90 || preferredRotation == 270) {
                screenHeight = effectiveSize.getHeight() * 2.0f;
            } else {
                screenHeight = effectiveSize.getWidth() * 2.0f;
            }

            screenHeight = screenHeight / previewPreScale;

            // The canvas keeps the stamp's height but takes the computed width. The stamp goes at
            // the left edge, or at the right in RTL. It is left out when isStampEnabled is false,
            // so only the timestamp shows.
            Bitmap canvasBmp = Bitmap.createBitmap((int) screenHeight,
                    watermark.getHeight(), watermark.getConfig());
            Paint bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setDither(true);
            bitmapPaint.setAlpha(255);

            bitmapPaint
                    .setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            Canvas canvas = new Canvas(canvasBmp);
            if (isStampEnabled) {
                if (isRtl) {
                    canvas.drawBitmap(watermark,
                            canvasBmp.getWidth() - watermark.getWidth(), 0.0f,
                            bitmapPaint);
                } else {
                    canvas.drawBitmap(watermark, 0.0f, 0.0f, bitmapPaint);
                }
            }

            // draw the timestamp on the canvas
            String timeStampPrinting = getTimestampString(timeTaken);
            Paint textPaint = new Paint();
            textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            textPaint.setAntiAlias(false);
            textPaint.setDither(true);
            textPaint.setSubpixelText(true);
            textPaint.setStrokeWidth(0.0f);
            textPaint.setStrokeCap(Paint.Cap.ROUND);
            textPaint.setStrokeJoin(Paint.Join.ROUND);
            textPaint.setTextSize(textSize);
            textPaint.setColor(lineColor);
            Rect bounds = new Rect();
            textPaint.getTextBounds(timeStampPrinting, 0,
                    timeStampPrinting.length(), bounds);
            int tsWidth = bounds.right - bounds.left;
            // The timestamp sits at the end opposite the stamp: the right edge in LTR, the left in
            // RTL. Its baseline is bottomPadding above the bottom.
            int x = canvasBmp.getWidth() - tsWidth - sidePadding;
            int y = canvasBmp.getHeight() - bottomPadding;
            if (isRtl) {
                x = sidePadding;
            }
            canvas.drawText(timeStampPrinting, x, y, textPaint);
            // The test uses the picture's shorter side, so the orientation of size does not change
            // the result.
            boolean isStrokeSupport = isStrokeSupport(size);
            Paint paintStroke = null;
            if (isStrokeSupport) {
                paintStroke = getStrokePaint(resources, textSize);
                canvas.drawText(timeStampPrinting, x, y, paintStroke);
            }
            watermark = canvasBmp;
        }

        // Apply the suitable ratio for the stamp.
        float overlayScaleRatio = 1.0f;
        // Example: a 1080x2400 preview with watermarkWidth 800 gives 1080 * 0.55 / 800 = 0.7425,
        // so an 800x200 stamp becomes 594x148 after truncation.
        overlayScaleRatio *= Math.min(previewSize.width, previewSize.height)
                * 0.55f;
        overlayScaleRatio /= (float) watermarkWidth;

        int width = (int) (watermark.getWidth() * overlayScaleRatio);
        int height = (int) (watermark.getHeight() * overlayScaleRatio);
        Bitmap scaledWatermark = Bitmap.createScaledBitmap(watermark, width,
                height, false);

        // createScaledBitmap returns the same object when the size does not change. Only when it
        // returns a new bitmap can the source be recycled.
        if (scaledWatermark != watermark) {
            watermark.recycle();
            watermark = scaledWatermark;
        }

        return watermark;
    }

    /**
     * Rebuilds a width by height bitmap from the raw ints written by saveRawBitmapToFile. The file
     * has no header, so the dimensions come from the preference entry. It must hold at least
     * width*height ints; any extra ints are ignored because setPixels reads only that many. A
     * short file or an IOException returns null.
     */
    public static Bitmap loadWatermarkFileToBitmap(float previewRatio,
            int width, int height, File watermarkFile) {
        Bitmap watermark = null;
        try {
            // Read the raw ARGB pixels from the file
            int[] array = readIntArrayFromFile(watermarkFile);

            if (array.length < (width * height)) {
                Log.e(TAG, "Corrupted watermark data!");
                return null;
            }

            // We reproduce the watermark bitmap and return it
            watermark = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            watermark.setPixels(array, 0, width, 0, 0, width, height);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return watermark;
    }

    /**
     * Deletes the files directly inside the app's files directory that WatermarkFileFilter(0)
     * accepts. listFiles does not look inside subfolders such as watermarks. A failed delete is
     * ignored.
     */
    public static void migrateFiles() {
        // Make sure the previous generated files are deleted
        File[] files = CameraApp.sInstance.getFilesDir()
                .listFiles(new WatermarkFileFilter(0));
        if ((files != null) && (files.length > 0)) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Turns stored "WxH" strings into portrait sizes. Null or empty input returns null. Strings
     * that Size.parseSize rejects are skipped, and if none parse, the empty list is returned.
     * Example: {"4000x3000", "bad"} gives [3000x4000], because the swap adds the portrait form and
     * the landscape form is then dropped.
     */
    public static ArrayList<Size> parsePictureSizes(
            Set<String> watermarkPictureSizes) {
        if (watermarkPictureSizes == null || watermarkPictureSizes.isEmpty()) {
            return null;
        }

        ArrayList<Size> candidateSizes = new ArrayList<Size>();
        for (String size : watermarkPictureSizes) {
            try {
                candidateSizes.add(Size.parseSize(size));
            } catch (NumberFormatException e) {
                // Ignore this format
            }
        }

        // Filter the non-portrait size and then use it to create the watermark file
        if (!candidateSizes.isEmpty()) {
            // Add the swapped width and height for all sizes
            candidateSizes.addAll(getSwapSize(candidateSizes));

            ArrayList<Size> pictureSizes = new ArrayList<Size>(
                    new HashSet<Size>(candidateSizes));
            ArrayList<Size> portraitSizes = filterPortraitSize(pictureSizes);
            // Keep only portrait size
            pictureSizes.retainAll(portraitSizes);

            candidateSizes = pictureSizes;
        }

        return candidateSizes;
    }

    /**
     * Reads the whole file, with one channel read, into a buffer sized by available(), then views
     * it as ints in ByteBuffer's default big-endian order, the same order saveRawBitmapToFile
     * writes. A trailing partial int is dropped by the division by 4.
     */
    public static int[] readIntArrayFromFile(File file)
            throws IOException {
        // Read the byte stream of image data
        try (FileInputStream fis = new FileInputStream(file)) {
            final ByteBuffer buffer = ByteBuffer.allocate(fis.available());
            fis.getChannel().read(buffer);

            buffer.rewind();
            int[] data = new int[buffer.remaining() / 4];
            buffer.asIntBuffer()
                    .get(data);
            return data;
        }
    }

    /**
     * Regenerates the file and preference entry for every candidate size of one facing, scaling
     * each against the largest candidate. getMaxSize reorders candidateSizes. The stamp setting is
     * read again for each size, so each file uses the value current at that moment.
     */
    public static void recreateWatermarkFiles(String facing,
            ArrayList<Size> candidateSizes) {
        String signatureText = getSignatureText();
        if (TextUtils.isEmpty(signatureText)) {
            signatureText = "";
        }

        @DrawableRes int logoId = com.motorola.camera.Util.isBrandLenovo() ?
                0 :
                R.drawable.ic_watermark_batwing;

        Drawable logoDrawable = logoId != 0 ?
                CameraApp.sInstance.getDrawable(logoId) :
                null;

        Size maxSize = getMaxSize(candidateSizes);
        final WideSelfieImageData imageData = new WideSelfieImageData(maxSize);
        for (Size size : candidateSizes) {

            WatermarkItem item = createWatermarkItem(imageData, size, facing);
            String key = WatermarkCache
                    .generateKey((String) imageData.ImageData,
                            size.getWidth(),
                            size.getHeight(),
                            facing);

            boolean isStampEnabled = (boolean) SettingsManager
                    .get(SettingsManager.WATER_MARK).mValue;

            generateWatermarkFile(key, item, logoDrawable, signatureText, isStampEnabled);
        }
    }

    /**
     * Recycles a bitmap unless it is null or already recycled, so calling it twice on the same
     * object does nothing the second time.
     */
    public static void releaseBitmap(Bitmap evicted) {
        if ((evicted != null) && (!evicted.isRecycled())) {
            evicted.recycle();
        }
    }

    /**
     * Writes the pixels as width*height raw ARGB ints, row by row, with no header. The IntBuffer
     * is a view over the same bytes; flipping it leaves the ByteBuffer's own position at 0 and its
     * limit at capacity, so the channel write covers all lenRgb*4 bytes.
     */
    public static void saveRawBitmapToFile(File file,
            Bitmap watermark) throws IOException {

        int widthWatermarkImage = watermark.getWidth();
        int heightWatermarkImage = watermark.getHeight();
        int[] intWatermarkImage = new int[widthWatermarkImage
                * heightWatermarkImage];
        int[] rgbWatermark;
        int lenRgb;

        rgbWatermark = intWatermarkImage;
        watermark.getPixels(rgbWatermark, 0, widthWatermarkImage, 0, 0,
                widthWatermarkImage, heightWatermarkImage);

        lenRgb = widthWatermarkImage * heightWatermarkImage;

        try (FileOutputStream fos = new FileOutputStream(file)) {
            final ByteBuffer buffer = ByteBuffer.allocate(lenRgb * 4);
            IntBuffer intBuffer = buffer.asIntBuffer();
            intBuffer.put(rgbWatermark);
            intBuffer.flip();
            fos.getChannel().write(buffer);
        }
    }

    /**
     * ACTION_CREATE expects a bundle that holds a WatermarkCache; ACTION_MIGRATE needs no extras.
     * A null intent or any other action does nothing.
     */
    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_CREATE.equals(action)) {
            final Bundle extras = intent.getBundleExtra(EXTRA_BUNDLE);
            final WatermarkCache watermarkCache = extras
                    .getParcelable(EXTRA_CACHE);

            // Clear the picture size to watermark cache
            WatermarkFileCacheManager loader = WatermarkFileCacheManager.LazyLoader.INSTANCE;
            // Cached stamps may come from the old files, so they are dropped first. Evicting
            // recycles each bitmap through entryRemoved. The old files are then deleted before new
            // ones are written.
            synchronized (WatermarkFileCacheManager.sLock) {
                loader.watermarkFileCache.evictAll();
            }

            // Make sure the previous generated files are deleted
            migrateFiles();

            // Current picture size
            Size pictureSize = (Size) SettingsManager
                    .get(SettingsManager.PICTURE_SIZE).mValue;
            // Camera facing of the watermark
            final String facing = (SettingsHelper.isCurrentBackCamera())
                    ? WatermarkEditorService.FACING_BACK
                    : WatermarkEditorService.FACING_FRONT;

            boolean isRtl = CameraApp.sInstance.isRtlLayout();
            String layoutDirection = getLayoutDirection(isRtl);

            @DrawableRes
            int logoId = com.motorola.camera.Util.isBrandLenovo() ? 0
                    : R.drawable.ic_watermark_batwing;

            Drawable logoDrawable = logoId != 0
                    ? CameraApp.sInstance.getDrawable(logoId)
                    : null;

            // The current setting's size is used as it is, without convertToPortraitSize, so the
            // item is found only if the cache holds a key for that exact width and height.
            String key = WatermarkCache.generateKey(layoutDirection,
                    pictureSize.getWidth(), pictureSize.getHeight(),
                    facing);
            // Generate the watermark file of the current picture size first
            WatermarkItem watermarkItem = watermarkCache.mWatermarkItems
                    .get(key);

            // The signature is drawn only when it is enabled and not empty. Otherwise "" makes
            // createWatermarkBitmap use the middle baseline.
            String signatureText = (watermarkCache.mIsSignatureEnabled
                    && !TextUtils.isEmpty(watermarkCache.mSignatureText))
                            ? watermarkCache.mSignatureText
                            : "";
            boolean isStampEnabled = (boolean) SettingsManager
                    .get(SettingsManager.WATER_MARK).mValue;
            // The loop below skips this same item by identity, so it is written only once. When no
            // item matches (null), the loop writes every entry.
            if (watermarkItem != null) {
                generateWatermarkFile(key, watermarkItem, logoDrawable,
                        signatureText, isStampEnabled);
            }
            for (Map.Entry<String, WatermarkItem> entry : watermarkCache.mWatermarkItems
                    .entrySet()) {
                WatermarkItem item = entry.getValue();
                if (item != null && item != watermarkItem) {
                    generateWatermarkFile(entry.getKey(), item, logoDrawable,
                            signatureText, isStampEnabled);
                }
            }
        } else if (ACTION_MIGRATE.equals(action)) {
            // The check flag in the older preference file decides whether older stamp files are
            // scanned for sizes.
            boolean isWatermarkEnabled = CameraApp.sInstance
                    .getSharedPreferences("water_mark_pref_name",
                            Context.MODE_PRIVATE)
                    .getBoolean(KEY_CHECK_PREF, false);

            // Calculate the picture sizes for the generated files if available
            Set<String> watermarkFrontPictureSizes = new HashSet<String>();
            Set<String> watermarkRearPictureSizes = new HashSet<String>();

            // Go through the previous generated files in order to fetch the picture sizes
            if (isWatermarkEnabled) {
                // Make sure the previous generated files are available
                File[] files = CameraApp.sInstance.getFilesDir()
                        .listFiles(new WatermarkFileFilter(1));
                if ((files != null) && (files.length > 0)) {
                    // Captures the size from names such as "front_1080x1920", anchored at the
                    // start: three or four digits, "x", three or four digits. Rear files are
                    // matched by a "back" prefix, not by FACING_BACK.
                    String frontPatternPrefix = "front_(\\d{3,4}x\\d{3,4})";
                    String rearPatternPrefix = "back_(\\d{3,4}x\\d{3,4})";
                    // Pattern for rear camera
                    Pattern rearPattern = Pattern.compile(
                            '^' + rearPatternPrefix);
                    // Pattern for front camera
                    Pattern frontPattern = Pattern.compile(
                            '^' + frontPatternPrefix);
                    for (File file : files) {
                        String name = file.getName();
                        if (name.startsWith(FACING_FRONT)) {
                            Matcher matcher = frontPattern.matcher(name);
                            if (matcher.find()) {
                                watermarkFrontPictureSizes.add(matcher.group(1));
                            }
                        } else if (name.startsWith("back")) {
                            Matcher matcher = rearPattern.matcher(name);
                            if (matcher.find()) {
                                watermarkRearPictureSizes.add(matcher.group(1));
                            }
                        }
                    }
                }
            }

            // Retrieve the picture sizes
            Set<String> frontPictureSizes = loadPictureSizes(true);
            // Sizes stored in the current preferences win; the scanned sizes are used only when
            // that key is absent. Either set goes through parsePictureSizes, so a null or empty
            // set skips this facing.
            ArrayList<Size> candidateSizes = parsePictureSizes(
                    frontPictureSizes == null ? watermarkFrontPictureSizes
                            : frontPictureSizes);
            if (candidateSizes != null && !candidateSizes.isEmpty()) {
                // Re-create the watermark files for front
                recreateWatermarkFiles(FACING_FRONT, candidateSizes);
            }

            // Same steps for the rear facing. The older files are deleted only after both facings
            // have been regenerated.
            Set<String> rearPictureSizes = loadPictureSizes(false);
            candidateSizes = parsePictureSizes(
                    rearPictureSizes == null ? watermarkRearPictureSizes
                            : rearPictureSizes);
            if (candidateSizes != null && !candidateSizes.isEmpty()) {
                // Re-create the watermark files for rear
                recreateWatermarkFiles(FACING_BACK, candidateSizes);
            }

            // Remove the previous generated files in order to clean the space
            migrateFiles();
        }
    }

    /**
     * Draws the stamp into a captured photo bitmap in place. The key comes from the photo's own
     * size in portrait form, the facing argument and the RTL setting. A missing size entry
     * triggers one call to generateWatermarkOnDemand. The loaded stamp, or a full-width strip with
     * the timestamp added, is passed to MotUtil.addWatermarkToBitmap with the RTL flag. Any
     * exception is logged and the method returns.
     */
    public static void addWatermarkToBitmap(Bitmap bitmapJpeg,
            boolean isStampEnabled, boolean isTimestampEnabled, boolean mIsFrontCamera,
            long timeTaken) {

        if (bitmapJpeg == null) {
            Log.e(TAG, "Invalid jpeg bitmap");
            return;
        }

        Bitmap canvasBmp = null;
        try {
            // Camera facing of the watermark
            final String facing = (mIsFrontCamera) ? FACING_FRONT : FACING_BACK;

            boolean isRtl = CameraApp.sInstance.isRtlLayout();
            String layoutDirection = getLayoutDirection(isRtl);

            Size size = new Size(bitmapJpeg.getWidth(), bitmapJpeg.getHeight());
            size = convertToPortraitSize(size);
            String key = WatermarkCache
                    .generateKey(layoutDirection,
                            size.getWidth(),
                            size.getHeight(),
                            facing);

            SharedPreferences prefs = getWatermarkPref();

            // The key of watermark cache in file manager
            String cacheKey = key + "_" + 0;

            // An empty value means no size entry. Generation is tried once, and the key is read
            // again only when that attempt reports success.
            String value = prefs.getString(key, "");
            // Re-create the watermark file if not found
            if (TextUtils.isEmpty(value)) {
                if (generateWatermarkOnDemand(size, mIsFrontCamera)) {
                    value = prefs.getString(key, "");
                }
            }

            if (TextUtils.isEmpty(value)) {
                Log.e(TAG, "Watermark size is unknown! key: " + key);
                return;
            }

            // Parse the value which is watermark size
            Size watermarkSize = Size.parseSize(value);
            // Retrieve the watermark width
            int watermarkWidth = watermarkSize.getWidth();
            int watermarkHeight = watermarkSize.getHeight();

            // Retrieve the file name by the given key
            String fileName = getWatermarkFileName(key);
            // Make sure we have available file
            File file = new File(getWatermarkFileFolder(), fileName);
            if (!file.exists()) {
                Log.e(TAG,
                        "Watermark file doesn't exist! file name: " + fileName);
                return;
            }

            Bitmap watermark = loadWatermarkFileToBitmap(1.0F, watermarkWidth,
                    watermarkHeight, file);
            if (watermark == null) {
                return;
            }
            // Store to the cache object
            WatermarkFileCacheManager loader = WatermarkFileCacheManager.LazyLoader.INSTANCE;
            // The bitmap goes into the cache under key + "_0". From then on the cache owns it and
            // recycles it when it is replaced or evicted, so it is not released here.
            synchronized (WatermarkFileCacheManager.sLock) {
                loader.watermarkFileCache.put(cacheKey, watermark);
            }

            if (isTimestampEnabled) {
                boolean isStrokeSupport = isStrokeSupport(size);
                Resources resources = CameraApp.sInstance.getResources();
                int lineColor = resources
                        .getColor(R.color.watermark_line_color, null);

                int sidePadding = (int) (SCALE_TS_X * (float) watermarkHeight);
                int bottomPadding = (int) (SCALE_TS_Y * (float) watermarkHeight);
                int textSize = (int) (SCALE_TS_TEXT * (float) watermarkHeight);

                // The strip is as wide as the photo and as tall as the stamp. Stamp and timestamp
                // go at opposite ends, as in loadWatermarkBitmap, but without preview scaling.
                canvasBmp = Bitmap.createBitmap(bitmapJpeg.getWidth(),
                        watermark.getHeight(), watermark.getConfig());

                Paint bitmapPaint = new Paint();
                bitmapPaint.setAntiAlias(true);
                bitmapPaint.setDither(true);
                bitmapPaint.setAlpha(255);

                bitmapPaint.setXfermode(
                        new PorterDuffXfermode(PorterDuff.Mode.SRC));
                Canvas canvas = new Canvas(canvasBmp);
                if (isStampEnabled) {
                    if (isRtl) {
                        canvas.drawBitmap(watermark,
                                canvasBmp.getWidth() - watermark.getWidth(),
                                0.0f, bitmapPaint);
                    } else {
                        canvas.drawBitmap(watermark, 0.0f, 0.0f, bitmapPaint);
                    }
                }

                // draw the timestamp on the canvas
                String timeStampPrinting = getTimestampString(timeTaken);

                Paint textPaint = new Paint();
                textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                textPaint.setAntiAlias(false);
                textPaint.setDither(true);
                textPaint.setSubpixelText(true);
                textPaint.setStrokeWidth(0.0f);
                textPaint.setStrokeCap(Paint.Cap.ROUND);
                textPaint.setStrokeJoin(Paint.Join.ROUND);
                textPaint.setTextSize(textSize);
                textPaint.setColor(lineColor);

                Rect bounds = new Rect();
                textPaint.getTextBounds(timeStampPrinting, 0,
                        timeStampPrinting.length(), bounds);
                int tsWidth = bounds.right - bounds.left;
                int x = canvasBmp.getWidth() - tsWidth - sidePadding;
                int y = canvasBmp.getHeight() - bottomPadding;
                if (isRtl) {
                    x = sidePadding;
                }
                canvas.drawText(timeStampPrinting, x, y, textPaint);
                if (isStrokeSupport) {
                    Paint paintStroke = getStrokePaint(resources, textSize);
                    canvas.drawText(timeStampPrinting, x, y, paintStroke);
                }
                watermark = canvasBmp;
            }

            MotUtil.addWatermarkToBitmap(bitmapJpeg, watermark, 0, isRtl);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // Only the strip is released; the loaded stamp stays with the cache.
            releaseBitmap(canvasBmp);
        }
    }
}
