/*
 * Builds an Eclipse 4 part that shows a scrollable column holding a tab folder of three
 * VacuumPumpPane instances and a two-by-two group of command buttons. The framework calls
 * createControl after construction. The pane references it keeps let the event handler push
 * readings from the PUMP_VACUUM topic into the backing-pump tab.
 */
package cn.edu.zentevel.tidems.control.ui.vacuumpump;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.chemclipse.logging.core.Logger;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * The vacuum pump control view. Use tabpane for: 0 - backing pump, 1 - EI source
 * pump, 2 - Analyzer pump.
 *
 */
public class VacuumPumpControlView {

	private static final Logger logger = Logger
			.getLogger(VacuumPumpControlView.class);
	private VacuumPumpPane backingPumpPane;
	private VacuumPumpPane eiSourcePumpPane;
	private VacuumPumpPane analyzerPumpPane;

	@PostConstruct
	public void createControl(Composite parent, MPart part) {

		parent.setLayout(new FillLayout());
		// Expanding both ways makes the content fill the viewport when there is room. Scroll bars
		// appear only once the viewport is smaller than the minimum size set below.
		ScrolledComposite scrollPane = new ScrolledComposite(parent,
				SWT.H_SCROLL | SWT.V_SCROLL);
		scrollPane.setExpandVertical(true);
		scrollPane.setExpandHorizontal(true);
		scrollPane.setLayout(new FillLayout());

		Composite pane = new Composite(scrollPane, SWT.NONE);
		pane.setLayout(new GridLayout(1, false));

		createTabFolderVacuumPump(pane);
		
		createGroupButton(pane);

		// Sizes are computed only after the tab folder and the buttons both exist, so the minimum
		// scroll size covers all of them.
		pane.setSize(pane.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrollPane.setContent(pane);
		scrollPane.setMinSize(pane.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		restoreState(part);
	}

	private void createGroupButton(Composite pane) {
		// Template layout data for the buttons. Each button gets its own copy, because an SWT
		// GridData instance must not be shared between controls.
		GridData gridDataHFill = new GridData(SWT.FILL, SWT.TOP, true, false);
		
		Group buttonGroup = new Group(pane, SWT.NONE);
		buttonGroup.setLayoutData(gridDataHFill);
		// Two equal-width columns place the four buttons in two rows.
		buttonGroup.setLayout(new GridLayout(2, true));
		
		// button Auto Start
		Button btnAutoStart = new Button(buttonGroup, SWT.PUSH);
		btnAutoStart.setText("Auto Start");
		btnAutoStart.setLayoutData(GridDataFactory.copyData(gridDataHFill));
		
		// button Manual Start
		Button btnManualStart = new Button(buttonGroup, SWT.PUSH);
		btnManualStart.setText("Manual Start");
		btnManualStart.setLayoutData(GridDataFactory.copyData(gridDataHFill));
		
		// button Close
		Button btnClose = new Button(buttonGroup, SWT.PUSH);
		btnClose.setText("Close");
		btnClose.setLayoutData(GridDataFactory.copyData(gridDataHFill));
		
		// button Check
		Button btnCheck = new Button(buttonGroup, SWT.PUSH);
		btnCheck.setText("Check");
		btnCheck.setLayoutData(GridDataFactory.copyData(gridDataHFill));
	}

	private void createTabFolderVacuumPump(Composite parent) {
		TabFolder tabFolder = new TabFolder(parent, SWT.TOP);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		// The returned panes are kept in fields so later events can reach a specific tab.
		backingPumpPane = createTabItemVacuumPump(tabFolder, "Backing Pump");
		eiSourcePumpPane = createTabItemVacuumPump(tabFolder, "EI Source Pump");
		analyzerPumpPane = createTabItemVacuumPump(tabFolder, "Analyzer Pump");
	}

	private VacuumPumpPane createTabItemVacuumPump(TabFolder tabFolder, String title) {
		TabItem item = new TabItem(tabFolder, SWT.WRAP);
		item.setText(title);
		// The pane must be a child of the tab folder itself for setControl to accept it.
		VacuumPumpPane vacuumPumpPane = new VacuumPumpPane(tabFolder, SWT.NONE);
		item.setControl(vacuumPumpPane);
		return vacuumPumpPane;
	}

	private void restoreState(MPart part) {
		Map<String, String> state = part.getPersistedState();
		state.size();
	}

	@PersistState
	public void saveTheState(MPart part) {
	}

	@Inject
	@Optional
	private void updateVacuum(
			@UIEventTopic("PUMP_VACUUM") float vacuum) {
		// Guards against an event that arrives before createControl has built the panes. Only the
		// backing-pump tab is updated.
		if(backingPumpPane != null){
			backingPumpPane.setVacuum(vacuum);
		}
	}
}
