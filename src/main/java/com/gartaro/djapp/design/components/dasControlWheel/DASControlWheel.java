/*
 * Draws a square circular control with an outer ring of wedge-shaped sections and an inner disc
 * split into pie-slice buttons. Each section or button is a WheelItem that holds its path, hit
 * region, shader, icons and label. readAttributes builds the items once from XML attributes.
 * onMeasure squares the view, derives spacing and a fallback inner padding, and drops the cached
 * geometry; onDraw then rebuilds it lazily by rotating one template path per item. Touch downs
 * post a PresetResetEvent and forward hits to the WheelListener, while applyViewState and
 * getViewState exchange the chosen section index under "IS_CLICKED".
 */
package com.gartaro.djapp.design.components.dasControlWheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.core.ViewStateHolder;

import app.design.wheel.WheelItem;
import app.design.wheel.WheelListener;

import app.device.StyleableIds;

import events.PresetResetEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements ViewStateHolder so the selected section and extra key/value pairs can be saved and
 * restored as a string map identified by uid.
 */
public class DASControlWheel extends View implements ViewStateHolder {

    /**
     * One item per button, in angular order; index in the list equals the item's index. Built only
     * in readAttributes.
     */
    protected ArrayList<WheelItem> buttonItems;
    protected ArrayList<WheelItem> sectionItems;
    protected WheelListener listener;
    /**
     * Stays null when blurRadius is not positive or in edit mode, which turns off the glow pass in
     * onDraw.
     */
    private BlurMaskFilter blurFilter;
    /**
     * Template slice for buttons; rewound and rebuilt on every draw, then rotated one step each
     * time an item copies it.
     */
    private Path buttonPath = null;
    private RectF buttonRect = null;
    private Paint glowPaint;
    /**
     * Spacing around icons and labels, set in onMeasure to 7.5% of the square side, e.g. 400 px
     * gives 30.
     */
    private int gap;
    /**
     * Shared by the section and button loops; each loop sets its own rotation step before use.
     */
    private Matrix rotationMatrix;
    /**
     * Cached template wedge and rects, nulled by onMeasure so the next onDraw recomputes them for
     * the new size.
     */
    private Path sectionPath;
    private RectF sectionRect;
    private RectF sectionInnerRect;
    private Paint strokePaint;

    private int contentWidth;
    private int contentHeight;
    protected String uid = "";
    private int sectionCount = 6;
    private int buttonCount = 4;
    private int fillColor = Color.DKGRAY;
    private int glowColor = Color.TRANSPARENT;
    private int gradientEndColor = Color.CYAN;
    private int gradientStartColor = Color.BLUE;
    /**
     * In pixels; when innerPaddingUnset is true, onMeasure replaces it with 27.5% of the side on
     * every measure.
     */
    private float innerPadding = 0;
    private float strokeWidth = 4;
    private float blurRadius = 9;
    private float textSize = 10;
    private int textColor = Color.BLACK;

    private int selectedTextColor = Color.WHITE;

    private boolean innerPaddingUnset = false;

    private int radialEdgeColor = Color.rgb(13,13,13);

    private int radialCenterColor = Color.rgb(30,30,30);

    /**
     * Extra pairs merged into getViewState; keys have spaces turned into underscores by
     * putViewState.
     */
    private HashMap<String, String> extraState = new HashMap<>();

    /**
     * Holds every key from the last applied state except "IS_CLICKED"; cleared at the start of
     * each apply.
     */
    private HashMap<String, String> selectedPreset = new HashMap<>();


