/*
 * Holds the state of one item drawn on a DASControlWheel: its geometry (path, bounds, hit and clip
 * regions), icons, label and text paint, plus pressed, enabled and z-order flags. setTextSize
 * re-measures the label, so it has to be called again after the label changes. Disabling an item
 * drops the alpha of its text and icons from 255 to 51, and setPressed asks the wheel to redraw.
 */
package app.design.wheel;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.gartaro.djapp.design.components.dasControlWheel.DASControlWheel;

public class WheelItem {

	private int index, zOrder;
	private boolean pressed = false, enabled = true;
	public Path path;
	public RectF bounds;
	public Region hitRegion, clipRegion;
	public Drawable normalIcon, disabledIcon;
	public Shader shader;
	public DASControlWheel wheel;
	public String label = "";
	public float textWidth, textHeight;
	private int alpha = 255;

	public TextPaint textPaint = null;


	public WheelItem(int index, DASControlWheel wheel) {
		textPaint = new TextPaint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.LEFT);
		this.wheel = wheel;
		bounds = new RectF();
		clipRegion = new Region();
		this.index = index;
	}


	public int getIndex() {
		return index;
	}

	public int getZOrder() {
		return zOrder;
	}

	public String getLabel() {
		return label;
	}


	public void setTextSize(float size) {
		textPaint.setTextSize(size);
		textWidth = textPaint.measureText(label);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// Font metrics put top above the baseline as a negative value and bottom below it as a
		// positive one. For example, top -20 and bottom 5 give 20 - 5 = 15.
		textHeight = -metrics.top - metrics.bottom;
	}


	public void setPressed(boolean pressed) {
		this.pressed = pressed;
		wheel.postInvalidate();
	}


	public boolean isPressed() {
		return pressed;
	}


	public boolean isEnabled() {
		return enabled;
	}


	public void setColor(int c) {
		textPaint.setColor(c);
		// Reapplies the stored alpha because setColor replaces the paint's alpha with the color's
		// own alpha.
		textPaint.setAlpha(alpha);
	}


	public void setEnabled(boolean enabled) {
		this.enabled = enabled;

		alpha = 255;
		if(!enabled) alpha = 51;

		if(textPaint != null) textPaint.setAlpha(alpha);
		// mutate() keeps the alpha change from reaching other drawables that share the same
		// constant state.
		if(normalIcon != null) normalIcon.mutate().setAlpha(alpha);
		if(disabledIcon != null) disabledIcon.mutate().setAlpha(alpha);
	}


	public void setZOrder(int zOrder) {
		this.zOrder = zOrder;

	}
}
