// Replacement for the DSP filter library that MyElab calls (not served on Maven Central): the
// kinds of filter it designs, with only the one MyElab asks for.
package biz.source_code.dsp.filter;

public enum FilterPassType {
	/**
	 * Only bandpass here; the library's enum also has lowpass, highpass and bandstop.
	 */
	bandpass
}