    public DASControlWheel(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    /** {@inheritDoc} */
    @Override
    public void applyViewState(final HashMap<String, String> state) {

        // Cleared first so keys from an earlier state do not carry over into this one.
        selectedPreset.clear();

        for (Map.Entry<String, String> entry : state.entrySet()) {

            switch (entry.getKey()) {

                case "IS_CLICKED":

                    // A non-numeric value makes Integer.valueOf throw NumberFormatException; "-1",
                    // as written by getViewState when nothing is pressed, is out of range and
                    // ignored by setSectionItemSelected.
                    setSectionItemSelected(Integer.valueOf(state.get("IS_CLICKED")));

                    break;

                default:

                    selectedPreset.put(entry.getKey(), entry.getValue());

                    break;
            }

        }
    }

    public void putViewState(String key, String value) {
        // Spaces become underscores, so "preset name" is stored as "preset_name"; a later put with
        // the same key replaces the earlier value.
        this.extraState.put(key.replace(" ", "_"), value);
    }

    /**
     * Runs once from the constructor with defStyle 0. The defaults are converted to pixels first,
     * so a value given in XML replaces the converted default instead of being scaled twice.
     */
    protected void readAttributes(final AttributeSet attrs, final int defStyle) {
        /* convert the default dimensions to pixels */
        blurRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, blurRadius, getResources().getDisplayMetrics());
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources().getDisplayMetrics());
        // Text size default is in points, unlike the dip-based blur and stroke defaults.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, textSize, getResources().getDisplayMetrics());

