package cn.edu.zentevel.tidems.control.io;

import cn.edu.zentevel.tidems.control.model.ITideMSScanProxy;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The spectrum is written into the given proxy; the method itself returns nothing.
 */
public interface ITideMSReaderProxy {

	/**
	 * This method reads the mass spectrum with the associated scan number from the file into the given proxy.
	 * @param file
	 * @throws IOException
	 */
	public abstract void readMassSpectrum(File file, int scanNumber, ITideMSScanProxy proxy, IProgressMonitor monitor) throws IOException;

}
