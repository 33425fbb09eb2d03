package audio.pitch;

/**
 * Real-input forward Fourier transform, results in the FFTPACK (rfftf) layout:
 * x[0] = sum of the input, then for k = 1 .. (n-1)/2 the real part of bin k in x[2k-1] and its
 * imaginary part in x[2k], and for even n the real part of bin n/2 in x[n-1]. Bin k is
 * sum over j of x[j] * exp(-2 pi i j k / n); nothing is scaled. Sizes that are a power of two
 * take a radix-2 FFT, other sizes a direct transform.
 */
public class RealFftBase {

    /**
     * Fills the table (length 2n + 15) for size n: cos then sin of 2 pi k / n for k = 0 .. n-1.
     */
    protected void initWavetable(int n, double[] wtable) {
        for (int k = 0; k < n; k++) {
            double angle = 2.0 * Math.PI * k / n;
            wtable[k] = Math.cos(angle);
            wtable[n + k] = Math.sin(angle);
        }
    }

    /**
     * Transforms x (length n) in place. work (length n) is scratch space.
     */
    protected void forward(int n, double[] x, double[] wtable, double[] work) {
        if (n < 2) {
            return;
        }
        double[] re = work;
        double[] im = new double[n];
        System.arraycopy(x, 0, re, 0, n);
        if ((n & (n - 1)) == 0) {
            radix2(n, re, im, wtable);
        } else {
            direct(n, x, re, im, wtable);
        }
        x[0] = re[0];
        for (int k = 1; k < (n + 1) / 2; k++) {
            x[2 * k - 1] = re[k];
            x[2 * k] = im[k];
        }
        if (n % 2 == 0) {
            x[n - 1] = re[n / 2];
        }
    }

    private static void radix2(int n, double[] re, double[] im, double[] wtable) {
        // Bit-reversed order, then butterflies of growing length.
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j |= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
            }
        }
        for (int length = 2; length <= n; length <<= 1) {
            int half = length >> 1;
            int step = n / length;
            for (int start = 0; start < n; start += length) {
                for (int j = 0; j < half; j++) {
                    double wr = wtable[j * step];
                    double wi = -wtable[n + j * step];
                    int a = start + j;
                    int b = a + half;
                    double vr = re[b] * wr - im[b] * wi;
                    double vi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - vr;
                    im[b] = im[a] - vi;
                    re[a] += vr;
                    im[a] += vi;
                }
            }
        }
    }

    private static void direct(int n, double[] x, double[] re, double[] im, double[] wtable) {
        for (int k = 0; k <= n / 2; k++) {
            double sumRe = 0.0;
            double sumIm = 0.0;
            for (int j = 0; j < n; j++) {
                int index = (int) ((long) j * k % n);
                sumRe += x[j] * wtable[index];
                sumIm -= x[j] * wtable[n + index];
            }
            re[k] = sumRe;
            im[k] = sumIm;
        }
    }
}
