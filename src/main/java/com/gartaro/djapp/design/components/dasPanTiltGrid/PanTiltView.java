/*
 * Draws the grid background and turns touches into pan/tilt edits for the points and limitation
 * rectangles owned by the DASPanTiltGrid given to setPanTiltGrid. That grid must be set before any
 * touch arrives. On touch-down, the view grabs the first visible point whose bounds contain the
 * finger, otherwise a limitation anchor or body, and keeps it in selectedView. Moves then either
 * convert the finger position into a pan/tilt value for the point or recompute the limitation's
 * min/max pan and tilt, handing the result back to the grid. Release removes a point dragged far
 * outside and clears the selection.
 */
package com.gartaro.djapp.design.components.dasPanTiltGrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.device.StyleableIds;
import app.pantilt.PanTiltPointView;
import app.pantilt.PanTiltSelectionView;
import app.pantilt.RectHolder;

import java.util.ArrayList;
import java.util.Iterator;

public class PanTiltView extends View {
    private int borderColor;
    private RectF borderRect;
    public ArrayList callbacks;
    private float cornerRadius;
    private Drawable cursor;
    /**
     * Line endpoints for canvas.drawLines, four floats per line. The array is built on the first
     * onDraw and never rebuilt, so it keeps the cell size, row count, padding and size of that
     * first draw.
     */
    private float[] gridLines;
    /**
     * Width of one grid cell in pixels, pushed in by DASPanTiltGrid.onMeasure. It also widens the
     * limitation body hit area on touch-down.
     */
    private float gridPadding;
    private int gridColor;
    private boolean locked;
    private Paint paint;
    private DASPanTiltGrid panTiltGrid;
    /**
     * Output of updatePoint: the integer pan/tilt that is then handed to movePoint or setPointXY.
     */
    private Point panTiltPoint;
    private int rowNumber;
    /**
     * Pan and tilt of the last updated point. The whole, coarse (shifted right 8) and fine (low
     * byte) accessors all read and write these two fields.
     */
    private float globalPan;
    private float globalTilt;
    /**
     * Limits of the limitation being dragged; moveSelectedAnchor writes them and copies them into
     * limitRect. There is one set for the whole view, not one per limitation.
     */
    private float maxPan;
    private float minPan;
    private float maxTilt;
    private float minTilt;
    private RectF limitRect;
    private int highlightColor;
    /**
     * Distances captured on touch-down from the finger to the grabbed anchor centre, or to the
     * body's left, top, right and bottom edges, in that order. moveSelectedAnchor uses them so the
     * rectangle keeps its offset from the finger.
     */
    private float[] lockOffsets;
    /**
     * The point or limitation grabbed on touch-down, or null between gestures.
     */
    private View selectedView;
    private RectF hitRect;
    /**
     * Anchor being dragged; RectHolder.INSTANCE is set for a body drag and after release.
     */
    private RectHolder selectedAnchor;
    /**
     * Set by updatePoint. On release it decides whether the dragged point is removed.
     */
    private boolean outOfBounds;

