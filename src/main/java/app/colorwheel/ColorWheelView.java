/*
 * Draws a ring of fixed colour slices around a hue and saturation disc and turns touches into
 * colour choices for the owning colour wheel. Geometry is built lazily on the first draw: a hue
 * bitmap, one ring slice path and one rounded highlight path. These paths are copied into each
 * selector and rotated one slice further per copy. Touch handling tests slice hit regions first,
 * then visible selector views, then the disc, where a new selector is created and dragged. The
 * owning wheel must be set with setColorWheel before any touch arrives.
 */
package app.colorwheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.gartaro.djapp.design.components.dasColorWheel.DASColorWheel;

import app.device.StyleableIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class ColorWheelView extends View {
    /**
     * Raw list of ColorSelector, one per colorArray entry; its size sets the slice count used by
     * every path built in onDraw.
     */
    private ArrayList selectorList;
    private int[] colorArray;
    private int colorWheelColorBorder;
    private float colorWheelBorderWidth;
    private float selectorBorderWidth;
    private float paddingSelector;
    private float paddingWheel;
    /**
     * Radius in pixels of the hue disc. It stays zero until setColorWheelRadius is called, and the
     * lazy geometry in onDraw keeps whatever value it had on the first draw.
     */
    private float colorWheelRadius;
    private float shadowRadius;
    private float heightSelector;
    private Matrix matrix;
    private Paint paint;
    private RectF centerRect;
    private Region centerRegion;
    private RectF selectorRect;
    private RectF outerRect;
    private RectF innerRect;
    private Path ringPath;
    private Path wedgePath;
    private Region centerBounds;
    private Path centerPath;
    private BlurMaskFilter shadowFilter;
    private Bitmap shadowBitmap;
    private DASColorWheel colorWheel;
    /**
     * Slice hit by the current gesture's down event; cleared on up or cancel.
     */
    private ColorSelector touchedSelector;
    /**
     * Selector view moved by the current gesture, or null when the gesture began on a slice or
     * outside the disc.
     */
    private ColorSelectorView activeSelectorView;
    /**
     * True while the active selector is dragged far enough out to be removed on release.
     */
    private boolean dragging;
    /**
     * Hue in degrees, saturation as a 0 to 1 fraction, and value of the last touch; a new selector
     * starts with this colour before the touch point is read.
     */
    float[] touchHsv;

    public ColorWheelView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Default slice colours, one selector each; their count fixes the slice angle, so six
        // entries give 60-degree slices.
        this.colorArray = new int[]{-65536, -16711936, -16776961, -16711681, -65281, -256};
        this.colorWheelColorBorder = -12303292;
        this.shadowRadius = 10.0f;
        this.colorWheelBorderWidth = 4.0f;
        this.selectorBorderWidth = 3.0f;
        this.paddingSelector = 4.0f;
        this.heightSelector = 0.0f;
        this.paddingWheel = 0.0f;
        this.touchedSelector = null;
        this.activeSelectorView = null;
        this.touchHsv = new float[]{0.0f, 0.0f, 0.0f};
        // Runs after the defaults above are set, since initialize scales them from dp and builds
        // one selector per colorArray entry.
        this.initialize(attributeSet, defStyleAttr);
    }

    /**
     * Renders the hue disc into a square ARGB bitmap twice the radius wide, with hue turning
     * around the centre and fading to white toward the middle. Returns null when the radius is
     * below one pixel.
     */
    private static Bitmap createHueBitmap(float radius, Paint paint) {
        // The cast binds to radius before the multiplication, so a radius of 100.7 gives 100 * 2 =
        // 200 pixels.
        int size = (int) radius * 2;
        if (size <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        int[] colors = new int[13];
        float[] hsv = new float[3];
        hsv[0] = 0.0F;
        hsv[1] = 1.0F;
        hsv[2] = 1.0F;
        float[] hues = new float[13];
        for (int step = 0; step < 13; ++step) {
            // Thirteen stops 30 degrees apart start at hue 180: step 0 is 180, step 6 is 0, and
            // step 12 wraps back to 180. The sweep starts on the positive x axis and turns
            // clockwise, so hue 180 sits at the right edge and 270 at the bottom, matching
            // angleAt.
            hsv[0] = (180 + step * 30) % 360;
            hues[step] = hsv[0];
            colors[step] = Color.HSVToColor(hsv);
        }
        // Makes the last stop equal the first so the sweep has no seam where it closes.
        colors[12] = colors[0];
        Shader sweepGradient = new SweepGradient((float) size / 2, (float) size / 2, colors, (float[]) null);
        // Fades from opaque white at the center to transparent white at the rim
        Shader radialGradient = new RadialGradient((float) size / 2, (float) size / 2, radius, -1, 16777215, Shader.TileMode.CLAMP);
        // SRC_OVER lays the white radial fade over the hue sweep, so the disc centre is white and
        // the rim is fully saturated.
        Shader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
        paint.setShader(composeShader);
        new Canvas(bitmap).drawCircle((float) size / 2, (float) size / 2, radius, paint);
        // Clears the shader because the same paint is reused for the border, slices and glows in
        // onDraw.
        paint.setShader(null);
        return bitmap;
    }

    private void initialize(AttributeSet attributeSet, int defStyleAttr) {
        // Unit 1 is dp, so these defaults are scaled to pixels by screen density before any
        // attribute is read.
        this.paddingSelector = TypedValue.applyDimension(1, this.paddingSelector, this.getResources().getDisplayMetrics());
        this.colorWheelBorderWidth = TypedValue.applyDimension(1, this.colorWheelBorderWidth, this.getResources().getDisplayMetrics());
        this.selectorBorderWidth = TypedValue.applyDimension(1, this.selectorBorderWidth, this.getResources().getDisplayMetrics());
        this.shadowRadius = TypedValue.applyDimension(1, this.shadowRadius, this.getResources().getDisplayMetrics());
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attributeSet, StyleableIds.colorWheelAttributes, defStyleAttr, 0);
        // Attribute index 6 replaces the shadow radius and index 0 the border colour; a value
        // found there replaces the scaled default.
        this.shadowRadius = typedArray.getDimension(6, this.shadowRadius);
        this.colorWheelColorBorder = typedArray.getColor(0, this.colorWheelColorBorder);
        this.isInEditMode();
        typedArray.recycle();
        // Draws this view through a software layer, which the BlurMaskFilter highlight relies on.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Without a positive shadow radius, or in the layout editor, no filter is made, and onDraw
        // then skips the selection highlight entirely.
        if ((double) this.shadowRadius > 0.0D && !this.isInEditMode()) {
            this.shadowFilter = new BlurMaskFilter(this.shadowRadius, BlurMaskFilter.Blur.OUTER);
        }
        this.selectorList = new ArrayList();
        // Each selector's index is its position in colorArray and its colour is that entry.
        for (int index = 0; index < this.colorArray.length; ++index) {
            ColorSelector selector = new ColorSelector(this.getContext(), index, this);
            selector.setColor(this.colorArray[index]);
            this.selectorList.add(selector);
        }
        this.matrix = new Matrix();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.centerRect = new RectF();
        this.centerRegion = new Region();
        this.selectorRect = new RectF();
    }

    /**
     * Appends a colour and a matching selector unless the colour is already in colorArray, in
     * which case nothing changes. The slice paths cached in onDraw are not rebuilt here, so the
     * slice angle stays the one derived from the count at the first draw.
     */
    public void addColor(int color) {
        for (int i = 0; i < this.colorArray.length; ++i) {
            if (this.colorArray[i] == color) {
                return;
            }
        }
        // Grows the array by one, so the new selector's index equals the old length.
        this.colorArray = Arrays.copyOf(this.colorArray, this.colorArray.length + 1);
        this.colorArray[this.colorArray.length - 1] = color;
        ColorSelector selector = new ColorSelector(this.getContext(), this.colorArray.length - 1, this);
        selector.setColor(color);
        this.selectorList.add(selector);
    }

    /**
     * Returns the first selector in list order with exactly this colour that is not yet selected.
     * It returns null when every match is selected or none exists. With duplicate colours, a later
     * match is reached once the earlier ones are selected.
     */
    public ColorSelector findSelector(int color) {
        ColorSelector selector;
        for (Iterator iterator = selectorList.iterator(); iterator.hasNext(); ) {
            selector = (ColorSelector) iterator.next();
            if ((selector.getColor() == color) && (!selector.isSelected())) {
                return selector;
            }
        }
        selector = null;
        return selector;
    }

    /**
     * Returns the live array, not a copy.
     */
    public int[] getColorArray() {
        return this.colorArray;
    }

    public float getColorWheelBorderWidth() {
        return this.colorWheelBorderWidth;
    }

    public int getColorWheelColorBorder() {
        return this.colorWheelColorBorder;
    }

    public float getColorWheelRadius() {
        return this.colorWheelRadius;
    }

    public float getHeightSelector() {
        return this.heightSelector;
    }

    public float getPaddingSelector() {
        return this.paddingSelector;
    }

    public float getPaddingWheel() {
        return this.paddingWheel;
    }

    public float getSelectorBorderWidth() {
        return this.selectorBorderWidth;
    }

    /**
     * Returns the live list, whose order decides which slice each selector gets.
     */
    public ArrayList<ColorSelector> getSelectorList() {
        return this.selectorList;
    }

    public float getShadowRadius() {
        return this.shadowRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = this.getPaddingLeft();
        int paddingTop = this.getPaddingTop();
        int paddingRight = this.getPaddingRight();
        int paddingBottom = this.getPaddingBottom();
        // Content size inside the padding; the centre is its midpoint, rounded down by the integer
        // halves below.
        int width = this.getWidth() - paddingLeft - paddingRight;
        int height = this.getHeight() - paddingTop - paddingBottom;
        // Built only once. While the radius is still zero the helper returns null and the next
        // draw tries again, but a later radius change does not rebuild the bitmap.
        if (this.shadowBitmap == null) {
            this.shadowBitmap = createHueBitmap(this.colorWheelRadius, this.paint);
        }
        int halfWidth = width / 2;
        float centerX = paddingLeft + halfWidth;
        int halfHeight = height / 2;
        float centerY = paddingTop + halfHeight;
        // The outer slice edge sits shadowRadius inside the content box so the blurred highlight
        // has room; like the other cached geometry, it keeps the size of the first draw.
        if (this.outerRect == null) {
            this.outerRect = new RectF(this.getPaddingLeft() + this.shadowRadius, this.getPaddingTop() + this.shadowRadius, this.getPaddingLeft() + width - this.shadowRadius, this.getPaddingTop() + height - this.shadowRadius);
        }
        if (this.innerRect == null) {
            // The inner edge is heightSelector further in; with its default of 0, both rectangles
            // coincide and the ring has no thickness.
            this.innerRect = new RectF(this.getPaddingLeft() + this.shadowRadius + this.heightSelector, this.getPaddingTop() + this.shadowRadius + this.heightSelector,
                    this.getPaddingLeft() + width - this.shadowRadius - this.heightSelector, this.getPaddingTop() + height - this.shadowRadius - this.heightSelector);
        }
        if (this.ringPath == null) {
            this.ringPath = new Path();
            // Traces the outer arc backward from the slice angle to 0, then the inner arc forward
            // from 0, and closes, giving one annular slice that starts at the positive x axis.
            // Integer division means 7 selectors give 51-degree slices.
            this.ringPath.arcTo(this.outerRect, (float) (360 / this.selectorList.size()), (float) (-360 / this.selectorList.size()), true);
            this.ringPath.arcTo(this.innerRect, 0.0F, 360 / this.selectorList.size(), false);
            this.ringPath.close();
        }
        if (this.wedgePath == null) {
            PointF outerStart = new PointF();
            PointF outerArcEnd = new PointF();
            PointF outerArcStart = new PointF();
            PointF outerEnd = new PointF();
            PointF innerStart = new PointF();
            PointF innerArcStart = new PointF();
            PointF innerArcEnd = new PointF();
            PointF innerEnd = new PointF();
            PointF innerStartControl = new PointF();
            PointF innerEndControl = new PointF();
            PointF outerEndControl = new PointF();
            PointF outerStartControl = new PointF();
            // Same integer slice angle as the ring, for example 60 degrees for six selectors.
            float sliceAngle = 360 / this.selectorList.size();
            double sliceRadians = Math.toRadians(sliceAngle);
            // Corners of the highlight outline are rounded off over 5 pixels
            double cornerOffset = 5.0F;
            // Converts the 5-pixel corner length into an angle at this radius; at 100 pixels,
            // atan2(5, 100) is about 2.9 degrees, trimmed from each end of the inner arc.
            double innerCornerRadians = Math.atan2(cornerOffset, this.colorWheelRadius + this.paddingWheel + this.colorWheelBorderWidth);
            float innerCornerAngle = (float) Math.toDegrees(innerCornerRadians);
            // The outer corner angle uses the outer edge radius, which is half the width less
            // shadowRadius.
            double outerCornerRadians = Math.atan2(cornerOffset, halfWidth - this.shadowRadius);
            float outerCornerAngle = (float) Math.toDegrees(outerCornerRadians);
            // Starts 5 pixels outward from the inner edge, on the slice's leading edge at 0
            // degrees.
            innerStart.set(this.getPaddingLeft() + width - this.shadowRadius - this.heightSelector + 5.0F, this.getPaddingTop() + halfHeight);
            float halfWidthF = halfWidth;
            float radius = halfWidthF - this.shadowRadius - this.heightSelector;
            // Each point is placed on a circle as dy = r sin a and dx = sqrt(r*r - dy*dy); dx is
            // always positive, so points fall right of the centre.
            float dy = (float) (radius * Math.sin(innerCornerRadians));
            float dx = (float) Math.sqrt(radius * radius - dy * dy);
            innerArcStart.set(this.getPaddingLeft() + halfWidth + dx, this.getPaddingTop() + halfHeight + dy);
            radius = halfWidthF - this.shadowRadius - this.heightSelector;
            dy = (float) (radius * Math.sin(sliceRadians - innerCornerRadians));
            dx = (float) Math.sqrt(radius * radius - dy * dy);
            innerArcEnd.set(this.getPaddingLeft() + halfWidth + dx, this.getPaddingTop() + halfHeight + dy);
            radius = halfWidthF - this.shadowRadius - this.heightSelector + 5.0F;
            dy = (float) (radius * Math.sin(sliceRadians));
            dx = (float) Math.sqrt(radius * radius - dy * dy);
            // innerEnd and outerEnd mirror innerStart and outerStart on the trailing edge, 5
            // pixels in from each arc.
            innerEnd.set(this.getPaddingLeft() + halfWidth + dx, this.getPaddingTop() + halfHeight + dy);
            outerStart.set(this.getPaddingLeft() + width - this.shadowRadius - 5.0F, this.getPaddingTop() + halfHeight);
            radius = halfWidthF - this.shadowRadius;
            dy = (float) (radius * Math.sin(outerCornerRadians));
            dx = (float) Math.sqrt(radius * radius - dy * dy);
            outerArcEnd.set(this.getPaddingLeft() + halfWidth + dx, this.getPaddingTop() + halfHeight + dy);
            radius = halfWidthF - this.shadowRadius;
            dy = (float) (radius * Math.sin(sliceRadians - outerCornerRadians));
            dx = (float) Math.sqrt(radius * radius - dy * dy);
            outerArcStart.set(this.getPaddingLeft() + halfWidth + dx, this.getPaddingTop() + halfHeight + dy);
            radius = halfWidthF - this.shadowRadius - 5.0F;
            dy = (float) (radius * Math.sin(sliceRadians));
            dx = (float) Math.sqrt(radius * radius - dy * dy);
            outerEnd.set(this.getPaddingLeft() + halfWidth + dx, this.getPaddingTop() + halfHeight + dy);
            // Control points are the sharp corners themselves, so each quadTo bends the outline
            // around a corner instead of through it.
            innerStartControl.set(innerStart.x - 5.0F, innerStart.y);
            radius = halfWidthF - this.shadowRadius - this.heightSelector;
            dy = (float) (radius * Math.sin(sliceRadians));
            dx = (float) Math.sqrt(radius * radius - dy * dy);
            innerEndControl.set(this.getPaddingLeft() + halfWidth + dx, this.getPaddingTop() + halfHeight + dy);
            radius = halfWidthF - this.shadowRadius;
            dy = (float) (radius * Math.sin(sliceRadians));
            dx = (float) Math.sqrt(radius * radius - dy * dy);
            outerEndControl.set(this.getPaddingLeft() + halfWidth + dx, this.getPaddingTop() + halfHeight + dy);
            outerStartControl.set(outerStart.x + 5.0F, outerStart.y);
            this.wedgePath = new Path();
            // Walks the outline: inward along the leading edge, round the inner corner, along the
            // inner arc, round the next corner, outward along the trailing edge, round, back along
            // the outer arc, and round into the start.
            this.wedgePath.moveTo(outerStart.x, outerStart.y);
            this.wedgePath.lineTo(innerStart.x, innerStart.y);
            this.wedgePath.quadTo(innerStartControl.x, innerStartControl.y, innerArcStart.x, innerArcStart.y);
            this.wedgePath.arcTo(this.innerRect, innerCornerAngle, sliceAngle - innerCornerAngle * 2.0F, false);
            this.wedgePath.quadTo(innerEndControl.x, innerEndControl.y, innerEnd.x, innerEnd.y);
            this.wedgePath.lineTo(outerEnd.x, outerEnd.y);
            this.wedgePath.quadTo(outerEndControl.x, outerEndControl.y, outerArcStart.x, outerArcStart.y);
            this.wedgePath.arcTo(this.outerRect, sliceAngle - outerCornerAngle, -sliceAngle + outerCornerAngle * 2.0F, false);
            this.wedgePath.quadTo(outerStartControl.x, outerStartControl.y, outerStart.x, outerStart.y);
            this.wedgePath.close();
        }
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.colorWheelBorderWidth);
        this.paint.setColor(this.colorWheelColorBorder);
        // The border ring is stroked just outside the disc radius, then the bitmap is drawn over
        // the centre.
        canvas.drawCircle(centerX, centerY, this.colorWheelRadius + this.colorWheelBorderWidth, this.paint);
        if (this.shadowBitmap != null) {
            canvas.drawBitmap(this.shadowBitmap, centerX - this.colorWheelRadius, centerY - this.colorWheelRadius, (Paint) null);
        }

        if (this.centerPath == null) {
            this.centerPath = new Path();
            // The touch disc is the hue disc widened by paddingWheel.
            this.centerPath.addCircle(centerX, centerY, this.colorWheelRadius + this.paddingWheel, Path.Direction.CW);
            this.centerPath.close();
        }

        if (this.centerBounds == null) {
            this.centerPath.computeBounds(this.centerRect, true);
            this.centerBounds = new Region((int) this.centerRect.left, (int) this.centerRect.top, (int) this.centerRect.right, (int) this.centerRect.bottom);
            // centerRegion is the disc area that onTouchEvent tests to decide whether a touch may
            // create a selector.
            this.centerRegion.setPath(this.centerPath, this.centerBounds);
        }

        // Each selector takes a copy of the shared paths, which are then rotated to the next slice
        this.matrix.setRotate(360.0F / this.selectorList.size(), centerX, centerY);
        for (Object obj : this.selectorList) {
            ColorSelector selector = (ColorSelector) obj;
            // Only selectors without a path take a copy. The shared path therefore advances one
            // slice per newly set-up selector, and the selector at list position i gets slice i;
            // with six selectors each step is 60 degrees.
            if (selector.fillPath == null) {
                selector.fillPath = new Path(this.ringPath);
                this.ringPath.transform(this.matrix);
            }
            if (selector.fillBounds == null) {
                selector.fillPath.computeBounds(selector.bounds, true);
                selector.fillBounds = new Region((int) selector.bounds.left, (int) selector.bounds.top, (int) selector.bounds.right, (int) selector.bounds.bottom);
                // The hit region is the slice shape clipped to its truncated bounding box; it is
                // what the down event tests.
                selector.hitRegion.setPath(selector.fillPath, selector.fillBounds);
            }
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(selector.getColor());
            canvas.drawPath(selector.fillPath, this.paint);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(Color.BLACK);
            this.paint.setStrokeWidth(this.paddingSelector / 2.0F);
            // Each slice is filled with its colour, then outlined in black at half the selector
            // padding.
            canvas.drawPath(selector.fillPath, this.paint);
            if (selector.glowPath == null) {
                selector.glowPath = new Path(this.wedgePath);
                this.wedgePath.transform(this.matrix);
            }
        }
        // A second pass, so highlights of selected slices are drawn over every neighbouring fill
        // rather than under later ones.
        for (Object obj : this.selectorList) {
            ColorSelector selector = (ColorSelector) obj;
            // The highlight is a black fill blurred outward, giving a shadow outside the outline,
            // followed by a white stroke of selectorBorderWidth.
            if (selector.isSelected() && this.shadowFilter != null) {
                this.paint.setColor(Color.BLACK);
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setMaskFilter(this.shadowFilter);
                canvas.drawPath(selector.glowPath, this.paint);
                // The mask filter is removed before the stroke, so the white outline stays sharp
                // and later draws are not blurred.
                this.paint.setMaskFilter(null);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth(this.selectorBorderWidth);
                this.paint.setColor(-1);
                canvas.drawPath(selector.glowPath, this.paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On down, slices are tested first, then existing selector views, then the disc; the first
        // match ends the search.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.dragging = false;

            for (Object obj : this.selectorList) {
                ColorSelector selector = (ColorSelector) obj;
                if (selector.hitRegion.contains((int) event.getX(), (int) event.getY())) {
                    this.touchedSelector = selector;
                    // Toggling goes through the owning wheel, which must be set. A slice touch
                    // never starts a drag, because activeSelectorView stays null.
                    this.colorWheel.toggleStaticSelector(selector, selector.getColor(), true);
                    return true;
                }
            }

            for (ColorSelectorView selectorView : this.colorWheel.getMapSelectedRGBColor()) {
                if (selectorView.getVisibility() == View.VISIBLE) {
                    // The view's bounds are rebuilt from its position and size; touch coordinates
                    // are truncated to ints before the test.
                    this.selectorRect.set(selectorView.getX(),
                            selectorView.getY(),
                            selectorView.getX() + (float) selectorView.getWidth(),
                            selectorView.getY() + (float) selectorView.getHeight());

                    if (this.selectorRect.contains((int) event.getX(), (int) event.getY())) {
                        // A touch on an existing selector makes it the one moved by later move
                        // events.
                        this.activeSelectorView = selectorView;
                        return true;
                    }
                }
            }

            // Only a touch on the hue disc creates one.
            if (!this.centerRegion.contains((int) event.getX(), (int) event.getY())) {
                // Touches outside the disc are still consumed but change nothing.
                return true;
            }

            // The new selector starts with the last touch colour and is then moved to the colour
            // under the finger. A null return leaves the gesture with no active selector.
            this.activeSelectorView = this.colorWheel.addRgbSelector(Color.HSVToColor(this.touchHsv));
            if (this.activeSelectorView != null) {
                this.touchHsv[0] = this.activeSelectorView.angleAt(event.getX(), event.getY());
                this.touchHsv[1] = this.activeSelectorView.distanceAt(event.getX(), event.getY());
                this.touchHsv[2] = 1.0F;
                // Saturation is the distance clamped to the radius and divided by it: with radius
                // 200, a touch 100 pixels out gives 0.5 and one 250 pixels out gives 1.0. Value is
                // fixed at 1.
                if (this.touchHsv[1] > this.colorWheelRadius) {
                    this.touchHsv[1] = this.colorWheelRadius;
                }
                float[] hsv = this.touchHsv;
                hsv[1] /= this.colorWheelRadius;
                this.colorWheel.updateRgbSelector(this.activeSelectorView, Color.HSVToColor(this.touchHsv));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (this.activeSelectorView != null) {
                this.touchHsv[0] = this.activeSelectorView.angleAt(event.getX(), event.getY());
                this.touchHsv[1] = this.activeSelectorView.distanceAt(event.getX(), event.getY());
                this.touchHsv[2] = 1.0F;
                // Dragging beyond half the owning wheel's width marks the selector for removal,
                // but only while more colours are selected than the wheel's minimum. The faded
                // alpha shows this state.
                if (this.touchHsv[1] > (float) (this.colorWheel.getWidth() / 2) && this.colorWheel.getSelectedRGBColor().length > this.colorWheel.getMinDynamicColor()) {
                    this.activeSelectorView.setAlpha(0.3F);
                    this.dragging = true;
                } else {
                    this.activeSelectorView.setAlpha(1.0F);
                    this.dragging = false;
                }

                // A disabled selector is always shown faded, whether or not it is marked for
                // removal.
                if (!this.activeSelectorView.isEnabled()) {
                    this.activeSelectorView.setAlpha(0.3F);
                }

                if (this.touchHsv[1] > this.colorWheelRadius) {
                    this.touchHsv[1] = this.colorWheelRadius;
                }

                float[] hsv = this.touchHsv;
                hsv[1] /= this.colorWheelRadius;

                Log.v("DEBUG_DJ_APP", "Angle : " + this.touchHsv[0] + ", Distance : " + this.touchHsv[1]);
                this.colorWheel.updateRgbSelector(this.activeSelectorView, Color.HSVToColor(this.touchHsv));
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Only a selector still marked as dragged out at release is removed; releasing back
            // inside keeps it.
            if (this.activeSelectorView != null && this.dragging) {
                this.colorWheel.removeRgbSelector(this.activeSelectorView);
            }
            this.activeSelectorView = null;
            this.touchedSelector = null;
        }
        // Every event is consumed, so this view keeps receiving the rest of the gesture.
        return true;
    }

    public void setColorArray(int[] colors) {
        this.colorArray = colors;
    }

    public void setColorWheel(DASColorWheel wheel) {
        this.colorWheel = wheel;
    }

    public void setColorWheelBorderWidth(float width) {
        this.colorWheelBorderWidth = width;
    }

    public void setColorWheelColorBorder(int color) {
        this.colorWheelColorBorder = color;
    }

    /**
     * Must be set before the first draw, since the hue bitmap and disc region are built from it
     * only once.
     */
    public void setColorWheelRadius(float radius) {
        this.colorWheelRadius = radius;
    }

    public void setHeightSelector(float height) {
        this.heightSelector = height;
    }

    public void setPaddingSelector(float padding) {
        this.paddingSelector = padding;
    }

    public void setPaddingWheel(float padding) {
        this.paddingWheel = padding;
    }

    public void setSelectorBorderWidth(float width) {
        this.selectorBorderWidth = width;
    }

    public void setSelectorList(ArrayList<ColorSelector> list) {
        this.selectorList = list;
    }

    public void setShadowRadius(float radius) {
        this.shadowRadius = radius;
    }
}
