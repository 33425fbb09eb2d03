/*
 * Models one DMX channel of a Fixture. It tracks the last requested value, the last output value
 * and a target, and pushes values to the fixture as a one-element list of (universe 0, channel
 * index, value) triples. While the channel is locked, setTarget and updateValue still record
 * values but send nothing. updateValue sends only when interpolate is true; otherwise it just
 * records the output. A channel of type SSL_CH_UNDEF takes no output unless force is set.
 */
package app.calibration;

import android.util.Log;

import app.channel.ChannelInfo;
import app.channel.ControllerTyped;
import app.channel.Preset;
import project.gartaro.dmx.Triple;

import java.util.ArrayList;

public class DmxChannel {

	/**
	 * Holds the ChannelBinding objects registered through addListener and exposed by getListeners.
	 */
	private ArrayList listeners;
	private Fixture sink;
	private int outputValue;
	private int currentValue;
	private int targetValue;
	private boolean locked = false;
	private ChannelInfo info;

	public DmxChannel(ChannelInfo info, Fixture sink) {
		super();
		this.info = info;
		this.sink = sink;
		listeners = new ArrayList();
	}


	public void addListener(ChannelBinding binding) {
		listeners.add(binding);
	}


	public void sendValue(int data) {
		outputValue = data;
		ArrayList values = new ArrayList();
		// The universe is always 0 and the address is the index from ChannelInfo.
		values.add(new Triple(0, getAddress(), outputValue));
		sink.setDmxValues(values);
	}



	public int getAddress() {
		return info.getIndex();
	}


	public int getTarget() {
		return targetValue;
	}


	public Fixture getSink() {
		return sink;
	}



	public String getName() {
		return info.getName();
	}


	public ArrayList getListeners() {
		return listeners;
	}


	public ChannelInfo getInfo() {
		return info;
	}


	public int getCurrent() {
		return currentValue;
	}


	public ControllerTyped.ChannelType getMode() {
		return info.getChannelType();
	}


	public int getOutput() {
		return outputValue;
	}


	public boolean isLocked() {
		return locked;
	}


	public void lock() {
		locked = true;
	}


	/**
	 * Sets current and target together. A locked channel stores both but keeps its previous
	 * outputValue.
	 */
	public void setTarget(int val) {
		targetValue = val;
		currentValue = val;
		if(!locked) sendValue(val);
	}


	public void applySample(Preset sample, boolean interpolate) {
		setValue(sample.getDmxDefault(), interpolate);
	}


	/**
	 * Passes interpolate as true, which is the branch of updateValue that sends to the fixture.
	 */
	public void setValueAndSend(int val) {
		updateValue(val, false, true);
	}


	public void setValue(int val, boolean interpolate) {
		updateValue(val, false, interpolate);
	}


	public void updateValue(int val, boolean force, boolean interpolate) {
		// Logs a jump of more than 100 from the current value on the pan channel at index 0, for
		// example from 10 to 150. The value is still applied afterwards.
		if(info.getChannelType() == ControllerTyped.ChannelType.SSL_CH_PAN && info.getIndex() == 0) {
			if(Math.abs(currentValue - val) > 100) {
				Log.e("value", String.valueOf(val));
			}
		}
		currentValue = val;
		// force skips the SSL_CH_UNDEF check but not the lock.
		if(force || getMode() != ControllerTyped.ChannelType.SSL_CH_UNDEF) {
			if(!locked) {
				if(interpolate)
					sendValue(val);
				else outputValue = val;
			}
		}
	}


	public void unlock() {
		locked = false;
	}
}
