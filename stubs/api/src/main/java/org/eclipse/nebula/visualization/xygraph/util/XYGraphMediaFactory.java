/* Stand-in for Nebula's XYGraphMediaFactory: shared colors and fonts, made once per RGB / FontData. */
package org.eclipse.nebula.visualization.xygraph.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public final class XYGraphMediaFactory {

	public static final RGB COLOR_GRAY = new RGB(128, 128, 128);
	private static final XYGraphMediaFactory instance = new XYGraphMediaFactory();
	private final Map<RGB, Color> colors = new HashMap<>();
	private final Map<FontData, Font> fonts = new HashMap<>();

	public static XYGraphMediaFactory getInstance() {
		return instance;
	}

	public synchronized Color getColor(RGB rgb) {
		return colors.computeIfAbsent(rgb, c -> new Color(Display.getDefault(), c));
	}

	public Color getColor(int r, int g, int b) {
		return getColor(new RGB(r, g, b));
	}

	public synchronized Font getFont(FontData fontData) {
		return fonts.computeIfAbsent(fontData, f -> new Font(Display.getDefault(), f));
	}
}
