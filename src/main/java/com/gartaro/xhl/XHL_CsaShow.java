package com.gartaro.xhl;

/**
 * A computed stand-alone (CSA) show, whose steps are XHL_CsaStep.
 */
public class XHL_CsaShow {

    protected long jcsaShow;

    public long getCppPtr() {
        return jcsaShow;
    }
}
