package managers;

import app.channels.PanTiltEffect;

/**
 * The pan/tilt and roller controllers of all fixtures.
 */
public class ChannelsManager extends ChannelManager<PanTiltEffect> {
}
