package cn.edu.zentevel.tidems.control.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.systemsx.cisd.hdf5.HDF5Factory;
import ch.systemsx.cisd.hdf5.IHDF5Reader;

import cn.edu.zentevel.tidems.control.Activator;
import cn.edu.zentevel.tidems.control.TestFramework;
import cn.edu.zentevel.tidems.control.devices.adcard.ADCard9982;
import cn.edu.zentevel.tidems.control.devices.adcard.FakeADCard9982;
import cn.edu.zentevel.tidems.control.devices.adcard.IADCard9982;
import cn.edu.zentevel.tidems.control.preferences.PreferenceSupplier;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BiConsumer;

import org.eclipse.chemclipse.msd.model.core.selection.ChromatogramSelectionMSD;
import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.ServiceRegistration;

/** The acquisition job with the fake card (issue 3), through ActiveAcquisition with the control Activator started. */
class ActiveAcquisitionTest {

	/**
	 * Group whose attributes hold the run's counters (spectrum_number, completed_spectrum) and the
	 * m/z calibration factors.
	 */
	private static final String INFO = "OVERVIEW/ACQUISITION_INFO";
	@TempDir
	File dir;
	/** The scans the selection was updated with, and the number of scans when the editor was asked for. */
	private final Set<Object> scans = ConcurrentHashMap.newKeySet();
	private final Set<Integer> scansAtOpenEditor = ConcurrentHashMap.newKeySet();
	private List<String> tic;
	/** When slow, the listener takes as long as a view drawing the scan; when stopped, it notes the numbers of new scans. */
	private volatile boolean slow, stopped;
	/** The acquisition time given to the card, in ns. */
	private int acquisitionTime = 10 * 1000;
	private final List<Integer> newScansAfterStop = new CopyOnWriteArrayList<>();
	/**
	 * scans.add is false for a scan already seen, so after Stop only scans shown for the first
	 * time are noted. When slow, each update is held for 250 ms.
	 */
	private final BiConsumer<IChromatogramSelectionMSD, Boolean> listener = (selection, force) -> {
		if(scans.add(selection.getSelectedScan()) && stopped) {
			newScansAfterStop.add(selection.getSelectedScan().getScanNumber());
		}
		if(slow) {
			LockSupport.parkNanos(250_000_000);
		}
		// Notes the scan count once, at the first update after the "openeditor" post. With 5
		// spectra the expected count is 2.
		if(scansAtOpenEditor.isEmpty() && TestFramework.POSTS.stream().anyMatch(e -> e.getKey().equals("openeditor"))) {
			scansAtOpenEditor.add(selection.getChromatogram().getNumberOfScans());
		}
	};

	/**
	 * The stub's update listeners are static, so a listener left registered would also get the
	 * next test's updates. The preferences are shared too, so they go back to their defaults.
	 */
	@AfterEach
	void removeListener() {

		ChromatogramSelectionMSD.removeUpdateListener(listener);
		PreferenceSupplier.getPreferenceStore().setToDefault(PreferenceSupplier.P_DATA_FOLDER);
		PreferenceSupplier.getPreferenceStore().setToDefault(PreferenceSupplier.P_SELECTED_ADCARD);
	}

	private ActiveAcquisition start(int spectra, boolean cyclic) throws Exception {

		// POSTS is cleared after the activator has started, so only the posts of this acquisition
		// are compared.
		TestFramework.startActivator();
		TestFramework.POSTS.clear();
		ChromatogramSelectionMSD.addUpdateListener(listener);
		// Files go to this test's temporary folder, so finish finds exactly one .tms file and an
		// empty folder proves nothing was written.
		PreferenceSupplier.getPreferenceStore().setValue(PreferenceSupplier.P_DATA_FOLDER, dir.getPath());
		ActiveAcquisition acquisition = new ActiveAcquisition();
		Map<String, Object> parameters = acquisition.getAcqParameters();
		// Map.of takes at most ten key/value pairs, hence the parameters are split over two putAll
		// calls.
		parameters.putAll(Map.of("Spectrum Number", spectra, "Accumulation", 10000, "Acquisition Time", acquisitionTime, "Threshold", 200));
		parameters.putAll(Map.of("Trigger Frequency", 10000, "Trigger Width", 20, "Trigger Delay", 0, "Cyclic Scan", cyclic));
		acquisition.startAcquisition();
		return acquisition;
	}

