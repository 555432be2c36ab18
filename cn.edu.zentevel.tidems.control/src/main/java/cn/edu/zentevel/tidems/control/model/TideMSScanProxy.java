package cn.edu.zentevel.tidems.control.model;

import cn.edu.zentevel.tidems.control.io.ITideMSReaderProxy;
import cn.edu.zentevel.tidems.control.io.TideMSReader;

import java.io.File;
import java.util.List;

import org.eclipse.chemclipse.logging.core.Logger;
import org.eclipse.chemclipse.msd.model.core.AbstractVendorMassSpectrum;
import org.eclipse.chemclipse.msd.model.core.IIon;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A TideMS scan whose retention time, total signal and number of ions are known from the overview; its ions are read
 * from the file the first time they are asked for.
 */
public class TideMSScanProxy extends AbstractVendorMassSpectrum implements ITideMSScanProxy {

	private static final Logger logger = Logger.getLogger(TideMSScanProxy.class);

	private final File file;
	private final int scanNumberInFile;
	private float totalSignal;
	private int numberOfIons;
	/** True while the ions are still to be read. */
	private boolean proxy = true;

	/**
	 * @param file       the .tms file
	 * @param scanNumber the scan number in the file (TIDEMS_DATA/SCAN<scanNumber>)
	 * @param version    the version of the file format (1.1.0.0 is the only one)
	 */
	public TideMSScanProxy(File file, int scanNumber, String version) {
		this.file = file;
		this.scanNumberInFile = scanNumber;
		// The number used to find the scan in the file also becomes the spectrum's scan number.
		setScanNumber(scanNumber);
	}

	@Override
	public synchronized List<IIon> getIons() {

		if(proxy) {
			try {
				ITideMSReaderProxy reader = new TideMSReader();
				reader.readMassSpectrum(file, scanNumberInFile, this, new NullProgressMonitor());
				proxy = false;
			} catch(Exception e) {
				logger.warn(e);
			}
		}
		return super.getIons();
	}

	/**
	 * @param proxy true to read the ions again when they are next asked for (e.g. after a new m/z calibration)
	 */
	public synchronized void setProxy(boolean proxy) {

		this.proxy = proxy;
	}

	/**
	 * The total signal and ion count are stored values rather than computed from the ions, so
	 * asking for them never triggers a read.
	 */
	@Override
	public float getTotalSignal() {

		return totalSignal;
	}

	@Override
	public void setTotalSignal(float totalSignal) {

		this.totalSignal = totalSignal;
	}

	@Override
	public int getNumberOfIons() {

		return numberOfIons;
	}

	@Override
	public void setNumberOfIons(int numberOfIons) {

		this.numberOfIons = numberOfIons;
	}
}
