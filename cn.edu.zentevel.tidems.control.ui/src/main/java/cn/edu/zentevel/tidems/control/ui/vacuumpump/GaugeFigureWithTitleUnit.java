/*
 * Combines a Nebula GaugeFigure with a title Label and a unit Label in one draw2d figure, and
 * places all three with the inner GaugeLayout. The constructor installs the layout first and then
 * adds each child with a string key, which the layout uses to tell the children apart. On each
 * layout pass the client area is cut to a square. The gauge is centred in that square at its
 * preferred size, and the two labels are centred horizontally at fixed fractions of the square's
 * height. Title and unit text are held in the labels, and nearly every other method passes
 * straight through to the gauge.
 */
package cn.edu.zentevel.tidems.control.ui.vacuumpump;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.nebula.visualization.widgets.figures.GaugeFigure;
import org.eclipse.nebula.visualization.xygraph.linearscale.AbstractScale;
import org.eclipse.nebula.visualization.xygraph.linearscale.Range;
import org.eclipse.nebula.visualization.xygraph.util.XYGraphMediaFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * Wrapper of GaugeFigure which could be initiated with Title and Unit
 *
 */
public class GaugeFigureWithTitleUnit extends Figure {

	private final GaugeFigure gauge;
	private final Label titleLabel;
	private final Label unitLabel;

	/**
	 * Holds direct references to the three children instead of a map from keys to children. Each
	 * field stays null until setConstraint sees the matching key, and layout skips any child that
	 * is still null.
	 */
	class GaugeLayout extends AbstractLayout {

		public static final String TITLE_LABEL = "titleLabel";
		public static final String UNIT_LABEL = "unitLabel";
		public static final String GAUGE_FIGURE = "gaugeFigure";

		private Label titleLabel;
		private Label unitLabel;
		private GaugeFigure gauge;

		@Override
		public void layout(IFigure container) {
			Rectangle area = container.getClientArea();
			// Cuts the area to a square anchored at its top-left corner, then takes 2 pixels off
			// each side. A 300 by 200 client area at (0,0) becomes a 196 by 196 square at (2,2),
			// and the spare width is left on the right.
			area.width = Math.min(area.width, area.height);
			area.height = area.width;
			area.shrink(2, 2);

			if (gauge != null) {
				// The gauge keeps its preferred size and is centred in the square. A 100 by 100
				// gauge in the square above gets its origin at 2 + 98 - 50 = 50 on both axes.
				Dimension gaugeSize = gauge.getPreferredSize();
				gauge.setBounds(new Rectangle(
						area.x + area.width / 2 - gaugeSize.width / 2,
						area.y + area.height / 2 - gaugeSize.height / 2,
						gaugeSize.width, gaugeSize.height));
			}
			if (titleLabel != null) {
				Dimension labelSize = titleLabel.getPreferredSize();
				// The title's vertical centre sits at 7/8 of the square's height. A 12-pixel-high
				// label gets y = 2 + 171 - 6 = 167, because integer division drops the half pixel
				// of 171.5.
				titleLabel.setBounds(new Rectangle(area.x + area.width / 2
						- labelSize.width / 2, area.y + area.height * 7 / 8
						- labelSize.height / 2, labelSize.width,
						labelSize.height));
			}
			if (unitLabel != null) {
				Dimension labelSize = unitLabel.getPreferredSize();
				// Here the label's bottom edge, not its centre, sits at 2/3 of the height, so the
				// unit is drawn just above that line. A 12-pixel label gets y = 2 + 130 - 12 =
				// 120.
				unitLabel.setBounds(new Rectangle(area.x + area.width / 2
						- labelSize.width / 2, area.y + area.height * 2 / 3
						- labelSize.height, labelSize.width, labelSize.height));
			}
		}

		@Override
		public void setConstraint(IFigure child, Object constraint) {
			// Figure.add(child, constraint) passes the key here, so each child is recognised by
			// its key. An unknown key is ignored, and a null constraint throws because equals is
			// called on it. A second child added with the same key replaces the earlier reference.
			if (constraint.equals(GAUGE_FIGURE)) {
				this.gauge = (GaugeFigure) child;
			} else if (constraint.equals(TITLE_LABEL)) {
				this.titleLabel = (Label) child;
			} else if (constraint.equals(UNIT_LABEL)) {
				this.unitLabel = (Label) child;
			}
		}

