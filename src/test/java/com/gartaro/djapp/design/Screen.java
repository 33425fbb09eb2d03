package com.gartaro.djapp.design;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gartaro.mydmxgo.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Test helper: one of the app's layouts inflated and laid out as a screen shows it, drawn and touched. */
public final class Screen {
    private final View root;
    private final int width, height;
    private static long downTime;

    public Screen(int layout, int width, int height) {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        this.root = LayoutInflater.from(context).inflate(layout, null);
        // Attached to a window, as on a screen: clicks and posted work run.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout window = new FrameLayout(activity);
        window.addView(root, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(window);
        this.width = width;
        this.height = height;
        layout();
    }

    /** The control of that id, made visible (some start hidden) and laid out. */
    @SuppressWarnings("unchecked")
    public <T extends View> T show(int id) {
        View view = root.findViewById(id);
        view.setVisibility(View.VISIBLE);
        layout();
        return (T) view;
    }

    /** Measures and lays out every view again, as after a requestLayout of each. */
    public void layout() {
        force(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void force(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) force(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The control's picture (its own drawing, no parent background). */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** True when the control painted nothing. */
    public static boolean blank(Bitmap picture) {
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (picture.getPixel(x, y) != 0) return false;
            }
        }
        return true;
    }

    /** Sends one touch event at view coordinates; a DOWN starts a new gesture. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        elapse(20);
    }

    /** A press-drag-release from one point to another in steps. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Lets time pass on the main looper (gesture timeouts, posted redraws). */
    public static void elapse(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A point well inside a region (its bounds' centre when inside, else the first inner point found). */
    public static Point inside(Region region) {
        Rect b = region.getBounds();
        if (region.contains(b.centerX(), b.centerY())) return new Point(b.centerX(), b.centerY());
        for (int y = b.top; y < b.bottom; y++) {
            for (int x = b.left; x < b.right; x++) {
                if (region.contains(x, y) && region.contains(x - 2, y) && region.contains(x + 2, y)
                        && region.contains(x, y - 2) && region.contains(x, y + 2)) return new Point(x, y);
            }
        }
        throw new AssertionError("empty region");
    }
}
