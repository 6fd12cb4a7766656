/*
 * Edits one document photo: the user reviews it, picks a filter, turns it by quarter turns, moves
 * the four crop corners, deletes it, or writes the result back over the photo's own uri. mState
 * drives the screen through updateViewForState: 1 shows the loading layout, 2 the review layout
 * and 3 the corner-adjust layout. Image data lives in mJpegHolder, which is filled by a
 * LoadDocJpegTask started from loadBitmap, and most buttons do nothing until mJpegLoadFinish is
 * set. Saving queues writeDocument on SaveImageService, and onSaveComplete or onSaveError then set
 * the activity result and finish. Shadow removal results arrive through onShadowRemovalResult.
 */
package com.motorola.camera.editor;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.RecoverableSecurityException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.motorola.camera.CameraUiVisibilityListener;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.SharedBroadcastReceiver;
import com.motorola.camera.Util;
import com.motorola.camera.editor.load.LoadDocJpegListener;
import com.motorola.camera.editor.load.LoadDocJpegTask;
import com.motorola.camera.editor.ui.AdjustingMagnifier;
import com.motorola.camera.editor.ui.DocRectangleView;
import com.motorola.camera.editor.ui.FilterButtonView;
import com.motorola.camera.editor.ui.FilterButtonClickListener;
import com.motorola.camera.editor.ui.ScaleImageView;
import com.motorola.camera.mcf.DocUtil;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.saving.SaveImageTask;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.saving.SaveListener;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.shadow.ShadowRemovalRunnable;
import com.motorola.camera.ui.controls_2020.OnBackInvokedCallbackHelper;
import com.motorola.camera.ui.controls_2020.OnBackInvokedCallbackImpl;
import com.motorola.camera3.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.motorola.camera.utility.ViewUtil;

public class DocEditorActivity extends Activity implements View.OnClickListener, LoadDocJpegListener, OnBackInvokedCallbackImpl, ShadowRemovalRunnable.ShadowRemovalListener, SaveListener {
    public Button mAdjustButton;
    public ImageView mAdjustImage;
    public RelativeLayout mAdjustLayout;
    public ImageButton mBackButton;
    public DocRectangleView mCropRectView;
    public ImageButton mDeleteButton;
    public FilterButtonView mFilterButtons;
    public View mLoadingLayout;
    public AdjustingMagnifier mMagnifier;
    public int mNavigationBarColor;
    public LinearLayout mProcessLayout;
    public TextView mProcessTextView;
    public ScaleImageView mReviewImage;
    public RelativeLayout mReviewLayout;
    public ImageButton mRotateButton;
    public Button mSaveButton;
    public int mStatusBarColor;
    public final Handler mUiHandler = new Handler();
    public volatile boolean mIsActivityRunning = false;
    /**
     * Current screen as passed to updateViewForState: 1 loading, 2 review, 3 corner adjust.
     * onBackPressed and the exit dialog branch on the value 3.
     */
    public int mState = 1;
    /**
     * Holds the decoded JPEG, the crop points, the per-filter bitmaps and the orientation. It is
     * null until loading fills it, and onDestroy sets it back to null.
     */
    public DocJpegHolder mJpegHolder = null;
    public boolean mJpegLoadFinish = false;
    public boolean mDocServiceMode = false;
    /**
     * Set once a moved crop quad has been applied by the done button. Together with mInitFilter
     * and hasRotated, it decides in updateSaveButtonEnableState whether anything has changed.
     */
    public boolean mAdjusted = false;
    /**
     * Filter id the editor started with. The save button stays off while the holder's filter still
     * equals it and nothing else has changed.
     */
    public int mInitFilter = 1;
    public boolean mSavedEdit = false;
    /**
     * Subtracted from the previous orientation to give the review image's last rotation when it is
     * not after review, on non-PRC builds.
     */
    public float mInitRotate = 0.0f;
    /**
     * Set by the rotate button and never cleared, so four turns back to the start still count as a
     * change.
     */
    public boolean hasRotated = false;
    /**
     * Pending shadow removal runs. While it is non-empty, back cancels them instead of leaving.
     */
    public final HashMap mShadowRemovalRunnableMap = new HashMap<>();
    /**
     * Single worker thread. clearShadowRemovalTasks shuts it down and this final field is never
     * replaced, so the executor accepts no work after that.
     */
    public final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    public Uri originalURI = null;
    /**
     * Guard read and set under the activity lock in loadBitmap, so that at most one load task
     * starts per activity.
     */
    public boolean mLoadBitmapTaskStarted = false;
    public final DialogInterface.OnClickListener mDialogClickListener = this::onExitDialogClick;
    public final DialogInterface.OnClickListener mDialogDeleteListener = this::onDeleteDialogClick;
    /**
     * Registered on the local broadcast manager in onCreate and unregistered in onDestroy, both
     * through registerReceiver(boolean).
     */
    public final SharedBroadcastReceiver mReceiver = new SharedBroadcastReceiver(this, 9);

