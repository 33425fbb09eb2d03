package com.gartaro.xhl;

/**
 * Settings of one bus of the library, reached with XHL.getBusConfiguration(BusType).
 */
public class XHL_BusConfiguration {

    protected long jbusConfiguration;

    public XHL_BusConfiguration(long jbusConfiguration) {
        this.jbusConfiguration = jbusConfiguration;
    }

    public long getCppPtr() {
        return jbusConfiguration;
    }
}
