/*
 * Writes one .tms file of two scans once for the whole class through TideMSWriter, with a
 * FakeADCard9982 and calibration factors {1, 2, 0.5}, then reads it back through the import
 * converter, its overview conversion, the magic number matcher and the ASCII exporter. Other tests
 * check the error messages for missing and foreign HDF5 files, the binary writer and the
 * configuration file. Every test shares the static tms file. The one test that rewrites its
 * calibration attribute restores it in a finally block, so the others still read {1, 2, 0.5}.
 */
package cn.edu.zentevel.tidems.control;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.systemsx.cisd.hdf5.HDF5Factory;
import ch.systemsx.cisd.hdf5.IHDF5Writer;

import cn.edu.zentevel.tidems.control.converter.TideMSChromatogramExportConverter;
import cn.edu.zentevel.tidems.control.converter.TideMSChromatogramImportConverter;
import cn.edu.zentevel.tidems.control.converter.TideMSMagicNumberMatcherMSD;
import cn.edu.zentevel.tidems.control.devices.adcard.FakeADCard9982;
import cn.edu.zentevel.tidems.control.devices.adcard.IADCard9982;
import cn.edu.zentevel.tidems.control.io.TideMSConfigureFile;
import cn.edu.zentevel.tidems.control.io.TideMSWriter;
import cn.edu.zentevel.tidems.control.model.ActiveAcquisition;
import cn.edu.zentevel.tidems.control.model.ITideMSChromatogram;
import cn.edu.zentevel.tidems.control.model.ScanData;
import cn.edu.zentevel.tidems.control.model.TideMSChromatogram;
import cn.edu.zentevel.tidems.control.model.TideMSScanProxy;
import cn.edu.zentevel.tidems.control.preferences.PreferenceSupplier;
import cn.edu.zentevel.tidems.control.support.AsciiExporter;
import cn.edu.zentevel.tidems.control.support.BinaryChromatogramWriter_1100;

import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.eclipse.chemclipse.converter.processing.chromatogram.IChromatogramOverviewImportConverterProcessingInfo;
import org.eclipse.chemclipse.msd.converter.processing.chromatogram.IChromatogramMSDImportConverterProcessingInfo;
import org.eclipse.chemclipse.msd.model.core.IChromatogramMSD;
import org.eclipse.chemclipse.msd.model.core.IIon;
import org.eclipse.chemclipse.msd.model.core.IScanMSD;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading .tms files back (issue 5) and the file writers, on a file of 2 scans written by TideMSWriter.
 */
class TideMSFilesTest {

	private static final IProgressMonitor MONITOR = new NullProgressMonitor();
	@TempDir
	static File dir;
	static File tms;

	@BeforeAll
	static void writeTmsFile() throws Exception {

		// startActivator does nothing when another test class has already started the Activator in
		// this JVM.
		TestFramework.startActivator();
		// Set before writeAcquisitionInfo so these factors are stored in the file; the import test
		// expects them back unchanged.
		PreferenceSupplier.setMZCalibrationFactor(new double[]{1, 2, 0.5});
		Map<String, Object> parameters = Map.of("Spectrum Number", 2, "Acquisition Time", 10000, "Trigger Frequency", 10000, "Trigger Width", 1000, "Cyclic Scan", false, "Accumulation", 1, "Threshold", 0, "Trigger Delay", 0);
		IADCard9982 card = new FakeADCard9982();
		card.setParameters(parameters);
		// getADCard is overridden so the writer records this card; the exporter test expects its
		// name in the acquisition info.
		ActiveAcquisition acquisition = new ActiveAcquisition() {

			@Override
			public IADCard9982 getADCard() {

				return card;
			}
		};
		acquisition.getAcqParameters().putAll(parameters);
		tms = new File(dir, "test.tms");
		TideMSWriter writer = new TideMSWriter(tms);
		writer.writeAcquisitionInfo(acquisition);
		TideMSChromatogram chromatogram = new TideMSChromatogram();
		for(int i = 1; i <= 2; i++) {
			// Scan i has the three samples {5, 5 + 4i, 6}: scan 1 is {5, 9, 6} and scan 2 is {5,
			// 13, 6}, the maxima 9 and 13 that the spectra export shows.
			writer.writeScanData(new ScanData(i, new int[]{5, 5 + 4 * i, 6}));
			// Retention time 100 * i and total signal 10 * i give scan 2 the values 200 and 20
			// that the import and overview tests check.
			TideMSScanProxy scan = new TideMSScanProxy(tms, i, "1.1.0.0");
			scan.setRetentionTime(100 * i);
			scan.setTotalSignal(10 * i);
			scan.setNumberOfIons(3);
			chromatogram.addScan(scan);
		}
		writer.writeTIC(chromatogram);
		// Two completed spectra are recorded here, which the exporter prints as
		// "completed_spectrum: 2".
		writer.updateAcquisitionInfo(2, System.currentTimeMillis());
		// The file is closed before any test reopens it through the HDF5 library.
		writer.closeFile();
	}

