/*
 * Draws a two-state button: a filled backing shape, an outer blur glow when clicked, a gradient or
 * flat face with a border, and a caption with an optional icon above it. initAttributes reads
 * StyleableIds.DAS_BUTTON once, converts the dp defaults to pixels and builds the paints and text
 * metrics. onDraw lazily builds the two paths and two gradients and caches them; onLayout clears
 * all four and the color setters clear the gradient they affect. The clicked flag chooses every
 * state-dependent color and icon and is exchanged through ViewStateHolder as the string under
 * "BUTTON_CLICKED".
 */
package com.gartaro.djapp.design.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.core.ViewStateHolder;

import app.device.StyleableIds;

import java.util.HashMap;

public class DASButton extends View implements ViewStateHolder {
    private String uid = "";

    /**
     * Fallback for all four insets when their own attributes are absent.
     */
    private float cornerBase = 0;

    /**
     * Each inset sets both the corner curve size at one corner and how far the straight edges stop
     * short of it: leftInset at top left, rightInset at top right, bottomInset at bottom right and
     * topInset at bottom left.
     */
    private float leftInset = 0;
    private float rightInset = 0;
    private float bottomInset = 0;
    private float topInset = 0;

    protected int topColorOff = Color.GRAY;
    private int bottomColorOff = Color.DKGRAY;
    private int topColorOn = Color.CYAN;
    private int bottomColorOn = Color.BLUE;

    private int textColorOff = Color.BLACK;
    private int textColorOn = Color.WHITE;

    private float textSize = 10;

    private String text = "";

    private int shadowColor = Color.TRANSPARENT;
    private float shadowRadius = 0;

    private int fillColor = Color.BLACK;

    /**
     * Lower bound on how far the outline sits inside the content area; the glow radius wins when
     * it is larger.
     */
    private float minRadius = 4;

    private Path strokePath;
    private Path fillPath;

    private LinearGradient topGradient;
    private LinearGradient bottomGradient;

    private Paint fillPaint;
    private Paint shadowPaint;
    private BlurMaskFilter shadowFilter;
    private TextPaint textPaint;

    private float textWidth;
    private float textHeight;

    /**
     * Chooses the On or Off face colors, gradient, border, text color and icon on each draw, and
     * shows the glow when true.
     */
    private boolean buttonClicked = false;
    private float strokeWidth = 1;

    private Drawable iconOff;

    private Drawable iconOn;

    protected float iconPadding = 0;

