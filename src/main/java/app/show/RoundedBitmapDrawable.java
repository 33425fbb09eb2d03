/*
 * Draws a bitmap inside a rounded rectangle that fills the drawable's bounds. The bitmap shader on
 * an anti-aliased paint supplies the pixels, and alpha and color filter changes go to that paint.
 */
package app.show;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {

    private final Paint paint;
    private final RectF bounds = new RectF();

    private final float cornerRadius;
    private final BitmapShader shader;

    public RoundedBitmapDrawable(Bitmap bitmap, float cornerRadius) {
        this.cornerRadius = cornerRadius;

        // REPEAT tiles the bitmap when the bounds are larger than it.
        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getOpacity() {
        // The cut-off corners let whatever is behind show through.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The rectangle is moved to the origin. Bounds (10, 20, 110, 70) give a drawn rectangle
        // (0, 0, 100, 50).
        this.bounds.set(0,0,bounds.width(), bounds.height());
    }
}
