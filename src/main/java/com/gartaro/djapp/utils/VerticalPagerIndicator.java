/*
 * Draws one dot per page of a vertical pager, white for the current page and gray for the rest.
 * setVerticalViewPager stores the pager and hooks a view-tree scroll listener that only
 * invalidates. The hook is redone on attach and dropped on detach, so each onDraw reads the
 * adapter's page count and current item afresh.
 */
package com.gartaro.djapp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/**
 * Page indicator of a VerticalViewPager: one dot per page in a column, the current page's dot
 * filled. The pager has a single page change listener, which its owner keeps, so the dots are
 * redrawn whenever the pager scrolls.
 */
public class VerticalPagerIndicator extends View {

    private VerticalViewPager viewPager;
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            invalidate();
        }
    };

    public VerticalPagerIndicator(Context context) {
        this(context, null);
    }

    public VerticalPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(Color.WHITE);
        normalPaint.setColor(Color.GRAY);
    }

    public void setVerticalViewPager(VerticalViewPager viewPager) {
        this.viewPager = viewPager;
        // Removing before adding keeps repeated calls from registering the listener twice.
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers only when a pager has been set, since detaching always removes the
        // listener.
        if (viewPager != null) {
            getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // An empty adapter draws nothing, which also keeps count out of the divisions below.
        if (count <= 0) {
            return;
        }
        // Radius is a third of a slot's height, capped at half the width. For example, width 20,
        // height 300 and 5 pages give min(10, 20) = 10.
        float radius = Math.min(getWidth() / 2f, getHeight() / (count * 3f));
        // Each page gets an equal slot and its dot sits at the slot's centre, so with height 300
        // and 5 pages the dots fall at y = 30, 90, 150, 210 and 270.
        float step = getHeight() / (float) count;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(getWidth() / 2f, step * i + step / 2f, radius,
                    i == viewPager.getCurrentItem() ? selectedPaint : normalPaint);
        }
    }
}
