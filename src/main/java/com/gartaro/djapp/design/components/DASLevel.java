/*
 * Shows a value as a vertical column of rounded segments, lit from the bottom up. setValue maps
 * the value within minValue..maxValue to litSegments, and onDraw paints the lowest litSegments
 * segments with a shared horizontal gradient and the others in gray. The gradient is built lazily
 * in onDraw and cleared by onSizeChanged, so it always spans the current content width.
 */
package com.gartaro.djapp.design.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.device.StyleableIds;

public class DASLevel extends View {
    private BlurMaskFilter glowFilter;
    private float glowRadius = 0;
    private LinearGradient activeGradient;
    private int segmentCount = 11;
    /**
     * Number of segments drawn with the gradient, counted from the bottom; computed only by
     * setValue.
     */
    private int litSegments = 4;
    private float segmentSpacing = 4;
    private RectF segmentBounds;
    private Paint segmentPaint;
    private int gradientStartColor = Color.CYAN;
    private int gradientEndColor = Color.BLUE;
    private int inactiveColor = Color.GRAY;
    private float segmentHeight;
    private int highlightColor = Color.BLUE;
    private int maxValue = 100;
    private int minValue = 0;
    private int value = 75;


    public DASLevel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // The default radius is in dp and is turned into pixels before the XML value, if any,
        // replaces it.
        glowRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, glowRadius, getResources().getDisplayMetrics());


        // Read the values of the attributes set in XML
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs,
                StyleableIds.DASLevel,
                defStyle,
                0);

        minValue = a.getInteger(
                7,
                minValue);

        maxValue = a.getInteger(
                6,
                maxValue);

        value = a.getInteger(
                9,
                value);


        segmentSpacing = a.getDimension(
                4,
                segmentSpacing);

        segmentCount = a.getInteger(
                5,
                segmentCount);

        glowRadius = a.getDimension(
                3,
                glowRadius);

        gradientStartColor = a.getColor(8, gradientStartColor);
        gradientEndColor = a.getColor(1, gradientEndColor);
        a.recycle();
        // Called after all attributes are read so litSegments uses the XML segment count and
        // range; it only computes the count and posts a redraw, so the paint not yet being created
        // does not matter here.
        setValue(value);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        // Paint for the level segments
        segmentPaint = new TextPaint();
        segmentPaint.setAntiAlias(true);
        segmentBounds = new RectF();
        if (glowRadius > 0 && !isInEditMode()) {
            glowFilter = new BlurMaskFilter(glowRadius, BlurMaskFilter.Blur.OUTER);
        }
    }


    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getValue() {
        return value;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropped so the next draw builds a gradient matching the new width.
        activeGradient = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // Paint internal shapes
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        // Spacing takes its share first and the rest is split evenly; a 100 px height with 11
        // segments and 4 px spacing gives (100 - 40) / 11, about 5.45 px each.
        segmentHeight = (contentHeight - segmentSpacing * (segmentCount - 1)) / segmentCount;

        for (int i = 0; i < segmentCount; i++) {
            segmentBounds.set(
                    getPaddingLeft(),
                    getPaddingTop() + i * (segmentHeight + segmentSpacing),
                    paddingLeft + contentWidth,
                    getPaddingTop() + (i + 1) * segmentHeight + i * segmentSpacing
            );

            // Segments are indexed from the top, so the first segmentCount - litSegments stay
            // gray; with 11 segments and 8 lit, indices 3 to 10 get the gradient.
            if ((i < segmentCount - litSegments)) {
                segmentPaint.setShader(null);
                segmentPaint.setColor(inactiveColor);
            } else {
                // Built once per view size; a size change rebuilds it from the new width.
                if (activeGradient == null) {
                    // The gradient runs along x only, so every lit segment shows the same
                    // left-to-right color span.
                    activeGradient = new LinearGradient(
                            getPaddingLeft(),
                            0,
                            getPaddingLeft() + contentWidth,
                            0,
                            gradientStartColor,
                            gradientEndColor,
                            Shader.TileMode.CLAMP);
                }

                segmentPaint.setShader(activeGradient);
            }

            // Both corner radii equal the segment height, giving rounded ends.
            canvas.drawRoundRect(
                    segmentBounds,
                    segmentBounds.height(),
                    segmentBounds.height(),
                    segmentPaint
            );
        }

    }

    /**
     * Only redraws; the lit count stays as computed by the last setValue call.
     */
    public void setMaxValue(int max) {
        maxValue = max;
        postInvalidate();
    }

    /**
     * Only redraws; the lit count stays as computed by the last setValue call.
     */
    public void setMinValue(int min) {
        minValue = min;
        postInvalidate();
    }
    public void setValue(int newValue) {
        value = newValue;
        // Integer math truncates: with 11 segments, range 0 to 100 and value 75, 11 * 75 / 100
        // gives 8 lit segments.
        litSegments = segmentCount * (newValue - minValue) / (maxValue - minValue);
        postInvalidate();
    }
}
