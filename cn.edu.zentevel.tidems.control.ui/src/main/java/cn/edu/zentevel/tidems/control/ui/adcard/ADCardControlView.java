/*
 * Builds an Eclipse 4 view where the user enters acquisition settings for an AD card and starts or
 * stops an acquisition. The user's values are stored in the part's persisted state and restored
 * when the view is created. Start validates every field, copies the parsed values into the
 * parameter map of a new ActiveAcquisition, and starts it. Stop acts only on the most recently
 * started acquisition. Broker events for acquisition start and stop lock and unlock the inputs,
 * and an AD card change event updates the card label.
 */
package cn.edu.zentevel.tidems.control.ui.adcard;

import cn.edu.zentevel.tidems.control.devices.adcard.IADCard9982;
import cn.edu.zentevel.tidems.control.model.ActiveAcquisition;
import cn.edu.zentevel.tidems.control.preferences.PreferenceSupplier;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.chemclipse.logging.core.Logger;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.PersistState;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ADCardControlView {

    private static final Logger logger = Logger.getLogger(ADCardControlView.class);
    private Label lblADCard;
    private Text txtSpectraNumber;
    private Text txtAccumulation;
    private Text txtAcqTime;
    private Text txtThreshold;
    private Text txtTrigFreq;
    private Text txtTrigWidth;
    private Text txtTrigDelay;
    private Button chkCyclicScan;
    private Button btnStartAcquisition;
    private Button btnStopAcquisition;
    /**
     * Sentinel meaning "no bound" for the verifyText limits and multiple, so a real bound equal to
     * this number cannot be expressed.
     */
    private final int DEFAULT_LIMIT = -9982;
    /**
     * Holds only the latest acquisition; each start replaces it, and stopAcquisition reaches no
     * earlier one.
     */
    private ActiveAcquisition activeAcquisition;

    private boolean checkInput() {
        // Uses &= rather than && so every field is checked even after one fails. Each bad field is
        // reset to its default and raises its own warning dialog.
        boolean result = verifyText(txtSpectraNumber, 1000, 2, 100000);
        result &= verifyText(txtAccumulation, 1000, 1, IADCard9982.ACCUMULATE_MAX);
        result &= verifyText(txtAcqTime, 10, 2, 100);
        result &= verifyText(txtThreshold, 200, IADCard9982.THRESHOLD_MIN, IADCard9982.THRESHOLD_MAX);
        // No range is given, so any integer frequency passes.
        result &= verifyText(txtTrigFreq, 10000);
        // Width and delay have a lower bound of 0 and no upper bound.
        result &= verifyText(txtTrigWidth, 20, 0, DEFAULT_LIMIT);
        result &= verifyText(txtTrigDelay, 0, 0, DEFAULT_LIMIT);
        return result;
    }

    @PostConstruct
    private void createControl(Composite parent, MPart part) {
        // Full-width spaces act as a filler in the third grid column for rows without a unit
        // label.
        final String SPACE_STRING = "　　　";
        parent.setLayout(new FillLayout());

        /*
         * The composite contains those controls that are set by user.
         */
        final ScrolledComposite scrollPane = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
        scrollPane.setExpandVertical(true);
        scrollPane.setExpandHorizontal(true);
        scrollPane.setLayout(new FillLayout());

        final Composite pane = new Composite(scrollPane, SWT.NONE);
        pane.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // Each row is label, input and then unit or filler, so widgets must be added in exactly
        // this order to stay aligned in three columns.
        pane.setLayout(new GridLayout(3, false));

        final GridData gdSpan1 = new GridData(SWT.FILL, SWT.FILL, true, false);
        final GridData gdSpan2 = new GridData(SWT.FILL, SWT.FILL, true, false);
        gdSpan2.horizontalSpan = 2;
        final GridData gdSpan3 = new GridData(SWT.FILL, SWT.FILL, true, false);
        gdSpan3.horizontalSpan = 3;

        final Label lblBlank = new Label(pane, SWT.NONE);
        lblBlank.setText(SPACE_STRING);
        lblBlank.setLayoutData(gdSpan3);

        // Selected ad card
        new Label(pane, SWT.NONE).setText("Selected AD Card:");
        lblADCard = new Label(pane, SWT.NONE);
        lblADCard.setText(PreferenceSupplier.getSelectedADCard());
        lblADCard.setLayoutData(gdSpan2);

        final Label lblSpectraNumber = new Label(pane, SWT.NONE);
        lblSpectraNumber.setText("Spectrum:");
        txtSpectraNumber = new Text(pane, SWT.BORDER);
        txtSpectraNumber.setLayoutData(gdSpan1);
        new Label(pane, SWT.NONE).setText(SPACE_STRING);

        new Label(pane, SWT.NONE).setText("Accumulation:");
        txtAccumulation = new Text(pane, SWT.BORDER);
        // SWT layout data must not be shared between controls, so every field after the first gets
        // a copy of gdSpan1.
        txtAccumulation.setLayoutData(GridDataFactory.copyData(gdSpan1));
        new Label(pane, SWT.NONE).setText(SPACE_STRING);

        new Label(pane, SWT.NONE).setText("Acquistion Time:");
        txtAcqTime = new Text(pane, SWT.BORDER);
        txtAcqTime.setLayoutData(GridDataFactory.copyData(gdSpan1));
        new Label(pane, SWT.NONE).setText("us");

        new Label(pane, SWT.NONE).setText("Threshold:");
        txtThreshold = new Text(pane, SWT.BORDER);
        txtThreshold.setLayoutData(GridDataFactory.copyData(gdSpan1));
        new Label(pane, SWT.NONE).setText(SPACE_STRING);

        new Label(pane, SWT.NONE).setText("Trigger Freqency:");
        txtTrigFreq = new Text(pane, SWT.BORDER);
        txtTrigFreq.setLayoutData(GridDataFactory.copyData(gdSpan1));
        new Label(pane, SWT.NONE).setText("Hz");

        new Label(pane, SWT.NONE).setText("Trigger Width:");
        txtTrigWidth = new Text(pane, SWT.BORDER);
        txtTrigWidth.setLayoutData(GridDataFactory.copyData(gdSpan1));
        new Label(pane, SWT.NONE).setText("us");

        new Label(pane, SWT.NONE).setText("Trigger Delay:");
        txtTrigDelay = new Text(pane, SWT.BORDER);
        txtTrigDelay.setLayoutData(GridDataFactory.copyData(gdSpan1));
        new Label(pane, SWT.NONE).setText("us");

        chkCyclicScan = new Button(pane, SWT.CHECK);
        chkCyclicScan.setText("Cyclic Scan");
        chkCyclicScan.setLayoutData(GridDataFactory.copyData(gdSpan3));

        final Composite paneButton = new Composite(pane, SWT.NONE);
        final GridData gd3 = new GridData(SWT.FILL, SWT.TOP, true, false);
        gd3.horizontalSpan = 3;
        paneButton.setLayoutData(gd3);
        createButtonAcquisition(paneButton);

        scrollPane.setContent(pane);
        pane.setSize(pane.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // Setting the minimum to the pane's preferred size makes the scroll bars appear once the
        // view is smaller than its content.
        scrollPane.setMinSize(pane.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        // Runs last because it writes into the text fields and checkbox created above.
        restoreState(part);
    }

    private void createButtonAcquisition(Composite pane) {
        // Two equal-width columns put Start and Stop side by side at the same size.
        pane.setLayout(new GridLayout(2, true));
        btnStartAcquisition = new Button(pane, SWT.PUSH);
        btnStartAcquisition.setText("Start Acquire");
        btnStartAcquisition.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        btnStartAcquisition.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                startAcquisition();
            }
        });
        btnStopAcquisition = new Button(pane, SWT.PUSH);
        btnStopAcquisition.setText("Stop Acquire");
        btnStopAcquisition.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        btnStopAcquisition.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                stopAcquisition();
            }
        });
    }

    /**
     * Runs on the acquisition start topic and locks the inputs. The event payload is ignored.
     */
    @Inject
    @Optional
    private void disableControls(@UIEventTopic(ActiveAcquisition.TOPIC_ACQUISTION_START) boolean selected) {
        setControlEnabled(false);
    }

    /**
     * Runs on the acquisition stop topic and unlocks the inputs. Before the first start or stop
     * event both buttons stay enabled, because createControl never calls setControlEnabled.
     */
    @Inject
    @Optional
    private void enableControls(@UIEventTopic(ActiveAcquisition.TOPIC_ACQUISTION_STOP) boolean selected) {
        setControlEnabled(true);
    }

    private void restoreState(MPart part) {
        Map<String, String> state = part.getPersistedState();
        // The keys match those written by saveTheState. Any non-empty map takes this branch.
        if (state != null & (state.size() > 0)) {
            txtSpectraNumber.setText(state.get("SpectraNumber"));
            txtAccumulation.setText(state.get("Accumulation"));
            txtAcqTime.setText(state.get("AcquisitionTime"));
            txtThreshold.setText(state.get("Threshold"));
            txtTrigFreq.setText(state.get("TriggerFrequency"));
            txtTrigWidth.setText(state.get("TriggerWidth"));
            txtTrigDelay.setText(state.get("TriggerDelay"));
            // Boolean.valueOf yields true only for the text "true", ignoring case. Any other value
            // clears the box.
            chkCyclicScan.setSelection(Boolean.valueOf(state.get("CyclicScan")));
        } else // Set default value.
        {
            // These defaults fit the ranges in checkInput, although Accumulation's default here is
            // 10000 while checkInput resets a bad value to 1000.
            txtSpectraNumber.setText("1000");
            txtAccumulation.setText("10000");
            txtAcqTime.setText("10");
            txtThreshold.setText("200");
            txtTrigFreq.setText("10000");
            txtTrigWidth.setText("20");
            txtTrigDelay.setText("0");
            chkCyclicScan.setSelection(false);
        }
    }

    /**
     * The E4 framework calls this when the part's state is saved. It writes the trimmed text, not
     * the parsed number, so restoreState gets back exactly what was typed.
     */
    @PersistState
    public void saveTheState(MPart part) {
        Map<String, String> state = part.getPersistedState();
        state.put("SpectraNumber", txtSpectraNumber.getText().trim());
        state.put("Accumulation", txtAccumulation.getText().trim());
        state.put("AcquisitionTime", txtAcqTime.getText().trim());
        state.put("Threshold", txtThreshold.getText().trim());
        state.put("TriggerFrequency", txtTrigFreq.getText().trim());
        state.put("TriggerWidth", txtTrigWidth.getText().trim());
        state.put("TriggerDelay", txtTrigDelay.getText().trim());
        state.put("CyclicScan", Boolean.toString(chkCyclicScan.getSelection()));
    }

    /**
     * Must run only after checkInput succeeds, because it parses the same texts again without
     * catching NumberFormatException. These map keys differ from the persisted-state keys.
     */
    private void sendInput(ActiveAcquisition acquisition) {
        Map<String, Object> acqParams = acquisition.getAcqParameters();
        acqParams.put("Spectrum Number", (int) Double.parseDouble(txtSpectraNumber.getText().trim()));
        acqParams.put("Cyclic Scan", chkCyclicScan.getSelection());
        // The cast binds before the multiplication, so "2.5" becomes 2 and then 2000. The default
        // "10" becomes 10000.
        acqParams.put("Acquisition Time", (int) Double.parseDouble(txtAcqTime.getText().trim()) * 1000);
        acqParams.put("Accumulation", (int) Double.parseDouble(txtAccumulation.getText().trim()));
        acqParams.put("Threshold", (int) Double.parseDouble(txtThreshold.getText().trim()));
        acqParams.put("Trigger Frequency", (int) Double.parseDouble(txtTrigFreq.getText().trim()));
        acqParams.put("Trigger Width", (int) Double.parseDouble(txtTrigWidth.getText().trim()));
        // Scaled by 1000 like Acquisition Time. The default "0" stays 0.
        acqParams.put("Trigger Delay", (int) Double.parseDouble(txtTrigDelay.getText().trim()) * 1000);
    }

    /**
     * The inputs and Start always share one enabled state, and Stop always has the opposite, so
     * only one of the two buttons is usable once an event has arrived.
     */
    private void setControlEnabled(boolean enabled) {
        txtSpectraNumber.setEnabled(enabled);
        txtAccumulation.setEnabled(enabled);
        txtAcqTime.setEnabled(enabled);
        txtThreshold.setEnabled(enabled);
        txtTrigFreq.setEnabled(enabled);
        txtTrigWidth.setEnabled(enabled);
        txtTrigDelay.setEnabled(enabled);
        chkCyclicScan.setEnabled(enabled);
        btnStartAcquisition.setEnabled(enabled);
        btnStopAcquisition.setEnabled(!enabled);
    }

    private void startAcquisition() {
        // An invalid field has already been reset and reported by verifyText, so this simply
        // aborts without creating an acquisition.
        if (!checkInput()) {
            return;
        }
        activeAcquisition = new ActiveAcquisition();
        sendInput(activeAcquisition);
        activeAcquisition.startAcquisition();
    }

    private void stopAcquisition() {
        // Does nothing if nothing has been started yet or the last acquisition has already
        // finished.
        if (activeAcquisition != null && activeAcquisition.isAcquiring()) {
            activeAcquisition.stopAcquisition();
        }
    }

    /**
     * Receives the new card ID from the broker and only rewrites the label when the text actually
     * differs.
     */
    @Inject
    @Optional
    void updateADCardLabel(@UIEventTopic(IADCard9982.TOPIC_CHANGE_ADCARD) String adCardID) {
        if (!lblADCard.getText().equals(adCardID)) {
            lblADCard.setText(adCardID);
        }
    }

    /**
     * Test <code>text</code>'s input as an integer. if it's empty or not convertible to an integer,
     * set <code>text</code> to the default value
     *
     * @param text the input string
     * @param defaultValue use this value when text's content is empty
     * @return true if the content of <code>text</code> can be converted to an integer, otherwise,
     * false
     */
    private boolean verifyText(Text text, int defaultValue) {
        return verifyText(text, defaultValue, DEFAULT_LIMIT, DEFAULT_LIMIT, DEFAULT_LIMIT);
    }

    /**
     * Test <code>text</code>'s input as an integer within some range. if it's empty or not
     * convertible to an integer or outside <code>minValue</code> and <code>maxValue</code>, set
     * <code>text</code> to the default value
     *
     * @param text the input string
     * @param defaultValue use this value when text's content is empty or out of range
     * @param minValue if text's content is less than this, the text is set to the default value.
     * @param maxValue if text's content is greater than this, the text is set to the default value.
     * @return true if the content of <code>text</code> can be converted to an integer within
     * the range, otherwise, false
     */
    private boolean verifyText(Text text, int defaultValue, int minValue, int maxValue) {
        return verifyText(text, defaultValue, minValue, maxValue, DEFAULT_LIMIT);
    }

    /**
     * Parsing goes through a double and then casts to int, so decimals are truncated: "12.7" gives
     * 12 and "1e3" gives 1000. Each failure path shows a warning, puts the default back into the
     * field, focuses it and returns false, so the caller sees both the result and the corrected
     * text.
     */
    private boolean verifyText(Text text, int defaultValue, int minValue, int maxValue, int multiple) {
        String strText = text.getText().trim();
        try {
            int value = (int) Double.parseDouble(strText);
            // Values equal to the bound pass. For example, Spectrum "1" with minimum 2 fails and
            // the field is reset to "1000".
            if ((minValue != DEFAULT_LIMIT) && value < minValue) {
                MessageDialog.openWarning(null, "Warning",
                        "Input must be greater than " + minValue + ": " + value
                        + "\n\nDefault value used.");
                text.setText(String.valueOf(defaultValue));
                text.forceFocus();
                return false;
            }

            if ((maxValue != DEFAULT_LIMIT) && value > maxValue) {
                MessageDialog.openWarning(null, "Warning",
                        "Input must be less than " + maxValue + ": " + value
                        + "\n\nDefault value used.");
                text.setText(String.valueOf(defaultValue));
                text.forceFocus();
                return false;
            }

            // Skips 0 to avoid dividing by zero, and skips ±1 because every integer divides by
            // them. checkInput calls only the shorter overloads, which pass the sentinel, so this
            // check never fires there.
            if ((multiple != DEFAULT_LIMIT) && (multiple != 0) && (multiple != 1) && (multiple != -1)
                    && (value % multiple != 0)) {
                MessageDialog.openWarning(null, "Warning",
                        "Input must be integral multiples of " + multiple + ": " + value
                        + "\n\nDefault value used.");
                text.setText(String.valueOf(defaultValue));
                text.forceFocus();
                return false;
            }

            return true;
        } catch (NumberFormatException e) {
            logger.warn(e);
            MessageDialog.openWarning(null, "Warning",
                    "Input must be an integer: " + strText + " \n\nDefault value used.");
            text.setText(String.valueOf(defaultValue));
            text.forceFocus();
            return false;
        }
    }
}
