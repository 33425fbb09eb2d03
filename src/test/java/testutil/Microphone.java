package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import java.util.Random;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The host's microphone (8 kHz mono PCM 16, as AudioRecorder records): what it hears is set by the test, a tone, a
 * noise burst or silence. It hands out buffers faster than real time (a few ms each) so the tests don't wait for
 * seconds of sound.
 */
public final class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private static final int RATE = 8000;
    private final Random random = new Random(1);
    private volatile double frequency;
    private volatile double amplitude;
    private volatile boolean noise;
    private long sample;

    private Microphone() {
    }

    /** The device has a microphone and this one records; call before the app starts. */
    public static Microphone install() {
        shadowOf(AppLauncher.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        Microphone microphone = new Microphone();
        ShadowAudioRecord.setSource(microphone);
        return microphone;
    }

    /** A sine of this frequency (Hz) and amplitude (full scale 1). */
    public void tone(double hz, double level) {
        noise = false;
        frequency = hz;
        amplitude = level;
    }

    /** White noise of this amplitude. */
    public void noise(double level) {
        noise = true;
        amplitude = level;
    }

    public void silence() {
        amplitude = 0;
    }

    @Override
    public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        for (int i = 0; i < sizeInShorts; i++, sample++) {
            double v = noise ? random.nextGaussian() / 3 : Math.sin(2 * Math.PI * frequency * sample / RATE);
            audioData[offsetInShorts + i] = (short) Math.max(-32768, Math.min(32767, Math.round(amplitude * v * 32767)));
        }
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sizeInShorts;
    }
}
