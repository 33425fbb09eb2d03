package app.events;

import app.core.PrioritizedItem;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Posted when a preset is recalled: the stored view states of the preset, by control uid, so every
 * panel re-applies its channel overrides and selections.
 */
public class ChannelOverrideEvent {
    private final TreeMap<String, ArrayList<PrioritizedItem>> representations;

    public ChannelOverrideEvent(TreeMap<String, ArrayList<PrioritizedItem>> representations) {
        this.representations = representations;
    }

    public TreeMap<String, ArrayList<PrioritizedItem>> getRepresentations() {
        return representations;
    }
}
