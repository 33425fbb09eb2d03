package app.channels;

import app.calibration.ChannelBinding;
import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.channel.ControllerTyped;
import app.channel.Preset;
import app.channel.PrismType;
import java.util.ArrayList;

/**
 * CONTROLLER prism functionality.
 *
 */
public class PrismEffect extends BaseController {

    // True if the prism index started cycling
    private boolean prismStarted;

    // True if the channel is inverted or flipped
    private boolean inRange = false;

    public PrismEffect(Fixture f, ControllerTyped type) {
        super(f, type);
    }

    /**
     * Compute level for given raw value and binding.
     *
     * @param binding Target binding.
     * @param raw Normalized value for a fixed amount of presets.
     * @return Computed DMX level.
     */
    private int computePrismValue(ChannelBinding binding, int raw) {
        // Splits raw into bytes. For raw 600 (0x0258), low is 88 and high is 2.
        int value8bLo = raw & 0xFF;
        int value8bHi = (raw >> 8) & 0x00FF;

        int level = 0;
        // inRange must be set by the caller first. A reversed channel picks a byte; otherwise
        // raw/255 gives 65025 -> 255 and 600 -> 2.
        if (inRange) {
            if (binding.getChannel().getInfo().isInverted())
                level = value8bLo;
            else if (binding.getChannel().getInfo().isFlipped() || (!binding.getChannel().getInfo().isInverted() && !binding.getChannel().getInfo().isFlipped()))
                level = value8bHi;
        } else
            level = raw / 255;

        // Scales level into the definition's DMX span, with truncating integer division. maxLevel
        // must differ from minLevel, or this throws ArithmeticException. With maxLevel - minLevel
        // = 255 and a span of 10..20, level 255 gives 255*10/255 + 10 = 20.
        level = (level * (binding.getDefinition().getDmxEnd() - binding.getDefinition().getDmxStart()) / (maxLevel - minLevel)) + binding.getDefinition().getDmxStart();
        // Handle reversed range
        if (binding.getDefinition().getParamMax() < binding.getDefinition().getParamMin())
            level = binding.getDefinition().getDmxEnd() - level + binding.getDefinition().getDmxStart();
        // With reversed params, the level is mirrored inside start..end: for 10..20, 12 becomes
        // 18.
        return level;
    }

    /**
     * Apply given value to binding.
     *
     * @param binding Target binding.
     * @param value Normalized value for a fixed amount of presets.
     * @return False on the first application to an inverted or flipped channel, else true.
     */
    private boolean applyPrismValue(ChannelBinding binding, int value) {
        // inRange is recomputed for every binding before computePrismValue reads it, so this order
        // must stay.
        inRange = binding.getChannel().getInfo().isInverted() || binding.getChannel().getInfo().isFlipped();
        int level = computePrismValue(binding, value);

        binding.getChannel().setValue(level, false);

        // The first reversed binding returns false so the caller keeps looping and writes the next
        // binding too. A later reversed binding, or any non-reversed one, returns true, which ends
        // the caller's loop.
        if (inRange) {
            if (!prismStarted) {
                prismStarted = true;
                // Apply once on the first occurence
                return false;
            }

        }
        return true;
    }

    /**
     * Resets the prism to its default presets.
     */
    public void resetPrism() {
        applyPrism(true);
    }

