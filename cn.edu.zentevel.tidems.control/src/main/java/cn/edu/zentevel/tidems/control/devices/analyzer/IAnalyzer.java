package cn.edu.zentevel.tidems.control.devices.analyzer;

/**
 * The TOF analyzer.
 */
public interface IAnalyzer {

	/** The m/z upper limits the analyzer can be set to. */
	public static final String[] MAX_MZ = {"500", "1000", "2000", "5000"};
}
