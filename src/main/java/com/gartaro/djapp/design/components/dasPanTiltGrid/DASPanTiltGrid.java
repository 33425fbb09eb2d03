/*
 * Hosts a square pan/tilt grid made of a PanTiltView that draws the background, with child views
 * for draggable points and rectangular limitations layered above it. Points and limitations are
 * each kept in two parallel lists: one holds the child views, the other holds the Point or RectF
 * each view reported when it was added. Every add, remove or clear updates both lists of a pair
 * together. The inner PanTiltView handles touch and calls back into movePoint, resizeLimitation
 * and removePoint, which reposition or drop children and forward the change to the optional
 * listener. The pan, tilt and range accessors delegate straight to the inner view, while
 * getViewState and applyViewState save and restore point coordinates as string pairs.
 */
package com.gartaro.djapp.design.components.dasPanTiltGrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.core.ViewStateHolder;
import app.device.StyleableIds;
import app.pantilt.PanTiltGridListener;
import app.pantilt.PanTiltPointView;
import app.pantilt.PanTiltSelectionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DASPanTiltGrid extends RelativeLayout implements ViewStateHolder {
    /**
     * Cap checked by addPointView, with minPoints as the floor checked by removePoint and
     * maxLimitations as the cap checked by addLimitationView. An add past a cap returns null.
     * These are static and non-final, so changing one affects every grid instance.
     */
    public static int maxPoints = 20;
    public static int minPoints = 1;
    public static int maxLimitations = 20;
    private PanTiltView gridView;
    PanTiltGridListener listener;
    /**
     * Limitation child views in the order added; selectedLimitations holds the RectF each one
     * returned from getRect at add time.
     */
    private ArrayList mapLimitations;
    /**
     * Point child views in the order added; selectedPoints holds what each one returned from
     * getPoint at add time, and getViewState serialises that list.
     */
    private ArrayList mapPoints;
    private ArrayList selectedLimitations;
    private ArrayList selectedPoints;
    private String uid;

    public DASPanTiltGrid(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.uid = "";
        init(attributeSet, 0);
    }

    private void init(AttributeSet attributeSet, int i) {
        // Only the uid is read here. The same attribute set is passed on to PanTiltView, which
        // reads its own styling values from it. recycle must come after the last read.
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, StyleableIds.panTiltGrid, i, 0);
        if (obtainStyledAttributes.hasValue(6)) {
            this.uid = obtainStyledAttributes.getString(6);
        }
        obtainStyledAttributes.recycle();
        this.mapPoints = new ArrayList();
        this.mapLimitations = new ArrayList();
        this.selectedPoints = new ArrayList();
        this.selectedLimitations = new ArrayList();
        // The background view is added before any point or limitation, so those children are added
        // after it and sit above it.
        this.gridView = new PanTiltView(getContext(), attributeSet, i);
        this.gridView.setPanTiltGrid(this);
        addView(this.gridView);
        setGravity(17);
    }

    /**
     * Replaces all points with those in the map. Each point uses two keys, so looping i up to the
     * map size covers indices 0..n-1 for n saved points. An index with either key missing is
     * skipped. Each value must parse as an integer or parseInt throws, and points beyond maxPoints
     * are dropped by addPointView. The clear fires onPointPressed with null before any point is
     * added.
     */
    @Override 
    public void applyViewState(HashMap hashMap) {
        clearPoints();
        for (int i = 0; i < hashMap.size(); i++) {
            if (hashMap.containsKey("POINT_X_" + i) && hashMap.containsKey("POINT_Y_" + i)) {
                int parseInt = Integer.parseInt((String) hashMap.get("POINT_X_" + i));
                int parseInt2 = Integer.parseInt((String) hashMap.get("POINT_Y_" + i));
                Point point = new Point();
                point.set(parseInt, parseInt2);
                addPoint(point);
            }
        }
    }

    /**
     * The view returned by addPointView is discarded, so a caller cannot tell that the cap
     * rejected the point.
     */
    public void addPoint(Point point) {
        addPointView(point);
    }

    public PanTiltSelectionView addLimitation(RectF rectF) {
        return addLimitationView(rectF);
    }

    /**
     * Detaches every limitation child before emptying both lists, then reports onSelectionChanged
     * with a null view. This runs even when there were no limitations.
     */
    public void clearLimitations() {
        Iterator it = this.mapLimitations.iterator();
        while (it.hasNext()) {
            removeView((PanTiltSelectionView) it.next());
        }
        this.mapLimitations.clear();
        this.selectedLimitations.clear();
        if (this.listener != null) {
            this.listener.onSelectionChanged(this, null);
        }
    }

    /**
     * Same pattern as clearLimitations, but the listener hears onPointPressed with a null view.
     */
    public void clearPoints() {
        Iterator it = this.mapPoints.iterator();
        while (it.hasNext()) {
            removeView((PanTiltPointView) it.next());
        }
        this.mapPoints.clear();
        this.selectedPoints.clear();
        if (this.listener != null) {
            this.listener.onPointPressed(this, null);
        }
    }

    /**
     * Returns null without adding anything once maxLimitations views exist. The view is linked to
     * the background view before setRect, and the RectF recorded is whatever getRect returns after
     * setRect.
     */
    public PanTiltSelectionView addLimitationView(RectF rectF) {
        PanTiltSelectionView panTiltSelectionView = null;
        if (this.mapLimitations.size() < maxLimitations) {
            panTiltSelectionView = new PanTiltSelectionView(getContext());
            panTiltSelectionView.setPanTiltGridView(this.gridView);
            panTiltSelectionView.setRect(rectF);
            this.mapLimitations.add(panTiltSelectionView);
            this.selectedLimitations.add(panTiltSelectionView.getRect());
            addView(panTiltSelectionView);
        }
        return panTiltSelectionView;
    }

    public int getGlobalPanValue() {
        return this.gridView.getGlobalPanValue();
    }

    public int getGlobalTiltValue() {
        return this.gridView.getGlobalTiltValue();
    }

    public float getGridHeight() {
        return (float) this.gridView.getHeight();
    }

    public float getGridWidth() {
        return (float) this.gridView.getWidth();
    }

    /**
     * Returns the internal list itself, not a copy; PanTiltView iterates it for hit testing.
     */
    public ArrayList<PanTiltSelectionView> getMapSelectedLimitation() {
        return this.mapLimitations;
    }

    public ArrayList<PanTiltPointView> getMapSelectedPoint() {
        return this.mapPoints;
    }

    public int getMaxPan() {
        return this.gridView.getMaxPan();
    }

    public int getMaxTilt() {
        return this.gridView.getMaxTilt();
    }

    public int getMicroPanValue() {
        return this.gridView.getMicroPanValue();
    }

    public int getMicroTiltValue() {
        return this.gridView.getMicroTiltValue();
    }

    public int getMinPan() {
        return this.gridView.getMinPan();
    }

    public int getMinTilt() {
        return this.gridView.getMinTilt();
    }

    public int getPanValue() {
        return this.gridView.getPanValue();
    }

    /**
     * The internal list of rectangles captured when each limitation was added.
     */
    public ArrayList<RectF> getSelectedLimitation() {
        return this.selectedLimitations;
    }

    public ArrayList<Point> getSelectedPoint() {
        return this.selectedPoints;
    }

    public int getTiltValue() {
        return this.gridView.getTiltValue();
    }

    @Override
    public String getUid() {
        return this.uid;
    }

    public PanTiltView getView() {
        return this.gridView;
    }

    /**
     * Writes POINT_X_i and POINT_Y_i for each recorded point in list order, which is the format
     * applyViewState reads back. For example, two points (10,20) and (30,40) give four entries,
     * POINT_X_0=10 through POINT_Y_1=40.
     */
    @Override 
    public HashMap<String, String> getViewState() {
        HashMap<String, String> hashMap = new HashMap();
        for (int i = 0; i < getSelectedPoint().size(); i++) {
            String str = "POINT_X_" + i;
            hashMap.put(str, String.valueOf(((Point) getSelectedPoint().get(i)).x));
            String str2 = "POINT_Y_" + i;
            hashMap.put(str2, String.valueOf(((Point) getSelectedPoint().get(i)).y));
        }
        return hashMap;
    }

    /**
     * Returns null at the maxPoints cap. The point view takes its cursor drawable from the
     * background view; that drawable is null when no cursor attribute was set.
     */
    public PanTiltPointView addPointView(Point point) {
        PanTiltPointView panTiltPointView = null;
        if (this.mapPoints.size() < maxPoints) {
            panTiltPointView = new PanTiltPointView(getContext());
            panTiltPointView.setShadowRadius(0.0f);
            panTiltPointView.setPanTiltGridView(this.gridView);
            panTiltPointView.setCursor(this.gridView.getCursor());
            panTiltPointView.setPoint(point);
            this.mapPoints.add(panTiltPointView);
            this.selectedPoints.add(panTiltPointView.getPoint());
            addView(panTiltPointView);
        }
        return panTiltPointView;
    }

    /**
     * Clamps the rectangle in place before applying it: left and top to at most 50000, right and
     * bottom to at least 15000. The caller's RectF is therefore changed as well. For example, left
     * 60000 becomes 50000 and right 10000 becomes 15000.
     */
    public void resizeLimitation(PanTiltSelectionView panTiltSelectionView, RectF rectF) {
        panTiltSelectionView.bringToFront();
        if (rectF.left > 50000.0f) {
            rectF.left = 50000.0f;
        }
        if (rectF.right < 15000.0f) {
            rectF.right = 15000.0f;
        }
        if (rectF.top > 50000.0f) {
            rectF.top = 50000.0f;
        }
        if (rectF.bottom < 15000.0f) {
            rectF.bottom = 15000.0f;
        }
        panTiltSelectionView.setRectBounds(rectF.left, rectF.top, rectF.right, rectF.bottom);
        if (this.listener != null) {
            this.listener.onSelectionChanged(this, panTiltSelectionView);
        }
    }

    /**
     * requestLayout leads to onMeasure, which recomputes each point view's margins from its pan
     * and tilt. The listener hears the move as onPointPressed.
     */
    public void movePoint(Point point, PanTiltPointView panTiltPointView) {
        panTiltPointView.bringToFront();
        panTiltPointView.setPointXY(point.x, point.y);
        panTiltPointView.requestLayout();
        if (this.listener != null) {
            this.listener.onPointPressed(this, panTiltPointView);
        }
    }

    /**
     * Does nothing while only minPoints points remain, so the count never falls below that floor.
     * selectedPoints.remove matches by equals, dropping the first recorded entry equal to this
     * view's point.
     */
    public void removePoint(PanTiltPointView panTiltPointView) {
        if (this.mapPoints.size() > minPoints) {
            this.mapPoints.remove(panTiltPointView);
            this.selectedPoints.remove(panTiltPointView.getPoint());
            removeView(panTiltPointView);
            if (this.listener != null) {
                this.listener.onPointPressed(this, panTiltPointView);
            }
        }
    }

    /**
     * Forces a square as large as the smaller of the two offered sizes, whatever the measure modes
     * are. min2 is the smaller of the two sizes after padding, and one grid cell is min2 /
     * (rowNumber + 1.5); for example, 470 / (22 + 1.5) = 20. Layout params are set before
     * super.onMeasure so that the children are measured with them.
     */
    @Override
    protected void onMeasure(int i, int i2) {
        int size = MeasureSpec.getSize(i);
        int size2 = MeasureSpec.getSize(i2);
        int measureSpec = MeasureSpec.makeMeasureSpec(Math.min(size, size2), MeasureSpec.EXACTLY);
        int min2 = Math.min(size - (getPaddingLeft() + getPaddingRight()), size2 - (getPaddingTop() + getPaddingBottom()));
        float gridPadding = ((float) min2) / (((float) this.gridView.getRowNumber()) + 1.5f);
        this.gridView.setGridPadding(gridPadding);
        LayoutParams layoutParams = (LayoutParams) this.gridView.getLayoutParams();
        layoutParams.width = min2;
        layoutParams.height = min2;
        this.gridView.setLayoutParams(layoutParams);
        Iterator it = this.mapPoints.iterator();
        while (it.hasNext()) {
            PanTiltPointView panTiltPointView = (PanTiltPointView) it.next();
            // Each visible point view is sized to three cells (60 px when the cell is 20). Its
            // margins centre it on the position from getXFromPan/getYFromTilt, shifted by this
            // layout's padding.
            if (panTiltPointView.getVisibility() != GONE) {
                LayoutParams layoutParams2 = (LayoutParams) panTiltPointView.getLayoutParams();
                layoutParams2.width = (int) (this.gridView.getGridPadding() * 3.0f);
                layoutParams2.height = (int) (this.gridView.getGridPadding() * 3.0f);
                layoutParams2.leftMargin = (int) panTiltPointView.getXFromPan() - layoutParams2.width / 2 + getPaddingLeft();
                layoutParams2.topMargin = (int) panTiltPointView.getYFromTilt() - layoutParams2.height / 2 + getPaddingTop();
                panTiltPointView.setLayoutParams(layoutParams2);
            }
        }
        Iterator it2 = this.mapLimitations.iterator();
        while (it2.hasNext()) {
            PanTiltSelectionView panTiltSelectionView = (PanTiltSelectionView) it2.next();
            if (panTiltSelectionView.getVisibility() != GONE) {
                // Limitations position their anchors themselves; GONE ones are skipped like GONE
                // points.
                panTiltSelectionView.layoutAnchors();
            }
        }
        super.onMeasure(measureSpec, measureSpec);
    }

    public void setGlobalPanValue(int i) {
        this.gridView.setGlobalPanValue(i);
    }

    public void setGlobalTiltValue(int i) {
        this.gridView.setGlobalTiltValue(i);
    }

    public void setListener(PanTiltGridListener panTiltGridListener) {
        this.listener = panTiltGridListener;
    }

    public void setMaxPan(int i) {
        this.gridView.setMaxPan(i);
    }

    public void setMaxTilt(int i) {
        this.gridView.setMaxTilt(i);
    }

    public void setMicroPanValue(int i) {
        this.gridView.setMicroPanValue(i);
    }

    public void setMicroTiltValue(int i) {
        this.gridView.setMicroTiltValue(i);
    }

    public void setMinPan(int i) {
        this.gridView.setMinPan(i);
    }

    public void setMinTilt(int i) {
        this.gridView.setMinTilt(i);
    }

    public void setPanValue(int i) {
        this.gridView.setPanValue(i);
    }

    public void setTiltValue(int i) {
        this.gridView.setTiltValue(i);
    }

    public void setUid(String str) {
        this.uid = str;
    }
}
