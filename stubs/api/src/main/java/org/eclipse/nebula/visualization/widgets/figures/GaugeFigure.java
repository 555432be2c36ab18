/* Stand-in for Nebula's GaugeFigure: a plain draw2d figure that keeps its values and paints a dial. */
package org.eclipse.nebula.visualization.widgets.figures;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.text.DecimalFormat;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.nebula.visualization.xygraph.linearscale.AbstractScale;
import org.eclipse.nebula.visualization.xygraph.linearscale.Range;
import org.eclipse.swt.graphics.Color;

/**
 * Nebula's GaugeFigure extends AbstractRoundRampedFigure and builds its dial from child figures
 * such as a round scale, a ramp and a needle; this stub is a single Figure that paints the dial,
 * zones, ticks, labels and needle itself in paintFigure.
 */
public class GaugeFigure extends Figure {

	/* The dial runs clockwise from START (degrees, counter-clockwise from 3 o'clock) over SWEEP degrees. */
	private static final int START = 225, SWEEP = 270;
	/**
	 * This scale only holds the range, the log flag and the tick hint; the ticks and labels are
	 * placed by majorStep and paintFigure, not by the scale.
	 */
	private AbstractScale scale = new AbstractScale() {
	};
	private double value, loloLevel = 10, loLevel = 25, hiLevel = 75, hihiLevel = 90;
	private boolean showLolo = true, showLo = true, showHi = true, showHihi = true;
	private boolean showMarkers = true, showScale = true, showMinorTicks = true;
	private boolean effect3D = true, gradient, transparent;
	private Color needleColor = ColorConstants.red, loloColor = ColorConstants.red, loColor = ColorConstants.orange;
	private Color hiColor = ColorConstants.orange, hihiColor = ColorConstants.red;
	private String valueLabelFormat = "";

	public GaugeFigure() {
		setPreferredSize(new Dimension(120, 120));
	}

	/** Position of a value on the dial, 0 at the start and 1 at the end of the sweep. */
	private double fraction(double aValue) {
		double min = getMinimum(), max = getMaximum(), v = getCoercedValue(aValue);
		if(isLogScale() && min > 0) {
			return (Math.log10(v) - Math.log10(min)) / (Math.log10(max) - Math.log10(min));
		}
		return max == min ? 0 : (v - min) / (max - min);
	}

	private double angle(double aValue) {
		return Math.toRadians(START - SWEEP * fraction(aValue));
	}

	@Override
	public void paintFigure(Graphics graphics) {
		Rectangle b = getBounds().getCopy();
		int size = Math.min(b.width, b.height) - 2;
		if(size <= 0) {
			return;
		}
		Rectangle dial = new Rectangle(b.x + (b.width - size) / 2, b.y + (b.height - size) / 2, size, size);
		int cx = dial.x + size / 2, cy = dial.y + size / 2, r = size / 2;
		graphics.pushState();
		if(!transparent) {
			graphics.setBackgroundColor(getBackgroundColor());
			graphics.fillOval(dial);
			if(gradient) {
				graphics.setForegroundColor(ColorConstants.gray);
				graphics.fillGradient(dial.getCopy().shrink(r / 2, r / 2), true);
			}
		}
		graphics.setForegroundColor(effect3D ? ColorConstants.gray : getForegroundColor());
		graphics.setLineWidth(effect3D ? 3 : 1);
		graphics.drawOval(dial);
		graphics.setLineWidth(Math.max(2, r / 12));
		Rectangle arc = dial.getCopy().shrink(r / 6, r / 6);
		if(showMarkers) {
			drawZone(graphics, arc, showLolo, getMinimum(), loloLevel, loloColor);
			drawZone(graphics, arc, showLo, loloLevel, loLevel, loColor);
			drawZone(graphics, arc, showHi, hiLevel, hihiLevel, hiColor);
			drawZone(graphics, arc, showHihi, hihiLevel, getMaximum(), hihiColor);
		}
		graphics.setForegroundColor(getForegroundColor());
		graphics.setLineWidth(1);
		if(showScale) {
			double step = majorStep(r);
			for(double v = getMinimum(); v <= getMaximum() + step / 1e6; v += step) {
				tick(graphics, cx, cy, r * 0.72, r * 0.85, v);
				String label = new DecimalFormat("0.##").format(v);
				Dimension d = FigureUtilities.getTextExtents(label, graphics.getFont());
				double a = angle(v);
				graphics.drawText(label, (int)(cx + r * 0.55 * Math.cos(a)) - d.width / 2, (int)(cy - r * 0.55 * Math.sin(a)) - d.height / 2);
				for(int i = 1; showMinorTicks && i < 5 && v + step * i / 5 <= getMaximum(); i++) {
					tick(graphics, cx, cy, r * 0.79, r * 0.85, v + step * i / 5);
				}
			}
		}
		String text = getValueText();
		Dimension d = FigureUtilities.getTextExtents(text, graphics.getFont());
		graphics.drawText(text, cx - d.width / 2, cy + r * 2 / 5);
		double a = angle(value);
		graphics.setForegroundColor(needleColor);
		graphics.setLineWidth(Math.max(2, r / 20));
		graphics.drawLine(cx, cy, (int)(cx + r * 0.8 * Math.cos(a)), (int)(cy - r * 0.8 * Math.sin(a)));
		graphics.setBackgroundColor(needleColor);
		graphics.fillOval(cx - r / 10, cy - r / 10, r / 5, r / 5);
		graphics.popState();
	}

