/*
 * Holds one lazily created PreferenceStore for the TideMS keys, with typed getters that each read
 * through getPreferenceStore. Defaults are set before the file is loaded. The combo lists pair a
 * display label with an IADCard9982 constant written as text. The m/z factors are kept as one
 * comma-separated string: getMZCalibrationFactor parses it, and setMZCalibrationFactor writes it
 * and saves at once.
 */
package cn.edu.zentevel.tidems.control.preferences;

import cn.edu.zentevel.tidems.control.devices.adcard.FakeADCard9982;
import cn.edu.zentevel.tidems.control.devices.adcard.IADCard9982;

import java.io.File;
import java.io.IOException;

import org.eclipse.chemclipse.logging.core.Logger;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * The preferences of the TideMS plug-ins: one store in {@code <user.home>/.tidems/tidems.prefs}, shared with the
 * preference pages of the ui plug-in. The keys are those of the preference pages.
 */
public class PreferenceSupplier {

	private static final Logger logger = Logger.getLogger(PreferenceSupplier.class);

	public static final String P_SELECTED_ADCARD = "selectedAdc9982";
	public static final String P_SELECTED_ADDRESS = "selectedAddress";
	public static final String P_CLOCK = "clockSelected";
	public static final String P_CLOCK_DIVISION = "clockDivision";
	public static final String P_ACQUISITION_2G = "acquisition2G";
	public static final String P_TRIGGER_MODE = "triggerMode";
	public static final String P_TRIGGER_SOURCE = "triggerSource";
	public static final String P_DATA_FOLDER = "dataFolder";
	public static final String P_MZ_CALIBRATION_FACTOR = "mzCalibrationFactor";

	/** Label/value pairs for the combo field editors; the values are IADCard9982's constants. */
	public static final String[][] CLOCK_LIST = {{"Internal", "" + IADCard9982.CLOCK_INTERNAL}, {"External", "" + IADCard9982.CLOCK_EXTERNAL}};
	public static final String[][] CLOCK_DIVISION_LIST = {{"1", "" + IADCard9982.CLOCK_FREQUENCY_DIVISION_1}, {"2", "" + IADCard9982.CLOCK_FREQUENCY_DIVISION_2}, {"4", "" + IADCard9982.CLOCK_FREQUENCY_DIVISION_4}, {"5", "" + IADCard9982.CLOCK_FREQUENCY_DIVISION_5}};
	public static final String[][] TRIGGER_MODE_LIST = {{"Continue", "" + IADCard9982.TRIG_MODE_CONTINUE}, {"Post", "" + IADCard9982.TRIG_MODE_POST}, {"Delay", "" + IADCard9982.TRIG_MODE_DELAY}, {"Pre", "" + IADCard9982.TRIG_MODE_PRE}, {"Middle", "" + IADCard9982.TRIG_MODE_MIDDLE}};
	public static final String[][] TRIGGER_SOURCE_LIST = {{"External rising", "" + IADCard9982.TRIG_SRC_EXT_RISING}, {"External falling", "" + IADCard9982.TRIG_SRC_EXT_FALLING}, {"Soft", "" + IADCard9982.TRIG_SRC_SOFT}, {"CH1 rising", "" + IADCard9982.TRIG_SRC_CH1_RISING}, {"CH1 falling", "" + IADCard9982.TRIG_SRC_CH1_FALLING}, {"CH2 rising", "" + IADCard9982.TRIG_SRC_CH2_RISING}, {"CH2 falling", "" + IADCard9982.TRIG_SRC_CH2_FALLING}, {"Internal rising", "" + IADCard9982.TRIG_SRC_INT_RISING}, {"Internal falling", "" + IADCard9982.TRIG_SRC_INT_FALLING}};

	/**
	 * Created on the first call of the synchronized getter, which is its only reader and writer.
	 */
	private static PreferenceStore preferenceStore;

