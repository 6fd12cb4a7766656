package com.motorola.camera.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts$PickVisualMedia;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.L$$ExternalSyntheticLambda1;
import com.motorola.camera3.R;

public class MetadataFragment extends Fragment {
    public ActivityResultLauncher pickMedia;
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
        ((Button) view.findViewById(R.id.select_img)).setOnClickListener(new MetadataFragment$$ExternalSyntheticLambda0(this, 0));
        // The result callback is registered on each view creation and gets its own launcher.
        this.pickMedia = registerForActivityResult(new ActivityResultContracts$PickVisualMedia(), new L$$ExternalSyntheticLambda1(this, 16));
        return view;
    }

    @Override
    public final void onDestroyView() {
        Bitmap bitmap = this.leftBitmap1;
        if (bitmap != null) {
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
}
