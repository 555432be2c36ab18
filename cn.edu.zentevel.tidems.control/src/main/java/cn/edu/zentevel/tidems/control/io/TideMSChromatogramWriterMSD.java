/*
 * Registers a TideMS chromatogram writer under ChemClipse's MSD writer interface. It writes
 * nothing, so callers get no output file and no error.
 */
package cn.edu.zentevel.tidems.control.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.chemclipse.converter.exceptions.FileIsNotWriteableException;
import org.eclipse.chemclipse.converter.io.AbstractChromatogramWriter;
import org.eclipse.chemclipse.msd.converter.io.IChromatogramMSDWriter;
import org.eclipse.chemclipse.msd.model.core.IChromatogramMSD;
import org.eclipse.core.runtime.IProgressMonitor;

public class TideMSChromatogramWriterMSD extends AbstractChromatogramWriter implements IChromatogramMSDWriter {
	
	/**
	 * No state to set up; the writer holds no fields.
	 */
	public TideMSChromatogramWriterMSD() {
	}

	@Override
	public void writeChromatogram(File file, IChromatogramMSD chromatogram,
			IProgressMonitor monitor) throws FileNotFoundException,
			FileIsNotWriteableException, IOException {
		// Writing is not supported; intentionally does nothing.
	}

}
