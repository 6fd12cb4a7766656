/*
 * Shows a captured photo on the CLI display and removes it again two seconds after the image
 * appears. The input Bundle carries either a path to raw pixel data, which is copied straight into
 * a bitmap, or a content Uri. For a Uri, a target size is computed once the view is laid out, and
 * ThumbnailManager loads the bitmap and hands it back through setBitmap. Both routes end in
 * showImagePreview, which displays the image, arms the removal timer and takes the CLI wake lock.
 * onViewRemoved sets dismissed so late results are dropped, and detaches this object from pending
 * thumbnail tasks.
 */
package com.motorola.camera.cli.content.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;

import com.motorola.camera.CameraData;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Util;
import com.motorola.camera.cli.CliEventListener;
import com.motorola.camera.cli.content.CliContentManager;
import com.motorola.camera.ui.widgets.OrientedFrameLayout;
import com.motorola.camera.ui.widgets.gl.photoroll.ThumbnailManager;
import com.motorola.camera.ui.widgets.gl.photoroll.ThumbnailType;
import com.motorola.camera.ui.widgets.gl.photoroll.iThumbnail;
import com.motorola.camera.utility.DisplayMetricsHelper;
import com.motorola.camera3.R;

import java.io.File;
import java.io.IOException;

import kotlin.jvm.functions.Function0;
import androidx.core.os.BundleCompat;

/**
 * Registered with ThumbnailManager as an iThumbnail, so loaded bitmaps arrive through setBitmap,
 * keyed by the id of the CameraData returned from getCameraData.
 */
public final class CliPhotoPreviewPresentation extends BaseCliPresentationViewHolder implements iThumbnail {
    public CameraData cameraData;
    /**
     * Set once the view is removed; setBitmap and showImagePreview check it so a bitmap that
     * arrives late is not shown.
     */
    public boolean dismissed;
    /**
     * Read in onViewAdded under the keys GLOBAL_UUID, THUMB_PATH, FILE_NAME, FILE_PATH,
     * ORIENTATION, THUMB_WIDTH, THUMB_HEIGHT, DATE_TAKEN, DATE_MODIFIED and URI.
     */
    public final Bundle data;
    public OrientedFrameLayout cliPreviewLayout;
    public ImageView cliPreviewBmp;
    public ProgressBar cliPreviewLoading;

    public CliPhotoPreviewPresentation(Bundle data, CliEventListener cliEventListener) {
        super(cliEventListener);
        this.data = data;
    }

    /**
     * Builds the CameraData for the photo, derives a display size from the screen and asks
     * ThumbnailManager to load the image at that size; callers pass a width and height both above
     * zero.
     */
    public static final void getImage(CliPhotoPreviewPresentation presentation, long globalUuid, Uri imageUri,
            String fileName, String filePath, int width, int height, int orientation, long dateTaken,
            long dateModified) {
        // Runs at most once per presentation, because cameraData is set here before the load
        // starts and later calls find it non-null.
        if (presentation.cameraData == null) {
            // Uses 800 as the width when there is no view to measure.
            int measuredWidth = presentation.view != null ? presentation.view.getMeasuredWidth() : 800;
            // Keeps the photo's aspect ratio at the measured width: a 400x300 photo in an 800-wide
            // view gives 800x600.
            Size previewSize = new Size(measuredWidth, (int) (height * ((double) measuredWidth / width)));

            presentation.cameraData = new CameraData(globalUuid, imageUri, fileName, filePath,
                    dateTaken, dateModified, previewSize.getWidth(), previewSize.getHeight(),
                    orientation, 0);

            CliContentManager cliContentManager = (CliContentManager) presentation.eventListener;
            Context uiContext = cliContentManager.controller.getUiContext();
            Point screenSize = DisplayMetricsHelper.getDisplayRealSize(uiContext, true);
            // Fit the shorter side to the screen's shorter side; cap the longer side at the screen height.
            int targetShortSide = Math.min(screenSize.x, screenSize.y);
            int photoMax = previewSize.getWidth() >= previewSize.getHeight()
                    ? previewSize.getWidth()
                    : previewSize.getHeight();
            int scaledSide = targetShortSide * photoMax;
            int photoMin = previewSize.getWidth() <= previewSize.getHeight()
                    ? previewSize.getWidth()
                    : previewSize.getHeight();
            // For 800x600 on a 1080x1920 screen: the short side is 1080 and the long side is
            // 1080*800/600 = 1440, which fits under 1920.
            int targetLongSide = scaledSide / photoMin;
            // A very long photo is capped by screen height: 800x200 gives 1080*800/200 = 4320, so
            // the long side becomes 1920 and the short side 200*1920/800 = 480.
            if (targetLongSide > screenSize.y) {
                targetLongSide = screenSize.y;
                targetShortSide = Math.min(previewSize.getWidth(), previewSize.getHeight()) * screenSize.y
                        / Math.max(previewSize.getWidth(), previewSize.getHeight());
            }

            Size targetSize = new Size(targetShortSide, targetLongSide);

            // Swaps the pair to landscape order when the stored size and rotation together
            // describe a wide image; for example, 800x600 at orientation 0 becomes 1440x1080.
            if ((previewSize.getWidth() <= previewSize.getHeight() && (orientation == 90 || orientation == 270))
                    || (previewSize.getWidth() > previewSize.getHeight() && (orientation == 0 || orientation == 180))) {
                targetSize = new Size(targetLongSide, targetShortSide);
            }

            ThumbnailManager thumbnailManager = ThumbnailManager.sInstance;
            Context uiContext2 = cliContentManager.controller.getUiContext();
            thumbnailManager.loadThumbnail(uiContext2, presentation, targetSize);
        }
    }

