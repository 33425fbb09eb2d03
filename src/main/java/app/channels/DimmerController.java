/*
 * Drives dimmer output from a level on a 0..255 * 255 scale. Bindings under the dimmer preset type
 * get the level's byte rescaled into their preset's DMX range, and plain dimmer channels get the
 * raw byte. The batch is published only when asked. setDimmerValue and setDimmerLevel store the
 * level in the inherited field before applying it.
 */
package app.channels;

import app.calibration.ChannelBinding;
import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.channel.ControllerTyped;
import app.channel.ControllerTyped.ChannelType;
import app.channel.ControllerTyped.PropertyType;

import java.util.ArrayList;

public class DimmerController extends BaseController {

    public DimmerController(Fixture project, ControllerTyped manager) {
        super(project, manager);
    }

    /**
     * Worked example for a coarse binding with dmxStart 10 and dmxEnd 210: level 16384 gives high
     * byte 64, then 64 * 200 / 255 = 50, plus 10 gives 60. If the preset's paramMax is below its
     * paramMin, the result mirrors to 210 - 60 + 10 = 160.
     */
    void applyDimmer(int level, boolean publish) {
        int hi = (level >> 8) & 0xff;
        int lo = level & 0xff;
        int value = 0;
        ArrayList effects = (ArrayList) effectMap.get(PropertyType.SSL_PR_DIMMER);
        if (effects != null) {
            for (ChannelBinding effect : (ArrayList<ChannelBinding>) effects) {
                if ((!effect.getChannel().getInfo().isFine()) && (!effect.getChannel().getInfo().isCoarse())) {
                    value = level / 255;
                } else if (effect.getChannel().getInfo().isFine()) {
                    value = lo;
                } else if ((effect.getChannel().getInfo().isCoarse()) || ((!effect.getChannel().getInfo().isFine()) && (!effect.getChannel().getInfo().isCoarse()))) {
                    value = hi;
                }
                // Integer math: multiplying before dividing keeps precision, and the division
                // truncates toward zero.
                value *= (effect.getDefinition().getDmxEnd() - effect.getDefinition().getDmxStart());
                value /= (maxLevel - minLevel);
                value += effect.getDefinition().getDmxStart();
                // A descending parameter range flips the value within [dmxStart, dmxEnd].
                if (effect.getDefinition().getParamMax() < effect.getDefinition().getParamMin()) {
                    value = effect.getDefinition().getDmxEnd() - value;
                    value += effect.getDefinition().getDmxStart();
                }
                effect.getChannel().setValue(value, false);
            }
        }

        // Plain dimmer channels get the raw bytes, or level / 255 for an 8-bit channel, with no
        // preset range scaling.
        ArrayList channels = (ArrayList) channelMap.get(ChannelType.SSL_CH_DIMMER);
        if (channels != null) {
            for (DmxChannel channel : (ArrayList<DmxChannel>) channels) {
                if ((!channel.getInfo().isFine()) && (!channel.getInfo().isCoarse())) {
                    value = level / 255;
                } else if (channel.getInfo().isFine()) {
                    value = lo;
                } else if ((channel.getInfo().isCoarse()) || ((!channel.getInfo().isFine()) && (!channel.getInfo().isCoarse()))) {
                    value = hi;
                }
                channel.setValue(value, false);
            }
        }

        if (publish) {
            publish();
        }
    }

    /**
     * The body is empty, so calling this writes no channel and publishes nothing.
     */
    public void refresh(boolean updateUi) {
    }

    public void setDimmerValue(int level) {
        setDimmerLevel(level, true);
    }

    /**
     * The publish flag passed to applyDimmer is updateUi, so false leaves the new values unsent.
     */
    public void setDimmerLevel(int level, boolean updateUi) {
        this.level = level;
        applyDimmer(level, updateUi);
    }
}
