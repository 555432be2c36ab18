/*
 * Decides whether a file is in the TideMS format. The file must first pass TideMSUtil.isHDF5File,
 * then open as HDF5 and yield non-null results for a VERSION data set and for the OVERVIEW and
 * TIDEMS_DATA groups. Any exception while opening or querying is printed and leaves the result
 * false.
 */
package cn.edu.zentevel.tidems.control.converter;

import ch.systemsx.cisd.hdf5.HDF5DataSetInformation;
import ch.systemsx.cisd.hdf5.HDF5Factory;
import ch.systemsx.cisd.hdf5.HDF5LinkInformation;
import ch.systemsx.cisd.hdf5.IHDF5Reader;

import cn.edu.zentevel.tidems.control.support.TideMSUtil;

import java.io.File;
import java.util.List;

import org.eclipse.chemclipse.converter.core.AbstractMagicNumberMatcher;
import org.eclipse.chemclipse.converter.core.IMagicNumberMatcher;

public class TideMSMagicNumberMatcherMSD extends AbstractMagicNumberMatcher implements IMagicNumberMatcher {
	@Override
	public boolean checkFileFormat(File file) {
		if (!TideMSUtil.isHDF5File(file)) {
			return false;
		}
		IHDF5Reader reader = null;
		boolean isValidFormat = false;
		try {
			reader = HDF5Factory.openForReading(file);
			HDF5DataSetInformation ver = reader.object().getDataSetInformation("VERSION");
			List<HDF5LinkInformation> ov = reader.object().getGroupMemberInformation("OVERVIEW", false);
			List<HDF5LinkInformation> td = reader.object().getGroupMemberInformation("TIDEMS_DATA", false);
			isValidFormat = ver != null && ov != null && td != null;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Placed after the try block so the reader is closed on both success and failure, whenever
		// opening got far enough to assign it.
		if (reader != null) {
			reader.close();
			reader = null;
		}
		return isValidFormat;
	}
}
