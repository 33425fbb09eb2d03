package effect.pantilt;

import android.graphics.Point;

import app.calibration.Calibration;
import app.channels.PanTiltEffect;
import signal.PulseEnvelope;

/**
 * Bounces every pan/tilt and roller controller: once per cycle each head rises from below its
 * mapped screen point to above it and drops back, while pan stays on the point. Each head runs the
 * phase step behind the one before it, and the heads fan out sideways by the spread.
 */
public final class BounceEffect extends Effect {
    public static final Companion Companion = new Companion();
    private static BounceEffect instance = new BounceEffect();

    public static final class Companion {
        private Companion() {
        }

        public final BounceEffect getInstance() {
            return BounceEffect.getInstance();
        }
    }

    public BounceEffect() {
        setSignal(new PulseEnvelope(this));
        setFadeIn(0.25F);
        setFadeOut(0.5F);
        getSignal().setWidth(1.0F);
        seekTo((float) Effect.companion.interpolateLog(getMinPosition() + (getMaxPosition() - getMinPosition()) * 0.5F, getMinPosition(), getMaxPosition()));
    }

    public static final BounceEffect getInstance() {
        return instance;
    }

    @Override
    protected void updateControllers(long time, boolean publish) {
        int size = getControllers().size();
        float spread = getFadeOut() * 2 - 1;
        for (int index = 0; index < size; index++) {
            PanTiltEffect controller = getControllers().get(index);
            Calibration state = controller.getState();
            Point center = state.mapToScreen(getScreenSize());
            float width = Math.abs(state.getLimits().width());
            float height = Math.abs(state.getLimits().height());
            // The pulse rises from 0 to 1 and falls back; the bounce spans the width share of
            // half the limit height, centred on the mapped point.
            float value = getSignal().getValue(time, index * getFadeIn()) - 0.5F;
            if (state.isFlippedY()) {
                value = -value;
            }
            float fan = size > 1 ? (index / (size - 1.0F) - 0.5F) * spread * width : 0.0F;
            if (state.isFlippedX()) {
                fan = -fan;
            }
            place(controller, center.x + fan, center.y + value * height / 2.0F * getSignal().getWidth(), publish);
        }
    }

    @Override
    public void setSignalPercent(float percent) {
    }
}