        // Attributes are read by index within StyleableIds.DAS_CONTROL_WHEEL; each read falls back
        // to the field's current value when the attribute is absent.
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.DAS_CONTROL_WHEEL, defStyle, 0);

        fillColor = a.getColor(12, fillColor);
        glowColor = a.getColor(4, glowColor);
        gradientStartColor = a.getColor(17, gradientStartColor);
        gradientEndColor = a.getColor(0, gradientEndColor);
        blurRadius = a.getDimension(5, blurRadius);
        sectionCount = a.getInt(1, sectionCount);
        buttonCount = a.getInt(8, buttonCount);
        if (a.hasValue(18)) {
            // uid keeps its empty default unless the attribute is present.
            uid = a.getString(18);
        }
        // without an explicit inner padding a ratio of the size is used in onMeasure
        if (a.hasValue(3)) {
            innerPadding = a.getDimension(3, innerPadding);
        } else {
            innerPaddingUnset = true;
        }
        strokeWidth = a.getDimension(2, strokeWidth);
        textSize = a.getDimension(16, textSize);
        textColor = a.getColor(14, textColor);
        selectedTextColor = a.getColor(15, selectedTextColor);

        // getTextArray returns null for an absent attribute, which is why every array below is
        // null-checked before use.
        CharSequence[] sectionValues = a.getTextArray(13);

        CharSequence[] sectionIconsDisabled = a.getTextArray(7);
        CharSequence[] sectionIconsNormal = a.getTextArray(6);

        CharSequence[] buttonValues = a.getTextArray(11);
        CharSequence[] buttonIconsDisabled = a.getTextArray(10);
        CharSequence[] buttonIconsNormal = a.getTextArray(9);

        a.recycle();

        // software layer so the blur mask filter is drawn
        setLayerType(LAYER_TYPE_SOFTWARE, null);


        sectionItems = new ArrayList<>();
        // create the wheel sections
        for (int i = 0; i < sectionCount; i++) {
            // Items get their position as index, so list order and index stay in step.
            WheelItem item = new WheelItem(i, this);


            // set the label and text size for each section
            if (sectionValues != null) {
                if (i < sectionValues.length) {
                    item.label = sectionValues[i].toString();
                }
                item.setTextSize(textSize);
            }

            int resource;
            // Icons are looked up by drawable name in the app's own package and skipped in the
            // layout editor; getIdentifier returns 0 for an unknown name, leaving the icon null.
            if(sectionIconsDisabled != null && !isInEditMode() && i < sectionIconsDisabled.length) {

                resource = getResources().getIdentifier(sectionIconsDisabled[i].toString(), "drawable", getContext().getPackageName());

                if(resource != 0) {
                    // getDrawable(int, Theme) exists from API 21; older devices use the
                    // single-argument overload.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        item.disabledIcon = getResources().getDrawable(resource, null);
                    } else {
                        item.disabledIcon = getResources().getDrawable(resource);
                    }
                }
            }

            if(sectionIconsNormal != null && !isInEditMode() && i < sectionIconsNormal.length) {
                resource = getResources().getIdentifier(sectionIconsNormal[i].toString(), "drawable", getContext().getPackageName());
                if(resource != 0) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        item.normalIcon = getResources().getDrawable(resource, null);
                    } else {
                        item.normalIcon = getResources().getDrawable(resource);
                    }
                }
            }

            sectionItems.add(item);

        }

        buttonItems = new ArrayList<>();
        // create the buttons
        for (int i = 0; i < buttonCount; i++) {
            // Same construction as the sections, driven by the button label and icon arrays.
            WheelItem item = new WheelItem(i, this);

            if (buttonValues != null) {
                if (i < buttonValues.length) {
                    item.label = buttonValues[i].toString();
                }
                item.setTextSize(textSize);
            }

            int resource;
            if(buttonIconsDisabled != null && !isInEditMode() && i < buttonIconsDisabled.length) {
                resource = getResources().getIdentifier(buttonIconsDisabled[i].toString(), "drawable", getContext().getPackageName());

                if(resource != 0) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        item.disabledIcon = getResources().getDrawable(resource, null);
                    } else {
                        item.disabledIcon = getResources().getDrawable(resource);
                    }
                }
            }

            if(buttonIconsNormal != null && !isInEditMode() && i < buttonIconsNormal.length) {
                resource = getResources().getIdentifier(buttonIconsNormal[i].toString(), "drawable", getContext().getPackageName());

                if(resource != 0) {

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        item.normalIcon = getResources().getDrawable(resource, null);
                    } else {
                        item.normalIcon = getResources().getDrawable(resource);
                    }
                }
            }

            buttonItems.add(item);

        }

        // Geometry and paint objects are created once here and reused on every draw.
        rotationMatrix = new Matrix();

        strokePaint = new Paint();

        strokePaint.setAntiAlias(true);

        buttonPath = new Path();

        glowPaint = new Paint();

        glowPaint.setAntiAlias(true);



        if (blurRadius > 0 && !isInEditMode()) {

            // OUTER blur paints only outside the path's edge, so the glow rings the pressed
            // section without covering it.
            blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER);
        }
    }

    /**
     * Get a reference to the list of button items currently on the wheel.
     *
     * @return a reference to the list of button items.
     */
    public ArrayList<WheelItem> getButtonItemsList() {
        return buttonItems;
    }

    /**
     * Get a list of buttons that are currently pressed.
     *
     * @return a list of pressed button items.
     */
    public ArrayList<WheelItem> getButtonItemsSelected() {
        // A new list on each call; several buttons may be pressed at once because
        // setButtonItemSelected never clears the others.
        ArrayList<WheelItem> selected = new ArrayList<>();

        for (WheelItem item : buttonItems) {
            if (item.isPressed())
                selected.add(item);
        }
        return selected;
    }

    /**
     * Get a reference to the list of section items currently on the wheel.
     *
     * @return a reference to the list of section items.
     */
    public ArrayList<WheelItem> getSectionItemsList() {
        return sectionItems;
    }

    /**
     * Get a list of the section items that are currently pressed.
     *
     * @return a list of pressed section items.
     */
    public ArrayList<WheelItem> getSectionItemsSelected() {
        ArrayList<WheelItem> selected = new ArrayList<>();

        for (WheelItem item : sectionItems) {
            if (item.isPressed())
                selected.add(item);

        }

        return selected;

    }

    /**
     * Returns the live map, so callers see later applyViewState changes.
     */
    public HashMap<String, String> getSelectedPreset() {
        return selectedPreset;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public HashMap<String, String> getViewState() {

        HashMap<String, String> state = new HashMap<>();

        // If several sections are pressed, the highest index wins; -1 means none is pressed.
        int selectedSection = -1;

        for (int i = 0; i < sectionItems.size(); i++) {

            if (sectionItems.get(i).isPressed()) {

                selectedSection = i;
            }
        }

        state.put("IS_CLICKED", String.valueOf(selectedSection));

        // Extra pairs are copied after "IS_CLICKED", so an extra key with that name overrides the
        // computed index.
        if(!this.extraState.isEmpty()) {
            for (Map.Entry<String, String> entry : extraState.entrySet()) {
                state.put(entry.getKey(), entry.getValue());
            }
        }

        return state;
    }

    @Override protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Recomputed each frame; the cached rects below reuse the values from the first draw after
        // a measure.
        contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        if (sectionRect == null) {
            // Outer ring edge is inset by blurRadius so the outer glow still fits inside the
            // content area.
            sectionRect = new RectF(getPaddingLeft() + blurRadius, getPaddingTop() + blurRadius, (contentWidth + getPaddingLeft()) - blurRadius, (contentHeight + getPaddingTop()) - blurRadius);

        }


        if (sectionInnerRect == null) {
            // Inner ring edge; ring thickness is innerPadding minus blurRadius, e.g. 110 - 27 = 83
            // px.
            sectionInnerRect = new RectF(getPaddingLeft() + innerPadding, getPaddingTop() + innerPadding, (contentWidth + getPaddingLeft()) - innerPadding, (contentHeight + getPaddingTop()) - innerPadding);
        }


        if (sectionPath == null) {
            // draw section, always draws section 0

            sectionPath = new Path();

            // With 6 sections the step is 60 degrees: the outer arc runs from 60
            // back to 0 and the inner arc from 0 to 60, giving an annular wedge. With 7 the step
            // is about 51.4, so 7 wedges cover the full circle.
            sectionPath.arcTo(sectionRect, 360f / sectionCount, -360f / sectionCount, true);

            // forceMoveTo true on the outer arc starts a fresh contour; this arc then continues
            // it, and close() joins the ends into one wedge.
            sectionPath.arcTo(sectionInnerRect, 0, 360f / sectionCount, false);
            sectionPath.close();

        }


        // One section step around the wheel's center, e.g. 60 degrees for 6 sections.
        rotationMatrix.setRotate(360f / sectionCount, sectionRect.centerX(), sectionRect.centerY());

        strokePaint.setStrokeWidth(strokeWidth);

        for (WheelItem item : sectionItems) {

            // Each item copies the template before it is rotated one step, so item i ends up i
            // steps around. After all sectionCount copies the template has turned a full circle.
            if (item.path == null) {
                item.path = new Path(sectionPath);

                sectionPath.transform(rotationMatrix);
            }


            if (item.hitRegion == null) {

                // The hit region starts as the item's bounding box; setPath then clips it to the
                // exact wedge, and touch tests use that clipped region.
                item.path.computeBounds(item.bounds, true);

                item.hitRegion = new Region((int) item.bounds.left, (int) item.bounds.top, (int) item.bounds.right, (int) item.bounds.bottom);

                item.clipRegion.setPath(item.path, item.hitRegion);
            }


            // Black outline first, then the fill drawn over it with the same paint switched to
            // FILL.
            strokePaint.setStyle(Paint.Style.STROKE);

            strokePaint.setColor(Color.BLACK);

            canvas.drawPath(item.path, strokePaint);

            strokePaint.setStyle(Paint.Style.FILL);

            strokePaint.setColor(fillColor);

            if (item.isPressed()) {
                if (item.shader == null) {
                    // Vertical gradient spanning the item's own bounds, cached per item until
                    // onMeasure clears it.
                    item.shader = new LinearGradient(0, item.bounds.top, 0, item.bounds.bottom, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);

                }
                strokePaint.setShader(item.shader);

            }

            canvas.drawPath(item.path, strokePaint);

            // Cleared so the next item's fill uses plain fillColor instead of this shader.
            strokePaint.setShader(null);

        }


        if (buttonItems.size() > 0) {



            if(buttonRect == null) {
                // Inset two stroke widths inside the ring's inner edge so the buttons sit clear of
                // the section outlines.
                buttonRect = new RectF(getPaddingLeft() + innerPadding + (2 * strokeWidth), getPaddingTop() + innerPadding + (2 * strokeWidth), (contentWidth + getPaddingLeft()) - innerPadding - (2 *strokeWidth), (contentHeight + getPaddingTop()) - innerPadding - (2 *strokeWidth));
            }

            // Unlike sectionPath this template is not cached across frames, so it is rebuilt here;
            // items only copy it when their own path is null.
            buttonPath.rewind();


            // The arc is shifted by -45 degrees. With 4 buttons it runs from 45 back to -45, and
            // lineTo the center turns it into a slice centered on 0 degrees.
            buttonPath.arcTo(buttonRect, (360f / buttonCount) - 45, -360f / buttonCount, true);

            buttonPath.lineTo( getPaddingLeft() +(float) contentWidth / 2,  getPaddingTop() + (float) contentHeight /2);
            buttonPath.close();


            rotationMatrix.setRotate(360f / buttonCount, sectionRect.centerX(), sectionRect.centerY());

            // Middle angle of the first slice, matching the shifted arc: 4 buttons give 0 degrees,
            // 6 give 30 - 45 = -15.
            double angle = Math.toRadians((360.0 / buttonCount / 2) - 45);
            // Halfway radius for button content. With contentWidth 400, innerPadding 110 and
            // blurRadius 27 this is (200 - 110 + 27) / 2 = 58.5; contentWidth / 2 is integer
            // division.
            float radialPoint = ((contentWidth / 2 - innerPadding + blurRadius) / 2);

            for (WheelItem item : buttonItems) {

                // draw a part of the section, always draws button 0

                if (item.path == null) {
                    item.path = new Path(buttonPath);

                    buttonPath.transform(rotationMatrix);
                }

                if (item.hitRegion == null) {

                    item.path.computeBounds(item.bounds, true);

                    item.hitRegion = new Region((int) item.bounds.left, (int) item.bounds.top, (int) item.bounds.right, (int) item.bounds.bottom);

                    item.clipRegion.setPath(item.path, item.hitRegion);
                }



                strokePaint.setStyle(Paint.Style.FILL);






                if(item.isPressed()) {

                    if (item.shader == null) {
                        // Radial fill centered on the wheel, reaching out to the inner ring edge;
                        // cached per item like the section shader.
                        item.shader = new RadialGradient( getPaddingLeft() + (float) contentWidth / 2,  getPaddingTop() + (float) contentHeight /2, contentWidth/2 - innerPadding, radialCenterColor, radialEdgeColor, Shader.TileMode.CLAMP);

                    }

                    strokePaint.setShader(item.shader);

                } else {
                    // Unpressed buttons get a transparent fill, so only their black outline shows.
                    strokePaint.setColor(Color.TRANSPARENT);

                }



                canvas.drawPath(item.path, strokePaint);

                strokePaint.setShader(null);


                strokePaint.setStyle(Paint.Style.STROKE);

                strokePaint.setColor(Color.BLACK);

                canvas.drawPath(item.path, strokePaint);





                // Content center for this slice; both center and offset are truncated to whole
                // pixels.
                float buttonX = (int) sectionInnerRect.centerX() + (int) (radialPoint * Math.cos(angle));
                float buttonY = (int) sectionInnerRect.centerY() + (int) (radialPoint * Math.sin(angle));



                if(item.isPressed()) {
                    item.setColor(selectedTextColor);

                } else {
                    item.setColor(textColor);
                }

                // Default baseline centers the text on the slice point when no icon is drawn.
                float iconOffset = buttonY + item.textHeight / 2;


                Drawable iconImage = null;

                // Normal icon when unpressed and disabled icon when pressed; if the matching one
                // is null, no icon is drawn.
                if(item.normalIcon != null && !item.isPressed()) {
                    iconImage = item.normalIcon;
                }

                if(item.disabledIcon != null && item.isPressed()) {

                    iconImage = item.disabledIcon;
                }

                if(iconImage != null) {

                    // Icon budget is the larger side of the slice's bounding box minus stroke and
                    // gap margins. With a label, the height also loses a third gap and the text
                    // height.
                    float iconDimension = Math.max(item.bounds.width(), item.bounds.height());

                    float aspectRatio = iconImage.getIntrinsicWidth() / (float)iconImage.getIntrinsicHeight();

                    float sizeX = iconDimension - (strokeWidth * 2) - (gap * 2);
                    float sizeY = iconDimension - (strokeWidth * 2) - (gap * 2);


                    if(!item.label.equals("")) {

                        sizeY = iconDimension - (strokeWidth * 2) - (gap * 3) - item.textHeight;

                    }

                    // sizeY is never larger than sizeX, so this picks sizeX. E.g. 200 - 24 - 60 =
                    // 116.
                    float desiredWidth = Math.max(sizeX, sizeY);

                    float desiredHeight = desiredWidth;

                    // Height comes from the aspect ratio; a tall icon is capped at the width and
                    // narrowed instead. Aspect 0.5 gives 232, capped to 116, with width 58.
                    desiredHeight = desiredWidth / aspectRatio;
                    if (desiredHeight > desiredWidth) {
                        desiredHeight = desiredWidth;
                        desiredWidth = desiredWidth * aspectRatio;
                    }


                    // Icon centered on the slice point; with a label, icon and text are centered
                    // together as one block.
                    int offsetHeight = (int) (buttonY - desiredHeight / 2);

                    int offset = gap / 4;

                    if(!item.label.equals("")) {

                        offsetHeight = (int) (buttonY -  (item.textHeight + desiredHeight + offset) / 2 + 4);

                    }


                    float top = offsetHeight;
                    float bottom = top + desiredHeight;

                    // Label baseline is placed just below the icon.
                    iconOffset = bottom + 6;


                    float iconLeft = buttonX - desiredWidth / 2;
                    float iconRight = buttonX + desiredWidth / 2;


                    iconImage.setBounds((int) iconLeft, (int) top, (int) iconRight, (int) bottom);

                    iconImage.draw(canvas);

                }


                canvas.drawText(item.label, buttonX - item.textWidth / 2, iconOffset, item.textPaint);

                // advance to the next button angle
                angle += Math.toRadians(360.0 / buttonCount);

             }
        }

        // Midway between the ring's inner and outer edges. With 400, 110 and 27: outer radius 173,
        // inner 90, so (400 - 110 - 27) / 2 = 131.5.
        float iconRangeRadius = ((contentWidth - innerPadding - blurRadius) / 2);

        // Starts half a step in, the middle of section 0, which spans 0 to one step.
        double angle = Math.toRadians((360.0 / sectionCount) / 2);
        for (WheelItem item : sectionItems) {
            // Glow is drawn after the buttons and fills, only for pressed sections and only when a
            // blur filter exists.
            if (item.isPressed() && blurFilter != null) {

                glowPaint.setColor(glowColor);

                glowPaint.setMaskFilter(blurFilter);

                canvas.drawPath(item.path, glowPaint);
            }
            // Content center for this section, truncated to whole pixels like the button centers.
            float x = (int) sectionRect.centerX() + (int) (iconRangeRadius * Math.cos(angle));
            float y = (int) sectionRect.centerY() + (int) (iconRangeRadius * Math.sin(angle));

            if(item.isPressed()) {
                item.textPaint.setColor(selectedTextColor);

            } else {
                item.textPaint.setColor(textColor);
            }

            float iconOffset = y + item.textHeight / 2;
            // extra space for the text labels

            Drawable iconImage = null;

            if(item.normalIcon != null && !item.isPressed()) {
                iconImage = item.normalIcon;
            }

            if(item.disabledIcon != null && item.isPressed()) {
                iconImage = item.disabledIcon;
            }

            if(iconImage != null) {

                // Same icon sizing as for buttons, using this section's bounds.
                float iconDimension = Math.max(item.bounds.width(), item.bounds.height());

                float aspectRatio = iconImage.getIntrinsicWidth() / (float)iconImage.getIntrinsicHeight();

                float sizeX = iconDimension - (strokeWidth * 2) - (gap * 2);
                float sizeY = iconDimension - (strokeWidth * 2) - (gap * 2);


                if(!item.label.equals("")) {
                    sizeY = iconDimension - (strokeWidth * 2) - (gap * 3) - item.textHeight;

                }

                float desiredWidth = Math.max(sizeX, sizeY);

                float desiredHeight = desiredWidth;

                desiredHeight = desiredWidth / aspectRatio;
                if (desiredHeight > desiredWidth) {
                    desiredHeight = desiredWidth;
                    desiredWidth = desiredWidth * aspectRatio;
                }


                int offsetHeight = (int) (y - desiredHeight / 2);



                if(!item.label.equals("")) {

                    // With a label, icon plus a quarter gap plus the text are centered together on
                    // the section point.
                    offsetHeight = (int) (y -  (item.textHeight + desiredHeight + gap / 4) / 2);


                }


                float top = offsetHeight;
                float bottom = top + desiredHeight;

                // Baseline sits a quarter gap plus one text height below the icon.
                iconOffset = bottom + gap / 4 + item.textHeight;




                float iconLeft = x - desiredWidth / 2;
                float iconRight = x + desiredWidth / 2;

                iconImage.setBounds((int) iconLeft, (int) top, (int) iconRight, (int) bottom);


                iconImage.draw(canvas);

            }



            canvas.drawText(item.label, x - item.textWidth / 2, iconOffset, item.textPaint);

            // advance to the next section angle
            angle += Math.toRadians(360.0 / sectionCount);

        }
    }

    @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The parent measure runs first; its result is then shrunk to a square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // find the smallest side of the view to keep a square view
        int newMeasure = Math.min(width, height);

        // reset the section rect so the click listeners can be recalculated
        sectionRect = null;
        // All cached geometry is dropped here, so hit regions match the new size after the next
        // draw.
        sectionInnerRect = null;
        sectionPath = null;

        buttonRect = null;

        // spacing used around the icons and labels
        gap = (int) (newMeasure*0.075f);

        // nullify the compound regions and shaders so they are forced to refresh
        for (WheelItem item : sectionItems) {
            // Paths, regions and shaders are cleared together for every item; onDraw's
            // copy-then-rotate order needs all paths null at once.
            item.path = null;
            item.hitRegion = null;
            item.shader = null;
        }

        for (WheelItem item : buttonItems) {
            item.path = null;
            item.hitRegion = null;
            item.shader = null;
        }

        // use a ratio of the size when no inner padding was set or it is too large
        if (innerPadding >= newMeasure / 2 || innerPaddingUnset ) {

            // e.g. 400 px gives 110. It applies when no padding was set or the set one would leave
            // no ring.
            innerPadding = newMeasure * 0.275f;
        }

        setMeasuredDimension(newMeasure, newMeasure);
    }

    @Override public boolean onTouchEvent(final MotionEvent event) {

        // Only ACTION_DOWN is handled; the reset event is posted before any listener call, even
        // when nothing is hit.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            EventBus.getDefault().post(new PresetResetEvent());

            // notify the app there was a press

            for (WheelItem item : sectionItems) {

                // The point is tested against the wedge-shaped clip region. Disabled items are
                // skipped, and a hit section is reported as pressed.
                if (item.clipRegion.contains((int) event.getX(), (int) event.getY()) && item.isEnabled()) {

                    if (listener != null) {

                        listener.onItemPressed(this, item);
                    }
                }
            }

            for (WheelItem item : buttonItems) {

                if (item.clipRegion.contains((int) event.getX(), (int) event.getY()) && item.isEnabled()) {

                    if (listener != null) {

                        // A hit button is reported through onItemReleased, the same callback
                        // setButtonItemSelected uses.
                        listener.onItemReleased(this, item);
                    }
                }
            }
        }

        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Set the currently selected button item.
     *
     * @param value
     *         the 0 based index of the pressed item, an index out of range resets all button items.
     */
    public void setButtonItemSelected(int value) {

        // Marks the item pressed without clearing other buttons; only an out-of-range index resets
        // them all.
        if (value >= 0 && value < buttonItems.size()) {

            WheelItem item = buttonItems.get(value);

            item.setPressed(true);

            if (listener != null) {
                listener.onItemReleased(this, item);
            }

        } else {

            for (WheelItem item : buttonItems) {
                item.setPressed(false);

            }
        }
    }

    /**
     * Set a listener to be notified when a section or button item changes state.
     *
     * @param value
     *         an object to handle the callbacks.
     */
    public void setListener(WheelListener value) {

        listener = value;
    }

    /**
     * Set the currently selected section item.
     *
     * @param value
     *         the 0 based index of the pressed item, an index out of range is ignored.
     */
    public void setSectionItemSelected(int value) {

        // Only notifies the listener; this method does not change any item's pressed state.
        if (value >= 0 && value < sectionItems.size()) {

            WheelItem item = sectionItems.get(value);

            if (listener != null) {

                listener.onItemPressed(this, item);

            }
        }
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