    public DASButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Defaults become pixels first so that the getDimension fallbacks below match the pixel
        // values read from XML; the int cast truncates iconPadding to whole pixels.
        shadowRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shadowRadius, getResources().getDisplayMetrics());
        minRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minRadius, getResources().getDisplayMetrics());
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources().getDisplayMetrics());
        iconPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconPadding, getResources().getDisplayMetrics());

        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.DAS_BUTTON, defStyle, 0);

        // Read before the insets because it is their fallback value.
        cornerBase = a.getDimension(4, cornerBase);

        leftInset = a.getDimension(10, cornerBase);
        rightInset = a.getDimension(12, cornerBase);
        bottomInset = a.getDimension(11, cornerBase);
        topInset = a.getDimension(9, cornerBase);

        topColorOff = a.getColor(17, topColorOff);
        bottomColorOff = a.getColor(2, bottomColorOff);
        topColorOn = a.getColor(18, topColorOn);
        bottomColorOn = a.getColor(3, bottomColorOn);

        textColorOff = a.getColor(14, textColorOff);
        textColorOn = a.getColor(15, textColorOn);
        textSize = a.getDimension(16, textSize);

        if(a.hasValue(13)){
            text = a.getString(13);
        }

        if(a.hasValue(19)) {
            uid = a.getString(19);
        }

        if(a.hasValue(7)){
            iconOff = a.getDrawable(7);
            // Registering the view as callback lets the drawable request redraws of this view.
            iconOff.setCallback(this);
        }

         if(a.hasValue(8)){
            iconOn = a.getDrawable(8);
            iconOn.setCallback(this);
         }


        shadowColor = a.getColor(5, shadowColor);
        shadowRadius = a.getDimension(6, shadowRadius);

        fillColor = a.getColor(0, fillColor);

        minRadius = a.getDimension(1, minRadius);


        a.recycle();

        // Forces software rendering so the BlurMaskFilter on shadowPaint takes effect, which
        // hardware-accelerated drawing does not guarantee on every Android version.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initPaints();
        updateTextMetrics();
    }



    private void initPaints(){
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);

        // With no radius, or inside the layout editor, the filter stays null and onDraw skips the
        // glow.
        if(shadowRadius > 0 && !isInEditMode()){
            shadowFilter = new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.OUTER);
        }
    }

    private void updateTextMetrics(){
        textPaint.setTextSize(textSize);
        textWidth = textPaint.measureText(text);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Same formula as in DASArea: height above the baseline minus the descent, used to center
        // and place the caption.
        textHeight = -metrics.top - metrics.bottom;
    }

    /*
     * View Data
     * - BUTTON_CLICKED:boolean
     */

    @Override
    public void applyViewState(HashMap<String, String> data) {
        // A missing key leaves the current state; Boolean.valueOf yields true only for "true" in
        // any letter case, so any other value, null included, unclicks the button.
        if(data.containsKey("BUTTON_CLICKED")){
            setButtonClicked(Boolean.valueOf(data.get("BUTTON_CLICKED")));
        }
    }

    public void setButtonClicked(boolean buttonClicked) {
        this.buttonClicked = buttonClicked;
        postInvalidate();
    }

    public boolean isButtonClicked() {
        return buttonClicked;
    }

    public int getBottomColorOff() {
        return bottomColorOff;
    }

    /**
     * Reports the Off bottom color, which is also the Off border color in onDraw.
     */
    public int getColor() {
        return getBottomColorOff();
    }

    public String getText() {
        return text;
    }

    public int getTopColorOff() {
        return topColorOff;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public HashMap<String, String> getViewState() {
        HashMap<String,String> data = new HashMap<>();
        // Stored as "true" or "false", which applyViewState parses back.
        data.put("BUTTON_CLICKED", String.valueOf(isButtonClicked()));
        return data;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size or position may have changed, so the paths and gradients are rebuilt on the next
        // draw.
        strokePath = null;
        fillPath = null;
        topGradient = null;
        bottomGradient = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;


        // Larger of the glow radius and minRadius; for example a shadowRadius of 3 px and a
        // minRadius of 4 px give 4 px of room around the outline.
        float radius = shadowRadius >= minRadius ? shadowRadius : minRadius;


        // Built on the first draw after each layout and reused on later draws.
        if(strokePath == null){
            // With no padding, contentWidth 100, radius 4 and all insets 6, the top edge starts at
            // x 10 and runs 80 to x 90, and the corner curve ends at x 96, which is 100 minus
            // radius.
            strokePath = new Path();
            //top left
            strokePath.moveTo(
                    paddingLeft + radius + leftInset, paddingTop + radius
            );
            //line top
            strokePath.rLineTo(
                    contentWidth - radius*2 - leftInset - rightInset, 0
            );
            strokePath.rQuadTo(rightInset, 0, rightInset, rightInset);
            //line right
            strokePath.rLineTo(0, contentHeight - radius*2 - rightInset - bottomInset);
            strokePath.rQuadTo(0, bottomInset, -bottomInset, bottomInset);
            //line bottom
            strokePath.rLineTo(-(contentWidth - radius*2 - topInset - bottomInset), 0);
            strokePath.rQuadTo(-topInset,0, -topInset, -topInset);
            //line left
            strokePath.rLineTo(0, -(contentHeight - radius*2 - leftInset - topInset));
            strokePath.rQuadTo(0, -leftInset, leftInset, -leftInset);

            // Closing the path joins the last corner to the start so both the fill and the border
            // are continuous.
            strokePath.close();
        }

        // In both branches radius minus fillPadding equals minRadius, so the backing shape always
        // extends minRadius beyond the outline: shadowRadius 10 and minRadius 4 give outline inset
        // 10 and fill inset 6.
        float fillPadding = shadowRadius >= minRadius ? shadowRadius - minRadius : 0;
        // Shifts the control points of the backing shape's corner curves away from the corner;
        // minRadius 4 px gives 1.256 px.
        float roundangleBase = minRadius * 0.314f;
        if(fillPath == null){
            fillPath = new Path();
            //top left
            fillPath.moveTo(
                    paddingLeft + fillPadding + leftInset, paddingTop + fillPadding
            );
            //line top
            fillPath.rLineTo(contentWidth - fillPadding*2 - leftInset - rightInset, 0);
            // right angle
            fillPath.rQuadTo(rightInset - roundangleBase, roundangleBase, rightInset, rightInset);
            //line right
            fillPath.rLineTo(0, contentHeight - fillPadding*2 - rightInset - bottomInset);
            // right angle
            fillPath.rQuadTo(-roundangleBase, bottomInset - roundangleBase, -bottomInset, bottomInset);
            //line bottom
            fillPath.rLineTo(-(contentWidth - fillPadding*2 - topInset - bottomInset), 0);
            // bottom angle
            fillPath.rQuadTo(-topInset + roundangleBase, -roundangleBase, -topInset, -topInset);
            //line left
            fillPath.rLineTo(0, -(contentHeight - fillPadding*2 - leftInset - topInset));
            // left angle
            fillPath.rQuadTo(roundangleBase, -leftInset + roundangleBase, leftInset, -leftInset);

            fillPath.close();
        }

        fillPaint.setColor(fillColor);
        // Filled and stroked with the paint's current stroke width, drawn first so the face and
        // border lie on top of it.
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(fillPath, fillPaint);

        // Drawn only in the clicked state and only when a filter exists; with the OUTER blur the
        // glow falls outside the outline, and the face drawn next covers the path itself.
        if(isButtonClicked() && shadowFilter != null) {
            shadowPaint.setColor(shadowColor);
            shadowPaint.setMaskFilter(shadowFilter);
            canvas.drawPath(strokePath, shadowPaint);
        }


        if(topGradient == null){
            if(topColorOff != bottomColorOff) {
                // The gradient spans the outline's vertical extent from paddingTop + radius to the
                // bottom minus radius; CLAMP holds the end colors beyond that span.
                topGradient = new LinearGradient(0, paddingTop + radius, 0, paddingTop + contentHeight - radius, topColorOff, bottomColorOff, Shader.TileMode.CLAMP);
            }
        }

        if(bottomGradient == null){
            if(topColorOn != bottomColorOn) {
                bottomGradient = new LinearGradient(0, paddingTop + radius, 0, paddingTop + contentHeight - radius, topColorOn, bottomColorOn, Shader.TileMode.CLAMP);
            }
        }


        // setColor does not clear the cached gradients, so a pair that has become equal drops its
        // gradient here and the flat color is used instead.
        if(topColorOff == bottomColorOff){
            topGradient = null;
        }

        if(topColorOn == bottomColorOn){
            bottomGradient = null;
        }

        // Off uses topGradient, or topColorOff as flat color, with bottomColorOff as border; On
        // swaps in bottomGradient, topColorOn and bottomColorOn.
        LinearGradient gradient = topGradient;
        int bottomColor = topColorOff;
        int borderColor = bottomColorOff;
        if(isButtonClicked()){
            gradient = bottomGradient;
            bottomColor = topColorOn;
            borderColor = bottomColorOn;
        }

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShader(gradient);
        if(gradient == null){
            fillPaint.setColor(bottomColor);
        }
        canvas.drawPath(strokePath, fillPaint);
        // Shader is removed so the border stroke below is drawn in the solid border color.
        fillPaint.setShader(null);


        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(borderColor);
        canvas.drawPath(strokePath, fillPaint);



        if(isButtonClicked()){
            textPaint.setColor(textColorOn);
        }
        else {
            textPaint.setColor(textColorOff);
        }

        Drawable drawable = null;
        // Each state shows only its own icon; if that state has none, no icon is drawn even when
        // the other state has one.
        if(iconOff != null && !isButtonClicked()){
            drawable = iconOff;
        }
        else if(iconOn != null && isButtonClicked()){
            drawable = iconOn;
        }

        // Without an icon the caption is centered vertically; with an icon this is replaced below.
        float baseLinePosition = paddingTop + contentHeight/2f + textHeight/2f;
        if(drawable != null){
            float drawableRatio = (float)drawable.getIntrinsicWidth() / (float)drawable.getIntrinsicHeight();

            float maxWidth = contentWidth - iconPadding*2;
            float maxHeight = contentHeight - iconPadding*2;
            if(!text.equals("")) {
                // With a caption the icon leaves room for three iconPadding gaps and the text
                // height.
                maxHeight = contentHeight - 3 * iconPadding - textHeight;
            }
            // Scales the icon to the full available width first and shrinks it to maxHeight if too
            // tall: a 100 by 80 content area, iconPadding 4, ratio 2 and textHeight 12 give
            // maxWidth 92, maxHeight 56 and an icon of 92 by 46.
            float drawableHeight = maxWidth / drawableRatio;
            float drawableWidth = maxWidth;

            if(drawableHeight > maxHeight){
                drawableHeight = maxHeight;
                drawableWidth = maxHeight * drawableRatio;
            }

            int drawableTop = (int)(paddingTop + (contentHeight - drawableHeight)/2f);

            if(!text.equals("")) {
                // One third of the vertical space left over after the icon and text goes above the
                // icon; in the example above, (80 - 46 - 12) / 3 truncates to 7.
                drawableTop = paddingTop + (int) ((contentHeight - drawableHeight - textHeight) / 3f);
            }

            int drawableBottom = (int)(drawableTop + drawableHeight);
            int drawableRight = (int)(paddingLeft + (contentWidth + drawableWidth)/2f);
            int drawableLeft = (int)(paddingLeft + (contentWidth - drawableWidth)/2f);
            drawable.setBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
            drawable.draw(canvas);

            // The caption sits iconPadding below the icon plus one text height; in the example
            // above the baseline lands at 7 + 46 + 4 + 12 = 69.
            baseLinePosition = drawableTop + drawableHeight + iconPadding + textHeight;

        }

        canvas.drawText(text, paddingLeft + (contentWidth/2f - textWidth/2f), baseLinePosition, textPaint);
    }

    public void setBottomColorOff(int bottomColor) {
        // Returns early on an unchanged color to avoid a redraw; otherwise topGradient is dropped
        // because the Off gradient ends in this color.
        if (bottomColorOff == bottomColor) return;

        this.bottomColorOff = bottomColor;
        topGradient = null;
        postInvalidate();
    }

    public void setColor(int newColor) {
        // Sets all four face colors to one value; returns early only if all four already match.
        if (topColorOff == newColor && bottomColorOff == newColor
                && topColorOn == newColor && bottomColorOn == newColor) return;

        topColorOff = newColor;
        bottomColorOff = newColor;
        topColorOn = newColor;
        bottomColorOn = newColor;
        // Gradients are not cleared here; onDraw drops any gradient whose two colors are equal.
        postInvalidate();
    }

    public void setIconOff(Drawable iconOff) {
        this.iconOff = iconOff;
        postInvalidate();
    }

    public void setIconOn(Drawable iconOn) {
        this.iconOn = iconOn;
        postInvalidate();
    }

    public void setText(String text) {
        this.text = text;
        // Metrics are refreshed before the redraw so the caption is centered with its new width;
        // the paths do not depend on the text.
        updateTextMetrics();
        postInvalidate();
    }

    public void setTopColorOff(int topColor) {
        if (topColorOff == topColor) return;

        this.topColorOff = topColor;
        // topGradient starts from topColorOff, so it must be rebuilt with the new color.
        topGradient = null;
        postInvalidate();
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setText(int stringResId) {
        setText(getResources().getString(stringResId));
    }
}
