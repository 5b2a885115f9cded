package com.prisaro.bodytemperature;

import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Forward FFT of n points, n a power of two, done in place on the real and imaginary arrays.
 */
public class FFT {

	private final int n;

	public FFT(int n) {
		this.n = n;
	}

	public void fft(double[] re, double[] im) {
		if (re.length != n || im.length != n)
			throw new IllegalArgumentException("FFT di " + n + " punti");
		// STANDARD forward leaves the spectrum unscaled and overwrites re and im; the library also
		// rejects lengths that are not powers of two.
		FastFourierTransformer.transformInPlace(new double[][] { re, im }, DftNormalization.STANDARD,
				TransformType.FORWARD);
	}
}
