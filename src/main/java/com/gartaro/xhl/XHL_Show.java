package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeShow;

@SuppressWarnings("unused")

public class XHL_Show {
	public XHL_Show(){}
	public XHL_Show(int channelsCount){}
	public XHL_Show(int channelsCount, int firstChannel){}
	/**
	 * Does nothing, so collection releases nothing on the native side.
	 */
	@Override
	public void finalize(){}
	
	
	/**
	 * Add one custom file to the show. This custom file will be increment 
	 * and decrement whith fade-tool fading. 
	 * @param Name
	 * @param iStream
	 * @param fadingMax
	 */
	public void addCustomFile(String Name, XHL_IStream iStream, double fadingMax){	NativeShow.jaddCustomFile2(jshow, Name, iStream.getCppPtr(), fadingMax); }
	/**
	 * This overload passes no fading maximum to the native side.
	 */
	public void addCustomFile(String Name, XHL_ByteArray iStream){	NativeShow.jaddCustomFile1(jshow, Name, iStream.getCppPtr());}
	
	/**
	 * Add one channel that must be a high precision channel. Some channels of the show
	 * are not a real channel on the dmx table but the low part of the channel. When addHighPrecisionChannel
	 * is call its create a fake channel.
	 * @param NominalChannel
	 * @param multiplier
	 */
	public void addHighPrecisionChannel(int NominalChannel, int multiplier){	NativeShow.jaddHighPrecisionChannel(jshow, NominalChannel, multiplier); }
	
	/**
	 * Each call returns a new XHL_ChannelSetting wrapper around the native setting.
	 */
	public XHL_ChannelSetting channelSetting(int chanelNumber) {	return new XHL_ChannelSetting(NativeShow.jchannelSetting(jshow, chanelNumber));	}
	
	public void deleteAndCleanContents(){	NativeShow.jdeleteAndCleanContents(jshow);	}
	
	public int getChannelsCount(){	return (int)NativeShow.jgetChannelsCount(jshow);	}
	
	public long getCppPtr(){	return jshow;	}
	
	public int getFirstChannel(){	return (int)NativeShow.jgetFirstChannel(jshow);}
	
	public int getSceneCount(){	return (int)NativeShow.jgetSceneCount(jshow);}
	
	/**
	 * Remove one of the high precision channel associe to a nominalChannel.
	 * @param nominalChannel
	 * @param multiplier
	 */
	public void removeHighPrecisionChannel(int nominalChannel, int multiplier){	NativeShow.jremoveHighPrecisionChannel(jshow,nominalChannel, multiplier); }
	
	public void setChannelsCount(int count){	NativeShow.jsetChannelsCount(jshow, count);	}
	
	public void setFisrtChannel(int firstChannel){	NativeShow.jsetFisrtChannel(jshow, firstChannel);	}
	
	/**
	 * Protected so that subclasses can set the native handle.
	 */
	protected long jshow;
}
