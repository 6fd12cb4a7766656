/*
 * Lays out rows of table cells as one scrollable slider texture, and animates those cells as they
 * are dragged, swapped, faded or rotated. Each cell is held twice: in its TableRow's column list,
 * which drives layout, and in one flat ListAdapter that loadTexture builds from all rows in order
 * and hands to the scrolling base class as its item list. Mutators such as switchCell, removeCell,
 * addCellLeft and clearRowAndAdapter change both lists so their orders stay matched. mTableAdapter
 * is null until loadTexture runs, so rows must be built with row() first and most other methods
 * called after it. Most mutators synchronize on this texture and also lock a row while changing
 * its columns.
 */
package com.motorola.camera.ui.widgets.gl.textures.modes;

import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.ui.widgets.gl.textures.LayoutBounds;
import com.motorola.camera.ui.widgets.gl.ListAdapter;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.textures.SliderCallback;
import com.motorola.camera.ui.widgets.gl.textures.ScrollableListExTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;

import java.util.ArrayList;
import java.util.Iterator;

public final class ModeLayoutTexture extends ScrollableListExTexture {
    /**
     * When true and the content is shorter than the layout bounds, layout pushes the rows down so
     * the last one ends at the bottom edge.
     */
    public boolean mBottomToTop;
    /**
     * Margin that layout adds on each side of a row's widest fixed width when it widens the
     * content.
     */
    public float mCenterBorder;
    /**
     * Chooses between one shared rotate animation and an immediate orientation change in
     * setDisplayOrientation.
     */
    public boolean mRotateAnim;
    /**
     * TableRows in top-to-bottom layout order. row() appends to it, and loadTexture flattens it
     * into mTableAdapter.
     */
    public final ArrayList mRows = new ArrayList();
    /**
     * Flat list of every cell in row order. It is created by loadTexture and also serves as the
     * base class's adapter.
     */
    public ListAdapter mTableAdapter = null;

    public ModeLayoutTexture(iGlComponent component, iRenderer renderer, boolean scrollX) {
        super(component, renderer, scrollX);
        this.mCenterBorder = 0;
        this.mBottomToTop = false;
        this.mRotateAnim = true;
    }

    /**
     * Inserts the cell at adapter index 0. In the row, gravity 1 or 2 puts it first. Any other
     * gravity appends it, because for gravity 3 layout walks leftward from the right edge, so the
     * last column lands leftmost.
     */
    public final synchronized void addCellLeft(BitmapTextCell cell, TableRow row) {
        this.mTableAdapter.add(0, cell);
        synchronized (row) {
            if (row.mGravity == 1 || row.mGravity == 2) {
                row.mCols.addFirst(cell);
            } else {
                row.mCols.addLast(cell);
            }
        }
    }

    /**
     * Starts a GeneralAnimation of length 280 whose callback slides the cell from its current
     * position by dy. slip true gives -40 density units, false gives +40. It is keyed tag + 400,
     * so it is tracked apart from the move animation keyed tag + 300.
     */
    public final void animationFadeIn(TableCell cell, boolean slip, final SliderCallback listener) {
        final Vector3F p = cell.getTranslation(4);
        float dy = (slip ? -40 : 40) * this.mDensity;
        GeneralAnimation moveAnim = new GeneralAnimation(new CellFadeSlideCallback(this, cell, p, dy, listener, 0), 280, 0.0f, 1.0f, 2, 0);
        moveAnim.startAnimation(this.mDisplayOrientation, cell);
        this.mAnimationTracker.addAnimation(moveAnim, cell.mTag + 400);
    }

    /**
     * Same as animationFadeIn except the slip signs are reversed (true gives +40) and the
     * callback's final flag differs.
     */
    public final void animationFadeOut(TableCell cell, boolean slip, final SliderCallback listener) {
        final Vector3F p = cell.getTranslation(4);
        float dy = (slip ? 40 : -40) * this.mDensity;
        GeneralAnimation moveAnim = new GeneralAnimation(new CellFadeSlideCallback(this, cell, p, dy, listener, 1), 280, 0.0f, 1.0f, 2, 0);
        moveAnim.startAnimation(this.mDisplayOrientation, cell);
        this.mAnimationTracker.addAnimation(moveAnim, cell.mTag + 400);
    }

    /**
     * The cell is flagged as animating before the TranslateAnimation starts. editFinish clears
     * that flag on every adapter cell. The speed argument is scaled by density.
     */
    public final void animationMove(TableCell cell, final Vector3F p, final Vector3F cp) {
        TranslateAnimation moveAnim = new TranslateAnimation(new CellMoveCallback(this, cell, cp), 0.8f * this.mDensity, p, cp);
        cell.setAnimation(true);
        moveAnim.startAnimation(this.mDisplayOrientation, cell);
        this.mAnimationTracker.addAnimation(moveAnim, cell.mTag + 300);
    }

