/*
 * Turns an RGB colour and a brightness into DMX output. When the fixture has a full red/green/blue
 * or cyan/magenta/yellow set, applyHsv converts the stored colour to HSV with Android's Color,
 * scales the value part by brightness over 255 * 255, and writes the result bytes (inverted for
 * CMY). Without such a set, setRgbAndApply picks the colour preset nearest by a weighted HSV
 * distance, both on colour-wheel channels and among colour bindings. bypass suppresses publishing
 * from setBrightness and from the RGB/CMY branch of setRgbAndApply.
 */
package app.channels;

import android.graphics.Color;

import app.calibration.ChannelBinding;
import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.channel.ControllerTyped;
import app.channel.Preset;

import java.util.ArrayList;
import java.util.Set;

public class HsvController extends BaseController {

    /**
     * Holds the inputs to setRgbAndApply divided by 255, so inputs on the 0..255 * 255 scale land
     * in 0..255.
     */
    private int[] rgb = new int[]{0, 0, 0};
    private float[] hsvCurrent = new float[]{0, 0, 0};
    private float[] hsvBuffer = new float[]{0, 0, 0};
    /**
     * 255 * 255 leaves the colour's HSV value unchanged; 0 blanks it.
     */
    private int brightness = 255 * 255;
    /**
     * When true, brightness and RGB/CMY colour updates change channels without publishing.
     */
    public boolean bypass = false;
    private Boolean flag = false;
    private String note = "";

    public HsvController(Fixture project, ControllerTyped manager) {
        super(project, manager);
    }

    /**
     * The level is used as a fraction of 255 * 255. For example, level 0 zeroes the HSV value, so
     * red, green and blue get 0 and cyan, magenta and yellow get 255.
     */
    void applyHsv(int level, boolean updateUi) {

        Color.RGBToHSV(rgb[0], rgb[1], rgb[2], hsvCurrent);

        hsvBuffer[0] = hsvCurrent[0];
        hsvBuffer[1] = hsvCurrent[1];
        hsvBuffer[2] = hsvCurrent[2];

        // hsvBuffer is float, so the division is float division and keeps fractions.
        hsvCurrent[2] = (hsvBuffer[2] * level) / (255 * 255);
        int colour = Color.HSVToColor(hsvCurrent);
        int r = Color.red(colour);
        int g = Color.green(colour);
        int b = Color.blue(colour);

        ArrayList channels = (ArrayList) channelMap.get(ControllerTyped.ChannelType.SSL_CH_RED);

        if (channels != null) {
            for (DmxChannel channel : (ArrayList<DmxChannel>) channels) {
                channel.setValue(r, false);
            }
        }

        channels = (ArrayList) channelMap.get(ControllerTyped.ChannelType.SSL_CH_GREEN);

        if (channels != null) {
            for (DmxChannel channel : (ArrayList<DmxChannel>) channels) {
                channel.setValue(g, false);
            }
        }

        channels = (ArrayList) channelMap.get(ControllerTyped.ChannelType.SSL_CH_BLUE);

        if (channels != null) {
            for (DmxChannel channel : (ArrayList<DmxChannel>) channels) {
                channel.setValue(b, false);
            }
        }

        // CMY channels take the complement of the matching RGB byte, for example red 200 gives
        // cyan 55.
        channels = (ArrayList) channelMap.get(ControllerTyped.ChannelType.SSL_CH_CYAN);

        if (channels != null) {
            for (DmxChannel channel : (ArrayList<DmxChannel>) channels) {
                channel.setValue(255 - r, false);
            }
        }

        channels = (ArrayList) channelMap.get(ControllerTyped.ChannelType.SSL_CH_MAGENTA);

        if (channels != null) {
            for (DmxChannel channel : (ArrayList<DmxChannel>) channels) {
                channel.setValue(255 - g, false);
            }
        }

        channels = (ArrayList) channelMap.get(ControllerTyped.ChannelType.SSL_CH_YELLOW);

        if (channels != null) {
            for (DmxChannel channel : (ArrayList<DmxChannel>) channels) {
                channel.setValue(255 - b, false);
            }
        }

        if (updateUi) {
            publish();
        }
    }

    /**
     * Gathers the active presets of every channel and binding. storeKeys sets both key sets at
     * once, and the result is an empty list until it has run.
     */
    public ArrayList collectChannels(){
        ArrayList channels = new ArrayList();

        if (channelMap!=null && channelKeys!=null){
            for (ControllerTyped.ChannelType key : (Set<ControllerTyped.ChannelType>) channelKeys) {
                for (DmxChannel channel : (ArrayList<DmxChannel>) channelMap.get(key)) {
                    channels.addAll(channel.getInfo().getActivePresets());
                }
            }

            for (ControllerTyped.PropertyType key : (Set<ControllerTyped.PropertyType>) effectKeys) {
                for (ChannelBinding effect : (ArrayList<ChannelBinding>) effectMap.get(key)) {
                    channels.addAll(effect.getChannel().getInfo().getActivePresets());
                }
            }
        }


        return channels;
    }

