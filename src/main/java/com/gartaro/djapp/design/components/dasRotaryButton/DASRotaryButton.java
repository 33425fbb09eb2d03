/*
 * Draws a round knob whose track is a thick arc open at the bottom, with rounded ends, and turns
 * vertical drags and taps into value changes and click events for a RotaryButtonListener. The
 * constructor reads XML attributes for colours, texts, icons, the gap angle and the behaviour
 * type. setValue keeps the integer value, a rounded-up percentage and the arc angle in step, and
 * onDraw rebuilds the track and value paths from them on every pass. A GestureDetector feeds the
 * gesture callbacks: onDown anchors a drag at the current value, onScroll adds vertical finger
 * travel and pushes the result through setValue, and lifting the finger reports the value. Presets
 * are saved and restored as string maps through getViewState and applyViewState, with the value
 * kept as a percentage of the range.
 */
package com.gartaro.djapp.design.components.dasRotaryButton;

import rotary.RotaryButtonListener;
import rotarybutton.RotaryButtonType;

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
import android.widget.Toast;

import com.gartaro.mydmxgo.R;

import app.device.StyleableIds;
import app.core.ViewStateHolder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DASRotaryButton extends View implements ViewStateHolder, GestureDetector.OnGestureListener {

    /**
     * Identifier reported through getUid and put into the toast shown when a preset value cannot
     * be parsed.
     */
    private String uid = "";

    private int minValue = 0;
    private int maxValue = 100;
    private int value = 0;
    /**
     * Rounded-up percentage of value within minValue..maxValue, recomputed only by setValue;
     * getViewState saves this rather than the raw value.
     */
    private float percentValue = 100f;

    private GestureDetector gestureDetector;

    private RotaryButtonListener listener;

    /**
     * Running drag position in value units. onDown sets it to the current value and onScroll adds
     * finger travel, so a drag continues from where the knob stood.
     */
    private float scrollAccumulator;

    private boolean active = false;

    private TextPaint titlePaint;
    private float titleWidth, titleHeight;
    private String title = "";
    private int activeTitleColor = Color.WHITE;
    private int inactiveTitleColor = Color.GRAY;
    private float titleTextSize = 8;

    private String subtitle = "";
    private TextPaint subtitlePaint;
    private float subtitleWidth, subtitleHeight;
    private int activeSubtitleColor = Color.WHITE;
    private int inactiveSubtitleColor = Color.GRAY;
    private float subtitleTextSize = 5;


    private int gradientStartColor = Color.BLUE;
    private int gradientEndColor = Color.CYAN;
    private int shadeStartColor = Color.DKGRAY;
    private int shadeEndColor = Color.BLACK;
    private int ringColor = Color.GRAY;
    private int glowColor = 0;
    private RotaryButtonType type = RotaryButtonType.buttonAndSlider;

    private Paint ringPaint;
    private Paint glowPaint;
    private Path ringPath;
    private Path valueArcPath;

    private Paint shadePaint;
    /**
     * Starts as 9 dp and is turned into pixels in initAttributes. It is the margin between the
     * view edge and the track, and also the blur radius of the glow.
     */
    private float outerPadding = 9;


    /**
     * Degrees of track covered by the value arc, from 0 to sweepAngle, measured from the start
     * knob.
     */
    private double progressAngle = 0;
    /**
     * Degrees cut from the track on each side of straight down, so the opening at the bottom is
     * twice this. The default 60 leaves a 120° gap.
     */
    private int gapAngle = 60;
    private double gapRadians = Math.toRadians(gapAngle);
    /**
     * Length of the track in degrees; 360 - 2 * 60 = 240 by default. It is recomputed with
     * gapRadians whenever gapAngle is read from attributes.
     */
    private float sweepAngle = 360 - (gapAngle * 2);

    private int strokeWidth = 2;
    /**
     * Thickness of the track in pixels, recomputed in every onDraw as 10% of the content width
     * inside outerPadding.
     */
    private float trackWidth;


    private LinearGradient ringGradient;
    /**
     * White at alpha 55 of 255, used as the bright band of the radial highlight drawn over the
     * track.
     */
    private int highlightColor = Color.argb(55, 255, 255, 255);
    private RadialGradient highlightGradient;
    private LinearGradient shadeGradient;

    private RectF startKnobRect;
    private RectF outerRect;
    private RectF endKnobRect;
    private RectF innerRect;

    private float contentWidth;
    private float contentHeight;

    private Drawable iconOff;
    private Drawable iconOn;
    private float iconScaleFactor = 1f;

    private float minimumSizePx = 100f;

    private BlurMaskFilter glowFilter;

    /**
     * Extra key/value pairs added by addExtraState and merged into every getViewState snapshot.
     */
    private HashMap extraViewState = new HashMap();
    /**
     * Keys from the last applyViewState that are neither VALUE nor BUTTON_CLICKED, kept for
     * callers through getSelectedPreset.
     */
    private HashMap selectedPreset = new HashMap();

    /**
     * Only the (Context, AttributeSet) constructor exists, so the view is built from XML layouts
     * or with an explicit attribute set.
     */
    public DASRotaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    /**
     * Order matters here. The dp and pt defaults are first turned into pixels, so any attribute
     * that is missing falls back to a pixel value. getDimension already returns pixels for
     * attributes that are present. Paints, paths and rects are created once here and reused by
     * every onDraw.
     */
    private void initAttributes(AttributeSet attrs, int defStyleAttr) {

        outerPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                outerPadding, getResources().getDisplayMetrics());

        // Text sizes are given in points, not dp, so 8 pt and 5 pt become pixel sizes based on the
        // display metrics.
        titleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
                titleTextSize, getResources().getDisplayMetrics());

        subtitleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
                subtitleTextSize, getResources().getDisplayMetrics());

        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                strokeWidth, getResources().getDisplayMetrics());

        minimumSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                minimumSizePx, getResources().getDisplayMetrics());

        // Reads the rotaryButton attribute set by index. Each hasValue check keeps the field
        // default when the layout leaves that attribute out. The TypedArray must be recycled
        // before this method moves on.
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, StyleableIds.rotaryButton, defStyleAttr, 0);
        if (styledAttributes.hasValue(6)) {
            iconOff = styledAttributes.getDrawable(6);
        }
        if (styledAttributes.hasValue(7)) {
            iconOn = styledAttributes.getDrawable(7);
        }
        if (styledAttributes.hasValue(19)) {
            uid = styledAttributes.getString(19);
        }
        if (styledAttributes.hasValue(14)) {
            title = styledAttributes.getString(14);
        }
        activeTitleColor = styledAttributes.getColor(16, activeTitleColor);
        inactiveTitleColor = styledAttributes.getColor(15, inactiveTitleColor);
        titleTextSize = styledAttributes.getDimension(17, titleTextSize);

        if (styledAttributes.hasValue(10)) {
            subtitle = styledAttributes.getString(10);
        }
        activeSubtitleColor = styledAttributes.getColor(12, activeSubtitleColor);
        inactiveSubtitleColor = styledAttributes.getColor(11, inactiveSubtitleColor);
        subtitleTextSize = styledAttributes.getDimension(13, subtitleTextSize);

        gradientStartColor = styledAttributes.getColor(18, gradientStartColor);
        gradientEndColor = styledAttributes.getColor(3, gradientEndColor);

        shadeStartColor = styledAttributes.getColor(1, shadeStartColor);
        shadeEndColor = styledAttributes.getColor(0, shadeEndColor);

        ringColor = styledAttributes.getColor(2, ringColor);

        // An integer attribute that RotaryButtonType.fromValue does not recognise gives null, so
        // the type falls back to buttonAndSlider.
        type = RotaryButtonType.fromValue(styledAttributes.getInt(9, RotaryButtonType.buttonAndSlider.ordinal()));
        if (type == null)
            type = RotaryButtonType.buttonAndSlider;
        glowColor = styledAttributes.getColor(4, glowColor);
        outerPadding = styledAttributes.getDimension(5, outerPadding);

        // gapRadians and sweepAngle were first set from the default gap by their field
        // initialisers, so both are computed again from the attribute value.
        gapAngle = styledAttributes.getInt(8, gapAngle);
        gapRadians = Math.toRadians(gapAngle);
        sweepAngle = 360 - (gapAngle * 2);

        styledAttributes.recycle();


        gestureDetector = new GestureDetector(getContext(), this);
        // Long press is turned off, so a held finger still leads to onScroll or onSingleTapUp
        // rather than onLongPress.
        gestureDetector.setIsLongpressEnabled(false);

        titlePaint = new TextPaint();
        titlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextAlign(Paint.Align.LEFT);


        subtitlePaint = new TextPaint();
        subtitlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        subtitlePaint.setTextAlign(Paint.Align.LEFT);


        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.FILL);

        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);

        ringPath = new Path();

        shadePaint = new Paint();
        shadePaint.setAntiAlias(true);

        startKnobRect = new RectF();

        outerRect = new RectF();

        endKnobRect = new RectF();

        innerRect = new RectF();

        valueArcPath = new Path();

        // The blur filter is built only for positive padding and outside the layout editor;
        // otherwise glowFilter stays null and the glow is drawn without a blur.
        if (outerPadding > 0 && !isInEditMode()) {
            glowFilter = new BlurMaskFilter(
                    outerPadding,
                    BlurMaskFilter.Blur.OUTER);

        }
        // The arithmetic is integer before the result is stored as a double. With value still 0
        // this gives 0.
        progressAngle = ((360 - (gapAngle * 2)) * value) / (maxValue - minValue);

        // Software rendering makes sure the BlurMaskFilter glow is applied, since
        // hardware-accelerated canvases may ignore mask filters.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        updateTextMetrics();

    }

    /**
     * Measures title and subtitle with their current text sizes so onDraw can centre them. The
     * widths and heights stored here are read there without being measured again.
     */
    private void updateTextMetrics() {

        titlePaint.setTextSize(titleTextSize);
        if (active)
            titlePaint.setColor(activeTitleColor);
        else titlePaint.setColor(inactiveTitleColor);

        titleWidth = titlePaint.measureText(title);

        Paint.FontMetrics fmt = titlePaint.getFontMetrics();
        // top is negative, so -top - bottom is the height above the baseline less the descent.
        // onDraw uses it as the text height.
        titleHeight = -fmt.top - fmt.bottom;

        subtitlePaint.setTextSize(subtitleTextSize);
        if (active)
            titlePaint.setColor(activeSubtitleColor);
        else titlePaint.setColor(inactiveSubtitleColor);

        subtitleWidth = subtitlePaint.measureText(subtitle);

        Paint.FontMetrics fmt2 = subtitlePaint.getFontMetrics();
        subtitleHeight = -fmt2.top - fmt2.bottom;

    }


    /**
     * Restores a saved preset. VALUE is read as a percentage and scaled to the range,
     * BUTTON_CLICKED sets the active flag, and every other key is kept in selectedPreset. The
     * listener then gets one onViewChanged with the resulting value.
     */
    @Override
    public void applyViewState(HashMap viewState) {
        // Cleared first, so selectedPreset holds only the keys of this preset and none left from
        // an earlier one.
        selectedPreset.clear();
        for (Map.Entry<String, String> entry : ((HashMap<String, String>) viewState).entrySet()) {
            switch (entry.getKey()) {
                case "VALUE":
                    try {
                        int intvalue = (Integer.parseInt(entry.getValue()));
                        // Scales the stored percentage by maxValue with integer division. For
                        // example, "50" with maxValue 255 gives 12750 / 255 integer division,
                        // which is 127.
                        intvalue = intvalue * getMaxValue() / 100;
                        setValue(intvalue);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getContext(), String.format(Locale.getDefault(), getResources().getString(R.string.preset_format_number_exception), uid), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "BUTTON_CLICKED":
                    if (listener != null) {
                        // With a listener, the opposite of the saved flag is set before
                        // onRotaryButtonClicked is called. Without one, the saved flag is applied
                        // as it is.
                        setActive(!Boolean.valueOf(entry.getValue()));
                        listener.onRotaryButtonClicked(DASRotaryButton.this);
                    } else {
                        setActive(Boolean.valueOf(entry.getValue()));
                    }
                    break;
                default:
                    selectedPreset.put(entry.getKey(), entry.getValue());
            }
        }
        // Fires after all keys are handled, so the listener sees the final value and not each
        // step.
        if (listener != null) {
            listener.onViewChanged(DASRotaryButton.this, getValue(), getMinValue(), getMaxValue());
        }

    }

    /**
     * Spaces in the key become underscores, so "Fade Time" is stored as "Fade_Time". A key that
     * already exists is replaced.
     */
    public void addExtraState(String key, String extraState) {
        extraViewState.put(key.replace(" ", "_"),  extraState);
    }

    public void setActive(boolean active) {
        this.active = active;
        postInvalidate();
    }

    public boolean isActive() {
        return active;
    }

    public Drawable getIconOff() {
        return iconOff;
    }

    public Drawable getIconOn() {
        return iconOn;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getPercentValue() {
        return (int) (percentValue);
    }

    /**
     * Returns the map held by this view, not a copy, and applyViewState clears and refills it.
     */
    public HashMap<String, String> getSelectedPreset() {
        return this.selectedPreset;
    }

    public RotaryButtonType getType() {
        return type;
    }

    @Override
    public String getUid() {
        return uid;
    }

    public int getValue() {
        return value;
    }

    /**
     * Builds a new map holding VALUE as the percentage from getPercentValue, which is the form
     * applyViewState reads. All extra states are then copied over it, so an extra key named VALUE
     * would replace it.
     */
    @Override
    public HashMap<String, String> getViewState() {

        HashMap<String, String> presetSnapshot = new HashMap<>();

        presetSnapshot.put("VALUE", String.valueOf(getPercentValue()));
        if (!extraViewState.isEmpty()) {
            for (Map.Entry<String, String> entry : ((HashMap<String, String>) extraViewState).entrySet()) {
                presetSnapshot.put(entry.getKey(), entry.getValue());
            }
        }
        return presetSnapshot;
    }

    /**
     * Returning true claims the gesture so the detector goes on to deliver onScroll and
     * onSingleTapUp. Storing the current value here anchors the drag.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        scrollAccumulator = value;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Redraws the knob from the current size, padding, type, active flag and progressAngle. The
     * order is: shading disc, thin ring, track outline, then a fill for the track or the value
     * arc, then the icon or title, and the subtitle last.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();  // Get view width.
        int height = getHeight(); // Get view height.

        contentWidth = width - getPaddingLeft() - getPaddingRight(); // Width without padding.
        contentHeight = height - getPaddingTop() - getPaddingBottom(); // Height without padding.

        // A view with no room inside its padding draws nothing. This also avoids gradients with
        // zero size.
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }

        // Example: a content width of 200 px and an outerPadding of 18 px give a track of (200 -
        // 36) * 0.1 = 16.4 px.
        trackWidth = (contentWidth - 2f * outerPadding) * 0.1f;

        // The shade and ring gradients are created on the first draw and kept. onMeasure clears
        // only highlightGradient.
        if (shadeGradient == null) {
            shadeGradient = new LinearGradient(
                    0,
                    getPaddingTop() + trackWidth + outerPadding,
                    0,
                    getHeight() - getPaddingBottom() - trackWidth - outerPadding,
                    shadeStartColor,
                    shadeEndColor,
                    Shader.TileMode.CLAMP);
            shadePaint.setShader(shadeGradient);
        }

        if (ringGradient == null) {
            ringGradient = new LinearGradient(
                    0,
                    getPaddingTop() + outerPadding,
                    0,
                    getHeight() - getPaddingBottom() - outerPadding,
                    gradientStartColor,
                    gradientEndColor,
                    Shader.TileMode.CLAMP);
        }

        if (highlightGradient == null && contentWidth > 0 && contentHeight > 0) {

            // Half the track width as a fraction of the gradient radius, which is the outer edge
            // of the track.
            float widthPercent = (trackWidth / 2f) / ((contentWidth / 2f) - outerPadding);

            int[] colors = {Color.TRANSPARENT, highlightColor, Color.TRANSPARENT};
            // The colour stops place the bright band in the middle of the track and fade it out at
            // both edges. With a radius of 82 and a track of 16.4, widthPercent is 0.1, which
            // gives stops 0.8, 0.9 and 1.0.
            float[] locations = {
                    1f - widthPercent * 2f,
                    1f - widthPercent,
                    1.0f
            };

            highlightGradient = new RadialGradient(
                    getPaddingLeft() + contentWidth / 2f,
                    getPaddingTop() + contentHeight / 2f,
                    (contentWidth / 2f) - outerPadding,
                    colors, locations, Shader.TileMode.CLAMP);
        }

        // Draw background shading
        canvas.drawCircle(
                getPaddingLeft() + contentWidth / 2f,
                getPaddingTop() + contentHeight / 2f,
                contentWidth / 2f - trackWidth / 2f - outerPadding,
                shadePaint);



        //draw ring
        ringPaint.setColor(ringColor);
        // Style and stroke are set again on every draw because the later fills switch this same
        // paint to FILL and change its colour and shader.
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        canvas.drawCircle(
                getPaddingLeft() + contentWidth / 2f,
                getPaddingTop() + contentHeight / 2f,
                contentWidth / 2f - trackWidth / 2f - outerPadding,
                ringPaint);




        //background arc

        ringPath.rewind();

        //Start circle knob
        float knobCenterX = (float) (getPaddingLeft() + contentWidth / 2f + Math.sin(-gapRadians) * ((contentWidth - trackWidth) / 2f - outerPadding));
        float knobCenterY = (float) (getPaddingTop() + contentHeight / 2f + Math.cos(gapRadians) * ((contentHeight - trackWidth) / 2f - outerPadding));

        // Android measures angles clockwise from 3 o'clock. With gapAngle 60 the centre computed
        // above is cx - 0.866r, cy + 0.5r, the point at 150° on the track's centre line, where r
        // is that line's radius.
        startKnobRect.set(knobCenterX - trackWidth / 2f,
                knobCenterY - trackWidth / 2f,
                (knobCenterX + trackWidth / 2f),
                (knobCenterY + trackWidth / 2f));
        // A half circle from gapAngle - 90 (-30°) over 180° draws the rounded cap of the start
        // end, going from the inner edge to the outer edge.
        ringPath.arcTo(
                startKnobRect,
                gapAngle - 90,
                180,
                false);

        //outer arc
        outerRect.set(
                getPaddingLeft() + outerPadding,
                getPaddingTop() + outerPadding,
                getWidth() - getPaddingRight() - outerPadding,
                getHeight() - getPaddingBottom() - outerPadding);

        // Runs along the outer edge from 150° clockwise for sweepAngle. By default it ends at
        // 390°, which is 30°, in the lower right.
        ringPath.arcTo(
                outerRect,
                gapAngle + 90,
                sweepAngle,
                false);


        //end circle knob
        knobCenterX = (float) (getPaddingLeft() + contentWidth / 2f - Math.sin(gapRadians + Math.toRadians(sweepAngle)) * ((contentWidth - trackWidth) / 2f - outerPadding));
        knobCenterY = (float) (getPaddingTop() + contentHeight / 2f + Math.cos(gapRadians + Math.toRadians(sweepAngle)) * ((contentHeight - trackWidth) / 2f - outerPadding));

        // The end knob sits at gapAngle + sweepAngle, 300° in the sine and cosine terms, which
        // lands at 30° on screen, the mirror image of the start knob.
        endKnobRect.set(knobCenterX - trackWidth / 2f,
                knobCenterY - trackWidth / 2f,
                knobCenterX + trackWidth / 2f,
                knobCenterY + trackWidth / 2f);
        // Starting at 90 - gapAngle (30°) with a 180° sweep draws the end cap from the outer edge
        // back to the inner edge.
        ringPath.arcTo(
                endKnobRect,
                -gapAngle + 90,
                180,
                false);



        //inner arc
        innerRect.set(
                getPaddingLeft() + trackWidth + outerPadding,
                getPaddingTop() + trackWidth + outerPadding,
                getWidth() - getPaddingRight() - trackWidth - outerPadding,
                getHeight() - getPaddingBottom() - trackWidth - outerPadding);
        // The negative sweep walks the inner edge back to the start knob, so close() seals one
        // closed outline of the track.
        ringPath.arcTo(
                innerRect,
                -gapAngle + 90,
                -sweepAngle,
                false);

        ringPath.close();

        // A plain button has no value arc. When active the whole track is filled with the
        // gradient, highlight and glow; when inactive it is filled black.
        if (type == RotaryButtonType.button && isActive()) {
            ringPaint.setStyle(Paint.Style.FILL);
            ringPaint.setShader(ringGradient);
            canvas.drawPath(ringPath, ringPaint);

            if (highlightGradient != null) {
                ringPaint.setShader(highlightGradient);
                canvas.drawPath(ringPath, ringPaint);
            }

            ringPaint.setShader(null);


            // glow
            glowPaint.setColor(glowColor);
            glowPaint.setMaskFilter(glowFilter);
            canvas.drawPath(ringPath, glowPaint);

        } else if (type == RotaryButtonType.button && !isActive()) {
            ringPaint.setColor(Color.BLACK);
            ringPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(ringPath, ringPaint);
        } else {

            // For the slider types the full track is filled black as a background, then a second
            // outline covering only progressAngle is built the same way and drawn in colour.
            ringPaint.setColor(Color.BLACK);
            ringPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(ringPath, ringPaint);

            double completeTo_Deegre = progressAngle;
            if (type == RotaryButtonType.button) {
                completeTo_Deegre = 0;
            }
            double completeToRadians = Math.toRadians(completeTo_Deegre);


            valueArcPath.rewind();

            //Start circle knob
            knobCenterX = (float) (getPaddingLeft() + contentWidth / 2f + Math.sin(-gapRadians) * ((contentWidth - trackWidth) / 2 - outerPadding));
            knobCenterY = (float) (getPaddingTop() + contentHeight / 2f + Math.cos(gapRadians) * ((contentHeight - trackWidth) / 2 - outerPadding));

            startKnobRect.set(knobCenterX - trackWidth / 2f,
                    knobCenterY - trackWidth / 2f,
                    knobCenterX + trackWidth / 2f,
                    knobCenterY + trackWidth / 2f);
            valueArcPath.arcTo(
                    startKnobRect,
                    gapAngle - 90,
                    180,
                    false);

            //outer arc
            outerRect.set(
                    getPaddingLeft() + outerPadding,
                    getPaddingTop() + outerPadding,
                    getWidth() - getPaddingRight() - outerPadding,
                    getHeight() - getPaddingBottom() - outerPadding);

            // Since sweepAngle equals 360 - 2 * gapAngle, this sweep reduces to completeTo_Deegre.
            // For example, with a gap of 60 and progress of 120, the outer edge runs from 150° to
            // 270°, straight up.
            valueArcPath.arcTo(
                    outerRect,
                    gapAngle + 90,
                    (float) ((360 - (gapAngle * 2)) - (sweepAngle - completeTo_Deegre)),
                    false);

            //end circle knob
            knobCenterX = (float) (getPaddingLeft() + contentWidth / 2f - Math.sin(gapRadians + completeToRadians) * ((contentWidth - trackWidth) / 2 - outerPadding));
            knobCenterY = (float) (getPaddingTop() + contentHeight / 2f + Math.cos(gapRadians + completeToRadians) * ((contentHeight - trackWidth) / 2 - outerPadding));
            endKnobRect.set(knobCenterX - trackWidth / 2f,
                    knobCenterY - trackWidth / 2f,
                    knobCenterX + trackWidth / 2f,
                    knobCenterY + trackWidth / 2f);
            // This start angle equals gapAngle + 90 + completeTo_Deegre - 360, the point where the
            // outer arc ended. At progress 0 both caps fall at the start knob and only a round dot
            // shows.
            valueArcPath.arcTo(
                    endKnobRect,
                    (float) (-gapAngle - (sweepAngle - completeTo_Deegre) + 90),
                    180,
                    false);

            //inner arc
            innerRect.set(
                    getPaddingLeft() + trackWidth + outerPadding,
                    getPaddingTop() + trackWidth + outerPadding,
                    getWidth() - getPaddingRight() - trackWidth - outerPadding,
                    getHeight() - getPaddingBottom() - trackWidth - outerPadding);
            // Returns along the inner edge for the same number of degrees, so the value shape has
            // the same thickness and rounded ends as the track.
            valueArcPath.arcTo(
                    innerRect,
                    (float) (-gapAngle - (sweepAngle - completeTo_Deegre) + 90),
                    (float) -((360 - (gapAngle * 2)) - (sweepAngle - completeTo_Deegre)),
                    false);

            valueArcPath.close();

            //track
            ringPaint.setShader(ringGradient);
            canvas.drawPath(valueArcPath, ringPaint);

            if (highlightGradient != null) {
                ringPaint.setShader(highlightGradient);
                canvas.drawPath(valueArcPath, ringPaint);
            }

            ringPaint.setShader(null);

            // glow
            glowPaint.setColor(glowColor);
            // The glow is drawn after the gradient fill. Its blur spreads outside the path into
            // the outerPadding margin.
            glowPaint.setMaskFilter(glowFilter);
            canvas.drawPath(valueArcPath, glowPaint);
        }

        // Vertical space left around the title and subtitle
        float border = (contentHeight - (trackWidth * 2f) - (outerPadding * 2f) - titleHeight - subtitleHeight) / (float) 2;

        Drawable icon = null;

        // Only the button types dim when inactive. A slider always uses the active colours and
        // iconOn.
        if ((type == RotaryButtonType.buttonAndSlider || type == RotaryButtonType.button) && !isActive()) {
            titlePaint.setColor(inactiveTitleColor); // Set text color.
            subtitlePaint.setColor(inactiveSubtitleColor); // Set text color.
            icon = iconOff;
        } else {
            titlePaint.setColor(activeTitleColor); // Set text color.
            subtitlePaint.setColor(activeSubtitleColor); // Set text color.
            icon = iconOn;
        }


        if (icon != null) {
            float paddedDx = getPaddingLeft() + contentWidth * 0.5f;
            float paddedDy = getPaddingTop() + contentHeight * 0.5f;
            // The icon must fit inside the track. With a subtitle, the box loses the subtitle
            // height and its centre moves up by that much.
            float maxIconHeight = contentHeight - outerPadding * 2f - trackWidth * 2f;
            float maxIconWidth = contentWidth - outerPadding * 2f - trackWidth * 2f;
            if (!subtitle.equals("")) {
                maxIconHeight = contentHeight - outerPadding * 2f - trackWidth * 2f - subtitleHeight;
                paddedDy = paddedDy - subtitleHeight;
            }
            float iconWidth = icon.getIntrinsicWidth();
            float iconHeight = icon.getIntrinsicHeight();
            // Uses the smaller fit ratio so the aspect ratio is kept. The 0.5 is needed because
            // the bounds below extend the scaled size to both sides of the centre. A 48 px icon in
            // a 160 px box gives a half-size of 80, so it spans 160 px at a scale factor of 1.
            float scale = Math.min(maxIconWidth / iconWidth, maxIconHeight / iconHeight);
            scale *= iconScaleFactor;
            scale *= 0.5f;
            iconWidth *= scale;
            iconHeight *= scale;
            icon.setBounds((int) (paddedDx - iconWidth), (int) (paddedDy - iconHeight),
                    (int) (paddedDx + iconWidth), (int) (paddedDy + iconHeight));
            icon.draw(canvas);


        } else {
            // The title is shown only when there is no icon. It is centred across the width
            // between the outerPadding margins, and its baseline sits below the top of the inner
            // circle by border + titleHeight - border / 8.
            canvas.drawText(
                    title,
                    getPaddingLeft() + outerPadding + ((contentWidth - (2f * outerPadding)) - titleWidth) / 2f,
                    getPaddingTop() + outerPadding + trackWidth + border + titleHeight - border / 8f,
                    titlePaint);

        }

        // The subtitle is always drawn, centred across the width, with its baseline at five
        // sevenths of the content height and no top padding added.
        canvas.drawText(
                subtitle,
                getPaddingLeft() + outerPadding + ((contentWidth - (2f * outerPadding)) - subtitleWidth) / 2f,
                contentHeight * 5f / 7f,
                subtitlePaint);

    }

    /**
     * Makes the view square, using the smaller content side plus padding. Example: 300×200 with 10
     * px padding on every side has content 280×180, so the view is measured as 200×200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int contentWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
        int contentHeight = measuredHeight - getPaddingTop() - getPaddingBottom();


        int minh = contentWidth;


        if (contentWidth > contentHeight) {
            minh = contentHeight;
        }

        highlightGradient = null; // rebuilt for the new size on the next draw


        // The square is set after super.onMeasure has measured the view, so the content side used
        // is the smaller of the two measured content sizes.
        setMeasuredDimension(getPaddingLeft() + minh + getPaddingRight(), minh + getPaddingTop() + getPaddingBottom());

    }

    /**
     * A tap reports a click for every type except slider. The active flag is not changed here.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        if (listener != null) {
            if (type != RotaryButtonType.slider)
                listener.onRotaryButtonClicked(DASRotaryButton.this);
        }

        return true;
    }

    /**
     * super.onTouchEvent runs first. A disabled view then consumes the event without acting on it.
     * Otherwise the detector's result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Returning true while disabled still claims the touch, so parent views do not receive the
        // gesture.
        if (!isEnabled()) {
            return true;
        }

        boolean val = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {  // report the value once the finger is lifted
            if (type != RotaryButtonType.button) {
                if (listener != null) {
                    listener.onViewStart(DASRotaryButton.this, value, minValue, maxValue);
                }
            }
        }
        return val;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void setIconOff(Drawable iconOff) {
        this.iconOff = iconOff;
        postInvalidate();
    }

    public void setIconOn(Drawable iconOn) {
        this.iconOn = iconOn;
        postInvalidate();
    }

    public void setIconScaleFactor(float iconScaleFactor) {
        this.iconScaleFactor = iconScaleFactor;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    /**
     * A plain button ignores drags but still consumes them.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (type == RotaryButtonType.button)
            return true;

        // GestureDetector gives distanceY as the previous minus the current y position, so moving
        // the finger up by 15 px raises the value by 15, for example from 40 to 55.
        scrollAccumulator += distanceY;
        value = (int) scrollAccumulator;
        // value is clamped to 0 through maxValue - minValue, but scrollAccumulator is not. After
        // dragging past an end, the finger must move back over the extra distance before the value
        // changes again.
        if (value > (maxValue - minValue)) {
            value = maxValue - minValue;
        } else if (value < 0) {
            value = 0;
        }
        setValue(value);
        if (listener != null) {
            listener.onViewChanged(DASRotaryButton.this, value, minValue, maxValue);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    public void setRotaryButtonListener(RotaryButtonListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        updateTextMetrics();
    }

    public void setType(RotaryButtonType type) {
        this.type = type;
        postInvalidate();
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Keeps value, percentValue and progressAngle consistent, then schedules a redraw from any
     * thread. Only the upper bound is clamped here.
     */
    public void setValue(int value) {
        if(value > maxValue){
            this.value = maxValue;
        } else {
            this.value = value;
        }

        // Rounded up. For example, value 100 in 0..255 gives 39.2, which is stored as 40.
        percentValue = (float) ((100.0f *  (double) (this.value - minValue)) / ((double)(maxValue-minValue)));
        percentValue = (float) Math.ceil(percentValue);
        if (getMaxValue() - getMinValue() > 0) {
            // Integer arithmetic truncates the angle. With a gap of 60, value 50 in a range of 100
            // gives 240 * 50 / 100 = 120°. When the range is zero, the previous angle is kept.
            progressAngle = ((360 - (gapAngle * 2)) * this.value) / (getMaxValue() - getMinValue());
        }

        postInvalidate();
    }
}