	/** The one store, loaded on the first call; saving creates its folder. */
	public static synchronized IPersistentPreferenceStore getPreferenceStore() {

		if(preferenceStore == null) {
			// The path is fixed under user.home; the ui tests reload this same file to check a
			// save.
			File file = new File(System.getProperty("user.home"), ".tidems" + File.separator + "tidems.prefs");
			preferenceStore = new PreferenceStore(file.getAbsolutePath()) {

				@Override
				public void save() throws IOException {

					// mkdirs lets the first save succeed when the .tidems folder does not exist
					// yet.
					file.getParentFile().mkdirs();
					super.save();
				}
			};
			// Defaults are registered before load, so keys missing from the file read as these
			// values and setToDefault can restore them.
			preferenceStore.setDefault(P_SELECTED_ADCARD, FakeADCard9982.name);
			preferenceStore.setDefault(P_SELECTED_ADDRESS, "0");
			preferenceStore.setDefault(P_CLOCK, IADCard9982.CLOCK_INTERNAL);
			preferenceStore.setDefault(P_CLOCK_DIVISION, IADCard9982.CLOCK_FREQUENCY_DIVISION_1);
			preferenceStore.setDefault(P_ACQUISITION_2G, false);
			preferenceStore.setDefault(P_TRIGGER_MODE, IADCard9982.TRIG_MODE_POST);
			preferenceStore.setDefault(P_TRIGGER_SOURCE, IADCard9982.TRIG_SRC_INT_RISING);
			preferenceStore.setDefault(P_DATA_FOLDER, System.getProperty("user.home"));
			preferenceStore.setDefault(P_MZ_CALIBRATION_FACTOR, "1,0,1e-5");
			// A missing file is not an error; the store then answers with defaults until the first
			// save.
			if(file.exists()) {
				try {
					preferenceStore.load();
				} catch(IOException e) {
					// A failed load is only logged; the store is still returned and answers at
					// least with the defaults.
					logger.warn(e);
				}
			}
		}
		return preferenceStore;
	}

	public static String getSelectedADCard() {

		return getPreferenceStore().getString(P_SELECTED_ADCARD);
	}

	public static String getDefaultDataFolder() {

		return getPreferenceStore().getString(P_DATA_FOLDER);
	}

	public static int getClock() {

		return getPreferenceStore().getInt(P_CLOCK);
	}

	public static int getClockDivision() {

		return getPreferenceStore().getInt(P_CLOCK_DIVISION);
	}

	public static boolean getAcquistion2G() {

		return getPreferenceStore().getBoolean(P_ACQUISITION_2G);
	}

	public static int getTriggerMode() {

		return getPreferenceStore().getInt(P_TRIGGER_MODE);
	}

	public static int getTriggerSource() {

		return getPreferenceStore().getInt(P_TRIGGER_SOURCE);
	}

	/** The m/z calibration factors a, b, c of m/z = a + b*TOF + c*TOF*TOF. */
	public static double[] getMZCalibrationFactor() {

		// The text is split on commas, and each part is trimmed and parsed. The default "1,0,1e-5"
		// gives {1.0, 0.0, 1.0E-5}. The array has as many entries as there are parts, and a part
		// that is not a number throws NumberFormatException.
		String[] values = getPreferenceStore().getString(P_MZ_CALIBRATION_FACTOR).split(",");
		double[] factors = new double[values.length];
		for(int i = 0; i < values.length; i++) {
			factors[i] = Double.parseDouble(values[i].trim());
		}
		return factors;
	}

	/** Sets and saves the m/z calibration factors. */
	public static void setMZCalibrationFactor(double[] factors) {

		StringBuilder value = new StringBuilder();
		for(double factor : factors) {
			// Commas go only between values, and each value is appended as Double.toString gives
			// it. So {0, 0, 1e-5} is stored as "0.0,0.0,1.0E-5", which getMZCalibrationFactor
			// reads back.
			value.append(value.length() > 0 ? "," : "").append(factor);
		}
		getPreferenceStore().setValue(P_MZ_CALIBRATION_FACTOR, value.toString());
		try {
			// Saving at once puts the factors on disk. A failed save is only logged, and the
			// in-memory value stays set.
			getPreferenceStore().save();
		} catch(IOException e) {
			logger.warn(e);
		}
	}
}
