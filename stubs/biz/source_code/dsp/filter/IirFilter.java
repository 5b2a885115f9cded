// Replacement for the DSP filter library that MyElab calls (not served on Maven Central): runs a
// designed IIR filter one sample at a time, through the served iirj library.
package biz.source_code.dsp.filter;

import uk.me.berndporr.iirj.SOSCascade;

public class IirFilter {

	private final SOSCascade cascade = new SOSCascade();

	public IirFilter(IirFilterCoefficients coefficients) {
		cascade.setup(coefficients.sections);
	}

	public double step(double inputValue) {
		return cascade.filter(inputValue);
	}
}
