package effect.pantilt;

import android.graphics.Point;

import java.util.ArrayList;

import app.calibration.Calibration;
import app.calibration.Fixture;
import app.channels.ControllerType;
import app.channels.PanTiltEffect;
import app.channels.RollerEffect;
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
            float pan = clampPan(state, center.x + (value - 0.5F) * width);
            float tilt = clampTilt(state, center.y + wave * height / 4.0F * getSignal().getWidth());
            controller.setPanTilt((int) pan, (int) tilt, publish);
            if (controller instanceof RollerEffect) {
                ((RollerEffect) controller).setRollerXY(0, (int) pan, publish);
            }
        }
    }

    @Override
    public void setSignalPercent(float percent) {
    }

    @Override
    protected void rebuildControllers() {
        getControllers().clear();
        for (Fixture fixture : getItems()) {
            ArrayList panTilt = fixture.getControllers(ControllerType.CONTROLLER_PAN_TILT_CHANNELS);
            ArrayList rollers = fixture.getControllers(ControllerType.CONTROLLER_ROLLER_CHANNELS);
            if (panTilt != null) {
                getControllers().addAll(panTilt);
            }
            if (rollers != null) {
                getControllers().addAll(rollers);
            }
        }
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
