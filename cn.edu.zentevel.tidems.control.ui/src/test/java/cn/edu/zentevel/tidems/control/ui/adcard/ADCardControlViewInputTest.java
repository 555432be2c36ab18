/*
 * Checks the AD card control view's behaviour when Start Acquire is pressed with bad inputs. Each
 * bad field must show a warning, get 1000 back, and no acquisition may start. The view is made by
 * e4 injection into a plain shell. A repeating 50 ms timer records the label texts of every other
 * shell and closes it. That way the modal warnings, opened while the Selection event is fired
 * synchronously, do not block the test.
 */
package cn.edu.zentevel.tidems.control.ui.adcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** The AD card control view's input check (issue 3): a bad value warns, gets its default back and starts nothing. */
class ADCardControlViewInputTest {

	/**
	 * Depth-first search that collects the control itself and each descendant of the given type.
	 */
	private static <T extends Control> List<T> find(Control control, Class<T> type) {

		List<T> found = new ArrayList<>();
		if(type.isInstance(control)) {
			found.add(type.cast(control));
		}
		for(Control child : control instanceof Composite ? ((Composite)control).getChildren() : new Control[0]) {
			found.addAll(find(child, type));
		}
		return found;
	}

	@Test
	void badInputWarnsAndStartsNothing() throws Exception {

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		IEclipseContext context = EclipseContextFactory.create();
		context.set(Composite.class, shell);
		context.set(MPart.class, MBasicFactory.INSTANCE.createPart());
		ADCardControlView view = ContextInjectionFactory.make(ADCardControlView.class, context);
		List<Text> texts = find(shell, Text.class);
		// The test relies on creation order: the first two Text fields are the two inputs it sets.
		texts.get(0).setText("abc"); // Spectrum
		texts.get(1).setText("0"); // Accumulation
		List<String> warnings = new ArrayList<>();
		Runnable closeWarnings = new Runnable() {

			@Override
			public void run() {

				for(Shell dialog : display.getShells()) {
					if(dialog != shell && !dialog.isDisposed()) {
						find(dialog, Label.class).forEach(label -> warnings.add(label.getText()));
						dialog.close();
					}
				}
				// Rescheduling itself keeps the poll running inside the nested event loops of the
				// warning dialogs.
				display.timerExec(50, this);
			}
		};
		display.timerExec(50, closeWarnings);
		Button start = find(shell, Button.class).stream().filter(b -> "Start Acquire".equals(b.getText())).findFirst().get();
		start.notifyListeners(SWT.Selection, new Event());
		// A negative delay cancels the pending timer, so it does not fire later on the shared
		// Display.
		display.timerExec(-1, closeWarnings);
		assertTrue(warnings.stream().anyMatch(w -> w.startsWith("Input must be an integer: abc")), warnings.toString());
		assertTrue(warnings.stream().anyMatch(w -> w.startsWith("Input must be greater than 1: 0")), warnings.toString());
		// After the check, both bad fields must hold 1000 again.
		assertEquals("1000", texts.get(0).getText());
		assertEquals("1000", texts.get(1).getText());
		// activeAcquisition is private, so it is read by reflection. Null means pressing Start
		// began no acquisition.
		Field acquisition = ADCardControlView.class.getDeclaredField("activeAcquisition");
		acquisition.setAccessible(true);
		assertNull(acquisition.get(view));
		context.dispose();
		shell.dispose();
	}
}