    /**
     * Handles the "discard" or "keep" exit dialog. Only which == -1 (the positive, discard button)
     * acts; any other button just dismisses it.
     */
    private void onExitDialogClick(DialogInterface dialog, int which) {
        if (which == -1) {
            // In the adjust screen, discarding puts the quad back on the last applied (or
            // original) points and returns to review without leaving.
            if (this.mState == 3) {
                initRectWithOriginalPoints();
                this.mCropRectView.mAdjusted = false;
                updateViewForState(2);
            } else {
                // Outside the adjust screen, discarding leaves with result 0 (cancelled).
                setResult(0);
                finish();
                super.onBackPressed();
            }
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Positive button deletes the document through the content resolver by its jpeg uri, then
     * leaves with a cancelled result; any other button just dismisses.
     */
    private void onDeleteDialogClick(DialogInterface dialog, int which) {
        if (which == -1) {
            getContentResolver().delete(this.mJpegHolder.mJpegUri, null, null);
            setResult(0);
            finish();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Builds an ARGB_8888 bitmap from raw pixel bytes. data must hold at least width*height*4
     * bytes, four per pixel, or copyPixelsFromBuffer throws; for example, a 100x50 image needs
     * 20000 bytes.
     */
    public static Bitmap createBitmap(int width, int height, byte[] data) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
        return bitmap;
    }

    /**
     * Marks every pending run as cancelled before forgetting it, so a run that is still working
     * can see mCancel; shutdownNow then interrupts the worker.
     */
    public final void clearShadowRemovalTasks() {
        for (Object runnable : this.mShadowRemovalRunnableMap.values()) {
            ((ShadowRemovalRunnable) runnable).mCancel = true;
        }
        this.mShadowRemovalRunnableMap.clear();
        this.mExecutor.shutdownNow();
    }

    /**
     * Flag 1 is the low-profile system UI flag. The visibility listener is set again on every
     * call, since onStop clears it.
     */
    public final void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(1);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new CameraUiVisibilityListener(this, 2));
    }

    /**
     * Puts the crop quad into the adjust view in display space. Eight floats (four x,y corners)
     * come from the applied points if any, else the detected ones. They are mapped through a
     * matrix that turns the JPEG by the holder's orientation about its centre. A blank JPEG-sized
     * bitmap is pushed through the same matrix only to give the view the rotated size, and the
     * inverse matrix is kept so that touches can be mapped back.
     */
    public final void initRectWithOriginalPoints() {
        float[] points = new float[8];
        float[] sourcePoints = this.mJpegHolder.mAdjustedPoints;
        if (sourcePoints == null) {
            sourcePoints = this.mJpegHolder.mOriginalPoints;
        }
        System.arraycopy(sourcePoints, 0, points, 0, 8);
        DocRectangleView docRectangleView = this.mCropRectView;
        int jpegWidth = this.mJpegHolder.mJpegWidth;
        int jpegHeight = this.mJpegHolder.mJpegHeight;
        float orientation = this.mJpegHolder.mOrientation;
        docRectangleView.mMidPoints = new float[8];
        docRectangleView.mActivePoint = new PointF();
        docRectangleView.mLastEventPoint = new PointF(-1.0f, -1.0f);
        Bitmap bitmap = docRectangleView.mBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        Bitmap emptyBitmap = Bitmap.createBitmap(jpegWidth, jpegHeight, Bitmap.Config.ARGB_8888);
        docRectangleView.mOrientation = orientation;
        int degrees = (int) orientation;
        // TP_MAP is a static map on DocRectangleView, so clearing and refilling it changes it for
        // every user of that class.
        TreeMap treeMap = DocRectangleView.TouchPoint.TP_MAP;
        treeMap.clear();
        // Map the point indexes to the touch points as seen after rotation
        if (degrees == 90) {
            treeMap.put(0, DocRectangleView.TouchPoint.RT);
            treeMap.put(1, DocRectangleView.TouchPoint.RB);
            treeMap.put(2, DocRectangleView.TouchPoint.LB);
            treeMap.put(3, DocRectangleView.TouchPoint.LT);
            treeMap.put(4, DocRectangleView.TouchPoint.TM);
            treeMap.put(5, DocRectangleView.TouchPoint.RM);
            treeMap.put(6, DocRectangleView.TouchPoint.BM);
            treeMap.put(7, DocRectangleView.TouchPoint.LM);
        } else if (degrees != 180) {
            if (degrees != 270) {
                treeMap.put(0, DocRectangleView.TouchPoint.LT);
                treeMap.put(1, DocRectangleView.TouchPoint.RT);
                treeMap.put(2, DocRectangleView.TouchPoint.RB);
                treeMap.put(3, DocRectangleView.TouchPoint.LB);
                treeMap.put(4, DocRectangleView.TouchPoint.LM);
                treeMap.put(5, DocRectangleView.TouchPoint.TM);
                treeMap.put(6, DocRectangleView.TouchPoint.RM);
                treeMap.put(7, DocRectangleView.TouchPoint.BM);
            } else {
                treeMap.put(0, DocRectangleView.TouchPoint.LB);
                treeMap.put(1, DocRectangleView.TouchPoint.LT);
                treeMap.put(2, DocRectangleView.TouchPoint.RT);
                treeMap.put(3, DocRectangleView.TouchPoint.RB);
                treeMap.put(4, DocRectangleView.TouchPoint.BM);
                treeMap.put(5, DocRectangleView.TouchPoint.LM);
                treeMap.put(6, DocRectangleView.TouchPoint.TM);
                treeMap.put(7, DocRectangleView.TouchPoint.RM);
            }
        } else {
            treeMap.put(0, DocRectangleView.TouchPoint.RB);
            treeMap.put(1, DocRectangleView.TouchPoint.LB);
            treeMap.put(2, DocRectangleView.TouchPoint.LT);
            treeMap.put(3, DocRectangleView.TouchPoint.RT);
            treeMap.put(4, DocRectangleView.TouchPoint.RM);
            treeMap.put(5, DocRectangleView.TouchPoint.BM);
            treeMap.put(6, DocRectangleView.TouchPoint.LM);
            treeMap.put(7, DocRectangleView.TouchPoint.TM);
        }
        // For a 4000x3000 JPEG at 90 degrees, w = 3000 and h = 4000, the size of the turned frame.
        boolean swapped = orientation == 90.0f || orientation == 270.0f;
        int w = swapped ? jpegHeight : jpegWidth;
        int h = swapped ? jpegWidth : jpegHeight;
        Matrix matrix = new Matrix();
        if (orientation != 0.0f) {
            // Moves the JPEG centre to the origin so the rotation turns about the centre. At 0
            // degrees the matrix stays the identity.
            matrix.postTranslate(-(jpegWidth / 2.0f), -(jpegHeight / 2.0f));
            matrix.postRotate(orientation);
        }
        // The rotated size used for the scale step equals w and h at 0, 90, 180 and 270 degrees,
        // so for those angles no scale is added.
        boolean quarterTurn = (Math.abs(orientation) + 90.0f) % 180.0f == 0.0f;
        int rotatedWidth = quarterTurn ? jpegHeight : jpegWidth;
        int rotatedHeight = quarterTurn ? jpegWidth : jpegHeight;
        if (rotatedWidth != w || rotatedHeight != h) {
            matrix.postScale((float) w / rotatedWidth, (float) h / rotatedHeight);
        }
        if (orientation != 0.0f) {
            // Moves the origin to the centre of the turned frame. Worked example, 4000x3000 at 90
            // degrees: corner (0,0) becomes (-2000,-1500), then (1500,-2000) after the turn, then
            // (3000,0). That is the right-top corner, which matches index 0 mapping to RT above.
            matrix.postTranslate(w / 2.0f, h / 2.0f);
        }
        matrix.mapPoints(points);
        docRectangleView.mInvertMatrix = new Matrix();
        matrix.invert(docRectangleView.mInvertMatrix);
        Bitmap rotatedBitmap = Bitmap.createBitmap(emptyBitmap, 0, 0, emptyBitmap.getWidth(), emptyBitmap.getHeight(), matrix, true);
        // Bitmap.createBitmap can hand back its source unchanged, for example at 0 degrees with an
        // identity matrix, so the blank bitmap is recycled only when a new one was made.
        if (emptyBitmap != rotatedBitmap) {
            Util.recycleBitmap(emptyBitmap);
        }
        docRectangleView.mBitmap = rotatedBitmap;
        docRectangleView.mSize = new Size(docRectangleView.mBitmap.getWidth(), docRectangleView.mBitmap.getHeight());
        docRectangleView.updatePoints(points);
    }

    /**
     * synchronized together with mLoadBitmapTaskStarted, so repeated calls (from onCreate and from
     * the review state) start one task. The task gets both the resolved uri and the uri as passed,
     * and runs on the shared AsyncTask pool.
     */
    public final synchronized void loadBitmap(Uri uri) {
        if (this.mLoadBitmapTaskStarted) {
            return;
        }
        this.mLoadBitmapTaskStarted = true;
        this.mProcessLayout.setVisibility(8);
        Uri jpegUri = switchUriFromGphoto(uri);
        LoadDocJpegTask task = new LoadDocJpegTask(jpegUri, uri, this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the write-access request from writeDocument. When it is granted with
        // RESULT_OK (-1), the save runs again. Any other outcome finishes the activity.
        if (requestCode == 101 && resultCode == -1) {
            saveDocument();
        } else {
            finish();
        }
    }

    @Override
    public final void onBackInvoked() {
        onBackPressed();
    }

    @Override
    public final void onBackPressed() {
        // Back in the adjust screen returns to review if the quad was not moved. If it was moved,
        // the magnifier is hidden and the exit dialog asks whether to discard.
        if (this.mState == 3) {
            if (!this.mCropRectView.mAdjusted) {
                updateViewForState(2);
                return;
            }
            this.mMagnifier.setVisibility(8);
        } else {
            // A pending shadow removal takes this back press: it is cancelled and the activity
            // stays.
            if (!this.mShadowRemovalRunnableMap.isEmpty()) {
                clearShadowRemovalTasks();
                return;
            }
            // A disabled save button means nothing changed, so the activity leaves at once with a
            // cancelled result.
            if (!this.mSaveButton.isEnabled()) {
                setResult(0);
                finish();
                super.onBackPressed();
                return;
            }
        }
        showExitDialog();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            // Each action below acts only once mJpegLoadFinish is set; before that, taps are
            // ignored.
            case R.id.adjust_button:
                if (this.mJpegLoadFinish) {
                    updateViewForState(3);
                    return;
                }
                return;
            case R.id.back_button:
                onBackPressed();
                return;
            case R.id.delete_button:
                if (this.mJpegLoadFinish) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.document_delete_image_title).setMessage(R.string.document_delete_image_summary).setPositiveButton(R.string.document_dialog_delete, this.mDialogDeleteListener).setNegativeButton(R.string.document_dialog_cancel, this.mDialogDeleteListener);
                    AlertDialog alert = builder.create();
                    // Flag 8 (not focusable) is set while the dialog is shown, the activity's
                    // system UI flags are copied onto it, and only then is it made focusable
                    // again.
                    alert.getWindow().setFlags(8, 8);
                    alert.show();
                    int flags = getWindow().getDecorView().getSystemUiVisibility();
                    alert.getWindow().getDecorView().setSystemUiVisibility(flags);
                    alert.getWindow().clearFlags(8);
                    return;
                }
                return;
            case R.id.done_button:
                if (this.mJpegLoadFinish) {
                    CameraApp.sInstance.getAnalytics().mDocEditValues.putBoolean("ANALYTICS_DOC_EDITOR_EDGES", true);
                    // Only a moved quad is applied. Its points are stored in the holder, the
                    // cropped and filtered bitmaps are rebuilt from them, and save is enabled. An
                    // unmoved quad leaves all of these as they were.
                    if (this.mCropRectView.mAdjusted) {
                        this.mJpegHolder.mAdjustedPoints = this.mCropRectView.getAdjustedPoints();
                        updateAdjustBitmap(this.mJpegHolder.mAdjustedPoints);
                        this.mCropRectView.mAdjusted = false;
                        this.mAdjusted = true;
                        this.mSaveButton.setEnabled(true);
                    }
                    // Whether or not anything was applied, the adjust screen's bitmaps and crop
                    // view state are freed here. The next adjust rebuilds them, because
                    // updateViewForState sees mBitmap as null.
                    Util.recycleImageView(this.mAdjustImage);
                    DocRectangleView docRectangleView = this.mCropRectView;
                    Util.recycleImageView(docRectangleView);
                    Util.recycleBitmap(docRectangleView.mBitmap);
                    docRectangleView.mBitmap = null;
                    docRectangleView.mInvertMatrix = null;
                    docRectangleView.mLastEventPoint = null;
                    docRectangleView.mPoints = null;
                    docRectangleView.mSize = null;
                    docRectangleView.mMidPoints = null;
                    docRectangleView.mActivePoint = null;
                    this.mMagnifier.releaseResources();
                    updateViewForState(2);
                    return;
                }
                return;
            case R.id.rotate_button:
                // Ignored while a turn animation is still running, so one tap gives exactly one
                // 90-degree step.
                if (this.mJpegLoadFinish && !this.mReviewImage.mIsRotateAnimation) {
                    DocJpegHolder docJpegHolder = this.mJpegHolder;
                    float previousOrientation = docJpegHolder.mOrientation;
                    // Orientation is kept in [0, 360). For example, 270 + 90 = 360 wraps to 0.
                    docJpegHolder.mOrientation = previousOrientation + 90.0f;
                    if (docJpegHolder.mOrientation < 0.0f) {
                        docJpegHolder.mOrientation += 360.0f;
                    } else if (docJpegHolder.mOrientation >= 360.0f) {
                        docJpegHolder.mOrientation -= 360.0f;
                    }
                    float mInitRotate = this.mInitRotate;
                    ScaleImageView scaleImageView = this.mReviewImage;
                    if (!com.motorola.camera.shared.Util.isPrcBuild()) {
                        if (scaleImageView.mIsAfterReview) {
                            scaleImageView.mLastRotate = previousOrientation;
                        } else {
                            scaleImageView.mLastRotate = ((previousOrientation - mInitRotate) + 360.0f) % 360.0f;
                        }
                    }
                    scaleImageView.mRotateDirection = 1;
                    // Animates 0 to 90 over 200 ms, with direction 1, feeding each value to the
                    // review image.
                    ValueAnimator rotateAnimator = ValueAnimator.ofFloat(0.0f, 90.0f);
                    rotateAnimator.setDuration(200L);
                    scaleImageView.mIsRotateAnimation = true;
                    rotateAnimator.addUpdateListener(animation -> scaleImageView.setRotateProgress((Float) animation.getAnimatedValue()));
                    rotateAnimator.start();
                    this.mReviewImage.requestLayout();
                    this.mReviewImage.invalidate();
                    this.mSaveButton.setEnabled(true);
                    CameraApp.sInstance.getAnalytics().mDocEditValues.putBoolean("ANALYTICS_DOC_EDITOR_ROTATE", true);
                    this.hasRotated = true;
                    return;
                }
                return;
            case R.id.save_button:
                if (this.mJpegLoadFinish) {
                    // Action 0 makes every control unclickable and shows the process layout before
                    // the save is queued.
                    runOnUiThread(new DocEditorUiRunnable(this, 0));
                    saveDocument();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(true);
        // Feature ids 8 and 9 are the action bar and action mode overlay features. They have to be
        // requested before setContentView.
        requestWindowFeature(8);
        requestWindowFeature(9);
        // The window's own bar colours are kept so that onDestroy can restore them after they are
        // replaced below.
        this.mStatusBarColor = getWindow().getStatusBarColor();
        this.mNavigationBarColor = getWindow().getNavigationBarColor();
        // The fullscreen flag (1024) is added only below API 35.
        if (!Util.isAtLeastBuildVersion(35)) {
            getWindow().addFlags(1024);
        }
        // 128 keeps the screen on, Integer.MIN_VALUE lets the window draw the system bar
        // backgrounds, and 67108864 (translucent status) is cleared so the colours set next take
        // effect.
        getWindow().addFlags(128);
        getWindow().addFlags(Integer.MIN_VALUE);
        getWindow().clearFlags(67108864);
        getWindow().setStatusBarColor(getColor(R.color.window_background));
        getWindow().setNavigationBarColor(getColor(R.color.window_background));
        hideSystemUi();
        setContentView(R.layout.doc_editor_activity);
        ViewUtil.applyWindowInsetsAsMargin(this, R.id.doc_editor_root_view);
        this.mBackButton = (ImageButton) findViewById(R.id.back_button);
        this.mBackButton.setOnClickListener(this);
        this.mDeleteButton = (ImageButton) findViewById(R.id.delete_button);
        this.mDeleteButton.setOnClickListener(this);
        this.mProcessLayout = (LinearLayout) findViewById(R.id.process_layout);
        this.mProcessTextView = (TextView) findViewById(R.id.process_textview);
        this.mLoadingLayout = findViewById(R.id.loading_layout);
        this.mReviewLayout = (RelativeLayout) findViewById(R.id.review_layout);
        this.mReviewImage = (ScaleImageView) findViewById(R.id.review_image);
        FilterButtonView filterButtons = (FilterButtonView) findViewById(R.id.filter_buttons);
        this.mFilterButtons = filterButtons;
        FilterListener filterListener = new FilterListener(this);
        // The row is rebuilt only when the view has a child container. Leading spacer width is
        // half the screen width minus 40 dp; the trailing one is half the screen width. For
        // example, at 1080 px and density 3, they are 420 px and 540 px.
        if (filterButtons.getChildCount() != 0) {
            // Rebuild the filter row: a spacer, one label per filter mode, and a trailing spacer
            ViewGroup container = (ViewGroup) filterButtons.getChildAt(0);
            container.removeAllViews();
            Context context = filterButtons.mContext;
            int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            int halfWidth = widthPixels / 2;
            View leadingSpace = new TextView(context);
            leadingSpace.setLayoutParams(new FrameLayout.LayoutParams(halfWidth - Util.dp2px(context, 40.0f), -1));
            container.addView(leadingSpace);
            int padding = Util.dp2px(context, 15.0f);
            for (FilterButtonView.Mode mode : FilterButtonView.Mode.values()) {
                TextView label = new TextView(context);
                label.setLayoutParams(new FrameLayout.LayoutParams(-2, -1));
                label.setSingleLine(true);
                label.setTextAppearance(R.style.Subtitle3);
                label.setTextSize(2, 15.0f);
                label.setText(context.getResources().getString(mode.mText));
                label.setTag(Integer.valueOf(mode.mId));
                // Gravity 17 is centre, and text size unit 2 is sp.
                label.setGravity(17);
                label.setPadding(padding, 0, padding, 0);
                // Every label shares the same listener; its tag carries the filter id used to tell
                // the labels apart.
                label.setOnClickListener(new FilterButtonClickListener(0, filterButtons, filterListener));
                container.addView(label);
            }
            View trailingSpace = new TextView(context);
            trailingSpace.setLayoutParams(new FrameLayout.LayoutParams(halfWidth, -1));
            container.addView(trailingSpace);
            filterButtons.setCenter(1);
            filterButtons.setClickable(true);
        }
        this.mAdjustButton = (Button) findViewById(R.id.adjust_button);
        this.mAdjustButton.setOnClickListener(this);
        this.mSaveButton = (Button) findViewById(R.id.save_button);
        this.mSaveButton.setOnClickListener(this);
        this.mDocServiceMode = getIntent().getBooleanExtra("DOCUMENT_SERVICE", false);
        // In document service mode, save is available from the start, without any edit.
        this.mSaveButton.setEnabled(this.mDocServiceMode);
        this.mRotateButton = (ImageButton) findViewById(R.id.rotate_button);
        this.mRotateButton.setImageResource(R.drawable.ic_rotate_clockwise);
        this.mRotateButton.setOnClickListener(this);
        this.mAdjustLayout = (RelativeLayout) findViewById(R.id.adjust_layout);
        this.mAdjustImage = (ImageView) findViewById(R.id.adjust_image);
        this.mCropRectView = (DocRectangleView) findViewById(R.id.crop_rect);
        this.mMagnifier = (AdjustingMagnifier) findViewById(R.id.adjust_magnifier);
        this.mCropRectView.setDocAdjustListener(this.mMagnifier);
        findViewById(R.id.done_button).setOnClickListener(this);
        // Starts in the loading screen; the review or adjust screens come later.
        updateViewForState(1);
        String eKey = "EXTRA_DOCUMENT_CACHE_FILE_URI";
        String photoPath = getIntent().getStringExtra(eKey);
        // With a cached file uri, that file is decoded and shown at once. The original is loaded
        // only when its _data path is known and is not a pending entry. Otherwise no load starts
        // here, and it starts when the review state finds no adjusted bitmap.
        if (photoPath != null) {
            Uri photoUri = Uri.parse(photoPath);
            try {
                InputStream is = getContentResolver().openInputStream(photoUri);
                Bitmap bp = BitmapFactory.decodeStream(is);
                this.mReviewImage.setImageBitmap(bp);
            } catch (FileNotFoundException e) {
                String str = e.getMessage();
                Log.e("DocEditorActivity", str, e);
            }
            String eKey2 = "EXTRA_DOCUMENT_ORIGINAL_URI";
            String originUrl = getIntent().getStringExtra(eKey2);
            this.originalURI = Uri.parse(originUrl);
            String data = "_data";
            String path = Util.getMediaDataFromUri(this.originalURI, data);
            // The original is only loaded once it is no longer pending
            if (!TextUtils.isEmpty(path) && !path.contains(".pending")) {
                loadBitmap(this.originalURI);
            }
        } else {
            // Without a cached file, the intent's data uri is the document. With no uri at all,
            // the activity finishes.
            this.originalURI = getIntent().getData();
            if (this.originalURI == null) {
                finish();
            } else {
                loadBitmap(this.originalURI);
            }
        }
        OnBackInvokedCallbackHelper.OnBackInvokedCallbackHolder.holder.registerCallback(this, this);
    }

    @Override
    public final void onDestroy() {
        // Cancels shadow runs first, so none delivers into a holder that is being released.
        clearShadowRemovalTasks();
        DocJpegHolder docJpegHolder = this.mJpegHolder;
        if (docJpegHolder != null) {
            Util.recycleBitmap(docJpegHolder.mAdjustedBitmap);
            docJpegHolder.mAdjustedBitmap = null;
            docJpegHolder.releaseMono();
            docJpegHolder.releaseEnhanced();
            docJpegHolder.mJpegBuffer = null;
            docJpegHolder.mCropBuffer = null;
            this.mJpegHolder = null;
        }
        DocRectangleView docRectangleView = this.mCropRectView;
        Util.recycleImageView(docRectangleView);
        Util.recycleBitmap(docRectangleView.mBitmap);
        docRectangleView.mBitmap = null;
        docRectangleView.mInvertMatrix = null;
        docRectangleView.mLastEventPoint = null;
        docRectangleView.mPoints = null;
        docRectangleView.mSize = null;
        docRectangleView.mMidPoints = null;
        docRectangleView.mActivePoint = null;
        this.mMagnifier.releaseResources();
        Util.recycleImageView(this.mAdjustImage);
        Util.recycleImageView(this.mReviewImage);
        this.originalURI = null;
        // Logs whether a save completed, as set by onSaveComplete or onSaveError.
        CameraApp.sInstance.getAnalytics().logPostDocEdit(this.mSavedEdit);
        // Unregistering also drops this activity as a save listener.
        registerReceiver(false);
        OnBackInvokedCallbackHelper.OnBackInvokedCallbackHolder.holder.unRegisterCallback(this, this);
        // -1 is treated as "not captured", so nothing is restored in that case.
        if (this.mStatusBarColor != -1) {
            getWindow().setStatusBarColor(this.mStatusBarColor);
        }
        if (this.mNavigationBarColor != -1) {
            getWindow().setNavigationBarColor(this.mNavigationBarColor);
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public final void onSaveComplete(CameraData cameraData) {
        // Returns RESULT_OK (-1) with the saved uri; mSavedEdit is reported by onDestroy.
        Intent intentResult = new Intent();
        intentResult.setData(cameraData.getUri());
        setResult(-1, intentResult);
        this.mSavedEdit = true;
        finish();
    }

    @Override
    public final void onSaveError(CameraData cameraData) {
        Intent intentResult = new Intent();
        intentResult.setData(cameraData.getUri());
        // A failed save still returns the uri, but with a cancelled result.
        setResult(0, intentResult);
        this.mSavedEdit = false;
        finish();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Lets the editor show over the lock screen, and keeps the screen on only while started,
        // since onStop clears the flag.
        setShowWhenLocked(true);
        getWindow().addFlags(128);
        // volatile so that onWindowFocusChanged reads the latest value; system UI is hidden again
        // on focus only while started.
        this.mIsActivityRunning = true;
    }

    @Override
    public final void onStop() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        getWindow().clearFlags(128);
        super.onStop();
        this.mIsActivityRunning = false;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && this.mIsActivityRunning) {
            hideSystemUi();
        }
    }

    public final void registerReceiver(boolean register) {
        SharedBroadcastReceiver receiver = this.mReceiver;
        if (register) {
            IntentFilter filter = new IntentFilter();
            // Action is the app package joined to ".DOC_EDITOR_ACTION_RECEIVER", delivered only
            // through the in-process LocalBroadcastManager bound to the application's base
            // context.
            String localIntentSpec = "com.motorola.camera3";
            String key = ".DOC_EDITOR_ACTION_RECEIVER";
            String action = localIntentSpec + key;
            filter.addAction(action);
            Context context = CameraApp.sInstance.getBaseContext();
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            manager.registerReceiver(receiver, filter);
        } else {
            Context context = CameraApp.sInstance.getBaseContext();
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            manager.unregisterReceiver(receiver);
            SaveImageService.removeSaveListener(this);
        }
    }

    public final void saveDocument() {
        // The listener is added before anything is queued, so the outcome of writeDocument reaches
        // onSaveComplete or onSaveError. If the holder is null, nothing is queued.
        SaveImageService.addSaveListener(this);
        DocJpegHolder docJpegHolder = this.mJpegHolder;
        if (docJpegHolder == null) {
            Log.w("SaveImageService", "saveDocument holder is null");
        } else {
            // Service mode and the display name are read on the calling thread, and the job
            // captures them along with the holder.
            boolean mServiceMode = SettingsHelper.isServiceMode();
            Uri mJpegUri = docJpegHolder.mJpegUri;
            String DISPLAY_NAME = "_display_name";
            String fileName = Util.getMediaDataFromUri(mJpegUri, DISPLAY_NAME);
            Bundle args = new Bundle();
            args.putParcelable("URI", mJpegUri);
            args.putString("FILE_NAME", fileName);
            // CameraData is built from the uri, the file name and DATE_TYPE 0, and is passed to
            // SaveImageTask when the job ends.
            args.putInt("DATE_TYPE", 0);
            CameraData cameraData = new CameraData(args);
            SaveImageService.LazyLoader.INSTANCE.addSaveRunnable(() -> writeDocument(docJpegHolder, mServiceMode, cameraData, fileName));
        }
    }

    /**
     * The save job, run on the save service thread: the image as shown (the bitmap of the chosen
     * filter, turned by the holder's orientation) is written as JPEG over the document's own uri.
     * Without write access to that uri the user is asked for it (request 101; onActivityResult
     * then saves again), except in service mode, where there is nobody to ask and the save fails.
     * The save listeners hear the outcome on the main thread.
     */
    final void writeDocument(DocJpegHolder holder, boolean serviceMode, CameraData cameraData, String fileName) {
        Bitmap bitmap;
        // The chosen filter id is looked up as a Mode. Ordinal 1 writes the mono bitmap, ordinal 2
        // the enhanced one, and any other ordinal the adjusted crop.
        switch (((FilterButtonView.Mode) FilterButtonView.Mode.mLookUp.get(holder.mFilterMode)).ordinal()) {
            case 1:
                bitmap = holder.mMonoBitmap;
                break;
            case 2:
                bitmap = holder.mEnhancedBitmap;
                break;
            default:
                bitmap = holder.mAdjustedBitmap;
                break;
        }
        // The outcome code handed to SaveImageTask. It stays 2 for a missing or recycled bitmap
        // and for any failure, and becomes 0 only when compress succeeds.
        int type = 2;
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap output = bitmap;
            // The turn is applied to a copy only when the orientation is non-zero. The finally
            // block recycles only that copy, so the holder's bitmap stays usable.
            if (holder.mOrientation != 0.0f) {
                Matrix matrix = new Matrix();
                matrix.postRotate(holder.mOrientation);
                output = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // Mode "wt" opens the existing uri for writing and truncates it, so the JPEG replaces
            // the old bytes in place.
            try (OutputStream out = getContentResolver().openOutputStream(holder.mJpegUri, "wt")) {
                if (out != null && output.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    type = 0;
                }
            } catch (RecoverableSecurityException e) {
                if (!serviceMode) {
                    IntentSender sender = e.getUserAction().getActionIntent().getIntentSender();
                    runOnUiThread(() -> {
                        try {
                            startIntentSenderForResult(sender, 101, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException sendError) {
                            Log.e("DocEditorActivity", "write request failed for " + fileName, sendError);
                        }
                    });
                    // No SaveImageTask is posted on this path; the save is retried from
                    // onActivityResult once access is granted.
                    return;
                }
                Log.e("DocEditorActivity", "no write access to " + fileName, e);
            } catch (IOException | SecurityException e) {
                Log.e("DocEditorActivity", "saving " + fileName + " failed", e);
            } finally {
                if (output != bitmap) {
                    output.recycle();
                }
            }
        }
        CameraApp.sInstance.postRunnable(new SaveImageTask(cameraData, type));
    }

    /**
     * A shadow removal run finished (UI thread): the processing state ends, and unless it was
     * cancelled the result becomes the mono bitmap, shown at once while mono is the chosen filter.
     */
    public final void onShadowRemovalResult(boolean cancel, Bitmap bitmap) {
        this.mProcessLayout.setVisibility(View.GONE);
        this.mBackButton.setEnabled(true);
        this.mDeleteButton.setEnabled(true);
        this.mAdjustButton.setEnabled(true);
        this.mRotateButton.setEnabled(true);
        updateSaveButtonEnableState();
        DocJpegHolder holder = this.mJpegHolder;
        // A cancelled or empty result changes nothing. A result that is already the stored bitmap
        // is skipped, so it is not recycled below.
        if (cancel || bitmap == null || holder == null || holder.mMonoBitmap == bitmap) {
            return;
        }
        Bitmap previous = holder.mMonoBitmap;
        holder.mMonoBitmap = bitmap;
        // The review image changes only while mono is selected; other filters keep showing their
        // own bitmap.
        if (holder.mFilterMode == FilterButtonView.Mode.MONO.mId) {
            this.mReviewImage.setLastRotate((int) holder.mOrientation);
            this.mReviewImage.setImageBitmap(bitmap);
        }
        // The old mono bitmap is recycled only after the view has been given the new one.
        Util.recycleBitmap(previous);
    }

    public final void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button is "discard" and the negative "keep"; both go to onExitDialogClick.
        builder.setTitle(R.string.document_exit_adjust_title).setMessage(R.string.document_exit_adjust_summary).setPositiveButton(R.string.document_dialog_discard, this.mDialogClickListener).setNegativeButton(R.string.document_dialog_keep, this.mDialogClickListener);
        AlertDialog alert = builder.create();
        alert.getWindow().setFlags(8, 8);
        alert.show();
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        alert.getWindow().getDecorView().setSystemUiVisibility(flags);
        alert.getWindow().clearFlags(8);
    }

    public final Uri switchUriFromGphoto(Uri uri) {
        // Only content uris from the photos provider are rewritten; other uris are returned as
        // they are.
        if ("content".equals(uri.getScheme()) && "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority())) {
            // A photos uri whose path has no "content" part is reported as read-only and the
            // activity finishes.
            if ("com.google.android.apps.photos.contentprovider".equals(uri.getAuthority()) && !uri.getPath().contains("content")) {
                String READ_ONLY_URI = getString(R.string.document_error_read_only_uri);
                Toast.makeText(this, READ_ONLY_URI, 1).show();
                finish();
            }
            // Extract the wrapped content URI from the photos provider URI
            String uriString = uri.toString();
            // The inner uri starts at the last "content" in the string and is cut before
            // "/ORIGINAL" or "/REQUIRE_ORIGINAL" when either follows. The rest is percent-decoded,
            // so an encoded inner uri becomes a plain content uri.
            int index = uriString.lastIndexOf("content");
            String innerUri = uriString.substring(index);
            int originIndex = innerUri.indexOf("/ORIGINAL");
            if (originIndex <= 0) {
                originIndex = innerUri.indexOf("/REQUIRE_ORIGINAL");
            }
            if (originIndex > 0) {
                innerUri = innerUri.substring(0, originIndex);
            }
            return Uri.parse(Uri.decode(innerUri));
        }
        return uri;
    }

    /**
     * Rebuilds the crop from the full JPEG for the given corner points in JPEG space, then
     * rebuilds only the bitmap of the current filter and releases the other filter bitmap. For
     * example, with mono selected, the mono bitmap is rebuilt and the enhanced one is released.
     */
    public final void updateAdjustBitmap(float[] pointsActual) {
        Util.recycleBitmap(this.mJpegHolder.mAdjustedBitmap);
        this.mJpegHolder.mAdjustedBitmap = null;
        int[] size_roi = new int[3];
        int[] pointsIntActual = new int[8];
        int i = 0;
        while (i < pointsIntActual.length) {
            // Corner coordinates are truncated toward zero, so 12.9 becomes 12.
            pointsIntActual[i] = (int) pointsActual[i];
            i++;
        }
        byte[] jpegBuffer = this.mJpegHolder.mJpegBuffer;
        Bitmap srcBitmap = BitmapFactory.decodeByteArray(jpegBuffer, 0, jpegBuffer.length);
        // BitmapFactory decodes JPEG as ARGB_8888 by default, so the buffer holds 4 bytes per
        // pixel. That is the layout cropRgb is given, and the one createBitmap reads back.
        ByteBuffer byteBuffer = ByteBuffer.allocate(srcBitmap.getByteCount());
        srcBitmap.copyPixelsToBuffer(byteBuffer);
        Util.recycleBitmap(srcBitmap);
        int jpegWidth = this.mJpegHolder.mJpegWidth;
        int jpegHeight = this.mJpegHolder.mJpegHeight;
        // cropRgb writes the output size into size_roi[1] (width) and size_roi[2] (height).
        byte[] adjustedBuffer = DocUtil.cropRgb(byteBuffer.array(), jpegWidth, jpegHeight, pointsIntActual, size_roi, false);
        this.mJpegHolder.mAdjustedBitmap = createBitmap(size_roi[1], size_roi[2], adjustedBuffer);
        int filterMode = this.mJpegHolder.mFilterMode;
        FilterButtonView.Mode mode = (FilterButtonView.Mode) FilterButtonView.Mode.mLookUp.get(filterMode);
        switch (mode.ordinal()) {
            case 1:
                byte[] monoBuffer = DocUtil.monoRGB(adjustedBuffer, size_roi[1], size_roi[2], size_roi, false);
                this.mJpegHolder.releaseMono();
                this.mJpegHolder.mMonoBitmap = createBitmap(size_roi[1], size_roi[2], monoBuffer);
                this.mJpegHolder.releaseEnhanced();
                return;
            case 2:
                byte[] enhancedBuffer = DocUtil.enhanceRGB(adjustedBuffer, size_roi[1], size_roi[2], size_roi, false);
                this.mJpegHolder.releaseEnhanced();
                this.mJpegHolder.mEnhancedBitmap = createBitmap(size_roi[1], size_roi[2], enhancedBuffer);
                this.mJpegHolder.releaseMono();
                return;
            default:
                this.mJpegHolder.releaseMono();
                this.mJpegHolder.releaseEnhanced();
                return;
        }
    }

    /**
     * Save stays available in service mode, after a crop, after any turn, or when the filter
     * differs from the starting one. Example: not service mode, no crop, the starting filter and
     * no turn gives a disabled button.
     */
    public final void updateSaveButtonEnableState() {
        boolean enabled = true;
        if (!this.mDocServiceMode && !this.mAdjusted) {
            if (this.mJpegHolder.mFilterMode == this.mInitFilter && !this.hasRotated) {
                enabled = false;
            }
        }
        this.mSaveButton.setEnabled(enabled);
    }

    public final void updateViewForState(int viewState) {
        int stateIndex = viewState - 1;
        switch (stateIndex) {
            case 0:
                // Loading: the loading layout is shown and raised over the others.
                this.mLoadingLayout.setVisibility(0);
                this.mLoadingLayout.bringToFront();
                break;
            case 1: {
                // Review: delete is hidden in service mode. The selected filter's bitmap is shown
                // with the holder's orientation, after clearing any leftover animation, scale and
                // view rotation.
                this.mDeleteButton.setVisibility(this.mDocServiceMode ? 8 : 0);
                DocJpegHolder docJpegHolder = this.mJpegHolder;
                Bitmap reviewBitmap;
                if (docJpegHolder != null && (reviewBitmap = docJpegHolder.mAdjustedBitmap) != null) {
                    int rotation = (int) docJpegHolder.mOrientation;
                    int filterMode = docJpegHolder.mFilterMode;
                    // Show the bitmap of the selected filter
                    if (filterMode == 2) {
                        reviewBitmap = docJpegHolder.mMonoBitmap;
                    } else if (filterMode == 3) {
                        reviewBitmap = docJpegHolder.mEnhancedBitmap;
                    }
                    this.mReviewImage.clearAnimation();
                    this.mReviewImage.setScaleX(1.0f);
                    this.mReviewImage.setScaleY(1.0f);
                    this.mReviewImage.setRotation(0.0f);
                    this.mReviewImage.setLastRotate(rotation);
                    this.mReviewImage.setImageBitmap(reviewBitmap);
                } else {
                    // No adjusted bitmap yet, so a load starts from the intent's data, or from
                    // originalURI when there is none. loadBitmap's guard keeps this to a single
                    // task.
                    Uri data = getIntent().getData();
                    loadBitmap(Objects.isNull(data) ? this.originalURI : data);
                }
                this.mReviewLayout.bringToFront();
                this.mLoadingLayout.setVisibility(8);
                break;
            }
            case 2:
                // Adjust: with no holder the screen does not change, though mState still becomes
                // 3.
                if (this.mJpegHolder != null) {
                    this.mDeleteButton.setVisibility(8);
                    DocRectangleView docRectangleView = this.mCropRectView;
                    if (docRectangleView != null) {
                        float orientation = this.mJpegHolder.mOrientation;
                        // The crop view is rebuilt only when it has no bitmap (after done or
                        // onDestroy) or when the orientation changed since it was built.
                        if (docRectangleView.mBitmap == null || docRectangleView.mOrientation != orientation) {
                            initRectWithOriginalPoints();
                        }
                    }
                    byte[] jpegBuffer = this.mJpegHolder.mJpegBuffer;
                    // The full JPEG is decoded again and turned by the holder's orientation. The
                    // adjust image and the magnifier share this same bitmap.
                    Bitmap adjustBitmap = Util.rotateImage(BitmapFactory.decodeByteArray(jpegBuffer, 0, jpegBuffer.length), this.mJpegHolder.mOrientation, false, false, true);
                    this.mAdjustImage.setImageBitmap(adjustBitmap);
                    this.mMagnifier.setVisibility(4);
                    this.mMagnifier.setupImage(adjustBitmap);
                    // Magnifier bounds are read 500 ms later through action 1, so that they come
                    // from the crop view's laid-out position.
                    this.mCropRectView.postDelayed(new DocEditorUiRunnable(this, 1), 500L);
                    this.mAdjustLayout.bringToFront();
                    this.mAdjustLayout.setVisibility(0);
                }
                break;
            default:
                this.mReviewLayout.bringToFront();
                break;
        }
        // The state is stored for every value passed in, whatever branch ran.
        this.mState = viewState;
    }

    /**
     * The filter row's click target, shared by every label: FilterButtonClickListener (case 0)
     * reads the activity from field.
     */
    public static final class FilterListener {
        public final Object field;

        FilterListener(DocEditorActivity activity) {
            this.field = activity;
        }
    }
}
