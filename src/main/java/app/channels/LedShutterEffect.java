package app.channels;

import app.calibration.DmxTimer;
import app.calibration.Fixture;
import app.channel.ControllerTyped;
import app.channel.SslLibrary;

/**
 * CONTROLLER LedShutter effect with dimmer controller as target.
 *
 */
public class LedShutterEffect extends ShutterEffect implements DmxTimer.DmxListener {

    private boolean strobing = false;
    private int maxLevel4 = 65025;
    private boolean on = false;

    /**
     * Base time for on (metered) strobe in ms.
     */
    private long strobeOnMs = 700;
    /**
     * Delta time for strobe stages in ms.
     */
    private long period;
    /**
     * Strobe interval in ms.
     */
    private long interval = 80;
    private long stepMs = 20;
    /**
     * Strobe tick counter.
     */
    private int ticks = 0;
    /**
     * Stage for on / off flushes.
     */
    private int stage = 0;
    /**
     * Flag for LED lamps.
     */
    private boolean isLed = false;

    private int ledLevel = 65025, offLevel = 0;

    private DimmerController target;

    /**
     * Instantiate a new LedShutterEffect.
     *
     * @param f Parent fixture.
     * @param type Controller type.
     * @param library Library to get lamp type for strobe interval.
     * @param target Target dimmer controller.
     */
    public LedShutterEffect(Fixture f, ControllerTyped type, SslLibrary library, DimmerController target) {
        super(f, type);
        this.target = target;
        // period = 3 * 20 = 60 ms.
        this.period = stepMs * 3;
        if (library.getLampType().equals("LED")) {
            isLed = true;
        }
        DmxTimer.addListener(this);
    }

    /**
     * Sets the dimmer to off level;
     */
    private void applyOffLevel() {
        if (target != null)
            target.setDimmerLevel(offLevel, true);
    }

    /**
     * Sets the dimmer to on level;
     */
    private void applyOnLevel() {
        if (target != null)
            target.setDimmerLevel(ledLevel, true);
    }

    /**
     * Set maximum level for shutter effect.
     * @param level Maximum level for this range.
     */
    public void setMaxLevel(int level) {
        // Sets the level that maps to the fastest strobe interval in setShutterLevel.
        maxLevel4 = level;
    }

    /**
     * Sets dimmer level according to shutter state.
     * @param publish Enables to transmit value immediately (sound to light).
     * @param level Dimmer level to assign.
     */
    public void setLevel(boolean publish, int level) {
        // Set level for strobe
        if (target != null) {
            // The dimmer is written directly only for non-LED lamps, outside strobe, and only when
            // publish is true.
            if (!strobing && !isLed && publish)
                target.setDimmerLevel(level, publish);

            // Clamped to 0..65025 and used by the next on flush.
            ledLevel = clamp(level, 0, 65025);
        }
    }

    @Override
    public void onValueWritten(int y, int x, byte b) {
        // Nothing to do here
    }

    @Override
    public void onFrame(int frames) {
        // Variable strobing
        if (strobing && isLed) {
            ticks++;
            // Same timing as StrobeDimmer: interval/40.0 ticks, then two on flushes and one off
            // flush.
            if (ticks >= interval / 40.0) {
                if (stage < 2) {
                    stage++;
                    applyOnLevel();
                } else {
                    applyOffLevel();
                    ticks = 0;
                    stage = 0;
                }
            }
        }
    }

    /**
     * Replaces the channel-based close: the target dimmer goes to 0 and strobing stops.
     */
    @Override
    public void closeShutters(boolean publish) {
        // Stop strobe
        if (target != null) {
            // strobe
            target.refresh(false);
            // Refresh runs before the level is written.
            target.setDimmerLevel(0, publish);
        }
        on = publish;
        // Disable strobe mode
        strobing = false;
    }

    @Override
    public void openShutters(boolean publish) {
        // Stop strobe
        if (target != null) {
            target.refresh(true);
            // A zero target level reopens at full (65025).
            target.setDimmerLevel(target.getLevel() > 0 ? target.getLevel() : 65025, publish);
        }
        on = publish;
        // Disable strobe mode
        strobing = false;
    }

    /**
     * Replaces the preset-based shutter: the level only sets the strobe interval. Level 0 gives
     * 700 ms and maxLevel4 gives 60 ms.
     */
    @Override
    public void setShutterLevel(int level, boolean publish) {
        // Start strobe mode
        if (target != null) {
            // strobe
            target.refresh(true);
        }
        on = publish;
        interval = lerp(strobeOnMs, period, 0, maxLevel4, level);

        // Enable strobe mode
        strobing = true;
    }
}
