/*
 * Pairs a preset with its DMX channel; Fixture builds one per preset and hands it to controllers.
 */
package app.calibration;

import app.channel.Preset;

public class ChannelBinding {

	private DmxChannel channel;
	private Preset definition;

	public ChannelBinding(Preset definition, DmxChannel channel) {
		this.definition = definition;
		this.channel = channel;
	}

	public DmxChannel getChannel() {
		return channel;
	}

	public Preset getDefinition() {
		return definition;
	}
}
