/*
 * Click handler for the metadata screen's buttons, with one instance per button, each made with
 * the MetadataFragment and an id. Id 0 starts the fragment's pickMedia launcher for a JPEG. The
 * other ids put one of the fragment's bitmaps into rightImage and write its width and height into
 * titleText.
 */
package com.motorola.camera.fragments;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

public final /* synthetic */ class MetadataImageClickListener implements View.OnClickListener {
    /**
     * Chooses the action: 0 opens the image picker, 1 shows the primary image, 2 shows the gain
     * map, and any other value shows the thumbnail.
     */
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ MetadataFragment f$0;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.$r8$classId;
        MetadataFragment metadataFragment = this.f$0;
        switch (i) {
            case 0:
                ActivityResultLauncher activityResultLauncher = metadataFragment.pickMedia;
                ActivityResultContracts.PickVisualMedia.SingleMimeType singleMimeType = new ActivityResultContracts.PickVisualMedia.SingleMimeType("image/jpeg");
                // The request is limited to a single MIME type: JPEG, the format that carries the
                // gain map and thumbnail this screen shows.
                PickVisualMediaRequest pickVisualMediaRequest = new PickVisualMediaRequest.Builder().setMediaType(singleMimeType).build();
                // The picked image is handled by whatever callback pickMedia was registered with,
                // not here.
                activityResultLauncher.launch(pickVisualMediaRequest);
                return;
            case 1:
                // This throws if the bitmap has not been decoded yet or has been set to null. The
                // other preview cases behave the same way.
                metadataFragment.titleText.setText(String.format("primary w:%s h:%s", Integer.valueOf(metadataFragment.leftBitmap1.getWidth()), Integer.valueOf(metadataFragment.leftBitmap1.getHeight())));
                // Because the size text is formatted first, a missing bitmap throws before
                // rightImage is touched, and the previous image stays shown.
                metadataFragment.rightImage.setImageBitmap(metadataFragment.leftBitmap1);
                return;
            case 2:
                metadataFragment.titleText.setText(String.format("gainmap w:%s h:%s", Integer.valueOf(metadataFragment.leftBitmap2.getWidth()), Integer.valueOf(metadataFragment.leftBitmap2.getHeight())));
                metadataFragment.rightImage.setImageBitmap(metadataFragment.leftBitmap2);
                return;
            default:
                metadataFragment.titleText.setText(String.format("thumbnail w:%s h:%s", Integer.valueOf(metadataFragment.leftBitmap3.getWidth()), Integer.valueOf(metadataFragment.leftBitmap3.getHeight())));
                metadataFragment.rightImage.setImageBitmap(metadataFragment.leftBitmap3);
                return;
        }
    }

    /**
     * The id is fixed at construction, and the fragment reference is held for the listener's whole
     * life.
     */
    public /* synthetic */ MetadataImageClickListener(MetadataFragment metadataFragment, int i) {
        this.$r8$classId = i;
        this.f$0 = metadataFragment;
    }
}
