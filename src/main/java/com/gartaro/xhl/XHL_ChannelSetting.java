package com.gartaro.xhl;

/**
 * The settings of one channel of an XHL_Show.
 */
public class XHL_ChannelSetting {

    private long jchannelSetting;

    public XHL_ChannelSetting(long jchannelSetting) {
        this.jchannelSetting = jchannelSetting;
    }
}
