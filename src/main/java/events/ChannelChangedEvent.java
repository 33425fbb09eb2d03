package events;

import app.calibration.DmxChannel;

/**
 * Posted on the EventBus when a preset cell of the channel grid is tapped: the column's channel and
 * the position of the tapped binding in that channel's listeners.
 */
public class ChannelChangedEvent {
    private final DmxChannel channel;
    private final int position;

    public ChannelChangedEvent(DmxChannel channel, int position) {
        this.channel = channel;
        this.position = position;
    }

    public DmxChannel getChannel() {
        return channel;
    }

    public int getPosition() {
        return position;
    }
}
