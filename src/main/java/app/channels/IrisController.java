/*
 * Maps a level onto iris bindings. Every binding except iris-pulse ones gets the level rescaled
 * into its preset's DMX range, using float math rounded to the nearest integer. The fields active
 * and stop let the first fine or coarse binding be followed by one more write before the loop
 * stops, while any other binding stops it at once. setIris stores the level and publishes only
 * when asked.
 */
package app.channels;

import app.calibration.ChannelBinding;
import app.calibration.Fixture;
import app.channel.ControllerTyped;
import app.channel.ControllerTyped.PropertyType;

import java.util.ArrayList;

public class IrisController extends BaseController {

    private boolean stop = false;
    private boolean active = false;

    public IrisController(Fixture project, ControllerTyped manager) {
        super(project, manager);
    }

    /**
     * Example for a coarse binding with range 10..210: level 16384 gives byte 64, 64 * 200 / 255 =
     * 50.196, plus 10 gives 60.196, which rounds to 60; an inverted preset gives 210 - 60.196 + 10
     * = 159.8, which rounds to 160.
     */
    private int computeIrisValue(ChannelBinding effect, int level) {
        float hi = (level >> 8) & 0xff;
        float lo = level & 0xff;
        float value = 0;

        if (active) {
            if (effect.getChannel().getInfo().isFine()) {
                value = lo;
            } else if ((effect.getChannel().getInfo().isCoarse()) || ((!effect.getChannel().getInfo().isFine()) && (!effect.getChannel().getInfo().isCoarse()))) {
                value = hi;
            }
        } else {
            // level / 255 is integer division, done before the result becomes a float.
            value = level / 255;
        }

        value *= (effect.getDefinition().getDmxEnd() - effect.getDefinition().getDmxStart());
        value /= (maxLevel - minLevel);
        value += effect.getDefinition().getDmxStart();

        if (effect.getDefinition().getParamMax()<effect.getDefinition().getParamMin()) {
            value = effect.getDefinition().getDmxEnd() - value;
            value += effect.getDefinition().getDmxStart();
        }

        return Math.round(value);
    }

    /**
     * Returns true when setIris should stop writing further bindings.
     */
    private boolean applyIris(ChannelBinding effect, int level) {
        active = (effect.getChannel().getInfo().isFine()) || (effect.getChannel().getInfo().isCoarse());

        int value = computeIrisValue(effect, level);

        effect.getChannel().setValue(value, false);

        if (active && !stop) {
            stop = true;
            return false;
        }
        return true;
    }

    /**
     * Reads every binding through getEffects, whatever its preset type, so the order follows
     * HashMap key iteration.
     */
    public void setIris(int level, boolean updateUi) {
        this.level = level;

        ArrayList effects = getEffects();

        stop = false;

        for (ChannelBinding effect : (ArrayList<ChannelBinding>) effects) {
            if (effect.getDefinition().getPresetType() != PropertyType.SSL_PR_IRIS_PULSE) {
                if(applyIris(effect, level)){
                    break;
                }
            }
        }

        if (updateUi) {
            publish();
        }
    }
}
