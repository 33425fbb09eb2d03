/*
 * Holds one slice of the colour wheel: its colour, its selected flag and its index, plus the paths
 * and regions that ColorWheelView builds for drawing and hit testing on its first draw.
 */
package app.colorwheel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

public class ColorSelector {
    public RectF bounds;
    public int index;
    public Region hitRegion;
    public Path glowPath;
    public Path fillPath;
    public Region fillBounds;
    private boolean selected = false;
    private int color = Color.BLACK;
    private Context context;
    public ColorWheelView wheelView;

    public ColorSelector(Context context, int i, ColorWheelView colorWheelView) {
        this.wheelView = colorWheelView;
        this.context = context;
        this.bounds = new RectF();
        this.hitRegion = new Region();
        this.index = i;
    }

    public int getColor() {
        return this.color;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setColor(int i) {
        this.color = i;
    }

    /**
     * Changing the selection asks the owning wheel to redraw, which postInvalidate allows from any
     * thread, so the highlight follows the flag.
     */
    public void setSelected(boolean z) {
        this.selected = z;
        this.wheelView.postInvalidate();
    }
}
