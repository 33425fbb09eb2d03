/*
 * An update triggers only when the input minus a margin of 8 exceeds the level, which then becomes
 * the input. Otherwise an input that differs from the level lowers it by 3, and an equal input
 * leaves it as it is. The ceiling here reads 100 plus the level.
 */
package audio.pitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrequencyRangeTest {

    @Test
    public void triggersOnlyAboveLevelPlusMarginAndDecaysOtherwise() {
        FrequencyRange range = new FrequencyRange(new double[] {100, 300});
        assertTrue(range.update(10));          // 10 - 8 > 0: level 10
        assertEquals(110, range.getCeiling(), 0);
        assertFalse(range.update(15));         // within the margin: decays to 7
        assertEquals(107, range.getCeiling(), 0);
        assertFalse(range.update(7));          // equal: unchanged
        assertEquals(107, range.getCeiling(), 0);
        assertTrue(range.update(19));          // 19 - 8 > 7
        assertFalse(range.update(0));          // silence decays
        assertEquals(116, range.getCeiling(), 0);
    }
}