	/**
	 * A valid HDF5 file holding only a NAME string: it carries the HDF5 signature but none of the
	 * TideMS content.
	 */
	private static File otherHdf5File(String name) {

		File file = new File(dir, name);
		IHDF5Writer writer = HDF5Factory.open(file);
		writer.string().write("NAME", "not TideMS");
		writer.close();
		return file;
	}

	/**
	 * Opens the shared tms file read-write and overwrites the calibration attribute in place.
	 */
	private static void setFactors(double... factors) {

		IHDF5Writer writer = HDF5Factory.open(tms);
		writer.float64().setArrayAttr("OVERVIEW/ACQUISITION_INFO", "mz_calibration_factors", factors);
		writer.close();
	}

	/**
	 * The m/z values of the scan's ions, in ion order.
	 */
	private static double[] mz(IScanMSD scan) {

		return scan.getIons().stream().mapToDouble(IIon::getIon).toArray();
	}

	@Test
	void importGivesScansWithIonsReadOnDemand() {

		IChromatogramMSDImportConverterProcessingInfo info = new TideMSChromatogramImportConverter().convert(tms, MONITOR);
		IChromatogramMSD chromatogram = info.getChromatogram();
		assertFalse(info.hasErrorMessages());
		assertEquals(tms, chromatogram.getFile());
		assertEquals("test", chromatogram.getName());
		assertArrayEquals(new double[]{1, 2, 0.5}, ((ITideMSChromatogram)chromatogram).getMzCalibrationFactors());
		assertEquals(2, chromatogram.getNumberOfScans());
		TideMSScanProxy scan = (TideMSScanProxy)chromatogram.getScan(2);
		// List.of boxes each value, and equals compares the boxed types too, so the total signal
		// must be compared as the Float 20f.
		assertEquals(List.of(200, 20f, 3, 2), List.of(scan.getRetentionTime(), scan.getTotalSignal(), scan.getNumberOfIons(), scan.getScanNumber()));
		try {
			setFactors(0, 10, 0); // read when first asked for, not at import
			// With factors {0, 10, 0}, m/z = 10 * TOF, so the TOF values 0, 1 and 2 give 0, 10 and
			// 20.
			assertArrayEquals(new double[]{0, 10, 20}, mz(scan));
			// Ion 1 of scan 2 is 13 - 5 = 8.
			assertEquals(8f, scan.getIons().get(1).getAbundance()); // sample - min
			setFactors(1, 2, 0.5);
			// The ions already loaded are kept, so restoring the factors does not change them.
			assertArrayEquals(new double[]{0, 10, 20}, mz(scan));
			scan.setProxy(true);
			// setProxy(true) makes the scan load again with {1, 2, 0.5}: TOF 1 gives 1 + 2 + 0.5 =
			// 3.5, and TOF 2 gives 1 + 4 + 2 = 7.
			assertArrayEquals(new double[]{1, 3.5, 7}, mz(scan)); // a + b*TOF + c*TOF*TOF
		} finally {
			// Restored even when an assertion fails, because the other tests read the same file.
			setFactors(1, 2, 0.5);
		}
	}

	@Test
	void overviewHasOneIonPerScanCarryingTheTotalSignal() {

		// The overview has no spectra, only one ion per scan whose abundance is that scan's total
		// signal.
		IChromatogramOverviewImportConverterProcessingInfo info = new TideMSChromatogramImportConverter().convertOverview(tms, MONITOR);
		IChromatogramMSD overview = (IChromatogramMSD)info.getChromatogramOverview();
		assertEquals(2, overview.getNumberOfScans());
		IScanMSD scan = (IScanMSD)overview.getScan(2);
		assertEquals(200, scan.getRetentionTime());
		assertEquals(1, scan.getIons().size());
		assertEquals(20f, scan.getIons().get(0).getAbundance());
	}

