/*
 * Draws the zoom selection as a dark yellow outline with a translucent yellow fill. The graphics
 * context's colours and alpha are restored afterwards.
 */
package cn.edu.zentevel.tidems.control.ui.views.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.swtchart.ext.internal.SelectionRectangle;

public class SelectionRectangleTideMS extends SelectionRectangle {

	@Override
	public void draw(GC gc){
		Point pointH = getHorizontalRange();
		Point pointV = getVerticalRange();
		
		// Nothing is drawn until both the start and end points give a range.
		if(pointH == null || pointV == null){
			return;
		}
		
		Color bgColor = gc.getBackground();
		Color foreColor = gc.getForeground();
		int alpha = gc.getAlpha();
		
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_DARK_YELLOW));
		// Each range holds start and end pixels, so width is pointH.y - pointH.x; a leftward drag
		// gives a negative width.
		gc.drawRectangle(pointH.x, pointV.x, (pointH.y - pointH.x), (pointV.y - pointV.x));
		
		gc.setAlpha(64);
		gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_YELLOW));
		// The fill is inset by one pixel on each side so the outline stays visible; alpha 64 of
		// 255 is about a quarter opacity.
		gc.fillRectangle(pointH.x + 1, pointV.x + 1, (pointH.y - pointH.x - 2), (pointV.y - pointV.x - 2));
		
		// Restores the previous state, so the chart's later drawing is not tinted.
		gc.setAlpha(alpha);
		gc.setForeground(foreColor);
		gc.setBackground(bgColor);		
	}
}
