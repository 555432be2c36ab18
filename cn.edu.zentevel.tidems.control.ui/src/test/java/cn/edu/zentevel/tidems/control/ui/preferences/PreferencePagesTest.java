/*
 * Opens each preference page in a non-blocking PreferenceDialog on a fresh shell and drives its
 * combos and text as a user would. UiTestFramework is started once, so the page's writes reach the
 * shared PreferenceSupplier store and the broker records posts. The AD card test checks the stored
 * values, the saved prefs file under user.home, the last post and the label of a live
 * ADCardControlView. Another test stops the control activator and checks the page shows an empty
 * card list.
 */
package cn.edu.zentevel.tidems.control.ui.preferences;

import static cn.edu.zentevel.tidems.control.ui.UiTestFramework.*;
import static org.junit.jupiter.api.Assertions.*;

import cn.edu.zentevel.tidems.control.preferences.PreferenceSupplier;
import cn.edu.zentevel.tidems.control.ui.Activator;
import cn.edu.zentevel.tidems.control.ui.adcard.ADCardControlView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.contexts.*;
import org.eclipse.e4.ui.model.application.ui.basic.*;
import org.eclipse.jface.preference.*;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.*;

/** Each page in a JFace PreferenceDialog, as the workbench opens it, over the store PreferenceSupplier reads. */
class PreferencePagesTest {

	/**
	 * JUnit makes a new instance per test, so each test gets its own shell, which close disposes.
	 */
	private final Shell shell = new Shell(Display.getDefault());

	@BeforeAll
	static void framework() throws Exception {
		start();
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	private class Dialog extends PreferenceDialog {

		List<Combo> combos;
		Text text;

		Dialog(PreferencePage page) {
			super(shell, new PreferenceManager());
			getPreferenceManager().addToRoot(new PreferenceNode("page", page));
			// Not blocking lets open return at once, so the constructor can read the page's
			// controls.
			setBlockOnOpen(false);
			open();
			List<Control> all = controls(page.getControl().getParent());
			// Combos keep creation order: index 0 is the card list and index 1 the address list,
			// as the tests expect.
			combos = all.stream().filter(Combo.class::isInstance).map(Combo.class::cast).toList();
			text = all.stream().filter(Text.class::isInstance).map(Text.class::cast).findFirst().orElse(null);
		}

		void choose(int combo, int item) {
			combos.get(combo).select(item);
			// select alone raises no event, so a Selection event is fired by hand for the page to
			// see the change.
			combos.get(combo).notifyListeners(SWT.Selection, new Event());
		}

		@Override
		public void okPressed() {
			super.okPressed();
		}
	}

	/** The card was posted last and the view's "Selected AD Card" label shows it. */
	private static void assertPosted(String card, Composite view) {
		// Only the newest post is compared: topic device/adcard9982 with the card name as its
		// data.
		assertEquals(Map.entry("device/adcard9982", card), POSTS.get(POSTS.size() - 1));
		assertTrue(controls(view).stream().anyMatch(c -> c instanceof Label && ((Label) c).getText().equals(card)));
	}

	@Test
	void adCardPageOkAndDefaultsStoreAndPostTheCard() throws Exception {
		// Resetting the key first makes the dialog start from the default card, whatever an
		// earlier run saved.
		PreferenceSupplier.getPreferenceStore().setToDefault("selectedAdc9982");
		IEclipseContext context = EclipseContextFactory.create();
		Composite view = new Composite(shell, SWT.NONE);
		context.set(Composite.class, view);
		context.set(MPart.class, MBasicFactory.INSTANCE.createPart());
		ContextInjectionFactory.make(ADCardControlView.class, context);
		PreferencePageADCard page = new PreferencePageADCard();
		Dialog dialog = new Dialog(page);
		assertEquals(List.of("Fake ADCard USB9982", "ADCard USB9982", "ADCard USB9982C"), List.of(dialog.combos.get(0).getItems()));
		assertEquals(List.of("0"), List.of(dialog.combos.get(1).getItems()));
		assertEquals(6, dialog.combos.size()); // + clock, division, trigger mode/source
		dialog.choose(0, 1);
		String folder = new File("target").getAbsolutePath();
		dialog.text.setText(folder);
		assertTrue(page.isValid());
		dialog.okPressed();
		assertEquals("ADCard USB9982", PreferenceSupplier.getSelectedADCard());
		assertEquals(folder, PreferenceSupplier.getDefaultDataFolder());
		assertPosted("ADCard USB9982", view);
		// A separate PreferenceStore on the same path shows that OK wrote the file, not just the
		// in-memory store.
		PreferenceStore saved = new PreferenceStore(new File(System.getProperty("user.home"), ".tidems/tidems.prefs").getPath());
		saved.load();
		assertEquals(folder, saved.getString("dataFolder"));
		dialog = new Dialog(page = new PreferencePageADCard());
		assertEquals("ADCard USB9982", dialog.combos.get(0).getText());
		// performDefaults resets the editors; the store only changes when okPressed follows.
		page.performDefaults();
		dialog.okPressed();
		assertEquals("Fake ADCard USB9982", PreferenceSupplier.getSelectedADCard());
		assertPosted("Fake ADCard USB9982", view);
		context.dispose();
	}

	/** With no card service registered the page still opens, with no card to choose (issue 17). */
	@Test
	void adCardPageOpensWithoutCardServices() throws Exception {
		// The control activator is stopped here. In finally, a new one is started on the ui
		// bundle's context, so later tests run with it again.
		cn.edu.zentevel.tidems.control.Activator.getDefault().stop(null);
		try {
			new PreferencePageADCard().createControl(shell);
			assertEquals(0, controls(shell).stream().filter(Combo.class::isInstance).map(Combo.class::cast).findFirst().get().getItemCount());
		} finally {
			new cn.edu.zentevel.tidems.control.Activator().start(Activator.getDefault().getContext());
		}
	}

	@Test
	void masterCardPageListsNoAddress() {
		Dialog dialog = new Dialog(new PreferencePageMasterCard());
		assertEquals(1, dialog.combos.size());
		assertEquals(0, dialog.combos.get(0).getItemCount());
	}
}
