/*
 * Draws and drives the row of lens buttons beside a zoom control: wide, wide 2x, tele extra, tele,
 * ultra wide, macro and up to four portrait focal toggles, over a rounded background. It registers
 * as a ZoomModel listener and takes each segment's start zoom from the model. It builds only the
 * toggles whose feature is present or whose start zoom is nonzero, and when the model reports a
 * zoom change from idle it selects that segment's toggle and writes the ratio text.
 * updateToggleState sets visibility, label style, background shape and positions; loadTexture must
 * run first, since it creates the background and the wide toggle that most methods use without a
 * null check. Touches are offered to the toggles in turn, drags go to a DragScrollCallback, and
 * long presses show or hide the zoom slider through the BooleanAttribute's BaseZoomComponent.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.icu.text.NumberFormat;
import android.opengl.Matrix;
import android.os.Bundle;
import android.util.Size;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.VideoFormat;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.BannerPromptComponent;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.ui.widgets.ColorToolbox;
import com.motorola.camera.ui.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.widgets.gl.BaseZoomComponent;
import com.motorola.camera.ui.widgets.gl.BooleanAttribute;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.ZoomEntity;
import com.motorola.camera.ui.widgets.gl.ZoomModel;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.utility.PortraitLensUtil;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.utility.ZoomSegment;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class ZoomToggleTexture extends Texture implements ZoomModel.Listener {
    /**
     * Created in loadTexture. Its base alpha is 0.4, or 0.2 on the arc UI, and setAlpha scales
     * from that base.
     */
    public SmoothRectangleTexture mBackgroundTex;
    /**
     * When false, onUiEvent sends no events to the toggles but still passes an up action to each
     * toggle's handleTouchUp.
     */
    public boolean mClickable;
    public final float mDensity;
    public final DragScrollCallback mDragScroll;
    /**
     * True between loadTexture and unloadTexture. initZoomValue rewrites toggle text only while it
     * is set, because before the first load the toggle fields are null.
     */
    public boolean mLoaded;
    public MacroToggleTexture mMacroToggle;
    /**
     * Start zoom of each segment as read from the ZoomModel by initZoomValue. A zero tele, ultra
     * wide or portrait value keeps loadTexture from creating that toggle.
     */
    public float mMain2XZoomValue;
    public boolean mVideoRecording;
    public LensToggleTexture mWide2XToggle;
    public LensToggleTexture mWideToggle;
    public float mWideZoomValue;
    /**
     * Latest zoom ratio from onZoomChanged, which the toggles' touch down checks compare by exact
     * equality. The constructor seeds it with the wide start zoom cut to one decimal.
     */
    public float mCurrentValueX;
    /**
     * Shared by every toggle for touch down, touch up and tap, and by onLongPress; each toggle
     * tests it for null before use.
     */
    public final BooleanAttribute mCallback;
    /**
     * The zoom component's listener; drags on the row are passed to it. Null when the row was
     * built with a BooleanAttribute only.
     */
    public TouchListener mTouchListener;

    /**
     * The zoom component's listener for touches on the toggle row.
     */
    public interface TouchListener extends IZoomSliderBar.TouchListener {
    }
    /**
     * Read once at construction. It flips the drag direction, the end slop positions and the step
     * between toggles.
     */
    public final boolean mRtl;
    public final iGlComponent mGlComponent;
    public final AnimationTracker mAnimationTracker;
    public LensToggleTexture mTeleToggle;
    public LensToggleTexture mTeleExtraToggle;
    public LensToggleTexture mUWideToggle;
    /**
     * Source of segment start zooms, enabled and limited state and the active segment map; this
     * row adds itself to its listeners.
     */
    public final ZoomModel mZoomModel;
    /**
     * The last ratio text with suffix made by getValueX; unloadTexture clears it.
     */
    public String mValueX;
    /**
     * The camera the zoom model reports as current. updateToggleState refreshes it, and every
     * callback call sends it.
     */
    public CameraType mCameraType;
    public float mTeleZoomValue;
    public float mTeleExtraZoomValue;
    public float mUwZoomValue;
    public PortraitToggleTexture mPortraitOriginalToggle;
    public float mPortraitOriginalZoomValue;
    public PortraitToggleTexture mPortraitWideToggle;
    public float mPortraitWideZoomValue;
    public PortraitToggleTexture mPortraitStandardToggle;
    public float mPortraitStandardZoomValue;
    public PortraitToggleTexture mPortraitCloseUpToggle;
    public float mPortraitCloseUpZoomValue;
    /**
     * Raw list of the toggles in creation order: wide, wide 2x, tele extra, tele, ultra wide,
     * macro, then portraits. loadTexture rebuilds it, and it serves bulk work such as cancelling
     * touches, pre-drawing, rotation and layout width; drawing and event routing use the toggle
     * fields instead.
     */
    public final ArrayList mToggleTextureList = new ArrayList();

    /**
     * The zoom component's form: the toggles report to a BooleanAttribute of that component
     * (iGlComponent must be a BaseZoomComponent), and drags on the row go to the listener.
     */
    public ZoomToggleTexture(iRenderer iRenderer, iGlComponent iGlComponent, TouchListener touchListener, ZoomModel zoomModel) {
        this(iRenderer, iGlComponent, new BooleanAttribute((BaseZoomComponent) iGlComponent), zoomModel);
        this.mTouchListener = touchListener;
    }

    /**
     * Adds itself to the zoom model's listeners at once, and needs the renderer to be a
     * SurfaceTextureRenderer to read the density. initZoomValue runs before any toggle exists, so
     * mLoaded is still false and no text is touched. The starting current zoom is the wide start
     * zoom truncated to one decimal: 1.0 stays 1.0, and 0.67 becomes 6.7, cut to 6, then 0.6.
     */
    public ZoomToggleTexture(iRenderer iRenderer, iGlComponent iGlComponent, BooleanAttribute booleanAttribute, ZoomModel zoomModel) {
        super(iRenderer);
        this.mDragScroll = new DragScrollCallback(5, this);
        this.mGlComponent = iGlComponent;
        this.mCallback = booleanAttribute;
        this.mZoomModel = zoomModel;
        zoomModel.mListeners.add(this);
        this.mCameraType = zoomModel.mCurrentCameraType;
        this.mDensity = ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity();
        this.mAnimationTracker = new AnimationTracker();
        initZoomValue();
        this.mCurrentValueX = ((float) ((int) (this.mWideZoomValue * 10.0f))) / 10.0f;
        this.mRtl = CameraApp.sInstance.isRtlLayout();
    }

    /**
     * Selection and the text or image switch are posted to the GL thread. They are skipped for a
     * null toggle, meaning a segment whose toggle was never built, and while the row is hidden.
     */
    public final void onToggleSelected(final ToggleTexture toggleTexture) {
        ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new Runnable() {
            @Override
            public final void run() {
                if (toggleTexture != null && ZoomToggleTexture.this.isVisible()) {
                    toggleTexture.onSelected(true);
                    // Passing 1 forces the selected toggle to show its value text, not its image;
                    // portrait toggles have no text, so they pass 2 to show their image.
                    ZoomToggleTexture.this.updateToggleTexVisibleType(toggleTexture instanceof PortraitToggleTexture ? 2 : 1);
                }
            }
        });
    }

    /**
     * Adds ratio text to the selection. The text runnable is queued after the selection runnable
     * and, unlike it, runs even while the row is hidden; mFixedText keeps the same text the value
     * texture shows.
     */
    public final void onToggleSelected(final ToggleTexture toggleTexture, final String str) {
        onToggleSelected(toggleTexture);
        ((SurfaceTextureRenderer) this.mRenderer).runOnGlThread(new Runnable() {
            @Override
            public final void run() {
                if (toggleTexture != null) {
                    toggleTexture.mValueTex.setText(str);
                    toggleTexture.mFixedText = str;
                }
            }
        });
    }

    /**
     * Maps a portrait focal segment to its start zoom field; the thrown error covers an enum
     * constant this switch does not list.
     */
    final float getPortraitZoomValue(PortraitLensUtil.FocalSegment focalSegment) {
        switch (focalSegment) {
            case ORIGINAL:
                return this.mPortraitOriginalZoomValue;
            case WIDE:
                return this.mPortraitWideZoomValue;
            case STANDARD:
                return this.mPortraitStandardZoomValue;
            case CLOSE_UP:
                return this.mPortraitCloseUpZoomValue;
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    // lensType 2 is the tele lens, otherwise the ultra wide lens
    final void showZoomLimitedHint(int lensType) {
        // While video records, only a toast is posted, with video format or high resolution
        // wording chosen by the current mode; otherwise a banner offers to re-enable the lens.
        if (!this.mVideoRecording) {
            Resources resources = CameraApp.sInstance.getResources();
            String title = resources.getString(lensType == 2 ? R.string.zoom_conflict_title_lens_tele
                    : R.string.zoom_conflict_title_lens_ultra_wide);
            // The message is chosen by whether a video type mode is current, the same test
            // reenableLimitedLens uses to decide what it reverts.
            String message = resources.getString(SettingsHelper.isCurrentVideoTypeMode()
                    ? R.string.zoom_conflict_text_revert_to_30_fps
                    : R.string.zoom_conflict_text_revert_to_recommended_resolution);
            int iconId = lensType == 2 ? R.drawable.ic_lens_telephoto : R.drawable.ic_lens_ultra_wide;
            Drawable drawable = ContextCompat.getDrawable(CameraApp.sInstance, iconId);
            BannerPromptComponent.BannerData bannerData = new BannerPromptComponent.BannerData();
            bannerData.titleText = title;
            bannerData.messageText = message;
            bannerData.drawable = drawable;
            String positiveText = resources.getString(R.string.zoom_conflict_reenable_lens);
            // The positive button runs reenableLimitedLens with the banner, which dismisses it
            // when done; the negative button only dismisses.
            bannerData.positiveCallback = component -> reenableLimitedLens(component);
            bannerData.positiveButtonText = positiveText;
            String negativeText = resources.getString(R.string.update_button_dismiss);
            bannerData.negativeCallback = component -> component.dismiss();
            bannerData.negativeButtonText = negativeText;
            Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_BANNER_PROMPT, bannerData);
        } else {
            int toastId = SettingsHelper.isCurrentVideoTypeMode() ? R.string.toast_video_format_not_available
                    : R.string.toast_high_resolution_not_available;
            ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(toastId);
            builder.mLandscapeAlignCenter = false;
            Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_TOAST, builder.build());
        }
    }

    // Reverts the settings that limit the lens and asks the control panel to refresh
    private void reenableLimitedLens(BannerPromptComponent component) {
        // On the back macro camera in a video mode, this writes a full HD default frame rate
        // format for the zoom blending camera, or for the main camera when there is none. It syncs
        // that format, rebuilds the zoom model and returns early without the control panel update.
        // In photo mode on macro it writes the main camera's binning picture size and then goes on
        // to the shared part below.
        if (SettingsManager.isCurrentBackMacroCamera()) {
            if (SettingsHelper.isCurrentVideoTypeMode()) {
                Setting setting = SettingsManager.get(SettingsManager.VIDEO_SIZE);
                VideoFormat videoFormat = new VideoFormat(VideoFormat.FHD, VideoFormat.FPS_DEFAULT, false);
                CameraType cameraType;
                if (SettingsManager.hasBackZoomBlendingCamera()) {
                    cameraType = CameraType.ZOOM_BLENDING;
                } else {
                    cameraType = CameraType.BACK_MAIN;
                }
                videoFormat.mIsHevcSupported = SettingsHelper.isHevcSupported(videoFormat, cameraType);
                setting.mPersistBehavior.performWrite(cameraType, setting, videoFormat);
                SettingsManager.syncVideoFormat(setting, cameraType, videoFormat);
                // Rebuilding the model recomputes segment state for the current camera before the
                // toggles are restored.
                this.mZoomModel.setupZoomModel(SettingsManager.getCurrentCameraType());
                ConcurrentHashMap zoomEntityMap = this.mZoomModel.mZoomEntityMap;
                // setAlpha and updateToggleState cap limited toggles at 0.3; this brings them back
                // to 1.0 and has each entity recompute its limit.
                if (this.mUWideToggle != null) {
                    this.mUWideToggle.setAlpha(1.0f);
                    ZoomEntity zoomEntity = (ZoomEntity) zoomEntityMap.get(ZoomSegment.UW);
                    if (zoomEntity != null) {
                        zoomEntity.refreshZoomLimit();
                    }
                }
                if (this.mTeleToggle != null) {
                    this.mTeleToggle.setAlpha(1.0f);
                    ZoomEntity zoomEntity = (ZoomEntity) zoomEntityMap.get(ZoomSegment.T);
                    if (zoomEntity != null) {
                        zoomEntity.refreshZoomLimit();
                    }
                }
                component.dismiss();
                return;
            }
            Setting setting = SettingsManager.get(SettingsManager.PICTURE_SIZE);
            CameraType cameraType = CameraType.BACK_MAIN;
            Size binningSize = SettingsHelper.getQcfaBinningSize(SettingsManager.getCameraId(cameraType));
            SettingsManager.consistZoomBlendingWithMain(setting, cameraType, binningSize);
            setting.mPersistBehavior.performWrite(cameraType, setting, binningSize);
        }
        // Shared part: video modes set full HD at 30 fps and record the previous resolution, and
        // photo modes set the standard aspect ratio. The bundle names the changed key, the mode
        // and the update type, and goes out through the renderer as a CONTROL_PANEL_UPDATE
        // trigger.
        Bundle bundle = new Bundle();
        boolean isVideoMode = SettingsHelper.isCurrentVideoTypeMode();
        Setting.UpdateType updateType = Setting.UpdateType.PARAM;
        if (isVideoMode) {
            SettingsManager.Key key = SettingsManager.VIDEO_RESOLUTION;
            // Read before the set so the bundle can report the old value.
            Size previousValue = (Size) SettingsManager.get(key).mValue;
            Size size = VideoFormat.FHD;
            SettingsManager.set(key, size);
            SettingsManager.set(SettingsManager.VIDEO_FRAME_RATE, Integer.valueOf(30));
            Setting setting = SettingsManager.get(SettingsManager.VIDEO_SIZE);
            VideoFormat videoFormat = new VideoFormat(size, VideoFormat.FPS_DEFAULT, false);
            CameraType cameraType = CameraType.ZOOM_BLENDING;
            videoFormat.mIsHevcSupported = SettingsHelper.isHevcSupported(videoFormat, cameraType);
            setting.mPersistBehavior.performWrite(cameraType, setting, videoFormat);
            bundle.putString("SETTING", key.mName);
            bundle.putInt("MODE", SettingsHelper.getCurrentMode());
            bundle.putSerializable("SETTING_UPDATE_TYPE", updateType);
            bundle.putString("PREVIOUS_VALUE", previousValue.toString());
        } else {
            SettingsManager.Key key = SettingsManager.ASPECT_RATIO;
            SettingsManager.set(key, PreviewSize.AspectRatio.STANDARD);
            bundle.putString("SETTING", key.mName);
            bundle.putInt("MODE", SettingsHelper.getCurrentMode());
            bundle.putSerializable("SETTING_UPDATE_TYPE", updateType);
        }
        Trigger trigger = new Trigger(Trigger.Event.CONTROL_PANEL_UPDATE, bundle, false);
        ((SurfaceTextureRenderer) this.mRenderer).dispatchEvent(trigger);
        component.dismiss();
    }

    /**
     * Turns a toggle into an image toggle with the given drawable, visible only when its segment
     * is enabled. A null toggle, such as an absent macro or portrait lens, is skipped.
     */
    public static void setupImageZoomToggle(ToggleTexture toggleTexture, ZoomModel zoomModel, ZoomSegment zoomSegment, int i) {
        if (toggleTexture != null) {
            toggleTexture.setVisibility(zoomModel.isZoomEnabled(zoomSegment));
            toggleTexture.setToggleType(2);
            toggleTexture.setXmlResource(i);
        }
    }

    /**
     * Cancels each built toggle's touch. A drag, a long press and the row's own cancel all call
     * it, so no press is left to end as a tap.
     */
    public final void cancelTogglesTouchEvent() {
        Iterator it = this.mToggleTextureList.iterator();
        while (it.hasNext()) {
            Texture texture = (ToggleTexture) it.next();
            if (texture != null) {
                texture.cancelTouch();
            }
        }
    }

    @Override
    public final void cancelTouch() {
        // The row's own touch is cancelled first, then each toggle's.
        super.cancelTouch();
        cancelTogglesTouchEvent();
    }

    @Override
    public final void clearRotation() {
    }

    @Override
    public final PointF getLayoutSize() {
        // The width counts one slot more than the visible toggles: three visible toggles give four
        // toggle sizes times the density, and the height is one size. On the arc UI each size gets
        // 2 more units, the same step updateToggleState uses between toggles.
        float toggleSize = ToggleTexture.TOGGLE_SIZE;
        if (ZoomHelper.isArcZoomUI()) {
            toggleSize += 2.0f;
        }
        float scaledToggleSize = toggleSize * this.mDensity;
        Iterator it = this.mToggleTextureList.iterator();
        int slotCount = 1;
        while (it.hasNext()) {
            Texture texture = (ToggleTexture) it.next();
            if (texture != null && texture.isVisible()) {
                slotCount++;
            }
        }
        return new PointF(slotCount * scaledToggleSize, scaledToggleSize);
    }

    @Override
    public final RectWrapper getRect() {
        PointF layoutSize = getLayoutSize();
        float inset = this.mDensity * 15.0f;
        // A rectangle of the layout size centred on the origin, with y positive at the top, then
        // passed to inset with minus 15 times the density on both axes.
        RectWrapper rect = new RectWrapper((-layoutSize.x) / 2.0f, layoutSize.y / 2.0f, layoutSize.x / 2.0f, (-layoutSize.y) / 2.0f);
        rect.inset(-inset, -inset);
        return rect;
    }

    // Formats a zoom ratio; withSuffix selects the pattern with the ratio suffix and caches it in mValueX
    public final String getValueX(float zoomRatio, boolean withSuffix) {
        // Truncates to hundredths and then tenths, so values round down: 2.0 gives 200 hundredths
        // and 20 tenths, and 0.5 gives 50 and 5.
        int hundredths = (int) (zoomRatio * 100.0f);
        int tenths = hundredths / 10;
        // A tenths count of exactly 10 that did not come from exactly 100 hundredths is raised to
        // 11, so a ratio of 104 hundredths reads as 11 tenths rather than 10.
        if (tenths == 10 && hundredths != 100) {
            tenths++;
        }
        int tenthsDigit = tenths % 10;
        if (withSuffix) {
            String format;
            // Whole ratios use the integer pattern, so 20 tenths prints with 2; others pass the
            // tenths count to the decimal helper, 5 for 0.5.
            if (tenthsDigit == 0) {
                Object[] objArr = new Object[1];
                objArr[0] = Integer.valueOf(tenths / 10);
                format = String.format(BaseZoomComponent.RATIO_INT_PATTERN, objArr);
            } else {
                Object[] objArr2 = new Object[1];
                objArr2[0] = ZoomHelper.getZoomDecimalString(tenths);
                format = String.format(BaseZoomComponent.RATIO_DEC_PATTERN, objArr2);
            }
            this.mValueX = format;
            return this.mValueX;
        }
        // Without the suffix, a whole ratio is formatted with the locale's number format inside
        // the no-suffix pattern, and a fractional one is the plain decimal string.
        if (tenthsDigit == 0) {
            return String.format(BaseZoomComponent.RATIO_PATTERN_NO_X, new Object[]{NumberFormat.getNumberInstance().format(tenths / 10)});
        }
        return ZoomHelper.getZoomDecimalString(tenths);
    }

    public final void initZoomValue() {
        // Each value is that segment's minimum zoom in the model. Once loaded, each built toggle's
        // value text is rewritten to follow the new values, while the macro toggle instead has
        // mSelected set to null.
        this.mWideZoomValue = this.mZoomModel.getZoomMinX(ZoomSegment.W);
        this.mMain2XZoomValue = this.mZoomModel.getZoomMinX(ZoomSegment.W_2X);
        this.mUwZoomValue = this.mZoomModel.getZoomMinX(ZoomSegment.UW);
        this.mTeleZoomValue = this.mZoomModel.getZoomMinX(ZoomSegment.T);
        this.mTeleExtraZoomValue = this.mZoomModel.getZoomMinX(ZoomSegment.T_E);
        this.mPortraitOriginalZoomValue = this.mZoomModel.getZoomMinX(ZoomSegment.PO);
        this.mPortraitWideZoomValue = this.mZoomModel.getZoomMinX(ZoomSegment.PW);
        this.mPortraitStandardZoomValue = this.mZoomModel.getZoomMinX(ZoomSegment.PS);
        this.mPortraitCloseUpZoomValue = this.mZoomModel.getZoomMinX(ZoomSegment.PC);
        if (this.mLoaded) {
            this.mWideToggle.resetZoomValueX(getValueX(this.mWideZoomValue, false), false);
            if (this.mWide2XToggle != null) {
                this.mWide2XToggle.resetZoomValueX(getValueX(this.mMain2XZoomValue, false), false);
            }
            if (this.mUWideToggle != null) {
                this.mUWideToggle.resetZoomValueX(getValueX(this.mUwZoomValue, false), false);
            }
            if (this.mTeleToggle != null) {
                this.mTeleToggle.resetZoomValueX(getValueX(this.mTeleZoomValue, false), false);
            }
            if (this.mTeleExtraToggle != null) {
                this.mTeleExtraToggle.resetZoomValueX(getValueX(this.mTeleExtraZoomValue, false), false);
            }
            if (this.mMacroToggle != null) {
                this.mMacroToggle.mSelected = null;
            }
            if (this.mPortraitOriginalToggle != null) {
                this.mPortraitOriginalToggle.resetZoomValueX(getValueX(this.mPortraitOriginalZoomValue, false), false);
            }
            if (this.mPortraitWideToggle != null) {
                this.mPortraitWideToggle.resetZoomValueX(getValueX(this.mPortraitWideZoomValue, false), false);
            }
            if (this.mPortraitStandardToggle != null) {
                this.mPortraitStandardToggle.resetZoomValueX(getValueX(this.mPortraitStandardZoomValue, false), false);
            }
            if (this.mPortraitCloseUpToggle != null) {
                this.mPortraitCloseUpToggle.resetZoomValueX(getValueX(this.mPortraitCloseUpZoomValue, false), false);
            }
        }
    }

    @Override
    public final void loadTexture() {
        // Builds the background and toggles from scratch. Wide is created every time and starts
        // selected; the rest start unselected and exist only when present: wide 2x by feature
        // flag, tele extra when its value is positive, tele and ultra wide when their start zoom
        // is nonzero, macro when a back macro camera exists, and portraits when the device config
        // enables them and each start zoom is nonzero.
        boolean portraitLensEnabled = JsonConfig.mDeviceConfigHolder.mPortraitLens;
        SmoothRectangleTexture smoothRectangleTexture;
        // Both branches build the same background; only the base alpha differs, 0.2 on the arc UI
        // and 0.4 otherwise, the same bases setAlpha scales from.
        if (ZoomHelper.isArcZoomUI()) {
            smoothRectangleTexture = new SmoothRectangleTexture(this.mRenderer, ((SurfaceTextureRenderer) this.mRenderer).getColors().surfaceDark);
            this.mBackgroundTex = smoothRectangleTexture;
            this.mBackgroundTex.setAlpha(0.2f);
        } else {
            smoothRectangleTexture = new SmoothRectangleTexture(this.mRenderer, ((SurfaceTextureRenderer) this.mRenderer).getColors().surfaceDark);
            this.mBackgroundTex = smoothRectangleTexture;
            this.mBackgroundTex.setAlpha(0.4f);
        }
        // Clearing first keeps a second load from leaving the previous toggles in the list.
        this.mToggleTextureList.clear();
        this.mWideToggle = new LensToggleTexture(this, this.mRenderer, this.mGlComponent, getValueX(this.mWideZoomValue, false), 0);
        this.mWideToggle.onSelected(true);
        this.mToggleTextureList.add(this.mWideToggle);
        if (FeaturesUtil.SUPPORT_MAIN_2X_TOGGLE) {
            this.mWide2XToggle = new LensToggleTexture(this, this.mRenderer, this.mGlComponent, getValueX(this.mMain2XZoomValue, false), 1);
            this.mWide2XToggle.onSelected(false);
            this.mToggleTextureList.add(this.mWide2XToggle);
        }
        if (ZoomHelper.getTeleExtraValue() > 0.0f) {
            this.mTeleExtraToggle = new LensToggleTexture(this, this.mRenderer, this.mGlComponent, getValueX(this.mTeleExtraZoomValue, false), 2);
            this.mTeleExtraToggle.onSelected(false);
            this.mToggleTextureList.add(this.mTeleExtraToggle);
        }
        if (this.mTeleZoomValue != 0.0f) {
            this.mTeleToggle = new LensToggleTexture(this, this.mRenderer, this.mGlComponent, getValueX(this.mTeleZoomValue, false), 3);
            this.mTeleToggle.onSelected(false);
            this.mToggleTextureList.add(this.mTeleToggle);
        }
        if (this.mUwZoomValue != 0.0f) {
            this.mUWideToggle = new LensToggleTexture(this, this.mRenderer, this.mGlComponent, getValueX(this.mUwZoomValue, false), 4);
            this.mUWideToggle.onSelected(false);
            this.mToggleTextureList.add(this.mUWideToggle);
        }
        if (SettingsManager.hasBackMacroCamera()) {
            this.mMacroToggle = new MacroToggleTexture(this, this.mRenderer, this.mGlComponent, getValueX(0.0f, false), 0);
            this.mMacroToggle.onSelected(false);
            this.mToggleTextureList.add(this.mMacroToggle);
        }
        if (portraitLensEnabled) {
            if (this.mPortraitOriginalZoomValue != 0.0f) {
                this.mPortraitOriginalToggle = setupPortraitToggleTexture(PortraitLensUtil.FocalSegment.ORIGINAL);
                this.mToggleTextureList.add(this.mPortraitOriginalToggle);
            }
            if (this.mPortraitWideZoomValue != 0.0f) {
                this.mPortraitWideToggle = setupPortraitToggleTexture(PortraitLensUtil.FocalSegment.WIDE);
                this.mToggleTextureList.add(this.mPortraitWideToggle);
            }
            if (this.mPortraitStandardZoomValue != 0.0f) {
                this.mPortraitStandardToggle = setupPortraitToggleTexture(PortraitLensUtil.FocalSegment.STANDARD);
                this.mToggleTextureList.add(this.mPortraitStandardToggle);
            }
            if (this.mPortraitCloseUpZoomValue != 0.0f) {
                this.mPortraitCloseUpToggle = setupPortraitToggleTexture(PortraitLensUtil.FocalSegment.CLOSE_UP);
                this.mToggleTextureList.add(this.mPortraitCloseUpToggle);
            }
        }
        // Every built toggle is made clickable before its textures load.
        Iterator it = this.mToggleTextureList.iterator();
        while (it.hasNext()) {
            Texture texture = (ToggleTexture) it.next();
            if (texture != null) {
                texture.setClickable(true);
            }
        }
        this.mWideToggle.loadTexture();
        if (this.mWide2XToggle != null) {
            this.mWide2XToggle.loadTexture();
        }
        if (this.mUWideToggle != null) {
            this.mUWideToggle.loadTexture();
        }
        if (this.mMacroToggle != null) {
            this.mMacroToggle.loadTexture();
        }
        if (this.mTeleToggle != null) {
            this.mTeleToggle.loadTexture();
        }
        if (this.mTeleExtraToggle != null) {
            this.mTeleExtraToggle.loadTexture();
        }
        if (this.mPortraitOriginalToggle != null) {
            this.mPortraitOriginalToggle.loadTexture();
        }
        if (this.mPortraitWideToggle != null) {
            this.mPortraitWideToggle.loadTexture();
        }
        if (this.mPortraitStandardToggle != null) {
            this.mPortraitStandardToggle.loadTexture();
        }
        if (this.mPortraitCloseUpToggle != null) {
            this.mPortraitCloseUpToggle.loadTexture();
        }
        synchronized (this.mBackgroundTex) {
        }
        // Set only after every toggle is built and loaded.
        this.mLoaded = true;
    }

    @Override
    public final void onDrag(boolean isDragging, PointF pointF, PointF pointF2, Vector3F vector3F) {
        // Any drag first cancels the toggles' touches, so a press that turns into a drag is not
        // taken as a tap.
        cancelTogglesTouchEvent();
        float deltaX = 0.0f;
        // Only the horizontal delta is used, 0 when none is given, and it is negated in RTL
        // layouts before being passed to DragScrollCallback with the component.
        if (pointF2 != null) {
            deltaX = pointF2.x;
        }
        if (this.mRtl) {
            deltaX *= -1.0f;
        }
        this.mDragScroll.drag(pointF, deltaX, isDragging, this.mGlComponent);
    }

    @Override
    public final void onDraw(float[] fArr, float[] fArr2) {
        // Combines this row's model matrix with the incoming matrix into mMvpMatrix. The
        // background is drawn first so the toggles paint over it, then each built toggle.
        float[] fArr3 = this.mMvpMatrix;
        Matrix.setIdentityM(fArr3, 0);
        Texture.multiplyMatrix(fArr3, this.mMMatrix, fArr);
        this.mBackgroundTex.draw(fArr3, fArr2);
        this.mWideToggle.draw(fArr3, fArr2);
        if (this.mWide2XToggle != null) {
            this.mWide2XToggle.draw(fArr3, fArr2);
        }
        if (this.mUWideToggle != null) {
            this.mUWideToggle.draw(fArr3, fArr2);
        }
        if (this.mTeleToggle != null) {
            this.mTeleToggle.draw(fArr3, fArr2);
        }
        if (this.mTeleExtraToggle != null) {
            this.mTeleExtraToggle.draw(fArr3, fArr2);
        }
        if (this.mMacroToggle != null) {
            this.mMacroToggle.draw(fArr3, fArr2);
        }
        if (this.mPortraitOriginalToggle != null) {
            this.mPortraitOriginalToggle.draw(fArr3, fArr2);
        }
        if (this.mPortraitWideToggle != null) {
            this.mPortraitWideToggle.draw(fArr3, fArr2);
        }
        if (this.mPortraitStandardToggle != null) {
            this.mPortraitStandardToggle.draw(fArr3, fArr2);
        }
        if (this.mPortraitCloseUpToggle != null) {
            this.mPortraitCloseUpToggle.draw(fArr3, fArr2);
        }
    }

    @Override
    public final void onLongPress(boolean longPressed, PointF pointF) {
        // Ignored while the macro toggle or any portrait toggle is selected. Otherwise, unless
        // ZoomHelper.checkZoomDisabledHints returns true, the long press state is stored on the
        // BooleanAttribute. When no drag is in progress there, a press turns off clicks on the
        // component's toggle row and, if the slider is hidden, animates it in and posts
        // ZOOM_TOGGLE_TOUCH_DOWN. A release while the component is not dragging cancels the row's
        // touch and, if the slider shows, animates it out after its hide delay.
        if ((this.mMacroToggle == null || !this.mMacroToggle.isSelected()) && ((this.mPortraitOriginalToggle == null || !this.mPortraitOriginalToggle.isSelected()) && ((this.mPortraitWideToggle == null || !this.mPortraitWideToggle.isSelected()) && ((this.mPortraitStandardToggle == null || !this.mPortraitStandardToggle.isSelected()) && (this.mPortraitCloseUpToggle == null || !this.mPortraitCloseUpToggle.isSelected()))))) {
            cancelTogglesTouchEvent();
            CameraType cameraType = this.mCameraType;
            BooleanAttribute booleanAttribute = this.mCallback;
            if (!ZoomHelper.checkZoomDisabledHints()) {
                booleanAttribute.mLongPressed = longPressed;
                if (!booleanAttribute.mIsDragging) {
                    if (longPressed) {
                        ((BaseZoomComponent) booleanAttribute.owner).mToggleTexture.setClickable(false);
                        if (!((BaseZoomComponent) booleanAttribute.owner).mZoomSliderBar.isVisible()) {
                            ((BaseZoomComponent) booleanAttribute.owner).animateZoomSlider(0, true);
                            Notifier.sNotifier.postNotify(Notifier.TYPE.ZOOM_TOGGLE_TOUCH_DOWN, cameraType);
                        }
                    } else {
                        if (!((BaseZoomComponent) booleanAttribute.owner).mDragging) {
                            ((BaseZoomComponent) booleanAttribute.owner).mToggleTexture.cancelTouch();
                            if (((BaseZoomComponent) booleanAttribute.owner).mZoomSliderBar.isVisible()) {
                                BaseZoomComponent baseZoomComponent = (BaseZoomComponent) booleanAttribute.owner;
                                baseZoomComponent.animateZoomSlider(((IZoomSliderBar) baseZoomComponent.mZoomSliderBar).getHideDelay(), false);
                                Notifier notifier = Notifier.sNotifier;
                                Notifier.TYPE notifyType = Notifier.TYPE.ZOOM_TOGGLE_TOUCH_UP;
                                // The touch up notice is posted 200 ms after the slider's hide
                                // delay: a 1000 ms hide delay gives 1200 ms.
                                long hideDelay = 200 + ((IZoomSliderBar) ((BaseZoomComponent) booleanAttribute.owner).mZoomSliderBar).getHideDelay();
                                notifier.mHandler.postDelayed(() -> notifier.postNotify(notifyType, cameraType), hideDelay);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPreDraw(float[] fArr, float[] fArr2) {
        // This row's animations advance before the toggles pre-draw with the same matrices.
        this.mAnimationTracker.animationUpdate(fArr);
        Iterator it = this.mToggleTextureList.iterator();
        while (it.hasNext()) {
            Texture texture = (ToggleTexture) it.next();
            if (texture != null) {
                texture.onPreDraw(fArr, fArr2);
            }
        }
    }

    @Override
    public final boolean onUiEvent(MotionEvent motionEvent) {
        // Hidden rows take no events. The event is mapped back through this texture's transforms
        // and offered to the row itself. When the row is clickable, it is then offered to the
        // toggles in a fixed order until one consumes it, so at most one toggle handles each
        // event.
        if (!isVisible()) {
            return false;
        }
        MotionEvent undoMotionEventTransforms = undoMotionEventTransforms(motionEvent);
        boolean onUiEvent = super.onUiEvent(undoMotionEventTransforms);
        boolean toggleConsumed = false;
        if (this.mClickable) {
            if (this.mWideToggle.onUiEvent(undoMotionEventTransforms)) {
                toggleConsumed = true;
            } else if (this.mWide2XToggle != null && this.mWide2XToggle.onUiEvent(undoMotionEventTransforms)) {
                toggleConsumed = true;
            } else if (this.mTeleToggle != null && this.mTeleToggle.onUiEvent(undoMotionEventTransforms)) {
                toggleConsumed = true;
            } else if (this.mTeleExtraToggle != null && this.mTeleExtraToggle.onUiEvent(undoMotionEventTransforms)) {
                toggleConsumed = true;
            } else if (this.mUWideToggle != null && this.mUWideToggle.onUiEvent(undoMotionEventTransforms)) {
                toggleConsumed = true;
            } else if (this.mMacroToggle != null && this.mMacroToggle.onUiEvent(undoMotionEventTransforms)) {
                toggleConsumed = true;
            } else if (this.mPortraitOriginalToggle != null && this.mPortraitOriginalToggle.onUiEvent(undoMotionEventTransforms)) {
                toggleConsumed = true;
            } else if (this.mPortraitWideToggle != null && this.mPortraitWideToggle.onUiEvent(undoMotionEventTransforms)) {
                toggleConsumed = true;
            } else if (this.mPortraitStandardToggle != null && this.mPortraitStandardToggle.onUiEvent(undoMotionEventTransforms)) {
                toggleConsumed = true;
            } else if (this.mPortraitCloseUpToggle != null && this.mPortraitCloseUpToggle.onUiEvent(undoMotionEventTransforms)) {
                toggleConsumed = true;
            }
        }
        // Action 1 is MotionEvent.ACTION_UP. While clicks are off, each toggle still gets
        // handleTouchUp, so a touch down that reached the callback is closed; lens and portrait
        // toggles whose touch down was not passed on do nothing.
        if (!this.mClickable && motionEvent.getAction() == 1) {
            Iterator it = this.mToggleTextureList.iterator();
            while (it.hasNext()) {
                ToggleTexture toggleTexture = (ToggleTexture) it.next();
                if (toggleTexture != null) {
                    toggleTexture.handleTouchUp();
                }
            }
        }
        undoMotionEventTransforms.recycle();
        if (onUiEvent || toggleConsumed) {
            return true;
        }
        return false;
    }

    @Override
    public final void onVideoStateChanged(boolean recording) {
        // The recording flag picks banner or toast in showZoomLimitedHint, and the whole toggle
        // state, layout included, is rebuilt from the model.
        this.mVideoRecording = recording;
        updateToggleState(this.mZoomModel);
    }

    @Override
    public final void onZoomChanged(ZoomSegment zoomSegment, float zoomX, boolean isStartFromIdle) {
        // Recorded even when isStartFromIdle is false, so that touch-down checks compare against the latest
        // zoom.
        this.mCurrentValueX = zoomX;
        // The segment picks the toggle to select. Lens and macro toggles also get the suffixed
        // ratio text, so 2.0 shows the integer pattern with 2, while portrait toggles only switch
        // to their image. A segment without a built toggle passes null, which onToggleSelected
        // ignores.
        if (isStartFromIdle) {
            String valueX = getValueX(zoomX, true);
            switch (zoomSegment) {
                case M:
                    onToggleSelected(this.mMacroToggle, valueX);
                    return;
                case UW:
                    onToggleSelected(this.mUWideToggle, valueX);
                    return;
                case W:
                    onToggleSelected(this.mWideToggle, valueX);
                    return;
                case T:
                    onToggleSelected(this.mTeleToggle, valueX);
                    return;
                case W_2X:
                    onToggleSelected(this.mWide2XToggle, valueX);
                    return;
                case T_E:
                    onToggleSelected(this.mTeleExtraToggle, valueX);
                    return;
                case PO:
                    onToggleSelected(this.mPortraitOriginalToggle);
                    return;
                case PW:
                    onToggleSelected(this.mPortraitWideToggle);
                    return;
                case PS:
                    onToggleSelected(this.mPortraitStandardToggle);
                    return;
                case PC:
                    onToggleSelected(this.mPortraitCloseUpToggle);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void setAlpha(float alpha) {
        // The background keeps its base alpha (0.4, or 0.2 on the arc UI) scaled by alpha; limited
        // ultra wide and tele toggles are capped at 0.3 so that they look disabled.
        float backgroundAlpha = 0.4f;
        if (ZoomHelper.isArcZoomUI()) {
            backgroundAlpha = 0.2f;
        }
        this.mBackgroundTex.setAlpha(backgroundAlpha * alpha);
        this.mWideToggle.setAlpha(alpha);
        if (this.mWide2XToggle != null) {
            this.mWide2XToggle.setAlpha(alpha);
        }
        if (this.mMacroToggle != null) {
            this.mMacroToggle.setAlpha(alpha);
        }
        if (this.mUWideToggle != null) {
            // A limited ultra wide toggle gets at most 0.3, however high alpha is.
            float uwAlpha = alpha;
            if (this.mZoomModel.isZoomLimited(ZoomSegment.UW) && alpha > 0.3f) {
                uwAlpha = 0.3f;
            }
            this.mUWideToggle.setAlpha(uwAlpha);
        }
        // teleAlpha starts at the 0.3 cap and keeps it only when tele is limited and alpha is
        // above 0.3: alpha 1.0 on a limited tele gives 0.3, while alpha 0.2 gives 0.2.
        float teleAlpha = 0.3f;
        if (this.mTeleToggle != null) {
            if (!this.mZoomModel.isZoomLimited(ZoomSegment.T) || alpha <= 0.3f) {
                teleAlpha = alpha;
            }
            this.mTeleToggle.setAlpha(teleAlpha);
        }
        if (this.mTeleExtraToggle != null) {
            this.mTeleExtraToggle.setAlpha(alpha);
        }
        if (this.mPortraitOriginalToggle != null) {
            this.mPortraitOriginalToggle.setAlpha(alpha);
        }
        if (this.mPortraitWideToggle != null) {
            this.mPortraitWideToggle.setAlpha(alpha);
        }
        if (this.mPortraitStandardToggle != null) {
            this.mPortraitStandardToggle.setAlpha(alpha);
        }
        if (this.mPortraitCloseUpToggle != null) {
            this.mPortraitCloseUpToggle.setAlpha(alpha);
        }
    }

    @Override
    public final void setClickable(boolean clickable) {
        this.mClickable = clickable;
    }

    @Override
    public final void setDisplayOrientation(int orientation) {
        this.mDisplayOrientation = orientation;
    }

    @Override
    public final void setPreRotation(float angle, float x, float y, float z) {
        // Only the angle and the z component reach the toggles; x and y are replaced by 0.
        Iterator it = this.mToggleTextureList.iterator();
        while (it.hasNext()) {
            Texture texture = (ToggleTexture) it.next();
            if (texture != null) {
                texture.setPreRotation(angle, 0.0f, 0.0f, z);
            }
        }
    }

    public final PortraitToggleTexture setupPortraitToggleTexture(PortraitLensUtil.FocalSegment portraitLensUtil$FocalSegment) {
        // Portrait toggles start unselected; loadTexture adds them to the list and loads them.
        PortraitToggleTexture portraitToggleTexture = new PortraitToggleTexture(this, this.mRenderer, this.mGlComponent, portraitLensUtil$FocalSegment);
        portraitToggleTexture.onSelected(false);
        return portraitToggleTexture;
    }

    @Override
    public final void unloadTexture() {
        // Frees each built toggle's textures only while loaded. The toggle fields stay set, so a
        // later loadTexture replaces them, and mValueX and mLoaded are reset either way.
        if (this.mLoaded) {
            this.mAnimationTracker.clearAnimations();
            this.mBackgroundTex.getClass();
            if (this.mWideToggle != null) {
                this.mWideToggle.unloadTexture();
            }
            if (this.mWide2XToggle != null) {
                this.mWide2XToggle.unloadTexture();
            }
            if (this.mUWideToggle != null) {
                this.mUWideToggle.unloadTexture();
            }
            if (this.mMacroToggle != null) {
                this.mMacroToggle.unloadTexture();
            }
            if (this.mTeleToggle != null) {
                this.mTeleToggle.unloadTexture();
            }
            if (this.mTeleExtraToggle != null) {
                this.mTeleExtraToggle.unloadTexture();
            }
            if (this.mPortraitOriginalToggle != null) {
                this.mPortraitOriginalToggle.unloadTexture();
            }
            if (this.mPortraitWideToggle != null) {
                this.mPortraitWideToggle.unloadTexture();
            }
            if (this.mPortraitStandardToggle != null) {
                this.mPortraitStandardToggle.unloadTexture();
            }
            if (this.mPortraitCloseUpToggle != null) {
                this.mPortraitCloseUpToggle.unloadTexture();
            }
        }
        this.mValueX = null;
        this.mLoaded = false;
    }

    public final void updateToggleState(ZoomModel zoomModel) {
        // Refreshes everything that depends on the current camera and zoom model: start zooms and
        // their texts, visibility per enabled segment, the 0.3 alpha cap for limited ultra wide
        // and tele, label style, background shape and each toggle's position. It dereferences
        // mWideToggle and mBackgroundTex, so loadTexture must have run.
        this.mCameraType = zoomModel.mCurrentCameraType;
        initZoomValue();
        boolean isZoomEnabled = zoomModel.isZoomEnabled(ZoomSegment.W);
        this.mWideToggle.setVisibility(isZoomEnabled);
        if (this.mWide2XToggle != null) {
            this.mWide2XToggle.setVisibility(zoomModel.isZoomEnabled(ZoomSegment.W_2X));
        }
        if (this.mUWideToggle != null) {
            this.mUWideToggle.setVisibility(zoomModel.isZoomEnabled(ZoomSegment.UW));
            if (zoomModel.isZoomLimited(ZoomSegment.UW) && this.mUWideToggle.getAlpha() > 0.3f) {
                this.mUWideToggle.setAlpha(0.3f);
            }
        }
        if (this.mTeleToggle != null) {
            this.mTeleToggle.setVisibility(zoomModel.isZoomEnabled(ZoomSegment.T));
            if (zoomModel.isZoomLimited(ZoomSegment.T) && this.mTeleToggle.getAlpha() > 0.3f) {
                this.mTeleToggle.setAlpha(0.3f);
            }
        }
        if (this.mTeleExtraToggle != null) {
            this.mTeleExtraToggle.setVisibility(zoomModel.isZoomEnabled(ZoomSegment.T_E));
        }
        // Macro and portrait toggles are set up as image toggles before the label style is chosen
        // below, and that choice never changes them.
        setupImageZoomToggle(this.mMacroToggle, zoomModel, ZoomSegment.M, R.drawable.ic_mode_macro_photo);
        setupImageZoomToggle(this.mPortraitOriginalToggle, zoomModel, ZoomSegment.PO, R.drawable.ic_portrait_lens_24);
        setupImageZoomToggle(this.mPortraitWideToggle, zoomModel, ZoomSegment.PW, R.drawable.ic_portrait_lens_35);
        setupImageZoomToggle(this.mPortraitStandardToggle, zoomModel, ZoomSegment.PS, R.drawable.ic_portrait_lens_50);
        setupImageZoomToggle(this.mPortraitCloseUpToggle, zoomModel, ZoomSegment.PC, R.drawable.ic_portrait_lens_85);
        // Starts at 1 to leave slot 0 for macro; the layout below resets it to 0 when macro is not
        // active.
        int slotIndex = 1;
        // Label style: the sample build uses fixed words, the selfie cases give wide and ultra
        // wide selfie lens images, and the back depth knife switch case or
        // ZoomHelper.isTraditionProModeZoom gives wide, ultra wide and tele lens images. In every
        // other case the lens toggles show value text; the tele extra toggle's type is not set
        // here.
        if (Util.isSampleApk()) {
            this.mWideToggle.setToggleType(1);
            this.mWideToggle.mFixedText = "Main";
            this.mWideToggle.mValueTex.setText("Main");
            if (this.mUWideToggle != null) {
                this.mUWideToggle.setToggleType(1);
                this.mUWideToggle.mFixedText = "UW";
                this.mUWideToggle.mValueTex.setText("UW");
            }
            if (this.mTeleToggle != null) {
                this.mTeleToggle.setToggleType(1);
                this.mTeleToggle.mFixedText = "Tele";
                this.mTeleToggle.mValueTex.setText("Tele");
            }
        } else if (SettingsHelper.isFrontKnifeSwitchAllowed(this.mCameraType) || SettingsHelper.isSelfieFovSwitchMode()) {
            this.mWideToggle.setToggleType(2);
            this.mWideToggle.setXmlResource(R.drawable.lens_selfie_wide);
            if (this.mUWideToggle != null) {
                this.mUWideToggle.setToggleType(2);
                this.mUWideToggle.setXmlResource(R.drawable.lens_selfie_ultra_wide);
            }
        } else if (SettingsHelper.isBackDepthKnifeSwitchCase() || ZoomHelper.isTraditionProModeZoom(this.mCameraType)) {
            this.mWideToggle.setToggleType(2);
            this.mWideToggle.setXmlResource(R.drawable.lens_wide);
            if (this.mUWideToggle != null) {
                this.mUWideToggle.setToggleType(2);
                this.mUWideToggle.setXmlResource(R.drawable.lens_ultra_wide);
            }
            if (this.mTeleToggle != null) {
                this.mTeleToggle.setToggleType(2);
                this.mTeleToggle.setXmlResource(R.drawable.lens_telephoto);
            }
        } else {
            this.mWideToggle.setToggleType(1);
            if (this.mWide2XToggle != null) {
                this.mWide2XToggle.setToggleType(1);
            }
            if (this.mUWideToggle != null) {
                this.mUWideToggle.setToggleType(1);
            }
            if (this.mTeleToggle != null) {
                this.mTeleToggle.setToggleType(1);
            }
        }
        // Visible toggles in on-screen order, macro first and portraits last; this list sizes the
        // background and marks the end toggles.
        ArrayList<ToggleTexture> arrayList = new ArrayList<>();
        if (this.mMacroToggle != null && this.mMacroToggle.isVisible()) {
            arrayList.add(this.mMacroToggle);
        }
        if (this.mUWideToggle != null && this.mUWideToggle.isVisible()) {
            arrayList.add(this.mUWideToggle);
        }
        if (this.mWideToggle.isVisible()) {
            arrayList.add(this.mWideToggle);
        }
        if (this.mWide2XToggle != null && this.mWide2XToggle.isVisible()) {
            arrayList.add(this.mWide2XToggle);
        }
        if (this.mTeleToggle != null && this.mTeleToggle.isVisible()) {
            arrayList.add(this.mTeleToggle);
        }
        if (this.mTeleExtraToggle != null && this.mTeleExtraToggle.isVisible()) {
            arrayList.add(this.mTeleExtraToggle);
        }
        if (this.mPortraitOriginalToggle != null && this.mPortraitOriginalToggle.isVisible()) {
            arrayList.add(this.mPortraitOriginalToggle);
        }
        if (this.mPortraitWideToggle != null && this.mPortraitWideToggle.isVisible()) {
            arrayList.add(this.mPortraitWideToggle);
        }
        if (this.mPortraitStandardToggle != null && this.mPortraitStandardToggle.isVisible()) {
            arrayList.add(this.mPortraitStandardToggle);
        }
        if (this.mPortraitCloseUpToggle != null && this.mPortraitCloseUpToggle.isVisible()) {
            arrayList.add(this.mPortraitCloseUpToggle);
        }
        // Every visible toggle gets slop position 1, then the ends are overwritten: a lone toggle
        // gets 4, and with two or more the first gets 2 and the last 3, swapped in RTL.
        for (ToggleTexture toggleTexture : arrayList) {
            toggleTexture.mSlopPosition = 1;
        }
        int size = arrayList.size();
        float density = this.mDensity;
        boolean rtl = this.mRtl;
        // With no visible toggle the background is hidden; a single toggle gets a circle one
        // toggle size across, but only on the arc UI.
        if (size == 0) {
            this.mBackgroundTex.setVisibility(false);
        } else if (size == 1) {
            if (ZoomHelper.isArcZoomUI()) {
                float toggleSize = ToggleTexture.TOGGLE_SIZE * density;
                this.mBackgroundTex.setSize(toggleSize, toggleSize);
                SmoothRectangleTexture smoothRectangleTexture = this.mBackgroundTex;
                smoothRectangleTexture.mRadius = 0.5f * toggleSize;
                smoothRectangleTexture.setVisibility(true);
            } else {
                this.mBackgroundTex.setVisibility(false);
            }
            arrayList.get(0).mSlopPosition = 4;
        } else {
            this.mBackgroundTex.setVisibility(true);
            // On the arc UI the pill is size toggles wide plus 2 units per gap and 4 units of
            // padding, and its height is one size plus 4, so three toggles give 3 sizes plus 8
            // units of width. Otherwise it is exactly size toggles by one. The radius is half the
            // height in both cases, which rounds the ends.
            if (ZoomHelper.isArcZoomUI()) {
                float toggleSize2 = ToggleTexture.TOGGLE_SIZE;
                float backgroundHeight = (toggleSize2 + 4.0f) * density;
                this.mBackgroundTex.setSize((((float) (size - 1)) * 2.0f + (toggleSize2 * ((float) size) + 4.0f)) * density, backgroundHeight);
                this.mBackgroundTex.mRadius = 0.5f * backgroundHeight;
            } else {
                float toggleSize3 = ToggleTexture.TOGGLE_SIZE * density;
                this.mBackgroundTex.setSize(toggleSize3 * ((float) size), toggleSize3);
                this.mBackgroundTex.mRadius = 0.5f * toggleSize3;
            }
            this.mBackgroundTex.setPostScale(1.0f, 1.0f, 1.0f);
            ToggleTexture toggleTexture = arrayList.get(0);
            if (!rtl) {
                toggleTexture.mSlopPosition = 2;
                arrayList.get(size - 1).mSlopPosition = 3;
            } else {
                toggleTexture.mSlopPosition = 3;
                arrayList.get(size - 1).mSlopPosition = 2;
            }
        }
        // The arc UI background colour follows ZoomHelper.sIsLight, using the light toggle colour
        // or the dark surface colour.
        if (ZoomHelper.isArcZoomUI()) {
            SmoothRectangleTexture smoothRectangleTexture2 = this.mBackgroundTex;
            boolean isLight = ZoomHelper.sIsLight;
            ColorToolbox colors = ((SurfaceTextureRenderer) this.mRenderer).getColors();
            smoothRectangleTexture2.setColor(isLight ? colors.toggleLightBg : colors.surfaceDark);
        }
        // The step between toggle centres is one toggle size, plus 2 units on the arc UI, times
        // the density; it is negated in RTL so the row runs right to left.
        float toggleStep = ToggleTexture.TOGGLE_SIZE;
        if (ZoomHelper.isArcZoomUI()) {
            toggleStep += 2.0f;
        }
        toggleStep *= density;
        if (rtl) {
            toggleStep *= -1.0f;
        }
        // Lay the active toggles out in a row centred on the origin
        HashMap activeZoomEntityMap = this.mZoomModel.getActiveZoomEntityMap();
        // Centring uses the model's active segments, not the visible list. Slot i sits at i steps
        // minus half of (count minus 1) steps, so three active segments land at minus one step, 0
        // and plus one step. Macro takes slot 0 when active, and each later active segment takes
        // the next slot in the order ultra wide, wide, wide 2x, tele, tele extra, then portraits.
        // Each active segment needs its toggle built by loadTexture.
        float startOffset = (((float) (activeZoomEntityMap.size() - 1)) * toggleStep) / 2.0f;
        if (!activeZoomEntityMap.containsKey(ZoomSegment.M)) {
            slotIndex = 0;
        } else {
            this.mMacroToggle.setPostTranslation(-startOffset, 0.0f, 0.0f);
        }
        if (activeZoomEntityMap.containsKey(ZoomSegment.UW)) {
            this.mUWideToggle.setPostTranslation((((float) slotIndex) * toggleStep) - startOffset, 0.0f, 0.0f);
            slotIndex++;
        }
        if (activeZoomEntityMap.containsKey(ZoomSegment.W)) {
            this.mWideToggle.setPostTranslation((((float) slotIndex) * toggleStep) - startOffset, 0.0f, 0.0f);
            slotIndex++;
        }
        if (activeZoomEntityMap.containsKey(ZoomSegment.W_2X)) {
            this.mWide2XToggle.setPostTranslation((((float) slotIndex) * toggleStep) - startOffset, 0.0f, 0.0f);
            slotIndex++;
        }
        if (activeZoomEntityMap.containsKey(ZoomSegment.T)) {
            this.mTeleToggle.setPostTranslation((((float) slotIndex) * toggleStep) - startOffset, 0.0f, 0.0f);
            slotIndex++;
        }
        if (activeZoomEntityMap.containsKey(ZoomSegment.T_E)) {
            this.mTeleExtraToggle.setPostTranslation((((float) slotIndex) * toggleStep) - startOffset, 0.0f, 0.0f);
            slotIndex++;
        }
        if (activeZoomEntityMap.containsKey(ZoomSegment.PO)) {
            this.mPortraitOriginalToggle.setPostTranslation((((float) slotIndex) * toggleStep) - startOffset, 0.0f, 0.0f);
            slotIndex++;
        }
        if (activeZoomEntityMap.containsKey(ZoomSegment.PW)) {
            this.mPortraitWideToggle.setPostTranslation((((float) slotIndex) * toggleStep) - startOffset, 0.0f, 0.0f);
            slotIndex++;
        }
        if (activeZoomEntityMap.containsKey(ZoomSegment.PS)) {
            this.mPortraitStandardToggle.setPostTranslation((((float) slotIndex) * toggleStep) - startOffset, 0.0f, 0.0f);
            slotIndex++;
        }
        if (activeZoomEntityMap.containsKey(ZoomSegment.PC)) {
            this.mPortraitCloseUpToggle.setPostTranslation((((float) slotIndex) * toggleStep) - startOffset, 0.0f, 0.0f);
        }
    }

    // Type 2 shows the image of the selected toggle, any other type its value text; 0 keeps each toggle's own type
    public final void updateToggleTexVisibleType(int i) {
        Iterator it = this.mToggleTextureList.iterator();
        while (it.hasNext()) {
            ToggleTexture toggleTexture = (ToggleTexture) it.next();
            if (toggleTexture != null && toggleTexture.isSelected()) {
                int type;
                if (i != 0) {
                    type = i;
                } else {
                    type = toggleTexture.mToggleType;
                }
                if (type == 0) {
                    throw null;
                }
                // Only selected toggles are changed. Shifting down by one turns type 2 into 1,
                // which shows the image, and type 1 into 0, which shows the value text.
                type--;
                Texture valueTex = toggleTexture.mValueTex;
                Texture imageTex = toggleTexture.mImageTex;
                if (type == 1) {
                    imageTex.setVisibility(true);
                    valueTex.setVisibility(false);
                    continue;
                }
                imageTex.setVisibility(false);
                valueTex.setVisibility(true);
            }
        }
    }
}
