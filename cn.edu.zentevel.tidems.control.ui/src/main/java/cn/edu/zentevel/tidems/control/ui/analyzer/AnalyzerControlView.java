/*
 * Builds the analyzer settings form for an e4 part as a scrollable three-column grid, where each
 * row holds a caption label, an input and a unit label. The framework creates the view through the
 * injected constructor and then calls createControl with the part's parent Composite and its
 * MPart. The widgets live only in local variables. The last step passes the MPart to restoreState,
 * which reads the part's persisted state map.
 */
package cn.edu.zentevel.tidems.control.ui.analyzer;

import cn.edu.zentevel.tidems.control.devices.analyzer.IAnalyzer;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class AnalyzerControlView {
    
    @Inject
    public AnalyzerControlView() {
    }

    /**
     * Runs once after injection. The grid fills left to right in creation order, so each row must
     * create exactly three controls or every later row shifts out of its column.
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

        // Reflector
        new Label(pane, SWT.NONE).setText("Reflector: ");
        Spinner spnReflector = new Spinner(pane, SWT.BORDER);
        // No decimal digits are set, so the value is plain volts, from 700 to 1500 with a default
        // of 750; the arrows step by 10 and paging steps by 100.
        spnReflector.setMinimum(700);
        spnReflector.setMaximum(1500);
        spnReflector.setSelection(750);
        spnReflector.setIncrement(10);
        spnReflector.setPageIncrement(100);
        spnReflector.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false));
        new Label(pane, SWT.NONE).setText("V ");
        // Detector
        new Label(pane, SWT.NONE).setText("Detector: ");
        Spinner spnDetector = new Spinner(pane, SWT.BORDER);
        // The detector allows 0 to 1800 V and starts at 1560, with the same steps of 10 and 100.
        spnDetector.setMinimum(0);
        spnDetector.setMaximum(1800);
        spnDetector.setSelection(1560);
        spnDetector.setIncrement(10);
        spnDetector.setPageIncrement(100);
        spnDetector.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false));
        new Label(pane, SWT.NONE).setText("V ");
        // Max MZ
        new Label(pane, SWT.NONE).setText("Max M/Z: ");
        Combo cboMaxMz = new Combo(pane, SWT.BORDER | SWT.READ_ONLY);
        cboMaxMz.setItems(IAnalyzer.MAX_MZ);
        // Index 1 selects the second entry of IAnalyzer.MAX_MZ, so that array must hold at least
        // two items; READ_ONLY limits input to the listed values.
        cboMaxMz.select(1);
        cboMaxMz.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, false));
        new Label(pane, SWT.NONE).setText(" ");
        
        // Configure scroll pane
        pane.setSize(pane.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        scrollPane.setContent(pane);
        // The minimum size equals the pane's preferred size, so scroll bars appear when the part
        // is smaller than that, and the expand flags stretch the pane when the part is larger.
        scrollPane.setMinSize(pane.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        restoreState(part);
    }

    private void restoreState(MPart part) {
        Map<String, String> state = part.getPersistedState();
        state.size();

    }

    @PersistState
    public void saveTheState(MPart part) {

    }

}
