/*
 * Draws and runs the mode menu. It has a grid layout (mMenu), whose photo row holds the modes not
 * on the slider, and an edit slider (mSlider) shown with a done button, hint text and a background
 * band while the menu is edited. initAllowedTextures fills mModesItemCache with one cell per
 * allowed mode, addSupportedTextures copies the cached cells into the photo row, and rotateLayout
 * sizes and places the grid. onUiEvent routes each touch to the done button, slider or grid and
 * records which one took it in mFlags. Later move and up events read mFlags to scroll, drag cells
 * between the two layouts, or end editing through endEditModeMenu.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.ui.widgets.gl.RectWrapper;
import com.motorola.camera.utility.PostedTaskRunnable;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.device.MessageTaskCallback;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.mode.ModeChangeHelper;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.widgets.gl.FadeRenderCallback;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.PanoUIComponentMultiAnimationAdapter;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.iTextureManager;
import com.motorola.camera.ui.widgets.gl.textures.modes.BitmapTextCell;
import com.motorola.camera.ui.widgets.gl.textures.modes.ModeLayoutTexture;
import com.motorola.camera.ui.widgets.gl.textures.modes.ModeUtils;
import com.motorola.camera.ui.widgets.gl.textures.modes.TableCell;
import com.motorola.camera.ui.widgets.gl.textures.modes.TableRow;
import com.motorola.camera.utility.Flags;
import com.motorola.camera3.R;

import java.util.Comparator;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ModeMenuTexture extends Texture {
    /**
     * Maps each mode id (Integer) to its BitmapTextCell. It is filled by initAllowedTextures, read
     * by addSupportedTextures, and emptied by unloadTexture after each cell is unloaded.
     */
    public final ConcurrentHashMap mModesItemCache;
    public final float mDensity;
    public final ModeLayoutTexture mMenu;
    public final FrameTexture mSliderBg;
    public final SmoothRectangleTexture mDoneBg;
    public final TextTexture mDoneText;
    /**
     * Edit slider layout. Its post-translation x is the horizontal scroll: the drag behavior, edge
     * scrolling and beginEditSlider change it, and limitMovePos clamps it.
     */
    public final ModeLayoutTexture mSlider;
    public final SmoothRectangleTexture mSliderArea;
    public final FrameTexture mTouchTex;
    public final AnimationTracker mTracker;
    public final PreviewSize mViewSize;
    /**
     * Posted 10 ms after each cell-drag move event, carrying a copy of that event. Every repost
     * removes the pending one first, so this handler holds at most one of it.
     */
    public PostedTaskRunnable mStop;
    /**
     * Cell being edited or dragged. beginEditSlider and onItemLongPress set it, and nothing here
     * clears it, so it keeps its value between gestures.
     */
    public BitmapTextCell mMoveCell;
    /**
     * Screen position of the dragged cell: the touch point minus the cell's clickPos offset.
     * onDraw places the floating copy and the touch highlight here.
     */
    public Vector3F movePoint;
    public TextTexture mDragMsg;
    /**
     * Touch-down point. The menu's move check measures distance from it to decide when a press has
     * become a drag.
     */
    public Vector3F firstPoint;
    /**
     * Previous x/y of a slider drag. Each move's x difference from it is the scroll delta handed
     * to mDragBehavior.
     */
    public PointF mLastPosition;
    public PointF mOnDownCoords;
    public PointF mOnDownOrigin;
    /**
     * Set as a side effect of calculateMenuHeight. It becomes the menu's vertical offset in
     * rotateLayout and the LAYOUT_Y value sent for talkback.
     */
    public float mMenuY;
    /**
     * First row of mMenu, with at most 3 columns and fixed height 88. It holds the mode cells that
     * are not on the slider.
     */
    public TableRow mPhotoRow;
    public TableRow mSliderRow;
    public final iGlComponent mComponent;
    /**
     * True only when the last event to reach the done/slider/menu dispatch was a DOWN that
     * something consumed. It lets a later UP reach those handlers and lets small moves stay
     * claimed.
     */
    public boolean mOnDownHandled = false;
    public boolean mLoaded = false;
    /**
     * Gesture state. It holds one of MENU_, SLIDER_ or DONE_TOUCH_DOWN for whichever part took the
     * DOWN, plus LIST_LONG_PRESS and CELL_MOVING while a cell is being dragged.
     */
    public final Flags mFlags = new Flags(ModeUtils.GridFlag.class);
    public final MenuItemClickListener onMenuListener = new MenuItemClickListener();
    public final ModeMenuDragBehavior mDragBehavior = new ModeMenuDragBehavior(this);
    public final iTextureManager mTextureManager;
    /**
     * Runs mStop on the main looper, not on the GL thread.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper(), new MessageTaskCallback(5));
    /**
     * Every cell built by beginEditSlider's ModeUtils.createSlider, kept so unloadTexture can
     * unload them. It grows with each beginEditSlider call until unloadTexture clears it.
     */
    public final ArrayList mCellAll = new ArrayList();
    /**
     * When true, beginEditSlider leaves the drag hint text hidden.
     */
    public boolean mShouldHidden = false;

    public ModeMenuTexture(
            PreviewSize pViewSize,
            iGlComponent pComponent,
            iRenderer pRenderer,
            iTextureManager pTextureManager) {
        super(pRenderer);
        mTextureManager = pTextureManager;
        mComponent = pComponent;
        mModesItemCache = new ConcurrentHashMap();

        mMenu = new ModeLayoutTexture(pComponent, pRenderer, false);
        mSlider = new ModeLayoutTexture(pComponent, pRenderer, true);
        mMenu.mForceUp = true;
        mDensity = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
        mTracker = new AnimationTracker();
        mSliderArea = new SmoothRectangleTexture(pRenderer, -1);
        mSliderArea.setLineWidth(mDensity);
        mSliderArea.setBgColor(GlToolBox.Color.WHITE_BG);
        mSliderArea.setVisibility(false);
        // Touch highlight drawn over a dragged cell once it has moved into menu form. It is a
        // white frame at 20% alpha, scaled to 52 density units on both axes.
        mTouchTex = new FrameTexture(mRenderer, GlToolBox.Color.WHITE, 1);
        mTouchTex.setAlpha(0.2F);
        mTouchTex.setVisibility(false);
        float width = mDensity * 52.0F;
        mTouchTex.setPostScale(width, width, 0.0F);
        mViewSize = pViewSize;
        mSliderBg = new FrameTexture(mRenderer, GlToolBox.Color.BLACK, 0);
        mSliderBg.setVisibility(false);
        mDoneBg = new SmoothRectangleTexture(pRenderer, ((SurfaceTextureRenderer) mRenderer).getColors().buttonBackground);
        mDoneText =
                new TextTexture(
                        pRenderer,
                        CameraApp.sInstance.getString(R.string.document_done),
                        18F,
                        -1,
                        0,
                        null);
        mDoneText.setVisibility(false);
        mDoneBg.setVisibility(false);
        boolean isRtl = CameraApp.sInstance.isRtlLayout();
        // The menu's offscreen mask gets the same 4-density-unit value for both opacity bounds.
        float firstOffset = 4F * mDensity;
        OffScreenTexture menuMask = mMenu.mOffScreenTexture;
        menuMask.mOpacityFrom = firstOffset;
        menuMask.mOpacityTo = firstOffset;
        menuMask.mMask = 2;
        // The grid gets two rows: the photo row of mode cells, and a second row of fixed height
        // 64. Both rows then receive the RTL flag and gravity 2 while mMenu is locked.
        TableRow row = mMenu.row();
        row.maxCol = 3;
        row.mLineGap = 0;
        row.mFixedHeight = 88;
        mPhotoRow = row;

        row = mMenu.row();
        row.mFixedHeight = 64;
        mMenu.showScrollBar();
        synchronized(mMenu)
        {
            for( TableRow r : (ArrayList<TableRow>) mMenu.mRows )
            {
                r.isRtl = isRtl;
            }
        }
        synchronized(mMenu)
        {
            for( TableRow r : (ArrayList<TableRow>) mMenu.mRows )
            {
                r.mGravity = 2;
            }
        }
        mMenu.mBottomToTop = true;

        mSlider.showScrollBar();
        // offset is the carousel Y minus 50 in density-independent units. For example, with height
        // 2000, density 3 and carousel Y 150: offset = 100, the slider sits at -1000 + 300 = -700,
        // and doneY = (-1000 + 225) - 12 = -787.
        float offset =
                ((SurfaceTextureRenderer) mRenderer).getLayoutManager().getModeCarouselY() - 50F;
        float sliderMinY = -mViewSize.height / 2.0F;
        float doneY = ((SurfaceTextureRenderer) mRenderer).getLayoutManager().getModeCarouselY();
        doneY = (sliderMinY + doneY * mDensity / 2.0F) - mDensity * 4F;
        mSlider.setPostTranslation(0.0F, sliderMinY + offset * mDensity, 0.0F);
        // The slider also gets two rows: mSliderRow, which holds the mode cells, and a second row
        // of fixed height 100.
        mSliderRow = mSlider.row();
        mSliderRow.mFixedHeight = 64;
        mSliderRow.mGravity = 2;
        mSlider.row().mFixedHeight = 100;
        mSlider.mCenterBorder = mDensity * 240F;

        mDoneBg.setPostTranslation(0.0F, doneY, 0.0F);
        mDoneText.setPostTranslation(0.0F, doneY, 0.0F);
        // Band height in pixels is half the indicator bar height plus the carousel Y (offset +
        // 50), both times density. With bar 40 and the numbers above: 60 + 450 = 510, and the band
        // is centred 255 above the bottom edge, at -745.
        float height =
                ((SurfaceTextureRenderer) mRenderer)
                                        .getLayoutManager()
                                        .getIndicatorBarHeight()
                                * 0.5F
                                * mDensity
                        + (offset + 50F) * mDensity;
        mSliderBg.setPostScale(mViewSize.width * 0.5F, height * 0.5F, 0.0F);
        mSliderBg.setPostTranslation(0.0F, -mViewSize.height / 2.0F + height * 0.5F, 1.0F);
    }

    /**
     * Decides whether a mode may leave the slider. Modes 0 and 1 never may, and neither may 6 and
     * 18 when FeaturesUtil.SUPPORT_GAO_DING_NAME is set. For example, canRemove(6) is true with
     * the flag off and false with it on. The answer also picks the drag hint text and whether the
     * band shows during a drag.
     */
    public static boolean canRemove(int mode) {
        if (FeaturesUtil.SUPPORT_GAO_DING_NAME) {
            return mode != 0 && mode != 1 && mode != 6 && mode != 18;
        } else {
            return mode != 0 && mode != 1;
        }
    }

    /**
     * Does nothing until initAllowedTextures has filled the cache. Otherwise it rebuilds the photo
     * row from the cached cells of the allowed back-camera modes that are not on the slider, then
     * hides an empty row and lays the grid out again for the given size and orientation.
     */
    public final synchronized void addSupportedTextures(PreviewSize viewSize, int orientation) {
        int contentPaddingLeft;
        if (!mModesItemCache.isEmpty()) {
            Setting modeMenu = SettingsManager.get(SettingsManager.MODE);
            ArrayList allowed =
                    (ArrayList) modeMenu.getAllowedSupportedValues(CameraType.BACK_MAIN);
            ArrayList menuOrder = ModeSettingsHelper.getMenuOrder();
            // Orders modes by their index in the menu order. A mode missing from that list gets
            // index -1 and so sorts before every listed one.
            allowed.sort(
                    Comparator.comparingInt(menuOrder::indexOf));
            mMenu.clearRowAndAdapter(mPhotoRow);
            boolean skip = false;
            List sliderList = ModeSettingsHelper.getSlider(false);

            // Cell side padding in pixels: (screen width in density units - 264) / 8, floored at
            // 0. For example, width 1080 at density 2.625 gives (411.4 - 264) / 8 = 18. Screens
            // narrower than 264 units get 0.
            int paddingLeft =
                    (int)
                            ((mViewSize.width / ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity()
                                                    - 264F)
                                            / 8F);
            paddingLeft = Math.max(paddingLeft, 0);

            mPhotoRow.mLineGap = 8;
            Iterator iterator = allowed.iterator();
            while (true) {
                if (!iterator.hasNext()) break;
                Integer value = (Integer) iterator.next();
                // paired modes are skipped when either of them is already on the slider
                skip =
                        value == 24 || value == 31
                                ? sliderList.contains(24)
                                        || sliderList.contains(31)
                                : (
                                        value == 18 || value == 6
                                                ? sliderList.contains(18)
                                                        || sliderList.contains(6)
                                                : sliderList.contains(value));

                if (skip) {
                }
                else {
                    BitmapTextCell cell = (BitmapTextCell) mModesItemCache.get(value);
                    // A mode whose cell was never cached is logged and left out of the row instead
                    // of failing.
                    if (cell == null) {
                        Log.d("ModeMenuTexture", "mode not loaded " + value);
                    }
                    else {
                        // Resets the cell to its menu form: unselected, with only the MENU flag,
                        // and zero padding. It is then refreshed so mCellWidth is content width
                        // plus the current padding.
                        cell.setSelected(false);
                        cell.mFlags.clear();
                        cell.mFlags.add(BitmapTextCell.CellFlag.MENU);
                        contentPaddingLeft = 0;
                        int contentPaddingRight = 0;
                        cell.left(contentPaddingLeft);
                        cell.right(contentPaddingRight);
                        cell.updatePostTranslation();
                        cell.updateShadowTex();
                        cell.updateText();
                        cell.mCellWidth = cell.getContentSize().x + cell.mPaddingLeft + cell.mPaddingRight;

                        // Only mode 19 can be disabled here, and only while the CINEMAGRAPH
                        // feature is limited. Every other mode is enabled.
                        cell.setEnabled(value != 19 || !FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.CINEMAGRAPH));

                        TableRow row = mPhotoRow;
                        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) cell.mRenderer;
                        // Fixes the content box at 88 × 88 density units in pixels, then applies
                        // paddingLeft on both sides.
                        PointF pointF = new PointF(renderer.getSurfaceDensity() * 88.0F, renderer.getSurfaceDensity() * 88.0F);
                        cell.mContentFixed = pointF;
                        cell.left(paddingLeft);
                        contentPaddingRight = paddingLeft;
                        cell.right(contentPaddingRight);
                        int menuMode = value.intValue();
                        row.addCell(cell);
                        cell.mAlign = 16;
                        // mTag holds the mode id that clicks, findTag and saveSlider read back.
                        cell.mTag = menuMode;
                    }
                }
            }
            mMenu.updateAdapter(mPhotoRow);
            updateMenuArea();
            rotateLayout(viewSize, orientation);
        }
    }

    /**
     * Rebuilds the slider for editing from a Bundle. SLIDER_TAG is the mode under the finger (-1
     * for none), SLIDER_POINT the touch point, SLIDER_CLICK the offset inside the cell, and
     * SLIDER_CELL_POS the x to scroll to. With a tag the cell is grabbed at once for dragging.
     * Without one, the slider slides in and the done button and band fade in.
     */
    public final void beginEditSlider(Bundle cellInfo) {
        int dragRemove = -1;
        int touchX =
                (int) cellInfo.getInt("SLIDER_TAG", -1);
        PointF cellClick =
                (PointF) cellInfo.getParcelable("SLIDER_POINT");
        PointF cellClickOffset =
                (PointF) cellInfo.getParcelable("SLIDER_CLICK");
        float move = (float) cellInfo.getFloat("SLIDER_CELL_POS");
        boolean findTag = false;
        TableRow mMenuRemoveAll = mSliderRow;
        TableRow[] tableRows = new TableRow[1];
        tableRows[0] = mMenuRemoveAll;
        // The row is passed as a one-element array. Each fresh cell is then added with zero
        // padding, centre alignment 1 and slider background.
        mSlider.clearRowAndAdapter(tableRows);
        float slop = mDensity;
        ArrayList list = ModeUtils.createSlider(mRenderer, true);
        mCellAll.addAll(list);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            BitmapTextCell c = (BitmapTextCell) it.next();
            mSliderRow.addCell(c);
            c.mAlign = 1;
            c.right(0.0F);
            c.left(0.0F);
            c.changeToSliderBg(0, true);
        }
        mSlider.updateAdapter(mSliderRow);
        mSlider.doLayout();
        if (touchX != dragRemove) {
            // The tag is converted to its slider mode before the lookup. Modes 6 and 18 fall back
            // to each other's slider cell.
            mMoveCell =
                    (BitmapTextCell)
                            mSlider.findTag(
                                    ModeSettingsHelper.convertToSliderMode(touchX));
            if (mMoveCell == null) {
                if (touchX == 6) {
                    mMoveCell =
                            (BitmapTextCell)
                                    mSlider.findTag(
                                            ModeSettingsHelper
                                                            .convertToSliderMode(18));
                } else {
                    if (touchX == 18) {
                        mMoveCell =
                                (BitmapTextCell)
                                        mSlider.findTag(
                                                ModeSettingsHelper
                                                                .convertToSliderMode(6));
                    } else {
                        // Any other tag with no cell returns here, after the slider row was
                        // rebuilt but before any flag, visibility or hint change.
                        return;
                    }
                }
            }
            // Both flags are set together, so a following move goes straight to cell dragging, not
            // slider scrolling.
            mFlags.add(ModeUtils.GridFlag.SLIDER_TOUCH_DOWN);
            mFlags.add(ModeUtils.GridFlag.LIST_LONG_PRESS);
            firstPoint = new Vector3F(cellClick.x, cellClick.y, 0.0F);
            // For example, a click at (500, 300) with offset (20, 10) puts the cell at (480, 290).
            movePoint = new Vector3F(cellClick.x - cellClickOffset.x, cellClick.y - cellClickOffset.y, 0.0F);
            mMoveCell.clickPos = cellClickOffset;
            mMoveCell.beginEdit();
            mTouchTex.setVisibility(false);
            Vector3F p = mSlider.getTranslation(4);
            // Scrolls so the slider x is SLIDER_CELL_POS minus 40 density units while keeping its
            // current y. For example, 600 - 120 = 480 at density 3.
            p.x = move - 40.0F * slop;
            mSlider.setPostTranslation(p);
            findTag = true;
        }
        int i = mDisplayOrientation;
        // The slider follows only orientations 0 and 180, the same rule as setDisplayOrientation.
        if (i == 0 || i == 180) {
            mSlider.setDisplayOrientation(mDisplayOrientation);
        }
        if (mMoveCell != null) {
            // A removable cell gets a faint 12-size hold hint. A fixed one gets the remove-failure
            // message at full alpha and size 14.
            if (canRemove(mMoveCell.mTag)) {
                mDragMsg.setText(
                        CameraApp.sInstance.getString(R.string.hold_msg));
                mDragMsg.setAlpha(0.3F);
                mDragMsg.setTextSize(12.0F);
            } else {
                mDragMsg.setText(
                        CameraApp.sInstance.getString(R.string.remove_fail));
                mDragMsg.setAlpha(1.0F);
                mDragMsg.setTextSize(14.0F);
            }
        }
        // Without a tag, mMoveCell may still hold a cell from an earlier edit, which then decides
        // the hint text.
        if (mShouldHidden) {
            mDragMsg.setVisibility(false);
        } else {
            mDragMsg.setVisibility(true);
        }

        mMenu.setClickable(true);
        mMenu.setLongClickable(true);
        mSlider.setVisibility(true);
        mSlider.setClickable(true);
        mSlider.setLongClickable(true);
        mSliderArea.setVisibility(true);
        // Done button is 240 × 48 density units, and its corner radius is half the height.
        mDoneBg.mRadius = 24.0F * slop;

        mDoneBg.setSize(240.0F * slop, 48.0F * slop);
        mDoneBg.setClickable(true);

        // Entry animation. The end x is minus the mode 0 cell's x, so that cell lands at the
        // slider's origin. The start is minus the last cell's x, less another 120 units. For
        // example, with mode 0 at 300, last cell at 900 and density 3, the slider slides from
        // -1260 to -300 over 260 ms.
        if (!findTag) {
            Texture cell = mSlider.findTag(0);
            Vector3F p = mSlider.getTranslation(4);
            float y = p.y;
            p = cell.getTranslation(4);
            float xFrom = -p.x;
            Vector3F from = new Vector3F(xFrom, y, 0.0F);
            Vector3F to = new Vector3F(from);

            // start past the last cell and slide back into place
            int index = mSliderRow.mCols.size() - 1;
            p = ((TableCell) mSliderRow.mCols.get(index)).getTranslation(4);
            from.x = -1.0F * p.x - 120.0F * slop;
            mSlider.setPostTranslation(from);

            from = new Vector3F(from);

            TranslateAnimation anim = new TranslateAnimation(new PanoUIComponentMultiAnimationAdapter(4, this, to), 260L, from, to);
            anim.startAnimation(0, mSlider);
            mTracker.addAnimation(anim, 2);

            // Band, done button and done text are set to alpha 0 before being made visible, so the
            // 160 ms fade from 0 to 1 starts from invisible.
            mSliderBg.setAlpha(0.0F);
            mSliderBg.setVisibility(true);
            mDoneBg.setAlpha(0.0F);
            mDoneBg.setVisibility(true);
            mDoneText.setAlpha(0.0F);
            mDoneText.setVisibility(true);
            FadeAnimation fade = new FadeAnimation(new FadeRenderCallback(this, 1), 160L, 0.0F, 1.0F, 2, 0x0);
            fade.startAnimation(new Texture[]{mSliderBg, mDoneText, mDoneBg}, 0);
            mTracker.addAnimation(fade, 3);
        }
    }

    /**
     * Returns the grid height in pixels and sets mMenuY = density × (carousel Y + 56). Height is
     * screen height minus mMenuY minus density × (24 + indicator bar height). For example, with
     * density 3, carousel 150, bar 40 and height 2000: mMenuY = 618, and the result is 2000 - 618
     * - 192 = 1190.
     */
    public final float calculateMenuHeight(PreviewSize viewSize) {
        iRenderer renderer = ((SurfaceTextureRenderer) mRenderer);
        float startY = mDensity * (((SurfaceTextureRenderer) renderer).getLayoutManager().getModeCarouselY() + 32.0F);
        mMenuY = (startY + (mDensity * 48F)) - (mDensity * 24F);
        float height = viewSize.height - mMenuY - mDensity * (24.0F + ((SurfaceTextureRenderer) renderer).getLayoutManager().getIndicatorBarHeight());
        return height;
    }

    @Override
    public final void drawFbo(float[] pLightPosInEyeSpace, float[] pView) {
        // Both layouts render their offscreen buffers after the base pass and before onDraw
        // composites them.
        super.drawFbo(pLightPosInEyeSpace, pView);
        mMenu.onDrawFbo(pLightPosInEyeSpace, pView);
        mSlider.onDrawFbo(pLightPosInEyeSpace, pView);
    }

    /**
     * Leaves edit mode. It hides the slider, hint, done button and band, and saves the tags of the
     * slider cells that are not gone as the new slider order. It then restores full alpha on the
     * photo-row cells, hides the row if empty, and dispatches MODE_MENU_EDIT_FINISH.
     */
    public final void endEditModeMenu() {
        mMenu.setLongClickable(true);
        mSlider.setVisibility(false);
        mDragMsg.setVisibility(false);
        mDoneBg.setVisibility(false);
        mDoneText.setVisibility(false);
        mSliderBg.setVisibility(false);
        TableRow row = mSliderRow;
        ArrayList modeList = new ArrayList();
        // Locks the row while walking mCols, as updateMenuArea does for the photo row. Cells
        // marked gone are left out of the saved order.
        synchronized(row) {
            Iterator iterator = row.mCols.iterator();
            while (iterator.hasNext()) {
                TableCell cell = (TableCell) iterator.next();
                if (!cell.isGone) {
                    int modeTag = (int) cell.mTag;
                    modeList.add(Integer.valueOf(modeTag));
                }
            }
        }
        ModeSettingsHelper.saveSlider(modeList);

        row = mPhotoRow;
        synchronized(row) {
            Iterator iterator = row.mCols.iterator();
            while (iterator.hasNext()) {
                TableCell cell = (TableCell) iterator.next();
                cell.setAlpha(1.0F);
            }
        }

        mTouchTex.setVisibility(false);
        updateMenuArea();
        iRenderer renderer = mRenderer;
        Trigger mLimitedTrigger = new Trigger(Trigger.Event.MODE_MENU_EDIT_FINISH);
        ((SurfaceTextureRenderer) renderer).dispatchEvent(mLimitedTrigger);
    }

    /**
     * Size and position are the grid's, so the slider, band and done button do not count toward
     * them.
     */
    @Override
    public final PointF getLayoutSize() {
        return mMenu.mSize;
    }

    @Override
    public final Vector3F getPostTranslation() {
        return mMenu.getPostTranslation();
    }

    /**
     * Creates a cell for each allowed mode not yet cached, skipping mode 44. The strings, icons
     * and values lists are read at the same index i, so they must line up. Cells already cached
     * are kept as they are. Only the new cells are queued for texture loading.
     */
    public final synchronized void initAllowedTextures() {
        Setting modeMenu = SettingsManager.get(SettingsManager.MODE);
        ArrayList listValues = modeMenu.getStringsForValues(modeMenu.getAllowedValues());
        List modeMenuSettings = modeMenu.getAllowedValues();
        ArrayList androidIcons = (ArrayList) modeMenu.getAllowedAndroidIcons();
        ArrayList newCells = new ArrayList(1);
        for (int i = 0; i < listValues.size(); i++) {
            boolean all = ((Integer) modeMenuSettings.get(i)).intValue() == 44;
            if (!all) {
                if (!mModesItemCache.containsKey(modeMenuSettings.get(i))) {
                    BitmapTextCell bitmapText =
                            new BitmapTextCell(
                                    mRenderer,
                                    ModeUtils.getModeText(
                                            mRenderer,
                                            ((Integer) listValues.get(i))
                                                    .intValue(),
                                            false),
                                    ((Integer) androidIcons.get(i))
                                            .intValue(),
                                    false,
                                    false);
                    bitmapText.mUnSelectedColor = -1;
                    // Selected cells use the theme's primary colour.
                    bitmapText.mSelectedColor = ((SurfaceTextureRenderer) mRenderer).getColors().primaryMain;
                    bitmapText.mTag =
                            ((Integer) modeMenuSettings.get(i)).intValue();
                    mModesItemCache.put(
                            (Integer) modeMenuSettings.get(i), bitmapText);
                    newCells.add(bitmapText);
                }
            }
        }
        if (!newCells.isEmpty()) {
            // The new cells' textures are made on the GL thread; unloadTexture frees them.
            ((SurfaceTextureRenderer) mRenderer).runOnGlThread(() -> {
                for (Object cell : newCells) {
                    ((BitmapTextCell) cell).loadTexture();
                }
            });
        }
    }

    /**
     * Keeps the slider x between minus the last cell's x and minus the first cell's x, so
     * scrolling stops once either end cell reaches the origin. For example, with cells from x 0 to
     * 900, -1000 becomes -900 and 50 becomes 0. It reads the first and last cells of mSliderRow,
     * so that row must hold cells.
     */
    public final void limitMovePos() {
        Vector3F scrollbarMax = mSlider.getPostTranslation();
        Vector3F handleMax =
                ((TableCell) mSliderRow.mCols.getLast()).getPostTranslation();
        if (scrollbarMax.x < -handleMax.x) {
            scrollbarMax.x = -handleMax.x;
            mSlider.setPostTranslation(scrollbarMax);
        } else {
            Vector3F handleMin =
                    ((TableCell) mSliderRow.mCols.getFirst()).getPostTranslation();

            if (scrollbarMax.x > -handleMin.x) {
                scrollbarMax.x = -handleMin.x;
                mSlider.setPostTranslation(scrollbarMax);
            }
        }
    }

    @Override
    public final synchronized void loadTexture() {
        mMenu.mShowGlowTex = false;
        mMenu.loadTexture();
        mMenu.getTouchBehavior().mLongPressTimeout = 300;
        mMenu.mClickListener = onMenuListener;
        mDragMsg =
                new TextTexture(
                        mRenderer,
                        "",
                        12F,
                        -1,
                        0);
        mDragMsg.setAlpha(0.3F);
        mDragMsg.loadTexture();
        mDragMsg.setVisibility(false);
        mDoneText.loadTexture();
        // only takes and releases the lock
        synchronized(mDoneBg) {
        }

        mSlider.loadTexture();
        mSlider.getTouchBehavior().mLongPressTimeout = 300;
        mSlider.mRotateAnim = false;
        synchronized(mSliderArea) {
        }

        mSlider.mClickListener = onMenuListener;
        mLoaded = true;
    }

    /**
     * Left empty: drags are handled inside onUiEvent through mDragBehavior.
     */
    @Override
    public final void onDrag(
            boolean pFirstTouch,
            PointF pStart24,
            PointF pStart,
            Vector3F pPosition) {}

    @Override
    public final void onDraw(float[] pLightPosInEyeSpace, float[] pLightPos) {
        // Only the grid uses mMvpMatrix, rebuilt each frame from identity with this texture's
        // model matrix and the incoming matrix. The other parts take the incoming matrices
        // directly. Draw order is grid, band, slider area, slider, hint, done button, then the
        // dragged cell.
        float[] iden = mMvpMatrix;
        Matrix.setIdentityM(iden, 0);
        Texture.multiplyMatrix(iden, mMMatrix, pLightPosInEyeSpace);
        mMenu.draw(iden, pLightPos);
        mSliderBg.draw(pLightPosInEyeSpace, pLightPos);
        mSliderArea.draw(pLightPosInEyeSpace, pLightPos);
        mSlider.draw(pLightPosInEyeSpace, pLightPos);
        mDragMsg.draw(pLightPosInEyeSpace, pLightPos);
        if (mDoneBg.isVisible()) {
            mDoneBg.draw(pLightPosInEyeSpace, pLightPos);
            mDoneText.draw(pLightPosInEyeSpace, pLightPos);
        }

        if (mMoveCell != null) {
            if (mFlags.contains(ModeUtils.GridFlag.CELL_MOVING)) {
                // While CELL_MOVING, each frame builds a new cell that shares the moving cell's
                // text, icon and background textures. It drops the shadow flag and places the cell
                // at movePoint, so the copy follows the finger while the real cell stays where its
                // layout put it.
                BitmapTextCell text =
                        new BitmapTextCell(
                                mMoveCell.mRenderer,
                                mMoveCell.mTextTex,
                                mMoveCell.mTextTexSlider,
                                mMoveCell.mIconTex,
                                mMoveCell.mBgTex,
                                mMoveCell.clickPos,
                                mMoveCell.mFlags);
                text.setDisplayOrientation(mMenu.mDisplayOrientation);
                text.mFlags.remove(BitmapTextCell.CellFlag.SHADOW);
                text.setTranslation(4, movePoint);
                text.draw(pLightPosInEyeSpace, pLightPos);
            }

            if (mTouchTex.isVisible()) {
                mTouchTex.setTranslation(4, movePoint);
                mTouchTex.draw(pLightPosInEyeSpace, pLightPos);
            }
        }
    }

    @Override
    public final void onPreDraw(float[] pMvp, float[] pMv) {
        mMenu.onPreDraw(pMvp, pMv);
        mSlider.onPreDraw(pMvp, pMv);
        // Layout pre-draws run first, then tracked animations are stepped.
        mTracker.animationUpdate(pMvp);
    }

    /**
     * Actions are the platform's MotionEvent codes: 0 down, 1 up, 2 move, 3 cancel. Moves and ups
     * are first read against the gesture recorded in mFlags. Downs, cancels and ups after a
     * handled down then go to the done button, slider and grid in that order, and the first to
     * accept wins.
     */
    @Override
    public final boolean onUiEvent(MotionEvent evt)
    {
        // A DOWN is refused when this texture is hidden or bit 1 of its touch behavior flags is
        // clear.
        if (evt.getAction() == 0 && (!isVisible() || (getTouchBehavior().mFlags & 1) != 1))
        {
            return false;
        } else
        {
            if (evt.getAction() == 2)
            {
                if (isVisible() && evt.getAction() == 2)
                {
                    // Grid press: once the finger is more than 32 density units from firstPoint
                    // (96 px at density 3), the grid's touch is cancelled so the press cannot
                    // become a tap or long press. The move is still returned unhandled.
                    if (mFlags.contains(ModeUtils.GridFlag.MENU_TOUCH_DOWN) && !mFlags.contains(ModeUtils.GridFlag.LIST_LONG_PRESS))
                    {
                        float x = evt.getX();
                        float y = evt.getY();
                        float distance = (firstPoint.x - x) * (firstPoint.x - x) + (firstPoint.y - y) * (firstPoint.y - y) + (firstPoint.z - 0.0F) * (firstPoint.z - 0.0F);
                        if (Math.abs((float)Math.sqrt(distance)) > mDensity * 32.0F)
                        {
                            mMenu.cancelTouch();
                            mMenu.setDirty();
                            ((SurfaceTextureRenderer)mRenderer).mRenderRequest = true;
                        }
                        return false;
                    } else
                    if (mFlags.contains(ModeUtils.GridFlag.SLIDER_TOUCH_DOWN) && !mFlags.contains(ModeUtils.GridFlag.LIST_LONG_PRESS))
                    {
                        // Slider press with no long press scrolls by the x delta since the last
                        // move, then falls through to the mOnDownHandled check below.
                        float dx = evt.getX() - mLastPosition.x;
                        mDragBehavior.drag(new PointF(evt.getX(), evt.getY()), dx, true, mComponent);
                        mLastPosition.set(evt.getX(), evt.getY());
                    } else
                    {
                        if (mFlags.contains(ModeUtils.GridFlag.DONE_TOUCH_DOWN))
                        {
                            // After a DOWN on the done button, all moves are consumed with nothing
                            // else done.
                            return true;
                        }
                        if (mMoveCell != null && mFlags.contains(ModeUtils.GridFlag.LIST_LONG_PRESS))
                        {
                            // The first move of a grabbed cell sets CELL_MOVING and turns on its
                            // shadow. For a removable cell it also shows the band as a drop
                            // target.
                            if (!mFlags.contains(ModeUtils.GridFlag.CELL_MOVING))
                            {
                                mFlags.add(ModeUtils.GridFlag.CELL_MOVING);
                                BitmapTextCell movingCell = mMoveCell;
                                movingCell.mFlags.add(BitmapTextCell.CellFlag.SHADOW);
                                movingCell.updateShadowTex();
                                mSlider.setDirty();
                                mMenu.setDirty();
                                if (canRemove(mMoveCell.mTag))
                                {
                                    mSliderBg.setVisibility(true);
                                }
                            }
                            // The edge scrolling below ends with limitMovePos, which needs slider
                            // cells, so an empty slider row stops here.
                            if (mSliderRow.mCols.size() == 0)
                            {
                                return false;
                            }
                            Vector3F slidePos;
                            movePoint = new Vector3F(evt.getX() - mMoveCell.clickPos.x, evt.getY() - mMoveCell.clickPos.y, 0.0F);
                            // scroll the slider while the cell is dragged near an edge
                            if (movePoint.x + mMoveCell.mCellWidth * 0.4F > (float)mViewSize.width * 0.5F)
                            {
                                slidePos = mSlider.getTranslation(4);
                                slidePos.x = slidePos.x - mDensity * 5F;
                                mSlider.setPostTranslation(slidePos);
                                limitMovePos();
                            } else
                            if (movePoint.x - mMoveCell.mCellWidth * 0.4F < (float)(-mViewSize.width) * 0.5F)
                            {
                                slidePos = mSlider.getTranslation(4);
                                slidePos.x = slidePos.x + mDensity * 5F;
                                mSlider.setPostTranslation(slidePos);
                                limitMovePos();
                            }
                            // The cell counts as pulled off the slider when movePoint.y exceeds
                            // the band centre by more than half the slider height plus 32 density
                            // units. Only removable cells still in slider form and not animating
                            // are moved.
                            if (movePoint.y - mSliderBg.getTranslation(4).y - mDensity * 32F > mSlider.mSize.y / 2.0F)
                            {
                                if (canRemove(mMoveCell.mTag))
                                {
                                    if (mMoveCell.mFlags.contains(BitmapTextCell.CellFlag.SLIDER_BG))
                                    {
                                        if (!mMoveCell.isAnimation)
                                        {
                                            mMoveCell.setDisplayOrientation(mDisplayOrientation);
                                            if (mSlider.containCell(mMoveCell))
                                            {
                                                ModeLayoutTexture sliderLayout = mSlider;
                                                BitmapTextCell removeCell = mMoveCell;
                                                TableRow sliderRow = mSliderRow;
                                                boolean removed;
                                                synchronized (sliderLayout)
                                                {
                                                    // Removal is refused while any slider cell is
                                                    // animating. The move event is then consumed and the
                                                    // cell stays on the slider.
                                                    boolean animating = false;
                                                    Iterator cellIt = sliderRow.mCols.iterator();
                                                    while (cellIt.hasNext())
                                                    {
                                                        if (((TableCell)cellIt.next()).isAnimation)
                                                        {
                                                            animating = true;
                                                            break;
                                                        }
                                                    }
                                                    if (animating)
                                                    {
                                                        Log.w("ModeLayoutTexture", "remove cell is animating.");
                                                        removed = false;
                                                    } else
                                                    {
                                                        float cellWidth = removeCell.mCellWidth;
                                                        Vector3F cellPos = removeCell.getTranslation(4);
                                                        Vector3F sliderPos = sliderLayout.getTranslation(4);
                                                        boolean found = false;
                                                        boolean first = true;
                                                        // The side is chosen by the cell's on-screen x (cell
                                                        // x plus slider x) compared with 0. For example, a
                                                        // cell at 200 on a slider at -300 is at -100, so the
                                                        // cells before it shift right by its width.
                                                        if (cellPos.x + sliderPos.x < 0.0F)
                                                        {
                                                            // close the gap by moving the cells before it to the right
                                                            for (int i = sliderRow.mCols.size() - 1; i >= 0; i--)
                                                            {
                                                                TableCell cell = (TableCell)sliderRow.mCols.get(i);
                                                                if (cell.equals(removeCell))
                                                                {
                                                                    found = true;
                                                                    // If the removed cell is the first one visited (the
                                                                    // last cell on the left-side path, the first cell on
                                                                    // the right-side path), the loop stops and no
                                                                    // neighbour moves.
                                                                    if (first)
                                                                    {
                                                                        break;
                                                                    }
                                                                } else
                                                                {
                                                                    if (found)
                                                                    {
                                                                        Vector3F fromPos = cell.getTranslation(4);
                                                                        Vector3F toPos = new Vector3F(fromPos);
                                                                        toPos.x = toPos.x + cellWidth;
                                                                        sliderLayout.animationMove(cell, fromPos, toPos);
                                                                    }
                                                                    first = false;
                                                                }
                                                            }
                                                        } else
                                                        {
                                                            // close the gap by moving the cells after it to the left
                                                            Iterator colIt = sliderRow.mCols.iterator();
                                                            while (colIt.hasNext())
                                                            {
                                                                TableCell cell = (TableCell)colIt.next();
                                                                if (cell.equals(removeCell))
                                                                {
                                                                    found = true;
                                                                    if (first)
                                                                    {
                                                                        break;
                                                                    }
                                                                } else
                                                                {
                                                                    if (found)
                                                                    {
                                                                        Vector3F fromPos = cell.getTranslation(4);
                                                                        Vector3F toPos = new Vector3F(fromPos);
                                                                        toPos.x -= cellWidth;
                                                                        sliderLayout.animationMove(cell, fromPos, toPos);
                                                                    }
                                                                    first = false;
                                                                }
                                                            }
                                                        }
                                                        // removed stays true even when the cell was not
                                                        // found in the row, so the code below still turns it
                                                        // into a menu cell.
                                                        if (found)
                                                        {
                                                            sliderLayout.removeCell(removeCell);
                                                        }
                                                        sliderLayout.setDirty();
                                                        removed = true;
                                                    }
                                                }
                                                if (!removed)
                                                {
                                                    return true;
                                                }
                                            }
                                            // Switches the cell to menu form with the same padding
                                            // formula as addSupportedTextures and shows the touch
                                            // highlight. It then appends the cell to the grid
                                            // adapter and the end of the photo row, and unhides
                                            // the row.
                                            mMoveCell.changeToSliderBg(Math.max((int)(((float)mViewSize.width / ((SurfaceTextureRenderer)mRenderer).getSurfaceDensity() - 264F) / 8F), 0), false);
                                            mTouchTex.setVisibility(true);
                                            if (!mMenu.containCell(mMoveCell))
                                            {
                                                TableRow photoRow = mPhotoRow;
                                                ModeLayoutTexture menuLayout = mMenu;
                                                BitmapTextCell addCell = mMoveCell;
                                                synchronized (menuLayout)
                                                {
                                                    menuLayout.mTableAdapter.add(addCell);
                                                    photoRow.addCell(addCell);
                                                }
                                                updateMenuArea();
                                            }
                                        }
                                    }
                                }
                            } else
                            if (!mMoveCell.mFlags.contains(BitmapTextCell.CellFlag.SLIDER_BG))
                            {
                                if (mMoveCell.isAnimation)
                                {
                                    Log.w("ModeMenuTexture", "move cell is animating.");
                                }
                                if (mDisplayOrientation == 180)
                                {
                                    mMoveCell.setDisplayOrientation(mDisplayOrientation);
                                } else
                                {
                                    mMoveCell.setDisplayOrientation(0);
                                }
                                mMoveCell.changeToSliderBg(0, true);
                                mTouchTex.setVisibility(false);
                                if (mMenu.containCell(mMoveCell))
                                {
                                    TableRow photoRow = mPhotoRow;
                                    ModeLayoutTexture menuLayout = mMenu;
                                    BitmapTextCell menuCell = mMoveCell;
                                    // Under the grid lock, each cell after the removed one
                                    // animates into the place of the cell before it.
                                    synchronized (menuLayout)
                                    {
                                        // each following cell moves into the place of the one before it
                                        Vector3F previousPos = menuCell.getTranslation(4);
                                        boolean found = false;
                                        Iterator colIt = photoRow.mCols.iterator();
                                        while (colIt.hasNext())
                                        {
                                            TableCell cell = (TableCell)colIt.next();
                                            if (cell.equals(menuCell))
                                            {
                                                found = true;
                                                continue;
                                            }
                                            if (found)
                                            {
                                                Vector3F cellPos = cell.getTranslation(4);
                                                menuLayout.animationMove(cell, cellPos, previousPos);
                                                previousPos = cellPos;
                                            }
                                        }
                                        if (found)
                                        {
                                            menuLayout.removeCell(menuCell);
                                        }
                                        menuLayout.setDirty();
                                    }
                                }
                                if (!mSlider.containCell(mMoveCell))
                                {
                                    // The pending delayed copy is dropped, and updateSliderCell
                                    // inserts the cell into mSliderRow from this event and the
                                    // cell's click offset. The event is consumed.
                                    mHandler.removeCallbacks(mStop);
                                    ModeLayoutTexture sliderLayout = mSlider;
                                    BitmapTextCell sliderCell = mMoveCell;
                                    sliderLayout.updateSliderCell(sliderCell, evt, sliderCell.clickPos, mSliderRow);
                                    return true;
                                }
                                if (!mSlider.containCell(mMoveCell))
                                {
                                    throw new RuntimeException("must add!");
                                }
                            }
                            // mStop is created once and reused. It keeps a MotionEvent.obtain copy
                            // because the dispatched event should not be kept after dispatch.
                            // Reposting after a removal means it runs only when 10 ms pass without
                            // another drag move.
                            if (mStop == null)
                            {
                                mStop = new PostedTaskRunnable(this, 0);
                            }
                            mStop.val$future = MotionEvent.obtain(evt);
                            mHandler.removeCallbacks(mStop);
                            mHandler.postDelayed(mStop, 10L);
                            ((SurfaceTextureRenderer)mRenderer).mRenderRequest = true;
                            return true;
                        }
                    }
                }
                // After a handled DOWN, a move within 10 px on both axes stays claimed. A larger
                // one releases the claim and returns false. For example, from (100, 100) to (108,
                // 95) the larger offset is 8, so it is claimed.
                if (mOnDownHandled)
                {
                    if (Math.max(Math.abs(mOnDownCoords.x - evt.getX()), Math.abs(mOnDownCoords.y - evt.getY())) < 10F)
                    {
                        return true;
                    } else
                    {
                        mOnDownHandled = false;
                        return false;
                    }
                }
            } else
            if ((evt.getAction() == 1 || evt.getAction() == 3) && mMenu.isVisible())
            {
                // Ends a slider scroll: a final drag call passes the x distance since the last
                // move, and the slider's touch is cancelled. A plain scroll stops here as handled.
                if (mFlags.contains(ModeUtils.GridFlag.SLIDER_TOUCH_DOWN))
                {
                    mFlags.remove(ModeUtils.GridFlag.SLIDER_TOUCH_DOWN);
                    if (mLastPosition != null)
                    {
                        mDragBehavior.drag(mOnDownOrigin, evt.getX() - mLastPosition.x, false, mComponent);
                    }
                    mSlider.cancelTouch();
                    if (!mFlags.contains(ModeUtils.GridFlag.LIST_LONG_PRESS))
                    {
                        return true;
                    }
                }
                if (mFlags.contains(ModeUtils.GridFlag.LIST_LONG_PRESS))
                {
                    BitmapTextCell moveCell = mMoveCell;
                    ModeLayoutTexture sliderLayout = mSlider;
                    ModeLayoutTexture completeTouch = mMenu;
                    Flags flags = mFlags;
                    // A cell that was actually dragged ends its edit, finishes the grid edit and
                    // re-enables the slider, with updateMenuArea run on the GL thread. A long
                    // press released without moving ends edit mode entirely. With no move cell,
                    // only the flags are cleared.
                    if (moveCell != null && flags.contains(ModeUtils.GridFlag.CELL_MOVING))
                    {
                        mMoveCell.endEdit();
                        completeTouch.editFinish();
                        completeTouch.setDirty();
                        mTouchTex.setVisibility(false);
                        sliderLayout.setClickable(true);
                        sliderLayout.setLongClickable(true);
                        Runnable runnable = this::updateMenuArea;
                        ((SurfaceTextureRenderer)mRenderer).runOnGlThread(runnable);
                    } else
                    if (mMoveCell != null && flags.contains(ModeUtils.GridFlag.LIST_LONG_PRESS))
                    {
                        mMoveCell.endEdit();
                        sliderLayout.setDirty();
                        completeTouch.setDirty();
                        endEditModeMenu();
                    } else
                    if (mMoveCell != null && !flags.isEmpty())
                    {
                        mMoveCell.endEdit();
                        sliderLayout.setDirty();
                        completeTouch.setDirty();
                    }
                    flags.clear();
                    mMenu.setDirty();
                } else
                {
                    mFlags.isEmpty();
                }
                // The grid still gets the up or cancel, so its own tap and long-press handling
                // completes. When it owned the gesture its selection is refreshed, and while
                // editing (done button shown) its touch is then cancelled.
                boolean menuHandled = mMenu.onUiEvent(evt);
                if (mFlags.contains(ModeUtils.GridFlag.MENU_TOUCH_DOWN))
                {
                    mFlags.clear();
                    mMenu.updateSelected();
                    mMenu.setDirty();
                    if (mDoneBg.isVisible())
                    {
                        mMenu.cancelTouch();
                    }
                    return menuHandled;
                }
                // Releasing on the done button restores its normal colour, ends edit mode and
                // plays haptic 16.
                if (mFlags.contains(ModeUtils.GridFlag.DONE_TOUCH_DOWN))
                {
                    mFlags.clear();
                    mDoneBg.setColor(((SurfaceTextureRenderer)mRenderer).getColors().buttonBackground);
                    endEditModeMenu();
                    ((SurfaceTextureRenderer)mRenderer).playHaptic(16);
                    return true;
                }
            }
            // Past this point only DOWN, CANCEL, or an UP following a handled DOWN are dispatched.
            // Everything else, including unclaimed moves, returns false.
            if (!isVisible() || evt.getAction() != 0 && evt.getAction() != 3 && (!mOnDownHandled || evt.getAction() != 1))
            {
                return false;
            }
            boolean handled = mDoneBg.onUiEvent(evt);
            // A DOWN on the done button lightens it and makes DONE_TOUCH_DOWN the only flag, so
            // the slider and grid never see that press.
            if (handled && evt.getAction() == 0)
            {
                mDoneBg.setColor(((SurfaceTextureRenderer)mRenderer).getColors().buttonBackgroundLight);
                mFlags.clear();
                mFlags.add(ModeUtils.GridFlag.DONE_TOUCH_DOWN);
                return true;
            }
            if (!handled)
            {
                handled = mSlider.onUiEvent(evt);
                if (handled && evt.getAction() == 0)
                {
                    // A slider DOWN records the start point for the grid's move check, the last
                    // position for scroll deltas, and the origin for the final drag call on up.
                    firstPoint = new Vector3F(evt.getX(), evt.getY(), 0.0F);
                    mLastPosition = new PointF(evt.getX(), evt.getY());
                    mOnDownOrigin = new PointF(evt.getX(), evt.getY());
                    mFlags.clear();
                    mFlags.add(ModeUtils.GridFlag.SLIDER_TOUCH_DOWN);
                }
            }
            if (!handled)
            {
                handled = mMenu.onUiEvent(evt);
                if (handled && evt.getAction() == 0)
                {
                    firstPoint = new Vector3F(evt.getX(), evt.getY(), 0.0F);
                    mFlags.clear();
                    mFlags.add(ModeUtils.GridFlag.MENU_TOUCH_DOWN);
                }
            }
            boolean result = handled;
            boolean downHandled;
            if (result && evt.getAction() == 0)
            {
                downHandled = true;
            }
            else
            {
                downHandled = false;
            }
            // mOnDownCoords is updated on every event that reaches here. onItemLongPress maps it
            // into the pressed cell to get the grab offset.
            mOnDownHandled = downHandled;
            mOnDownCoords = new PointF(evt.getX(), evt.getY());
            return result;
        }
    }

    /**
     * Lays the grid out in the area from calculateMenuHeight, then checks whether any visible
     * cell's edge lands near the cut. The relayout runs with mRotateAnim off, and it is set back
     * to true at the end.
     */
    public final void rotateLayout(PreviewSize viewSize, int displayOrientation)
    {
        float mCutSize;
        float menuHeight;
        mMenu.mRotateAnim = false;
        setDisplayOrientation(displayOrientation);
        mMenu.setVisibility(true);
        mCutSize = calculateMenuHeight(viewSize);

        menuHeight = mCutSize;
        int boundsHeight = (int)mCutSize;
        mMenu.mLayoutBounds = new LayoutBounds((int)viewSize.width, boundsHeight);
        mMenu.mResizeFbo = true;
        mMenu.doLayout();
        mCutSize = mMenu.mSize.y;
        menuHeight += mMenu.mDensity * 30F;
        Texture targetCell = null;
        // For each visible cell, the measure is | |y − size.y/2| − (height + 30 density) |, and
        // the smallest is kept. It starts at Float.MAX_VALUE. With no cells, targetCell stays null
        // and the cut size is 0.
        float diff = 3.40282347E+38F;
        Iterator it = mMenu.mRows.iterator();
        while (it.hasNext()) {
            TableRow row = (TableRow) it.next();
            if (!row.isGone && !((AbstractCollection<?>) row.mCols).isEmpty()) {
                Iterator colIt = ((AbstractCollection<TableCell>) row.mCols).iterator();
                while (colIt.hasNext()) {
                    TableCell col = (TableCell) colIt.next();
                    if (col instanceof BitmapTextCell) {
                        float scrollCutSize = Math.abs(Math.abs(col.getTranslation(4).y - mCutSize / 2.0F) - menuHeight);
                        if (diff > scrollCutSize) {
                            diff = scrollCutSize;
                            targetCell = col;
                        }
                    }
                }
            }
        }
        float mScrollBarCutSize = 0.0F;
        if (targetCell != null) {
            mScrollBarCutSize = Math.abs(Math.abs(targetCell.getTranslation(4).y - mCutSize / 2.0F) - menuHeight);
        }
        // A cut closer than one 88-unit cell height triggers a second layout with the same bounds.
        // A null targetCell always takes this path.
        if (mScrollBarCutSize < mDensity * 88F) {
            mMenu.mLayoutBounds = new LayoutBounds((int)viewSize.width, boundsHeight);
            mMenu.mResizeFbo = true;
            mMenu.doLayout();
        }
        // Centres the bounds, then lifts the grid by mMenuY. For example, with height 2000, bounds
        // 1190 and mMenuY 618: -405 + 618 = 213.
        mMenu.setPostTranslation(0.0F, -((viewSize.height - mMenu.mLayoutBounds.height) * 0.5F) + mMenuY, 0.0F);
        float mMenuMinY = -viewSize.height / 2.0F;
        float mMenuMaxY = mDensity * (64F + ((SurfaceTextureRenderer) mRenderer).getLayoutManager().getModeCarouselY());
        // Hint text sits density × (64 + carousel Y) above the bottom edge and wraps 100 density
        // units narrower than the screen.
        mDragMsg.setPostTranslation(0.0F, mMenuMinY + mMenuMaxY, 0.0F);
        mDragMsg.setWordWrapWidth((int) ((float) mViewSize.width - mDensity * 100F));
        mMenu.mRotateAnim = true;
    }

    @Override
    public final void setAlpha(float alpha) {
        super.setAlpha(alpha);
        mMenu.setAlpha(alpha);
    }

    @Override
    public final void setClickable(boolean clickable) {
        // Long-click follows the click state, so disabling clicks also stops long presses from
        // starting edit mode.
        super.setClickable(clickable);
        mMenu.setClickable(clickable);
        mMenu.setLongClickable(clickable);
    }

    @Override
    public final void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;

        // Only 0 and 180 rotate the slider and hint text, with the hint turned about the z axis.
        // The grid follows every orientation.
        if (mDisplayOrientation == 0 || mDisplayOrientation == 180) {
            mSlider.setDisplayOrientation(orientation);
            mSlider.setDirty();
            mDragMsg.setPreRotation(orientation, 0.0F, 0.0F, 1.0F);
            mDragMsg.setDisplayOrientation(orientation);
        }
        mMenu.setDisplayOrientation(orientation);
    }

    @Override
    public final void setDraggable(boolean draggable) {
        mMenu.setDraggable(draggable);
    }

    @Override
    public final synchronized void setVisibility(boolean visible) {
        super.setVisibility(visible);
        // Only the grid follows. The slider, band and done parts keep their own visibility.
        mMenu.setVisibility(visible);
    }

    /**
     * Unloads every part and cached cell and empties the cache, so the next initAllowedTextures
     * recreates all mode cells. Slider cells from beginEditSlider are unloaded and dropped too.
     */
    @Override
    public final synchronized void unloadTexture() {
        TextTexture cellText = mDragMsg;
        cellText.unloadTexture();
        mSlider.unloadTexture();
        mMenu.unloadTexture();
        mDoneText.unloadTexture();
        Iterator iterator = mModesItemCache.values().iterator();
        while (iterator.hasNext()) {
            TableCell cell = (TableCell) iterator.next();
            cell.unloadTexture();
        }
        mModesItemCache.clear();
        mLoaded = false;
        Iterator cellAll = mCellAll.iterator();
        while (cellAll.hasNext()) {
            BitmapTextCell cellAlls = (BitmapTextCell) cellAll.next();
            cellAlls.unloadTexture();
        }
        mCellAll.clear();
    }

    public final void updateMenuArea() {
        TableRow photoList = mPhotoRow;
        // Emptiness is read before taking the row lock. An empty row is marked gone, and a
        // non-empty one has all its cells made visible before the grid is laid out again.
        boolean empty = photoList.mCols.isEmpty();
        synchronized(photoList) {
            photoList.isGone = empty;
            Iterator iterator = photoList.mCols.iterator();
            while (iterator.hasNext()) {
                TableCell col = (TableCell) iterator.next();
                col.setVisibility(empty ^ true);
            }
        }
        mMenu.doLayout();
    }

    /**
     * Sends the photo-row cells' text and pixel boxes for talkback, and only when the talkback
     * layout is enabled. An empty row sends a null bundle. Positions are converted from a centre
     * origin with y up to a top-left origin with y down. Every cell uses the first cell's size.
     */
    public final void updateTalkback() {
        if (!CameraApp.sInstance.isTalkbackLayoutEnabled()) return;

        ArrayList sliderList = new ArrayList<Texture>(mPhotoRow.mCols);

        if (sliderList.isEmpty()) {
            Notifier.sNotifier.notify(Notifier.TYPE.UPDATE_MODE_MENU, null);
            return;
        }

        ArrayList<Integer> mMenuLeft = new ArrayList<>();
        ArrayList<Integer> menuTop = new ArrayList<>();
        ArrayList<String> menuText = new ArrayList<>();
        PreviewSize size = mViewSize;
        float height = calculateMenuHeight(size);
        float convertX = size.width * 0.5F;
        float convertY = height * 0.5F;
        float cellWidth = ((TableCell) sliderList.get(0)).mCellWidth;
        float cellHeight = ((TableCell) sliderList.get(0)).mCellHeight;

        for (TableCell t : (ArrayList<TableCell>) sliderList) {
            Vector3F pos = t.getTranslation(4);
            // For example, width 1080, height 1190 and a 264 × 264 cell at (-300, 400): left =
            // -300 + 540 - 132 = 108, top = 595 - 400 - 132 = 63.
            float left = pos.x + convertX - cellWidth * 0.5F;
            float top = convertY - pos.y - cellHeight * 0.5F;
            mMenuLeft.add((int)left);
            menuTop.add((int)top);
            menuText.add(t.getText());
        }

        Bundle data = new Bundle();
        data.putStringArrayList("MENU_TEXT", menuText);
        data.putIntegerArrayList("MENU_LEFT", mMenuLeft);
        data.putIntegerArrayList("MENU_TOP", menuTop);
        data.putFloat("LAYOUT_WIDTH", 2.0F * convertX);
        data.putFloat("LAYOUT_HEIGHT", 2.0F * convertY);
        data.putFloat("LAYOUT_Y", mMenuY);
        data.putFloat("MENU_CELL_WIDTH", cellWidth);
        data.putFloat("MENU_CELL_HEIGHT", cellHeight);

        Notifier.sNotifier.notify(Notifier.TYPE.UPDATE_MODE_MENU, data);
    }

    /**
     * Click handling shared by the menu grid and the edit slider. Outside edit mode a tap switches
     * to the cell's mode as a menu switch (source 1000) and a long press starts menu editing;
     * while the done button shows, taps are ignored and a long press grabs the cell for dragging.
     */
    public final class MenuItemClickListener implements ListTexture.OnItemClickListener {
        @Override
        public final void onEmptySpaceTap(PointF pointF) {
        }

        @Override
        public final void onEmptySpaceTouched() {
        }

        @Override
        public final void onItemClick(Texture texture) {
            // While the done button shows, taps do not switch modes.
            if (mDoneBg.isVisible()) {
                return;
            }
            int mode = ((TableCell) texture).mTag;
            // Slider modes keep their side of mode 0 as the direction; others come in from below.
            Trigger.DragDirection direction = Trigger.DragDirection.DOWN;
            if (ModeSettingsHelper.sliderContainMode(mode)) {
                List<?> slider = ModeSettingsHelper.getSlider(true);
                // For example, with slider [2, 0, 5], tapping mode 5 compares index 1 with index
                // 2, so the direction is LEFT. Tapping mode 2 gives RIGHT.
                direction = slider.indexOf(Integer.valueOf(0)) < slider.indexOf(Integer.valueOf(mode))
                        ? Trigger.DragDirection.LEFT : Trigger.DragDirection.RIGHT;
            }
            ModeChangeHelper.switchMode(mRenderer, 1000, mode, direction);
            ((SurfaceTextureRenderer) mRenderer).playHaptic(16);
        }

        @Override
        public final void onItemLongPress(ListTexture listTexture, Texture texture) {
            // Outside edit mode, a long press only dispatches MODE_MENU_EDIT and plays haptic 16.
            if (!mDoneBg.isVisible()) {
                ((SurfaceTextureRenderer) mRenderer).dispatchEvent(new Trigger(Trigger.Event.MODE_MENU_EDIT));
                ((SurfaceTextureRenderer) mRenderer).playHaptic(16);
                return;
            }
            // Grabbing needs a BitmapTextCell and a recorded down point, because the grab offset
            // is that point mapped into the cell.
            if (!(texture instanceof BitmapTextCell) || mOnDownCoords == null) {
                return;
            }
            mMoveCell = (BitmapTextCell) texture;
            PointF cellClickOffset = listTexture.mapPoint(texture, mOnDownCoords);
            firstPoint = new Vector3F(mOnDownCoords.x, mOnDownCoords.y, 0.0F);
            movePoint = new Vector3F(mOnDownCoords.x - cellClickOffset.x, mOnDownCoords.y - cellClickOffset.y, 0.0F);
            mMoveCell.clickPos = cellClickOffset;
            mMoveCell.beginEdit();
            // Only LIST_LONG_PRESS is added here. CELL_MOVING and the shadow come with the first
            // move in onUiEvent.
            mFlags.add(ModeUtils.GridFlag.LIST_LONG_PRESS);
            if (canRemove(mMoveCell.mTag)) {
                mDragMsg.setText(CameraApp.sInstance.getString(R.string.hold_msg));
                mDragMsg.setAlpha(0.3F);
                mDragMsg.setTextSize(12.0F);
            } else {
                mDragMsg.setText(CameraApp.sInstance.getString(R.string.remove_fail));
                mDragMsg.setAlpha(1.0F);
                mDragMsg.setTextSize(14.0F);
            }
            ((SurfaceTextureRenderer) mRenderer).playHaptic(16);
        }

        @Override
        public final void onItemTouchDown(Texture texture) {
            // Both layouts are marked dirty and a render is requested, so the pressed state
            // redraws.
            mMenu.setDirty();
            mSlider.setDirty();
            ((SurfaceTextureRenderer) mRenderer).mRenderRequest = true;
        }

        @Override
        public final void onItemTouchUp(Texture texture) {
            // Same redraw request as touch down, for the released state.
            mMenu.setDirty();
            mSlider.setDirty();
            ((SurfaceTextureRenderer) mRenderer).mRenderRequest = true;
        }
    }
}