    public PanTiltView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // Defaults are assigned before init so that the styled attributes read there can override
        // them.
        this.rowNumber = 22;
        this.cornerRadius = 10.0f;
        this.gridColor = -7829368;
        this.borderColor = -12303292;
        this.highlightColor = -1;
        this.globalPan = 0.0f;
        this.globalTilt = 0.0f;
        this.maxPan = 65025.0f;
        this.minPan = 0.0f;
        this.maxTilt = 65025.0f;
        this.minTilt = 0.0f;
        this.borderRect = new RectF();
        this.locked = false;
        this.lockOffsets = new float[4];
        this.selectedView = null;
        this.hitRect = new RectF();
        this.selectedAnchor = RectHolder.INSTANCE;
        init(attributeSet, i);
    }

    private void init(AttributeSet attributeSet, int i) {
        // Converts the default radius from dp to pixels first; an attribute value read next
        // through getDimension replaces it and is already in pixels.
        this.cornerRadius = TypedValue.applyDimension(1, this.cornerRadius, getResources().getDisplayMetrics());
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, StyleableIds.panTiltGrid, i, 0);
        this.rowNumber = obtainStyledAttributes.getInteger(5, this.rowNumber);
        this.cornerRadius = obtainStyledAttributes.getDimension(1, this.cornerRadius);
        if (obtainStyledAttributes.hasValue(2)) {
            this.cursor = obtainStyledAttributes.getDrawable(2);
        }
        this.gridColor = obtainStyledAttributes.getColor(4, this.gridColor);
        this.borderColor = obtainStyledAttributes.getColor(0, this.borderColor);
        this.highlightColor = obtainStyledAttributes.getColor(3, this.highlightColor);
        obtainStyledAttributes.recycle();
        this.panTiltPoint = new Point();
        this.limitRect = new RectF();
        this.paint = new Paint();
        this.callbacks = new ArrayList();
    }

    // Dims the dragged point once it leaves the grid area, so that it is removed on release
    private void updatePoint(PanTiltPointView panTiltPointView, float f, float f2) {
        // The bounds test uses half the grid width as the margin on all four sides, including top
        // and bottom. With a 400×300 grid the point dims once x < -200, x > 600, y < -200 or y >
        // 500. While minPoints or fewer points exist, it always stays opaque and in bounds.
        this.globalPan = panTiltPointView.xToPan(f);
        this.globalTilt = panTiltPointView.yToTilt(f2);
        float halfWidth = ((float) this.panTiltGrid.getWidth()) * 0.5f;
        float minBound = -halfWidth;
        if ((!(f < minBound) && !(f > ((float) this.panTiltGrid.getWidth()) + halfWidth) && !(f2 < minBound) && !(f2 > halfWidth + ((float) this.panTiltGrid.getHeight()))) || this.panTiltGrid.getSelectedPoint().size() <= DASPanTiltGrid.minPoints) {
            this.selectedView.setAlpha(1.0f);
            this.outOfBounds = false;
        } else {
            this.selectedView.setAlpha(0.3f);
            this.outOfBounds = true;
        }
        this.panTiltPoint.set(getGlobalPanValue(), getGlobalTiltValue());
    }

    /**
     * First clamps the finger so the grabbed edge or anchor centre stays inside the padded content
     * area: x stays within [padLeft + off[0], padLeft + width − off[2]], and y likewise with
     * off[1] and off[3].
     */
    public void moveSelectedAnchor(float f, float f2, float[] fArr) {
        PanTiltSelectionView panTiltSelectionView = (PanTiltSelectionView) this.selectedView;
        int paddingLeft = (getWidth() - getPaddingLeft()) - getPaddingRight();
        int paddingTop = (getHeight() - getPaddingTop()) - getPaddingBottom();
        if (f < ((float) getPaddingLeft()) + fArr[0]) {
            f = ((float) getPaddingLeft()) + fArr[0];
        }
        if (f > (((float) getPaddingLeft()) + ((float) paddingLeft)) - fArr[2]) {
            f = (((float) getPaddingLeft()) + ((float) paddingLeft)) - fArr[2];
        }
        if (f2 < ((float) getPaddingTop()) + fArr[1]) {
            f2 = ((float) getPaddingTop()) + fArr[1];
        }
        if (f2 > (((float) getPaddingTop()) + ((float) paddingTop)) - fArr[3]) {
            f2 = (((float) getPaddingTop()) + ((float) paddingTop)) - fArr[3];
        }
        // Each limit is recomputed only for anchors that own that edge: minPan for the left-side
        // anchors, maxPan for the right-side ones, minTilt for the bottom-side ones and maxTilt
        // for the top-side ones. A holder matching none of the listed anchors recomputes all four
        // limits and so moves the rectangle as a whole.
        if (this.selectedAnchor != panTiltSelectionView.bottomCenterAnchor && this.selectedAnchor != panTiltSelectionView.bottomRightAnchor && this.selectedAnchor != panTiltSelectionView.rightCenterAnchor && this.selectedAnchor != panTiltSelectionView.topRightAnchor && this.selectedAnchor != panTiltSelectionView.topCenterAnchor) {
            // x maps linearly to pan: the left edge (finger minus off[0]) over the content width,
            // scaled to 65025. With padding 0, a width of 500 and the edge at 100, minPan =
            // round(100 × 65025 / 500) = 13005.
            this.minPan = (float) Math.round(((f - ((float) getPaddingLeft())) - fArr[0]) * 65025.0f / ((float) paddingLeft));
        }
        if (this.selectedAnchor != panTiltSelectionView.rightCenterAnchor && this.selectedAnchor != panTiltSelectionView.topRightAnchor && this.selectedAnchor != panTiltSelectionView.topCenterAnchor && this.selectedAnchor != panTiltSelectionView.topLeftAnchor && this.selectedAnchor != panTiltSelectionView.leftCenterAnchor) {
            // Tilt grows upward: the bottom edge (finger plus off[3]) is scaled like pan and
            // subtracted from 65025, so the bottom of the grid is tilt 0. An edge at 400 of a 500
            // height gives 65025 − 52020 = 13005.
            this.minTilt = (float) (65025 - Math.round(((f2 - ((float) getPaddingTop())) + fArr[3]) * 65025.0f / ((float) paddingTop)));
        }
        if (this.selectedAnchor != panTiltSelectionView.topCenterAnchor && this.selectedAnchor != panTiltSelectionView.topLeftAnchor && this.selectedAnchor != panTiltSelectionView.leftCenterAnchor && this.selectedAnchor != panTiltSelectionView.bottomLeftAnchor && this.selectedAnchor != panTiltSelectionView.bottomCenterAnchor) {
            this.maxPan = (float) Math.round(((f - ((float) getPaddingLeft())) + fArr[2]) * 65025.0f / ((float) paddingLeft));
        }
        if (!(this.selectedAnchor == panTiltSelectionView.leftCenterAnchor || this.selectedAnchor == panTiltSelectionView.bottomLeftAnchor || this.selectedAnchor == panTiltSelectionView.bottomCenterAnchor || this.selectedAnchor == panTiltSelectionView.bottomRightAnchor || this.selectedAnchor == panTiltSelectionView.rightCenterAnchor)) {
            this.maxTilt = (float) (65025 - Math.round(((f2 - ((float) getPaddingTop())) - fArr[1]) * 65025.0f / ((float) paddingTop)));
        }
        // When an edge is dragged past its opposite, the two limits are swapped so min stays ≤
        // max. The grabbed anchor is mirrored left-right so later moves update the edge now under
        // the finger, and the view's left-right flag is toggled.
        float f3 = this.minPan;
        float f4 = this.maxPan;
        if (f3 > f4) {
            this.maxPan = f3;
            this.minPan = f4;
            if (this.selectedAnchor == panTiltSelectionView.bottomRightAnchor) {
                this.selectedAnchor = panTiltSelectionView.bottomLeftAnchor;
            } else if (this.selectedAnchor == panTiltSelectionView.topRightAnchor) {
                this.selectedAnchor = panTiltSelectionView.topLeftAnchor;
            } else if (this.selectedAnchor == panTiltSelectionView.bottomLeftAnchor) {
                this.selectedAnchor = panTiltSelectionView.bottomRightAnchor;
            } else if (this.selectedAnchor == panTiltSelectionView.topLeftAnchor) {
                this.selectedAnchor = panTiltSelectionView.topRightAnchor;
            } else if (this.selectedAnchor == panTiltSelectionView.leftCenterAnchor) {
                this.selectedAnchor = panTiltSelectionView.rightCenterAnchor;
            } else if (this.selectedAnchor == panTiltSelectionView.rightCenterAnchor) {
                this.selectedAnchor = panTiltSelectionView.leftCenterAnchor;
            }
            if (panTiltSelectionView.isLeftRightLimited()) {
                panTiltSelectionView.setLeftRightLimited(false);
            } else {
                panTiltSelectionView.setLeftRightLimited(true);
            }
        }
        // Same swap for tilt, mirroring the anchor top-bottom and toggling the top-bottom flag.
        float f5 = this.minTilt;
        float f6 = this.maxTilt;
        if (f5 > f6) {
            this.maxTilt = f5;
            this.minTilt = f6;
            if (this.selectedAnchor == panTiltSelectionView.bottomRightAnchor) {
                this.selectedAnchor = panTiltSelectionView.topRightAnchor;
            } else if (this.selectedAnchor == panTiltSelectionView.bottomLeftAnchor) {
                this.selectedAnchor = panTiltSelectionView.topLeftAnchor;
            } else if (this.selectedAnchor == panTiltSelectionView.topRightAnchor) {
                this.selectedAnchor = panTiltSelectionView.bottomRightAnchor;
            } else if (this.selectedAnchor == panTiltSelectionView.topLeftAnchor) {
                this.selectedAnchor = panTiltSelectionView.bottomLeftAnchor;
            } else if (this.selectedAnchor == panTiltSelectionView.topCenterAnchor) {
                this.selectedAnchor = panTiltSelectionView.bottomCenterAnchor;
            } else if (this.selectedAnchor == panTiltSelectionView.bottomCenterAnchor) {
                this.selectedAnchor = panTiltSelectionView.topCenterAnchor;
            }
            if (panTiltSelectionView.isTopBottomLimited()) {
                panTiltSelectionView.setTopBottomLimited(false);
            } else {
                panTiltSelectionView.setTopBottomLimited(true);
            }
        }
        // Pan becomes left/right and tilt becomes top/bottom, with minTilt as top.
        // resizeLimitation may clamp this rect in place, while the min/max fields keep the
        // unclamped values.
        this.limitRect.set(getMinPan(), getMinTilt(), getMaxPan(), getMaxTilt());
    }

    public Drawable getCursor() {
        return this.cursor;
    }

    public int getGlobalPanValue() {
        return (int) this.globalPan;
    }

    public int getGlobalTiltValue() {
        return (int) this.globalTilt;
    }

    public float getGridPadding() {
        return this.gridPadding;
    }

    public int getMaxPan() {
        return (int) this.maxPan;
    }

    public int getMaxTilt() {
        return (int) this.maxTilt;
    }

    /**
     * Low byte of the whole value; getPanValue and getTiltValue return the rest shifted down 8
     * bits. For example, 4660 gives coarse 18 and fine 52.
     */
    public int getMicroPanValue() {
        return ((int) this.globalPan) & 255;
    }

    public int getMicroTiltValue() {
        return ((int) this.globalTilt) & 255;
    }

    public int getMinPan() {
        return (int) this.minPan;
    }

    public int getMinTilt() {
        return (int) this.minTilt;
    }

    public DASPanTiltGrid getPanTiltGrid() {
        return this.panTiltGrid;
    }

    public int getPanValue() {
        return ((int) this.globalPan) >> 8;
    }

    public int getRowNumber() {
        return this.rowNumber;
    }

    public int getTiltValue() {
        return ((int) this.globalTilt) >> 8;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int width = (getWidth() - paddingLeft) - paddingRight;
        int height = (getHeight() - paddingTop) - paddingBottom;
        // Holds rowNumber − 1 vertical lines followed by as many horizontal ones, four floats
        // each. With 22 rows that is 168 floats: 21 lines of each kind.
        if (this.gridLines == null) {
            this.gridLines = new float[((this.rowNumber - 1) * 4 * 2)];
            float f = (this.gridPadding / 2.0f) + ((float) paddingLeft) + this.gridPadding;
            float f2 = ((float) paddingTop) + (this.gridPadding / 2.0f);
            float f3 = (this.gridPadding / 2.0f) + ((float) paddingLeft) + this.gridPadding;
            float f4 = (((float) paddingTop) + ((float) height)) - (this.gridPadding / 2.0f);
            for (int i = 0; i < this.gridLines.length; i += 4) {
                float[] fArr = this.gridLines;
                fArr[i] = f;
                fArr[i + 1] = f2;
                fArr[i + 2] = f3;
                fArr[i + 3] = f4;
                if (i < (this.gridLines.length / 2) - 4) {
                    f += this.gridPadding;
                    f3 += this.gridPadding;
                } else if (i == (this.gridLines.length / 2) - 4) {
                    f = ((float) paddingLeft) + (this.gridPadding / 2.0f);
                    f2 = ((float) paddingTop) + this.gridPadding + (this.gridPadding / 2.0f);
                    f3 = (((float) paddingLeft) + ((float) width)) - (this.gridPadding / 2.0f);
                    f4 = ((float) paddingTop) + this.gridPadding + (this.gridPadding / 2.0f);
                } else {
                    f2 += this.gridPadding;
                    f4 += this.gridPadding;
                }
            }
        }
        // Paint's default fill style fills the rounded border, and the grid lines are drawn over
        // it with the same Paint in gridColor.
        this.paint.setColor(this.borderColor);
        this.borderRect.set((float) paddingLeft, (float) paddingTop, ((float) paddingLeft) + ((float) width), ((float) paddingTop) + ((float) height));
        RectF rectF = this.borderRect;
        float f5 = this.cornerRadius;
        canvas.drawRoundRect(rectF, f5, f5, this.paint);
        this.paint.setColor(this.gridColor);
        canvas.drawLines(this.gridLines, this.paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // A null event does nothing and returns false.
        if (motionEvent != null) {
            super.onTouchEvent(motionEvent);
            // Points are hit-tested before limitations, so a point lying over a limitation is
            // grabbed. Returning true from a down keeps this view receiving the rest of the
            // gesture. When nothing is hit, the method falls through to false and the following
            // events of that gesture are not delivered here.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.outOfBounds = false;
                Iterator it = this.panTiltGrid.getMapSelectedPoint().iterator();
                while (it.hasNext()) {
                    PanTiltPointView panTiltPointView = (PanTiltPointView) it.next();
                    if (panTiltPointView.getVisibility() == View.VISIBLE) {
                        this.hitRect.set(panTiltPointView.getX(), panTiltPointView.getY(), panTiltPointView.getX() + ((float) panTiltPointView.getWidth()), panTiltPointView.getY() + ((float) panTiltPointView.getHeight()));
                        if (this.hitRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                            this.selectedView = panTiltPointView;
                            // A grabbed point is reported to the listener through onPointReleased
                            // at touch-down.
                            if (this.panTiltGrid.listener == null) {
                                return true;
                            }
                            this.panTiltGrid.listener.onPointReleased(this.panTiltGrid, panTiltPointView);
                            return true;
                        }
                    }
                }
                // Offsets are reset so that each new grab starts from fresh values.
                float[] fArr = this.lockOffsets;
                fArr[0] = 0.0f;
                fArr[1] = 0.0f;
                fArr[2] = 0.0f;
                fArr[3] = 0.0f;
                Iterator it2 = this.panTiltGrid.getMapSelectedLimitation().iterator();
                while (it2.hasNext()) {
                    PanTiltSelectionView panTiltSelectionView = (PanTiltSelectionView) it2.next();
                    if (panTiltSelectionView.getVisibility() == View.VISIBLE) {
                        // Anchors are checked before the body. The offsets are the finger's
                        // distance from the anchor centre: [0] and [1] are finger minus centre,
                        // and [2] and [3] are centre minus finger. The clamp in moveSelectedAnchor
                        // therefore keeps the anchor centre inside the content.
                        for (RectHolder rectHolder : panTiltSelectionView.getAnchors()) {
                            if (rectHolder.getRect().contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                                this.lockOffsets[0] = motionEvent.getX() - rectHolder.getRect().centerX();
                                this.lockOffsets[1] = motionEvent.getY() - rectHolder.getRect().centerY();
                                this.lockOffsets[2] = rectHolder.getRect().centerX() - motionEvent.getX();
                                this.lockOffsets[3] = rectHolder.getRect().centerY() - motionEvent.getY();
                                this.selectedView = panTiltSelectionView;
                                this.selectedAnchor = rectHolder;
                                panTiltSelectionView.setSelectedAnchor(rectHolder);
                                if (this.panTiltGrid.listener == null) {
                                    return true;
                                }
                                this.panTiltGrid.listener.onSelectionMoved(this.panTiltGrid, panTiltSelectionView);
                                return true;
                            }
                        }
                        // The body hit area is the view bounds widened by one cell on every side.
                        // The offsets become the distances from the finger to each edge, so the
                        // clamp keeps the whole rectangle inside, and the pan/tilt formulas
                        // recover the edges from the finger.
                        this.hitRect.set(panTiltSelectionView.getX() - this.gridPadding, panTiltSelectionView.getY() - this.gridPadding, (panTiltSelectionView.getX() + ((float) panTiltSelectionView.getWidth())) + this.gridPadding, (panTiltSelectionView.getY() + ((float) panTiltSelectionView.getHeight())) + this.gridPadding);
                        if (this.hitRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                            this.lockOffsets[0] = motionEvent.getX() - panTiltSelectionView.getX();
                            this.lockOffsets[1] = motionEvent.getY() - panTiltSelectionView.getY();
                            this.lockOffsets[2] = (panTiltSelectionView.getX() + ((float) panTiltSelectionView.getWidth())) - motionEvent.getX();
                            this.lockOffsets[3] = (panTiltSelectionView.getY() + ((float) panTiltSelectionView.getHeight())) - motionEvent.getY();
                            this.selectedView = panTiltSelectionView;
                            this.selectedAnchor = RectHolder.INSTANCE;
                            if (this.panTiltGrid.listener != null) {
                                this.panTiltGrid.listener.onSelectionMoved(this.panTiltGrid, panTiltSelectionView);
                            }
                            return true;
                        }
                    }
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // Moves are ignored when nothing was grabbed.
                View view = this.selectedView;
                if (view instanceof PanTiltPointView) {
                    updatePoint((PanTiltPointView) view, motionEvent.getX(), motionEvent.getY());
                    this.panTiltGrid.movePoint(this.panTiltPoint, (PanTiltPointView) this.selectedView);
                } else if ((view instanceof PanTiltSelectionView) && !this.locked) {
                    moveSelectedAnchor(motionEvent.getX(), motionEvent.getY(), this.lockOffsets);
                    this.panTiltGrid.resizeLimitation((PanTiltSelectionView) this.selectedView, this.limitRect);
                    // After a limitation changes, each point is passed through updatePoint at its
                    // view position plus one cell and then reset from the result. Every pass
                    // overwrites globalPan, globalTilt and outOfBounds, so afterwards they hold
                    // the last point's values.
                    Iterator it3 = this.panTiltGrid.getMapSelectedPoint().iterator();
                    while (it3.hasNext()) {
                        PanTiltPointView panTiltPointView2 = (PanTiltPointView) it3.next();
                        updatePoint(panTiltPointView2, panTiltPointView2.getX() + this.gridPadding, panTiltPointView2.getY() + this.gridPadding);
                        panTiltPointView2.setPointXY(this.panTiltPoint.x, this.panTiltPoint.y);
                    }
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                // A point released while outOfBounds is removed; removePoint still refuses when
                // only minPoints remain. The selection is then cleared and onGridClicked fires on
                // every up or cancel received, whether or not anything was grabbed.
                View view2 = this.selectedView;
                if ((view2 instanceof PanTiltPointView) && this.outOfBounds) {
                    this.panTiltGrid.removePoint((PanTiltPointView) view2);
                }
                View view3 = this.selectedView;
                if (view3 != null && (view3 instanceof PanTiltSelectionView)) {
                    ((PanTiltSelectionView) view3).setSelectedAnchor(null);
                }
                this.selectedAnchor = RectHolder.INSTANCE;
                this.selectedView = null;
                if (this.panTiltGrid.listener != null) {
                    this.panTiltGrid.listener.onGridClicked(this.panTiltGrid);
                }
            }
        }
        // Moves, releases and misses return false; only a successful grab on touch-down returns
        // true.
        return false;
    }

    public void setGlobalPanValue(int i) {
        this.globalPan = (float) i;
    }

    public void setGlobalTiltValue(int i) {
        this.globalTilt = (float) i;
    }

    public void setGridPadding(float f) {
        this.gridPadding = f;
    }

    public void setLocked(boolean z) {
        this.locked = z;
    }

    public void setMaxPan(int i) {
        this.maxPan = (float) i;
    }

    public void setMaxTilt(int i) {
        this.maxTilt = (float) i;
    }

    /**
     * Replaces the low byte and keeps the rest. i is ORed in unmasked, so a value outside 0..255
     * also sets coarse bits.
     */
    public void setMicroPanValue(int i) {
        this.globalPan = (float) (i | (((int) this.globalPan) & ~255));
    }

    public void setMicroTiltValue(int i) {
        this.globalTilt = (float) (i | (((int) this.globalTilt) & ~255));
    }

    public void setMinPan(int i) {
        this.minPan = (float) i;
    }

    public void setMinTilt(int i) {
        this.minTilt = (float) i;
    }

    public void setPanTiltGrid(DASPanTiltGrid dASPanTiltGrid) {
        this.panTiltGrid = dASPanTiltGrid;
    }

    /**
     * Replaces everything above the low byte with i shifted up 8 bits and keeps the low byte; pan
     * 18 with low byte 52 gives 4660.
     */
    public void setPanValue(int i) {
        this.globalPan = (float) ((i << 8) | (((int) this.globalPan) & 255));
    }

    public void setRowNumber(int i) {
        this.rowNumber = i;
    }

    public void setTiltValue(int i) {
        this.globalTilt = (float) ((i << 8) | (((int) this.globalTilt) & 255));
    }
}
