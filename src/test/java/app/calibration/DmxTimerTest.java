/*
 * Patches fixtures from library files through EffectRig, writes values to their DMX channels one
 * by one, then takes the next frame from EffectRig.nextFrame and checks that each value sits at
 * the fixture's address plus the channel's index. EffectRig.quiet runs before each test and
 * EffectRig.clear after it, so fixtures patched in one test do not carry into the next.
 */
package app.calibration;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.EffectRig;

/** Fixtures patched from library files; the values written to their channels travel in the DMX timer's frames. */
@RunWith(RobolectricTestRunner.class)
public class DmxTimerTest {

    @Before
    public void setUp() {
        EffectRig.quiet();
    }

    @After
    public void tearDown() {
        EffectRig.clear();
    }

    @Test
    public void channelValuesOfPatchedFixturesArriveAtTheirAddresses() throws Exception {
        // Two RGB fixtures come first, then one moving head. The asserted addresses 0, 4 and 8
        // show that each RGB fixture takes four channels, packed one after another.
        List<Fixture> fixtures = new ArrayList<>(EffectRig.patch(EffectRig.library("RGB"), 1, 2));
        fixtures.addAll(EffectRig.patch(EffectRig.library("MOVING HEAD"), 1, 1));
        assertEquals(Arrays.asList(0, 4, 8), Arrays.asList(fixtures.get(0).getAddress(), fixtures.get(1).getAddress(),
                fixtures.get(2).getAddress()));

        // as the channels screen writes them, one channel after the other
        int value = 10;
        for (Fixture fixture : fixtures) {
            for (DmxChannel channel : fixture.getChannels()) {
                channel.setValueAndSend(value++);
            }
        }

        byte[] frame = EffectRig.nextFrame();
        List<Integer> expected = new ArrayList<>(), sent = new ArrayList<>();
        value = 10;
        for (Fixture fixture : fixtures) {
            for (int i = 0; i < fixture.getChannelCount(); i++) {
                expected.add(value++);
                // The mask reads the signed frame byte as 0..255.
                sent.add(frame[fixture.getAddress() + i] & 0xff);
            }
        }
        // The RGB fixtures give 4 + 4 channels and the moving head 9, which makes 17, so the
        // values written run from 10 to 26.
        assertEquals(17, sent.size());
        assertEquals(expected, sent);
    }

    @Test
    public void aReaddressedFixtureSendsAllItsChannelsFromItsNewAddress() throws Exception {
        Fixture fixture = EffectRig.patch(EffectRig.library("RGB"), 1, 1).get(0);
        List<DmxChannel> channels = fixture.getChannels();
        for (int i = 0; i < channels.size(); i++) {
            channels.get(i).setValueAndSend(10 + i);
        }
        fixture.setAddress(20);
        channels.get(0).setValueAndSend(50);                    // the one channel written after the move

        byte[] frame = EffectRig.nextFrame();
        // Channel 0 now holds 50, so only the other channels are checked. Their values were
        // written before the move and still go out from address 20.
        for (int i = 1; i < channels.size(); i++) {
            assertEquals(10 + i, frame[20 + i] & 0xff);
        }
    }
}
