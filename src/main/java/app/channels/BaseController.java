/*
 * Groups the DMX channels and preset bindings of one fixture function and sends their current
 * output to the fixture in one batch. addChannel and addEffect file each channel or binding under
 * its mode or preset type, and append a reusable Triple to valueMap at the same index; publish
 * depends on the channelMap or effectMap list and the valueMap list for a key staying
 * index-aligned. The level setters write bytes into the channels and then call publish. publish
 * walks only the key sets captured by storeKeys, so storeKeys must run once before anything is
 * sent; keySet returns a live view, so keys added later are still seen.
 */
package app.channels;

import app.calibration.ChannelBinding;
import app.calibration.DmxChannel;
import app.calibration.Fixture;
import app.channel.ControllerTyped;
import app.channel.ControllerTyped.ChannelType;
import app.channel.ControllerTyped.PropertyType;
import app.channel.Preset;
import project.gartaro.dmx.Triple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class BaseController {
    /**
     * Cleared and refilled by every getAllChannels call, so a list returned earlier changes under
     * its holder.
     */
    public ArrayList allChannels = new ArrayList();
    protected Fixture project;
    protected ControllerTyped manager;
    protected String name = "No name";
    protected ControllerType type = ControllerType.CONTROLLER_NO_TYPE;
    protected Integer id = -1;
    protected HashMap<ControllerTyped, ArrayList<DmxChannel>> channelMap;
    protected HashMap<ControllerTyped, ArrayList<ChannelBinding>> effectMap;
    /**
     * One Triple per registered channel or binding, under the same key and at the same index as in
     * channelMap or effectMap; publish overwrites these objects in place rather than allocating
     * new ones.
     */
    private HashMap valueMap;

    /**
     * Null until storeKeys runs; publish and HsvController.collectChannels skip their work while
     * these are null.
     */
    protected Set channelKeys, effectKeys;

    /**
     * Buffer handed to the fixture by publish; it is refilled under a lock on itself.
     */
    private ArrayList updateList;

    /**
     * maxLevel - minLevel (255 by default) is the divisor that subclasses use when they scale a
     * byte into a preset's DMX range.
     */
    protected int minLevel = 0;
    protected int maxLevel = 255;
    /**
     * Last level applied, on a 0..255 * 255 scale: level / 255 gives the 8-bit value, and the high
     * and low bytes feed coarse and fine channels.
     */
    protected int level;

    /**
     * Name and type come from the manager's controllerType; the maps start empty, so nothing is
     * published until channels are added and storeKeys has run.
     */
    public BaseController(Fixture project, ControllerTyped manager) {
        type = manager.controllerType();
        name = type.getLabel();
        this.manager = manager;
        this.project = project;

        channelMap = new HashMap();
        effectMap = new HashMap();
        valueMap = new HashMap();
        updateList = new ArrayList();
    }

    /**
     * Limits value to [min, max], testing min first; for example, clamp(300, 0, 255) gives 255 and
     * clamp(-4, 0, 255) gives 0.
     */
    protected static int clamp(int value, int min, int max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }

        return value;
    }

    /**
     * Maps value linearly from [rangeStart, rangeStop] onto [valueStart, valueStop], with t held
     * to 0..1. For example, lerp(0, 1000, 0, 255, 128) gives t of about 0.502, and the cast
     * truncates 501.96 to 501.
     */
    protected static long lerp(long valueStart, long valueStop, int rangeStart, int rangeStop, int value) {
        float t = (float)(value - rangeStart) / (rangeStop - rangeStart);

        if (t < 0) {
            t = 0;
        } else if (t > 1.0f) {
            t = 1.0f;
        }

        return valueStart + (long)(t * (valueStop - valueStart));
    }


    /**
     * A channel already in its mode's list is ignored, so no second Triple is created and the
     * index alignment with valueMap holds.
     */
    public void addChannel(DmxChannel channel) {
        ChannelType type = channel.getMode();

        if (channelMap.get(type) == null) {
            channelMap.put(type, new ArrayList());
            valueMap.put(type, new ArrayList());
        }

        if (!((ArrayList) channelMap.get(type)).contains(channel)) {
            ((ArrayList) channelMap.get(type)).add(channel);
            ((ArrayList) valueMap.get(type)).add(new Triple(0, 0, 0));
        }
    }

    /**
     * No duplicate check here: adding the same binding twice lists it twice and gives it two
     * Triples, so it is sent twice.
     */
    public void addEffect(ChannelBinding channel) {
        PropertyType type = channel.getDefinition().getPresetType();

        if (effectMap.get(type) == null) {
            effectMap.put(type, new ArrayList());
            valueMap.put(type, new ArrayList());
        }

        ((ArrayList) effectMap.get(type)).add(channel);
        ((ArrayList) valueMap.get(type)).add(new Triple(0, 0, 0));
    }

    /**
     * Scales the preset default by 255 and splits it into bytes. For example, default 200 gives
     * 51000 (0xC738): an 8-bit channel gets 200, a fine channel 0x38 = 56 and a coarse channel
     * 0xC7 = 199. Only bindings under the manager key whose preset equals sample are written, but
     * value is stored as level and publish runs in every case.
     */
    public void applyEffectValue(Preset sample) {
        ArrayList channels = (ArrayList) effectMap.get(manager);
        int value = sample.getDmxDefault() * 255;
        int hi = (value >> 8) & 0xff;
        int lo = value & 0xff;

        level = value;

        if (channels != null) {
            for (ChannelBinding channel : (ArrayList<ChannelBinding>) channels) {
                if (channel.getDefinition().equals(sample)) {
                    // The order of the tests decides the byte. A channel that is neither fine nor
                    // coarse takes value / 255, a fine channel takes the low byte, and anything
                    // left (coarse) takes the high byte.
                    if ((!channel.getChannel().getInfo().isFine()) && (!channel.getChannel().getInfo().isCoarse())) {
                        channel.getChannel().setValue(value / 255, false);
                    } else if (channel.getChannel().getInfo().isFine()) {
                        channel.getChannel().setValue(lo, false);
                    } else if ((channel.getChannel().getInfo().isCoarse()) || ((!channel.getChannel().getInfo().isFine()) && (!channel.getChannel().getInfo().isCoarse()))) {
                        channel.getChannel().setValue(hi, false);
                    }
                }
            }
        }

        publish();
    }

    public Integer getId() {
        return id;
    }

    /**
     * Returns the live list for that mode, or null when no channel of that mode was added.
     */
    public ArrayList getChannels(ChannelType type) {
        return ((ArrayList)channelMap.get(type));
    }

    public ArrayList<DmxChannel> getAllChannels(){
        allChannels.clear();
        for (Object key: channelMap.keySet()) {
            allChannels.addAll((Collection)channelMap.get(key));
        }
        return allChannels;
    }

    public Fixture getProject() {
        return project;
    }

    /**
     * Builds a new list on each call. Its order follows the HashMap's key iteration, not the order
     * in which bindings were added.
     */
    public ArrayList getEffects() {
        ArrayList effects = new ArrayList();

        for (PropertyType key : (Set<PropertyType>) (Set) effectMap.keySet()) {
            effects.addAll((Collection) effectMap.get(key));
        }

        return effects;
    }

    public ControllerType getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Captures live key views of both maps; publish and collectChannels read only these.
     */
    public void storeKeys() {
        channelKeys = channelMap.keySet();
        effectKeys = effectMap.keySet();
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLevel(int level) {
        applyLevel(level, true);
    }

    /**
     * Worked values: level 65025 (0xFE01) gives 255 on an 8-bit channel, 1 on a fine channel and
     * 254 on a coarse channel.
     */
    public void applyLevel(int level, boolean updateUi) {
        this.level = level;
        // 16-bit level: fine channels take the low byte, coarse channels the high byte
        int hi = (level >> 8) & 0xff;
        int lo = level & 0xff;
        // Only the list stored under the manager key is driven; channels filed under other keys
        // keep their values.
        ArrayList channels = (ArrayList) channelMap.get(manager);
        if (channels != null) {
            for (DmxChannel channel : (ArrayList<DmxChannel>) channels) {
                if ((!channel.getInfo().isFine()) && (!channel.getInfo().isCoarse())) {
                    channel.setValue(level / 255, false);
                } else if (channel.getInfo().isFine()) {
                    channel.setValue(lo, false);
                } else if ((channel.getInfo().isCoarse()) || ((!channel.getInfo().isFine()) && (!channel.getInfo().isCoarse()))) {
                    channel.setValue(hi, false);
                }
            }
        }

        channels = (ArrayList) effectMap.get(manager);

        if (channels != null) {
            for (ChannelBinding channel : (ArrayList<ChannelBinding>) channels) {
                if ((!channel.getChannel().getInfo().isFine()) && (!channel.getChannel().getInfo().isCoarse())) {
                    channel.getChannel().setValue(level / 255, false);
                } else if (channel.getChannel().getInfo().isFine()) {
                    channel.getChannel().setValue(lo, false);
                } else if ((channel.getChannel().getInfo().isCoarse()) || ((!channel.getChannel().getInfo().isFine()) && (!channel.getChannel().getInfo().isCoarse()))) {
                    channel.getChannel().setValue(hi, false);
                }
            }
        }

        // With updateUi false the channels change but nothing is sent until a later publish.
        if (updateUi) {
            publish();
        }
    }

    /**
     * Does nothing when no fixture is set. Otherwise each Triple is rewritten as (0, address,
     * current output) and the whole list goes to the fixture in one setDmxValues call.
     */
    public final void publish() {
        if (project == null) {
            return;
        }

        // The list is rebuilt while holding a lock on itself, but setDmxValues receives the same
        // list object after the lock is released.
        synchronized (updateList) {
            updateList.clear();

            if (channelKeys != null) {
                for (ChannelType key : (Set<ChannelType>) channelKeys) {
                    // j indexes both the channel list and the valueMap list for this key, which is
                    // why the two must stay aligned.
                    for (int j = 0; j < ((ArrayList) channelMap.get(key)).size(); j++) {
                        DmxChannel channel = ((DmxChannel) (((ArrayList) channelMap.get(key)).get(j)));

                        Triple dmxValue = (Triple) ((ArrayList) valueMap.get(key)).get(j);

                        dmxValue.setFirst(0);
                        dmxValue.setSecond(channel.getAddress());
                        dmxValue.setThird(channel.getOutput());

                        updateList.add(dmxValue);
                    }
                }
            }

            if (effectKeys != null) {
                for (PropertyType key : (Set<PropertyType>) effectKeys) {
                    for (int j = 0; j < ((ArrayList) effectMap.get(key)).size(); j++) {
                        // Bindings publish the output of their underlying DmxChannel, looked up
                        // through the binding.
                        DmxChannel channel = ((ChannelBinding) (((ArrayList) effectMap.get(key)).get(j))).getChannel();

                        Triple dmxValue = (Triple) ((ArrayList) valueMap.get(key)).get(j);

                        dmxValue.setFirst(0);
                        dmxValue.setSecond(channel.getAddress());
                        dmxValue.setThird(channel.getOutput());

                        updateList.add(dmxValue);
                    }
                }
            }
        }

        project.setDmxValues(updateList);
    }
}
