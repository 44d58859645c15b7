/*
 * Carries the same fixed-length radix-2 FFT as the FFT class, but reports its result to
 * GraphActivityAmpTest. The constructor validates n and fills the twiddle tables. getFreq loads
 * samples, transforms them, takes scaled magnitudes and posts the peak frequency to the activity's
 * text view on the UI thread. The two window helpers modify their argument in place before or
 * independently of getFreq.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.utils;

import com.fenlelia.desarrollo.arduinomultimeterfree.GraphActivityAmpTest;

public class FFTampTest {
    /**
     * m is log2(n), the stage count used by fft.
     */
    int n, m;
    /**
     * Twiddle tables of length n/2: cos[k] and sin[k] equal cos and sin of −2πk/n.
     */
    double[] cos;
    double[] sin;
    private GraphActivityAmpTest graphActivity;

    public FFTampTest(int n, GraphActivityAmpTest graphActivity) {
        this.graphActivity = graphActivity;
        this.n = n;
        // For n=2048, m=11 and the check passes. Any n that is not an exact power of two throws.
        this.m = (int) (Math.log(n) / Math.log(2));

        // Make sure n is a power of 2
        if (n != (1 << m))
            throw new RuntimeException("FFT length must be power of 2");

        // precompute tables
        cos = new double[n / 2];
        sin = new double[n / 2];

        for (int i = 0; i < n / 2; i++) {
            cos[i] = Math.cos(-2 * Math.PI * i / n);
            sin[i] = Math.sin(-2 * Math.PI * i / n);
        }

    }

    /**
     * Does an in-place complex transform on x and y, first reordering them into bit-reversed
     * order, then combining pairs over m stages.
     */
    private void fft(double[] x, double[] y) {
        int n2 = n / 2;
        int nu1 = n - 1;
        int j = 0;


        double tx, ty;

        // Reverse-carry counter: j becomes the bit reversal of i. For n=16, i=1 gives j=8 and i=2
        // gives j=4. Swapping only when i<j avoids undoing a swap.
        for (int i = 1; i < nu1; i++) {
            int k = n2;
            while (j >= k) {
                j = j - k;
                k = k / 2;
            }
            j = j + k;
            if (i < j) {
                tx = x[i];
                x[i] = x[j];
                x[j] = tx;
                ty = y[i];
                y[i] = y[j];
                y[j] = ty;
            }
        }

        int i1, k;
        int l2 = 1;
        // Each stage doubles the butterfly span. The twiddle index steps by n/l2 = 2^(m-l-1), so
        // the last stage (l=m−1) steps by 1 through the whole table.
        for (int l = 0; l < m; l++) {



            i1 = l2;
            l2 = 2 * l2;
            int u1 = 0;
            int u2 = 0;

            int j1;
            for (j1 = 0; j1 < i1; j1++) {
                double c = cos[u1];
                double s = sin[u2];
                u1 += 1 << (m - l - 1);
                u2 += 1 << (m - l - 1);



                // Combines element k with its partner k+i1 using the current twiddle; the sum
                // stays at k and the difference goes to j.
                for (k = j1; k < n; k = k + l2) {
                    j = k + i1;
                    tx = c * x[j] - s * y[j];
                    ty = s * x[j] + c * y[j];
                    x[j] = x[k] - tx;
                    y[j] = y[k] - ty;
                    x[k] = x[k] + tx;
                    y[k] = y[k] + ty;

                }

            }

        }

    }


    /**
     * The input is copied into the real part and zero-padded or cut to n. The imaginary part
     * starts at zero. Returns the n magnitudes divided by 100.
     */
    public double[] getFreq(short x[]) {

        double[] psd = new double[n];
        double[] yin = new double[n];
        double[] xin = new double[n];

        for (int i = 0; i < n; i++) {
            // Input shorter than n is zero-padded.
            if (i < x.length) {
                xin[i] = x[i];
            } else
                xin[i] = 0;

            yin[i] = 0; // Q is zero
        }
        fft(xin, yin);
        // calc magnitude

        for (int i = 0; i < n; i++)
            psd[i] = Math.sqrt(xin[i] * xin[i] + yin[i] * yin[i]) / 100.0;

        // The peak search covers only bins 0 to n/2−1 and keeps the first maximum. If every
        // magnitude is 0, bin 0 is reported.
        double maxSig = 0;
        int maxPows = 0;
        for (int i = 0; i < n / 2; i++) {
            if (psd[i] > maxSig) {
                maxSig = psd[i];
                maxPows = i;
            }
        }

        // Bin-to-Hz conversion at 44100 Hz. For n=4096 and bin 100: 100/4096·44100 ≈ 1076.66,
        // truncated to 1076.
        final int freq = (int) ((double) maxPows / n * 44100); // frequency

        // The text update is posted, so the label changes after getFreq returns when called off
        // the UI thread.
        graphActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                graphActivity.getTextFreq().setText(String.valueOf(freq) + " Hz");
            }
        });

        return psd;
    }

    /**
     * Scales each sample by the Blackman-Harris four-term cosine weight, in place. It returns the
     * same array reference it was given.
     */
    public short[] blackmanHarrislWindow(short s[]) {
        for (int i = 1; i < s.length; i++)
            s[i] = (short) (s[i] * (0.35875 - (0.48829 * Math.cos((2 * Math.PI * i) / (s.length - 1))) + (0.14128 * Math.cos((4 * Math.PI * i) / (s.length - 1))) - (0.01168 * Math.cos((6 * Math.PI * i) / (s.length - 1)))));
        return s;

    }

    /**
     * Welch parabola weight, in place: 1 at the centre and falling toward 0 at the ends. For
     * length 9, c=4, so i=2 is scaled by 0.75.
     */
    public short[] WelchWindow(short s[]) {
        for (int i = 1; i < s.length; i++)
            s[i] = (short) (s[i] * (1 - Math.pow((i - (s.length - 1) / 2.0) / ((s.length - 1) / 2.0), 2)));
        return s;
    }

}
