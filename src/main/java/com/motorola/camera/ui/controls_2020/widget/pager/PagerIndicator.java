/*
 * Draws one circle per page of a ViewPager2 and highlights the current page. attachTo links the
 * view to a pager through a page change callback and an adapter data observer. Both are kept in a
 * PagerConnectorAdapter so that detach can remove them again. Every slot is as wide as the
 * selected dot, so changing the page only redraws and never remeasures.
 */
package com.motorola.camera.ui.controls_2020.widget.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.motorola.camera3.R;

/**
 * Row of page dots under a ViewPager2. The dot of the current page is drawn with the selected
 * color and size; the others with the plain ones. Until attachTo is called the row shows
 * pager_dotCount dots with the first one selected.
 */
public class PagerIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDotColor;
    private int mDotSelectedColor;
    private float mDotSize;
    private float mDotSelectedSize;
    private float mDotSpacing;
    /**
     * Starts from pager_dotCount and follows the adapter's item count once attached.
     */
    private int mDotCount;
    /**
     * Index of the highlighted page; updateDotCount pulls it back below mDotCount.
     */
    private int mSelectedPosition;
    private PagerConnectorAdapter mConnector;

    /**
     * Changes that keep the item count, such as a moved or updated item, are not watched;
     * onChanged still recounts after a full data change.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver =
            new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateDotCount();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    updateDotCount();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    updateDotCount();
                }
            };

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fallback sizes are dp scaled by density: at density 2 the dots are 12 px, the selected
        // dot 16 px and the spacing 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerIndicator);
        try {
            mDotColor = a.getColor(R.styleable.PagerIndicator_pager_dotColor,
                    Color.argb(0x66, 0xff, 0xff, 0xff));
            mDotSelectedColor = a.getColor(R.styleable.PagerIndicator_pager_dotSelectedColor,
                    Color.WHITE);
            mDotSize = a.getDimension(R.styleable.PagerIndicator_pager_dotSize, 6 * density);
            mDotSelectedSize = a.getDimension(R.styleable.PagerIndicator_pager_dotSelectedSize,
                    8 * density);
            mDotSpacing = a.getDimension(R.styleable.PagerIndicator_pager_dotSpacing, 8 * density);
            // With no pager_dotCount the row stays empty until attachTo.
            mDotCount = a.getInt(R.styleable.PagerIndicator_pager_dotCount, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Follows the pages of the given pager: one dot per adapter item, the current item selected.
     * Attaching to another pager first detaches from the previous one.
     */
    public void attachTo(ViewPager2 pager) {
        detach();
        // The adapter may be null; then no observer is registered and the dot count stays as it
        // was.
        RecyclerView.Adapter<?> adapter = pager.getAdapter();
        mConnector = new PagerConnectorAdapter(pager, adapter);
        mConnector.onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                setSelectedPosition(position);
            }
        };
        pager.registerOnPageChangeCallback(mConnector.onPageChangeCallback);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        // The count is settled before the selection is set, because updateDotCount clamps the
        // selection and setSelectedPosition does not.
        updateDotCount();
        setSelectedPosition(pager.getCurrentItem());
    }

    private void detach() {
        PagerConnectorAdapter connector = mConnector;
        if (connector == null) {
            return;
        }
        if (connector.onPageChangeCallback != null) {
            connector.viewPager2.unregisterOnPageChangeCallback(connector.onPageChangeCallback);
        }
        if (connector.adapter != null) {
            connector.adapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mConnector = null;
    }

    private void updateDotCount() {
        PagerConnectorAdapter connector = mConnector;
        int count = (connector != null && connector.adapter != null)
                ? connector.adapter.getItemCount() : mDotCount;
        // The width depends on the count, so a relayout is requested only when the count changes;
        // the redraw below happens every time.
        if (count != mDotCount) {
            mDotCount = count;
            requestLayout();
        }
        // A shrinking pager pulls the selection to the last dot: 5 dots with the fifth selected,
        // cut to 3, selects the third; with 0 dots the selection becomes 0.
        if (mSelectedPosition >= mDotCount) {
            mSelectedPosition = Math.max(0, mDotCount - 1);
        }
        invalidate();
    }

    private void setSelectedPosition(int position) {
        if (position != mSelectedPosition) {
            mSelectedPosition = position;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every slot is as wide as a selected dot, so the row does not move when the page changes.
        float slot = Math.max(mDotSize, mDotSelectedSize);
        // At density 2 with the default sizes and 4 dots this is 4 × 16 + 3 × 16 = 112 px plus
        // padding; with no dots the width is only the padding.
        int width = (int) Math.ceil(mDotCount * slot + Math.max(0, mDotCount - 1) * mDotSpacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(slot) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDotCount <= 0) {
            return;
        }
        float slot = Math.max(mDotSize, mDotSelectedSize);
        float rowWidth = mDotCount * slot + (mDotCount - 1) * mDotSpacing;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The row is centred in the padded width, and startX is the centre of the first slot, not
        // its left edge.
        float startX = getPaddingLeft() + (contentWidth - rowWidth) / 2f + slot / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < mDotCount; i++) {
            // In right-to-left layouts page 0 takes the rightmost slot: with 4 dots, i = 0 goes to
            // slot 3.
            int slotIndex = rtl ? mDotCount - 1 - i : i;
            float cx = startX + slotIndex * (slot + mDotSpacing);
            boolean selected = i == mSelectedPosition;
            mPaint.setColor(selected ? mDotSelectedColor : mDotColor);
            // The sizes are diameters, so the radius is half the size.
            canvas.drawCircle(cx, centerY, (selected ? mDotSelectedSize : mDotSize) / 2f, mPaint);
        }
    }
}
