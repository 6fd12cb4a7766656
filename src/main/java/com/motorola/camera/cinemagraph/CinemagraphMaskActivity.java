/*
 * Runs the cinemagraph editor: the user paints a mask over a captured frame sequence, trims the
 * timeline with a seek bar, picks a regular or bounce loop, previews the looping result and saves
 * it as GIF or MP4. Button handlers run on the UI thread, and all engine work runs on a private
 * HandlerThread: mask restore, thumbnail loading, per-frame rendering, timeline rebuilds and the
 * final save. TrimSeekBar drives playback through onFrameUpdate, onTimelineEdited and onTrim, and
 * frame tasks posted with mCancellableTaskToken are dropped whenever a newer request or a stop
 * arrives. The rendered preview bitmap is shared between the worker and cleanup under
 * mLockBitmapPreview. First-run tooltips wait in a queue and are shown one at a time, and
 * dismissing each one clears its setting flag.
 */
package com.motorola.camera.cinemagraph;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask;
import com.motorola.camera.ActivityStarter;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.Notifier;
import com.motorola.camera.SecureMediaIdsManager;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.AnalyticsHelper;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.states.runnables.ConfigureCaptureRequestRunnable;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.MediaVolumesHolder;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.ui.controls_2020.OnBackInvokedCallbackHelper;
import com.motorola.camera.ui.controls_2020.OnBackInvokedCallbackImpl;
import com.motorola.camera.utility.DisplayMetricsHelper;
import com.motorola.camera.utility.MarginUtil;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import com.motorola.camera.utility.ActivityUtilKt;

/**
 * Implements the seek bar callbacks so that playback ticks, timeline edits and trim gestures come
 * back here, and the limiter listener so that the editor can close when battery saver limits it.
 */
