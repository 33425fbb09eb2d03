/*
 * Draws a rounded outline whose top edge is split to leave room for a centered caption, and keeps
 * a sorted map of channel overrides as its view state. initAttributes converts the unit defaults
 * to pixels, reads StyleableIds.DAS_AREA, creates the paints and measures the text. The geometry
 * setters and onMeasure clear the cached Path, and onDraw rebuilds it on the next pass. The
 * override map is filled by applyViewState or by setChannelOverride, whose keys join
 * DJApplication.fixturePrefix with the escaped channel name, and getViewState hands out a HashMap
 * copy of it.
 */
package com.gartaro.djapp.design.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.gartaro.djapp.DJApplication;

import app.core.ViewStateHolder;

import app.device.StyleableIds;

import app.device3.SymbolEscaper;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class DASArea extends View implements ViewStateHolder {
    private String text = "";
    /**
     * The default is given in points and the size defaults below in dp; initAttributes converts
     * them to pixels before any XML values replace them.
     */
    private float textSize = 6;
    private int textColor = Color.GRAY;

    private float strokeSize = 1;
    private int strokeColor = Color.GRAY;
    private float cornerRadius = 0;

    private String uid;
    private float textGap = 4;

    private TextPaint textPaint;
    /**
     * Both are set by updateTextMetrics and feed the gap in the top edge and the text baseline, so
     * they must be refreshed whenever the text or its size changes.
     */
    private float textWidth;
    private float textHeight;
    /**
     * Cached outline; null means onDraw must rebuild it from the current sizes.
     */
    private Path path;
    private Paint strokePaint;


    public DASArea(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public DASArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }


    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Converting first makes every getDimension fallback below a pixel value, matching the
        // pixel values getDimension returns for attributes that are set.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, textSize, getResources().getDisplayMetrics());
        strokeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeSize, getResources().getDisplayMetrics());
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, getResources().getDisplayMetrics());
        textGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textGap, getResources().getDisplayMetrics());

        // The integer indexes below are positions in the StyleableIds.DAS_AREA array; an attribute
        // that is absent keeps the default already held in the field.
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.DAS_AREA, defStyle, 0);

        if (a.hasValue(6)) {
            uid = a.getString(
                    6);
        }

        if (a.hasValue(3)) {
            text = a.getString(
                    3);
        }

        textSize = a.getDimension(5, textSize);
        textColor = a.getColor(4, textColor);

        strokeSize = a.getDimension(2, strokeSize);
        strokeColor = a.getColor(1, strokeColor);

        cornerRadius = a.getDimension(0, cornerRadius);


        // Recycled only after the last read, because the TypedArray must not be used once it is
        // recycled.
        a.recycle();


        strokePaint = new Paint();
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);


        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);

        // Must run after textPaint is created, since it sets the size and color on that paint and
        // measures with it.
        updateTextMetrics();
    }

    private void updateTextMetrics(){
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textWidth = textPaint.measureText(text);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // FontMetrics.top is negative above the baseline and bottom is positive below it, so with
        // top -20 and bottom 5 this gives 15: the height above the baseline minus the descent.
        textHeight = -metrics.top - metrics.bottom;
    }


    public float getCornerRadius() {
        return cornerRadius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeSize() {
        return strokeSize;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        // Radius feeds every corner curve of the outline, so the cached path is discarded and
        // rebuilt on the next draw.
        path = null;
        postInvalidate();
    }

    public void setStrokeColor(int strokeColor) {
        // The color is copied to strokePaint on each draw, so the cached path stays valid.
        this.strokeColor = strokeColor;
    }

    public void setStrokeSize(float strokeSize) {
        this.strokeSize = strokeSize;
        path = null;
        postInvalidate();
    }

    public void setText(String text) {
        this.text = text;
        // Metrics are refreshed before the path is dropped because the new text width decides how
        // wide the gap in the top edge is.
        updateTextMetrics();
        path = null;
        postInvalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Color does not change any size, so the cached path is kept.
        updateTextMetrics();
        postInvalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        updateTextMetrics();
        path = null;
        postInvalidate();
    }

    /*
    ViewStateHolder
     */

    SortedMap<String, String> channelsOverride = new TreeMap<String, String>();

    /**
     * Replaces all overrides with the entries of data, copied into the sorted map rather than kept
     * by reference; a null map throws when entrySet is called.
     */
    @Override
    public void applyViewState(HashMap<String, String> data) {
        channelsOverride.clear();
        for (Map.Entry<String, String> entry:data.entrySet()) {
            channelsOverride.put(entry.getKey(), entry.getValue());
        }
    }

    public void setChannelOverride(String channel, String value) {
        // The key is fixturePrefix plus the escaped channel name; removeChannelOverride builds it
        // the same way so that both methods address the same entry.
        String channelId = SymbolEscaper.INSTANCE.escape(channel);
        channelsOverride.put(
                DJApplication.fixturePrefix + channelId,
                value
        );
    }

    public void removeChannelOverride(String channel) {
        String channelId = SymbolEscaper.INSTANCE.escape(channel);
        channelsOverride.remove(
                DJApplication.fixturePrefix + channelId
        );
    }

    /**
     * Returns the live map, so changes made by the caller alter this view's state directly.
     */
    public SortedMap<String, String> getChannelsOverride() {
        return channelsOverride;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public HashMap<String, String> getViewState() {
        // Returns a new HashMap copy, so callers cannot alter channelsOverride through it.
        return new HashMap(channelsOverride);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;
        // The top edge is drawn half a caption height below the top padding, so it runs through
        // the middle of the caption's height.
        int baseLineOffset = (int)(textHeight / 2);


        strokePaint.setStrokeWidth(strokeSize);
        strokePaint.setColor(strokeColor);

        // Built once and reused until onMeasure or a setter that changes the geometry clears it.
        if(path == null){
            path = new Path();
            // With no padding, contentWidth 200, textWidth 40, textGap 4, cornerRadius 8 and
            // stroke 2, the left segment starts at x 7 and runs 67 to x 74, just short of the gap
            // edge at 76; the right segment then starts at 124.
            path.moveTo(
                    paddingLeft + cornerRadius - strokePaint.getStrokeWidth()/2, paddingTop + baseLineOffset
            );
            path.rLineTo(
                    contentWidth/2 - textWidth/2 - textGap - cornerRadius - strokePaint.getStrokeWidth()/2, 0
            );

            path.moveTo(
                    paddingLeft + contentWidth/2 + textWidth/2 + textGap,
                    paddingTop + baseLineOffset
            );
            path.rLineTo(
                    contentWidth/2 - textWidth/2 - textGap - cornerRadius - strokePaint.getStrokeWidth()/2, 0
            );


            // Each rQuadTo turns one corner with its control point on the corner and its end
            // cornerRadius along the next side, so the path runs clockwise: right side, bottom,
            // left side, then back toward the start.
            path.rQuadTo(cornerRadius, 0, cornerRadius, cornerRadius);

            // The side is shortened by both corners, the stroke width and baseLineOffset, because
            // the top edge already sits baseLineOffset below the top padding.
            path.rLineTo(0, contentHeight - cornerRadius*2 - strokePaint.getStrokeWidth() - baseLineOffset);

            path.rQuadTo(0, cornerRadius, -cornerRadius, cornerRadius);

            path.rLineTo(-(contentWidth - cornerRadius*2 - strokePaint.getStrokeWidth()), 0);

            path.rQuadTo(-cornerRadius, 0, -cornerRadius, -cornerRadius);

            path.rLineTo(0, -(contentHeight - cornerRadius*2 - baseLineOffset - strokePaint.getStrokeWidth()));

            path.rQuadTo(0, -cornerRadius, cornerRadius, -cornerRadius);
        }

        canvas.drawPath(path, strokePaint);
        // Drawn over the outline, centered on x; the baseline at paddingTop + textHeight places
        // the caption inside the gap in the top edge.
        canvas.drawText(text, paddingLeft + (contentWidth/2f - textWidth/2f), paddingTop + textHeight, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A new measurement may change the size, so the outline is rebuilt on the next draw.
        path = null;
    }

    public void setText(int stringResId) {
        setText(getResources().getString(stringResId));
    }
}
