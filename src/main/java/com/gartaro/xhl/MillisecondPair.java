package com.gartaro.xhl;

/**
 * Two times the library fills in, in milliseconds.
 */
public class MillisecondPair {

    public long millisecond1;
    public long millisecond2;
}