		@Override
		protected Dimension calculatePreferredSize(IFigure container, int wHint,
				int hHint) {
			Insets insets = container.getInsets();
			// Always asks for 256 by 256 plus the container's insets, whatever width and height
			// hints are passed.
			Dimension d = new Dimension(256, 256);
			d.expand(insets.getWidth(), insets.getHeight());
			return d;
		}
	}

	/**
	 * Instance initialisers run before the constructor body, so the colour and font are ready when
	 * the labels are styled.
	 */
	private final Color GRAY_COLOR = XYGraphMediaFactory.getInstance()
			.getColor(XYGraphMediaFactory.COLOR_GRAY);
	private final Font DEFAULT_TITLE_FONT = XYGraphMediaFactory.getInstance()
			.getFont(new FontData("Arial", 10, SWT.BOLD));

	public GaugeFigureWithTitleUnit() {
		super();
		gauge = new GaugeFigure();
		unitLabel = new Label();
		titleLabel = new Label();

		titleLabel.setFont(DEFAULT_TITLE_FONT);
		titleLabel.setForegroundColor(GRAY_COLOR);
		unitLabel.setFont(DEFAULT_TITLE_FONT);
		unitLabel.setForegroundColor(GRAY_COLOR);
		// The layout must be installed before the children are added, because add forwards a
		// constraint only to a layout manager that is already set. Adding the children first would
		// leave GaugeLayout with null references and the children unplaced.
		setLayoutManager(new GaugeLayout());
		add(gauge, GaugeLayout.GAUGE_FIGURE);
		add(titleLabel, GaugeLayout.TITLE_LABEL);
		add(unitLabel, GaugeLayout.UNIT_LABEL);

	}
	
	public String getTitle() {
		return titleLabel.getText();
	}