	private void drawZone(Graphics graphics, Rectangle arc, boolean show, double from, double to, Color color) {
		if(show && to > from) {
			int a0 = (int)Math.round(Math.toDegrees(angle(to)));
			graphics.setForegroundColor(color);
			graphics.drawArc(arc, a0, (int)Math.round(Math.toDegrees(angle(from))) - a0);
		}
	}

	private void tick(Graphics graphics, int cx, int cy, double r0, double r1, double v) {
		double a = angle(v);
		graphics.drawLine((int)(cx + r0 * Math.cos(a)), (int)(cy - r0 * Math.sin(a)), (int)(cx + r1 * Math.cos(a)), (int)(cy - r1 * Math.sin(a)));
	}

	/** A 1-2-5 step whose labels lie at least majorTickMarkStepHint pixels apart on the dial. */
	private double majorStep(int r) {
		double span = getMaximum() - getMinimum();
		double ticks = Math.max(1, Math.PI * 2 * r * 0.55 * SWEEP / 360 / Math.max(1, getMajorTickMarkStepHint()));
		double raw = span / ticks, pow = Math.pow(10, Math.floor(Math.log10(raw)));
		for(double m : new double[]{1, 2, 5, 10}) {
			if(m * pow >= raw) {
				return m * pow;
			}
		}
		return 10 * pow;
	}

	public void setValue(double value) {this.value = value; repaint();}
	public double getValue() {return value;}
	public double getCoercedValue() {return getCoercedValue(value);}
	public double getCoercedValue(double aValue) {return Math.max(getMinimum(), Math.min(getMaximum(), aValue));}
	public String getValueText() {return new DecimalFormat(valueLabelFormat.isEmpty() ? "0.##" : valueLabelFormat).format(value);}
	public String getValueLabelFormat() {return valueLabelFormat;}
	public void setValueLabelFormat(String valueLabelFormat) {this.valueLabelFormat = valueLabelFormat; repaint();}
	public void setRange(double min, double max) {setRange(new Range(min, max));}
	public void setRange(Range range) {scale.setRange(range); repaint();}
	public Range getRange() {return scale.getRange();}
	public double getMinimum() {return scale.getRange().getLower();}
	public double getMaximum() {return scale.getRange().getUpper();}
	public AbstractScale getScale() {return scale;}
	public void setScale(AbstractScale scale) {this.scale = scale; repaint();}
	public boolean isLogScale() {return scale.isLogScaleEnabled();}
	public void setLogScale(boolean logScale) {scale.setLogScale(logScale); repaint();}
	public int getMajorTickMarkStepHint() {return scale.getMajorTickMarkStepHint();}
	public void setMajorTickMarkStepHint(int majorTickMarkStepHint) {scale.setMajorTickMarkStepHint(majorTickMarkStepHint); repaint();}
	public BeanInfo getBeanInfo() throws IntrospectionException {return Introspector.getBeanInfo(getClass());}
	public Color getNeedleColor() {return needleColor;}
	public void setNeedleColor(Color needleColor) {this.needleColor = needleColor; repaint();}
	public boolean isEffect3D() {return effect3D;}
	public void setEffect3D(boolean effect3D) {this.effect3D = effect3D; repaint();}
	public boolean isGradient() {return gradient;}
	public void setGradient(boolean gradient) {this.gradient = gradient; repaint();}
	public boolean isTransparent() {return transparent;}
	public void setTransparent(boolean transparent) {this.transparent = transparent; repaint();}
	public boolean isShowMarkers() {return showMarkers;}
	public void setShowMarkers(boolean showMarkers) {this.showMarkers = showMarkers; repaint();}
	public boolean isShowScale() {return showScale;}
	public void setShowScale(boolean showScale) {this.showScale = showScale; repaint();}
	public boolean isShowMinorTicks() {return showMinorTicks;}
	public void setShowMinorTicks(boolean showMinorTicks) {this.showMinorTicks = showMinorTicks; repaint();}
	public double getLoloLevel() {return loloLevel;}
	public void setLoloLevel(double loloLevel) {this.loloLevel = loloLevel; repaint();}
	public double getLoLevel() {return loLevel;}
	public void setLoLevel(double loLevel) {this.loLevel = loLevel; repaint();}
	public double getHiLevel() {return hiLevel;}
	public void setHiLevel(double hiLevel) {this.hiLevel = hiLevel; repaint();}
	public double getHihiLevel() {return hihiLevel;}
	public void setHihiLevel(double hihiLevel) {this.hihiLevel = hihiLevel; repaint();}
	public boolean isShowLolo() {return showLolo;}
	public void setShowLolo(boolean showLolo) {this.showLolo = showLolo; repaint();}
	public boolean isShowLo() {return showLo;}
	public void setShowLo(boolean showLo) {this.showLo = showLo; repaint();}
	public boolean isShowHi() {return showHi;}
	public void setShowHi(boolean showHi) {this.showHi = showHi; repaint();}
	public boolean isShowHihi() {return showHihi;}
	public void setShowHihi(boolean showHihi) {this.showHihi = showHihi; repaint();}
	public Color getLoloColor() {return loloColor;}
	public void setLoloColor(Color loloColor) {this.loloColor = loloColor; repaint();}
	public Color getLoColor() {return loColor;}
	public void setLoColor(Color loColor) {this.loColor = loColor; repaint();}
	public Color getHiColor() {return hiColor;}
	public void setHiColor(Color hiColor) {this.hiColor = hiColor; repaint();}
	public Color getHihiColor() {return hihiColor;}
	public void setHihiColor(Color hihiColor) {this.hihiColor = hihiColor; repaint();}
}
