/*
 * Lays out a row of TableCells. addCell orders the cells by gravity. updateCell then gives every
 * cell one shared height and a width from its content and padding, while tracking the row's
 * tallest content and widest extent. mFixedHeight, maxCol and the cell paddings must be set before
 * updateCell for them to take effect.
 */
package com.motorola.camera.ui.widgets.gl.textures.modes;

import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;

import java.util.Iterator;
import java.util.LinkedList;

public final class TableRow
{
    public int maxCol;
    public float mBeginX;
    public float mBeginY;
    public float mNextX;
    public float mNextY;
    public final LinkedList<TableCell> mCols;
    public int mFixedHeight;
    public int mGravity;
    public float mMaxFixedHeight;
    public float mMaxFixedWidth;
    public final iRenderer mRenderer;
    public int mLineGap;
    public boolean isRtl;
    public boolean isGone;
    
    public TableRow(final iRenderer mRenderer) {
        this.mCols = new LinkedList();
        this.mMaxFixedHeight = 0.0f;
        this.mMaxFixedWidth = 0.0f;
        this.mBeginX = 0.0f;
        this.mBeginY = 0.0f;
        this.mNextX = 0.0f;
        this.mNextY = 0.0f;
        this.mFixedHeight = -1;
        this.mGravity = 1;
        this.mLineGap = 0;
        this.maxCol = Integer.MAX_VALUE;
        this.isRtl = false;
        this.isGone = false;
        this.mRenderer = mRenderer;
    }
    
    /**
     * Gravity 1 or 2 appends the cell; any other value puts it at the front, so cells end up in
     * reverse order of adding.
     */
    public final synchronized void addCell(final TableCell tableCell) {
        if (this.mGravity != 1 && this.mGravity != 2) {
            this.mCols.addFirst(tableCell);
            return;
        }
        this.mCols.addLast(tableCell);
    }
    
    /**
     * mMaxFixedHeight and mMaxFixedWidth are not reset here, so repeated calls can only keep or
     * raise them.
     */
    public final synchronized void updateCell() {
        final Iterator<TableCell> iterator = this.mCols.iterator();
        while (iterator.hasNext()) {
            final float n2 = iterator.next().getContentSize().y + 0.0f + 0.0f;
            if (this.mMaxFixedHeight < n2) {
                this.mMaxFixedHeight = n2;
            }
        }
        // A fixed height in dp replaces the measured one, e.g. 48 at density 3 gives 144 pixels.
        if (this.mFixedHeight >= 0) {
            this.mMaxFixedHeight = this.mFixedHeight * ((SurfaceTextureRenderer)this.mRenderer).getSurfaceDensity();
        }
        final Iterator<TableCell> iterator2 = this.mCols.iterator();
        float n3 = 0.0f;
        while (iterator2.hasNext()) {
            final TableCell tableCell = iterator2.next();
            // With maxCol at or below zero, the running sum restarts for each cell, so
            // mMaxFixedWidth becomes the widest single cell rather than the row total.
            if (this.maxCol <= 0) {
                n3 = 0.0f;
            }
            tableCell.mCellWidth = tableCell.getContentSize().x + tableCell.mPaddingLeft + tableCell.mPaddingRight;
            tableCell.mCellHeight = this.mMaxFixedHeight;
            n3 += tableCell.mCellWidth;
            if (this.mMaxFixedWidth < n3) {
                this.mMaxFixedWidth = n3;
            }
        }
    }
}
