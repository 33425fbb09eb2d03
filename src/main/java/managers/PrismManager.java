package managers;

import app.channels.PrismEffect;

/**
 * The prism controllers of all fixtures.
 */
public class PrismManager extends ChannelManager<PrismEffect> {

    /**
     * Rotates every prism at the level (0..65025).
     */
    public void setPrismLevel(int level) {
        synchronized (this.controllers) {
            for (PrismEffect controller : this.controllers) {
                controller.setRotation(level);
            }
        }
    }

    /**
     * Puts every prism back on its default presets.
     */
    public void clearPrismLevel() {
        synchronized (this.controllers) {
            for (PrismEffect controller : this.controllers) {
                controller.resetPrism();
            }
        }
    }
}
