/*
 * Draws a horizontal row of toggle segments inside one rounded outline and lets taps switch each
 * segment on or off. Construction reads styled attributes into the fields, converts dp defaults to
 * pixels and builds one AutomoodSelection per segment. onDraw lazily builds and caches the
 * outline, the segment paths, the gradients and each item's touch region; onSizeChanged discards
 * them so the next draw rebuilds them at the new size. A GestureDetector tests taps and long
 * presses against those touch regions and reports hits to the listener. A Handler-driven BlinkTask
 * can flash one segment, and checked states are exported as a string map whose checked entries
 * applyViewState feeds back to the listener.
 */
package com.gartaro.djapp.design.components.dasButtonGroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import buttongroup.AutomoodSelection;
import buttongroup.AutomoodGroupListener;
import app.device.StyleableIds;
import app.core.ViewStateHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class DASButtonGroup extends View implements ViewStateHolder{

    /**
     * Built once in the constructor; onTouchEvent passes it every event while the view is enabled.
     */
    final GestureDetector gestureDetector;

    /**
     * Stays empty unless the styled attribute at index 20 is present or setUid is called.
     */
    protected String uid = "";
    /**
     * The outline and segment paths, gradients and shift matrix are built in onDraw only while
     * null, and onSizeChanged resets them to null so they always match the current size.
     */
    protected Path backgroundPath;
    protected Paint fillPaint;
    protected Paint glowPaint;
    protected Path firstButtonPath;
    protected Path middleButtonPath;
    protected Path lastButtonPath;
    /**
     * Translates by one slot width; onDraw applies it repeatedly to middleButtonPath so each
     * middle item gets the next slot.
     */
    protected Matrix shiftMatrix;
    /**
     * Never below 2 after readAttributes, because the first and last items each take their own end
     * shape.
     */
    protected int buttonCount = 4;
    protected LinearGradient normalGradient;
    protected LinearGradient selectedGradient;
    protected float baseSpacing = 0;
    /**
     * As onDraw uses them, cornerRadius, topInset, bottomInset and innerRadius are the radii of
     * the top-left, top-right, bottom-right and bottom-left corners.
     */
    protected float cornerRadius = 0;
    protected float topInset = 0;
    protected float bottomInset = 0;
    protected float innerRadius = 0;
    protected int normalFillColor = Color.GRAY;
    protected int normalStrokeColor = Color.DKGRAY;
    protected int selectedFillStart = Color.CYAN;
    protected int selectedFillEnd = Color.BLUE;
    protected int normalTextColor = Color.BLACK;
    protected int selectedTextColor = Color.WHITE;
    protected float textSize = 10;
    protected int glowColor = 0;
    /**
     * Stays 0 unless set by attribute, and 0 means no glowFilter and no glow pass; it also feeds
     * the inset margins in onDraw.
     */
    protected float glowRadius = 0;
    protected int backgroundColor = Color.BLACK;
    /**
     * The default of 4 is in dp and is converted to pixels before attributes are read; with
     * glowRadius it sets the margin between the outline and the segments.
     */
    protected float strokeWidth = 4;
    /**
     * Width of each segment's outline; it is never read from attributes, only converted from dp.
     */
    protected float outlineWidth = 1;
    /**
     * Horizontal space between neighbouring segments in pixels after dp conversion; also never
     * read from attributes.
     */
    protected float gapWidth = 2;
    /**
     * Negative by default, so in onDraw it enlarges the icon box instead of shrinking it and lifts
     * the label toward the icon.
     */
    protected int iconPadding = -8;
    /**
     * OUTER blur, so the glow appears only outside a checked segment's shape; null in edit mode or
     * without a positive glowRadius.
     */
    protected BlurMaskFilter glowFilter;
    /**
     * One entry per segment in left-to-right order; index 0 gets firstButtonPath and the last
     * index gets lastButtonPath.
     */
    protected ArrayList<AutomoodSelection> items;
    protected AutomoodGroupListener listener;
    /**
     * Created fresh by startBlink on the calling thread and cleared by stopBlink, so it is
     * non-null only while a blink is scheduled.
     */
    private Handler handler;

    private BlinkTask blinkTask;
    /**
     * Delay after the item is turned on, so it stays lit for 100 ms.
     */
    private final long fastBlinkDelay = 100;
    /**
     * Delay after the item is turned off, so it stays dark for 300 ms.
     */
    private final long slowBlinkDelay = 300;

    public DASButtonGroup(Context c, AttributeSet attr) {
        super(c, attr);
        // Taps toggle items and long presses only report; scroll and fling return false and are
        // otherwise ignored.
        gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture; otherwise the detector would not see the rest
                // of the event sequence, and no tap or long press would fire.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {


                // Every item is tested, so if touch regions overlapped, a single tap could toggle
                // more than one item.
                ArrayList<AutomoodSelection> items = DASButtonGroup.this.getItems();
                for (AutomoodSelection item : items) {

                    // touchRegion holds the item's exact shape, set during onDraw; the tap
                    // coordinates are truncated to whole pixels.
                    if (item.touchRegion.contains((int) e.getX(), (int) e.getY())) {

                        // Flips the item: a checked item goes off, any other goes on.
                        if (item.isChecked()) {

                            item.setActive(false);

                        } else {

                            item.setActive(true);

                        }

                        // The listener runs after the flip, so it sees the item's new checked
                        // state.
                        if (listener != null) {
                            listener.onItemSelected(DASButtonGroup.this, item);
                        }


                        item.setTextSize(textSize);

                        DASButtonGroup.this.postInvalidate();
                    }
                }

                // Consumes the tap even when it misses every segment.
                return true;

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

                // A long press only notifies the listener; checked states are left unchanged.
                ArrayList<AutomoodSelection> items = DASButtonGroup.this.getItems();
                for (AutomoodSelection item : items) {

                    if (item.touchRegion.contains((int) e.getX(), (int) e.getY())) {

                        if (listener != null) {
                            listener.onItemLongClick(DASButtonGroup.this, item);
                        }
                    }
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        readAttributes(attr, 0);

    }

    /**
     * Flashes one item by rescheduling itself on the group's handler. Traced from construction:
     * the first run sets the item off and waits 300 ms, the second sets it on and waits 100 ms,
     * then it goes off again. The item is therefore lit 100 ms out of every 400 ms until stopped.
     */
    class BlinkTask implements Runnable {

        private int index;
        private boolean running;
        /**
         * The value the next run writes to the item; it flips after each write.
         */
        private boolean checked;

        BlinkTask(int index) {
            this.index = index;
            this.running = true;
            this.checked = false;
        }

        public void run() {
            // Once running is false, a queued run does nothing and does not reschedule, so the
            // loop ends even if removeCallbacks missed it.
            if (running) {
                DASButtonGroup.this.setItemChecked(index, checked);
                long delay = fastBlinkDelay;
                if (checked) {
                    checked = false;
                } else {
                    delay = slowBlinkDelay;
                    checked = true;
                }

                if (DASButtonGroup.this.handler != null) DASButtonGroup.this.handler.postDelayed(this, delay);
            }

        }

        /**
         * Leaves the item unchecked whatever phase the blink was in.
         */
        private void stop() {
            running = false;
            DASButtonGroup.this.setItemChecked(this.index, false);
        }
    };

    @Override
    public void applyViewState(HashMap<String, String> viewState) {
        // Indices run from 0 to the map's size, which equals the item count when the map came from
        // getViewState, since that writes one key per item.
        for (int i = 0; i < viewState.size(); i++) {

            if (viewState.containsKey("BUTTON_GROUP_" + i + "_IS_CLICKED")) {

                boolean isClicked = Boolean
                        .valueOf(viewState.get("BUTTON_GROUP_" + i + "_IS_CLICKED"));

                // Only notifies the listener, with the group's own item i; no checked state
                // changes here. Boolean.valueOf yields true only for "true" in any case.
                if (isClicked) {

                    AutomoodSelection item = items.get(i);

                    if (this.listener != null) {

                        this.listener.onItemSelected(this, item);

                    }

                }

            }

        }

    }

    /**
     * Order matters here. The dp defaults are converted to pixels first so they serve as pixel
     * fallbacks for getDimension; then attributes overwrite them; then items and paints are built.
     * For example, at density 2 the strokeWidth default of 4 becomes 8 px when no attribute is
     * given.
     */
    protected void readAttributes(AttributeSet attr, int defStyle) {

        glowRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, glowRadius, getResources().getDisplayMetrics());
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources().getDisplayMetrics());
        outlineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, outlineWidth, getResources().getDisplayMetrics());
        gapWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gapWidth, getResources().getDisplayMetrics());
        iconPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconPadding, getResources().getDisplayMetrics());

        // Attributes are read by index into StyleableIds.dasButtonGroup; the constructor passes 0
        // as defStyle.
        TypedArray a = getContext().obtainStyledAttributes(attr,
                StyleableIds.dasButtonGroup, defStyle, 0);

        if(a.hasValue(20)){

            this.uid = a.getString(20);

        }

        buttonCount = a.getInt(4, buttonCount);
        baseSpacing = a.getDimension(5, baseSpacing);
        // These four radii fall back to baseSpacing, not to their own earlier values.
        cornerRadius = a.getDimension(11, baseSpacing);
        topInset = a.getDimension(13, baseSpacing);
        bottomInset = a.getDimension(12, baseSpacing);
        innerRadius = a.getDimension(10, baseSpacing);
        normalFillColor = a.getColor(18, normalFillColor);
        normalStrokeColor = a.getColor(2, normalStrokeColor);
        selectedFillStart = a.getColor(19, selectedFillStart);
        selectedFillEnd = a.getColor(3, selectedFillEnd);
        normalTextColor = a.getColor(15, normalTextColor);
        selectedTextColor = a.getColor(16, selectedTextColor);
        textSize = a.getDimension(17, textSize);
        glowColor = a.getColor(6, glowColor);
        glowRadius = a.getDimension(7, glowRadius);
        backgroundColor = a.getColor(0, backgroundColor);
        strokeWidth = a.getDimension(1, strokeWidth);
        // labels, images and mask hold one string per item. Any of them may be absent or shorter
        // than buttonCount, and items past their end keep AutomoodSelection's own defaults.
        CharSequence[] labels = a.getTextArray(14);
        CharSequence[] images = a.getTextArray(9);
        CharSequence[] mask = a.getTextArray(8);

        // Recycled only after every value has been copied out; the TypedArray must not be used
        // after this.
        a.recycle();

        // Software layer so the BlurMaskFilter glow renders, since hardware-accelerated drawing
        // before API 28 ignores mask filters.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // A count of 1, 0 or below becomes 2, so item 0 and the last item are different items with
        // separate end shapes.
        if (buttonCount <= 1) {
            buttonCount = 2;
        }

        items = new ArrayList<AutomoodSelection>();
        for (int i = 0; i < buttonCount; i++) {
            AutomoodSelection item = new AutomoodSelection(this, i);
            if (labels != null && i < labels.length) {
                item.label = labels[i].toString();
            }
            // Drawables are looked up by resource name in the app's own package and skipped in the
            // layout editor; a name that does not resolve gives id 0 and leaves the icon null.
            if (images != null && !isInEditMode() && i < images.length) {
                int res = getResources().getIdentifier(images[i].toString(), "drawable", getContext().getPackageName());
                if (res != 0) {
                    // API 21 added the theme-aware overload; older devices use the one-argument
                    // form.
                    if (Build.VERSION.SDK_INT >= 21) {
                        // images supplies selectedIcon, shown while checked; mask supplies icon,
                        // shown while unchecked.
                        item.selectedIcon = getResources().getDrawable(res, null);
                    } else {
                        item.selectedIcon = getResources().getDrawable(res);
                    }
                }
            }
            if (mask != null && !isInEditMode() && i < mask.length) {
                int res = getResources().getIdentifier(mask[i].toString(), "drawable", getContext().getPackageName());
                if (res != 0) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        item.icon = getResources().getDrawable(res, null);
                    } else {
                        item.icon = getResources().getDrawable(res);
                    }
                }
            }
            item.setTextSize(textSize);
            items.add(item);
        }

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);

        // With a glowRadius of 0 or less, or in edit mode, no filter is made, and this turns off
        // the glow pass in onDraw.
        if (glowRadius > 0 && !isInEditMode()) {
            glowFilter = new BlurMaskFilter(glowRadius, BlurMaskFilter.Blur.OUTER);
        }

    }

    /**
     * Only turns an item on, never off; indices at or past the item count are ignored. Unlike a
     * tap, it does not notify the listener.
     */
    public void selectItem(int index) {

        if (index >= items.size()) {
            return;
        }

        AutomoodSelection item = items.get(index);
        item.setActive(true);

        postInvalidate();

    }

    /**
     * Sets an item on or off without notifying the listener, ignoring indices outside the list,
     * negative ones included. BlinkTask uses it for each flash.
     */
    public void setItemChecked(int index, boolean selected) {

        if ((index < 0) || (index >= items.size())) {
            return;
        }

        AutomoodSelection item = items.get(index);
        item.setActive(selected);

        postInvalidate();
    }

    /**
     * Any blink in progress is stopped first, so only one item blinks at a time. The new Handler
     * binds to the calling thread's Looper, so this must run on a thread that has one, normally
     * the UI thread. The first step runs at once and turns the item off. Returns this so calls can
     * be chained.
     */
    public DASButtonGroup startBlink(int i) {
        stopBlink();
        blinkTask = new BlinkTask(i);
        handler = new Handler();
        blinkTask.run();
        return this;
    }
    /**
     * Drops every cached path, gradient, matrix and item region so onDraw rebuilds them at the new
     * size. middleButtonPath must be dropped too, because it was shifted in place once per middle
     * item and would otherwise start from the wrong slot.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        backgroundPath = null;
        firstButtonPath = null;
        middleButtonPath = null;
        lastButtonPath = null;
        normalGradient = null;
        selectedGradient = null;
        shiftMatrix = null;
        for (AutomoodSelection item : items) {
            item.path = null;
            item.clipRegion = null;
        }
    }

    /**
     * Unchecks the blinking item, removes its pending run and drops the handler; does nothing if
     * no blink is active.
     */
    public void stopBlink() {
        if (blinkTask != null) {
            blinkTask.stop();
            if (handler != null) {
                handler.removeCallbacks(blinkTask);
                handler = null;
            }
            blinkTask = null;
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect hit-testing and
     * drawing.
     */
    public ArrayList<AutomoodSelection> getItems() {
        return items;
    }

    @Override
    public String getUid() {

        return this.uid;

    }

    /**
     * One entry per item, keyed by the item's index, holding "true" or "false" from isChecked.
     */
    @Override
    public HashMap<String, String> getViewState() {

        HashMap<String, String> viewState = new HashMap<String, String>();

        for (int i = 0; i < this.items.size(); i++) {

            AutomoodSelection item = this.items.get(i);

            viewState.put("BUTTON_GROUP_" + i + "_IS_CLICKED", String.valueOf(item.isChecked()));

        }

        return viewState;

    }

    /**
     * Unchecks every item without notifying the listener.
     */
    public void clearSelection() {

        for (AutomoodSelection item : this.items) {

            item.setActive(false);

        }

        this.postInvalidate();

    }

    /**
     * Each pass draws the outline first. It then draws each item's fill, outline, icon and label
     * in index order, and draws the glow of checked items last so it lies over neighbouring
     * segments. Geometry is built only while its cache is null.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // offset by padding pixels
        int startLeft = 0 + getPaddingLeft();
        int startTop = 0 + getPaddingTop();

        int rightEnd = getPaddingRight();
        int bottomEnd = getPaddingBottom();

        // The drawing area excludes padding on all four sides.
        int drawWidth = getWidth() - startLeft - rightEnd;
        int drawHeight = getHeight() - startTop - bottomEnd;

        // glow
        int innerSpace = (int) (glowRadius);
        // innerSpace is the larger of glowRadius and strokeWidth and insets the segments;
        // outerSpace is how far glowRadius exceeds strokeWidth and insets the outline. Example:
        // glowRadius 12 and strokeWidth 8 give innerSpace 12 and outerSpace 4. With glowRadius 0
        // they are 8 and 0, so the outline fills the padded area and the segments sit 8 px inside
        // it.
        if (glowRadius < strokeWidth) {
            innerSpace = (int) (strokeWidth);
        }
        int outerSpace = (int) (glowRadius - strokeWidth);
        if (glowRadius < strokeWidth) {
            outerSpace = 0;
        }

        // control point offset
        float p = strokeWidth * 0.314F;

        // ===================================== BACKGROUND =====================================

        if (backgroundPath == null) {

            // The outline runs clockwise from the top edge, and each corner curve is pulled inward
            // by the control offset p.
            backgroundPath = new Path();
            backgroundPath.moveTo(startLeft + outerSpace + cornerRadius, startTop + outerSpace);
            backgroundPath.rLineTo(drawWidth - outerSpace * 2 - cornerRadius - topInset, 0);
            backgroundPath.rQuadTo(topInset - p, p, topInset, topInset);
            backgroundPath.rLineTo(0, drawHeight - outerSpace * 2 - topInset - bottomInset);
            backgroundPath.rQuadTo(-p, bottomInset - p, -bottomInset, bottomInset);
            backgroundPath.rLineTo(-(drawWidth - outerSpace * 2 - cornerRadius - bottomInset), 0);
            backgroundPath.rQuadTo(-innerRadius + p, -p, -innerRadius, -innerRadius);
            backgroundPath.rLineTo(0, -(drawHeight - outerSpace * 2 - cornerRadius - innerRadius));
            backgroundPath.rQuadTo(p, -cornerRadius + p, cornerRadius, -cornerRadius);
            backgroundPath.close();

        }

        // ===================================== BACKGROUND =====================================

        fillPaint.setColor(backgroundColor);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(backgroundPath, fillPaint);

        // ====================================== CONSTANTS =====================================

        float w = ((drawWidth - innerSpace * 2) + gapWidth) / buttonCount;

        // ===================================== FIRST BUTTON ===================================

        if (firstButtonPath == null) {

            // w is the width of one slot, a segment plus one gap: the inner width plus one extra
            // gap, divided by buttonCount. Example: drawWidth 400, innerSpace 8, gapWidth 4 and 4
            // buttons give w 97 and segments 93 wide, and 4 × 93 + 3 × 4 = 384, exactly the inner
            // width. The first segment keeps square right corners.
            firstButtonPath = new Path();
            firstButtonPath.moveTo(startLeft + innerSpace + cornerRadius, startTop + innerSpace);
            firstButtonPath.rLineTo(w - gapWidth - cornerRadius, 0);
            firstButtonPath.rLineTo(0, drawHeight - innerSpace * 2);
            firstButtonPath.rLineTo(-(w - gapWidth - cornerRadius), 0);
            firstButtonPath.rQuadTo(-innerRadius, 0, -innerRadius, -innerRadius);
            firstButtonPath.rLineTo(0, -(drawHeight - innerSpace * 2 - cornerRadius - innerRadius));
            firstButtonPath.rQuadTo(0, -cornerRadius, cornerRadius, -cornerRadius);
            firstButtonPath.close();
            // Assigned before the item loop so item 0 is not treated as a middle item.
            items.get(0).path = firstButtonPath;

        }

        // ===================================== MIDDLE BUTTON ==================================

        if (middleButtonPath == null) {

            middleButtonPath = new Path();
            // Starts in slot 0 and is shifted right by w once before each middle item is cloned
            // from it.
            middleButtonPath.moveTo(startLeft + innerSpace, startTop + innerSpace);
            middleButtonPath.rLineTo(w - gapWidth, 0);
            middleButtonPath.rLineTo(0, drawHeight - innerSpace * 2);
            middleButtonPath.rLineTo(-(w - gapWidth), 0);
            middleButtonPath.rLineTo(0, -(drawHeight - innerSpace * 2));
            middleButtonPath.close();

        }

        // ===================================== LAST BUTTON ====================================

        if (lastButtonPath == null) {

            lastButtonPath = new Path();
            // Anchored at the right inner edge, so the last segment ends flush with it; its left
            // corners are square.
            lastButtonPath.moveTo(getWidth() - rightEnd - innerSpace, startTop + innerSpace + topInset);
            lastButtonPath.rLineTo(0, drawHeight - innerSpace * 2 - topInset - bottomInset);
            lastButtonPath.rQuadTo(0, bottomInset, -bottomInset, bottomInset);
            lastButtonPath.rLineTo(-(w - gapWidth - bottomInset), 0);
            lastButtonPath.rLineTo(0, -(drawHeight - innerSpace * 2));
            lastButtonPath.rLineTo(w - gapWidth - topInset, 0);
            lastButtonPath.rQuadTo(topInset, 0, topInset, topInset);
            lastButtonPath.close();
            // Set before the loop for the same reason as item 0; with buttonCount 2 there is no
            // middle item.
            items.get(items.size() - 1).path = lastButtonPath;

        }

        // ===================================== GRADIENTS ======================================

        if (normalGradient == null) {
            // Both x values are 0, so the colour changes only from top to bottom across the
            // segment height.
            normalGradient = new LinearGradient(0, startTop + innerSpace,
                    0, startTop + drawHeight - innerSpace, normalFillColor, normalStrokeColor, Shader.TileMode.CLAMP);
        }

        if (selectedGradient == null) {
            selectedGradient = new LinearGradient(0, startTop + innerSpace,
                    0, startTop + drawHeight - innerSpace, selectedFillStart, selectedFillEnd, Shader.TileMode.CLAMP);
        }

        // ===================================== MATRIX =========================================

        if (shiftMatrix == null) {

            shiftMatrix = new Matrix();
            shiftMatrix.setTranslate(w, 0);

        }

        // ===================================== GENERATION =====================================

        for (AutomoodSelection item : items) {

            // ===================================== MIDDLE BUTTON SHIFT ========================

            if (item.path == null) {

                // The shift is cumulative and the loop runs in index order, so item k receives the
                // rectangle moved k × w from slot 0. The first and last items already have paths
                // and skip this.
                middleButtonPath.transform(shiftMatrix);

                // ===================================== CLONE ======================

                item.path = new Path(middleButtonPath);

            }

            // ===================================== TOUCH AREA =====================================

            if (item.clipRegion == null) {

                // Built once per size: the bounds come from the path, and Region.setPath clips the
                // exact shape, rounded corners included, to that box.
                item.path.computeBounds(item.bounds, true);

                item.clipRegion = new Region((int) item.bounds.left, (int) item.bounds.top, (int) item.bounds.right, (int) item.bounds.bottom);

                item.touchRegion.setPath(item.path, item.clipRegion);

            }

            // ===================================== FILL ===========================================

            LinearGradient g = normalGradient;
            if (item.isChecked()) {
                g = selectedGradient;

            }

            // The shader is cleared right after the fill; left in place, it would override
            // setColor for this stroke and for the outline on the next pass.
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setShader(g);
            canvas.drawPath(item.path, fillPaint);
            fillPaint.setShader(null);

            // ===================================== STROKE =========================================

            int s = normalStrokeColor;
            if (item.isChecked()) {

                // A checked item is outlined in the end colour of its selected gradient.
                s = selectedFillEnd;

            }

            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(outlineWidth);
            fillPaint.setColor(s);
            canvas.drawPath(item.path, fillPaint);

            // ===================================== LABEL ==========================================

            float textY;

            if (item.isChecked()) {

                item.textPaint.setColor(selectedTextColor);

            } else {

                item.textPaint.setColor(normalTextColor);

            }

            // ============================== ICON RESOLUTION =======================================

            Drawable icon = null;

            // If the icon for the current state is missing, none is drawn and the label is centred
            // vertically.
            if (item.icon != null && !item.isChecked()) {

                icon = item.icon;

            }

            if (item.selectedIcon != null && item.isChecked()) {

                icon = item.selectedIcon;

            }

            if (icon != null) {

                float j = iconPadding;

                float imageRatio = (float) icon.getIntrinsicWidth() / (float) icon.getIntrinsicHeight();

                // The icon box is the slot width minus two gaps by the inner height, each reduced
                // by twice iconPadding. With a label, the height also loses a third padding and
                // the text height. A negative iconPadding makes the box larger.
                float width = w - gapWidth * 2 - j * 2;
                float height = (drawHeight - innerSpace * 2) - j * 2;

                if (!item.label.equals("")) {

                    height = (drawHeight - innerSpace * 2) - j * 3 - item.textHeight;

                }

                // imageWidth first holds the height the icon would need at full box width. If that
                // exceeds the box height, the icon is fitted to the height, otherwise to the
                // width. Example: an 80 × 60 box and a 200 × 100 icon (ratio 2) give 40, so the
                // icon is 80 × 40; with ratio 0.5 the value is 160, so it is 30 × 60.
                float imageWidth = width / imageRatio;
                float imageHeight = height;

                if (imageWidth > height) {

                    imageWidth = height * imageRatio;
                    imageHeight = height;

                } else {

                    imageWidth = width;
                    imageHeight = imageWidth / imageRatio;

                }

                // Without a label the icon is centred in the full height. With one, the height
                // left after the icon, text and inner margins is split into thirds, and the icon
                // starts one third down.
                int y = (int) (startTop + ((drawHeight - imageHeight) / 2));

                if (!item.label.equals("")) {

                    y = startTop + innerSpace + (int) ((drawHeight - imageHeight - item.textHeight - innerSpace * 2) / 3);

                }

                float imageBottom = y + imageHeight;

                // label baseline sits below the icon
                textY = iconPadding + imageBottom + item.textHeight;

                // Centred horizontally over a slot of width w that starts at the item's left
                // bound.
                icon.setBounds((int) ((w - imageWidth) / 2 + item.bounds.left), y, (int) (item.bounds.left + (imageWidth + w) / 2), (int) imageBottom);

                icon.draw(canvas);

            } else {

                // The baseline sits at the vertical centre plus half textHeight. Example: top 10,
                // height 60 and textHeight 12 give 46.
                textY = item.bounds.top + (item.bounds.height() + item.textHeight) / 2;

            }

            // x centres the measured text width within the item's bounds.
            canvas.drawText(item.label, item.bounds.left + (item.bounds.width() - item.textWidth) / 2, textY, item.textPaint);

        }
        // ====================================== GLOW ==========================================

        for (AutomoodSelection item : items) {

            // Drawn in a separate pass after all items so that no later segment fill covers the
            // glow.
            if (item.isChecked() && glowFilter != null) {

                glowPaint.setColor(glowColor);
                glowPaint.setMaskFilter(glowFilter);

                canvas.drawPath(item.path, glowPaint);

            }

        }

    }

    public boolean onTouchEvent(MotionEvent event) {

        // While disabled, events are consumed, so nothing toggles and parents do not receive them.
        if (!isEnabled()) {

            return true;
        }

        return this.gestureDetector.onTouchEvent(event);

    }

    /**
     * Only one listener is kept; passing null stops notifications, since every call site checks
     * for null.
     */
    public void setListener(AutomoodGroupListener listener) {

        this.listener = listener;

    }

    public void setUid(String uid) {

        this.uid = uid;

    }

}
