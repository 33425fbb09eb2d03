/*
 * Holds one button's state and cached text metrics for a DASButtonGroup. Changing the checked
 * state or the label asks the group to redraw through postInvalidate, while setTextSize remeasures
 * the text but requests no redraw.
 */
package buttongroup;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.gartaro.djapp.design.components.dasButtonGroup.DASButtonGroup;

/**
 * One button of a DASButtonGroup: its index, checked state, label and icons, and the geometry and
 * touch area the group builds on its first draw.
 */
public class AutomoodSelection {

	private final DASButtonGroup group;
	private final int index;
	private boolean checked = false;
	public String label = "";
	public Drawable icon, selectedIcon;
	public Path path;
	public RectF bounds;
	public Region clipRegion, touchRegion;
	public TextPaint textPaint;
	public float textWidth, textHeight;


	/**
	 * label starts as "", so calling setTextSize before setLabel gives a textWidth of 0.
	 */
	public AutomoodSelection(DASButtonGroup group, int index) {
		textPaint = new TextPaint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.LEFT);
		this.group = group;
		this.index = index;
		bounds = new RectF();
		touchRegion = new Region();
	}


	public int getIndex() {
		return index;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setActive(boolean checked) {
		this.checked = checked;
		// postInvalidate queues a redraw and may be called from a thread other than the UI thread.
		group.postInvalidate();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		// The width uses the current text size, so it has to be measured again whenever the size
		// changes.
		textWidth = textPaint.measureText(label);
		group.postInvalidate();
	}

	public void setTextSize(float size) {
		textPaint.setTextSize(size);
		textWidth = textPaint.measureText(label);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// top is negative above the baseline, so top -30 and bottom 8 give a height of 22.
		textHeight = -metrics.top - metrics.bottom;
	}
}
