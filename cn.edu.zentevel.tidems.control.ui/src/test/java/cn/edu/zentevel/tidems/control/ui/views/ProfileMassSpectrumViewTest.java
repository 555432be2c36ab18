/*
 * Before each test, writes a small .tms HDF5 file, reads it with TideMSReader and puts views made
 * by e4 injection onto one shell. The views get proxy EPartService and IEventBroker services. A
 * new ChromatogramSelectionMSD on the chromatogram drives the views, which are checked through the
 * label and chart children of profileMassSpectrumUIWithLabel. Dialog tests queue their typing and
 * presses with asyncExec before calling a handler whose dialog runs its own event loop. The last
 * test starts UiTestFramework, runs a cyclic acquisition with the fake card and pumps the event
 * loop until enough scans are selected.
 */
package cn.edu.zentevel.tidems.control.ui.views;

import static org.junit.jupiter.api.Assertions.*;

import ch.systemsx.cisd.hdf5.HDF5Factory;
import ch.systemsx.cisd.hdf5.IHDF5Reader;
import ch.systemsx.cisd.hdf5.IHDF5Writer;

import cn.edu.zentevel.tidems.control.io.TideMSReader;
import cn.edu.zentevel.tidems.control.model.ActiveAcquisition;
import cn.edu.zentevel.tidems.control.model.TideMSScanProxy;
import cn.edu.zentevel.tidems.control.preferences.PreferenceSupplier;
import cn.edu.zentevel.tidems.control.ui.UiTestFramework;
import cn.edu.zentevel.tidems.control.ui.handlers.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.chemclipse.msd.model.core.IChromatogramMSD;
import org.eclipse.chemclipse.msd.model.core.selection.ChromatogramSelectionMSD;
import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.swtchart.Chart;

/** The profile views on a .tms file of 5 scans (sample i of scan s = 100 + s*i), the move handlers and the m/z calibration. */
class ProfileMassSpectrumViewTest {

