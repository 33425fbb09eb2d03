package audio.pitch;

import kotlin.jvm.internal.Intrinsics;

/**
 * Java class to compute the Real Fast Fourier Transform of a 1D array of data.
 */
public final class RealFft extends RealFftBase {
    
    private final int size;
    private double[] wavetable;
	private final double[] work;
	private double scale;
    
    /**
     * The constructor
     * @param size The size of the data array
     */
    public RealFft(int size) {
        this.size = size;
        scale = size;
        
        // wavetable is always null at this point, so a table of 2*size+15 doubles is allocated,
        // e.g. 527 for size 256.
        if (wavetable == null || wavetable.length != (2*size+15)) {
            this.wavetable = new double[2*size+15];
        }

		double[] localWavetable = wavetable;

		if (localWavetable != null) {
			initWavetable(size, localWavetable);
		}

        // Every transform call on this instance reuses this work array.
        work = new double[size];
    }
    
    /**
     * Calculates the Fast Fourier Transform of a one-dimensional array of data.
     * @param x The the array of data to be transformed.
     */
	public final void transform(double[] x) {
		Intrinsics.checkNotNullParameter(x, "x");
		// Input length must equal size exactly; nothing is padded or truncated.
		if (x.length != this.size) {
			throw new IllegalArgumentException("The length of data can not match that of the wavetable");
		}
		double[] localWavetable = this.wavetable;
		if (localWavetable != null) {
			forward(this.size, x, localWavetable, this.work);
		}
	}

}