    /**
     * True only for a complete red/green/blue trio or a complete cyan/magenta/yellow trio; a
     * partial set counts as none and routes colour to preset matching.
     */
    public boolean hasRgbChannels() {
        ArrayList list = (ArrayList) channelMap.get(ControllerTyped.ChannelType.SSL_CH_RED);

        if (list != null) {
            list = (ArrayList) channelMap.get(ControllerTyped.ChannelType.SSL_CH_GREEN);

            if (list != null) {
                list = (ArrayList) channelMap.get(ControllerTyped.ChannelType.SSL_CH_BLUE);

                if (list != null) {
                    return true;
                }
            }
        }

        list = (ArrayList) channelMap.get(ControllerTyped.ChannelType.SSL_CH_CYAN);

        if (list != null) {
            list = (ArrayList) channelMap.get(ControllerTyped.ChannelType.SSL_CH_MAGENTA);

            if (list != null) {
                list = (ArrayList) channelMap.get(ControllerTyped.ChannelType.SSL_CH_YELLOW);

                return list != null;
            }
        }

        return false;
    }

    /**
     * The brightness level is stored for later setRgbAndApply calls and applied at once.
     */
    public void setBrightness(int level, boolean updateUi) {
        brightness = level;
        applyHsv(level, bypass ? false : updateUi);
    }

    public void setRgb(int r, int g, int b) {
        setRgbAndApply(r, g, b, true);
    }

    /**
     * Integer division by 255: 65025 becomes 255, and any input below 255 becomes 0.
     */
    public void setRgbAndApply(int r, int g, int b, boolean updateUi) {
        rgb[0] = r / 255;
        rgb[1] = g / 255;
        rgb[2] = b / 255;

        // Without RGB or CMY channels, colour can only be approximated by choosing a preset.
        if (!hasRgbChannels()) {
            Color.RGBToHSV(rgb[0], rgb[1], rgb[2], hsvCurrent);

            hsvBuffer[0] = hsvCurrent[0];
            hsvBuffer[1] = hsvCurrent[1];
            hsvBuffer[2] = hsvCurrent[2];

            ArrayList channels = (ArrayList) getChannels(ControllerTyped.ChannelType.SSL_CH_COLOR);

            if (channels != null) {
                for (DmxChannel channel : (ArrayList<DmxChannel>) channels) {
                    if (channel.getMode().equals(ControllerTyped.ChannelType.SSL_CH_COLOR)) {
                        // Each preset closer than the best so far is applied at once, so the
                        // channel ends on the closest one; on a tie the earlier preset stays.
                        double minDelta = 99999.0f;

                        for (Preset preset : (ArrayList<Preset>) channel.getInfo().getPresets()) {
                            if (preset.getPresetType() == ControllerTyped.PropertyType.SSL_PR_COLOR) {
                                float[] hsv = preset.getHsv();

                                float delta = 0;

                                // Value differences weigh 2.0, saturation 0.4 and hue 0.1. Android
                                // gives hue in degrees (0..360) and the other parts in 0..1, so
                                // hue 0 against 120 adds 12 while a full value gap adds 2. Hue is
                                // not wrapped, so 350 against 10 counts as 340.
                                delta += 2.0f * Math.abs(hsvCurrent[2] - hsv[2]);

                                float value = Math.abs(hsvCurrent[1] - hsv[1]);

                                delta += 0.4 * value;

                                value = Math.abs(hsvCurrent[0] - hsv[0]);

                                delta += 0.1 * value;

                                if (delta < minDelta) {
                                    channel.applySample(preset, false);
                                    minDelta = delta;
                                }

                            }
                        }

                    }
                }
            }

            DmxChannel chosenChannel = null;
            Preset chosenPreset = null;
            ChannelBinding chosenEffect = null;

            ArrayList bindings = (ArrayList<ChannelBinding>) getEffects();

            double minDelta = 99999.0f;

            // Once a best match exists, the scan stops at the first binding on a different
            // channel, so only bindings up to that point compete.
            for (ChannelBinding effect : (ArrayList<ChannelBinding>) bindings) {
                if ((chosenChannel != null) && (chosenChannel != effect.getChannel()))
                    break;

                Preset preset = effect.getDefinition();

                if (preset.getPresetType() == ControllerTyped.PropertyType.SSL_PR_COLOR) {
                    float[] hsv = preset.getHsv();

                    double delta = 0;

                    delta += 2.0f * Math.abs(hsvCurrent[2] - hsv[2]);

                    delta += 0.4 * Math.abs(hsvCurrent[1] - hsv[1]);

                    delta += 0.1 * Math.abs(hsvCurrent[0] - hsv[0]);

                    if (delta < minDelta) {
                        chosenChannel = effect.getChannel();
                        chosenEffect = effect;
                        chosenPreset = preset;
                        minDelta = delta;
                    }
                }
            }

            // Unlike the wheel loop, only the final winner is applied, in a single applySample
            // call.
            if ((chosenPreset != null) && (chosenEffect != null)) {
                chosenEffect.getChannel().applySample(chosenPreset, false);
            }

            if (updateUi) {
                publish();
            }
        } else {
            // Publishing here obeys bypass; the preset branch above publishes whenever updateUi is
            // true.
            boolean update = bypass ? false : updateUi;
            applyHsv(brightness, update);
        }
    }
}
