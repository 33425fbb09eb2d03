/*
 * Stores a range given by two Double bounds as one Pair2.
 */
package app.channel;

import project.gartaro.dmx.Pair2;

public class RangeConfig {
    private Pair2 range;
    public RangeConfig(Double d, Double d1) {
        range = new Pair2(d, d1);
    }

}
