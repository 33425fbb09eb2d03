package widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A round, draggable selector: a disc filled with {@link #color}, an outer shadow of shadowRadius and
 * an optional cursor drawable on top. Its parent sizes and places it through its LayoutParams
 * (DASColorWheel, DASPanTiltGrid).
 */
public class BaseSelectorView extends View {
    protected int color = Color.WHITE;
    private float shadowRadius = 0;
    private BlurMaskFilter shadowFilter;
    private Drawable cursor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseSelectorView(Context context) {
        super(context);
        // BlurMaskFilter is only drawn in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public int getColor() {
        return this.color;
    }

    public void setShadowRadius(float radius) {
        this.shadowRadius = radius;
        this.shadowFilter = radius > 0 ? new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER) : null;
        invalidate();
    }

    public void setCursor(Drawable cursor) {
        this.cursor = cursor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        // The shadow needs room inside the view, so the disc shrinks by its radius.
        float radius = Math.min(getWidth(), getHeight()) / 2.0f - this.shadowRadius;
        if (radius <= 0) {
            return;
        }
        if (this.shadowFilter != null) {
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(Color.BLACK);
            this.paint.setMaskFilter(this.shadowFilter);
            canvas.drawCircle(cx, cy, radius, this.paint);
            this.paint.setMaskFilter(null);
        }
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.color);
        canvas.drawCircle(cx, cy, radius, this.paint);
        // A thin dark outline keeps light colours visible on the light wheel centre.
        float stroke = Math.max(1.0f, radius / 10.0f);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(stroke);
        this.paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, radius - stroke / 2.0f, this.paint);
        if (this.cursor != null) {
            int r = (int) radius;
            this.cursor.setBounds((int) cx - r, (int) cy - r, (int) cx + r, (int) cy + r);
            this.cursor.draw(canvas);
        }
    }
}
