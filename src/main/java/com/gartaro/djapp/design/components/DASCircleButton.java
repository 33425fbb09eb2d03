package com.gartaro.djapp.design.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.core.ViewStateHolder;

import app.device.StyleableIds;

import event.ButtonClickEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Circular toggle button drawn entirely in onDraw. It keeps a uid and string view state for
 * ViewStateHolder, and it listens to its own gestures: a fling longer than 200 px locks it and
 * posts a ButtonClickEvent.
 */
public class DASCircleButton
  extends View
  implements ViewStateHolder, GestureDetector.OnGestureListener
{
    private RectF arcEndBounds;
  private RectF arcStartBounds;
  private int arcOffset = 1;
  /**
   * Angle between the bottom of the ring and each end-cap centre. It must match arcOffset
   * (degrees) so the caps sit where the outer and inner arcs start and end.
   */
  private double angleStep = Math.toRadians(1);
  private float baseSize = 100.0F;
    private Drawable offDrawable;
  private RectF outerBounds;
  private float sizeFraction = 0.0F;
  /**
   * With arcOffset 1 this is 358, which leaves a 2-degree gap at the bottom where the two rounded
   * caps meet.
   */
  private float sweepAngle = 360 - arcOffset * 2;
  private String uid = "";
  private GestureDetector gestureDetector;
    private int glowColor;
    private BlurMaskFilter glowFilter;
    private RadialGradient glowGradient = null;
    private Path glowPath;
    private Drawable onDrawable;
    private LinearGradient fillGradient;
  private int fillStartColor = -16776961;
    private LinearGradient bodyGradient;
    private boolean showRing;                     // ring = selection border / gradient fill
    private int iconPadding = 0;
    private int glowArgb = Color.argb(55, 255, 255, 255);
  private float height;
    /**
     * Recomputed on every draw as 10% of the width inside both strokes. For example, width 200 and
     * strokeWidth 9 give (200 - 18) * 0.1 = 18.2.
     */
    private float margin;                         // ring thickness
    private boolean locked;
  private float ringGap = 4.0F; // anel
    private RectF innerBounds;
  private Paint innerPaint;
    private int inactiveColor = -7829368;
  private int innerPadding = 2;
  private boolean selected = false;
  private String label = "";
  private HashMap selectedPreset;
  private HashMap stateValues;
    private Path kurvenBahn;                                      // curve path
  private TextPaint textPaint;
    private float textWidth;
    private float textHeight;
    private float textSize = 10.0F;              // text size
    private float strokeWidth = 9.0F;             // stroke width
  private float width;
  private int activeColor = -1;

  public DASCircleButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.selectedPreset = new HashMap();
    this.stateValues = new HashMap();
        loadAttributes(attrs, 0);
  }

    /*
     * Loads the attributes into the member variables, format them for the visual feedback.
     */

    private void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        // default sizes converted to pixels
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources().getDisplayMetrics());
        // The text size default is in points, not dp. These defaults are converted before the
        // TypedArray is read, so a size set in XML (already in pixels) replaces them and a missing
        // one falls back to the converted value.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, textSize, getResources().getDisplayMetrics());
        // Cast to int, so the converted padding is truncated to whole pixels.
        innerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, innerPadding, getResources().getDisplayMetrics());
        baseSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, baseSize, getResources().getDisplayMetrics());



        // get all values of allowed view attributes
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.DASCircleButton, defStyleAttr, 0);
        // The drawables are assigned only when present; a missing one stays null, and onDraw then
        // draws no icon for that state.
        if (a.hasValue(8)) {
            this.offDrawable = a.getDrawable(8);
        }
        if (a.hasValue(9)) {
            this.onDrawable = a.getDrawable(9);
        }
        // Fraction of the square content size that onMeasure turns into iconPadding. The default 0
        // means no padding around the icon.
        this.sizeFraction = a.getFloat(10, 0.0F);
        if (a.hasValue(16)) {
            this.uid = a.getString(16);
        }
        if (a.hasValue(11)) {
            this.label = a.getString(11);
        }
        this.activeColor = a.getColor(13, this.activeColor);
        this.inactiveColor = a.getColor(12, this.inactiveColor);
        this.textSize = a.getDimension(14, this.textSize);
        this.fillStartColor = a.getColor(15, this.fillStartColor);
        this.fillEndColor = a.getColor(4, this.fillEndColor);
        this.bodyStartColor = a.getColor(2, this.bodyStartColor);
        this.bodyEndColor = a.getColor(0, this.bodyEndColor);
        this.glowColor = a.getColor(5, this.glowColor);
        this.strokeWidth = a.getDimension(6, this.strokeWidth);
        // Defaults to false, so without this attribute no ring path is built in onDraw.
        this.showRing = a.getBoolean(7, false);
        a.recycle();

