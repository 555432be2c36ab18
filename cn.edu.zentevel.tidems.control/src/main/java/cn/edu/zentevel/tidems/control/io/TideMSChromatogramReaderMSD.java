package cn.edu.zentevel.tidems.control.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.chemclipse.converter.exceptions.FileIsEmptyException;
import org.eclipse.chemclipse.converter.exceptions.FileIsNotReadableException;
import org.eclipse.chemclipse.model.core.IChromatogramOverview;
import org.eclipse.chemclipse.msd.converter.io.AbstractChromatogramMSDReader;
import org.eclipse.chemclipse.msd.converter.io.IChromatogramMSDReader;
import org.eclipse.chemclipse.msd.model.core.IChromatogramMSD;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Both overview and full reads are handed to TideMSReader, and its exceptions pass through
 * unchanged.
 */
public class TideMSChromatogramReaderMSD extends AbstractChromatogramMSDReader implements IChromatogramMSDReader {

	public TideMSChromatogramReaderMSD() {
		super();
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
		// A new TideMSReader is made per call, so no reader state carries over between calls on
		// this instance.
		TideMSReader chromatogramReader = new TideMSReader();
		return chromatogramReader.readOverview(file, monitor);
	}

	/**
	 * Reads and return a chromatogram from the specified file.
	 *
	 * @param file          File containing the mass spectrum
	 * @param monitor       Reference to a progress monitor
	 * @return IChromatogramMSD The chromatogram containing mass spectra
	 */
	@Override
	public IChromatogramMSD read(File file, IProgressMonitor monitor) throws FileNotFoundException, FileIsNotReadableException, FileIsEmptyException, IOException {
		// A fresh reader here too, so a full read never reuses state left by an earlier overview
		// read.
		TideMSReader chromatogramReader = new TideMSReader();
		return chromatogramReader.read(file, monitor);
	}
}