public class CinemagraphMaskActivity extends Activity implements TrimSeekBar.OnFrameUpdateCallback,
      TrimSeekBar.OnTimelineEditCallback,
      TrimSeekBar.OnTrimCallback,
      FeatureLimiter.FeatureLimiterListener,
      ActivityStarter,
      OnBackInvokedCallbackImpl {
    private static final String TAG = "CinemagraphMaskActivity";

    /**
     * Caps the seek bar thumbnails; with 30 frames, seven thumbnails are taken every 30/7 = 4
     * frames, at indices 0, 4, ... 24.
     */
    private static final int CINEMAGRAPH_PREVIEW_MAX = 7;

    /**
     * Main-looper handler that worker-thread code uses to post button changes, including the mask
     * restore task and the mask callback's runnable.
     */
    public final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Queue of pending first-run tooltips; only the head is ever shown, and dismissing it removes
     * it and shows the next.
     */
    private final LinkedList<TooltipWindow> mTooltipsList = new LinkedList<TooltipWindow>();
    private DrawableMaskSurfaceView mDisplay;

    /**
     * Still frame cropped to the drawable area, shown while playback is paused; it is replaced on
     * every paused frame update and recycled in cleanup.
     */
    private Bitmap mSelectedBitmap;
    /**
     * Buffer the engine renders each playing frame into, sized to the drawable area; it is written
     * on the worker under mLockBitmapPreview, and cleanup recycles it under the same lock.
     */
    private Bitmap mBitmapPreview;
    private CinemagraphEngine mEngine;

    /**
     * Worker handler; every engine call from this activity goes through it, so those calls run one
     * after another.
     */
    private Handler mCinemagraphHandler;
    private HandlerThread mCinemagraphThread;

    private TextView mPreviewButton;
    private ImageButton mEraseButton;
    private ImageButton mDrawButton;
    private ImageView mLoopIcon;
    private TextView mLoopText;
    private LinearLayout mLoopButton;
    private TextView mSaveButton;
    private ImageButton mRejectButton;
    private TextView mClearButton;
    private ImageButton mExitButton;

    private TrimSeekBar mTrimSeekBar;
    private LinearLayout mVideoBar;
    private ProgressBar mSpinner;
    private TextView mSpinnerText;
    private LinearLayout mSaveFormatBar;
    private View mMainLayout;
    private View mMultiWindowView;

    /**
     * Save format handed to createFinalCinemagraph; it follows the radio group and the stored
     * file-format setting.
     */
    private boolean mIsVideo = false;
    /**
     * Loop type; it is pushed to the seek bar on toggle, passed to the final save, and forces an
     * engine rebuild when saving.
     */
    private boolean mIsBounce = false;
    private int mWidth, mHeight;
    /**
     * Frame interval from the intent, defaulting to 1, passed to the seek bar's timing.
     */
    private int mPreviewInterval;
    private int mFrameNum;
    /**
     * Set once saving starts; it stops multi-window changes from restarting the preview and lets
     * onStop finish the activity after the save. Volatile because worker tasks and callbacks read
     * it.
     */
    private volatile boolean mEditDone = false;
    /**
     * True from the save tap until the processing callback reports success or failure; onStop
     * keeps the activity alive while it is set.
     */
    private volatile boolean mSaving = false;
    /**
     * Set by the discard dialog, which already finalizes the engine, so cleanup skips finalizing
     * it a second time.
     */
    private volatile boolean mIsDiscarded = false;
    /**
     * True between onStart and onStop; it gates the gallery launch after saving and the tooltip
     * display on focus.
     */
    private volatile boolean mIsActivityRunning = false;
    /**
     * True while editing the mask and false in the save/reject review mode; a back press in review
     * mode returns to editing instead of asking to discard.
     */
    private boolean mIsDrawErasingMode;

    private final Object mLockBitmapPreview = new Object();
    /**
     * Tag for frame and timeline tasks, so that stopPreview and newer frame updates can remove
     * them in one call; the restore task and the thumbnail loader are posted without it.
     */
    private final Object mCancellableTaskToken = new Object();

    private DrawMaskCallback mDrawMaskCallback;

    /**
     * True while any of the three tooltips has not yet been dismissed, because each dismissal
     * stores false for its own flag.
     */
    private static boolean isFirstTime() {
        return (Boolean) SettingsManager.get(
              SettingsManager.FIRST_TIME_CAPTURE_CINEMAGRAPH_DRAW).mValue
              || (Boolean) SettingsManager.get(SettingsManager.FIRST_TIME_CAPTURE_CINEMAGRAPH_CLEAR).mValue
              || (Boolean) SettingsManager.get(SettingsManager.FIRST_TIME_CAPTURE_CINEMAGRAPH_TIMELINE).mValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine singleton must already be initialized and hold frames; otherwise the editor
        // returns to its parent activity and finishes before any view is set up.
        mEngine = CinemagraphEngine.getInstance();
        if (!mEngine.isInitialized() || mEngine.getCount() <= 0) {
            Log.e(TAG, "Cinemagraph Engine not initialized, closing mask activity");
            Intent intent = NavUtils.getParentActivityIntent(this);
            if (intent != null) {
                startActivity(intent);
            }
            finish();
            return;
        }

        MediaVolumesHolder.registerClient(this);
        Window window = getWindow();
        // Window features are requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams cutoutParams = getWindow().getAttributes();
        // Lets content extend into the display cutout; the controls are then pushed clear of it
        // with rightMargin below.
        cutoutParams.layoutInDisplayCutoutMode =
              WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        getWindow().setAttributes(cutoutParams);

        WindowManager.LayoutParams winParams = window.getAttributes();
        // Copies the caller's brightness extra, 0.0 when it is absent, into the window attributes.
        winParams.screenBrightness = getIntent().getFloatExtra("brightness", 0.0f);
        hideSystemUi();

        int rightMargin = 0;
        // The cutout's left safe inset becomes the margin that shifts edge controls (start or end)
        // away from the cutout; it stays 0 without a cutout.
        if (getDisplay() != null && getDisplay().getCutout() != null) {
            rightMargin = getDisplay().getCutout().getSafeInsetLeft();
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Frame size and count default to 0 when the extras are missing.
            mWidth = intent.getIntExtra("com.motorola.cinemagraph.intent.width", 0);
            mHeight = intent.getIntExtra("com.motorola.cinemagraph.intent.height", 0);
            mFrameNum = intent.getIntExtra("com.motorola.cinemagraph.intent.frameCount", 0);
            mPreviewInterval = intent.getIntExtra("com.motorola.cinemagraph.intent.interval", 1);
        }

        setContentView(R.layout.cinemagraph_mask_activity);
        mDisplay = findViewById(R.id.cinemagraph_surfaceview);
        mDisplay.setWillNotDraw(false);
        mDisplay.mWidth = mWidth;
        mDisplay.mHeight = mHeight;
        // Leave a 5% margin on each side of the drawable area
        mDisplay.mOffsetHeight = mHeight - mHeight * 5 / 100 * 2;
        // Integer math runs left to right: for a 1080-pixel height, 1080*5/100 = 54, doubled to
        // 108, gives 972 drawable rows and a 54-pixel margin; for 1920 width, 96*2 = 192 gives
        // 1728 drawable columns and a 96-pixel margin.
        mDisplay.mOffsetWidth = mWidth - mWidth * 5 / 100 * 2;
        mDisplay.mMarginX = (mWidth - mDisplay.mOffsetWidth) / 2;
        mDisplay.mMarginY = (mHeight - mDisplay.mOffsetHeight) / 2;

        // The preview buffer matches the cropped drawable area, not the full frame, just as the
        // paused-frame crop does.
        mBitmapPreview = Bitmap.createBitmap(mDisplay.getOffsetWidth(),
              mDisplay.getOffsetheight(), Bitmap.Config.ARGB_8888);
        // Density 0 is Bitmap.DENSITY_NONE, so the bitmap is drawn without density scaling.
        mBitmapPreview.setDensity(0);
        mIsDrawErasingMode = true;
        mEditDone = false;

        mMainLayout = findViewById(R.id.cinemagraph_main_layout);
        mMultiWindowView = findViewById(R.id.cinemagraph_multi_window_view);
        mSpinner = findViewById(R.id.spinner);
        mSpinnerText = findViewById(R.id.text_spinner);

        mPreviewButton = findViewById(R.id.cinemagraph_preview_button);
        // Preview enters review mode: editing controls and the timeline hide, save and reject
        // appear, the current tooltip is dismissed and mask painting is locked.
        mPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsDrawErasingMode = false;
                mPreviewButton.setVisibility(View.GONE);
                mExitButton.setVisibility(View.GONE);
                mEraseButton.setVisibility(View.GONE);
                mDrawButton.setVisibility(View.GONE);
                mClearButton.setVisibility(View.GONE);
                mVideoBar.setVisibility(View.GONE);
                mSaveButton.setVisibility(View.VISIBLE);
                mRejectButton.setVisibility(View.VISIBLE);
                // On video-only devices the format bar stays hidden and MP4 is forced; checking
                // the radio button also fires the group listener, which stores the format setting.
                if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CINEMAGRAPH_VIDEO_ONLY)) {
                    mSaveFormatBar.setVisibility(View.GONE);
                    mIsVideo = true;
                    RadioButton rb = findViewById(R.id.cinemagraph_save_format_mp4);
                    rb.setChecked(true);
                } else {
                    mSaveFormatBar.setVisibility(View.VISIBLE);
                }
                hideTooltips();
                mDisplay.setMaskDrawingEnabled(false);
            }
        });
        // Black text shadow keeps the label readable over the frame preview.
        mPreviewButton.setShadowLayer(4f, 2f, 2f, Color.BLACK);
        mPreviewButton.setAllCaps(true);
        MarginUtil.setMarginEnd(mPreviewButton, rightMargin);

        mEraseButton = findViewById(R.id.cinemagraph_erase_button);
        mEraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false selects erasing; draw and erase keep exactly one button selected between
                // them.
                mDisplay.setPaintColor(false);
                if (mDrawButton.isSelected()) {
                    mDrawButton.setSelected(false);
                }
                mEraseButton.setSelected(true);
            }
        });
        mDrawButton = findViewById(R.id.cinemagraph_draw_button);
        mDrawButton.setSelected(true);
        mDrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDisplay.setPaintColor(true);
                if (mEraseButton.isSelected()) {
                    mEraseButton.setSelected(false);
                }
                mDrawButton.setSelected(true);
            }
        });
        MarginUtil.setMarginEnd(mDrawButton, rightMargin);

        mLoopIcon = (ImageView) findViewById(R.id.cinemagraph_loop_icon);
        mLoopText = (TextView) findViewById(R.id.cinemagraph_loop_text);
        mLoopButton = (LinearLayout) findViewById(R.id.cinemagraph_loop_type_button);
        mLoopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between regular and bounce loop, updating the seek bar's playback and
                // then the icon and label.
                mIsBounce = !mIsBounce;
                if (mTrimSeekBar != null) {
                    mTrimSeekBar.setBounceLoop(mIsBounce);
                }
                updateLoopButton();
            }
        });
        // Sets the initial icon and label to regular loop, since mIsBounce starts false.
        updateLoopButton();
        MarginUtil.setMarginStart(mLoopIcon, rightMargin);
        MarginUtil.setMarginStart(mLoopText, rightMargin);

        mSaveButton = findViewById(R.id.cinemagraph_save_button);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save button hides at once so a second tap can't start another save; playback
                // stops before the worker takes over the engine.
                mSaveButton.setVisibility(View.GONE);
                stopPreview();
                mEditDone = true;
                mSaving = true;
                // Already on the UI thread, so the spinner is shown immediately.
                runOnUiThread(() -> {
                    mSpinner.setVisibility(View.VISIBLE);
                    mSpinnerText.setText(R.string.mcf_bg_processing);
                    mSpinnerText.setVisibility(View.VISIBLE);
                });
                mCinemagraphHandler.post(() -> {
                    // The engine is rebuilt only when the selection is not the full range
                    // 0..mFrameNum-1 or bounce is chosen; for 30 frames selected 0..29 in regular
                    // loop, the current engine state is saved directly.
                    if (mTrimSeekBar.getSelectionStartFrame() != 0
                          || mTrimSeekBar.getSelectionEndFrame() != (mFrameNum - 1)
                          || mIsBounce) {
                        mEngine.restartEngine();
                        mEngine.setBaseIndex(mTrimSeekBar.getSelectionStartFrame());
                        mEngine.addImages(mTrimSeekBar.getSelectionStartFrame(),
                                          mTrimSeekBar.getSelectionEndFrame());
                        // After a rebuild the painted mask is pushed to the engine again.
                        mDisplay.updateMaskToEngine();
                    }

                    // Checks storage only when the free-byte count has been refreshed; on shortage
                    // it shows a toast, finalizes and finishes without saving.
                    if (MediaVolumesHolder.isFreeBytesUpdated &&
                            !StorageUtils.isFreeBytesSufficientWithFallback(ShotType.CINEMA_GRAPH)) {
                        CameraApp.sInstance.postRunnable(() ->
                                Util.toastOnUiThread(R.string.not_enough_storage));
                        mEngine.finalizeEngine();
                        finish();
                        return;
                    }

                    // The debug setting also writes the intermediate frames through the engine.
                    if ((Boolean) SettingsManager.get(
                            SettingsManager.CINEMAGRAPH_DEBUG).mValue) {
                        mEngine.saveDebugFrames();
                    }

                    try {
                        mEngine.createFinalCinemagraph(new CinemagraphEngine.ProcessingCallback() {
                            @Override
                            public void onProcessingComplete(CameraData cameraData, Bundle shotBundle) {
                                // On success the engine is finalized, then a capture record with a
                                // fresh sequence id is built, the launching intent's trigger, key
                                // code and orientation are attached, and the capture is logged to
                                // analytics.
                                mEngine.finalizeEngine();
                                mSaving = false;
                                Activity mActivity = CinemagraphMaskActivity.this;
                                AnalyticsHelper analytics = CameraApp.sInstance.getAnalytics();
                                long seqId = ConfigureCaptureRequestRunnable.getNewCaptureSequenceId();
                                ImageCaptureRecord record =
                                        new ImageCaptureRecord((int) seqId, false, null, ShotType.CINEMA_GRAPH);
                                record.populateCaptureRecord(SettingsManager.getCurrentCameraType(), false);
                                Intent intent = mActivity.getIntent();
                                shotBundle.putParcelable("SEQ_ID", record.mSeqId);
                                shotBundle.putSerializable("CAPTURE_TRIGGER",
                                        intent.getSerializableExtra("CAPTURE_TRIGGER"));
                                shotBundle.putInt("KEY_CODE",
                                        intent.getIntExtra("KEY_CODE", -1));
                                record.mShotBundle = shotBundle;
                                // Orientation falls back to 0 when the launching intent has none.
                                record.mOrientation = intent.getIntExtra("ORIENTATION", 0);
                                record.mMetaData.putLong("ANALYTICS_SEQID", analytics.getSessionSeqId());
                                CapturedImageMediaData capturedMediaData = new CapturedImageMediaData(record);
                                analytics.logPostCapture(capturedMediaData);

                                // The gallery opens only when the result can be shown there and
                                // the activity is still started; a stopped activity just keeps the
                                // saved file.
                                if (LaunchGalleryTask.isGalleryAvailable(cameraData) && mIsActivityRunning) {
                                    SecureMediaIdsManager.getInstance().addMediaId(
                                            cameraData.getUri(), cameraData.getId(), cameraData.getDataType());
                                    LaunchGalleryTask.start(CinemagraphMaskActivity.this, cameraData);
                                }
                            }

                            @Override
                            public void onProcessingFailed() {
                                // Failure clears the saving flag and closes the editor without any
                                // message.
                                mSaving = false;
                                mEngine.finalizeEngine();
                                finish();
                            }
                        }, mIsBounce, mIsVideo);
                    } catch (CinemagraphException e) {
                        Log.e(TAG, "createFinalCinemagraph returned with error: " + e);
                        CameraApp.sInstance.postRunnable(() ->
                                Util.toastOnUiThread(R.string.not_enough_storage));
                        mEngine.finalizeEngine();
                        finish();
                    }
                });
            }
        });
        mSaveButton.setShadowLayer(4f, 2f, 2f, Color.BLACK);
        mSaveButton.setAllCaps(true);
        MarginUtil.setMarginEnd(mSaveButton, rightMargin);

        mRejectButton = findViewById(R.id.cinemagraph_reject_button);
        mRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reject returns from review mode to mask editing.
                showUi();
            }
        });
        MarginUtil.setMarginStart(mRejectButton, rightMargin);

        mClearButton = findViewById(R.id.cinemagraph_clear_all_button);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the painted mask; the view's callback then turns the preview and mask
                // buttons off.
                mDisplay.clearMask();
            }
        });
        MarginUtil.setMarginStart(mClearButton, rightMargin);

        mExitButton = findViewById(R.id.cinemagraph_exit_button);
        mExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit goes through the back handling, so it gets the discard confirmation.
                onBackPressed();
            }
        });
        MarginUtil.setMarginStart(mExitButton, rightMargin);

        mVideoBar = (LinearLayout) findViewById(R.id.cinemagraph_video_bar);
        mTrimSeekBar = (TrimSeekBar) findViewById(R.id.cinemagraph_trim_seekbar);
        // The seek bar reports frame ticks, timeline edits and trim gestures back to this
        // activity.
        mTrimSeekBar.setOnFrameUpdateCallback(this);
        mTrimSeekBar.setFrameInterval(mPreviewInterval);
        mTrimSeekBar.setFrameCount(mFrameNum);
        mTrimSeekBar.setOnTimelineEditCallback(this);
        mTrimSeekBar.setOnTrimCallback(this);
        MarginUtil.setMarginStart(mTrimSeekBar, rightMargin);
        MarginUtil.setMarginEnd(mTrimSeekBar, rightMargin);

        mSaveFormatBar = (LinearLayout) findViewById(R.id.cinemagraph_save_format_bar);
        RadioGroup rg = findViewById(R.id.cinemagraph_save_format_radio_group);
        // File format setting: 1 is video, 0 is GIF
        if ((Integer) SettingsManager.get(
                SettingsManager.CINEMAGRAPH_FILE_FORMAT).mValue == 1) {
            mIsVideo = true;
            RadioButton rb = findViewById(R.id.cinemagraph_save_format_mp4);
            rb.setChecked(true);
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores the format only when it actually changed.
                mIsVideo = checkedId == R.id.cinemagraph_save_format_mp4;
                int value = (Integer) SettingsManager.get(SettingsManager.CINEMAGRAPH_FILE_FORMAT).mValue;
                int newValue = mIsVideo ? 1 : 0;
                if (value != newValue) {
                    SettingsManager.set(SettingsManager.CINEMAGRAPH_FILE_FORMAT, Integer.valueOf(newValue));
                }
            }
        });

        // Start with all editing buttons disabled
        setButtonsEnabled(false);
        setMaskButtonsEnabled(false);

        // Tooltips are queued only while some first-run flag is set and only once; addFirst in
        // reverse gives the order draw (0), clear (1), timeline (2), and any with a cleared flag
        // is skipped.
        if (isFirstTime()) {
            if (mTooltipsList.isEmpty()) {
                if ((Boolean) SettingsManager.get(
                        SettingsManager.FIRST_TIME_CAPTURE_CINEMAGRAPH_TIMELINE).mValue) {
                    mTooltipsList.addFirst(new DrawTooltipWindow(this, 2));
                }
                if ((Boolean) SettingsManager.get(SettingsManager.FIRST_TIME_CAPTURE_CINEMAGRAPH_CLEAR).mValue) {
                    mTooltipsList.addFirst(new DrawTooltipWindow(this, 1));
                }
                if ((Boolean) SettingsManager.get(SettingsManager.FIRST_TIME_CAPTURE_CINEMAGRAPH_DRAW).mValue) {
                    mTooltipsList.addFirst(new DrawTooltipWindow(this, 0));
                }
            }
        }

        // The callback's drmSession runnable is removed from the UI handler in cleanup.
        mDrawMaskCallback = new DrawMaskCallback(this);
        mDisplay.setDrawMaskCallback(mDrawMaskCallback);
        // The handler is created after start(), because the thread's looper exists only once it
        // runs.
        mCinemagraphThread = new HandlerThread("cinemagraphPreviewThread");
        mCinemagraphThread.start();
        mCinemagraphHandler = new Handler(mCinemagraphThread.getLooper());
        mCinemagraphHandler.post(() -> {
            // Restore the engine's original mask into the drawable view
            synchronized (mDisplay) {
                // One byte per pixel, so 1920x1080 needs 2,073,600 bytes; it is read from the
                // engine only once and kept on the view for later restores.
                if (mDisplay.mOriginalMaskBytes == null) {
                    mDisplay.mOriginalMaskBytes = new byte[mDisplay.mHeight * mDisplay.mWidth];
                    mDisplay.mEngine.getMask(mDisplay.mOriginalMaskBytes);
                }
                mDisplay.clearMask();
                mDisplay.drawMaskFromBits(mDisplay.mOriginalMaskBytes);
                // Preview and mask buttons are enabled only when the restored mask has content,
                // and this is posted to the UI thread because this task runs on the worker.
                if (!mDisplay.isEmptyMask()) {
                    DrawableMaskSurfaceView.DrawMaskCallback drawMaskCallback = mDisplay.mDrawMaskCallback;
                    if (drawMaskCallback != null) {
                        // The view stores the callback as its interface type, so it is cast back
                        // to reach the activity through its format field.
                        DrawMaskCallback holder = (DrawMaskCallback) drawMaskCallback;
                        CinemagraphMaskActivity activity = (CinemagraphMaskActivity) holder.format;
                        activity.mUiHandler.post(() -> {
                            activity.mPreviewButton.setEnabled(true);
                            activity.mPreviewButton.setAlpha(1.0f);
                            activity.setMaskButtonsEnabled(true);
                        });
                    }
                }
                // Always pushes the restored mask to the engine, even when it is empty.
                mDisplay.updateMaskToEngine();
            }
        });
        // Registers for system back events; onDestroy unregisters it.
        OnBackInvokedCallbackHelper.OnBackInvokedCallbackHolder.holder.registerCallback(this, this);
    }

    @Override
    public void onDestroy() {
        // Releases bitmaps, the worker thread and possibly the engine before the back callback is
        // unregistered.
        cleanup();
        OnBackInvokedCallbackHelper.OnBackInvokedCallbackHolder.holder.unRegisterCallback(this, this);
        super.onDestroy();
    }

    @Override
    public void onBackInvoked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing in multi-window mode, where only the placeholder view is shown.
        if (isInMultiWindowMode()) {
            return;
        }
        if (!mIsDrawErasingMode) {
            showUi();
            return;
        }
        DialogInterface.OnClickListener dialogClickListener =
            (DialogInterface dialog, int which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mIsDiscarded = true;
                stopPreview();
                mEngine.finalizeEngine();
                finish();
                super.onBackPressed();
            } else {
                dialog.dismiss();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.cinemagraph_exit_dialog_summary)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.cancel, dialogClickListener);
        AlertDialog dialog = builder.create();
        // The dialog is shown non-focusable, given the activity's system UI flags and only then
        // made focusable, so it appears without showing the system bars.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(
              getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The editor may appear over the lock screen.
        setShowWhenLocked(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Starts the feature limiter and listens for changes; onStop reverses both.
        FeatureLimiter.start();
        FeatureLimiter.registerListener(this);

        // Applies the current multi-window layout, which also starts playback when not in
        // multi-window and not yet saving.
        updateUiForMultiWindowMode(isInMultiWindowMode());
        // Set last, so focus and gallery checks see the activity as running only once start-up is
        // complete.
        mIsActivityRunning = true;
    }

    @Override
    protected void onStop() {
        // Removes the listener added by hideSystemUi, so a stopped activity stops re-applying the
        // low-profile flag.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        stopPreview();

        FeatureLimiter.unregisterListener(this);
        FeatureLimiter.stop();
        hideTooltips();
        super.onStop();
        mIsActivityRunning = false;
        // Once a save has completed (done and no longer saving), stopping the activity also tears
        // it down; while the save is still running it is left alive.
        if (mEditDone && !mSaving) {
            cleanup();
            finish();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        updateUiForMultiWindowMode(isInMultiWindowMode);
    }

    /**
     * Multi-window mode swaps the editor for a placeholder view, drops the window background and
     * hides tooltips.
     */
    private void updateUiForMultiWindowMode(boolean isInMultiWindowMode) {
        if (isInMultiWindowMode) {
            mMainLayout.setVisibility(View.GONE);
            mMultiWindowView.setVisibility(View.VISIBLE);
            getWindow().setBackgroundDrawable(null);
            hideTooltips();
        } else {
            mMainLayout.setVisibility(View.VISIBLE);
            mMultiWindowView.setVisibility(View.GONE);
            getWindow().setBackgroundDrawableResource(R.drawable.window_bg);
            // Playback is restarted only before saving begins.
            if (!mEditDone) {
                startPreview();
            }
        }
    }

    /**
     * Requests low-profile system UI, and any later visibility change posts this method again so
     * the flag keeps being re-applied.
     */
    void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        decorView.setOnSystemUiVisibilityChangeListener(
              visibility -> mUiHandler.post(this::hideSystemUi));
    }

    /**
     * Ignored while already playing; pending frame tasks are dropped and the loading spinner
     * shown, then the first call loads thumbnails on the worker, and later calls resume seek bar
     * playback.
     */
    private void startPreview() {
        if (mTrimSeekBar.isPlaying()) {
            return;
        }
        mCinemagraphHandler.removeCallbacksAndMessages(mCancellableTaskToken);
        if (mSpinner.getVisibility() != View.VISIBLE || mSpinnerText.getVisibility() != View.VISIBLE) {
            mSpinner.setVisibility(View.VISIBLE);
            mSpinnerText.setText(R.string.cinemagraph_loading);
            mSpinnerText.setVisibility(View.VISIBLE);
        }
        if (!mTrimSeekBar.hasThumbnails()) {
            mCinemagraphHandler.post(new LoadSeekBarThumbnails());
        } else {
            mTrimSeekBar.play();
        }
    }

    /**
     * Stops the seek bar and drops pending frame and timeline tasks; the restore and thumbnail
     * tasks are posted without the token and stay queued.
     */
    private void stopPreview() {
        mTrimSeekBar.stop();
        mCinemagraphHandler.removeCallbacksAndMessages(mCancellableTaskToken);
    }

    /**
     * Null check because the views are looked up only in onCreate.
     */
    private void updateLoopButton() {
        if (mLoopIcon != null && mLoopText != null) {
            mLoopIcon.setImageResource(
                mIsBounce ? R.drawable.ic_cine_loop_bounce : R.drawable.ic_cine_loop_reg);
            mLoopText.setText(
                mIsBounce ? R.string.cinemagraph_bounce_loop : R.string.cinemagraph_regular_loop);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus while started, the system UI is hidden again, and the head tooltip is
        // shown unless in multi-window mode.
        if (hasFocus && mIsActivityRunning) {
            hideSystemUi();
            if (!isInMultiWindowMode()) {
                showTooltips();
            }
        }
    }

    @Override
    public void onChange() {
        // Only the battery saver limit closes the editor; other limiter changes are ignored.
        if (FeatureLimiter.isHandlerLimited("BatterySaverHandler")) {
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST,
                    Integer.valueOf(R.string.cinemagraph_battery_saver_toast));
            mEngine.finalizeEngine();
            finish();
        }
    }

    /**
     * Runs under mLockBitmapPreview so a frame render on the worker, which takes the same lock,
     * can't draw into mBitmapPreview while it is being recycled. It is called from both onStop and
     * onDestroy and null-checks what it frees.
     */
    private void cleanup() {
        synchronized (mLockBitmapPreview) {
            if (mBitmapPreview != null) {
                mBitmapPreview.recycle();
                mBitmapPreview = null;
            }
            if (mSelectedBitmap != null && !mSelectedBitmap.isRecycled()) {
                mSelectedBitmap.recycle();
                mSelectedBitmap = null;
            }
            if (mCinemagraphHandler != null) {
                mCinemagraphHandler.removeCallbacksAndMessages(null);
            }
            if (mCinemagraphThread != null) {
                // quitSafely lets messages already due run before the worker thread exits.
                mCinemagraphThread.quitSafely();
            }
            if (mTrimSeekBar != null) {
                mTrimSeekBar.release();
            }
            // The engine is kept across configuration changes and not finalized again after a
            // discard.
            if (!isChangingConfigurations() && !mIsDiscarded) {
                mEngine.finalizeEngine();
            }
            MediaVolumesHolder.unregisterClient(this);
            if (mDrawMaskCallback != null) {
                mUiHandler.removeCallbacks((Runnable) mDrawMaskCallback.drmSession);
            }
        }
    }

    /**
     * Only exit, draw and loop are affected, and they are dimmed to 40% when off; they are enabled
     * once the thumbnails load.
     */
    private void setButtonsEnabled(boolean enabled) {
        float alpha = (enabled) ? 1f : 0.4f;
        mExitButton.setClickable(enabled);
        mDrawButton.setClickable(enabled);
        mLoopButton.setClickable(enabled);
        mExitButton.setAlpha(alpha);
        mDrawButton.setAlpha(alpha);
        mLoopButton.setAlpha(alpha);
    }

    /**
     * Enabling always applies; disabling applies to a button only when no tooltip is queued, or
     * when the head tooltip is showing and doesn't target that button. With the draw tooltip
     * showing, clearing the mask hides the clear button but leaves erase visible.
     */
    private void setMaskButtonsEnabled(boolean enabled) {
        final int visibility = enabled ? View.VISIBLE : View.INVISIBLE;
        TooltipWindow current = mTooltipsList.peekFirst();
        if (enabled || current == null || (current.tipWindow.isShowing()
              && !current.mTargetViews.contains(mEraseButton))) {
            mEraseButton.setVisibility(visibility);
            mEraseButton.setClickable(enabled);
        }
        if (enabled || current == null || (current.tipWindow.isShowing()
              && !current.mTargetViews.contains(mClearButton))) {
            mClearButton.setVisibility(visibility);
            mClearButton.setClickable(enabled);
        }
    }

    /**
     * Only closes the head tooltip's window; it stays queued, so it can be shown again when focus
     * returns.
     */
    private void hideTooltips() {
        if (isFirstTime()) {
            if (!mTooltipsList.isEmpty()) {
                PopupWindow window = mTooltipsList.getFirst().tipWindow;
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        }
    }

    /**
     * Shows the head tooltip only in edit mode, where the draw button and seek bar are visible.
     */
    private void showTooltips() {
        if (isFirstTime()) {
            if (!mTooltipsList.isEmpty() && mDrawButton.getVisibility() == View.VISIBLE
                  && mTrimSeekBar.getVisibility() == View.VISIBLE) {
                mTooltipsList.getFirst().showToolTip();
            }
        }
    }

    /**
     * Leaves review mode: the editing controls come back, the save controls hide, painting is
     * unlocked and the pending tooltip returns.
     */
    private void showUi() {
        mIsDrawErasingMode = true;
        mPreviewButton.setVisibility(View.VISIBLE);
        mExitButton.setVisibility(View.VISIBLE);
        mEraseButton.setVisibility(View.VISIBLE);
        mDrawButton.setVisibility(View.VISIBLE);
        mClearButton.setVisibility(View.VISIBLE);
        mVideoBar.setVisibility(View.VISIBLE);
        mSaveButton.setVisibility(View.GONE);
        mRejectButton.setVisibility(View.GONE);
        mSaveFormatBar.setVisibility(View.GONE);
        mDisplay.setMaskDrawingEnabled(true);
        showTooltips();
    }

    /**
     * The mask view's callback. The view posts drmSession on the activity's UI handler when the
     * mask becomes empty, and onMaskDrawn when a draw stroke ends.
     */
    public static final class DrawMaskCallback implements DrawableMaskSurfaceView.DrawMaskCallback {
        // The activity whose buttons follow the mask.
        public final CinemagraphMaskActivity format;
        // Mask cleared: with nothing to preview, preview and mask buttons go off (40% like the
        // other disabled buttons).
        public final Runnable drmSession;

        public DrawMaskCallback(CinemagraphMaskActivity activity) {
            format = activity;
            drmSession = () -> {
                activity.mPreviewButton.setEnabled(false);
                activity.mPreviewButton.setAlpha(0.4f);
                activity.setMaskButtonsEnabled(false);
            };
        }

        // A stroke was drawn, so the mask has content: preview and mask buttons come on.
        public final void onMaskDrawn() {
            format.mPreviewButton.setEnabled(true);
            format.mPreviewButton.setAlpha(1.0f);
            format.setMaskButtonsEnabled(true);
        }
    }

    /**
     * Loads one raw input frame for the paused view, cropped to the drawable area.
     */
    private class LoadInputFrameRunnable implements Runnable {
        private final int mFrameIndex;

        LoadInputFrameRunnable(int frameIndex) {
            mFrameIndex = frameIndex;
        }

        @Override
        public void run() {
            if (mDisplay != null) {
                // The engine fills a full-size frame, which is then cropped by the margins; a
                // 1920x1080 frame with margins 96 and 54 gives a 1728x972 crop at (96, 54).
                Bitmap tempBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                mEngine.getInputImage(mFrameIndex, tempBitmap, false /*mRotate*/);
                if (mSelectedBitmap != null && !mSelectedBitmap.isRecycled()) {
                    // The previous still is recycled before its replacement is made.
                    mSelectedBitmap.recycle();
                }
                mSelectedBitmap = Bitmap.createBitmap(tempBitmap,
                                            mDisplay.getmMarginX(),
                                            mDisplay.getmMarginY(),
                                            mDisplay.getOffsetWidth(),
                                            mDisplay.getOffsetheight());
                mDisplay.mPreviewBitmap = mSelectedBitmap;
                mDisplay.updatePreviewFrame();
                // The full-size frame is recycled once the crop has been made.
                tempBitmap.recycle();
            }
        }
    }

    /**
     * Applies a timeline edit: the engine restarts with the new start as base, takes frames
     * start..end, gets the mask again and playback resumes unless in multi-window mode.
     */
    private class EditTimelineRunnable implements Runnable {
        private final int mEndIndex;
        private final int mStartIndex;

        EditTimelineRunnable(int start, int end) {
            mStartIndex = start;
            mEndIndex = end;
        }

        @Override
        public void run() {
            mEngine.restartEngine();
            mEngine.setBaseIndex(mStartIndex);
            mEngine.addImages(mStartIndex, mEndIndex);
            mDisplay.updateMaskToEngine();

            if (!isInMultiWindowMode()) {
                startPreview();
            }
        }
    }

    /**
     * Builds up to seven evenly spaced thumbnails on the worker; with 20 frames the step is 20/7 =
     * 2, giving frames 0, 2, ... 12.
     */
    private class LoadSeekBarThumbnails implements Runnable {
        @Override
        public void run() {
            int frameCnt = Math.min(CINEMAGRAPH_PREVIEW_MAX, mFrameNum);
            int frameIncrement = mFrameNum / frameCnt;
            ArrayList<Bitmap> frames = new ArrayList<>(frameCnt);
            Matrix matrix = new Matrix();
            // Rotation by 90 degrees then quarter scale turns a 1920x1080 frame into a 270x480
            // thumbnail.
            matrix.preRotate(90);
            matrix.postScale(0.25f, 0.25f);

            for (int i = 0; i < frameCnt; ++i) {
                // Clamps each index into 0..mFrameNum-1.
                int index = Math.min(mFrameNum - 1, Math.max(0, i * frameIncrement));
                Bitmap tempBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                mEngine.getInputImage(index, tempBitmap, false /*mRotate*/);
                Bitmap thumb = Bitmap.createBitmap(tempBitmap, 0 /*x*/, 0 /*y*/, mWidth, mHeight,
                                            matrix, false /*filter*/);
                tempBitmap.recycle();
                frames.add(thumb);
            }
            // Thumbnails and the re-enabled buttons are applied on the UI thread.
            runOnUiThread(() -> {
                mTrimSeekBar.setThumbnails(frames);
                setButtonsEnabled(true);
            });
        }
    }

    @Override
    public void onFrameUpdate(int frameIndex, boolean paused) {
        if (mCinemagraphHandler == null) {
            return;
        }
        mCinemagraphHandler.removeCallbacksAndMessages(mCancellableTaskToken);
        if (paused) {
            // While paused the raw input frame is shown, so the user paints over an unprocessed
            // image.
            mCinemagraphHandler.postDelayed(new LoadInputFrameRunnable(frameIndex),
                    mCancellableTaskToken, 0);
        } else {
            // While playing, the composite frame is rendered relative to the selection start;
            // timeline frame 12 with a selection starting at 5 renders engine frame 7.
            mCinemagraphHandler.postDelayed(() -> {
                long start = System.currentTimeMillis();
                synchronized (mLockBitmapPreview) {
                    if (mBitmapPreview != null && mDisplay != null) {
                        mEngine.createSingleFrame(mBitmapPreview,
                                frameIndex - mTrimSeekBar.getSelectionStartFrame());
                        mDisplay.mPreviewBitmap = mBitmapPreview;
                        boolean frameUpdated = mDisplay.updatePreviewFrame();
                        // The measured render time goes back to the seek bar.
                        mTrimSeekBar.updateDrawDuration(System.currentTimeMillis() - start);
                        // The loading spinner hides after the first frame that is actually drawn
                        // during playback.
                        if (frameUpdated && mSpinner.getVisibility() == View.VISIBLE
                              && mTrimSeekBar.isPlaying()) {
                            runOnUiThread(() -> {
                                mSpinner.setVisibility(View.GONE);
                                mSpinnerText.setVisibility(View.GONE);
                            });
                        }
                    }
                }
            }, mCancellableTaskToken, 0);
        }
    }

    @Override
    public void onTimelineEdited(int startIndex, int endIndex) {
        if (mCinemagraphHandler == null) {
            return;
        }
        stopPreview();
        runOnUiThread(() -> {
            mSpinner.setVisibility(View.VISIBLE);
            mSpinnerText.setText(R.string.cinemagraph_loading);
            mSpinnerText.setVisibility(View.VISIBLE);
        });
        mCinemagraphHandler.postDelayed(new EditTimelineRunnable(startIndex, endIndex),
                mCancellableTaskToken, 0);
    }

    @Override
    public void onTrim(boolean pause) {
        if (mDisplay.mIsMaskDrawingEnabled && pause) {
            mDisplay.setMaskDrawingEnabled(false);
        } else if (!mDisplay.mIsMaskDrawingEnabled && !pause) {
            mDisplay.setMaskDrawingEnabled(true);
        }
    }

    /**
     * Popup with a text, a dismiss button and an arrow pointing at an on-screen target;
     * mTargetViews lists the buttons it points at, which setMaskButtonsEnabled keeps visible.
     */
    public abstract class TooltipWindow {
        final PopupWindow tipWindow;
        final View contentView;
        final ImageView mImageArrow;
        private final CinemagraphMaskActivity ctx;
        final List<View> mTargetViews;

        TooltipWindow(CinemagraphMaskActivity context, String text, View[] targetViews) {
            ctx = context;
            tipWindow = new PopupWindow(context);
            contentView = View.inflate(context, R.layout.tooltip_layout, null /*root*/);
            mImageArrow = (ImageView) contentView.findViewById(R.id.tooltip_nav_up);
            TextView tv = contentView.findViewById(R.id.tooltip_text);
            tv.setText(text);
            // The label depends on the queue at construction, and tooltips are built before they
            // are queued in reverse order: the timeline tooltip, built first into an empty queue,
            // reads "got it", while clear and draw read "next".
            String nextString =
                    getResources().getString(
                              mTooltipsList.iterator().hasNext() ? R.string.help_next
                                                                 : R.string.dialog_got_it);
            TextView button = (TextView) contentView.findViewById(R.id.dismiss);
            button.setText(nextString.toUpperCase(Locale.getDefault()));
            button.setOnClickListener(v -> dismissTooltip());
            mTargetViews = Arrays.asList(targetViews);
        }

        /**
         * Closes this tooltip if showing, removes the queue head, stores false for its first-run
         * flag and then shows whatever is now first.
         */
        public void dismissTooltip() {
            if (tipWindow != null && tipWindow.isShowing()) {
                tipWindow.dismiss();
                if (!mTooltipsList.isEmpty()) {
                    mTooltipsList.removeFirst();
                }
                SettingsManager.Key firstTimeSetting = null;
                if (this instanceof DrawTooltipWindow) {
                    switch (((DrawTooltipWindow) this).mId) {
                        case 0:
                            firstTimeSetting = SettingsManager.FIRST_TIME_CAPTURE_CINEMAGRAPH_DRAW;
                            break;
                        case 1:
                            firstTimeSetting = SettingsManager.FIRST_TIME_CAPTURE_CINEMAGRAPH_CLEAR;
                            break;
                        case 2:
                        default:
                            firstTimeSetting = SettingsManager.FIRST_TIME_CAPTURE_CINEMAGRAPH_TIMELINE;
                            break;
                    }
                }
                if (firstTimeSetting != null) {
                    SettingsManager.set(firstTimeSetting, Boolean.FALSE);
                }
            }
            // Shows the next tooltip even when this one wasn't showing.
            if (mTooltipsList.iterator().hasNext()) {
                mTooltipsList.getFirst().showToolTip();
            }
        }

        protected void showToolTip() {
            final DisplayMetrics metrics = DisplayMetricsHelper.getDisplayMetrics(ctx);
            Rect location;
            // Picks the on-screen anchor: id 0 spans from the draw button's top-left to the erase
            // button's bottom-right, id 1 is the clear button and the rest the seek bar.
            if (this instanceof DrawTooltipWindow) {
                switch (((DrawTooltipWindow) this).mId) {
                    case 0:
                        int[] drawButtonLoc = new int[2];
                        int[] eraseButtonLoc = new int[2];
                        mDrawButton.getLocationOnScreen(drawButtonLoc);
                        mEraseButton.getLocationOnScreen(eraseButtonLoc);
                        int left = drawButtonLoc[0];
                        int top = drawButtonLoc[1];
                        int right = eraseButtonLoc[0] + mEraseButton.getWidth();
                        int bottom = eraseButtonLoc[1] + mEraseButton.getHeight();
                        location = new Rect(left, top, right, bottom);
                        break;
                    case 1:
                        int[] clearButtonLoc = new int[2];
                        mClearButton.getLocationOnScreen(clearButtonLoc);
                        location = new Rect(clearButtonLoc[0], clearButtonLoc[1],
                                            clearButtonLoc[0] + mClearButton.getWidth(),
                                            clearButtonLoc[1] + mClearButton.getHeight());
                        break;
                    case 2:
                    default:
                        int[] barLoc = new int[2];
                        mTrimSeekBar.getLocationOnScreen(barLoc);
                        location = new Rect(barLoc[0], barLoc[1],
                                            barLoc[0] + mTrimSeekBar.getWidth(),
                                            barLoc[1] + mTrimSeekBar.getHeight());
                        break;
                }
            } else {
                location = new Rect();
            }
            tipWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            tipWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            tipWindow.setOutsideTouchable(false);
            tipWindow.setTouchable(true);
            tipWindow.setFocusable(false);
            tipWindow.setBackgroundDrawable(new BitmapDrawable());
            tipWindow.setContentView(contentView);
            // Measured with unspecified specs to get its natural size before it is placed.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int offset = contentView.getMeasuredHeight();
            int w = contentView.getMeasuredWidth();

            // Minimum distance between the tooltip and the screen edges
            int arrowMargin = 24;

            // Centers over the anchor and clamps to 24 pixels from each edge: with anchor center
            // 1000, width 400 and a 1080-pixel screen, x = 800, but 800+400+24 > 1080, so x = 656.
            int x = location.centerX() - w / 2;
            x = Math.max(arrowMargin, x);
            if (x + w + arrowMargin > metrics.widthPixels) {
                x = metrics.widthPixels - w - arrowMargin;
            }
            final int fx = x;
            // The popup sits directly above the anchor: its top is the anchor's top minus its
            // measured height.
            final int fy = location.top - offset;
            // Posted through the draw button's queue so the popup is shown on the UI thread once
            // that view is attached.
            mDrawButton.post(() -> {
                tipWindow.showAtLocation(mDrawButton, Gravity.NO_GRAVITY, fx, fy);
            });

            int mImageArrowWidth = mImageArrow.getMeasuredWidth();
            int mImageArrowHeight = mImageArrow.getMeasuredHeight();
            final LinearLayout.LayoutParams arrowParams =
                    new LinearLayout.LayoutParams(mImageArrowWidth, mImageArrowHeight);
            arrowParams.gravity = Gravity.NO_GRAVITY;
            // Shifts the arrow under the anchor's center relative to the popup's left edge: center
            // 1000 with x 656 gives a left margin of 320.
            arrowParams.setMargins(location.centerX() - fx - arrowMargin, 0, 0, 0);
            mImageArrow.setLayoutParams(arrowParams);
        }
    }

    /**
     * Unknown ids fall back to the edit tooltip's text.
     */
    private static String tooltipText(CinemagraphMaskActivity ctx, int id) {
        switch (id) {
            case 1:
                return ctx.getResources().getString(R.string.tooltip_cinema_clear);
            case 2:
                return ctx.getResources().getString(R.string.tooltip_cinema_timeline);
            case 0:
            default:
                return ctx.getResources().getString(R.string.tooltip_cinema_edit);
        }
    }

    /**
     * The timeline tooltip targets no buttons, so while it shows, disabling hides both erase and
     * clear.
     */
    private static View[] tooltipViews(CinemagraphMaskActivity ctx, int id) {
        switch (id) {
            case 1:
                return new View[]{ctx.mClearButton};
            case 2:
                return new View[0];
            case 0:
            default:
                return new View[]{ctx.mDrawButton, ctx.mEraseButton};
        }
    }

    /**
     * Tooltip tied to one id (0 draw/erase, 1 clear, 2 timeline); showing forces its target button
     * visible even on an empty mask, and dismissing sets that button's visibility from the mask
     * again.
     */
    class DrawTooltipWindow extends TooltipWindow {
        private final int mId;

        DrawTooltipWindow(CinemagraphMaskActivity context, int id) {
            super(context, tooltipText(context, id), tooltipViews(context, id));
            mId = id;
        }

        @Override
        protected void showToolTip() {
            switch (mId) {
                case 0:
                    super.showToolTip();
                    mEraseButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    super.showToolTip();
                    mClearButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                default:
                    super.showToolTip();
                    break;
            }
        }

        @Override
        public void dismissTooltip() {
            switch (mId) {
                case 0:
                    super.dismissTooltip();
                    mEraseButton.setVisibility(
                            mDisplay.isEmptyMask() ? View.INVISIBLE : View.VISIBLE);
                    break;
                case 1:
                    super.dismissTooltip();
                    mClearButton.setVisibility(
                            mDisplay.isEmptyMask() ? View.INVISIBLE : View.VISIBLE);
                    break;
                case 2:
                default:
                    super.dismissTooltip();
                    break;
            }
        }
    }

    /**
     * Launch requests through ActivityStarter are handed to the gallery launcher.
     */
    @Override
    public void startActivity(final Util.ActivityLaunchRequestInfo thumbnailReviewReq) {
        ActivityUtilKt.launchGallery(this, thumbnailReviewReq);
    }
}
