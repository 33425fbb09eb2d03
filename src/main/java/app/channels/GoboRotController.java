/*
 * Sets gobo rotation output in two ways. applyGoboRot acts only for a CONTROLLER_GOBO_ROT
 * controller and writes rot-off or gobo-index preset defaults into rotation channels and bindings.
 * applyGoboRotPos scales a level into the DMX range of each gobo-rotation binding. The fields
 * active and stop carry state between the helpers and their loops. active records whether the
 * channel just handled is fine or coarse. stop lets such a channel take one extra write before the
 * loop breaks, while any other channel breaks it after its first write.
 */
package app.channels;

import app.calibration.ChannelBinding;
import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.channel.ControllerTyped;
import app.channel.ControllerTyped.ChannelType;
import app.channel.ControllerTyped.PropertyType;
import app.channel.Preset;

import java.util.ArrayList;

public class GoboRotController extends BaseController {

    /**
     * Reset before each preset scan; set by the first fine or coarse write so that the next write
     * reports done.
     */
    private boolean stop;
    /**
     * Overwritten by each applyPreset or applyEffectOnce call and read by computeValue.
     */
    private boolean active = false;

    public GoboRotController(Fixture project, ControllerTyped manager) {
        super(project, manager);
    }

    /**
     * Fine or coarse channels take a byte of level, other channels take level / 255; the byte is
     * then rescaled. Example: level 65025 on an 8-bit binding with range 0..127 gives 255 * 127 /
     * 255 = 127.
     */
    private int computeValue(ChannelBinding effect, int level) {
        int hi = (level >> 8) & 0xff;
        int lo = level & 0xff;
        int value = 0;

        if (active) {
            if (effect.getChannel().getInfo().isFine()) {
                value = lo;
            } else {
                value = hi;
            }
        } else {
            value = level / 255;
        }

        value *= (effect.getDefinition().getDmxEnd() - effect.getDefinition().getDmxStart());
        value /= (maxLevel - minLevel);
        value += effect.getDefinition().getDmxStart();

        if (effect.getDefinition().getParamMax() < effect.getDefinition().getParamMin()) {
            value = effect.getDefinition().getDmxEnd() - value;
            value += effect.getDefinition().getDmxStart();
        }

        return value;
    }

    /**
     * The preset default is treated as a 16-bit value for fine or coarse channels. For example,
     * default 300 gives 44 on a fine channel and 1 on a coarse one, while an 8-bit channel is
     * written 300 unchanged. Returns true when the caller's loop should stop.
     */
    private boolean applyPreset(Preset preset, DmxChannel channel) {
        int value = preset.getDmxDefault();
        int hi = (value >> 8) & 0xff;
        int lo = value & 0xff;

        active = (channel.getInfo().isFine()) || (channel.getInfo().isCoarse());

        if (active) {
            if (channel.getInfo().isFine()) {
                value = lo;
            } else if ((channel.getInfo().isCoarse()) || ((!channel.getInfo().isFine()) && (!channel.getInfo().isCoarse()))) {
                value = hi;
            }
        } else {
            value = preset.getDmxDefault();
        }

        channel.setValue(value, false);

        if (active && !stop) {
            stop = true;
            return false;
        }
        return true;
    }

    private boolean applyEffectOnce(ChannelBinding effect, int level) {
        active = (effect.getChannel().getInfo().isFine()) || (effect.getChannel().getInfo().isCoarse());

        int value = computeValue(effect, level);

        effect.getChannel().setValue(value, false);

        if (active && !stop) {
            stop = true;
            return false;
        }
        return true;
    }

    public void update() {
        applyGoboRot(true);
    }

    public void applyGoboRot(boolean updateUi) {
        // Controllers of any other type skip the preset pass and only publish.
        if (getType() == ControllerType.CONTROLLER_GOBO_ROT) {
            ArrayList channels = (ArrayList) getChannels(ChannelType.SSL_CH_GOBO_ROT);

            if (channels != null) {
                for (DmxChannel channel : (ArrayList<DmxChannel>) channels) {
                    stop = false;

                    // Only rot-off and gobo-index presets are written; other preset types are
                    // passed over, and a later match overwrites an earlier one on the same
                    // channel.
                    for (Preset preset : (ArrayList<Preset>) channel.getInfo().getPresets()) {

                        if (preset.getPresetType() == PropertyType.SSL_PR_ROT_OFF) {
                            if(applyPreset(preset, channel)){
                                break;
                            }
                        } else if (preset.getPresetType() == PropertyType.SSL_PR_GOBO_INDEX) {
                            if(applyPreset(preset, channel)){
                                break;
                            }
                        }
                    }
                }
            }

            // Bindings under the gobo-rotation preset type are handled like the channels, using
            // the preset list of each binding's own channel.
            channels = (ArrayList) effectMap.get(PropertyType.SSL_PR_GOBO_ROT);
            if (channels != null) {
                for (ChannelBinding effect : (ArrayList<ChannelBinding>) channels) {
                    stop = false;

                    for (Preset preset : (ArrayList<Preset>) effect.getChannel().getInfo().getPresets()) {
                        if (preset.getPresetType() == PropertyType.SSL_PR_ROT_OFF) {
                            if(applyPreset(preset, effect.getChannel())){
                                break;
                            }
                        } else if (preset.getPresetType() == PropertyType.SSL_PR_GOBO_INDEX) {
                            if(applyPreset(preset, effect.getChannel())){
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (updateUi) {
            publish();
        }
    }

    public void setGoboRotPos(int level) {
        applyGoboRotPos(level, true);
    }

    /**
     * Bindings whose preset is an effect type are skipped. Every other binding gets the level
     * scaled into its range until applyEffectOnce reports done.
     */
    public void applyGoboRotPos(int level, boolean updateUi) {
        this.level = level;

        ArrayList effects = (ArrayList) effectMap.get(PropertyType.SSL_PR_GOBO_ROT);

        if (effects != null) {
            // stop is reset once for the whole binding list, not once per binding as in
            // applyGoboRot, so at most two bindings are written.
            stop = false;

            for (ChannelBinding effect : (ArrayList<ChannelBinding>) effects) {
                if (!effect.getDefinition().isEffectType()) {
                    if(applyEffectOnce(effect, level)){
                        break;
                    }
                }
            }
        }

        if (updateUi) {
            publish();
        }
    }
}
