// Replacement for the DSP filter library that MyElab calls (not served on Maven Central): the
// coefficients of a designed IIR filter, as second-order sections, one row {b0, b1, b2, a0, a1,
// a2} each.
package biz.source_code.dsp.filter;

public class IirFilterCoefficients {

	/**
	 * This stub holds rows of sections, whereas the library's class holds a and b coefficient
	 * arrays.
	 */
	final double[][] sections;

	IirFilterCoefficients(double[][] sections) {
		this.sections = sections;
	}
}
