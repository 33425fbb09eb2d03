package managers;

import app.channels.HsvController;

/**
 * The color controllers of all fixtures.
 */
public class ColorManager extends ChannelManager<HsvController> {
}
