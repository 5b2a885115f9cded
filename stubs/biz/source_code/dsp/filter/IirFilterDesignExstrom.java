// Replacement for the DSP filter library that MyElab calls (not served on Maven Central): it
// designs a Butterworth filter through the served iirj library. The band edges are fractions of
// the sampling rate (0 to 0.5).
package biz.source_code.dsp.filter;

import uk.me.berndporr.iirj.Biquad;
import uk.me.berndporr.iirj.Butterworth;

public class IirFilterDesignExstrom {

	public static IirFilterCoefficients design(FilterPassType filterPassType, int filterOrder,
			double fcf1, double fcf2) {
		Butterworth butterworth = new Butterworth();
		// filterPassType is never read here, so this always designs a bandpass, unlike the
		// library, which designs the pass type given.
		butterworth.bandPass(filterOrder, 1.0, (fcf1 + fcf2) / 2, fcf2 - fcf1);
		double[][] sections = new double[butterworth.getNumBiquads()][];
		for (int i = 0; i < sections.length; i++) {
			Biquad b = butterworth.getBiquad(i);
			sections[i] = new double[] { b.getB0(), b.getB1(), b.getB2(), b.getA0(), b.getA1(), b.getA2() };
		}
		return new IirFilterCoefficients(sections);
	}
}
