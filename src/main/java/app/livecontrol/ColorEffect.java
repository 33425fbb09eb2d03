/*
 * Base for the live color effects. It holds the colors, a position, a flip flag and the controller
 * list that subclasses fill in applyEffect. It also owns a fixed table of the three singleton
 * effects, which EffectFactory looks up by index.
 */
package app.livecontrol;

import android.graphics.Point;

import java.util.ArrayList;

import app.channels.BaseController;
import app.effect.Effect;

public abstract class ColorEffect extends Effect {
    /**
     * Index order is the factory id: 0 is the channel fade effect, 1 is SweepEffect and 2 is
     * ChannelEffect.
     */
    private static final ColorEffect[] mEffects = {
            ChannelFadeEffect.ChannelFadeEffectAccess.getInstance(),
            SweepEffect.Companion.getInstance(),
            ChannelEffect.Companion.getInstance()
    };

    private int[] mColors = new int[0];

    private ArrayList<BaseController> mListControllers = new ArrayList<>();

    /**
     * Starts at 127 << 8 = 32512 on both axes.
     */
    private Point mPosition = new Point(127 << 8, 127 << 8);

    public static final EffectFactory factory = new EffectFactory();

    private boolean mFlipX;

    public ColorEffect() {
    }

    public final int[] getColors() {
        return mColors;
    }

    protected final ArrayList<BaseController> getControllers() {
        return mListControllers;
    }

    public final void setColors(int[] colors) {
        // Written under the lock inherited from Effect. The array is stored by reference, not
        // copied.
        synchronized (lock) {
            mColors = colors;
        }
    }

    public final Point getPosition() {
        return mPosition;
    }

    public final void setX(boolean x) {
        mFlipX = x;
        requestReset();
    }

    @Override
    public ArrayList<BaseController> getTargets() {
        // Returns a new list holding the same controllers, so callers can add or remove entries
        // without changing mListControllers.
        ArrayList<BaseController> targets = new ArrayList<>();
        targets.addAll(mListControllers);
        return targets;
    }

    public static final class EffectFactory  {

        public final ColorEffect getEffect(int id) {
            // Any id outside 0..length-1, negatives included, yields null rather than an
            // exception.
            if (id >= 0 && id < mEffects.length)
                return mEffects[id];
            else
                return null;
        }

        private EffectFactory() {

        }
    }

    public static final ColorEffect[] getEffects() { return mEffects; }
}
