/*
 * Turns one channel element of a JDOM XML tree into a fixed channel description: the constructor
 * reads the element's attributes, its optional beam list and its optional preset list once, and
 * the getters only expose that state. Known attributes fill typed fields, and every other
 * attribute is kept as a string in a map.
 */
package app.channel;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.jdom2.Attribute;
import org.jdom2.Element;

public class ChannelInfo {
    private int index;
    private ControllerTyped.ChannelType channelType;
    private boolean msb, lsb, bright;
    private ArrayList presets, activePresets;
    private String name;
    private ArrayList beamIndices;
    private HashMap attributes;
    /**
     * The address comes from the caller, not the XML. A malformed SSLCHANNELTYPE,
     * SSLCHANNELCOLORMAX or SSLBEAMINDEX value, or a beam child with no SSLBEAMINDEX, makes
     * parseInt throw NumberFormatException. A missing type or name attribute leaves that field
     * null.
     */
    public ChannelInfo(Element channelElem, int address) {
        bright = false;
        attributes = new HashMap();
        for (Attribute attribute : channelElem.getAttributes()) {
            String name;
            // The LSB and MSB flags are set only for the exact value "1". Any other value, such as
            // SSLCHANNELLSB="0", falls through to the last branch and is stored in the map.
            if ((name = attribute.getName()).equals("SSLCHANNELTYPE"))
                channelType = ControllerTyped.ChannelType.fromNumber(Integer.parseInt(attribute.getValue()));
            else if (name.equals("SSLCHANNELNAME"))
                this.name = attribute.getValue();
            else if (name.equals("SSLCHANNELLSB") && attribute.getValue().equals("1"))
                lsb = true;
            else if (name.equals("SSLCHANNELMSB") && attribute.getValue().equals("1"))
                msb = true;
            else if (name.equals("SSLCHANNELCOLORMAX")) {
                int val = Integer.parseInt(attribute.getValue());
                int r = Color.red(val);
                int g = Color.green(val);
                int b = Color.blue(val);
                if (r * 255 < 230 || g * 255 < 230 || b * 255< 230)
                    bright = false;
                attributes.put(attribute.getName(), attribute.getValue());
            } else {
                attributes.put(attribute.getName(), attribute.getValue());
            }
        }
        index = address;
        beamIndices = new ArrayList();
        presets = new ArrayList();
        activePresets = new ArrayList();
        Element presetElem = channelElem.getChild("SSLPRESETS");
        Element beamElem = channelElem.getChild("SSLBEAMS");
        if (beamElem != null)
            for (Element child : beamElem.getChildren())
                beamIndices.add(Integer.parseInt(child.getAttributeValue("SSLBEAMINDEX")));
        if (presetElem != null) {
            // Every preset goes into presets, and one with a colour also goes into activePresets.
            for (Element child : presetElem.getChildren()) {
                Preset preset = new Preset(child);
                if (preset.hasColor())
                    activePresets.add(preset);
                presets.add(preset);
            }
            // Only activePresets is sorted, by Preset's natural ordering, so presets keeps
            // document order for findPreset.
            if (activePresets != null)
                Collections.sort(activePresets);
        }
    }
    public int getIndex() {
        return index;
    }
    public ArrayList getBeamIndices() {
        return beamIndices;
    }
    public String getName() {
        return name;
    }
    public ArrayList<Preset> getPresets() {
        return this.presets;
    }
    public ArrayList getActivePresets() {
        return this.activePresets;
    }
    /**
     * Scans presets in document order with inclusive bounds and returns the first match, or null.
     * With ranges 0–15 and 16–31, value 16 gives the second preset and 300 gives null.
     */
    public Preset findPreset(int dmxValue) {
        for (Object item : presets) {
            Preset preset = (Preset)item;
            if (dmxValue >= preset.getDmxStart() && dmxValue <= preset.getDmxEnd())
                return preset;
        }
        return null;
    }
    /**
     * Same as findPreset: MiddleFragment calls it so.
     */
    public Preset getPreset(int dmxValue) {
        return findPreset(dmxValue);
    }
    public ControllerTyped.ChannelType getChannelType() {
        return this.channelType;
    }
    /**
     * The channel carries the low byte of a 16-bit value (fine).
     */
    public boolean isFine() {
        return lsb;
    }
    /**
     * The channel carries the high byte of a 16-bit value (coarse).
     */
    public boolean isCoarse() {
        return msb;
    }
    /**
     * Same as isFine: the pan/tilt and effect controllers call it so.
     */
    public boolean isInverted() {
        return lsb;
    }
    /**
     * Same as isCoarse: the pan/tilt and effect controllers call it so.
     */
    public boolean isFlipped() {
        return msb;
    }
    @Override
    public String toString() {
        // A channel named Dimmer at address 5 yields "--- Channel Dimmer ---", then "------
        // Address : 5 ------", then the type line, each ending in a newline.
        String str = "";
        str += "--- Channel " + this.name + " ---\n";
        str += "------ Address : " + this.index + " ------\n";
        return str + "------ Type : " + this.channelType + " ------\n";
    }
}
