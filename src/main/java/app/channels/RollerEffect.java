package app.channels;

import app.calibration.Fixture;
import app.channel.ControllerTyped;
import java.util.ArrayList;

/**
 * CONTROLLER roller functionality.
 *
 */
public class RollerEffect extends PanTiltEffect {
    
    private int[] lastValues = new int[]{0, 0};
    
    public RollerEffect(Fixture f, ControllerTyped type) {
        super(f, type);
    }

    /**
     * Sets position to given value.
     *
     * @param x X target position.
     * @param y Y target position.
     * @param publish Enables to transmit value immediately (sound to light).
     */
    public void setRollerXY(int x, int y, boolean publish) {
        int dimmerLow = 0, dimmerHigh = 0;
        
        // Roller X
        dimmerLow = x & 0xFF;
        // Same 16-bit split as pan/tilt: x = 300 gives low 44 and high 1.
        dimmerHigh = (x >> 8) & 0xFF;

        // If no ROLLER_X list exists, applyToChannels falls back to ROLLER_TILT bindings.
        applyToChannels((ArrayList) channelMap.get(ControllerTyped.ChannelType.SSL_CH_ROLLER_X), dimmerLow, dimmerHigh);

        // Roller Y
        dimmerLow = y & 0xFF;
        dimmerHigh = (y >> 8) & 0xFF;

        applyToChannels((ArrayList) channelMap.get(ControllerTyped.ChannelType.SSL_CH_ROLLER_Y), dimmerLow, dimmerHigh);

        // Send DMX
        if (publish)
            publish();
    }

}
