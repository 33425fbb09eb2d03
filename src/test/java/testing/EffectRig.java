package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import app.calibration.DmxTimer;
import app.calibration.Fixture;
import app.channel.SslLibrary;
import app.channels.BaseController;
import app.core.EffectRegistry;
import app.effect.Effect;
import app.livecontrol.ColorEffect;

import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.fixtures.FixturesFragment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Shared steps of the effect and controller tests: fixtures patched from library files as the fixtures screen patches
 * them, the DMX buffer the frames carry, and the effect loop driven by the clock (the loop waits on SystemClock, so a
 * step advances the clock and waits for the loop's frame at that time).
 */
public final class EffectRig {
    private static Probe probe;

    private EffectRig() {
    }

    /** A clean stage: no fixtures, no effect of the app running, library loads inline. */
    public static void quiet() {
        Jobs.runTasksInline();
        clear();
        List<Effect> all = new ArrayList<>(Arrays.asList(EffectRegistry.primaryEffects));
        all.addAll(Arrays.asList(EffectRegistry.secondaryEffects));
        all.addAll(Arrays.asList(EffectRegistry.filters));
        all.addAll(Arrays.asList(ColorEffect.getEffects()));
        for (Effect effect : all) {
            if (effect != null && !effect.isStopped()) {
                effect.stop();
            }
        }
    }

    /** Stops the loop and unpatches every fixture; their strobes leave the DMX timer's listeners with them. */
    public static void clear() {
        stopLoop();
        for (Fixture fixture : Fixture.getAllFixtures()) {
            for (Object controller : fixture.getAllControllers()) {
                if (controller instanceof DmxTimer.DmxListener) {
                    DmxTimer.removeListener((DmxTimer.DmxListener) controller);
                }
            }
        }
        Fixture.removeAll();
    }

    /** A generic library of the assets, copied to SSLLibrary/_Generic as LibraryLoader does, then loaded. */
    public static SslLibrary library(String name) throws Exception {
        return (SslLibrary) Jobs.load(Jobs.copyGeneric(name, "_Generic"));
    }

    /** A library file of the test resources (testing/name.ssl2), placed under SSLLibrary/Test and loaded. */
    public static SslLibrary testLibrary(String name) throws Exception {
        File file = new File(DJApplication.instance.getSslLibraryPath() + "Test", name + ".ssl2");
        file.getParentFile().mkdirs();
        try (InputStream in = EffectRig.class.getResourceAsStream(name + ".ssl2")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return (SslLibrary) Jobs.load(file);
    }

    /** Patches count fixtures of the mode, each at the first free address of universe 0 (FixturesFragment.addFixture). */
    public static List<Fixture> patch(SslLibrary library, int mode, int count) throws Exception {
        List<Fixture> fixtures = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int address = FixturesFragment.findFreeAddress(library.getModeSize(mode), 0);
            fixtures.add(Fixture.createWithMode(library.getFileName(), library, mode, 0, address));
        }
        return fixtures;
    }

    /** The value the DMX buffer of universe 0 holds at the fixture's channel. */
    public static int dmx(Fixture fixture, int channel) {
        return ((byte[]) DmxTimer.universeData.get(0))[fixture.getAddress() + channel] & 0xff;
    }

    /** The next frame the DMX timer hands its listeners (as MainActivity sends it), universe 0. */
    public static byte[] nextFrame() throws InterruptedException {
        byte[][] frame = new byte[1][];
        CountDownLatch latch = new CountDownLatch(1);
        DmxTimer.DmxListener listener = new DmxTimer.DmxListener() {
            @Override
            public void onValueWritten(int universe, int address, byte value) {
            }

            @Override
            public void onFrame(int delta) {
                if (frame[0] == null) {
                    frame[0] = ((byte[]) DmxTimer.universeData.get(0)).clone();
                    latch.countDown();
                }
            }
        };
        DmxTimer.addListener(listener);
        DmxTimer.start();
        try {
            assertTrue("no DMX frame", latch.await(5, TimeUnit.SECONDS));
        } finally {
            DmxTimer.removeListener(listener);
        }
        return frame[0];
    }

    /** Starts the effect loop as the live screen does, with a probe that tells each frame's time. */
    public static void startLoop() {
        stopLoop();
        Effect.companion.startThread();
        probe = new Probe();
        probe.start();
        frame(40);
    }

    /** Advances the clock by ms, 40 ms per loop frame, each frame done before the next. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 40) {
            frame(40);
        }
    }

    /**
     * Advances the clock by ms (at least the loop's 30 ms) and waits for the loop's frame at the new time. The loop ticks
     * when 30 ms have passed since its last tick, and it may tick at a time the main looper passes on its way (posted
     * work): then no tick is due until 30 ms after that one.
     */
    public static void frame(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        probe.await(SystemClock.elapsedRealtime());
        synchronized (Effect.lock) {
            // the frame's transition and publish passes ran under the lock
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stops the loop: it ends once the clock passes its frame wait. */
    public static void stopLoop() {
        if (probe != null) {
            probe.stop();
            probe = null;
        }
        Thread thread = Effect.getEffectThread();
        Effect.companion.reportThreadError();
        for (int i = 0; thread != null && thread.isAlive() && i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i < 50 ? 40 : 1000));
            try {
                thread.join(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs in the loop with the effects; its frame time tells that the loop reached a time. */
    private static final class Probe extends Effect {
        private long last = -1;

        @Override
        protected synchronized void onFrame(long elapsed, boolean offTransitions) {
            last = elapsed;
            notifyAll();
        }

        @Override
        protected void applyEffect() {
        }

        @Override
        public ArrayList<BaseController> getTargets() {
            return new ArrayList<>();
        }

        synchronized void await(long time) {
            long end = System.currentTimeMillis() + 10000;
            while (last < time && time - last >= 30) {
                long left = end - System.currentTimeMillis();
                assertTrue("the effect loop did not reach " + time, left > 0);
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