	public String getUnit() {
		return unitLabel.getText();
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	public void setUnit(String unit) {
		unitLabel.setText(unit);
	}

	/**
	 * The gauge is given this figure's own rectangle as well. The next GaugeLayout pass, which
	 * runs when the figure is validated, replaces it with the centred bounds at the gauge's
	 * preferred size.
	 */
	public void setBounds(Rectangle rect) {
		super.setBounds(rect);
		gauge.setBounds(rect);
	}

	/**
	 * From here on each method hands the call to the gauge unchanged. Range, alarm levels, colours
	 * and scale settings are therefore stored only in the gauge.
	 */
	public void setValue(double value) {
		gauge.setValue(value);
	}

	public void setNeedleColor(Color needleColor) {
		gauge.setNeedleColor(needleColor);
	}

	public Color getNeedleColor() {
		return gauge.getNeedleColor();
	}

	public void setEffect3D(boolean effect3d) {
		gauge.setEffect3D(effect3d);
	}
	
	public boolean isEffect3D() {
		return gauge.isEffect3D();
	}
	
	public void setShowMarkers(boolean showMarkers){
		gauge.setShowMarkers(showMarkers);
	}
	
	public void setLoloLevel(double loloLevel) {
		gauge.setLoloLevel(loloLevel);
	}
	
	public void setLoLevel(double loLevel) {
		gauge.setLoLevel(loLevel);
	}

	public void setHiLevel(double hiLevel) {
		gauge.setHiLevel(hiLevel);
	}

	public void setHihiLevel(double hihiLevel) {
		gauge.setHihiLevel(hihiLevel);
	}

	public void setShowLolo(boolean showLolo) {
		gauge.setShowLolo(showLolo);
	}

	public void setShowLo(boolean showLo) {
		gauge.setShowLo(showLo);
	}

	public void setShowHi(boolean showHi) {
		gauge.setShowHi(showHi);
	}

	public void setShowHihi(boolean showHihi) {
		gauge.setShowHihi(showHihi);
	}

	public void setLoloColor(Color color) {
		gauge.setLoloColor(color);
	}

	public void setLoColor(Color color) {
		gauge.setLoColor(color);
	}

	public void setHiColor(Color color) {
		gauge.setHiColor(color);
	}

	public void setHihiColor(Color color) {
		gauge.setHihiColor(color);
	}
	
	public void setGradient(boolean gradient) {
		gauge.setGradient(gradient);
	}

	public void setRange(double min, double max ) {
		gauge.setRange(min, max);
	}
	
	public void setLogScale(boolean logScale) {
		gauge.setLogScale(logScale);
	}

	public boolean isGradient() {
		return gauge.isGradient();
	}

	public Color getHiColor() {
		return gauge.getHiColor();
	}

	public Color getHihiColor() {
		return gauge.getHihiColor();
	}

	public double getHihiLevel() {
		return gauge.getHihiLevel();
	}

	public double getHiLevel() {
		return gauge.getHiLevel();
	}

	public Color getLoColor() {
		return gauge.getLoColor();
	}

	public double getLoLevel() {
		return gauge.getLoLevel();
	}

	public Color getLoloColor() {
		return gauge.getLoloColor();
	}

	public double getLoloLevel() {
		return gauge.getLoloLevel();
	}

	public boolean isShowHi() {
		return gauge.isShowHi();
	}

	public boolean isShowHihi() {
		return gauge.isShowHihi();
	}

	public boolean isShowLo() {
		return gauge.isShowLo();
	}

	public boolean isShowLolo() {
		return gauge.isShowLolo();
	}

	public boolean isShowMarkers() {
		return gauge.isShowMarkers();
	}
	/**
	 * Describes the gauge's bean, not this wrapper. Any IntrospectionException from the gauge
	 * passes through.
	 */
	public BeanInfo getBeanInfo() throws IntrospectionException {
		return gauge.getBeanInfo();
	}
	
	public double getCoercedValue() {
		return gauge.getCoercedValue();
	}
	
	public double getCoercedValue(double aValue) {
		return gauge.getCoercedValue(aValue);
	}
	
	/**
	 * @return the majorTickMarkStepHint
	 * @see org.eclipse.nebula.visualization.widgets.figures.GaugeFigure#getMajorTickMarkStepHint()
	 */
	public int getMajorTickMarkStepHint() {
		return gauge.getMajorTickMarkStepHint();
	}
	public double getMaximum() {
		return gauge.getMaximum();
	}
	public double getMinimum() {
		return gauge.getMinimum();
	}
	public Range getRange() {
		return gauge.getRange();
	}
	public AbstractScale getScale() {
		return gauge.getScale();
	}
	public double getValue() {
		return gauge.getValue();
	}
	public String getValueLabelFormat() {
		return gauge.getValueLabelFormat();
	}
	public String getValueText() {
		return gauge.getValueText();
	}
	public boolean isLogScale() {
		return gauge.isLogScale();
	}
	
	/**
	 * Overrides Figure.isOpaque, so draw2d treats the gauge's opacity setting as this figure's
	 * own.
	 */
	public boolean isOpaque() {
		return gauge.isOpaque();
	}
	
	public boolean isShowMinorTicks() {
		return gauge.isShowMinorTicks();
	}
	
	public boolean isShowScale() {
		return gauge.isShowScale();
	}
	
	public boolean isTransparent() {
		return gauge.isTransparent();
	}
	
	@Override
	public void paintFigure(Graphics graphics) {
		// Replaces Figure's default background fill with the gauge's own painting, drawn into this
		// figure's Graphics.
		gauge.paintFigure(graphics);
	}
	public void setMajorTickMarkStepHint(int majorTickMarkStepHint) {
		gauge.setMajorTickMarkStepHint(majorTickMarkStepHint);
	}
	
	public void setRange(Range range){
		gauge.setRange(range);
	}

	public void setScale(AbstractScale scale){
		gauge.setScale(scale);
	}
	
	public void setShowMinorTicks(boolean showMinorTicks) {
		gauge.setShowMinorTicks(showMinorTicks);
	}
	
	public void setShowScale(boolean showScale) {
		gauge.setShowScale(showScale);
	}

	public void setTransparent(boolean transparent) {
		gauge.setTransparent(transparent);
	}
	public void setValueLabelFormat(String valueLabelFormat) {
		gauge.setValueLabelFormat(valueLabelFormat);
	}
	
}
