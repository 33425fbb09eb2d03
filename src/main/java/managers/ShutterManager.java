package managers;

import app.channels.ShutterEffect;

/**
 * The shutter controllers of all fixtures, virtual strobes included.
 */
public class ShutterManager extends ChannelManager<ShutterEffect> {

    /**
     * Strobes every shutter at the level (0..65025).
     */
    public void setLevel(int level) {
        synchronized (this.controllers) {
            for (ShutterEffect controller : this.controllers) {
                controller.setShutter(level);
            }
        }
    }

    /**
     * Ends the strobe: every shutter opens.
     */
    public void release() {
        synchronized (this.controllers) {
            for (ShutterEffect controller : this.controllers) {
                controller.openAll();
            }
        }
    }

    public void reset() {
        release();
    }
}
