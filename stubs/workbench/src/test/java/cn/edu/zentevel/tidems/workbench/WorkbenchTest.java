/*
 * Builds each instrument view through the Workbench's makePart and checks its widgets by walking
 * the shell's control tree. Events reach the views only while the test pumps the display, so work
 * posted from other threads is awaited with dispatchUntil, which gives up after five seconds.
 * JUnit makes a new test instance for each test method, so each test gets its own Workbench, and
 * its shell is disposed afterwards.
 */
package cn.edu.zentevel.tidems.workbench;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.edu.zentevel.tidems.control.devices.analyzer.IAnalyzer;
import cn.edu.zentevel.tidems.control.model.TideMSChromatogram;
import cn.edu.zentevel.tidems.control.model.TideMSScan;
import cn.edu.zentevel.tidems.control.ui.adcard.ADCardControlView;
import cn.edu.zentevel.tidems.control.ui.analyzer.AnalyzerControlView;
import cn.edu.zentevel.tidems.control.ui.eisource.EISourceControlView;
import cn.edu.zentevel.tidems.control.ui.vacuumpump.VacuumPumpControlView;
import cn.edu.zentevel.tidems.control.ui.vacuumpump.VacuumPumpPane;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.eclipse.chemclipse.msd.model.core.selection.ChromatogramSelectionMSD;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The instrument views and the AD card control view's state, made by the workbench example as it makes its parts. */
class WorkbenchTest {

	private final Display display = Display.getDefault();
	private Workbench workbench = new Workbench(display);

	@AfterEach
	void dispose() {
		workbench.shell.dispose();
	}

	/**
	 * Depth-first: a control comes before its children, and siblings come in getChildren order, so
	 * the indexes the tests pass to get() depend on the order in which the views lay out their
	 * widgets.
	 */
	private static <T extends Control> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite)control).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	@Test
	void analyzerHasVoltagesAndMaxMZ() {
		workbench.makePart("Analyzer", AnalyzerControlView.class);
		List<Spinner> spinners = find(workbench.shell, Spinner.class);
		assertEquals(750, spinners.get(0).getSelection());
		assertEquals(1560, spinners.get(1).getSelection());
		Combo maxMZ = find(workbench.shell, Combo.class).get(0);
		assertArrayEquals(IAnalyzer.MAX_MZ, maxMZ.getItems());
		assertEquals(1, maxMZ.getSelectionIndex());
	}

	@Test
	void eiSourceFilamentToggles() {
		workbench.makePart("EI Source", EISourceControlView.class);
		Button toggle = find(workbench.shell, Button.class).stream().filter(b -> (b.getStyle() & SWT.TOGGLE) != 0).findFirst().get();
		assertEquals("Turn On", toggle.getText());
		toggle.notifyListeners(SWT.Selection, new Event());
		assertEquals("Turn Off", toggle.getText());
		toggle.notifyListeners(SWT.Selection, new Event());
		assertEquals("Turn On", toggle.getText());
	}

	/** A step of the power spinner sends the new power once (issue 17). */
	@Test
	void eiSourcePowerStepSendsTheNewValue() throws InterruptedException {
		workbench.makePart("EI Source", EISourceControlView.class);
		workbench.shell.open();
		Spinner power = find(workbench.shell, Spinner.class).get(1);
		power.setFocus();
		dispatchUntil(power::isFocusControl);
		PrintStream out = System.out;
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sent, true));
		try {
			for (int type : new int[]{SWT.KeyDown, SWT.KeyUp}) {
				Event key = new Event();
				key.type = type;
				key.keyCode = SWT.ARROW_UP;
				display.post(key);
			}
			dispatchUntil(() -> power.getSelection() != -700 && sent.size() > 0);
			while (display.readAndDispatch()) {
				// the events that the step raised
			}
		} finally {
			System.setOut(out);
		}
		assertEquals("Current=10(10), Power=-69.9(-699)" + System.lineSeparator(), sent.toString());
	}

	/** Each button of the vacuum pump view is measured on its own: the group has room for the widest twice (issue 17). */
	@Test
	void vacuumPumpButtonGroupFitsItsButtons() {
		workbench.makePart("Vacuum Pump", VacuumPumpControlView.class);
		Composite group = find(workbench.shell, Button.class).stream().filter(b -> b.getText().equals("Check")).findFirst().get().getParent();
		int widest = Arrays.stream(group.getChildren()).mapToInt(b -> b.computeSize(SWT.DEFAULT, SWT.DEFAULT).x).max().getAsInt();
		assertTrue(group.computeSize(SWT.DEFAULT, SWT.DEFAULT).x >= 2 * widest, "two equal columns for buttons up to " + widest + " wide");
	}

	private void dispatchUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}

	@Test
	void vacuumPumpShowsPostedVacuum() throws InterruptedException {
		workbench.makePart("Vacuum Pump", VacuumPumpControlView.class);
		new Thread(() -> workbench.broker.post("PUMP_VACUUM", 12.5f)).start();
		String shown = String.format("%.02f", 12.5f);
		List<VacuumPumpPane> panes = find(workbench.shell, VacuumPumpPane.class);
		dispatchUntil(() -> find(panes.get(0), Text.class).stream().anyMatch(t -> t.getText().equals(shown)));
		assertTrue(find(panes.get(0), Text.class).stream().anyMatch(t -> t.getText().equals(shown)), "backing pump");
		assertTrue(find(panes.get(1), Text.class).stream().noneMatch(t -> t.getText().equals(shown)), "EI source pump");
	}

	@Test
	void adCardControlKeepsValuesAcrossRestart() {
		// 2 + nextInt(99998) gives a count from 2 to 99999, so a value read back after the restart
		// can only have been stored by this run, not left from an earlier one.
		String spectra = String.valueOf(2 + new Random().nextInt(99998));
		workbench.makePart("AD card control", ADCardControlView.class);
		find(workbench.shell, Text.class).get(0).setText(spectra);
		find(workbench.shell, Text.class).get(6).setText("5");
		find(workbench.shell, Button.class).get(0).setSelection(true);
		workbench.close();
		workbench = new Workbench(display);
		workbench.makePart("AD card control", ADCardControlView.class);
		assertEquals(spectra, find(workbench.shell, Text.class).get(0).getText());
		assertEquals("5", find(workbench.shell, Text.class).get(6).getText());
		assertTrue(find(workbench.shell, Button.class).get(0).getSelection());
	}

	@Test
	void openEditorEventOpensAnEditorEachTime() throws Exception {
		int parts = workbench.parts.size();
		TideMSChromatogram chromatogram = new TideMSChromatogram();
		chromatogram.addScan(new TideMSScan());
		for (int i = 1; i <= 2; i++) {
			System.gc(); // the add-on must outlive a collection
			workbench.broker.post("openeditor", new ChromatogramSelectionMSD(chromatogram));
			int opened = parts + i;
			dispatchUntil(() -> workbench.parts.size() >= opened);
			assertEquals(parts + i, workbench.parts.size());
		}
	}
}