	/**
	 * Waits for this many distinct scans, at most 30 s. It does not fail on timeout; the later
	 * assertions report it.
	 */
	private void await(int numberOfScans) throws InterruptedException {

		for(long end = System.currentTimeMillis() + 30000; scans.size() < numberOfScans && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
	}

	/** Waits for the end of the jobs; checks the text files (tic.txt: one row per completed spectrum). */
	private IHDF5Reader finish(ActiveAcquisition acquisition) throws Exception {

		// isAcquiring going false does not mean the files are written. join with a null family
		// waits for every job the job manager runs.
		while(acquisition.isAcquiring()) {
			Thread.sleep(10);
		}
		Job.getJobManager().join(null, null);
		// A run makes exactly one file, named tideMS followed by 14 digits and .tms; the text
		// files share its stem.
		File[] tms = dir.listFiles((folder, name) -> name.matches("tideMS\\d{14}\\.tms"));
		assertEquals(1, tms.length);
		IHDF5Reader reader = HDF5Factory.openForReading(tms[0]);
		assertTrue(new File(tms[0].getPath().replace(".tms", "acqinfo.txt")).length() > 0);
		assertTrue(new File(tms[0].getPath().replace(".tms", "spectra.txt")).length() > 0);
		tic = Files.readAllLines(new File(tms[0].getPath().replace(".tms", "tic.txt")).toPath());
		// tic.txt has one line more than the completed spectra: 5 completed gives 6 lines.
		assertEquals(reader.int32().getAttr(INFO, "completed_spectrum") + 1, tic.size());
		return reader;
	}

	@Test
	void acquiresTheSpectraIntoTheFiles() throws Exception {

		try (IHDF5Reader reader = finish(start(5, false))) {
			assertEquals("1.1.0.0", reader.string().read("VERSION"));
			assertEquals(5, reader.object().getGroupMembers("TIDEMS_DATA").size());
			for(int i = 1; i <= 5; i++) {
				assertEquals(9728, reader.int32().readArray("TIDEMS_DATA/SCAN" + i).length);
			}
			assertEquals(5, reader.int32().readArray("OVERVIEW/RETENTION_TIME").length);
			assertEquals(5, reader.float32().readArray("OVERVIEW/TOTAL_SIGNAL").length);
			assertArrayEquals(new int[]{9728, 9728, 9728, 9728, 9728}, reader.int32().readArray("OVERVIEW/IONS_NUMBER"));
			assertEquals(5, reader.int32().getAttr(INFO, "spectrum_number"));
			assertEquals(5, reader.int32().getAttr(INFO, "completed_spectrum"));
			assertArrayEquals(PreferenceSupplier.getMZCalibrationFactor(), reader.float64().getArrayAttr(INFO, "mz_calibration_factors"));
			assertEquals(FakeADCard9982.name, reader.string().read("OVERVIEW/ADCARD"));
			// the values the fake card was given: 1 ns x 9728 points x 10000 accumulations = 97 ms a scan
			assertEquals(10000, reader.int32().getAttr("OVERVIEW/ADCARD", "accumulation"));
			assertEquals(97, reader.int32().readArray("OVERVIEW/RETENTION_TIME")[1]);
		}
		assertEquals(List.of("acquistion/start", "openeditor", "acquistion/stop"), TestFramework.POSTS.stream().map(Map.Entry::getKey).toList());
		assertEquals(Set.of(2), scansAtOpenEditor);
		assertEquals("9728", tic.get(5).split(" +")[3]);
	}

	@Test
	void stopEndsALongRunEarly() throws Exception {

		ActiveAcquisition acquisition = start(1000, false);
		await(2);
		acquisition.stopAcquisition();
		try (IHDF5Reader reader = finish(acquisition)) {
			int completed = reader.int32().getAttr(INFO, "completed_spectrum");
			// Stop comes after 2 scans were shown, so at least 2 and fewer than the 1000 requested
			// are completed.
			assertTrue(completed >= 2 && completed < 1000, "completed " + completed);
			assertEquals(completed, reader.int32().readArray("OVERVIEW/RETENTION_TIME").length);
		}
	}

	@Test
	void cyclicScanRestartsUntilStopped() throws Exception {

		ActiveAcquisition acquisition = start(2, true);
		// 5 distinct scans with 2 spectra a cycle means a third cycle was started, so the run
		// restarted on its own.
		await(5);
		assertTrue(acquisition.isAcquiring());
		acquisition.stopAcquisition();
		try (IHDF5Reader reader = finish(acquisition)) {
			int completed = reader.int32().getAttr(INFO, "completed_spectrum");
			// The file keeps only the cycle in progress: at most 2 spectra, one SCAN group each.
			assertTrue(completed <= 2, "completed " + completed);
			assertEquals(completed, reader.object().getGroupMembers("TIDEMS_DATA").size());
		}
	}

	/** Cycles acquired ahead of slow views are queued; a Stop ends with the cycle in progress and starts no other (issue 11). */
	@Test
	void stoppedCyclicScanEndsWithTheCycleInProgress() throws Exception {

		// The 250 ms hold per update lets the acquisition run ahead of the views, so cycles queue
		// up.
		slow = true;
		ActiveAcquisition acquisition = start(2, true);
		await(3);
		// Set before the Stop, so any scan first shown after it is noted.
		stopped = true;
		acquisition.stopAcquisition();
		try (IHDF5Reader reader = finish(acquisition)) {
			assertEquals(2, reader.int32().getAttr(INFO, "completed_spectrum"));
		}
		// Scan number 1 shown after Stop would mean a new cycle was started.
		assertTrue(!newScansAfterStop.contains(1), "scans shown after Stop: " + newScansAfterStop);
	}

	/** A Stop while the first spectrum of the next cycle is acquired keeps the cycle just completed (issue 16). */
	@Test
	void stopBeforeTheNextCycleKeepsTheCompletedOne() throws Exception {

		acquisitionTime = 100 * 1000; // the longest the view allows: the fake card takes about half a second a spectrum
		ActiveAcquisition acquisition = start(2, true);
		await(2);
		// About half a second a spectrum, so 100 ms after the second scan the Stop lands during
		// the first spectrum of the next cycle.
		Thread.sleep(100);
		acquisition.stopAcquisition();
		try (IHDF5Reader reader = finish(acquisition)) {
			assertEquals(2, reader.int32().getAttr(INFO, "completed_spectrum"));
		}
	}

	/** The selected card cannot be opened (no card at its address): nothing is started, no file is made (issue 16). */
	@Test
	void cardThatCannotBeOpenedStartsNothing() throws Exception {

		TestFramework.startActivator();
		// A real card whose type the selection preference then names. It is unregistered in
		// finally so later tests cannot pick it.
		ServiceRegistration<?> absent = Activator.getDefault().getContext().registerService(IADCard9982.class.getName(), new ADCard9982("5"), new Hashtable<>(Map.of("type", "ADCard USB9982 at 5")));
		PreferenceSupplier.getPreferenceStore().setValue(PreferenceSupplier.P_SELECTED_ADCARD, "ADCard USB9982 at 5");
		try {
			assertFalse(start(5, false).isAcquiring());
		} finally {
			absent.unregister();
		}
		// Nothing started: no posts, and the temporary folder holds no file.
		assertEquals(List.of(), TestFramework.POSTS);
		assertEquals(0, dir.list().length);
	}
}
