/*
 * Blacks out the selected fixtures' channels. applyEffect gathers each fixture's shutter, dimmer
 * and color controllers, both real and virtual, into the controller list inherited from
 * ColorEffect. On every frame, onFrame closes the shutters, sets the dimmers to 0 and sets the HSV
 * controllers to black. One instance is created when the class loads and is reached through
 * getInstance or Companion, which is how ColorEffect's effect table gets it.
 */
package app.livecontrol;

import java.util.ArrayList;
import java.util.Iterator;

import app.calibration.Fixture;

import app.channels.BaseController;
import app.channels.ControllerType;
import app.channels.DimmerController;
import app.channels.HsvController;
import app.channels.ShutterEffect;

public final class ChannelEffect extends ColorEffect {
    public static final InstanceHolder Companion = new InstanceHolder();

    private static ChannelEffect mInstance = new ChannelEffect();

    public static final class InstanceHolder {
        public final ChannelEffect getInstance() {
            return ChannelEffect.getInstance();
        }

        private InstanceHolder() {

        }
    }

    /**
     * Both lists are appended when present, so the second type is added as well as the first, not
     * only when the first is missing. A null list for either type is skipped.
     */
    private final void addChannelControllers(ControllerType primary, ControllerType fallback, Fixture fft) {
        ArrayList<BaseController> controllersPrimary = fft.getControllers(primary);
        ArrayList<BaseController> controllersFallback = fft.getControllers(fallback);

        if (controllersPrimary != null) {
            getControllers().addAll(controllersPrimary);
        }

        if (controllersFallback != null) {
            getControllers().addAll(controllersFallback);
        }
    }

    @Override
    public void onFrame(long time, boolean sendData) {

        // The loop holds the list's monitor, so other code that synchronizes on the same list
        // cannot change it during iteration.
        synchronized (getControllers()) {
            Iterator<BaseController> iter = getControllers().iterator();

            while (iter.hasNext()) {
                BaseController controller = iter.next();

                // The checks run in this order, so a controller that is both a shutter and a
                // dimmer is only closed, never dimmed.
                if (controller instanceof ShutterEffect) {
                    ((ShutterEffect)controller).closeAll();
                } else if (controller instanceof DimmerController) {
                    ((DimmerController)controller).setDimmerLevel(0, sendData);
                } else if (controller instanceof HsvController) {
                    ((HsvController)controller).setRgbAndApply(0, 0, 0, sendData);
                }
            }
        }
    }

    public ChannelEffect() {

    }

    @Override
    public void applyEffect() {
        // Cleared first, so a repeated call rebuilds the list from the current items instead of
        // appending duplicates.
        getControllers().clear();

        ArrayList<Fixture> list = getItems();

        for (Fixture fft : list) {
            addChannelControllers(ControllerType.CONTROLLER_SHUTTER_CHANNELS, ControllerType.VIRTUAL_CONTROLLER_SHUTTER_CHANNELS, fft);
            addChannelControllers(ControllerType.CONTROLLER_DIMMER_CHANNELS, ControllerType.VIRTUAL_CONTROLLER_DIMMER_CHANNELS,  fft);
            // Color channels get no virtual type here. Null is passed as the second type, and
            // whatever fft returns for it is added only if it is non-null.
            addChannelControllers(ControllerType.CONTROLLER_COLOR_CHANNELS, null, fft);
        }
    }

    public static final ChannelEffect getInstance() { return mInstance; }
}
