/*
 * Builds the electron-ionization source settings form for an e4 part. createControl lays out a
 * scrollable three-column pane: first a filament group and a temperature group, each spanning a
 * full row, then label/spinner/unit rows for the lens and chamber voltages. Only the filament
 * current and power spinners are kept in fields, because sendEISourceData reads them later from
 * the power spinner's listeners. Those fields are filled in createGroupFilament, so a send can
 * happen only after that method has run. Last of all, the MPart is passed to restoreState, which
 * reads the part's persisted state map.
 */
package cn.edu.zentevel.tidems.control.ui.eisource;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.chemclipse.logging.core.Logger;
import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class EISourceControlView {
    private static final Logger logger = Logger.getLogger(EISourceControlView.class);
    /**
     * Assigned in createGroupFilament and read by sendEISourceData.
     */
    private Spinner spnCurrent;
    private Spinner spnPower;
    
    @Inject
    public EISourceControlView() {
    }

    /**
     * Builds a full-width group with a four-column grid. Each row holds a caption, a read-only
     * readout that starts at 0.0, an editable setpoint that starts at 100.0, and a unit.
     */
    private void createGroupTemperature(Composite parent) {
        Group groupTemperature = new Group(parent, SWT.NONE);
        groupTemperature.setText("Temperature Control");
        groupTemperature.setLayoutData(
                new GridData(SWT.FILL,
                        SWT.TOP, true, false));

        // This span-3 layout data is set after the first one and replaces it, so the group covers
        // all three columns of the pane.
        GridData gd3 = new GridData(SWT.FILL,
                SWT.TOP, true, false);
        gd3.horizontalSpan = 3;
        groupTemperature.setLayoutData(gd3);
        GridData gdW20 = new GridData(SWT.FILL,
                SWT.FILL, true, false);
        // A 20-pixel width hint keeps the readout column narrow, while the setpoint column grabs
        // the extra width.
        gdW20.widthHint = 20;
        
        groupTemperature.setLayout(new GridLayout(4, false));
        
        new Label(groupTemperature, SWT.NONE).setText("Transmission Line: ");
        Text txtTransLineTemp = new Text(groupTemperature, SWT.BORDER | SWT.READ_ONLY);
        txtTransLineTemp.setText("0.0");
        txtTransLineTemp.setLayoutData(gdW20);
        Text txtTransLineTempSet = new Text(groupTemperature, SWT.BORDER);
        txtTransLineTempSet.setText("100.0");
        txtTransLineTempSet.setLayoutData(new GridData(SWT.FILL, 
                SWT.FILL, true, false));
        new Label(groupTemperature, SWT.NONE).setText("℃ ");
        
        new Label(groupTemperature, SWT.NONE).setText("EI Source: ");
        Text txtEISourceTemp = new Text(groupTemperature, SWT.BORDER | SWT.READ_ONLY);
        txtEISourceTemp.setText("0.0");
        // A copy is made because SWT does not allow one GridData to be shared between two
        // controls.
        txtEISourceTemp.setLayoutData(GridDataFactory.copyData(gdW20));
        Text txtEISourceTempSet = new Text(groupTemperature, SWT.BORDER);
        txtEISourceTempSet.setText("100.0");
        // Grid position follows creation order, so this unit label still lands in the fourth
        // column even though the setpoint's layout data is assigned afterwards.
        new Label(groupTemperature, SWT.NONE).setText("℃ ");
        txtEISourceTempSet.setLayoutData(new GridData(SWT.FILL, 
                SWT.FILL, true, false));
    }

    /**
     * Runs once after injection. The two groups are created before the voltage rows so that they
     * sit at the top, and each voltage row needs exactly three controls to keep the grid aligned.
     */
    @PostConstruct
    public void createControl(Composite parent, MPart part) {
        parent.setLayout(new FillLayout());

        // Scroll panel
        ScrolledComposite scrollPane = new ScrolledComposite(parent,
                SWT.H_SCROLL | SWT.V_SCROLL);
        scrollPane.setExpandVertical(true);
        scrollPane.setExpandHorizontal(true);
        scrollPane.setLayout(new FillLayout());
        // Configure pane
        Composite pane = new Composite(scrollPane, SWT.NONE);
        pane.setLayout(new GridLayout(3, false));
        GridData gridData = new GridData(SWT.FILL,
                SWT.TOP, true, false);
        pane.setLayoutData(gridData);

        createGroupFilament(pane);
        createGroupTemperature(pane);
        
        // Repeller Voltage
        new Label(pane, SWT.NONE).setText("Repeller: ");
        Spinner spnRepeller = new Spinner(pane, SWT.BORDER);
        spnRepeller.setMinimum(100);
        spnRepeller.setMaximum(400);
        // With one decimal digit the shown value is selection divided by 10: 100 to 400 displays
        // as 10.0 to 40.0 V, the default 200 displays as 20.0 V, and each arrow step is 0.1 V.
        spnRepeller.setDigits(1);
        spnRepeller.setSelection(200);
        spnRepeller.setIncrement(1);
        spnRepeller.setPageIncrement(10);
        spnRepeller.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false));
        new Label(pane, SWT.NONE).setText("V ");
        // Ionization Chamber Voltage
        new Label(pane, SWT.NONE).setText("Ionization Chamber: ");
        Spinner spnIonChamber = new Spinner(pane, SWT.BORDER);
        // The same one-digit scaling gives a range of 5.0 to 20.0 V with a default of 10.0 V.
        spnIonChamber.setMinimum(50);
        spnIonChamber.setMaximum(200);
        spnIonChamber.setDigits(1);
        spnIonChamber.setSelection(100);
        spnIonChamber.setIncrement(1);
        spnIonChamber.setPageIncrement(10);
        spnIonChamber.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false));
        new Label(pane, SWT.NONE).setText("V ");
        // Converge Pole 1 Voltage
        new Label(pane, SWT.NONE).setText("Converge Pole I: ");
        Spinner spnConverge1 = new Spinner(pane, SWT.BORDER);
        // The range is -120.0 to 0.0 V and the default -700 displays as -70.0 V.
        spnConverge1.setMinimum(-1200);
        spnConverge1.setMaximum(0);
        spnConverge1.setDigits(1);
        spnConverge1.setSelection(-700);
        spnConverge1.setIncrement(1);
        spnConverge1.setPageIncrement(10);
        spnConverge1.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false));
        new Label(pane, SWT.NONE).setText("V ");
        // Converge Pole 2 Voltage
        new Label(pane, SWT.NONE).setText("Converge Pole II: ");
        Spinner spnConverge2 = new Spinner(pane, SWT.BORDER);
        spnConverge2.setMinimum(-1200);
        spnConverge2.setMaximum(0);
        spnConverge2.setDigits(1);
        spnConverge2.setSelection(-700);
        spnConverge2.setIncrement(1);
        spnConverge2.setPageIncrement(10);
        spnConverge2.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false));
        new Label(pane, SWT.NONE).setText("V ");
        // Focus Pole Voltage
        new Label(pane, SWT.NONE).setText("Focus Pole: ");
        Spinner spnFocus = new Spinner(pane, SWT.BORDER);
        spnFocus.setMinimum(-1000);
        spnFocus.setMaximum(0);
        spnFocus.setDigits(1);
        spnFocus.setSelection(-700);
        spnFocus.setIncrement(1);
        spnFocus.setPageIncrement(10);
        spnFocus.setLayoutData(new GridData(SWT.FILL, 
                             SWT.FILL, true, false));
        new Label(pane, SWT.NONE).setText("V ");
        // OD Lens Voltage
        new Label(pane, SWT.NONE).setText("OD Lens: ");
        Spinner spnODLen = new Spinner(pane, SWT.BORDER);
        // This spinner sets no digits, so the values are whole volts, from -100 to -30 with a
        // default of -50.
        spnODLen.setMinimum(-100);
        spnODLen.setMaximum(-30);
        spnODLen.setSelection(-50);
        spnODLen.setIncrement(1);
        spnODLen.setPageIncrement(10);
        spnODLen.setLayoutData(new GridData(SWT.FILL, 
                SWT.FILL, true, false));
        new Label(pane, SWT.NONE).setText("V ");
        // Lens Pressure Drop
        new Label(pane, SWT.NONE).setText("Lens Pressure Drop: ");
        Spinner spnPressureDrop = new Spinner(pane, SWT.BORDER);
        // One digit gives -5.0 to 5.0 V, starting at 0.0.
        spnPressureDrop.setMinimum(-50);
        spnPressureDrop.setMaximum(50);
        spnPressureDrop.setDigits(1);
        spnPressureDrop.setSelection(0);
        spnPressureDrop.setIncrement(1);
        spnPressureDrop.setPageIncrement(10);
        spnPressureDrop.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false));
        new Label(pane, SWT.NONE).setText("V ");

        // Configure scroll pane
        pane.setSize(pane.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        scrollPane.setContent(pane);
        scrollPane.setMinSize(pane.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        restoreState(part);
    }

    /**
     * Builds a full-width group with a three-column grid. A span-3 row at the top holds the two
     * filament radio buttons and an on/off toggle, followed by the current and power rows. The
     * current and power spinners are stored in fields for sendEISourceData.
     */
    private void createGroupFilament(Composite parent) {
        final String btnTextOn = "Turn On";
        final String btnTextOff = "Turn Off";
        Group groupFilament = new Group(parent, SWT.NONE);
        groupFilament.setText("Filament Control");
        GridData gd3 = 
                new GridData(SWT.FILL,
                        SWT.TOP, true, false);
        gd3.horizontalSpan = 3;
        groupFilament.setLayoutData(gd3);
        
        groupFilament.setLayout(new GridLayout(3, false));
        
        // Radio buttons to select filament
        Composite cp = new Composite(groupFilament, SWT.NONE);
        // The span-3 copy lets the button strip take the whole first row of the group, and its
        // three equal columns keep the buttons evenly spaced.
        cp.setLayoutData(GridDataFactory.copyData(gd3));
        cp.setLayout(new GridLayout(3, true));
        // Radio buttons that share the same parent composite are mutually exclusive, so at most
        // one filament can be chosen.
        Button btnFilament1 = new Button(cp, SWT.RADIO);
        btnFilament1.setText("Filament 1");
        btnFilament1.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false));
        Button btnFilament2 = new Button(cp, SWT.RADIO);
        btnFilament2.setText("Filament 2");
        btnFilament2.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false));
        final Button btnOnOff = new Button(cp, SWT.TOGGLE);
        btnOnOff.setText(btnTextOn);
        btnOnOff.setLayoutData(new GridData(
                SWT.CENTER,
                SWT.FILL, false, false));
        // The button's data holds the Boolean on state, starting false. The caption names the next
        // action, so "Turn On" is shown while the state is off.
        btnOnOff.setData(false);
        btnOnOff.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each click flips the stored flag and swaps the caption. For example, the first
                // click reads false, shows "Turn Off" and stores true.
                boolean isOn = (Boolean) btnOnOff.getData();
                if (isOn) 
                    btnOnOff.setText(btnTextOn);
                else
                    btnOnOff.setText(btnTextOff);
                btnOnOff.setData(!isOn);
            }
        });

        // Current
        new Label(groupFilament, SWT.NONE).setText("Current: ");
        spnCurrent = new Spinner(groupFilament, SWT.BORDER);
        // Whole microamps from 0 to 300, starting at 10.
        spnCurrent.setMinimum(0);
        spnCurrent.setMaximum(300);
        spnCurrent.setSelection(10);
        spnCurrent.setIncrement(1);
        spnCurrent.setPageIncrement(10);
        spnCurrent.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false));
        new Label(groupFilament, SWT.NONE).setText("uA ");

        // Power
        new Label(groupFilament, SWT.NONE).setText("Power: ");
        spnPower = new Spinner(groupFilament, SWT.BORDER);
        spnPower.setMinimum(-1000);
        spnPower.setMaximum(0);
        // One digit turns the selection -1000..0 into -100.0..0.0 eV, and the default -700 shows
        // as -70.0.
        spnPower.setDigits(1);
        spnPower.setSelection(-700);
        spnPower.setIncrement(1);
        spnPower.setPageIncrement(10);
        spnPower.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false));
        new Label(groupFilament, SWT.NONE).setText("eV ");
        
        spnPower.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // Only selection events whose keyCode is 0 trigger a send. Events that carry a key
                // code are ignored here, and the traverse listener below sends when Enter is
                // pressed.
                if (e.keyCode == 0) {
                    sendEISourceData();
                }
            }
        });
        spnPower.addTraverseListener(new TraverseListener() {
            
            @Override
            public void keyTraversed(TraverseEvent e) {
                // Enter key
                if (e.keyCode == SWT.CR) {
                    sendEISourceData();
                }
            }
        });
    }
    
    /**
     * Prints the shown text and the raw selection of both filament spinners to standard output.
     * With the defaults this is "Current=10(10), Power=-70.0(-700)", which shows the tenfold
     * scaling of the one-digit power spinner.
     */
    protected void sendEISourceData() {
        System.out.println("Current=" + spnCurrent.getText() + "(" + spnCurrent.getSelection() + "), " + 
                "Power=" + spnPower.getText() + "(" + spnPower.getSelection() + ")");
    }
    
    private void restoreState(MPart part) {
        // The MPart's persisted state is a string-to-string map kept in the e4 application model.
        Map<String, String> state = part.getPersistedState();
        state.size();
        
    }
    
    @PersistState
    public void saveTheState(MPart part) {
        
    }

}
