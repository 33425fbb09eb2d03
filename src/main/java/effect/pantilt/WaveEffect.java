package effect.pantilt;

import android.graphics.Point;

import app.calibration.Calibration;
import app.channels.PanTiltEffect;
import signal.Envelope;
import signal.SignalTimer;
import signal.SpreadSignal;

/**
 * Moves every pan/tilt and roller controller in a zigzag: pan sweeps from side to side and back
 * once per cycle while tilt waves up and down three times as fast, both around each fixture's
 * mapped screen point. Each head runs the phase step behind the one before it.
 */
public final class WaveEffect extends Effect {
    public static final Companion Companion = new Companion();
    private static WaveEffect instance = new WaveEffect();
    private final Envelope waveform;

    public static final class Companion {
        private Companion() {
        }

        public final WaveEffect getInstance() {
            return WaveEffect.getInstance();
        }
    }

    public WaveEffect() {
        setSignal(new SpreadSignal(this));
        waveform = new SignalTimer(this);
        setFadeIn(0.25F);
        getSignal().setWidth(1.0F);
        getSignal().setCenter(0.5F);
        seekTo((float) Effect.companion.interpolateLog(getMinPosition() + (getMaxPosition() - getMinPosition()) * 0.5F, getMinPosition(), getMaxPosition()));
    }

    public static final WaveEffect getInstance() {
        return instance;
    }

    @Override
    protected void updateControllers(long time, boolean publish) {
        int size = getControllers().size();
        // The tilt wave runs at a third of the main period, so each sweep crosses three waves.
        waveform.setPeriod(getSignal().getPeriod() / 3);
        for (int index = 0; index < size; index++) {
            PanTiltEffect controller = getControllers().get(index);
            Calibration state = controller.getState();
            Point center = state.mapToScreen(getScreenSize());
            float width = Math.abs(state.getLimits().width());
            float height = Math.abs(state.getLimits().height());
            float value = getSignal().getValue(time, index * getFadeIn());
            float wave = waveform.getValue(time, index * getFadeIn() * 3);
            if (state.isFlippedX()) {
                value = 1.0F - value;
            }
            if (state.isFlippedY()) {
                wave = -wave;
            }
            place(controller, center.x + (value - 0.5F) * width, center.y + wave * height / 4.0F * getSignal().getWidth(), publish);
        }
    }

    @Override
    public void setSignalPercent(float percent) {
    }

    @Override
    public int getMaxFadeIn() {
        return 50;
    }

    @Override
    public float getFadeOutPercentValue() {
        return -1.0F;
    }
}
