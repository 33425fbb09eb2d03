package managers;

import app.channels.DimmerController;
import app.channels.StrobeDimmer;

/**
 * The dimmer controllers of all fixtures, virtual ones included.
 */
public class DimmerManager extends ChannelManager<DimmerController> {

    /**
     * The strobe level: virtual dimmers strobe their color controller at this level. Plain
     * dimmers strobe through their shutter, so they are left alone.
     */
    public void setLevel(int level, boolean publish) {
        synchronized (this.controllers) {
            for (DimmerController controller : this.controllers) {
                if (controller instanceof StrobeDimmer) {
                    ((StrobeDimmer) controller).startStrobe(level, publish);
                }
            }
        }
    }

    /**
     * Sets every dimmer to the level, virtual ones through their color controller's brightness.
     */
    public void reset(int level) {
        synchronized (this.controllers) {
            for (DimmerController controller : this.controllers) {
                if (controller instanceof StrobeDimmer) {
                    ((StrobeDimmer) controller).setLevel(level, true);
                } else {
                    controller.setDimmerLevel(level, true);
                }
            }
        }
    }
}
