package effect.pantilt;

import android.graphics.Point;

import java.util.ArrayList;

import app.calibration.Calibration;
import app.calibration.Fixture;
import app.channels.ControllerType;
import app.channels.PanTiltEffect;
import app.channels.RollerEffect;

/**
 * Shared base for the pan/tilt moves. It holds the live list of pan/tilt and roller controllers
 * and the move centre, a point on the 0..65025 pan/tilt scale. As for the color effects, seek
 * positions are scaled by 4 and getSignalDuration divides by 4. Speed is the slider position
 * between the min and max positions; fade in is the phase step from one head to the next and
 * fade out the fan.
 */
public abstract class Effect extends app.effect.Effect {
    private final ArrayList<PanTiltEffect> controllers = new ArrayList<>();
    /**
     * Both axes start at 127 << 8 = 32512, like the color effects' position.
     */
    private final Point screenSize = new Point(127 << 8, 127 << 8);

    /**
     * Writes the frame to the controllers; publish is false while a transition runs.
     */
    protected abstract void updateControllers(long time, boolean publish);

    /**
     * Rebuilds the controller list from the fixtures: their pan/tilt, then their roller controllers.
     */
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

    /**
     * Sends a head to a point clamped to its calibration limits; a roller follows the pan.
     */
    protected static void place(PanTiltEffect controller, float pan, float tilt, boolean publish) {
        pan = clampPan(controller.getState(), pan);
        tilt = clampTilt(controller.getState(), tilt);
        controller.setPanTilt((int) pan, (int) tilt, publish);
        if (controller instanceof RollerEffect) {
            ((RollerEffect) controller).setRollerXY(0, (int) pan, publish);
        }
    }

    @Override
    protected void onFrame(long elapsed, boolean offTransitions) {
        updateControllers(elapsed, offTransitions);
    }

    @Override
    protected void applyEffect() {
        rebuildControllers();
    }

    protected final ArrayList<PanTiltEffect> getControllers() {
        return this.controllers;
    }

    /**
     * The live list: the moves fill it in rebuildControllers.
     */
    @Override
    public ArrayList<PanTiltEffect> getTargets() {
        return this.controllers;
    }

    public final Point getScreenSize() {
        return this.screenSize;
    }

    @Override
    public void seekTo(float value) {
        super.seekTo(value * 4.0F);
    }

    @Override
    public float getSignalDuration() {
        return super.getSignalDuration() / 4.0F;
    }

    /**
     * Beats per cycle when the speed follows the tempo.
     */
    public float getSpeed() {
        return 1.0F;
    }

    public int getMinPosition() {
        return 25;
    }

    public int getMaxPosition() {
        return 2500;
    }

    /**
     * Where a speed ramp starts.
     */
    public int getMaxRange() {
        return getMaxPosition();
    }

    public int getMinFadeIn() {
        return 0;
    }

    public int getMaxFadeIn() {
        return 100;
    }

    public int getMinSignalProgress() {
        return 0;
    }

    public int getMaxSignalProgress() {
        return 100;
    }

    public int getMinFadeOut() {
        return 0;
    }

    public int getMaxFadeOut() {
        return 100;
    }

    /**
     * Keeps a pan value inside the calibration limits; on a flipped axis the comparisons swap.
     */
    protected static float clampPan(Calibration state, float pan) {
        if (pan < state.getLimits().left && !state.isFlippedX() || pan > state.getLimits().left && state.isFlippedX()) {
            pan = state.getLimits().left;
        }
        if (pan > state.getLimits().right && !state.isFlippedX() || pan < state.getLimits().right && state.isFlippedX()) {
            pan = state.getLimits().right;
        }
        return pan;
    }

    /**
     * Keeps a tilt value inside the calibration limits; on a flipped axis the comparisons swap.
     */
    protected static float clampTilt(Calibration state, float tilt) {
        if (tilt < state.getLimits().bottom && !state.isFlippedY() || tilt > state.getLimits().bottom && state.isFlippedY()) {
            tilt = state.getLimits().bottom;
        }
        if (tilt > state.getLimits().top && !state.isFlippedY() || tilt < state.getLimits().top && state.isFlippedY()) {
            tilt = state.getLimits().top;
        }
        return tilt;
    }
}
