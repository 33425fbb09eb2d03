package effect.pantilt;

import android.graphics.Point;

import app.calibration.Calibration;
import app.channels.PanTiltEffect;
import signal.SpreadSignal;

/**
 * Sweeps every pan/tilt and roller controller from side to side and back once per cycle, around
 * each fixture's mapped screen point, at the height of that point. Each head runs the phase step
 * behind the one before it, and the heads fan out sideways by the spread.
 */
public final class SweepEffect extends Effect {
    public static final Companion Companion = new Companion();
    private static SweepEffect instance = new SweepEffect();

    public static final class Companion {
        private Companion() {
        }

        public final SweepEffect getInstance() {
            return SweepEffect.getInstance();
        }
    }

    public SweepEffect() {
        setSignal(new SpreadSignal(this));
        setFadeIn(0.0F);
        setFadeOut(0.5F);
        getSignal().setWidth(1.0F);
        getSignal().setCenter(0.5F);
        seekTo((float) Effect.companion.interpolateLog(getMinPosition() + (getMaxPosition() - getMinPosition()) * 0.5F, getMinPosition(), getMaxPosition()));
    }

    public static final SweepEffect getInstance() {
        return instance;
    }

    @Override
    protected void updateControllers(long time, boolean publish) {
        int size = getControllers().size();
        // A spread of 0.5 keeps the heads together; 0 and 1 fan them out to either side, the
        // outer heads half the limit width from the centre.
        float spread = getFadeOut() * 2 - 1;
        for (int index = 0; index < size; index++) {
            PanTiltEffect controller = getControllers().get(index);
            Calibration state = controller.getState();
            Point center = state.mapToScreen(getScreenSize());
            float width = Math.abs(state.getLimits().width());
            float value = getSignal().getValue(time, index * getFadeIn());
            if (state.isFlippedX()) {
                value = 1.0F - value;
            }
            float fan = size > 1 ? (index / (size - 1.0F) - 0.5F) * spread * width : 0.0F;
            if (state.isFlippedX()) {
                fan = -fan;
            }
            place(controller, center.x + (value - 0.5F) * width + fan, center.y, publish);
        }
    }

    @Override
    public void setSignalPercent(float percent) {
    }

    @Override
    public int getMaxFadeIn() {
        return 50;
    }
}
