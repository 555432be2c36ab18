/* Stand-in for the OpenChrom workbench: a short host example that loads the two TideMS plug-ins and does no more. */
package cn.edu.zentevel.tidems.workbench;

import cn.edu.zentevel.tidems.control.converter.TideMSChromatogramExportConverter;
import cn.edu.zentevel.tidems.control.converter.TideMSChromatogramImportConverter;
import cn.edu.zentevel.tidems.control.converter.TideMSMagicNumberMatcherMSD;
import cn.edu.zentevel.tidems.control.ui.adcard.ADCardControlView;
import cn.edu.zentevel.tidems.control.ui.analyzer.AnalyzerControlView;
import cn.edu.zentevel.tidems.control.ui.eisource.EISourceControlView;
import cn.edu.zentevel.tidems.control.ui.handlers.CalibrateMZHandler;
import cn.edu.zentevel.tidems.control.ui.handlers.MoveFirstScanHandler;
import cn.edu.zentevel.tidems.control.ui.handlers.MoveLastScanHandler;
import cn.edu.zentevel.tidems.control.ui.handlers.MoveNextScanHandler;
import cn.edu.zentevel.tidems.control.ui.handlers.MovePreviousScanHandler;
import cn.edu.zentevel.tidems.control.ui.handlers.OpenChromatogramEditor;
import cn.edu.zentevel.tidems.control.ui.preferences.PreferencePageADCard;
import cn.edu.zentevel.tidems.control.ui.preferences.PreferencePageMasterCard;
import cn.edu.zentevel.tidems.control.ui.vacuumpump.VacuumPumpControlView;
import cn.edu.zentevel.tidems.control.ui.views.ProfileMassSpectrumViewMZ;
import cn.edu.zentevel.tidems.control.ui.views.ProfileMassSpectrumViewTOF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

import org.eclipse.chemclipse.msd.model.core.IChromatogramMSD;
import org.eclipse.chemclipse.processing.core.IProcessingInfo;
import org.eclipse.chemclipse.ux.extension.msd.ui.support.ChromatogramEditorSupport;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Plays the part of the OpenChrom workbench for the TideMS plug-ins, and no more: an embedded Equinox framework
 * whose BundleContext goes to both plug-ins' activators, an event broker delivering on the UI thread, one window
 * with a tab per part made by e4 DI (persisted state kept in {@code ~/.tidems/workbench.state}), the add-on that
 * opens the chromatogram editor, and menu items for what the workbench menus do.
 */
public class Workbench {

	/** The parts: tab label and view class (the MPart's elementId is the class name). */
	static final Object[][] PARTS = {{"AD card control", ADCardControlView.class}, {"Analyzer", AnalyzerControlView.class}, {"EI Source", EISourceControlView.class}, {"Vacuum Pump", VacuumPumpControlView.class}, {"Profile Mass Spectrum (m/z)", ProfileMassSpectrumViewMZ.class}, {"Profile Mass Spectrum (TOF)", ProfileMassSpectrumViewTOF.class}};
	static final File HOME = new File(System.getProperty("user.home"), ".tidems");
	final Display display;
	final Shell shell;
	final EventBroker broker;
	final IEclipseContext context = EclipseContextFactory.create("workbench");
	final List<MPart> parts = new ArrayList<>();
	/** The add-on, held as the application model holds it (e4 DI keeps only weak references). */
	private final Object addon;
	private final CTabFolder folder;
	private final MApplication application = MApplicationFactory.INSTANCE.createApplication();
	private final EPartService partService = service(EPartService.class);
	private final EModelService modelService = service(EModelService.class);
	private final File stateFile = new File(HOME, "workbench.state");
	private final Properties state = new Properties();

