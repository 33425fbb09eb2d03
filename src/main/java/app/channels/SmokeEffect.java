package app.channels;

import app.calibration.ChannelBinding;
import app.calibration.Fixture;
import app.channel.ControllerTyped;
import java.util.ArrayList;

/**
 * CONTROLLER smoke functionality.
 *
 */
public class SmokeEffect extends BaseController {

    public SmokeEffect(Fixture f, ControllerTyped type) {
        super(f, type);
    }

    /**
     * Compute binding value.
     *
     * @param binding Target binding.
     * @param raw 16-bits raw value.
     * @return Computed 8-bits raw value.
     */
    private int computeSmokeValue(ChannelBinding binding, int raw) {
        int value8bLo = raw & 0xFF;
        int value8bHi = (raw >> 8) & 0x00FF;

        int level = 0;

        // Reversed channels pick a byte; others use raw/255, so 65025 -> 255 and 510 -> 2.
        if (binding.getChannel().getInfo().isInverted() || binding.getChannel().getInfo().isFlipped()) {
            if (binding.getChannel().getInfo().isInverted())
                level = value8bLo;
            else if (binding.getChannel().getInfo().isFlipped() || (!binding.getChannel().getInfo().isInverted() && !binding.getChannel().getInfo().isFlipped()))
                level = value8bHi;
        } else
            level = raw / 255;

        // Scales into the definition's DMX span; maxLevel must differ from minLevel. Reversed
        // params mirror the result, so span 10..20 turns 12 into 18.
        level = (level * (binding.getDefinition().getDmxEnd() - binding.getDefinition().getDmxStart()) / (maxLevel - minLevel)) + binding.getDefinition().getDmxStart();
        // Handle reversed range
        if (binding.getDefinition().getParamMax() < binding.getDefinition().getParamMin())
            level = binding.getDefinition().getDmxEnd() - level + binding.getDefinition().getDmxStart();
        return level;
    }

    /**
     * Store mapping keys for smoke commands.
     */
    @Override
    public void storeKeys() {
        // Keys must be stored first; resetting then writes and publishes the default smoke levels.
        super.storeKeys();
        resetSmoke();
    }

    /**
     * Resets smoke to its default presets.
     */
    public void resetSmoke() {
        applySmoke(true);
    }

    /**
     * Applies current smoke to faders.
     *
     * @param publish Enables to transmit value immediately (sound to light).
     */
    public void applySmoke(boolean publish) {
        ArrayList<ChannelBinding> bindings = effectMap.get(ControllerTyped.PropertyType.SSL_PR_SMOKE);
        if (bindings != null) {
            for (ChannelBinding binding : bindings) {
                // Only default presets are reset. Raw 0 yields dmxStart, or dmxEnd when params are
                // reversed.
                if (binding.getDefinition().isDefaultPreset()) {
                    int level = computeSmokeValue(binding, 0);
                    binding.getChannel().setValue(level, false);
                }
            }
        } else
            applyLevel(0, false);

        if (publish)
            publish();
    }

    /**
     * Set maximum smoke level.
     */
    public void maxSmoke() {
        applyMaxSmoke(true);
    }

    /**
     * Applies maximum smoke level to faders.
     *
     * @param publish Enables to transmit value immediately (sound to light).
     */
    public void applyMaxSmoke(boolean publish) {
        // 65025 = 255*255, the top of the 16-bit scale; raw/255 turns it into 255.
        setSmokeLevel(65025, publish);
    }

    /**
     * Set smoke level from master.
     *
     * @param level Target smoke level.
     */
    public void setSmokeLevel(int level, boolean publish) {
        ArrayList<ChannelBinding> bindings = effectMap.get(ControllerTyped.PropertyType.SSL_PR_SMOKE);
        if (bindings != null) {
            for (ChannelBinding binding : bindings) {
                // Unlike the reset, every smoke binding is written here, not only default presets.
                int value = computeSmokeValue(binding, level);
                binding.getChannel().setValue(value, false);
            }
        } else
            applyLevel(level, false);

        if (publish)
            publish();
    }

}
