package app.channels;

import app.calibration.DmxTimer;
import app.calibration.Fixture;
import app.channel.ControllerTyped;
import app.channel.SslLibrary;

/**
 * CONTROLLER strobe effect with HSV controller as target controller
 *
 */
public class StrobeDimmer extends DimmerController implements DmxTimer.DmxListener {

    private boolean strobing = false;
    private int maxLevel3 = 65025;
    private boolean on = false;

    /**
     * Base time for on (metered) strobe in ms.
     */
    private long strobeOnMs = 700;
    /**
     * Base strobe interval in ms.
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

    private HsvController target;
    private long period;

    /**
     * Instantiate a new StrobeDimmer.
     *
     * @param f Parent fixture.
     * @param type Controller type.
     * @param library Library to get lamp type for strobe interval.
     * @param target Target controller.
     */
    public StrobeDimmer(Fixture f, ControllerTyped type, SslLibrary library, HsvController target) {
        super(f, type);
        this.target = target;
        // period = 3 * 20 = 60 ms, the fastest strobe interval.
        this.period = stepMs * 3;
        // LED lamps skip direct brightness writes in setLevel while strobing and rely on the frame
        // flushes.
        if (library.getLampType().equals("LED"))
            isLed = true;
        // Frame callbacks start at construction, but do nothing until strobing is set.
        DmxTimer.addListener(this);
    }

    @Override
    public void onValueWritten(int y, int x, byte b) {
        // Nothing to do here
    }

    @Override
    public void onFrame(int frames) {
        // Variable strobing
        if (strobing) {
            ticks++;
            // The threshold is interval / 40.0 ticks, for example 80 ms gives 2 and 700 ms gives
            // 17.5 (18 ticks). Once reached, ticks is not reset, so the next frames give two on
            // flushes, then one off flush, then the count restarts.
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

    public void applyOffLevel() {
        target.setBrightness(offLevel, true);
    }

    public void applyOnLevel() {
        target.setBrightness(ledLevel, true);
    }

    /**
     * Stops strobe.
     * @param publish Enables to transmit value immediately (sound to light).
     */
    public void stopStrobe(boolean publish) {
        target.bypass = false;
        // The target level is capped at maxLevel3 before being restored.
        if (target.getLevel() > maxLevel3)
            target.setLevel(maxLevel3);

        // A zero level restores full brightness (65025) rather than leaving the target dark.
        target.setBrightness(target.getLevel() > 0 ? target.getLevel() : 65025, publish);
        this.on = publish;

        // Disable strobe mode
        strobing = false;
    }

    /**
     * Sets strobe levels.
     * @param level Dimmer level to set.
     * @param publish Enables to transmit value immediately (sound to light).
     */
    public void setLevel(int level, boolean publish) {
        if (target != null) {
            // Set level for strobe
            if (strobing) {
                if (!isLed)
                    target.setBrightness(level, publish);
            } else
                target.setBrightness(level, publish);

            // Clamped to 0..65025 and used as the on level for the next strobe flush.
            this.ledLevel = clamp(level, 0, 65025);
        }
    }

    /**
     * Starts the LED strobe.
     * 
     * @param level Dimmer level to assign.
     * @param publish Enables to transmit value immediately (sound to light).
     */
    public void startStrobe(int level, boolean publish) {
        // bypass stays true until stopStrobe clears it.
        target.bypass = true;
        this.on = publish;
        // Maps level 0..maxLevel3 onto strobeOnMs (700) .. period (60), so higher levels strobe
        // faster.
        interval = lerp(strobeOnMs, period, 0, maxLevel3, level);

        // Enable strobe mode
        strobing = true;
    }

}
