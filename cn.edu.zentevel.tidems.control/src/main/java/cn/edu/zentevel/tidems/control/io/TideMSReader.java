package cn.edu.zentevel.tidems.control.io;

import ch.systemsx.cisd.hdf5.HDF5Factory;
import ch.systemsx.cisd.hdf5.IHDF5Reader;

import cn.edu.zentevel.tidems.control.model.ITideMSChromatogram;
import cn.edu.zentevel.tidems.control.model.ITideMSIon;
import cn.edu.zentevel.tidems.control.model.ITideMSScan;
import cn.edu.zentevel.tidems.control.model.ITideMSScanProxy;
import cn.edu.zentevel.tidems.control.model.TideMSChromatogram;
import cn.edu.zentevel.tidems.control.model.TideMSIon;
import cn.edu.zentevel.tidems.control.model.TideMSScan;
import cn.edu.zentevel.tidems.control.model.TideMSScanProxy;
import cn.edu.zentevel.tidems.control.support.AbstractChromatogramReader;
import cn.edu.zentevel.tidems.control.support.TideMSUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.chemclipse.converter.exceptions.FileIsEmptyException;
import org.eclipse.chemclipse.converter.exceptions.FileIsNotReadableException;
import org.eclipse.chemclipse.logging.core.Logger;
import org.eclipse.chemclipse.model.core.IChromatogramOverview;
import org.eclipse.chemclipse.model.exceptions.AbundanceLimitExceededException;
import org.eclipse.chemclipse.msd.converter.io.IChromatogramMSDReader;
import org.eclipse.chemclipse.msd.model.core.IChromatogramMSD;
import org.eclipse.chemclipse.msd.model.exceptions.IonLimitExceededException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * One HDF5 reader is kept in a field. Every public entry point closes and nulls it in finally, so
 * each call reopens the file, and one instance must not serve calls concurrently.
 */
public class TideMSReader extends AbstractChromatogramReader implements IChromatogramMSDReader, ITideMSReaderProxy {
	
	private static final Logger logger = Logger.getLogger(TideMSReader.class);

	/**
	 * HDF5 reader; 
	 */
	private IHDF5Reader reader;

	private boolean isValidFileFormat(File file) throws IOException {
		if(!TideMSUtil.isHDF5File(file))
			return false;
		/* Open the file only if there is not a reader currently used.*/
		if(reader==null)
			reader = HDF5Factory.openForReading(file);
		if("1.1.0.0".equals(reader.string().read("VERSION")))
			return true;
		return false;
	}
	/**
	 * Read chromatogram (the data!) from the specified file.
	 *
	 * @param file          The file that contains the chromatogram
	 * @param monitor       The monitor which has to be notified with the progress
	 * @return IChromatogramMSD read from the file
	 */
	@Override
	public IChromatogramMSD read(File file, IProgressMonitor monitor) throws FileNotFoundException, FileIsNotReadableException, FileIsEmptyException, IOException {
		IChromatogramMSD chromatogram = null;
		try {
			if(isValidFileFormat(file)) {
				monitor.subTask("Import Chromatogram");
				// Relies on the reader opened by isValidFileFormat just above.
				chromatogram = readFromHDF5File(file, monitor);
				if(chromatogram != null) {
					/* Set the source file for further data source requesting.*/
					chromatogram.setFile(file);	
				}
			}
		} finally {
			// Runs on success, on an invalid format and on exceptions alike, so no file handle is
			// left open.
			if(reader!=null) {
				reader.close();
				reader = null;
			}
		}
		return chromatogram;
	}

	/**
	 * Read chromatogram data from the the HDF5 file.
	 * @param file
	 * @param monitor
	 * @return
	 * @throws IOException
	 */
	private IChromatogramMSD readFromHDF5File(File file, IProgressMonitor monitor) throws IOException {
		/**
		 * Read the overview data to pre-build the chromatogram object.
		 */
		ITideMSChromatogram chromatogram = new TideMSChromatogram();
		// The three overview arrays are indexed by the retention time count. A shorter signal or
		// ion array throws ArrayIndexOutOfBoundsException. TideMSWriter.writeTIC writes all three
		// with equal length.
		int[] retentionTime = reader.int32().readArray("OVERVIEW/RETENTION_TIME");
		float[] totalSignal = reader.float32().readArray("OVERVIEW/TOTAL_SIGNAL");
		int[] numberOfIons = reader.int32().readArray("OVERVIEW/IONS_NUMBER");
		double[] mzCalibrationFactors = reader.float64().getArrayAttr("OVERVIEW/ACQUISITION_INFO", "mz_calibration_factors");
		chromatogram.setMzCalibrationFactors(mzCalibrationFactors);
		
		/* Loop to add scan to the chromatogram
		 * We have retention time list now, so we are able to create a mass spectrum per scan.
		 * Please pay attention to that scan index starts from 1.
		 */
		int numberOfScans = retentionTime.length;
		for(int i=0; i<numberOfScans; i++) {
			monitor.subTask("Import Scan: " + i);
			/* Create a ScanProxy object for the scan and set the overview data on it;
			 * the ions are loaded later on demand.
			 */
			ITideMSScanProxy massSpectrum = new TideMSScanProxy(file, i+1, "1.1.0.0");
			massSpectrum.setRetentionTime(retentionTime[i]);
			massSpectrum.setTotalSignal(totalSignal[i]);
			massSpectrum.setNumberOfIons(numberOfIons[i]);
			chromatogram.addScan(massSpectrum);
		}
		return chromatogram;
	}
	
