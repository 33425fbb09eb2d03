/*
 * Holds one chosen colour as HSV and converts between that colour and positions on the linked
 * wheel. angleAt and distanceAt turn a touch point into hue degrees and a pixel distance from the
 * wheel centre. getXFromColor and getYFromColor turn the stored hue and saturation back into a
 * point. The wheel view must be linked with setColorWheelView before any of these are called.
 */
package app.colorwheel;

import android.content.Context;
import android.graphics.Color;

import widget.BaseSelectorView;

public class ColorSelectorView extends BaseSelectorView {
    private float[] hsv = new float[3];
    public ColorWheelView colorWheelView;

    public ColorSelectorView(Context context) {
        super(context);
    }

    /**
     * Measures from the centre of the wheel's padded content box and adds 180 degrees to atan2,
     * giving 0 to 360. A point right of centre gives 180, a point below gives 270, and the exact
     * centre returns 0.
     */
    public float angleAt(float f, float f2) {
        int width = (this.colorWheelView.getWidth() - this.colorWheelView.getPaddingLeft()) - this.colorWheelView.getPaddingRight();
        int height = (this.colorWheelView.getHeight() - this.colorWheelView.getPaddingTop()) - this.colorWheelView.getPaddingBottom();
        float dx = (f - (width / 2)) - this.colorWheelView.getPaddingLeft();
        float dy = (f2 - (height / 2)) - this.colorWheelView.getPaddingTop();
        if (dx == 0.0f && dy == 0.0f) {
            return 0.0f;
        }
        return (float) ((Math.atan2(dy, dx) + 3.141592653589793d) * 180.0d / 3.141592653589793d);
    }

    /**
     * Pixel distance from the same centre as angleAt; the caller clamps it and scales it to a
     * saturation.
     */
    public float distanceAt(float f, float f2) {
        int width = this.colorWheelView.getWidth() - this.colorWheelView.getPaddingLeft();
        int paddingRight = this.colorWheelView.getPaddingRight();
        int height = this.colorWheelView.getHeight() - this.colorWheelView.getPaddingTop();
        int paddingBottom = this.colorWheelView.getPaddingBottom();
        float dx = (f - ((width - paddingRight) / 2)) - this.colorWheelView.getPaddingLeft();
        float dy = (f2 - ((height - paddingBottom) / 2)) - this.colorWheelView.getPaddingTop();
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Rebuilt from the HSV array, so the result is always opaque.
     */
    public int getColor() {
        return Color.HSVToColor(this.hsv);
    }

    public ColorWheelView getColorWheelView() {
        return this.colorWheelView;
    }

    /**
     * Negating the radius undoes the 180-degree offset of angleAt: hue 180 with saturation 1 lands
     * one radius right of centre. The centre here is the measured width over two plus the left
     * padding.
     */
    public float getXFromColor() {
        float radius = -this.colorWheelView.getColorWheelRadius();
        float[] hsv = this.hsv;
        return ((float) (hsv[1] * radius * Math.cos((hsv[0] * 3.141592653589793d) / 180.0d))) + this.colorWheelView.getPaddingLeft() + (this.colorWheelView.getMeasuredWidth() / 2.0f);
    }

    public float getYFromColor() {
        float radius = -this.colorWheelView.getColorWheelRadius();
        float[] hsv = this.hsv;
        return ((float) (hsv[1] * radius * Math.sin((hsv[0] * 3.141592653589793d) / 180.0d))) + this.colorWheelView.getPaddingTop() + (this.colorWheelView.getMeasuredHeight() / 2.0f);
    }

    /**
     * Keeps hsv in step with the colour so that getColor and the position getters reflect it, then
     * requests a redraw.
     */
    public void setColor(int i) {
        this.color = i;
        Color.colorToHSV(i, this.hsv);
        invalidate();
    }

    public void setColorWheelView(ColorWheelView colorWheelView) {
        this.colorWheelView = colorWheelView;
    }
}
