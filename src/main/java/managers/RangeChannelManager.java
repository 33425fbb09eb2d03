package managers;

import app.channels.GoboRotController;

/**
 * The gobo controllers of all fixtures, driven as a position inside their preset ranges.
 */
public class RangeChannelManager extends ChannelManager<GoboRotController> {

    /**
     * Moves every gobo to the level (0..65025) inside its preset range.
     */
    public void setLevel(int level) {
        synchronized (this.controllers) {
            for (GoboRotController controller : this.controllers) {
                controller.setGoboRotPos(level);
            }
        }
    }

    /**
     * Puts every gobo back on its default presets.
     */
    public void clearLevel() {
        synchronized (this.controllers) {
            for (GoboRotController controller : this.controllers) {
                controller.update();
            }
        }
    }
}