//    Gesture detection for swipes; long press is disabled
        this.gestureDetector = new GestureDetector(getContext(), this);
        // With long press off, a touch held still does not end in onLongPress, and a later fling
        // in the same gesture still reaches onFling.
        this.gestureDetector.setIsLongpressEnabled(false);

//    Processing in order to allow the drawing of text
        this.textPaint = new TextPaint();
        this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextAlign(Paint.Align.LEFT);


//    Paint for the circle and ring fill
        fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);

//    Paint for border glow
        this.glowPaint = new Paint();
        this.glowPaint.setAntiAlias(true);
        this.kurvenBahn = new Path();
        // Paint for the body gradient
        this.innerPaint = new Paint();
        this.innerPaint.setAntiAlias(true);
        // Rectangles reused while building the ring path
        this.arcStartBounds = new RectF();
        this.outerBounds = new RectF();
        this.arcEndBounds = new RectF();
        this.innerBounds = new RectF();
        this.glowPath = new Path();
        // The blur radius equals the stroke width. With no stroke, or in the layout editor,
        // glowFilter stays null; setMaskFilter takes null as no filter.
        if (strokeWidth > 0 && !isInEditMode()) { // if glow is enabled, otherwise object will be null
            glowFilter = new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.OUTER);
        }
        // A software layer, so the blur mask filter on glowPaint is rendered rather than ignored
        // by a hardware-accelerated canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        locked = false;
        // Must run last: it needs textPaint, created above, plus the final textSize and label.
        updateTextMetrics();
    }

    private Paint glowPaint;
    private Paint fillPaint;
    private int bodyStartColor = -12303292;
    private int bodyEndColor = Color.BLACK;

    private int fillEndColor = -16711681;

    @Override
    public String getUid()
  {
    return this.uid;
  }

  /*
   * Updates the variables in relation to the size of the text attached to the button
   */

    private void updateTextMetrics() {

        // Runs only once, from loadAttributes. After that, onDraw recolours textPaint whenever an
        // icon is chosen.
        this.textPaint.setTextSize(this.textSize);

        if (this.selected) {
            // always return the active color if the button is ON
            this.textPaint.setColor(this.activeColor);
        } else {
            // otherwise return the inactive color
            this.textPaint.setColor(this.inactiveColor);
        }

        // Get the size of the word to calculate how much space will need
        this.textWidth = this.textPaint.measureText(this.label);

        // Get font metrics to determine the size of the text in case of a multiline
        Paint.FontMetrics textMetrics = this.textPaint.getFontMetrics();
        // top is negative (above the baseline) and bottom is positive. With top -12 and bottom 3,
        // textHeight is 12 - 3 = 9.
        this.textHeight = -textMetrics.top - textMetrics.bottom;
    }
  /*
   * Returns the smaller of the content width and height
   */

    private int getSize() {
        // Reads the sizes set by super.onMeasure, so it must be called after it. The result is
        // negative when the padding exceeds the measured size.
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int size;

        int width = measuredWidth - getPaddingLeft() - getPaddingRight();
        int height = measuredHeight - getPaddingTop() - getPaddingBottom();

        if (width > height) {
            size = height;
        } else {
            size = width;
        }

        return size;
    }

  /*
   * Applies the view state: the click flag sets the on state, other entries are kept as the selected preset
   */

  @Override
  public void applyViewState(HashMap state)
  {
    // Only "true", in any case, switches the button on; any other value, including null, switches
    // it off. Values must be Strings or the cast throws, and a null key throws on equals.
    Iterator iterator = state.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)iterator.next();
      String key = (String)entry.getKey();
      if (key.equals("BUTTON_CLICKED")) {
        setOn(Boolean.valueOf((String)state.get("BUTTON_CLICKED")));
      } else {
        // Entries are added to what is already there; a repeated key overwrites the earlier value.
        this.selectedPreset.put(key, (String)entry.getValue());
      }
    }
  }

  /*
   * Processes the state of the button
   */

  @Override
  public HashMap<String, String> getViewState()
  {
    // A fresh map each call, so callers can change it without touching stateValues. Reading the
    // state also empties selectedPreset.
    HashMap viewState = new HashMap();
    this.selectedPreset.clear();
    if (!this.stateValues.isEmpty())
    {
      Iterator iterator = this.stateValues.entrySet().iterator();
      while (iterator.hasNext())
      {
        Map.Entry entry = (Map.Entry)iterator.next();
        viewState.put((String)entry.getKey(), (String)entry.getValue());
      }
    }
    return viewState;
  }

  /**
   * Always locks the button and posts a redraw. Only when shouldNotify is set is a
   * ButtonClickEvent with the view id posted on the EventBus.
   */
  public void lockAndNotify(boolean lock, boolean shouldNotify) {
    setLocked(true);
    if (shouldNotify) {
      EventBus.getDefault().post(new ButtonClickEvent(getId()));
    }
  }

  @Override
  public boolean onDown(MotionEvent event) {
    // Any new touch clears the lock; dispatchTouchEvent posts the redraw. A fling within the same
    // gesture can lock it again.
    if (this.locked) {
      this.locked = false;
    }
    return true;
  }

    /**
     * Draws the button: body circles, the optional ring and the icon.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Initializes and updates the width and height of the button
        width = getWidth() - getPaddingLeft() - getPaddingRight();
        height = getHeight() - getPaddingTop() - getPaddingBottom();

        // Got a chance that during view creation, the width or height can still be 0
        // In order to protect from that, the drawing routine will not be called
        // if any of those is equal to zero (which is when the view HAS 0 sized side)
        if (width <= 0 || height <= 0) {
            return;
        }

        // Thickness of the ring
        margin = ((width - strokeWidth * 2) * 0.1f);

        // Initializes the API of Gradient if it is not declared already
        if (bodyGradient == null)
            innerPaint.setShader(
                    bodyGradient = new LinearGradient(0, getPaddingTop() + margin + strokeWidth, 0, getHeight() - getPaddingBottom() - margin - strokeWidth, bodyStartColor, bodyEndColor, Shader.TileMode.CLAMP)
            );
        if (fillGradient == null)
            fillGradient = new LinearGradient(0, getPaddingTop() + strokeWidth, 0, getHeight() - getPaddingBottom() - strokeWidth, fillStartColor, fillEndColor, Shader.TileMode.CLAMP);

        // Initializes the API of RadialGradient if it is not declared already
        if (glowGradient == null && width > 0f && height > 0f) {
            float glowRadiusEnd = (this.width - this.strokeWidth * 2);
            // Glow stops line up with the ring. For width 200, strokeWidth 9 and margin 18.2:
            // glowRadiusEnd is 182 and the ratio is 9.1 / 91 = 0.1. The stops 0.8, 0.9 and 1 of
            // radius 91 fall at 72.8 (inner edge), 81.9 (mid-ring, peak) and 91 (outer edge).
            float glowRadiusEndRatio = (margin / 2) / (glowRadiusEnd / 2);

            glowGradient = new RadialGradient(
                    getPaddingLeft() + this.width / 2,
                    getPaddingTop() + this.height / 2,
                    this.width / 2 - this.strokeWidth,
                    new int[]{0, glowArgb, 0}, // colors
                    new float[]{1 - (glowRadiusEndRatio * 2), 1 - glowRadiusEndRatio, 1},
                    Shader.TileMode.CLAMP
            );
        }

        // Paints the outer circle
        canvas.drawCircle(
                getPaddingLeft() + this.width / 2,                    // center X
                getPaddingTop() + this.height / 2,                    // center Y
                this.width / 2 - strokeWidth,                         // radius
                fillPaint
        );

        // Paints the body circle
        canvas.drawCircle(
                getPaddingLeft() + this.width / 2,  // center X
                getPaddingTop() + this.height / 2,  // center Y
                this.width / 2 - ringGap - strokeWidth, // radius
                innerPaint
        );

        // Centers of the rounded ring ends
        double cx_arc;
        double cy_arc;

        float start_arc_x;
        float start_arc_y;
        float end_arc_x;
        float end_arc_y;

        // in order to not consume the processing power unnecessarily, renders the selection border only
        // in case if the button should have a border drawn to it
        if (showRing) {
            // Initializes the movement line
            kurvenBahn.rewind();                       // clean before initial move

            // Center of the start cap
            cx_arc = getPaddingLeft() + this.width / 2 + Math.sin(-angleStep) * ((this.width - margin) / 2 - this.strokeWidth);
            // The cap centre lies mid-ring, at outer radius minus margin / 2 (81.9 in the example
            // above), one degree to the left of the bottom.
            cy_arc = getPaddingTop() + this.height / 2 + Math.cos(angleStep) * ((this.height - margin) / 2 - this.strokeWidth);

            start_arc_x = (float) cx_arc;
            start_arc_y = (float) cy_arc;

            arcStartBounds.set(
                    start_arc_x - margin / 2,      // left
                    start_arc_y - margin / 2,      // top
                    start_arc_x + margin / 2,      // right
                    start_arc_y + margin / 2      // bottom
            );

            // Half circle of diameter margin, from the inner edge round the side facing the gap to
            // the outer edge. With forceMoveTo false, every arcTo joins the previous point with a
            // line, so the four arcs form one outline.
            kurvenBahn.arcTo(arcStartBounds,                   // bounds
                    arcOffset - 90,                   // startAngle
                    180,                              // sweepAngle
                    false                             // forceMoveTo
            );

            // outer bounds
            outerBounds.set(
                    getPaddingLeft() + this.strokeWidth,
                    getPaddingTop() + this.strokeWidth,
                    getWidth() - getPaddingRight() - this.strokeWidth,
                    getHeight() - getPaddingBottom() - this.strokeWidth
            );

            // Clockwise from 91 degrees to 89 degrees (449), ending just right of the bottom,
            // where the end cap is centred.
            kurvenBahn.arcTo(outerBounds,               // bounds
                    arcOffset + 90,            // startAngle
                    sweepAngle,                // sweepAngle
                    false                      // forceMoveTo
            );

            // the following code is pretty much a mirror of the code above

            // Center of the end cap
            cx_arc = getPaddingLeft() + this.width / 2 - Math.sin(angleStep + Math.toRadians(sweepAngle)) * ((this.width - margin) / 2 - this.strokeWidth);
            cy_arc = getPaddingTop() + this.height / 2 + Math.cos(angleStep + Math.toRadians(sweepAngle)) * ((this.height - margin) / 2 - this.strokeWidth);

            end_arc_x = (float) cx_arc;
            end_arc_y = (float) cy_arc;
            arcEndBounds.set(
                    end_arc_x - margin / 2,            // Left
                    end_arc_y - margin / 2,            // Top
                    end_arc_x + margin / 2,            // Right
                    end_arc_y + margin / 2            // Bottom
            );

            // From the outer edge at 89 degrees, clockwise round the side facing the gap, to the
            // inner edge.
            kurvenBahn.arcTo(arcEndBounds,               // bounds
                    -arcOffset + 90,          // startAngle
                    180,                      // sweepAngle
                    false                     // forceMoveTo
            );

            innerBounds.set(
                    getPaddingLeft() + margin + strokeWidth,
                    getPaddingTop() + margin + strokeWidth,
                    getWidth() - getPaddingRight() - margin - strokeWidth,
                    getHeight() - getPaddingBottom() - margin - strokeWidth
            );

            // The negative sweep runs the inner edge back counter-clockwise to 91 degrees; close()
            // then meets the start cap.
            kurvenBahn.arcTo(
                    innerBounds,               // bounds
                    -arcOffset + 90,           // startAngle
                    -sweepAngle,               // sweepAngle
                    false
            );

            kurvenBahn.close();


            if (!locked) {
                // Unlocked: the ring is drawn in black
                fillPaint.setColor(Color.BLACK);
                fillPaint.setStyle(Paint.Style.FILL);
                canvas.drawPath(kurvenBahn, fillPaint); // draw the new path
            } else {
                // Locked: the ring is drawn with the gradients and the glow
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setShader(fillGradient);        // apply the color scheme
                canvas.drawPath(kurvenBahn, fillPaint);   // draw the new color branch

                if (glowGradient != null) {
                    fillPaint.setShader(glowGradient);      // display with shade
                    canvas.drawPath(kurvenBahn, fillPaint); // draw the branch with glow
                }

                // A shader overrides the paint colour, so it is cleared for later setColor calls
                // to show.
                fillPaint.setShader(null);                  // remove the color scheme

                // Applies the glow selection to the border again
                glowPaint.setColor(glowColor);
                glowPaint.setMaskFilter(glowFilter);

                glowPath.set(kurvenBahn);
                canvas.drawPath(glowPath, glowPaint);     // draw the outline
            }
        }

        // If only one of the two drawables is set, the other state draws no icon.
        Drawable icon = null;

        // The 'off' icon is used while the button is off
        if (offDrawable != null && !isOn()) {
            icon = offDrawable;
            textPaint.setColor(inactiveColor);

        }

        // If the icon for 'on' event status is available, this will load those
        // icons to the touchable space
        if (onDrawable != null && isOn()) {
            icon = onDrawable;
            textPaint.setColor(activeColor);
        }

        // Top of the content area
        float textOffsetY = getPaddingTop();

        if (icon != null) {
            // Define which is going to be the aspect ratio for the icon to be rendered in that size
            float aspectRatio = (float) icon.getIntrinsicWidth() / (float) icon.getIntrinsicHeight();

            // Measures and calculates the actual size of the internal icon in case that a text
            // is attached to the button

            float maxWidth = Math.max(this.width - strokeWidth * 2 - iconPadding * 2,    // height of the component
                    this.height - strokeWidth * 2 - iconPadding * 2); // size of the internal icon

            float maxHeight = maxWidth;

            if (!label.isEmpty()) {
                // Continuing the example with margin 18.2 and textHeight 9: 200 - 18 - 36.4 - 60 -
                // 9 = 76.6.
                maxHeight = this.height             // full height component height
                        - strokeWidth * 2         // the strokeWidth drawn twice
                        - margin * 2              // the margin in top and bottom
                        - iconPadding * 3         // text has its own padding
                        - textHeight;             // text occupies its absolute space so we subtract it from our max height
            }

            // Icon size that fits the available width
            float icon_width = maxWidth;
            float icon_height = icon_width / aspectRatio;

            // In case that in the final scenario, the final size of the icon doesn't
            // fit in the width of the button, the size of the icon will be adjusted
            // to the final size (and width).
            if (icon_height > maxHeight) {
                icon_height = maxHeight;                    // set the height to maximum allowed by the button
                icon_width = icon_height * aspectRatio;     // set the size also to fit the aspect ratio
            }

            // Calculates the position of the center of the button (where the image must be centralized)
            // Two different calculations, one where the text (and icon fits the same area)
            // the other is when only the icon will be present
            float iconMarginY;
            if (!label.isEmpty()) {
                // icon shares the room with the text, so it sits in the upper third after the stroke
                iconMarginY = getPaddingTop() + this.strokeWidth + (int) ((this.height - icon_height - textHeight - strokeWidth * 2) / (3));
            } else {
                // icon only, centered vertically
                iconMarginY = (int) (getPaddingTop() + (this.height - icon_height) / 2);
            }

            // Left and right are truncated separately, so the bounds may be a pixel narrower than
            // icon_width.
            int iconMarginX = (int) (getPaddingLeft() + (this.width - icon_width) / 2);

            // sets the internal size of module to be consistent
            icon.setBounds(
                    iconMarginX,                    // left offset point
                    (int) iconMarginY,              // top offset point
                    (int) (getPaddingLeft() + ((this.width + icon_width) / 2)),    // right offset end
                    (int) (iconMarginY + icon_height)                            // bottom offset end
            );

            // draw the icon just calculated
            icon.draw(canvas);

            if (!label.isEmpty()) {
                // The label is centred under the icon, the same gap below it as above it.
                textOffsetY = iconMarginY * 2 - textOffsetY - this.strokeWidth + icon_height + textHeight;
                canvas.drawText(label, getPaddingLeft() + (this.width - textWidth) / 2, textOffsetY, textPaint);
            }

        }
    }

  /*
   * Method trigged when the swipe event is detected
   */

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    float startX = Math.abs(e2.getX() - e1.getX());
    float startY = Math.abs(e2.getY() - e1.getY());
    // The threshold is in raw pixels on either axis and is not scaled by density.
    if ((startX > 200.0F) || (startY > 200.0F)) {
      lockAndNotify(true, true);
    }
    return true;
  }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so getSize can read its result. The view is then forced square on the
        // smaller content side. For size 200 and sizeFraction 0.1, iconPadding is 20.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int size = getSize();
        iconPadding = (int) (size * sizeFraction);
        // Cleared so the next draw rebuilds the gradients for the new size.
        glowGradient = null;
        bodyGradient = null;
        fillGradient = null;
        setMeasuredDimension(
                getPaddingLeft() + size + getPaddingRight(),
                getPaddingTop() + size + getPaddingBottom());
    }

  @Override
  public void onLongPress(MotionEvent event) {}

  @Override
  public void onShowPress(MotionEvent event) {}

  @Override
  public boolean onSingleTapUp(MotionEvent event)
  {
    return true;
  }

  public void putPresetValue(String key, String value) {
    // store the entry for the view state, spaces replaced by underscores
    key = key.replace(" ", "_");
    stateValues.put(key, value);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // feed the touch event to the gesture detector
    gestureDetector.onTouchEvent(event);
    // redraw the view with new pushed button values
    postInvalidate();
    // call the full implementation now
    return super.dispatchTouchEvent(event);
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
    // postInvalidate, so this can be called off the UI thread.
    postInvalidate();
  }

  public void setOn(boolean on) {
    this.selected = on;
    // textPaint is not recoloured here; onDraw does that when an icon is drawn.
    postInvalidate();
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    return true;
  }

  public boolean isLocked() {
    return this.locked;
  }

  public boolean isOn() {
    return this.selected;
  }

  public HashMap<String, String> getSelectedPreset() {
    // The live map, not a copy; it is emptied by every getViewState call.
    return this.selectedPreset;
  }
}
