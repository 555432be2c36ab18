/* Stand-in for ChemClipse's AbstractChromatogramMSD: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.model.core;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.chemclipse.model.core.IScan;

public abstract class AbstractChromatogramMSD implements IChromatogramMSD {

	/* Scans are added by the acquisition job while the views read them. */
	private final List<IScan> scans = new CopyOnWriteArrayList<>();
	private File file;
	private Date date;

	@Override
	public File getFile() {

		return file;
	}

	@Override
	public void setFile(File file) {

		this.file = file;
	}

	@Override
	public void setDate(Date date) {

		this.date = date;
	}

	@Override
	public List<IScan> getScans() {

		return scans;
	}

	@Override
	public IScan getScan(int scanNumber) {

		return scanNumber >= 1 && scanNumber <= scans.size() ? scans.get(scanNumber - 1) : null;
	}

	@Override
	public int getNumberOfScans() {

		return scans.size();
	}

	@Override
	public void addScan(IScan scan) {

		scan.setParentChromatogram(this);
		scan.setScanNumber(scans.size() + 1);
		scans.add(scan);
	}

	/** The file's name without its extension, or the given name when there is no file. */
	protected String extractNameFromFile(String defaultName) {

		if(file == null) {
			return defaultName;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