    /**
     * Applies current prism to faders.
     * @param publish Enables to transmit value immediately (sound to light).
     */
    public void applyPrism(boolean publish) {
        // Rotation is reverted only for controllers of the prism-rotation type; the index revert
        // below runs for every type.
        if (getType() == ControllerType.CONTROLLER_PRISM_ROT) {
            // Revert rotation for effect prism
            ArrayList cmap = getChannels(ControllerTyped.ChannelType.SSL_CH_PRISM_ROT);
            if (cmap != null) {
                for (DmxChannel ch : (ArrayList<DmxChannel>) cmap) {
                    // prismStarted is reset for each channel. A reversed channel takes up to two
                    // ROT_OFF defaults, with the second write replacing the first; others stop
                    // after one.
                    prismStarted = false;
                    for (Preset preset : ch.getInfo().getPresets()) {
                        if (preset.getPresetType() == ControllerTyped.PropertyType.SSL_PR_ROT_OFF) {
                            int level = 0;
                            inRange = ch.getInfo().isInverted() || ch.getInfo().isFlipped();
                            level = preset.getDmxDefault();
                            ch.setValue(level, false);
                            if (inRange) {
                                if (!prismStarted) {
                                    prismStarted = true;
                                } else
                                    break;
                            } else
                                break;
                        }
                    }
                }
            }
            // Revert rotation for effect prism cone
            ArrayList<ChannelBinding> bindings = effectMap.get(ControllerTyped.PropertyType.SSL_PR_PRISM_ROT);
            if (bindings != null) {
                // Reset once for the whole list. Each break only leaves the preset loop, so every
                // binding is still visited.
                prismStarted = false;
                for (ChannelBinding binding : bindings) {
                    for (Preset preset : binding.getChannel().getInfo().getPresets()) {
                        if (preset.getPresetType() == ControllerTyped.PropertyType.SSL_PR_ROT_OFF) {
                            // Writes the binding definition's default, not the matched preset's
                            // default.
                            if (applyPrismValue(binding, binding.getDefinition().getDmxDefault()))
                                break;
                        }
                    }
                }
            }
        }

        // Revert index for fixed prism cone
        ArrayList<ChannelBinding> bindings = effectMap.get(ControllerTyped.PropertyType.SSL_PR_PRISM);
        if (bindings != null) {
            prismStarted = false;
            for (ChannelBinding binding : bindings) {
                if (binding != null && binding.getDefinition() != null) {
                    // Only bindings whose current output matches a preset take part.
                    if (binding.getChannel().getInfo().findPreset(binding.getChannel().getOutput()) != null) {
                        // The definition is applied only when it is not self-rotary and its prism
                        // type equals the type of the preset at the current output.
                        if (!binding.getDefinition().isSelfRotary() && binding.getDefinition().getPrismType() == binding.getChannel().getInfo().findPreset(binding.getChannel().getOutput()).getPrismType()) {
                            if (applyPrismValue(binding, binding.getDefinition().getDmxDefault())) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (publish)
            publish();
    }

    /**
     * Sets the rotation level.
     * 
     * @param level Level on deck.
     */
    public void setRotation(int level) {
        applyRotation(level, true);
    }

    /**
     * Sets the rotation according to master level.
     * @param level Level on deck.
     * @param publish Enables to transmit value immediately (sound to light).
     */
    public void applyRotation(int level, boolean publish) {

        // Stores the level in the inherited field before any binding is written.
        this.level = level;
        ArrayList<ChannelBinding> bindings = effectMap.get(ControllerTyped.PropertyType.SSL_PR_PRISM_ROT);

        // Apply rotation to effect prism
        if (bindings != null) {
            prismStarted = false;
            for (ChannelBinding binding : bindings) {
                // Effect-type definitions are never driven by rotation.
                if (!binding.getDefinition().isEffectType()) {
                    if (applyPrismValue(binding, level))
                        break;
                }
            }

        }

        // Apply rotation to fixed prism cone
        bindings = effectMap.get(ControllerTyped.PropertyType.SSL_PR_PRISM);
        if (bindings != null) {
            prismStarted = false;
            for (ChannelBinding binding : bindings) {
                if (binding != null && binding.getDefinition() != null) {
                    if (!binding.getDefinition().isEffectType()) {
                        if (binding.getDefinition().isSelfRotary()) {
                            // Only self-rotary definitions whose prism type matches the current
                            // output's preset get the rotation level.
                            if (binding.getChannel().getInfo().findPreset(binding.getChannel().getOutput()) != null && binding.getDefinition().getPrismType() == binding.getChannel().getInfo().findPreset(binding.getChannel().getOutput()).getPrismType()) {
                                if (applyPrismValue(binding, level)) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (publish)
            publish();
    }

    /**
     * Set prism position from master.
     * @param pt Position to assign.
     */
    public void setPrismPosition(PrismType pt) {
        applyPrismPosition(pt, true);
    }

    /**
     * Apply prism position to faders.
     *
     * @param pt Position to assign.
     * @param publish Enables to transmit value immediately (sound to light).
     */
    public void applyPrismPosition(PrismType pt, boolean publish) {
        // Writes the DMX default of the non-self-rotary definition whose prism type equals pt; the
        // same first-reversed rule applies.
        ArrayList<ChannelBinding> bindings = (ArrayList) effectMap.get(ControllerTyped.PropertyType.SSL_PR_PRISM);
        if (bindings != null) {
            prismStarted = false;
            for (ChannelBinding binding : bindings) {
                if (!binding.getDefinition().isSelfRotary()) {
                    if (pt == binding.getDefinition().getPrismType()) {
                        if (applyPrismValue(binding, binding.getDefinition().getDmxDefault()))
                            break;
                    }
                }
            }
        }

        if (publish)
            publish();
    }

}
