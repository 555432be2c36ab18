package cn.edu.zentevel.tidems.control.io;

import ch.systemsx.cisd.hdf5.HDF5Factory;
import ch.systemsx.cisd.hdf5.IHDF5Writer;

import cn.edu.zentevel.tidems.control.preferences.PreferenceSupplier;

import java.io.File;

import org.eclipse.chemclipse.logging.core.Logger;

/**
 * This class generates and controls the configuration file using the HDF5
 */

public class TideMSConfigureFile {

	private static final Logger logger = Logger.getLogger(TideMSConfigureFile.class);
	
	private final File file;
	private final IHDF5Writer writer;

	public TideMSConfigureFile(File file) {
		PreferenceSupplier.getDefaultDataFolder();
		// Unlike TideMSWriter, overwrite() is not configured here. The HDF5 file stays open until
		// close().
		this.writer = HDF5Factory.configure(file).writer();
		this.file = file;
	}

	/** Closes the HDF5 writer opened by the constructor: the file is flushed and released. */
	public void close() {
		writer.close();
	}

}