	public Workbench(Display display) {
		this.display = display;
		shell = new Shell(display);
		shell.setText("TideMS - workbench example");
		shell.setLayout(new FillLayout());
		folder = new CTabFolder(shell, SWT.BORDER | SWT.TOP);
		folder.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> focus(activePart())));
		broker = new EventBroker(display);
		context.set(Shell.class, shell);
		context.set(IEventBroker.class, broker);
		context.set(MApplication.class, application);
		context.set(EPartService.class, partService);
		context.set(EModelService.class, modelService);
		addon = ContextInjectionFactory.make(OpenChromatogramEditor.class, context);
		// The state comes from a Properties file with keys of the form elementId/key, not from the
		// application model that e4 persists; if the file is missing or unreadable, every part
		// starts with empty persisted state.
		try (InputStream in = new FileInputStream(stateFile)) {
			state.load(in);
		} catch (IOException e) {
			// first start: no state yet
		}
	}

	/** Makes a part as the workbench does: its MPart with the persisted state of the last run, a tab, the view by DI. */
	public MPart makePart(String label, Class<?> viewClass) {
		MPart part = MBasicFactory.INSTANCE.createPart();
		part.setElementId(viewClass.getName());
		part.setLabel(label);
		String prefix = part.getElementId() + "/";
		for (String key : state.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				part.getPersistedState().put(key.substring(prefix.length()), state.getProperty(key));
			}
		}
		return open(part, viewClass);
	}

	private MPart open(MPart part, Class<?> viewClass) {
		CTabItem item = new CTabItem(folder, part.getContributionURI() == null ? SWT.NONE : SWT.CLOSE);
		item.setText(part.getLabel() == null ? viewClass.getSimpleName() : part.getLabel());
		Composite composite = new Composite(folder, SWT.NONE);
		composite.setLayout(new FillLayout()); // as e4's part renderer gives it
		item.setControl(composite);
		item.setData(part);
		IEclipseContext partContext = context.createChild(item.getText());
		partContext.set(Composite.class, composite);
		partContext.set(MPart.class, part);
		part.setContext(partContext);
		part.setObject(ContextInjectionFactory.make(viewClass, partContext));
		parts.add(part);
		item.addDisposeListener(e -> {
			parts.remove(part);
			partContext.dispose();
		});
		if (folder.getSelectionIndex() < 0) {
			folder.setSelection(item);
		}
		return part;
	}

	/** EPartService.showPart: a part not shown yet gets a tab, its object made from "bundleclass://bundle/class". */
	private MPart showPart(MPart part, PartState partState) throws ClassNotFoundException {
		if (!parts.contains(part)) {
			String uri = part.getContributionURI();
			// The class is loaded by the name after the last slash, through this class's loader,
			// and the bundle part of the URI is not used; e4 uses that part to find the bundle
			// that loads the class.
			open(part, Class.forName(uri.substring(uri.lastIndexOf('/') + 1)));
		}
		for (CTabItem item : folder.getItems()) {
			// Every state except CREATE selects the tab and calls @Focus, so VISIBLE also
			// activates the part, unlike e4, where VISIBLE brings the part to the top without
			// activating it.
			if (item.getData() == part && partState != PartState.CREATE) {
				folder.setSelection(item);
				focus(part);
			}
		}
		return part;
	}

	private MPart activePart() {
		CTabItem item = folder.getSelection();
		return item == null ? null : (MPart)item.getData();
	}

	private void focus(MPart part) {
		if (part != null) {
			ContextInjectionFactory.invoke(part.getObject(), Focus.class, part.getContext(), null);
		}
	}

	/** The e4 workbench services the parts ask for, as far as this host offers them. */
	@SuppressWarnings("unchecked")
	private <T> T service(Class<T> type) {
		// The proxy answers only getActivePart, showPart with an MPart, equals, hashCode and
		// toString; every other call, including showPart with a part id string, throws
		// UnsupportedOperationException, while e4's EPartService and EModelService implement their
		// whole interfaces.
		return (T)Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getActivePart":
					return activePart();
				case "showPart":
					if (args[0] instanceof MPart) {
						return showPart((MPart)args[0], (PartState)args[1]);
					}
					break;
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return System.identityHashCode(proxy);
				case "toString":
					return type.getSimpleName() + " of the workbench example";
			}
			throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " is not offered by the workbench example");
		});
	}

	/** On exit: each part's @PersistState method, then every part's persisted state into the state file. */
	public void saveState() {
		for (MPart part : parts) {
			ContextInjectionFactory.invoke(part.getObject(), PersistState.class, part.getContext(), null);
			part.getPersistedState().forEach((key, value) -> state.setProperty(part.getElementId() + "/" + key, value));
		}
		HOME.mkdirs();
		try (OutputStream out = new FileOutputStream(stateFile)) {
			state.store(out, "Persisted state of the parts of the TideMS workbench example");
		} catch (IOException e) {
			System.err.println("The workbench state could not be saved: " + e);
		}
	}

	/** Saves the parts' state and closes the window. */
	public void close() {
		saveState();
		shell.dispose();
	}

	void open() {
		for (Object[] part : PARTS) {
			makePart((String)part[0], (Class<?>)part[1]);
		}
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		Menu file = menu(bar, "&File");
		item(file, "&Open chromatogram...", this::openChromatogram);
		item(file, "&Export chromatogram...", this::exportChromatogram);
		item(file, "E&xit", shell::close);
		Menu scan = menu(bar, "&Scan");
		item(scan, "&First", () -> execute(new MoveFirstScanHandler()));
		item(scan, "&Previous", () -> execute(new MovePreviousScanHandler()));
		item(scan, "&Next", () -> execute(new MoveNextScanHandler()));
		item(scan, "&Last", () -> execute(new MoveLastScanHandler()));
		item(scan, "&Calibrate m/z...", () -> execute(new CalibrateMZHandler()));
		item(menu(bar, "&Window"), "&Preferences", this::preferences);
		shell.addListener(SWT.Close, e -> saveState());
		shell.setSize(1100, 760);
		shell.open();
	}

	private Menu menu(Menu bar, String text) {
		MenuItem item = new MenuItem(bar, SWT.CASCADE);
		item.setText(text);
		Menu menu = new Menu(shell, SWT.DROP_DOWN);
		item.setMenu(menu);
		return menu;
	}

	private void item(Menu menu, String text, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, e -> action.run());
	}

	/** A handler runs as a workbench command does: its @Execute method, with Shell and EPartService from the context. */
	private void execute(Object handler) {
		// The @Execute method runs at once, whereas e4's handler service first checks any
		// @CanExecute method and skips execution when it answers false; the handler also gets the
		// workbench context rather than the active part's context.
		ContextInjectionFactory.invoke(handler, Execute.class, context);
	}

	private void openChromatogram() {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setFilterExtensions(new String[]{"*.tms", "*.*"});
		String path = dialog.open();
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (!new TideMSMagicNumberMatcherMSD().checkFileFormat(file)) {
			MessageDialog.openError(shell, "Open chromatogram", "The format of this file is not recognised:\n" + file);
			return;
		}
		var processingInfo = new TideMSChromatogramImportConverter().convert(file, new NullProgressMonitor());
		if (processingInfo.hasErrorMessages()) {
			MessageDialog.openError(shell, "Open chromatogram", messages(processingInfo));
		} else {
			new ChromatogramEditorSupport().openEditor(processingInfo.getChromatogram(), modelService, application, partService);
		}
	}

	/** Exports the chromatogram of the selected editor tab, if there is one; the converter's answer is shown. */
	private void exportChromatogram() {
		Object chromatogram = activePart().getTransientData().get("chromatogram");
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterExtensions(new String[]{"*.tms"});
		String path = dialog.open();
		if (path != null) {
			var processingInfo = new TideMSChromatogramExportConverter().convert(new File(path), chromatogram instanceof IChromatogramMSD msd ? msd : null, new NullProgressMonitor());
			MessageDialog.open(processingInfo.hasErrorMessages() ? MessageDialog.ERROR : MessageDialog.INFORMATION, shell, "Export chromatogram", messages(processingInfo), SWT.NONE);
		}
	}

	private static String messages(IProcessingInfo processingInfo) {
		return processingInfo.hasErrorMessages() ? String.join("\n", processingInfo.getErrorMessages()) : "Done.";
	}

	private void preferences() {
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode("adcard", "AD Card", null, PreferencePageADCard.class.getName()));
		manager.addToRoot(new PreferenceNode("mastercard", "Master Card", null, PreferencePageMasterCard.class.getName()));
		new PreferenceDialog(shell, manager).open();
	}

	/** Starts the framework and the plug-ins, opens the window, and on exit stops them again. */
	public static void main(String[] args) throws Exception {
		Display display = new Display();
		Workbench workbench = new Workbench(display);
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(Constants.FRAMEWORK_STORAGE, new File(HOME, "osgi").getPath(), Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
		framework.start();
		try {
			BundleContext bundleContext = framework.getBundleContext();
			bundleContext.registerService(IEventBroker.class, workbench.broker, null);
			BundleActivator[] activators = {new cn.edu.zentevel.tidems.control.Activator(), new cn.edu.zentevel.tidems.control.ui.Activator()};
			for (BundleActivator activator : activators) {
				// Each activator gets the system bundle's context from the framework itself, not
				// the context of its own installed bundle as an OSGi runtime gives, since the
				// plug-ins are not installed as bundles here.
				activator.start(bundleContext);
			}
			workbench.open();
			while (!workbench.shell.isDisposed()) {
				try {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				} catch (RuntimeException | Error e) {
					e.printStackTrace(); // as the workbench logs it, and goes on
				}
			}
			for (int i = activators.length - 1; i >= 0; i--) {
				activators[i].stop(bundleContext);
			}
		} finally {
			framework.stop(); // its threads would keep the program alive
			framework.waitForStop(10000);
			display.dispose();
		}
	}
}
