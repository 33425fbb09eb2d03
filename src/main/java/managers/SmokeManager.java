package managers;

import app.channels.SmokeEffect;

/**
 * The smoke machines of all fixtures.
 */
public class SmokeManager extends ChannelManager<SmokeEffect> {

    /**
     * Full smoke on every machine.
     */
    public void startSmoke() {
        synchronized (this.controllers) {
            for (SmokeEffect controller : this.controllers) {
                controller.maxSmoke();
            }
        }
    }

    /**
     * Every machine back on its default presets.
     */
    public void stopSmoke() {
        synchronized (this.controllers) {
            for (SmokeEffect controller : this.controllers) {
                controller.resetSmoke();
            }
        }
    }
}
