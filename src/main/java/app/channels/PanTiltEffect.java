package app.channels;

import app.calibration.Calibration;
import app.calibration.ChannelBinding;
import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.channel.ControllerTyped;
import java.util.ArrayList;

/**
 * CONTROLLER pan and tilt functionality.
 *
 */
public class PanTiltEffect extends BaseController {

    private Calibration state = new Calibration();

    public Calibration getState() {
        return state;
    }

    public PanTiltEffect(Fixture f, ControllerTyped type) {
        super(f, type);
    }

    /**
     * Apply position to given channels.
     *
     * @param channels Set of pan or tilt channels.
     * @param dimmerLo Lower byte of position.
     * @param dimmerHi Higher byte of position.
     */
    protected void applyToChannels(ArrayList channels, int dimmerLo, int dimmerHi) {
        // A non-null channel list always wins; the effect bindings are used only when no channel
        // list exists for this type.
        if (channels != null) {
            // Apply to mapped channels
            for (DmxChannel ch : (ArrayList<DmxChannel>) channels) {
                // An inverted channel takes the low byte, and every other channel takes the high
                // byte. For position 0x1234 (4660), inverted channels get 52 (0x34) and the rest
                // get 18 (0x12).
                if (ch.getInfo().isInverted()) {
                    ch.setValue(dimmerLo, false);
                } else if (ch.getInfo().isFlipped() || (!ch.getInfo().isInverted() && !ch.getInfo().isFlipped())) {
                    ch.setValue(dimmerHi, false);
                }
            }
        } else if (getEffects() != null) {
            // Apply to unassigned effects
            ArrayList<ChannelBinding> bindings = getEffects();

            for (ChannelBinding binding : bindings) {
                // Only ROLLER_TILT bindings are written on the fallback path, whether pan, tilt or
                // roller values are being applied.
                if (binding.getDefinition().getPresetType() == ControllerTyped.PropertyType.SSL_PR_ROLLER_TILT) {
                    if (binding.getChannel().getInfo().isInverted()) {
                        binding.getChannel().setValue(dimmerLo, false);
                    } else if (binding.getChannel().getInfo().isFlipped() || (!binding.getChannel().getInfo().isInverted() && !binding.getChannel().getInfo().isFlipped())) {
                        binding.getChannel().setValue(dimmerHi, false);
                    }
                }
            }
        }
    }

    /**
     * Sets position to given value.
     *
     * @param pan Pan target position.
     * @param tilt Tilt target position.
     * @param publish Enables to transmit value immediately (sound to light).
     */
    public void setPanTilt(int pand, int tiltd, boolean publish) {
        int dimmerLow = 0, dimmerHigh = 0;
        
        int pan = pand ;
        int tilt = tiltd ;

        // Pan
        dimmerLow = pan & 0xFF;
        // Splits a 16-bit position into two bytes, and bits above 16 are dropped. For pan 40000
        // (0x9C40), low is 64 and high is 156.
        dimmerHigh = (pan >> 8) & 0xFF;

        // A missing pan list arrives here as null, which sends applyToChannels to its binding
        // fallback.
        applyToChannels((ArrayList) channelMap.get(ControllerTyped.ChannelType.SSL_CH_PAN), dimmerLow, dimmerHigh);

        // Tilt
        dimmerLow = tilt & 0xFF;
        dimmerHigh = (tilt >> 8) & 0xFF;

        // Tilt is applied after pan, and publish runs once for both axes.
        applyToChannels((ArrayList) channelMap.get(ControllerTyped.ChannelType.SSL_CH_TILT), dimmerLow, dimmerHigh);

        // Send DMX
        if (publish)
            publish();
    }

}