    /**
     * Ends the touch in progress and leaves the listener to the slider's animation tracker, which
     * runs it once on its next update, after the finished animations (such as a cell still moving
     * from animationMove) have been dropped.
     */
    public final void cancelTouchDrag(Runnable listener) {
        cancelTouch();
        synchronized (this.mAnimationTracker) {
            this.mAnimationTracker.mCancelListener = listener;
        }
    }

    /**
     * Undoes changeSliderToSingleMode. Each of the three cells animates back to the old position
     * saved there, and a cell with no saved position stays put. Then, with positive y pointing up
     * in layout, FADE_IN cells slide up 40 density units and FADE_OUT cells slide up 40 as well,
     * and only the fade-outs report to the listener.
     */
    public final synchronized void changeSliderToMultiMode(TableRow row, TableCell mode, TableCell photo, ButtonCell modeEnter, final SliderCallback listener) {
        final Vector3F flashPosition = modeEnter.mOldPosition;
        final Vector3F modePosition = mode.mOldPosition;
        final Vector3F photoPosition = photo.mOldPosition;
        if (flashPosition != null) {
            animationMove(modeEnter, modeEnter.getTranslation(4), flashPosition);
        }
        if (modePosition != null) {
            animationMove(mode, mode.getTranslation(4), modePosition);
        }
        if (photoPosition != null) {
            animationMove(photo, photo.getTranslation(4), photoPosition);
        }
        Iterator it = row.mCols.iterator();
        while (it.hasNext()) {
            TableCell col = (TableCell) it.next();
            if (col.mAnimFlags.contains(TableCell.AnimFlag.FADE_IN)) {
                animationFadeIn(col, false, null);
            } else if (col.mAnimFlags.contains(TableCell.AnimFlag.FADE_OUT)) {
                animationFadeOut(col, true, listener);
            }
        }
    }

    /**
     * Saves the current positions of mode, photo and modeEnter as old positions for
     * changeSliderToMultiMode and the reset methods. It then places flags 40 density units above
     * modeEnter.
     */
    public final synchronized void changeSliderToSingleMode(TableRow row, TableCell mode, TableCell photo, BitmapTextCell flags, ButtonCell modeEnter, final SliderCallback listener, boolean animated, float disX) {
        Vector3F modeEnterPosition = modeEnter.getTranslation(4);
        mode.setOldPosition(mode.getTranslation(4));
        photo.setOldPosition(photo.getTranslation(4));
        modeEnter.setOldPosition(modeEnterPosition);
        flags.setPostTranslation(modeEnterPosition.x, modeEnterPosition.y + (this.mDensity * 40.0f), 0.0f);
        Vector3F modeEnterPosition2 = modeEnter.getTranslation(4);
        // Shifts modeEnter right so it sits just past flags. For example, with flags 100 wide and
        // modeEnter 60 wide, x goes from 0 to 0 + 50 + 30 = 80.
        Vector3F toPosition = new Vector3F((modeEnterPosition2.x + (flags.getContentSize().x / 2.0f)) + (modeEnter.getContentSize().x / 2.0f), modeEnterPosition2.y, 0.0f);
        if (animated) {
            animationMove(modeEnter, modeEnterPosition2, toPosition);
        } else {
            modeEnter.setTranslation(4, toPosition);
        }
        Vector3F flagsTo = flags.getTranslation(4);
        Vector3F modeTo = mode.getTranslation(4);
        Vector3F photoTo = photo.getTranslation(4);
        // Whichever of mode and photo is further left stays on the left, and the two are packed
        // edge to edge ending at flags' left edge. For example, with flags at x 0 and 100 wide,
        // mode 60 and photo 40, mode goes to -50 - 30 - 40 = -120 (spanning -150..-90) and photo
        // to -50 - 20 = -70 (spanning -90..-50).
        if (modeTo.x < photoTo.x) {
            Vector3F modePositionTo = new Vector3F(((flagsTo.x - (flags.getContentSize().x / 2.0f)) - (mode.getContentSize().x / 2.0f)) - photo.getContentSize().x, modeEnterPosition2.y, 0.0f);
            float dx = modePositionTo.x - modeTo.x;
            // Limits the rightward travel of the left cell to disX by moving both start points
            // forward by the excess. For example, dx 50 with disX 30 moves both starts by 20,
            // leaving 30 to animate.
            if (dx > disX) {
                float fix = dx - disX;
                modeTo.x += fix;
                photoTo.x += fix;
            }
            if (animated) {
                animationMove(mode, modeTo, modePositionTo);
            } else {
                mode.setTranslation(4, modePositionTo);
            }
            Vector3F photoPositionTo = new Vector3F((flagsTo.x - (flags.getContentSize().x / 2.0f)) - (photo.getContentSize().x / 2.0f), modeEnterPosition2.y, 0.0f);
            if (animated) {
                animationMove(photo, photoTo, photoPositionTo);
            } else {
                photo.setTranslation(4, photoPositionTo);
            }
        } else {
            // Mirror of the branch above, with photo on the left and mode right after it.
            Vector3F photoPositionTo2 = new Vector3F(((flagsTo.x - (flags.getContentSize().x / 2.0f)) - (photo.getContentSize().x / 2.0f)) - mode.getContentSize().x, modeEnterPosition2.y, 0.0f);
            float dx2 = photoPositionTo2.x - photoTo.x;
            if (dx2 > disX) {
                float fix2 = dx2 - disX;
                photoTo.x += fix2;
                modeTo.x += fix2;
            }
            if (animated) {
                animationMove(photo, photoTo, photoPositionTo2);
            } else {
                photo.setTranslation(4, photoPositionTo2);
            }
            Vector3F photoPositionTo3 = new Vector3F((flagsTo.x - (flags.getContentSize().x / 2.0f)) - (mode.getContentSize().x / 2.0f), modeEnterPosition2.y, 0.0f);
            if (animated) {
                animationMove(mode, modeTo, photoPositionTo3);
            } else {
                mode.setTranslation(4, photoPositionTo3);
            }
        }
        // Saves each fading cell's position before moving it, because resetDragSliderModePosition
        // restores a FADE_IN cell's x from it. Without animation, the same -40 density shift the
        // animated path requests is applied at once and visibility is set directly.
        Iterator it = row.mCols.iterator();
        while (it.hasNext()) {
            final TableCell col = (TableCell) it.next();
            if (col.mAnimFlags.contains(TableCell.AnimFlag.FADE_IN)) {
                col.setOldPosition(col.getTranslation(4));
                if (animated) {
                    animationFadeIn(col, true, listener);
                } else {
                    Vector3F co = col.getTranslation(4);
                    col.setTranslation(4, new Vector3F(co.x, co.y + (-40.0f * this.mDensity), 0.0f));
                    col.setVisibility(true);
                }
            } else if (col.mAnimFlags.contains(TableCell.AnimFlag.FADE_OUT)) {
                col.setOldPosition(col.getTranslation(4));
                if (animated) {
                    animationFadeOut(col, false, null);
                } else {
                    Vector3F co2 = col.getTranslation(4);
                    col.setTranslation(4, new Vector3F(co2.x, co2.y + (-40.0f * this.mDensity), 0.0f));
                    col.setVisibility(false);
                }
            }
        }
    }