	/**
	 * Loads the ions of one scan on demand for a proxy. If the file fails the version check,
	 * massSpectrum is left unchanged.
	 */
	public void readMassSpectrum(File file, int scanNumber, ITideMSScanProxy massSpectrum, IProgressMonitor monitor) throws IOException {
		try {
			if(isValidFileFormat(file)) {
				/* Read the scan data from the HDF5 file and insert it into the massSpectrum wrapper.
				 */
			
				int[] data = reader.int32().readArray("TIDEMS_DATA/SCAN" + scanNumber);
				int min = reader.int32().getAttr("TIDEMS_DATA/SCAN" + scanNumber, "min");
				// The trigger delay stored with the card settings is the starting time of flight.
				// dwell_time, always written as 1, is the step per point.
				int startTimeOfFlight = reader.int32().getAttr("OVERVIEW/ADCARD", "trigger_delay");
				int deltaTimeOfFlight = reader.int32().getAttr("OVERVIEW/ACQUISITION_INFO", "dwell_time");
				/* Subtract the lowest point as baseline, and then put the data into the SignalProxy object.
				 */
				int numberOfIons = data.length;
				float[] intensities = new float[numberOfIons];
				for(int i=0; i<numberOfIons; i++) {
					// min is the stored minimum of this same array, so the results are never
					// negative. Example: {5, 7, 5} with min 5 gives {0, 2, 0}.
					intensities[i] = data[i] - min;
					//SantiyCheck: set to a tiny positive value if zero signal
					if(intensities[i]<Float.MIN_VALUE)
						intensities[i] = 3e-45F;
				}
				double[] factors = reader.float64().getArrayAttr("OVERVIEW/ACQUISITION_INFO", "mz_calibration_factors");
				// Example: trigger_delay 2 and dwell_time 1 give flight times 2000, 2001, 2002…
				// for successive points. The multiplication is done in int before widening to
				// double.
				double tof = startTimeOfFlight * 1000;
				// Clearing first keeps repeated loads of the same scan from duplicating ions.
				massSpectrum.clearIons();
				for(int i=0; i<numberOfIons; i++) {
					double mz = TideMSUtil.calculateMzFromTOF(tof, factors);
					tof += deltaTimeOfFlight;
					// A rejected ion is logged and skipped, and the rest of the spectrum is still
					// loaded.
					try {
						massSpectrum.addIon(false, new TideMSIon(mz, intensities[i]));	
					} catch(Exception e) {
						logger.warn(e);
					}
				}
			}
		} finally {
			if(reader!=null) {
				reader.close();
				reader = null;
			}
		}
	}
	
	/**
	 * Reads and return a chromatogram overview from the specified file.
	 *
	 * @param file        File containing the mass spectrum
	 * @param monitor     Reference to a progress monitor
	 * @return IChromatogramOverview Chromatogram overview
	 */
	@Override
	public IChromatogramOverview readOverview(File file, IProgressMonitor monitor) throws FileNotFoundException, FileIsNotReadableException, FileIsEmptyException, IOException {
		IChromatogramOverview chromatogramOverview = null;
		try {
			if(isValidFileFormat(file)) {
				chromatogramOverview = readOverviewFromHDF5File(monitor);
			}
		} finally {
			if(reader!=null) {
				reader.close();
				reader = null;
			}
		}
		return chromatogramOverview;
	}

	/**
	 * Generate a TideMS Chromatogram Overview from the overview data of the opened HDF5 file.
	 *
	 * @param monitor       The monitor which has to be notified with the progress
	 * @return IChromatogramOverview The chromatogram overview
	 */
	private IChromatogramOverview readOverviewFromHDF5File(IProgressMonitor monitor) throws IOException {
		/* Only one Ion per Scan is created. It represents the total signal of all available m/z values.
		 * The Ion is created by using dummy M/Z of 0.
		 */
		ITideMSChromatogram chromatogram = new TideMSChromatogram();
		int[] retentionTime = reader.int32().readArray("OVERVIEW/RETENTION_TIME");
		float[] totalSignal = reader.float32().readArray("OVERVIEW/TOTAL_SIGNAL");
		for(int i=0; i<retentionTime.length; i++) {
			ITideMSScan scan = new TideMSScan();
			scan.setRetentionTime(retentionTime[i]);
			// If the ion is rejected, the scan is still added, without an ion.
			try {
				ITideMSIon ion = new TideMSIon(0.0, totalSignal[i]);
				scan.addIon(ion);
			} catch (AbundanceLimitExceededException e) {
				logger.warn(e);
			} catch(IonLimitExceededException e) {
				logger.warn(e);
			}
			chromatogram.addScan(scan);
		}
		return chromatogram;
	}
}
