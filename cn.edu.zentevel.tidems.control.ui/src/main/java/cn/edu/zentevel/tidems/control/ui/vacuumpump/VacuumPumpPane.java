package cn.edu.zentevel.tidems.control.ui.vacuumpump;

import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.nebula.visualization.xygraph.util.XYGraphMediaFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Shows one pump's state in two grid columns: a canvas with the draw2d gauge on the left, and on
 * the right a three-column form of labelled text fields followed by an Open button. The setters
 * turn float readings into formatted text, and setVacuum also sets the gauge value.
 * getWarnThreshold reads the one editable field back as a number.
 */
public class VacuumPumpPane extends Composite {

	private Text txtVacuum;
	private GaugeFigureWithTitleUnit gaugeVacuum;
	private Text txtPower;
	private Text txtVoltage;
	private Text txtDuration;
	private Text txtWarnThreshold;

	public VacuumPumpPane(Composite parent, int style) {
		super(parent, style);
		init();
	}

	private void init() {
		setLayout(new GridLayout(2, false));

		Canvas canvas = new Canvas(this, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// These hints set the canvas's preferred size. The fill-and-grab layout data lets it grow
		// beyond 120 by 120 pixels.
		gd.heightHint = 120;
		gd.widthHint = 120;
		canvas.setLayoutData(gd);
		// The LightweightSystem bridges the SWT canvas and draw2d. Once setContents runs below,
		// the gauge figure becomes its root and is painted on this canvas.
		LightweightSystem lws = new LightweightSystem(canvas);

		gaugeVacuum = new GaugeFigureWithTitleUnit();
		gaugeVacuum.setTitle("Vacuum");
		gaugeVacuum.setUnit("Pa");
		gaugeVacuum.setBackgroundColor(XYGraphMediaFactory.getInstance().getColor(0, 0, 0));
		gaugeVacuum.setForegroundColor(XYGraphMediaFactory.getInstance().getColor(255, 255, 255));
		// The alarm levels rise from lolo 10 through lo 20 and hi 80 to hihi 90, and all of them
		// lie inside the 0 to 100 range.
		gaugeVacuum.setRange(0, 100); 
		gaugeVacuum.setLoLevel(20.0);
		gaugeVacuum.setLoloLevel(10.0);
		gaugeVacuum.setHiLevel(80.0);
		gaugeVacuum.setHihiLevel(90.0); 
		gaugeVacuum.setMajorTickMarkStepHint(20);
		gaugeVacuum.setValue(88.88);

		lws.setContents(gaugeVacuum);

		Composite pane2 = new Composite(this, SWT.NONE);
		pane2.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true));
		// Each row adds exactly three widgets (caption, value field, unit), so the rows stay
		// aligned in the three columns.
		pane2.setLayout(new GridLayout(3, false));
		// power
		new Label(pane2, SWT.NONE).setText("Power: ");
		txtPower = new Text(pane2, SWT.BORDER | SWT.READ_ONLY);
		txtPower.setText("0.0");
		txtPower.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(pane2, SWT.NONE).setText("W ");

		// voltage
		new Label(pane2, SWT.NONE).setText("Voltage: ");
		txtVoltage = new Text(pane2, SWT.BORDER | SWT.READ_ONLY);
		txtVoltage.setText("0.0");
		txtVoltage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(pane2, SWT.NONE).setText("V ");
		
		// duration
		new Label(pane2, SWT.NONE).setText("Duration: ");
		txtDuration = new Text(pane2, SWT.BORDER | SWT.READ_ONLY);
		txtDuration.setText("0.0");
		txtDuration.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(pane2, SWT.NONE).setText("h ");
		
		// vacuum
		new Label(pane2, SWT.NONE).setText("Vacuum: ");
		txtVacuum = new Text(pane2, SWT.BORDER | SWT.READ_ONLY);
		txtVacuum.setText("0.0");
		txtVacuum.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(pane2, SWT.NONE).setText("Pa ");
		

		// Theshold
		new Label(pane2, SWT.NONE).setText("Theshold: ");
		// Unlike the other fields, this one has no READ_ONLY style, so the user can edit it and
		// getWarnThreshold parses its text.
		txtWarnThreshold = new Text(pane2, SWT.BORDER);
		txtWarnThreshold.setText("0.0");
		txtWarnThreshold.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(pane2, SWT.NONE).setText("Pa ");
		
		// button open
		Button btnOpen = new Button(pane2, SWT.PUSH);
		btnOpen.setText("Open");
		GridData gd3 = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Spanning all three columns gives the button a row of its own.
		gd3.horizontalSpan = 3;
		btnOpen.setLayoutData(gd3);
	}

	public void setDuration(float duration) {
		// Rounds to one decimal, so 2.46 is shown as 2.5.
		this.txtDuration.setText(String.format("%.01f", duration));
	}

	public void setPower(float power) {
		this.txtPower.setText(String.format("%.01f", power));
	}

	public void setVacuum(float vacuum) {
		// The text shows two decimals while the gauge gets the full float. A reading of 3.14159 is
		// shown as 3.14 but sets the gauge to 3.14159.
		this.txtVacuum.setText(String.format("%.02f", vacuum));
		gaugeVacuum.setValue(vacuum);
	}

	public void setVoltage(float voltage) {
		this.txtVoltage.setText(String.format("%.01f", voltage));
	}

	public void setWarnThreshold(float warnThreshold) {
		this.txtWarnThreshold.setText(String.format("%.01f", warnThreshold));
	}

	public float getWarnThreshold() {
		try{
			// Surrounding spaces are trimmed, so " 12.5 " gives 12.5. Empty or non-numeric text
			// makes parseFloat throw, and 0 is returned instead.
			return Float.parseFloat(this.txtWarnThreshold.getText().trim());
		}catch(Exception e){
			return 0;
		}
	}

}
