package app.channels;

import app.calibration.ChannelBinding;
import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.channel.ControllerTyped;
import java.util.ArrayList;

/**
 * CONTROLLER shutter functionality.
 *
 */
public class ShutterEffect extends BaseController {

    // Flash/strobe levels
    private int maxLevel2 = 0;
    /**
     * Set by updateRange from the last binding handled. Effect channels reuse whatever range that
     * binding left; before any binding, both are 0 and effect channels get the plain byte.
     */
    private int minLevel2 = 0;

    // True if the first strobe application has been done.
    private boolean started = false;

    // True if the channel is inverted or flipped.
    private boolean reversed = false;

    public ShutterEffect(Fixture f, ControllerTyped type) {
        super(f, type);
    }

    /**
     * Compute and apply shutter value to channels.
     * @param ch Effect channel, or null.
     * @param binding Cone binding, or null.
     * @param raw Input level.
     */
    private void applyShutter(DmxChannel ch, ChannelBinding binding, int raw) {
        int value8bLo = raw & 0xFF;
        int value8bHi = (raw >> 8) & 0xFF;

        int level = 0;

        // Effect channels
        if (ch != null) {
            // Effect channels always pick a byte; unlike the cone path, there is no raw/255 branch
            // here.
            if (ch.getInfo().isInverted())
                level = value8bLo;
            else if (ch.getInfo().isFlipped())
                level = value8bHi;
            else if (!ch.getInfo().isInverted() && !ch.getInfo().isFlipped())
                level = value8bHi;
            if (maxLevel2 != minLevel2)
                level = (level * (maxLevel2 - minLevel2) / (maxLevel - minLevel)) + minLevel2;
            ch.setValue(level, false);
        } // Cone channels
        else if (binding != null) {
            // Flash bindings reach this without applyStrobe, so the range must be refreshed here.
            updateRange(binding);
            // reversed is only assigned in applyStrobe. Flash bindings use the value left by the
            // last strobe binding, which is false before any.
            if (reversed) {
                if (binding.getChannel().getInfo().isInverted())
                    level = value8bLo;
                else if (binding.getChannel().getInfo().isFlipped())
                    level = value8bHi;
                else if (!binding.getChannel().getInfo().isInverted() && !binding.getChannel().getInfo().isFlipped())
                    level = value8bHi;

            } else
                level = raw / 255;

            // Translate to configured levels
            level = (level * (maxLevel2 - minLevel2) / (maxLevel - minLevel)) + minLevel2;
            binding.getChannel().setValue(level, false);
        }
    }

    /**
     * Updates given binding flash/strobe range.
     *
     * @param binding Input binding.
     */
    private void updateRange(ChannelBinding binding) {
        // With a reversed param range, min and max are swapped so the scaling runs downward. For
        // DMX 10..200, input 0 maps to 200.
        if (binding.getDefinition().getParamMin() > binding.getDefinition().getParamMax()) {
            maxLevel2 = binding.getDefinition().getDmxStart();
            minLevel2 = binding.getDefinition().getDmxEnd();
        } else {
            minLevel2 = binding.getDefinition().getDmxStart();
            maxLevel2 = binding.getDefinition().getDmxEnd();
        }
    }

    /**
     * Compute and apply raw value to binding.
     *
     * @param binding Input binding.
     * @param raw Normalized value for a fixed amount of presets.
     * @return False on the first application to an inverted or flipped channel, else true.
     */
    private boolean applyStrobe(ChannelBinding binding, int raw) {
        // reversed must be set before applyShutter reads it.
        reversed = binding.getChannel().getInfo().isInverted() || binding.getChannel().getInfo().isFlipped();
        updateRange(binding);

        applyShutter(null, binding, raw);

        if (reversed) {
            // Once set, started stays true for the rest of this pass, so a later reversed
            // binding returns true at once.
            if (!started) {
                started = true;
                // Apply once on the first occurence
                return false;
            }

        }
        return true;
    }

    /**
     * Closes all shutters.
     */
    public void closeAll() {
        closeShutters(true);
    }

