/*
 * Holds shared animation time interpolators, one instance per easing curve, plus a helper that
 * blends two floats by a fraction.
 */
package animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public abstract class Interpolators {
   public static final TimeInterpolator LINEAR = new LinearInterpolator();
   public static final TimeInterpolator DECELERATE = new DecelerateInterpolator();
   public static final TimeInterpolator EASE_IN_OUT = new FastOutSlowInInterpolator();
   public static final TimeInterpolator EASE_IN = new FastOutLinearInInterpolator();
   public static final TimeInterpolator EASE_OUT = new LinearOutSlowInInterpolator();

   // Linear interpolation between start and end.
   public static float interpolate(float start, float end, float fraction) {
      // The fraction is not clamped: start 10, end 20 and fraction 0.25 give 12.5, while fraction
      // 1.5 gives 25, past end.
      return start + (end - start) * fraction;
   }
}