    @Override
    public final int presentationLayoutRes() {
        return R.layout.cli_photo_preview_presentation;
    }

    @Override
    public final void onViewInflated() {
        cliPreviewLayout = view != null ? view.findViewById(R.id.cliPreviewLayout) : null;
        cliPreviewBmp = view != null ? view.findViewById(R.id.cliPreviewBmp) : null;
        cliPreviewLoading = view != null ? view.findViewById(R.id.cliPreviewLoading) : null;
    }

    @Override
    public final void onOrientationChanged() {
        if (cliPreviewLayout != null) {
            cliPreviewLayout.setOrientation(getCliOrientation());
        }
    }

    @Override
    public final void onViewAdded() {
        long globalUuid = data.getLong("GLOBAL_UUID");
        String thumbnailPath = data.getString("THUMB_PATH");
        String fileName = data.getString("FILE_NAME");
        String filePath = data.getString("FILE_PATH");
        int orientation = data.getInt("ORIENTATION");
        int width = data.getInt("THUMB_WIDTH");
        int height = data.getInt("THUMB_HEIGHT");
        long dateTaken = data.getLong("DATE_TAKEN");
        long dateModified = data.getLong("DATE_MODIFIED");

        // Both dimensions must be positive, because they size the bitmap below and are divisors in
        // getImage.
        if (width > 0 && height > 0) {
            if (thumbnailPath != null) {
                // The thumbnail file holds raw ARGB_8888 pixels, so the bitmap must be created at
                // exactly THUMB_WIDTH by THUMB_HEIGHT before the buffer is copied in.
                Bitmap previewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                File file = new File(thumbnailPath);
                try {
                    previewBitmap.copyPixelsFromBuffer(Util.readFile(file));
                } catch (IOException e) {
                    // If the read fails, the warning is logged and the bitmap is still shown as
                    // created, without the file's pixels.
                    Log.w("CliPhotoPreviewPresentation", "Bitmap can`t be read. Thumbnail path: " + thumbnailPath);
                }
                showImagePreview(previewBitmap);
            } else {
                Uri imageUri = BundleCompat.getParcelable(data, "URI", Uri.class);
                if (imageUri != null) {
                    View currentView = view;
                    if (currentView != null) {
                        // getImage scales to the view's measured width, so the load waits until a
                        // layout has completed.
                        if (ViewCompat.isLaidOut(currentView) && !currentView.isLayoutRequested()) {
                            getImage(this, globalUuid, imageUri, fileName, filePath, width, height, orientation, dateTaken, dateModified);
                        } else {
                            currentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                          int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    // Removes itself first so the load starts only on the first
                                    // layout pass, not on every later layout change.
                                    v.removeOnLayoutChangeListener(this);
                                    getImage(CliPhotoPreviewPresentation.this, globalUuid, imageUri, fileName,
                                            filePath, width, height, orientation, dateTaken, dateModified);
                                }
                            });
                        }
                    }
                }
            }
        } else {
            Log.e("CliPhotoPreviewPresentation", "Bitmap cannot be created. Width and Height must be greater than zero. {width=" + width + ", height=" + height + '}');
        }
    }

    @Override
    public final void onViewRemoved() {
        // Set before cleanup so a bitmap delivered while the tasks are being detached is already
        // ignored.
        dismissed = true;
        if (cameraData != null) {
            ThumbnailManager manager = ThumbnailManager.sInstance;
            // The task maps and their thumbnail lists are changed under the manager's lock; a task
            // is cancelled and unmapped only when no other thumbnail still waits on it.
            synchronized (manager) {
                long id = cameraData.getId();
                ThumbnailManager.LoadBitmapTask loadBitmapTask = (ThumbnailManager.LoadBitmapTask)manager.mLoadBitmapTaskMap.get(id);
                if (loadBitmapTask != null) {
                    loadBitmapTask.mThumbnailList.remove(this);
                    if (loadBitmapTask.mThumbnailList.isEmpty()) {
                        loadBitmapTask.cancel(false);
                        manager.mLoadBitmapTaskMap.remove(id);
                    }
                }

                ThumbnailManager.UpdateLargeKindBitmapTask largeKindBitmapTask =
                        (ThumbnailManager.UpdateLargeKindBitmapTask)manager.mLargeKindBitmapTaskMap.get(id);
                if (largeKindBitmapTask != null) {
                    largeKindBitmapTask.mThumbnailList.remove(this);
                    if (largeKindBitmapTask.mThumbnailList.isEmpty()) {
                        largeKindBitmapTask.cancel(false);
                        manager.mLargeKindBitmapTaskMap.remove(id);
                    }
                }
            }
        }
    }

    @Override
    public final void setBitmap(final Bitmap bitmap, final ThumbnailType type) {
        // Only the bitmap is used; the ThumbnailType is ignored, and the work is posted to the
        // view because the call can come from a loader thread.
        if (!dismissed) {
            if (view != null) {
                view.post(() -> showImagePreview(bitmap));
            }
        }
    }

    /**
     * Large-kind bitmaps are not used by this preview.
     */
    @Override
    public final void setLargeKindBitmap(CameraData cdata, Bitmap bitmap) {
    }

    @Override
    public final CameraData getCameraData() {
        return cameraData;
    }

    public final void showImagePreview(final Bitmap bitmap) {
        if (dismissed) {
            Log.w("CliPhotoPreviewPresentation", "showImagePreview called, but view is dismissed");
        } else {
            if (cliPreviewLoading != null) {
                cliPreviewLoading.setVisibility(View.GONE);
            }

            if (cliPreviewBmp != null) {
                cliPreviewBmp.setImageBitmap(bitmap);
                // Mirrors the image horizontally when mirrored instant review is enabled for the
                // CLI display.
                if (FeaturesUtil.SUPPORT_CLI_MIRROR_INSTANT_REVIEW) {
                    cliPreviewBmp.setScaleX(-1.0f);
                }
                cliPreviewBmp.setVisibility(View.VISIBLE);
                Handler handler = cliPreviewBmp.getHandler();
                // With no handler, the view is not attached yet, so the two-second removal is
                // queued on the view itself.
                if (handler == null) {
                    cliPreviewBmp.postDelayed((Runnable)(new Runnable() {
                        @Override
                        public void run() {
                            Function0 removeSelf = CliPhotoPreviewPresentation.this.removeSelf;
                            if (removeSelf != null) {
                                removeSelf.invoke();
                            }
                        }
                    }), 2000L);
                }

                handler = cliPreviewBmp.getHandler();
                if (handler != null) {
                    // Posts use this object as the token, so clearing earlier ones first means a
                    // repeated call restarts the two-second timer rather than queueing a second
                    // removal.
                    handler.removeCallbacksAndMessages(this);
                    handler.postAtTime((Runnable)(new Runnable() {
                        @Override
                        public void run() {
                            Function0 removeSelf = CliPhotoPreviewPresentation.this.removeSelf;
                            if (removeSelf != null) {
                                removeSelf.invoke();
                            }
                        }
                    }), this, SystemClock.uptimeMillis() + 2000L);
                }
            }

            acquireCliWakeLock();
        }
    }
}