    /**
     * Restore DMX closed values on faders.
     * @param publish Enables to transmit value immediately (sound to light).
     */
    public void closeShutters(boolean publish) {
        // Every SHUTTER_CLOSED binding in every property list gets its sample; there is no early
        // stop.
        for (ArrayList<ChannelBinding> bindings : effectMap.values()) {
            for (ChannelBinding binding : bindings) {
                // Apply closed shutter preset
                if (binding.getDefinition().getPresetType() == ControllerTyped.PropertyType.SSL_PR_SHUTTER_CLOSED) {
                    binding.getChannel().applySample(binding.getDefinition(), false);
                }
            }
        }

        // The break leaves only the inner loop, so the first shutter channel of each list is set
        // to 0.
        for (ArrayList<DmxChannel> cmap : channelMap.values()) {
            for (DmxChannel ch : cmap) {
                if (ch.getMode() == ControllerTyped.ChannelType.SSL_CH_SHUTTER) {
                    ch.setValue(0, false);
                    break;
                }
            }
        }

        if (publish)
            // Send DMX
            publish();
    }

    /**
     * Opens all shutters.
     */
    public void openAll() {
        openShutters(true);
    }

    /**
     * Restore DMX open values for preset strobe on faders.
     * @param publish Enables to transmit value immediately (sound to light).
     */
    public void openShutters(boolean publish) {
        // Per property list, the first open or strobe-off preset is applied. Failing that, the
        // first default preset is applied.
        for (ArrayList<ChannelBinding> bindings : effectMap.values()) {
            boolean applied = false;
            for (ChannelBinding binding : bindings) {
                if ((binding.getDefinition().getPresetType() == ControllerTyped.PropertyType.SSL_PR_SHUTTER_OPEN || binding.getDefinition().getPresetType() == ControllerTyped.PropertyType.SSL_PR_SHUTTER_STROB_OFF)) {
                    // Apply open shutter preset
                    binding.getChannel().applySample(binding.getDefinition(), false);
                    applied = true;
                    break;
                }
            }
            if (!applied) {
                // Apply default preset
                for (ChannelBinding binding : bindings) {
                    if (binding.getDefinition().isDefaultPreset()) {
                        binding.getChannel().applySample(binding.getDefinition(), false);
                        break;
                    }
                }
            }
        }

        for (ArrayList<DmxChannel> cmap : channelMap.values()) {
            for (DmxChannel ch : cmap) {
                if (ch.getMode() == ControllerTyped.ChannelType.SSL_CH_SHUTTER) {
                    // 255 is the open level for plain shutter channels.
                    ch.setValue(255, false);
                    break;
                }
            }
        }

        if (publish)
            // Send DMX
            publish();
    }

    /**
     * Applies and sets master position to given value.
     *
     * @param level level to assign.
     */
    public void setShutter(int level) {
        setShutterLevel(level, true);
    }

    public void setShutterLevel(int level, boolean publish) {
        // Input is in the 16-bit scale, compared against maxLevel * 255. Anything above that is
        // replaced by maxLevel * 255.
        if (level < minLevel) {
            level = minLevel;
        }
        if (level > maxLevel * 255) {
            level = maxLevel * 255;
        }

        // A strobe binding that returns true ends both loops. Flash bindings never stop the scan.
        Boolean stop = false;
        started = false;

        // Apply for effect shutter
        for (ArrayList<ChannelBinding> bindings : effectMap.values()) {
            for (ChannelBinding binding : bindings) {
                // Apply strobe or flash shutter preset
                if (binding.getDefinition().getPresetType() == ControllerTyped.PropertyType.SSL_PR_SHUTTER_STROB) {
                    stop = applyStrobe(binding, level);
                    if (stop)
                        break;
                } else if (binding.getDefinition().getPresetType() == ControllerTyped.PropertyType.SSL_PR_SHUTTER_FLASH) {
                    applyShutter(null, binding, level);
                }
            }
            if (stop)
                break;
        }

        // Apply for channels
        for (ArrayList<DmxChannel> cmap : channelMap.values()) {
            // Only the first shutter channel of each list is driven.
            for (DmxChannel ch : cmap) {
                if (ch.getMode() == ControllerTyped.ChannelType.SSL_CH_SHUTTER) {
                    applyShutter(ch, null, level);
                    break;
                }
            }
        }

        if (publish)
            // Send DMX
            publish();
    }


}