	@TempDir
	Path dir;
	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);
	private final List<ProfileMassSpectrumViewMZ> views = new ArrayList<>();
	private File file;
	private IChromatogramMSD chromatogram;
	private boolean warned;

	@BeforeEach
	void writeFile() throws Exception {
		// Each test gets a fresh file in its own temp folder, so calibration writes do not carry
		// over between tests.
		file = dir.resolve("test.tms").toFile();
		IHDF5Writer writer = HDF5Factory.configure(file).overwrite().writer();
		writer.string().write("VERSION", "1.1.0.0");
		writer.string().write("OVERVIEW/ACQUISITION_INFO", "tide MS acquisition");
		// Factors a=2, b=0.5, c=0 give m/z = 2 + 0.5*TOF. viewsShowTheSelectedScan checks this at
		// index 10: 2 + 0.5*10 = 7.
		writer.float64().setArrayAttr("OVERVIEW/ACQUISITION_INFO", "mz_calibration_factors", new double[]{2, 0.5, 0});
		writer.int32().setAttr("OVERVIEW/ACQUISITION_INFO", "dwell_time", 1);
		writer.string().write("OVERVIEW/ADCARD", "Fake");
		writer.int32().setAttr("OVERVIEW/ADCARD", "trigger_delay", 0);
		writer.int32().setAttr("OVERVIEW/ADCARD", "clock_decimal", 1);
		writer.int32().setAttr("OVERVIEW/ADCARD", "channel_used", 0);
		writer.int32().writeArray("OVERVIEW/RETENTION_TIME", new int[]{0, 60, 120, 180, 240});
		writer.float32().writeArray("OVERVIEW/TOTAL_SIGNAL", new float[]{1, 2, 3, 4, 5});
		writer.int32().writeArray("OVERVIEW/IONS_NUMBER", new int[]{200, 200, 200, 200, 200});
		// Scan s stores 100 + s*i at sample i, with a min attribute of 100. The tests expect
		// intensity s*i, e.g. 30 at index 10 of scan 3, which is 100 below the stored 130.
		for(int s = 1; s <= 5; s++) {
			int[] data = new int[200];
			for(int i = 0; i < data.length; i++) {
				data[i] = 100 + s * i;
			}
			writer.int32().writeArray("TIDEMS_DATA/SCAN" + s, data);
			writer.int32().setAttr("TIDEMS_DATA/SCAN" + s, "min", 100);
		}
		writer.close();
		chromatogram = new TideMSReader().read(file, new NullProgressMonitor());
		shell.setLayout(new FillLayout());
	}

	@AfterEach
	void close() {
		// Each view made in the test is unsubscribed before the shell and its widgets are
		// disposed.
		views.forEach(ProfileMassSpectrumViewMZ::unsubscribe);
		shell.dispose();
	}

	/** The real e4 interface; only getActivePart answers. */
	private static <T> T proxy(Class<T> type, MPart activePart) {
		// Every method but getActivePart returns null. A method with a primitive return type would
		// therefore throw NullPointerException when called.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> "getActivePart".equals(m.getName()) ? activePart : null));
	}

	private static EPartService activeView(Object view) {
		MPart part = MBasicFactory.INSTANCE.createPart();
		part.setObject(view);
		return proxy(EPartService.class, part);
	}

	private <T extends ProfileMassSpectrumViewMZ> T view(Class<T> type) {
		IEclipseContext context = EclipseContextFactory.create();
		context.set(Composite.class, new Composite(shell, SWT.NONE));
		context.set(MPart.class, MBasicFactory.INSTANCE.createPart());
		// The injected services have no active part; the handlers get a part service of their own
		// from activeView.
		context.set(EPartService.class, proxy(EPartService.class, null));
		context.set(IEventBroker.class, proxy(IEventBroker.class, null));
		T view = ContextInjectionFactory.make(type, context);
		views.add(view);
		return view;
	}

	private static Chart chart(ProfileMassSpectrumViewMZ view) {
		// Index 1 is the chart and 0 the label, the order in which
		// ProfileMassSpectrumUIWithLabelMZ creates them.
		return (Chart)view.profileMassSpectrumUIWithLabel.getChildren()[1];
	}

	private static String label(ProfileMassSpectrumViewMZ view) {
		return ((Label)view.profileMassSpectrumUIWithLabel.getChildren()[0]).getText();
	}

	@Test
	void viewsShowTheSelectedScan() throws Exception {
		ProfileMassSpectrumViewMZ mz = view(ProfileMassSpectrumViewMZ.class);
		ProfileMassSpectrumViewTOF tof = view(ProfileMassSpectrumViewTOF.class);
		// Only the selection is made; the views must pick up scan 3 through their update
		// listeners, with no direct call.
		new ChromatogramSelectionMSD(chromatogram).setSelectedScan(chromatogram.getScan(3), true);
		assertTrue(label(mz).contains("scan 3 of 5"), label(mz));
		org.swtchart.ISeries series = chart(mz).getSeriesSet().getSeries()[0];
		assertEquals(2 + 0.5 * 10, series.getXSeries()[10]); // m/z = a + b*TOF
		assertEquals(3 * 10, series.getYSeries()[10]);
		series = chart(tof).getSeriesSet().getSeries()[0];
		assertEquals(1, chart(tof).getSeriesSet().getSeries().length);
		// The TOF view plots the raw sample index, so x is 10 at index 10, and it shows a single
		// series.
		assertEquals(10, series.getXSeries()[10]);
		assertEquals(3 * 10, series.getYSeries()[10]);
	}

	@Test
	void moveHandlersStepThroughTheScans() throws Exception {
		ProfileMassSpectrumViewMZ mz = view(ProfileMassSpectrumViewMZ.class);
		// fireUpdateChange hands the views the chromatogram at its initial scan. The first Next
		// leading to 2 shows that scan is 1.
		new ChromatogramSelectionMSD(chromatogram).fireUpdateChange(false);
		EPartService partService = activeView(mz);
		AbstractMoveScanHandler[] moves = {new MoveNextScanHandler(), new MoveNextScanHandler(), new MoveLastScanHandler(), new MoveNextScanHandler(), new MovePreviousScanHandler(), new MoveFirstScanHandler(), new MovePreviousScanHandler()};
		// Expected scan after each move in turn. Next from 5 stays at 5 and Previous from 1 stays
		// at 1, so moves stop at the ends.
		int[] expected = {2, 3, 5, 5, 4, 1, 1};
		for(int i = 0; i < moves.length; i++) {
			// The part service names the mz view as the active part, which is how each handler
			// reaches the selection it moves.
			moves[i].execute(shell, partService);
			assertEquals(expected[i], mz.getChromatogramSelection().getSelectedScan().getScanNumber());
			assertTrue(label(mz).contains("scan " + expected[i] + " of 5"), label(mz));
		}
	}

	private Shell shell(String title) {
		// Finds an open shell by its exact title; get throws if none matches.
		return Arrays.stream(display.getShells()).filter(s -> title.equals(s.getText())).findFirst().get();
	}

	/** Types the six values into the open calibration dialog and presses Calibrate. */
	private Shell calibrate(String... values) {
		Shell dialog = shell("Calibrate m/z");
		List<Text> texts = new ArrayList<>();
		collect(dialog, texts);
		// Values fill the Text fields in depth-first order, so the argument order must match the
		// dialog's field order.
		for(int i = 0; i < values.length; i++) {
			texts.get(i).setText(values[i]);
		}
		press(dialog, "Calibrate");
		return dialog;
	}

	private static void collect(Composite composite, List<Text> texts) {
		for(Control control : composite.getChildren()) {
			if(control instanceof Text) {
				texts.add((Text)control);
			} else if(control instanceof Composite) {
				collect((Composite)control, texts);
			}
		}
	}

	private static void press(Composite composite, String button) {
		for(Control control : composite.getChildren()) {
			if(control.isDisposed()) {
				// Pressing Calibrate can close and dispose the dialog, so the walk stops at the
				// first disposed child.
				return; // the dialog closed
			} else if(control instanceof Button && ((Button)control).getText().equals(button)) {
				control.notifyListeners(SWT.Selection, new Event());
			} else if(control instanceof Composite) {
				press((Composite)control, button);
			}
		}
	}

	private double[] fileFactors() {
		// Opens the file anew, so the check sees what the calibration wrote to disk.
		IHDF5Reader reader = HDF5Factory.openForReading(file);
		double[] factors = reader.float64().getArrayAttr("OVERVIEW/ACQUISITION_INFO", "mz_calibration_factors");
		reader.close();
		return factors;
	}

	@Test
	void calibrateFitsTheFactorsIntoPreferencesAndFile() throws Exception {
		ProfileMassSpectrumViewMZ mz = view(ProfileMassSpectrumViewMZ.class);
		ProfileMassSpectrumViewTOF tof = view(ProfileMassSpectrumViewTOF.class);
		new ChromatogramSelectionMSD(chromatogram).fireUpdateChange(false);
		shell.open();
		// The dialog's event loop runs inside execute, so the typing is queued first and runs once
		// that loop dispatches.
		display.asyncExec(() -> calibrate("1000", "10", "2000", "40", "3000", "90"));
		new CalibrateMZHandler().execute(shell, activeView(tof));
		// The pairs 1000→10, 2000→40 and 3000→90 fit m/z = 1e-5*TOF² exactly (1e-5*1000² = 10,
		// 1e-5*2000² = 40, 1e-5*3000² = 90), so a and b come out 0.
		assertArrayEquals(new double[]{0, 0, 1e-5}, PreferenceSupplier.getMZCalibrationFactor(), 1e-12);
		assertArrayEquals(new double[]{0, 0, 1e-5}, fileFactors(), 1e-12);
		double[] mzs = chart(mz).getSeriesSet().getSeries()[0].getXSeries();
		// Calibration ran from the TOF view, yet the mz view is replotted. Its last sample, index
		// 199, sits at 1e-5*199*199 = 0.39601.
		assertEquals(1e-5 * 199 * 199, mzs[mzs.length - 1], 1e-12);
	}

	@Test
	void aNonNumberWarnsAndKeepsTheDialogOpenAndCancelChangesNothing() throws Exception {
		ProfileMassSpectrumViewTOF tof = view(ProfileMassSpectrumViewTOF.class);
		new ChromatogramSelectionMSD(chromatogram).fireUpdateChange(false);
		double[] preferences = PreferenceSupplier.getMZCalibrationFactor();
		shell.open();
		// A one-element array lets the lambda report whether the dialog stayed open.
		boolean[] open = new boolean[1];
		display.asyncExec(() -> {
			/* runs in the warning's event loop */
			display.asyncExec(() -> {
				// Closing the warning lets the Calibrate press return; warned records that one
				// appeared.
				shell("Warning").close();
				warned = true;
			});
			Shell dialog = calibrate("1000", "ten", "2000", "40", "3000", "90");
			// A disposed dialog here would mean the non-number was accepted.
			open[0] = !dialog.isDisposed();
			press(dialog, "Cancel");
		});
		new CalibrateMZHandler().execute(shell, activeView(tof));
		assertTrue(warned && open[0]);
		// Cancel must leave the preference as it was and the file's factors at the 2, 0.5, 0
		// written in writeFile.
		assertArrayEquals(preferences, PreferenceSupplier.getMZCalibrationFactor());
		assertArrayEquals(new double[]{2, 0.5, 0}, fileFactors());
	}

	/** The views follow a cyclic acquisition with the fake card over two cycles and a Stop; no update fails (issue 11). */
	@Test
	void cyclicAcquisitionUpdatesTheViewsWithoutFailing() throws Exception {
		// Starts the framework and activators; this is a no-op if an earlier test already started
		// them.
		UiTestFramework.start();
		view(ProfileMassSpectrumViewMZ.class);
		view(ProfileMassSpectrumViewTOF.class);
		List<Object> failures = new CopyOnWriteArrayList<>();
		Handler handler = new Handler() {

			@Override
			public void publish(LogRecord record) {
				// Any record at WARNING or above from the logger named after TideMSScanProxy
				// counts as a failure.
				if(record.getLevel().intValue() >= Level.WARNING.intValue() && TideMSScanProxy.class.getName().equals(record.getLoggerName())) {
					failures.add(record.getMessage()); // the ions of a scan could not be read
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger("").addHandler(handler);
		List<Integer> selected = new CopyOnWriteArrayList<>();
		// Each update appends the selected scan number. The condition below splits the list's
		// text, e.g. "[1, 2, 3, 1, 2, 3, 1]", on "3, 1". After two wraps from scan 3 to 1 this
		// gives three pieces, hence length > 2.
		BiConsumer<IChromatogramSelectionMSD, Boolean> listener = (selection, force) -> selected.add(selection.getSelectedScan().getScanNumber());
		ChromatogramSelectionMSD.addUpdateListener(listener);
		PreferenceSupplier.getPreferenceStore().setValue(PreferenceSupplier.P_DATA_FOLDER, dir.toString());
		try {
			ActiveAcquisition acquisition = new ActiveAcquisition();
			// Spectrum Number 3 matches the condition below, which looks for scan 3 followed by
			// scan 1.
			acquisition.getAcqParameters().putAll(Map.of("Spectrum Number", 3, "Accumulation", 10, "Acquisition Time", 10 * 1000, "Threshold", 200, "Trigger Frequency", 10000, "Trigger Width", 20, "Trigger Delay", 0, "Cyclic Scan", true));
			acquisition.startAcquisition();
			/* two cycles done when scan 1 followed scan 3 twice */
			dispatchUntil(() -> String.valueOf(selected).split("3, 1").length > 2, acquisition);
			acquisition.stopAcquisition();
			// Waiting until the job manager is idle lets pending jobs end before the handler and
			// listener are removed.
			dispatchUntil(() -> !acquisition.isAcquiring() && Job.getJobManager().isIdle(), acquisition);
		} finally {
			Logger.getLogger("").removeHandler(handler);
			ChromatogramSelectionMSD.removeUpdateListener(listener);
			// The data folder goes back to its default, so the temp folder, deleted after the
			// test, is not left as the stored value.
			PreferenceSupplier.getPreferenceStore().setToDefault(PreferenceSupplier.P_DATA_FOLDER);
		}
		assertEquals(List.of(), failures);
		// Exactly one file named tideMS, 14 digits, then tic.txt must exist in the data folder.
		File[] tic = dir.toFile().listFiles((folder, name) -> name.matches("tideMS\\d{14}tic\\.txt"));
		assertEquals(1, tic.length);
		// More than one line means rows were written after the first.
		assertTrue(Files.readAllLines(tic[0].toPath()).size() > 1);
	}

	/** Runs the event loop until the condition holds (30 s at most); an update that throws fails the test. */
	private void dispatchUntil(BooleanSupplier condition, ActiveAcquisition acquisition) {
		// The deadline is 30 s after the first check. On timeout the acquisition is stopped before
		// fail, so it does not outlive the test.
		for(long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean();) {
			if(System.currentTimeMillis() > end) {
				acquisition.stopAcquisition();
				fail("timed out");
			}
			if(!display.readAndDispatch()) {
				// An empty 10 ms timer wakes sleep even when no event arrives, so a condition that
				// depends on work off the UI thread is checked again.
				display.timerExec(10, () -> {
				});
				display.sleep();
			}
		}
	}
}
