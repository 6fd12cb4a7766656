/*
 * Inspects an image chosen through the system photo picker: it decodes the image, its gain map and
 * its EXIF thumbnail into three preview bitmaps, and lists selected EXIF tags and the XMP packet
 * in two web views. onCreateView binds the views and registers the picker launcher, whose result
 * goes to onMediaPicked. The three bitmaps are kept in fields so they can be recycled in
 * onDestroyView.
 */
package com.motorola.camera.fragments;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Gainmap;
import android.graphics.ImageDecoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.motorola.camera3.R;

public class MetadataFragment extends Fragment {
    /**
     * Launcher registered in onCreateView; the picked Uri, or null, is delivered to onMediaPicked.
     */
    public ActivityResultLauncher pickMedia;
    /**
     * Holds the primary decoded image; the gain map contents and the EXIF thumbnail below are null
     * when the image has none.
     */
    public Bitmap leftBitmap1;
    public Bitmap leftBitmap2;
    public Bitmap leftBitmap3;
    public ImageView leftImage1;
    public ImageView leftImage2;
    public ImageView leftImage3;
    public TextView selectText;
    public ImageView rightImage;
    public WebView textView;
    public TextView titleText;
    public WebView xmlView;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.instrument_metadata_report, viewGroup, false);
        this.selectText = (TextView) view.findViewById(R.id.select_text);
        this.titleText = (TextView) view.findViewById(R.id.title_text);
        this.textView = (WebView) view.findViewById(R.id.meta_data);
        this.xmlView = (WebView) view.findViewById(R.id.xml_meta_data);
        this.leftImage1 = (ImageView) view.findViewById(R.id.left_image1);
        this.leftImage2 = (ImageView) view.findViewById(R.id.left_image2);
        this.leftImage3 = (ImageView) view.findViewById(R.id.left_image3);
        this.rightImage = (ImageView) view.findViewById(R.id.right_image);
        ((Button) view.findViewById(R.id.select_img)).setOnClickListener(new MetadataImageClickListener(this, 0));
        this.pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> onMediaPicked((Uri) uri));
        return view;
    }

    @Override
    public final void onDestroyView() {
        Bitmap bitmap = this.leftBitmap1;
        if (bitmap != null) {
            // Recycling frees the pixel memory of each bitmap still held when the view is torn
            // down.
            bitmap.recycle();
        }
        Bitmap bitmap2 = this.leftBitmap2;
        if (bitmap2 != null) {
            bitmap2.recycle();
        }
        Bitmap bitmap3 = this.leftBitmap3;
        if (bitmap3 != null) {
            bitmap3.recycle();
        }
        super.onDestroyView();
    }

    /** EXIF tags listed for the picked image, in this order. */
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_IMAGE_WIDTH, ExifInterface.TAG_IMAGE_LENGTH,
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_SOFTWARE};

    /**
     * pickMedia's result (null when the picker was closed): the image's primary bitmap, its gain
     * map and its EXIF thumbnail fill the three left previews, each shown large on the right when
     * tapped; its EXIF tags and XMP packet are listed in the two web views.
     */
    final void onMediaPicked(Uri uri) {
        if (uri == null) {
            return;
        }
        // The picked Uri is shown as text before decoding, so it stays visible even when decoding
        // fails.
        this.selectText.setText(uri.toString());
        ContentResolver resolver = requireContext().getContentResolver();
        StringBuilder exifText = new StringBuilder();
        String xmp = null;
        try {
            // The allocator is set to software so the bitmap's pixels live in ordinary memory
            // rather than in a hardware buffer.
            this.leftBitmap1 = ImageDecoder.decodeBitmap(ImageDecoder.createSource(resolver, uri),
                    (decoder, info, source) -> decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE));
            Gainmap gainmap = this.leftBitmap1.getGainmap();
            this.leftBitmap2 = gainmap != null ? gainmap.getGainmapContents() : null;
            // A second stream is opened for EXIF parsing; try-with-resources closes it even when
            // parsing throws.
            try (InputStream in = resolver.openInputStream(uri)) {
                ExifInterface exif = new ExifInterface(in);
                this.leftBitmap3 = exif.getThumbnailBitmap();
                // Tags are listed in EXIF_TAGS order and any tag the image lacks is skipped, so an
                // image with only Make and Model yields two lines.
                for (String tag : EXIF_TAGS) {
                    String value = exif.getAttribute(tag);
                    if (value != null) {
                        exifText.append(tag).append(": ").append(value).append('\n');
                    }
                }
                xmp = exif.getAttribute(ExifInterface.TAG_XMP);
            }
        } catch (IOException e) {
            // Any IOException from decoding or EXIF reading is shown in the title and stops here,
            // so the previews and web views keep their earlier content.
            this.titleText.setText(e.toString());
            return;
        }
        this.leftImage1.setImageBitmap(this.leftBitmap1);
        this.leftImage1.setOnClickListener(new MetadataImageClickListener(this, 1));
        this.leftImage2.setImageBitmap(this.leftBitmap2);
        if (this.leftBitmap2 != null) {
            this.leftImage2.setOnClickListener(new MetadataImageClickListener(this, 2));
        } else {
            // Clearing the listener stops an empty preview from keeping the tap action of a
            // previous pick.
            this.leftImage2.setOnClickListener(null);
        }
        this.leftImage3.setImageBitmap(this.leftBitmap3);
        if (this.leftBitmap3 != null) {
            this.leftImage3.setOnClickListener(new MetadataImageClickListener(this, 3));
        } else {
            this.leftImage3.setOnClickListener(null);
        }
        // Loaded as plain text with a null base URL, so the EXIF lines are shown as they are; an
        // image with none of the tags gives an empty page.
        this.textView.loadDataWithBaseURL(null, exifText.toString(), "text/plain", "UTF-8", null);
        // A missing XMP packet loads an empty page rather than keeping the previous image's XML.
        this.xmlView.loadDataWithBaseURL(null, xmp != null ? xmp : "", "text/plain", "UTF-8", null);
    }
}
