package audio.pitch;

/**
 * Magnitude spectrum of 16-bit PCM audio. Each call to process() cuts the samples into blocks of
 * inputSize samples (zero-padded to fftSize), windows them, transforms them with RealFft and
 * averages their power. getMagnitudes() gives one value per FFT bin (bin i is i * sampleRate /
 * fftSize Hz) in dB of full scale: a full-scale sine on a bin reads 0 dB there, silence reads
 * FLOOR_DB.
 */
public final class SpectrumAnalyzer {

    /** Lowest level reported, in dB of full scale. */
    public static final float FLOOR_DB = -100.0f;

    private static final String RECTANGULAR_WINDOW = "rectangular";

    private final int inputSize;
    private final int fftSize;
    private final RealFft fft;
    private final double[] window;
    private final double windowGain;
    private final double[] block;
    private final double[] power;
    private final float[] magnitudes;
    private boolean active;

    /**
     * windowName is the analysis window: "rectangular", or any other value for a Hann window.
     */
    public SpectrumAnalyzer(int inputSize, int fftSize, int sampleRate, String windowName) {
        this.inputSize = Math.min(inputSize, fftSize);
        this.fftSize = fftSize;
        this.fft = new RealFft(fftSize);
        this.window = new double[this.inputSize];
        double gain = 0.0;
        for (int i = 0; i < this.inputSize; i++) {
            window[i] = RECTANGULAR_WINDOW.equalsIgnoreCase(windowName) ? 1.0
                    : 0.5 - 0.5 * Math.cos(2.0 * Math.PI * i / this.inputSize);
            gain += window[i];
        }
        this.windowGain = gain;
        this.block = new double[fftSize];
        this.power = new double[fftSize / 2 + 1];
        this.magnitudes = new float[fftSize / 2 + 1];
        java.util.Arrays.fill(magnitudes, FLOOR_DB);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Analyses the first count samples. Nothing happens while inactive or when count is not
     * positive (a failed AudioRecord.read).
     */
    public void process(short[] samples, int count) {
        if (!active || samples == null || count <= 0) {
            return;
        }
        count = Math.min(count, samples.length);
        java.util.Arrays.fill(power, 0.0);
        int blocks = 0;
        for (int start = 0; blocks == 0 || start + inputSize <= count; start += inputSize) {
            java.util.Arrays.fill(block, 0.0);
            for (int i = 0; i < inputSize && start + i < count; i++) {
                block[i] = window[i] * samples[start + i] / 32768.0;
            }
            fft.transform(block);
            power[0] += block[0] * block[0];
            for (int k = 1; k < (fftSize + 1) / 2; k++) {
                power[k] += block[2 * k - 1] * block[2 * k - 1] + block[2 * k] * block[2 * k];
            }
            if (fftSize % 2 == 0) {
                power[fftSize / 2] += block[fftSize - 1] * block[fftSize - 1];
            }
            blocks++;
        }
        for (int k = 0; k < magnitudes.length; k++) {
            // Amplitude of a sine on bin k: |X| * 2 / (sum of the window); DC and Nyquist count once.
            double amplitude = Math.sqrt(power[k] / blocks) * (k == 0 || 2 * k == fftSize ? 1.0 : 2.0) / windowGain;
            magnitudes[k] = (float) Math.max(FLOOR_DB, 20.0 * Math.log10(Math.max(amplitude, 1e-12)));
        }
    }

    /**
     * Level of each bin, from 0 to fftSize / 2, after the last process().
     */
    public float[] getMagnitudes() {
        return magnitudes;
    }
}