    /**
     * Empties each given row and takes its cells out of the adapter. The rows themselves stay in
     * mRows, and layout still counts an empty row as one line.
     */
    public final synchronized void clearRowAndAdapter(TableRow... rows) {
        for (TableRow row : rows) {
            this.mTableAdapter.removeAll(row.mCols);
            synchronized (row) {
                row.mCols.clear();
            }
        }
    }

    /**
     * Searches the rows only, so a cell held only by the adapter is reported as absent.
     */
    public final synchronized boolean containCell(BitmapTextCell cell) {
        Iterator it = this.mRows.iterator();
        while (it.hasNext()) {
            if (((TableRow) it.next()).mCols.contains(cell)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops every tracked animation first, then clears each adapter cell's animating flag and
     * reapplies the current orientation to it. After that it unselects all row cells, lays out
     * again and marks the texture dirty.
     */
    public final synchronized void editFinish() {
        this.mAnimationTracker.clearAnimations();
        Iterator it = this.mTableAdapter.iterator();
        while (it.hasNext()) {
            Texture texture = (Texture) it.next();
            ((TableCell) texture).setAnimation(false);
            texture.setDisplayOrientation(this.mDisplayOrientation);
        }
        updateSelected();
        doLayout();
        setDirty();
    }

    /**
     * Linear scan of the adapter that returns the first TableCell with the tag, or null if none
     * matches. Adapter entries that are not TableCells are skipped.
     */
    public final synchronized TableCell findTag(int tag) {
        TableCell tableCell;
        Iterator it = this.mTableAdapter.iterator();
        while (true) {
            if (it.hasNext()) {
                Texture texture = (Texture) it.next();
                if (texture instanceof TableCell) {
                    tableCell = (TableCell) texture;
                    if (tableCell.mTag == tag) {
                        break;
                    }
                }
            } else {
                tableCell = null;
                break;
            }
        }
        return tableCell;
    }

    @Override
    public final ListAdapter getAdapter() {
        return this.mTableAdapter;
    }

    @Override
    public final synchronized void layout() {
        PointF p;
        LayoutBounds bounds = this.mLayoutBounds;
        int boundsWidth = bounds.getWidth();
        int boundsHeight = bounds.getHeight();
        this.mSize.x = (float) boundsWidth;
        this.mSize.y = 0.0f;
        Iterator it = this.mRows.iterator();
        while (it.hasNext()) {
            TableRow row = (TableRow) it.next();
            if (!row.isGone) {
                row.updateCell();
                // maxCol must be positive because it divides the column count. The line count is a
                // ceiling: 7 cells with maxCol 3 give 2 + 1 = 3 lines, and an empty row still
                // takes 1 line.
                int col = row.maxCol;
                int fullRows = 0;
                if (row.mCols.size() % col > 0) {
                    fullRows = 1;
                }
                int rows = (row.mCols.size() / col) + fullRows;
                if (rows == 0) {
                    rows = 1;
                }
                p = this.mSize;
                p.y += ((float) rows) * row.mMaxFixedHeight;
                p = this.mSize;
                // Content width is the bounds width, or the widest row's fixed width plus both
                // centre borders if that is larger.
                float mw = row.mMaxFixedWidth + (this.mCenterBorder * 2.0f);
                if (p.x < mw) {
                    p.x = mw;
                }
            }
        }
        float y = 0.0f;
        // Worked example: bounds 800 high and content 500 give y = 300. The height is then raised
        // to 800, so the first row starts at 400 - 300 = 100 and the rows end at -400, the bottom
        // edge.
        if (this.mBottomToTop && ((float) boundsHeight) > this.mSize.y) {
            y = ((float) boundsHeight) - this.mSize.y;
        }
        if (boundsHeight > 0) {
            p = this.mSize;
            if (p.y < ((float) boundsHeight)) {
                p.y = (float) boundsHeight;
            }
        }
        float y2 = (this.mSize.y / 2.0f) - y;
        Iterator it2 = this.mRows.iterator();
        while (it2.hasNext()) {
            TableRow row2 = (TableRow) it2.next();
            if (!row2.isGone) {
                int col2 = row2.maxCol;
                int gravity = row2.mGravity;
                float cy = row2.mMaxFixedHeight;
                boolean isRtl = row2.isRtl;
                float x;
                // Each row's first line sits one line height below the current top.
                y2 -= cy;
                // Gravity 3 starts at the right edge, +width/2, and every other gravity starts at
                // the left edge, -width/2.
                if (gravity == 3) {
                    x = this.mSize.x;
                } else {
                    x = -this.mSize.x;
                }
                float x2 = x / 2.0f;
                // Centring uses only the first maxCol cells. With width 600 and cells of 100 and
                // 150, x = -300 + (600 - 250) / 2 = -125, so the run spans -125..125. Wrapped
                // lines restart at this same mBeginX.
                if (gravity == 2) {
                    // center the cells of the first line
                    float sx = this.mSize.x;
                    synchronized (row2) {
                        int i = 0;
                        float cellsw = 0.0f;
                        Iterator it3 = row2.mCols.iterator();
                        while (it3.hasNext() && i < row2.maxCol) {
                            cellsw += ((TableCell) it3.next()).mCellWidth;
                            i++;
                        }
                        x2 += (sx - cellsw) / 2.0f;
                    }
                }
                // mBegin and mNext are kept on the row for updateCellPosition, which places a cell
                // without a full layout.
                row2.mBeginX = x2;
                row2.mBeginY = y2;
                row2.mNextX = x2;
                row2.mNextY = y2;
                // Gravity 1 grows rightward and gravity 3 leftward, and RTL swaps the two. A
                // centred RTL row is mirrored instead: x2 -125 with width 100 places the cell at
                // 125 - 100 = 25.
                boolean alignLeft = (gravity == 1 && !isRtl) || (gravity == 3 && isRtl);
                boolean alignRight = (gravity == 3 && !isRtl) || (gravity == 1 && isRtl);
                Iterator it4 = row2.mCols.iterator();
                int cellsInLine = 0;
                while (it4.hasNext()) {
                    TableCell col3 = (TableCell) it4.next();
                    col3.isRtl = isRtl;
                    float cellWidth = col3.mCellWidth;
                    // A gone cell takes no width but still counts toward maxCol on its line.
                    if (col3.isGone) {
                        cellWidth = 0.0f;
                    }
                    // After maxCol cells the row wraps: y drops by a line height plus mLineGap
                    // scaled by density, and x returns to mBeginX.
                    if (cellsInLine >= col2) {
                        y2 -= cy;
                        y2 -= row2.mLineGap * this.mDensity;
                        x2 = row2.mBeginX;
                        cellsInLine = 0;
                    }
                    if (alignLeft) {
                        col3.updateContentBox(x2, y2);
                        x2 += cellWidth;
                    } else if (alignRight) {
                        col3.updateContentBox(x2, y2);
                        x2 -= cellWidth;
                    } else if (gravity == 2) {
                        if (isRtl) {
                            col3.updateContentBox(-x2 - cellWidth, y2);
                        } else {
                            col3.updateContentBox(x2, y2);
                        }
                        x2 += cellWidth;
                    }
                    cellsInLine++;
                    // Left pointing just past the last placed cell.
                    row2.mNextX = x2;
                    row2.mNextY = y2;
                }
            }
        }
    }

    @Override
    public final void loadTexture() {
        this.mTableAdapter = new ListAdapter();
        Iterator it = this.mRows.iterator();
        while (it.hasNext()) {
            this.mTableAdapter.addAll(((TableRow) it.next()).mCols);
        }
        ListAdapter adapter = this.mTableAdapter;
        // use the table adapter as the list's adapter and observe its changes
        synchronized (this) {
            mAdapter = adapter;
            synchronized (adapter) {
                adapter.mObservers.add(this);
            }
        }
        Iterator it2 = this.mTableAdapter.iterator();
        while (it2.hasNext()) {
            ((Texture) it2.next()).loadTexture();
        }
        super.loadTexture();
    }

    /**
     * Reorders a row's cells by animating the cells between the two toward moveCell's side. For
     * row A B C D with moveCell B and nowCell D, C moves to B's slot, D to C's slot and B takes
     * D's position, and switchCell then gives A C D B. When moveCell comes after nowCell, each
     * cell from nowCell onward slides to the next one's position instead.
     */
    public final synchronized void moveMenuCell(TableCell nowCell, BitmapTextCell moveCell, TableRow row) {
        if (nowCell.mTag != moveCell.mTag) {
            int nowPosition = row.mCols.indexOf(nowCell);
            int moveToPosition = row.mCols.indexOf(moveCell);
            boolean moveRight = nowPosition > moveToPosition;
            boolean moveLeft = !moveRight;
            boolean moveStart = false;
            TableCell preCell = null;
            Iterator it = row.mCols.iterator();
            while (it.hasNext()) {
                TableCell col = (TableCell) it.next();
                if (!moveStart && moveLeft && col.equals(nowCell)) {
                    moveStart = true;
                } else if (!moveStart && moveRight && col.equals(moveCell)) {
                    moveStart = true;
                } else if (moveStart) {
                    Vector3F preP = preCell.getTranslation(4);
                    Vector3F p = col.getTranslation(4);
                    if (moveLeft) {
                        animationMove(preCell, preP, p);
                    } else {
                        animationMove(col, p, preP);
                    }
                    if ((moveLeft && col.equals(moveCell)) || (moveRight && col.equals(nowCell))) {
                        moveCell.setTranslation(4, nowCell.getTranslation(4));
                        break;
                    }
                }
                preCell = col;
            }
            switchCell(moveRight, nowCell, moveCell, row);
        }
    }

    /**
     * Like moveMenuCell but over adapter order, and it shifts cells by moveCell's width, so cells
     * of unequal width stay edge to edge. cd aligns moveCell with nowCell's outer edge.
     */
    public final synchronized void moveSliderCell(TableCell nowCell, BitmapTextCell moveCell, TableRow row) {
        if (nowCell.mTag != moveCell.mTag) {
            int nowPosition = this.mTableAdapter.indexOf(nowCell);
            int moveToPosition = this.mTableAdapter.indexOf(moveCell);
            boolean moveRight = nowPosition > moveToPosition;
            boolean moveLeft = !moveRight;
            float cd = (moveCell.mCellWidth - nowCell.mCellWidth) * 0.5f;
            Vector3F p = nowCell.getTranslation(4);
            boolean moveStart = false;
            float d = 0.0f;
            Iterator it = this.mTableAdapter.iterator();
            while (it.hasNext()) {
                TableCell col = (TableCell) ((Texture) it.next());
                // This if has no else, so when moveCell comes after nowCell, nowCell itself is
                // shifted by +moveCell width on the same pass. For example, nowCell at 200 and 60
                // wide with moveCell 80 wide: nowCell goes to 280 and moveCell to 210, sharing the
                // left edge 170.
                if (!moveStart && moveLeft && col.equals(nowCell)) {
                    moveStart = true;
                    d = moveCell.mCellWidth;
                }
                if (!moveStart && moveRight && col.equals(moveCell)) {
                    moveStart = true;
                    d = -moveCell.mCellWidth;
                } else if (moveStart) {
                    if (moveLeft && col.equals(moveCell)) {
                        p.x += cd;
                        moveCell.setTranslation(4, p);
                        break;
                    }
                    Vector3F ts = col.getTranslation(4);
                    Vector3F t = new Vector3F(ts);
                    t.x = ts.x + d;
                    animationMove(col, ts, t);
                    // When moveCell comes first, the shifts are -moveCell width. nowCell at 200
                    // moves to 120 and moveCell goes to 200 - 10 = 190, both ending at the right
                    // edge 230.
                    if (moveRight && col.equals(nowCell)) {
                        p.x -= cd;
                        moveCell.setTranslation(4, p);
                        break;
                    }
                }
            }
            switchCell(moveRight, nowCell, moveCell, row);
        }
    }

    @Override
    public final void onChanged() {
    }

    @Override
    public final void onTouchDown(long delay, PointF point) {
        super.onTouchDown(delay, point);
        if (this.mTouchDownItem != -1 && this.mTouchDownItem < this.mTableAdapter.size()) {
            Texture texture = (Texture) this.mTableAdapter.get(this.mTouchDownItem);
            if (texture instanceof BitmapTextCell) {
                BitmapTextCell cell = (BitmapTextCell) texture;
                cell.clickPos = mapPoint(cell, point);
            }
        }
    }

    /**
     * Removes the cell from the adapter, then from the first row that holds it, and stops there. A
     * cell held by no row leaves only the adapter changed.
     */
    public final synchronized void removeCell(BitmapTextCell cell) {
        this.mTableAdapter.remove(cell);
        Iterator it = this.mRows.iterator();
        while (true) {
            if (it.hasNext()) {
                TableRow row = (TableRow) it.next();
                Iterator it2 = row.mCols.iterator();
                while (true) {
                    if (it2.hasNext()) {
                        if (cell.equals((TableCell) it2.next())) {
                            row.mCols.remove(cell);
                            return;
                        }
                    } else {
                        break;
                    }
                }
            } else {
                break;
            }
        }
    }

    /**
     * Does nothing unless disX is positive. It moves left by disX every cell that has a saved old
     * position and is not a FADE_IN cell.
     */
    public final synchronized void resetClickSliderModePosition(TableRow row, float disX) {
        if (disX > 0.0f) {
            Iterator it = row.mCols.iterator();
            while (it.hasNext()) {
                TableCell cell = (TableCell) it.next();
                if (cell.mOldPosition != null && (!cell.mAnimFlags.contains(TableCell.AnimFlag.FADE_IN))) {
                    Vector3F p = cell.getTranslation(4);
                    p.x -= disX;
                    cell.setTranslation(4, p);
                }
            }
        }
    }

    /**
     * The tag picks which cell returns to its saved position: 0 the shutter, 1 the photo, 1000 the
     * flash. That cell must have a saved position, and it is cleared afterward. dx is how far the
     * cell had drifted, and every other non-FADE_IN cell moves back by it. For example, photo at
     * 150 saved at 100 gives dx 50. Other tags give dx 0.
     */
    public final synchronized void resetDragSliderModePosition(TableRow row, int tag, TableCell shutter, TableCell photo, ButtonCell flash) {
        float dx;
        if (tag == 0) {
            Vector3F pre = shutter.mOldPosition;
            float dx2 = shutter.getTranslation(4).x - pre.x;
            shutter.setTranslation(4, shutter.mOldPosition);
            shutter.setOldPosition(null);
            dx = dx2;
        } else if (tag == 1) {
            Vector3F pre2 = photo.mOldPosition;
            float dx3 = photo.getTranslation(4).x - pre2.x;
            photo.setTranslation(4, photo.mOldPosition);
            photo.setOldPosition(null);
            dx = dx3;
        } else if (tag == 1000) {
            Vector3F pre3 = flash.mOldPosition;
            float dx4 = flash.getTranslation(4).x - pre3.x;
            flash.setTranslation(4, flash.mOldPosition);
            flash.setOldPosition(null);
            dx = dx4;
        } else {
            dx = 0.0f;
        }
        Iterator it = row.mCols.iterator();
        while (it.hasNext()) {
            TableCell cell = (TableCell) it.next();
            if (cell.mTag != tag) {
                // FADE_IN cells get only their saved x back and keep their current y, so they must
                // have saved positions.
                if (cell.mAnimFlags.contains(TableCell.AnimFlag.FADE_IN)) {
                    Vector3F pre4 = cell.mOldPosition;
                    Vector3F p = cell.getTranslation(4);
                    p.x = pre4.x;
                    cell.setTranslation(4, p);
                } else {
                    Vector3F p2 = cell.getTranslation(4);
                    p2.x -= dx;
                    cell.setTranslation(4, p2);
                }
            }
        }
    }

    /**
     * Creates an empty row and appends it to mRows. Rows added after loadTexture do not reach the
     * adapter until updateAdapter is called.
     */
    public final synchronized TableRow row() {
        TableRow row;
        row = new TableRow(this.mRenderer);
        this.mRows.add(row);
        return row;
    }

    @Override
    public final void setDisplayOrientation(int val) {
        // Stored first so editFinish and the animations use the new value.
        this.mDisplayOrientation = val;
        ArrayList<TableCell> ill = new ArrayList<>();
        Iterator it = this.mRows.iterator();
        while (it.hasNext()) {
            Iterator it2 = ((TableRow) it.next()).mCols.iterator();
            while (it2.hasNext()) {
                TableCell cell = (TableCell) it2.next();
                // Cells tagged -1 are never rotated here.
                if (!(cell.mTag == -1)) {
                    ill.add(cell);
                }
            }
        }
        if (!ill.isEmpty()) {
            Texture[] textures = new Texture[ill.size()];
            ill.toArray(textures);
            if (this.mRotateAnim) {
                int size = textures.length;
                if (size != 0) {
                    // rotate the shorter way round
                    float start = textures[0].getRotation(2).mRot;
                    float step = ((float) val) - start;
                    if (step < 0.0f) {
                        step += 360.0f;
                    }
                    if (step > 180.0f) {
                        step -= 360.0f;
                    }
                    RotateAnimation rotateAnim = new RotateAnimation(new OrientationRotateCallback(textures, val, start + step), (long) 160, start, start + step, 2, 0);
                    rotateAnim.startAnimation(textures, val);
                    this.mAnimationTracker.addAnimation(rotateAnim, 500);
                    return;
                }
                return;
            }
            int length = textures.length;
            for (int i = 0; i < length; i++) {
                textures[i].setDisplayOrientation(val);
            }
        }
    }

    /**
     * Configures the off-screen texture's opacity ranges and mask. The two offsets are scaled by
     * its width and the two sizes by its height.
     */
    public final void setOpacity(int mask, float opacityFrom, float opacityTo, float opacityFrom2, float opacityTo2, float offX, float offY, float w, float h) {
        this.mOffScreenTexture.mMask = mask;
        this.mOffScreenTexture.mOpacityFrom = opacityFrom;
        this.mOffScreenTexture.mOpacityTo = opacityTo;
        this.mOffScreenTexture.mOpacityFrom2 = opacityFrom2;
        this.mOffScreenTexture.mOpacityTo2 = opacityTo2;
        float[] shapeChange = this.mOffScreenTexture.mShapeChange;
        shapeChange[0] = offX / this.mOffScreenTexture.mWidth;
        shapeChange[1] = offY / this.mOffScreenTexture.mWidth;
        shapeChange[2] = w / this.mOffScreenTexture.mHeight;
        shapeChange[3] = h / this.mOffScreenTexture.mHeight;
    }

    /**
     * Applies the orientation to every row cell at once, including those tagged -1, with no
     * animation and no change to mDisplayOrientation.
     */
    public final void setOrientation(int val) {
        Iterator it = this.mRows.iterator();
        while (it.hasNext()) {
            Iterator it2 = ((TableRow) it.next()).mCols.iterator();
            while (it2.hasNext()) {
                ((TableCell) it2.next()).setDisplayOrientation(val);
            }
        }
    }

    /**
     * Moves moveCell directly after nowCell when left is true, or directly before it otherwise, in
     * both the row and the adapter. nowCell's index is read after the removal: in [A, B, C],
     * moving A after C gives [B, C], C at index 1, and A inserted at 2.
     */
    public final synchronized void switchCell(boolean left, TableCell nowCell, BitmapTextCell moveCell, TableRow row) {
        if (left) {
            row.mCols.remove(moveCell);
            row.mCols.add(row.mCols.indexOf(nowCell) + 1, moveCell);
            this.mTableAdapter.remove(moveCell);
            this.mTableAdapter.add(this.mTableAdapter.indexOf(nowCell) + 1, moveCell);
        } else {
            row.mCols.remove(moveCell);
            row.mCols.add(row.mCols.indexOf(nowCell), moveCell);
            this.mTableAdapter.remove(moveCell);
            this.mTableAdapter.add(this.mTableAdapter.indexOf(nowCell), moveCell);
        }
    }

    @Override
    public final void unloadTexture() {
        Iterator it = this.mTableAdapter.iterator();
        while (it.hasNext()) {
            ((Texture) it.next()).unloadTexture();
        }
        super.unloadTexture();
    }

    /**
     * Appends each row's cells to the end of the adapter in row order.
     */
    public final synchronized void updateAdapter(TableRow... rows) {
        for (TableRow row : rows) {
            this.mTableAdapter.addAll(row.mCols);
        }
    }

    /**
     * Places one cell without a full layout. Width is its layout width plus padding, and height is
     * the row's line height.
     */
    public final synchronized void updateCellPosition(BitmapTextCell cell, TableRow row) {
        cell.mCellWidth = cell.getLayoutSize().x + cell.mPaddingLeft + cell.mPaddingRight;
        cell.mCellHeight = row.mMaxFixedHeight;
        cell.updateContentBox(row.mNextX, row.mNextY);
        int indexY = row.mCols.indexOf(cell) / row.maxCol;
        // Line = index / maxCol, and x uses this cell's width for every earlier cell. For example,
        // with index 5, maxCol 4, width 100, mBeginX -300, line height 80, gap 10 and density 2, x
        // = -300 + 0 × 100 = -300 and y = mBeginY - 80 - 20.
        cell.updateContentBox(row.mBeginX + (((float) ((row.mCols.indexOf(cell) % row.maxCol) - 1)) * cell.mCellWidth), (row.mBeginY - (row.mMaxFixedHeight * ((float) indexY))) - (((float) indexY) * row.mLineGap * this.mDensity));
    }

    /**
     * Clears the selected state of every row cell.
     */
    public final synchronized void updateSelected() {
        Iterator it = this.mRows.iterator();
        while (it.hasNext()) {
            Iterator it2 = ((TableRow) it.next()).mCols.iterator();
            while (it2.hasNext()) {
                ((TableCell) it2.next()).setSelected(false);
            }
        }
    }

    /**
     * Handles one drag step of a cell along the slider row. Negative tags and an empty adapter do
     * nothing, and the touch point is made relative to the scroll after undoing the event's
     * transforms.
     */
    public final void updateSliderCell(BitmapTextCell cell, MotionEvent event, PointF scroll, TableRow row) {
        synchronized (this) {
            if (cell.mTag >= 0) {
                if (!this.mTableAdapter.isEmpty()) {
                    MotionEvent origin = undoMotionEventTransforms(event);
                    PointF p = new PointF(origin.getX() - scroll.x, origin.getY() - scroll.y);
                    // The untransformed event is recycled here once its coordinates are read.
                    origin.recycle();
                    Iterator it = row.mCols.iterator();
                    while (it.hasNext()) {
                        // The step is skipped while any cell in the row is animating, so only one
                        // swap runs at a time.
                        boolean isAnimation = ((TableCell) it.next()).isAnimation;
                        if (isAnimation) {
                            return;
                        }
                        if (isAnimation) {
                            Log.w("ModeLayoutTexture", "cell is animating.");
                        }
                    }
                    if (!this.mTableAdapter.contains(cell)) {
                        // put the dragged cell next to the nearer end of the slider
                        TableCell tableCell = (TableCell) this.mTableAdapter.get(this.mTableAdapter.size() - 1);
                        Vector3F t = tableCell.getTranslation(4);
                        if (p.x > t.x) {
                            // Centres are half of each width apart, so the new cell sits edge to
                            // edge with the last adapter cell.
                            t.x = t.x + (cell.mCellWidth * 0.5f) + (tableCell.mCellWidth * 0.5f);
                            cell.setTranslation(4, t);
                            synchronized (this) {
                                this.mTableAdapter.add(cell);
                                row.addCell(cell);
                            }
                        } else {
                            TableCell firstCell = (TableCell) this.mTableAdapter.get(0);
                            Vector3F origin2 = firstCell.getTranslation(4);
                            origin2.x = origin2.x - (cell.mCellWidth * 0.5f) - (firstCell.mCellWidth * 0.5f);
                            cell.setTranslation(4, origin2);
                            addCellLeft(cell, row);
                        }
                        setDirty();
                    }
                    Vector3F cellTranslation = cell.getTranslation(4);
                    RectWrapper rect = getRect();
                    float w = 24.0f * this.mDensity;
                    float h = 48.0f * this.mDensity;
                    TableCell checkCell = null;
                    // When the finger is right of the dragged cell's centre, the row is scanned
                    // from its end back toward the cell, and otherwise from its start forward. The
                    // first visible cell in reach becomes the swap target.
                    if (p.x > cellTranslation.x) {
                        for (int i = row.mCols.size() - 1; i >= 0; i--) {
                            TableCell col = (TableCell) row.mCols.get(i);
                            if (col.equals(cell)) {
                                break;
                            }
                            // cells tagged -1 or 1000 are never swapped
                            if (col.mTag != -1 && col.mTag != 1000) {
                                // rect.contains gets the point mapped into col's space, half the
                                // dragged cell's width on the side it moves toward, and 24 and 48
                                // density-scaled sizes. The finger's leading edge must also pass
                                // col's centre.
                                if (rect.contains(mapPoint(col, p), 0.0f, cell.mCellWidth * 0.5f, w, h) && (p.x + (cell.mCellWidth * 0.5f)) > col.getTranslation(4).x && col.isVisible()) {
                                    checkCell = col;
                                    break;
                                }
                            }
                        }
                    } else {
                        Iterator it2 = row.mCols.iterator();
                        while (it2.hasNext()) {
                            TableCell col = (TableCell) it2.next();
                            if (col.equals(cell)) {
                                break;
                            }
                            if (col.mTag != -1 && col.mTag != 1000) {
                                if (rect.contains(mapPoint(col, p), cell.mCellWidth * 0.5f, 0.0f, w, h) && (p.x - (cell.mCellWidth * 0.5f)) < col.getTranslation(4).x && col.isVisible()) {
                                    checkCell = col;
                                    break;
                                }
                            }
                        }
                    }
                    // A match swaps through moveSliderCell, which animates the cells in between.
                    if (checkCell != null) {
                        moveSliderCell(checkCell, cell, row);
                        setDirty();
                    }
                }
            }
        }
    }
}