	@Test
	void badFilesGiveTheConvertersErrorMessages() {

		TideMSChromatogramImportConverter converter = new TideMSChromatogramImportConverter();
		File missing = new File(dir, "missing.tms");
		IChromatogramMSDImportConverterProcessingInfo info = converter.convert(missing, MONITOR);
		assertNull(info.getChromatogram());
		// A missing file is rejected at validation, before any reading, and no chromatogram is
		// returned.
		assertEquals(List.of("Validate File: The file does not exist: " + missing), info.getErrorMessages());
		assertTrue(converter.convertOverview(missing, MONITOR).hasErrorMessages());
		File other = otherHdf5File("other.h5");
		info = converter.convert(other, MONITOR);
		assertNull(info.getChromatogram());
		// An HDF5 file without TideMS content passes validation but fails in the import itself,
		// and the message gives the absolute path.
		assertEquals(List.of("Import Converter: Something has definitely gone wrong with the file: " + other.getAbsolutePath()), info.getErrorMessages());
		// The export converter refuses every chromatogram, even an empty one.
		assertEquals(List.of("Export Converter: This converter does not support to export the chromatogram."), new TideMSChromatogramExportConverter().convert(new File(dir, "out.tms"), new TideMSChromatogram(), MONITOR).getErrorMessages());
	}

	@Test
	void magicNumberMatchesTmsFilesOnly() throws Exception {

		TideMSMagicNumberMatcherMSD matcher = new TideMSMagicNumberMatcherMSD();
		File text = new File(dir, "text.tms");
		// The .tms extension alone does not make a match; the foreign HDF5 file is also rejected,
		// so the matcher checks more than the signature.
		Files.writeString(text.toPath(), "VERSION 1.1.0.0\n");
		assertTrue(matcher.checkFileFormat(tms));
		assertFalse(matcher.checkFileFormat(text));
		assertFalse(matcher.checkFileFormat(otherHdf5File("magic.h5")));
	}

	@Test
	void asciiExporterWritesTheThreeFiles() throws Exception {

		// The three text files are written next to tms, named from its base name "test".
		new AsciiExporter(tms).exportAsciiFiles();
		List<String> tic = Files.readAllLines(new File(dir, "testtic.txt").toPath());
		// One header line plus one row per scan; row 2 is scan 2 at retention time 200.
		assertEquals(3, tic.size());
		assertTrue(tic.get(2).startsWith("2       200"), tic.get(2));
		String acqinfo = Files.readString(new File(dir, "testacqinfo.txt").toPath());
		assertTrue(acqinfo.contains("completed_spectrum: 2") && acqinfo.contains("adcard: " + FakeADCard9982.name), acqinfo);
		List<String> spectra = Files.readAllLines(new File(dir, "testspectra.txt").toPath());
		assertTrue(spectra.get(4).matches("Max value:\\s+9\\s+13\\s*"), spectra.get(4));
		assertEquals(6 + 3, spectra.size());
	}

	@Test
	void binaryWriterAndConfigureFile() throws Exception {

		File file = new File(dir, "chromatogram.ocb");
		// The result is a zip archive whose named entries are checked below.
		new BinaryChromatogramWriter_1100().writeChromatogram(file, MONITOR);
		try (ZipFile zip = new ZipFile(file)) {
			assertNotNull(zip.getEntry("VERSION"));
			assertNotNull(zip.getEntry("TIDEMS_DATA/TOF"));
			// DataInputStream reads big-endian fields, so the reads must follow the order in which
			// the writer produced them: int, int, float, int.
			DataInputStream tic = new DataInputStream(zip.getInputStream(zip.getEntry("OVERVIEW/TIC")));
			assertEquals(100, tic.readInt());
			assertEquals(0, tic.readInt());
			assertTrue(tic.readFloat() > 0);
			assertEquals(5000, tic.readInt());
		}
		File configuration = new File(dir, "configuration.h5");
		// The constructor alone creates the file.
		new TideMSConfigureFile(configuration);
		assertTrue(configuration.exists());
	}
}
